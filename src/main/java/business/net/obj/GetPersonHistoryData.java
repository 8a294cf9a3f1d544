/*
 * Pairs a NetResultObject result with an array of NetMeasureTemperaturePoint readings for one
 * person's history. Both fields start null, and getData returns the same array that setData
 * stored, not a copy.
 */
package business.net.obj;

/**
 * 获取指定某个人指定某天体温历史数据
 */
public class GetPersonHistoryData {

    private NetMeasureTemperaturePoint[] data;
    private NetResultObject result;

    public NetResultObject getResult() {
        return result;
    }

    public void setData(NetMeasureTemperaturePoint[] data) {
        this.data = data;
    }

    public NetMeasureTemperaturePoint[] getData() {
        return data;
    }

    public void setResult(NetResultObject result) {
        this.result = result;
    }
}
