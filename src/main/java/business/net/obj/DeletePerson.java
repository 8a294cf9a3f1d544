/*
 * Wraps the NetResultObject result of a delete-person call; no other data is carried, and the
 * field stays null until set.
 */
package business.net.obj;

/**
 * 删除人
 */
public class DeletePerson {
    private NetResultObject result;

    public NetResultObject getResult() {
        return result;
    }

    public void setResult(NetResultObject result) {
        this.result = result;
    }
}
