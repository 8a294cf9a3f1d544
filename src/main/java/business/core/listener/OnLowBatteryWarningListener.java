/*
 * Single callback that receives an int quantity on a low-battery warning.
 */
package business.core.listener;

public interface OnLowBatteryWarningListener {
	public void onLowBattery(int quantity);
}
