/*
 * Carries a NetResultObject result plus an array of NetPerson entries. getData hands back the very
 * array passed to setData, so edits to it show through.
 */
package business.net.obj;

/**
 * 获取人员列表
 */
public class GetPersonList {

    private NetResultObject result;

    private NetPerson[] data;

    public NetResultObject getResult() {
        return result;
    }

    public void setResult(NetResultObject result) {
        this.result = result;
    }

    public NetPerson[] getData() {
        return data;
    }

    public void setData(NetPerson[] data) {
        this.data = data;
    }
}
