/*
 * Two callbacks, one for success and one for failure of starting monitoring.
 */
package business.core.listener;

public interface OnStartMonitorStateListener {
	public void onStartMonitorSuccess();
	public void onStartMonitorFail();
}
