/*
 * Wraps the NetResultObject result returned for a person update, and nothing else.
 */
package business.net.obj;

/**
 *更新人员信息
 */
public class UpdatePerson {
    private NetResultObject result;

    public NetResultObject getResult() {
        return result;
    }

    public void setResult(NetResultObject result) {
        this.result = result;
    }
}
