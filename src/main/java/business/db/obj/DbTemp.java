/*
 * Holds one row of the temperature table as plain fields. The row has its own tempId and a status,
 * beside the monitor it belongs to, the reading and its type.
 */
package business.db.obj;

/**
 * A row of the temperature table: temp in tenths of a degree, date in epoch milliseconds.
 */
public class DbTemp {

    private int tempId;
    private int monitorId;
    private int temp;
    /**
     * Epoch milliseconds, while the device's Temperature counts seconds, so a time from
     * Temperature.getTime must be multiplied by 1000 to fit here.
     */
    private long date;
    private int type;
    private int status;

    public int getTempId() {
        return tempId;
    }

    public void setTempId(int tempId) {
        this.tempId = tempId;
    }

    public int getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(int monitorId) {
        this.monitorId = monitorId;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Prints every field, so it can be used to compare a row with what was read from the
        // device.
        return "DbTemp{tempId=" + tempId + ", monitorId=" + monitorId + ", temp=" + temp + ", date=" + date
                + ", type=" + type + ", status=" + status + '}';
    }
}
