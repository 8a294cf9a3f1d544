/*
 * Holds only the NetResultObject result of a history-data upload, set and read through its
 * accessors.
 */
package business.net.obj;

/**
 * 上传历史数据
 */
public class UploadHistoryData {

    private NetResultObject result;

    public NetResultObject getResult() {
        return result;
    }

    public void setResult(NetResultObject result) {
        this.result = result;
    }
}
