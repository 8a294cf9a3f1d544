package business.net.obj;

/**
 * The server's verdict on a call: result, and the reason when it is false.
 */
public class NetResultObject {

    private boolean result;
    private String reason;

    public boolean getResult() {
        return result;
    }

    public String getReason() {
        return reason;
    }
}
