package business.core.obj;

/**
 * A reading as the pages see it: temp in tenths of a degree, date in epoch milliseconds.
 */
public class PgTemp {

    private int monitorId;
    private int temp;
    private long date;
    private int type;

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

    @Override
    public String toString() {
        return "PgTemp{monitorId=" + monitorId + ", temp=" + temp + ", date=" + date + ", type=" + type + '}';
    }
}
