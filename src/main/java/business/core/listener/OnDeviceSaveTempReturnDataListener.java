/*
 * Single no-argument callback that implementers receive through onDeviceSaveTempReturnData.
 */
package business.core.listener;

public interface OnDeviceSaveTempReturnDataListener {
	public void onDeviceSaveTempReturnData();
}
