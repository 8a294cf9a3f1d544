package business.net.obj;

/**
 * One warning level of a person on the server: temperature in degrees, notify 1 on, 0 off.
 */
public class NetWarningSetting {

    private float temp;
    private int notify;

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    public int getNotify() {
        return notify;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }
}
