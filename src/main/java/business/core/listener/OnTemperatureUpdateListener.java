/*
 * Callback that carries an int temperature and an isChild flag with each update.
 */
package business.core.listener;

public interface OnTemperatureUpdateListener {
	public void onTempUpdate(int temp,boolean isChild);
}
