/*
 * Plain mutable holder of three ints (index, warning temperature and notify) with a getter and
 * setter for each.
 */
package business.core.obj;

public class DefaultWarnTemp {

	private int index;
	private int temp;
	private int notify;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The getDefaultWarnTemp/setDefaultWarnTemp pair reads and writes the field named temp.
	 */
	public int getDefaultWarnTemp() {
		return temp;
	}

	public void setDefaultWarnTemp(int defaultWarnTemp) {
		this.temp = defaultWarnTemp;
	}

	public int getNotify() {
		return notify;
	}

	public void setNotify(int notify) {
		this.notify = notify;
	}

	@Override
	public String toString() {
		return "DefaultWarnTemp{index = " + index + "temp = " + temp + ", notify = " + notify + "}";
	}

}
