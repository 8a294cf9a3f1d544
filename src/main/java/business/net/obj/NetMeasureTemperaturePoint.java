/*
 * One temperature reading: a long time value, a float temperature and an int mode code, each read
 * and written through a plain getter and setter.
 */
package business.net.obj;

/**
 * 体温测量点
 */
public class NetMeasureTemperaturePoint {

    /**
     * 测量时间
     */
    private long time;

    /**
     * 测量温度
     */
    private float tempValue;

    /**
     *监测类型，1表示连续检查，0表示单次检测
     */
    private int typeName;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getTempValue() {
        return tempValue;
    }

    public void setTempValue(float tempValue) {
        this.tempValue = tempValue;
    }

    /**
     * The int values match Constant.MONITOR_TEMPERATURE (1) and Constant.MONITOR_TEMPERATURE_ONCE
     * (0).
     */
    public int getTypeName() {
        return typeName;
    }

    public void setTypeName(int typeName) {
        this.typeName = typeName;
    }
}
