/*
 * Sends locally changed monitored-person and temperature records to the server from a background
 * IntentService, then marks or removes the local rows once the server confirms. Callers start it
 * through the static upload with a type code; onHandleIntent reads that code, fetches a token from
 * UserModule and, in the token callback, runs one or more of the four sync passes. Each pass reads
 * rows by status from DatabaseManager, POSTs a URL whose query carries username, token and a JSON
 * payload, waits up to 10 seconds and parses the reply with Gson. Rows whose request fails keep
 * their status, so a later run retries them.
 */
package business.net;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import business.db.DatabaseManager;
import business.db.ThermoAdapter;
import business.db.obj.DbTemp;
import business.db.obj.DbThermoMonitor;
import business.net.obj.DeletePerson;
import business.net.obj.NetMeasureTemperaturePoint;
import business.net.obj.NetPerson;
import business.net.obj.UpdatePerson;
import business.net.obj.UploadHistoryData;
import business.net.obj.UploadPerson;
import business.util.Constant;

import com.valnofen.usermodule.business.UserModule;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velnozo.ln.Ln;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Uploader extends IntentService {
    public Uploader() {
        super("Uploader");
    }

    /**
     * Entry point for callers: queues a sync job on the service, and the type, sent as the
     * Constant.UPLOADER extra, selects which passes the private upload runs.
     */
    public static void upload(Context context, int type) {
        Ln.d("upload command");

        Intent intent = new Intent(context, Uploader.class);
        intent.putExtra(Constant.UPLOADER, type);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Ln.d("onHandleIntent");

        // A missing extra reads as 0.
        final int type = intent.getIntExtra(Constant.UPLOADER, 0);
        final String username = UserModule.getInstance().getUser().getUsername();
        // The sync work runs only inside onReceive; if the token request reports an error, nothing
        // is uploaded for this intent.
        UserModule.getInstance().getToken(new UserModule.OnReceiveTokenListener() {
            @Override
            public void onReceive(String token, String result) {
                upload(type, username, token);
            }

            @Override
            public void onError(String err) {

            }
        });

    }

    private void upload(int type, String username, String token) {
        switch (type) {
            // 全部同步
            case Constant.UPLOADER_ALL:
                // People go before temperatures because uploadTemp skips any monitor without a
                // server id, and a successful uploadPeople stores that id; this order lets a newly
                // added person's readings go out in the same run.
                uploadPeople(username, token);
                uploadTemp(username, token);
                updatePeople(username, token);
                deletePeople(username, token);
                break;
            case Constant.UPLOADER_UPLOAD_PEOPLE:
                uploadPeople(username, token);
                break;
            case Constant.UPLOADER_UPLOAD_TEMP:
                uploadTemp(username, token);
                break;
            case Constant.UPLOADER_UPDATE_PEOPLE:
                updatePeople(username, token);
                break;
            case Constant.UPLOADER_DELETE_PEOPLE:
                deletePeople(username, token);
                break;
            default:

                break;
        }
    }

    /**
     * 日志中隐藏token
     */
    private static String hideToken(String url, String token) {
        // Masks the token in a URL before logging. The search text is encoded with Uri.encode just
        // as the URL builders encode it, so it matches: a token "a b" appears as "token=a%20b" and
        // becomes "token=***".
        return url.replace("token=" + Uri.encode(token), "token=***");
    }

    /**
     * 上传Monitor表中状态为1的监测人
     */
    public void uploadPeople(String username, String token) {
        Ln.d("uploadPeople");
        // Only rows still in the insert state are sent, one POST per person; a person that fails
        // stays in that state and is sent again on the next run.
        List<DbThermoMonitor> dbThermoMonitors = DatabaseManager.getInstance().queryMonitors(Constant.DB_STATUS_INSERT);
        Ln.d("uploadPeople dbThermoMonitors:" + dbThermoMonitors.size());
        //循环跟新数据
        for (DbThermoMonitor dbThermoMonitor : dbThermoMonitors) {
            Ln.d("uploadPeople." + "dbThermoMonitor:" + dbThermoMonitor.toString());
            //转成服务器的实体
            NetPerson netPerson = ThermoAdapter.getNetPerson(dbThermoMonitor);
            Ln.d("uploadPeople." + "netPerson:" + netPerson.toString());

            StringBuffer sb = new StringBuffer(Constant.URL_PUT_PERSON);
            // All data travels in the query string, with the person serialized to JSON and
            // percent-encoded; the token is part of the URL, which is why the URL is masked before
            // logging.
            sb.append("?").append("username=").append(Uri.encode(username))
                    .append("&").append("token=").append(Uri.encode(token))
                    .append("&").append("person=").append(Uri.encode(new Gson().toJson(netPerson)));
            Ln.d("uploadPeople Url:" + hideToken(sb.toString(), token));
            //请求连接
            AsyncHttpPost post = new AsyncHttpPost(sb.toString());
            AsyncHttpClient httpClient = AsyncHttpClient.getDefaultInstance();
            Future<String> stringFuture = httpClient.executeString(post, null);
            try {
                // Blocks for up to 10 seconds for the reply body; a timeout is caught below and
                // the loop moves on to the next person.
                String stringUpload = stringFuture.get(10000L, TimeUnit.MILLISECONDS);
                UploadPerson uploadPerson = new Gson().fromJson(stringUpload, UploadPerson.class);
                // Gson gives null for an empty body; that case is logged and the person is skipped
                // with its status unchanged.
                if (uploadPerson == null) {
                    onError("empty answer");
                    continue;
                }
                Ln.d("PersonId:" + uploadPerson.getPersonId());
                Ln.d("上传监测人返回结果：" + uploadPerson.getResult().getResult() + "," + uploadPerson.getResult().getReason());
                //更新本地数据库监测人状态
                if (uploadPerson.getResult().getResult()) {
                    // On success the row becomes normal and takes the server's person id, which
                    // uploadTemp and deletePeople later send as personId.
                    dbThermoMonitor.setStatus(Constant.DB_STATUS_NORMAL);
                    //记录服务器生成的id
                    dbThermoMonitor.setServerId(uploadPerson.getPersonId());
                    //更新数据库
                    DatabaseManager.getInstance().updateMonitor(dbThermoMonitor);
                    Ln.d("dbThermoMonitor.setStatus(Constant.DB_STATUS_NORMAL):" + dbThermoMonitor.toString());
                } else {
                    onError(uploadPerson.getResult().getReason());
                }
            } catch (InterruptedException e) {
                // Interrupt, execution and timeout failures are only printed here and not passed
                // to onError, unlike in updatePeople and deletePeople.
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                onError(e.getMessage());
            }
        }
    }

    public void uploadTemp(String username, String token) {
        //查询所有的监测人
        List<DbThermoMonitor> dbThermoMonitors = DatabaseManager.getInstance().queryAllMonitor();
        //循环所有监测人 获取监测信息
        for (DbThermoMonitor dbThermoMonitor : dbThermoMonitors) {
            //检查监护人ID, and the id the server gave the person
            if (dbThermoMonitor.getMonitorId() == 0 || dbThermoMonitor.getServerId() == null) {
                // Skips monitors with no local id or no server id yet; their readings wait until
                // uploadPeople has stored a server id.
                continue;
            }
            //通过监测人ID获取监测信息
            List<DbTemp> dbTemps = DatabaseManager.getInstance().queryTemps(dbThermoMonitor.getMonitorId(), Constant.DB_STATUS_INSERT);
            //检查数据
            if (dbTemps == null || dbTemps.isEmpty()) {
                // A monitor with no pending readings sends no request.
                continue;
            }

            //网络实体类实体
            List<NetMeasureTemperaturePoint> netMeasureTemperaturePoints = ThermoAdapter.getNetTemps(dbTemps);

            //请求
            StringBuffer sb = new StringBuffer(Constant.URL_PUT_HISTORY_TEMP);
            // All pending readings of one person go out as a single JSON array in one request,
            // addressed by the server person id.
            sb.append("?").append("username=").append(Uri.encode(username))
                    .append("&").append("token=").append(Uri.encode(token))
                    .append("&").append("personId=").append(Uri.encode(dbThermoMonitor.getServerId()))
                    .append("&").append("personData=").append(Uri.encode(new Gson().toJson(netMeasureTemperaturePoints)));

            Ln.d("uploadTemp Url:" + hideToken(sb.toString(), token));
            AsyncHttpPost post = new AsyncHttpPost(sb.toString());
            AsyncHttpClient httpClient = AsyncHttpClient.getDefaultInstance();
            Future<String> stringFuture = httpClient.executeString(post, null);
            try {
                String string = stringFuture.get(10000L, TimeUnit.MILLISECONDS);
                UploadHistoryData uploadHistoryData = new Gson().fromJson(string, UploadHistoryData.class);
                if (uploadHistoryData == null) {
                    onError("empty answer");
                    continue;
                }
                //更新数据库状态信息
                if (uploadHistoryData.getResult().getResult()) {
                    //更新数据库
                    for (DbTemp dbTemp : dbTemps) {
                        // Readings are marked normal only after the server confirms, with each row
                        // updated on its own; a false result calls no onError and leaves the whole
                        // batch pending, to be sent again.
                        dbTemp.setStatus(Constant.DB_STATUS_NORMAL);
                        DatabaseManager.getInstance().updateTemp(dbTemp);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                onError(e.getMessage());
            }
        }

    }

    public void updatePeople(String username, String token) {
        //查询数据库中需要更新的用户数据
        List<DbThermoMonitor> dbThermoMonitors = DatabaseManager.getInstance().queryMonitors(Constant.DB_STATUS_UPDATE);
        //循环
        for (DbThermoMonitor dbThermoMonitor : dbThermoMonitors) {
            //转成服务器的实体
            NetPerson netPerson = ThermoAdapter.getNetPerson(dbThermoMonitor);
            // Rows in the update state are sent as full person records; a row returns to normal
            // only on a true result and otherwise stays in the update state for the next run.
            StringBuffer sb = new StringBuffer(Constant.URL_UPDATE_PERSON);
            sb.append("?").append("username=").append(Uri.encode(username))
                    .append("&").append("token=").append(Uri.encode(token))
                    .append("&").append("person=").append(Uri.encode(new Gson().toJson(netPerson)));
            Ln.d("updatePeople Url:" + hideToken(sb.toString(), token));

            AsyncHttpPost post = new AsyncHttpPost(sb.toString());
            AsyncHttpClient httpClient = AsyncHttpClient.getDefaultInstance();
            Future<String> stringFuture = httpClient.executeString(post, null);
            try {
                String string = stringFuture.get(10000L, TimeUnit.MILLISECONDS);
                UpdatePerson updatePerson = new Gson().fromJson(string, UpdatePerson.class);
                if (updatePerson == null) {
                    onError("empty answer");
                    continue;
                }
                if (updatePerson.getResult().getResult()) {
                    //更新数据库状态
                    dbThermoMonitor.setStatus(Constant.DB_STATUS_NORMAL);
                    //更新
                    DatabaseManager.getInstance().updateMonitor(dbThermoMonitor);
                } else {
                    onError(updatePerson.getResult().getReason());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Here, unlike in the insert and temperature passes, transport failures are also
                // reported through onError.
                onError(e.getMessage());
            } catch (ExecutionException e) {
                e.printStackTrace();
                onError(e.getMessage());
            } catch (TimeoutException e) {
                e.printStackTrace();
                onError(e.getMessage());
            } catch (JsonParseException e) {
                onError(e.getMessage());
            }
        }
    }

    public void deletePeople(String username, String token) {
        //数据库中查找需要删除的用户
        List<DbThermoMonitor> dbThermoMonitors = DatabaseManager.getInstance().queryMonitors(Constant.DB_STATUS_DELETE);
        Ln.d("deletePeople dbThermoMonitors:" + dbThermoMonitors.size());
        for (DbThermoMonitor dbThermoMonitor : dbThermoMonitors) {
            //地址
            StringBuffer sb = new StringBuffer(Constant.URL_DELETE_PERSON);
            // The server is told which person to delete by the id it assigned earlier, stored in
            // serverId.
            sb.append("?").append("username=").append(Uri.encode(username))
                    .append("&").append("token=").append(Uri.encode(token))
                    .append("&").append("personId=").append(Uri.encode(dbThermoMonitor.getServerId()));
            Ln.d("deletePeople dbThermoMonitor.getServerId():" + dbThermoMonitor.getServerId());
            Ln.d("deletePeople Url:" + hideToken(sb.toString(), token));
            AsyncHttpPost post = new AsyncHttpPost(sb.toString());
            AsyncHttpClient httpClient = AsyncHttpClient.getDefaultInstance();
            Future<String> stringFuture = httpClient.executeString(post, null);
            try {
                String string = stringFuture.get(10000L, TimeUnit.MILLISECONDS);
                DeletePerson deletePerson = new Gson().fromJson(string, DeletePerson.class);
                if (deletePerson == null) {
                    onError("empty answer");
                    continue;
                }
                Ln.d("deletePeople resultObject.getResult().getResult():" + deletePerson.getResult().getResult());
                // The local row is removed only after the server confirms, so a failed request
                // leaves it marked for deletion and it is tried again later.
                if (deletePerson.getResult().getResult()) {
                    //从数据删除数据表
                    DatabaseManager.getInstance().deleteMonitor(dbThermoMonitor.getMonitorId());
                } else {
                    onError(deletePerson.getResult().getReason());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                onError(e.getMessage());
            } catch (ExecutionException e) {
                e.printStackTrace();
                onError(e.getMessage());
            } catch (TimeoutException e) {
                e.printStackTrace();
                onError(e.getMessage());
            } catch (JsonParseException e) {
                onError(e.getMessage());
            }
        }
    }

    /**
     * Shared error sink for all passes; it only logs, so an error never changes row state or stops
     * a loop.
     */
    public void onError(String err) {
        Ln.e("UploadError:" + err);
    }
}
