/*
 * Callbacks for Bluetooth connection progress, failure or break with extra text, and adapter off.
 */
package business.core.listener;

public interface OnBluetoothBindStatusListener {

	public void onConnecting();

	public void onConnectSuccess();

	public void onConnectFailed(String extra);

	public void onConnectBreak(String extra);
	
	public void onBluetoothNotOpen();
}
