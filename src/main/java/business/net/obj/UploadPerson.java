package business.net.obj;

/**
 * 上传人员: the answer carries the id the server gave the person.
 */
public class UploadPerson {

    private NetResultObject result;
    private String personId;

    public NetResultObject getResult() {
        return result;
    }

    public String getPersonId() {
        return personId;
    }
}
