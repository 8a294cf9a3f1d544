/*
 * Runs uploads against the local test Server for a user signed in afresh with a random name before
 * each test. Successful calls turn a row's status to 4 and change the server's person list;
 * refused calls, empty bodies and error pages leave the local status as it was. The last test goes
 * the other way: the login download fills an empty database from the server's persons and history.
 */
package business.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import business.core.HistoryDataModuleTest;
import business.core.MonitorModule;
import business.core.obj.PgMonitor;
import business.db.DatabaseManager;
import business.db.obj.DbThermoMonitor;

import com.sun.net.httpserver.HttpServer;
import com.valnofen.usermodule.business.UserModule;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import testutil.AppTest;
import testutil.Server;

public class UploaderTest extends AppTest {

    private final MonitorModule members = MonitorModule.getInstance();
    private final DatabaseManager db = DatabaseManager.getInstance();
    private String user;
    private String token;

    @Before
    public void signIn() {
        Server.start();
        user = "user-" + UUID.randomUUID();
        UserModule.getInstance().login(user, "secret");
        UserModule.getInstance().getToken(new UserModule.OnReceiveTokenListener() {
            @Override public void onReceive(String t, String userId) { token = t; }
            @Override public void onError(String message) { }
        });
    }

    /**
     * Fetches the server's person list for the current user as raw JSON text.
     */
    private String persons() {
        return Server.call("thermo/GetPersonList", "username", user, "token", token);
    }

    @Test
    public void everyUploadTypeReachesTheServerAndMarksTheRows() throws Exception {
        PgMonitor saved = members.insertMonitor(null, "小明", 30, 1, 3);
        // The new member goes up with no explicit upload call, while the stored reading below
        // needs Uploader.upload with 1 first.
        runUploads();
        DbThermoMonitor row = db.queryMonitorsByID(saved.getMonitorId());
        assertEquals(4, row.getStatus());
        assertTrue(persons().contains("\"id\":\"" + row.getServerId() + "\""));
        assertTrue(persons().contains("\"name\":\"小明\",\"age\":30"));
        assertTrue(persons().contains("\"stencilId\":\"3\""));

        HistoryDataModuleTest.temp(saved.getMonitorId(), 376, 1_780_000_000_000L, 1);
        Uploader.upload(RuntimeEnvironment.getApplication(), 1);
        runUploads();
        // queryTemps with 4 finds the reading once it has been uploaded.
        assertEquals(1, db.queryTemps(saved.getMonitorId(), 4).size());
        String history = Server.call("thermo/GetPersonHistoryData", "username", user, "token", token,
                "personId", row.getServerId(), "fromDate", "0", "toDate", "2000000000");
        // 1_780_000_000_000 ms reaches the server as 1780000000 seconds, and 376 as 37.6 degrees.
        assertTrue(history, history.contains("{\"time\":1780000000,\"tempValue\":37.6,\"typeName\":1}"));

        members.updateMonitor(saved.getMonitorId(), null, "小刚", 31, 1, 385, 2);
        runUploads();
        assertEquals(4, db.queryMonitorsByID(saved.getMonitorId()).getStatus());
        assertTrue(persons().contains("\"name\":\"小刚\",\"age\":31"));

        members.deleteMonitor(saved.getMonitorId());
        runUploads();
        assertFalse(persons().contains("小刚"));
        // Once the delete has gone through, the query gives monitor id 0.
        assertEquals(0, db.queryMonitorsByID(saved.getMonitorId()).getMonitorId());
    }

    @Test
    public void refusedCallsLeaveTheLocalStatus() throws Exception {
        // The last constructor argument is the status, here 2, and the server id 999999 belongs to
        // no person on the server.
        DbThermoMonitor unknown = new DbThermoMonitor(0, "999999", "外婆", 800, 0, null, 0, 0, null, 2);
        int id = db.insertMonitor(unknown);
        HistoryDataModuleTest.temp(id, 371, 1_780_000_000_000L, 1);

        Uploader.upload(RuntimeEnvironment.getApplication(), 1);
        runUploads();

        assertEquals(2, db.queryMonitorsByID(id).getStatus());
        // The reading is not sent either, and stays where queryTemps with 1 finds it.
        assertEquals(1, db.queryTemps(id, 1).size());
        assertFalse(persons().contains("外婆"));
    }

    @Test
    public void errorPagesAndEmptyAnswersLeaveTheLocalStatus() throws Exception {
        PgMonitor added = members.insertMonitor(null, "小明", 30, 1, 3);
        int changed = db.insertMonitor(new DbThermoMonitor(0, "7", "外公", 800, 1, null, 0, 0, null, 2));
        HistoryDataModuleTest.temp(changed, 371, 1_780_000_000_000L, 1);
        int deleted = db.insertMonitor(new DbThermoMonitor(0, "8", "外婆", 800, 0, null, 0, 0, null, 3));

        // Something else answers at the server's address: an empty body, then error pages.
        Server.stop();
        // Binding the port of Server.BASE makes the uploader reach this handler instead of the
        // test server.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                URI.create(Server.BASE).getPort()), 0);
        broken.createContext("/", exchange -> {
            // PutPerson gets an empty body, while every other call gets an HTML page with status
            // 200.
            byte[] page = exchange.getRequestURI().getPath().endsWith("/PutPerson") ? new byte[0]
                    : "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            // For HttpServer a length of -1 means no response body.
            exchange.sendResponseHeaders(200, page.length == 0 ? -1 : page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        broken.start();
        try {
            Uploader.upload(RuntimeEnvironment.getApplication(), 1);
            runUploads();
        } finally {
            // Stopping it in finally frees the port even when an upload throws.
            broken.stop(0);
        }

        // Statuses 1, 2 and 3 all stay, so a new, changed or deleted member is tried again later.
        assertEquals(1, db.queryMonitorsByID(added.getMonitorId()).getStatus());
        assertEquals(2, db.queryMonitorsByID(changed).getStatus());
        assertEquals(1, db.queryTemps(changed, 1).size());
        assertEquals(3, db.queryMonitorsByID(deleted).getStatus());
    }

    @Test
    public void loginDownloadFillsAnEmptyDatabase() {
        String personId = Server.call("thermo/PutPerson", "username", user, "token", token, "person",
                "{\"name\":\"奶奶\",\"age\":800,\"sex\":0,\"stencilId\":\"5\","
                        + "\"warningSettingList\":[{\"temp\":37.3,\"notify\":1},{\"temp\":38.1,\"notify\":0}]}")
                .replaceAll(".*\"personId\":\"([^\"]+)\".*", "$1");
        long now = System.currentTimeMillis() / 1000;
        // Times go in seconds: one hour ago, half an hour ago and 400 days ago.
        Server.call("thermo/PutHistoryData", "username", user, "token", token, "personId", personId, "personData",
                "[{\"time\":" + (now - 3600) + ",\"tempValue\":37.4,\"typeName\":1},"
                        + "{\"time\":" + (now - 1800) + ",\"tempValue\":38.2,\"typeName\":0},"
                        + "{\"time\":" + (now - 400 * 86400L) + ",\"tempValue\":39.0,\"typeName\":0}]");

        final Boolean[] result = new Boolean[1];
        // A one-element array carries the result out of the callback, which cannot assign a local
        // variable.
        new MonitorModule.GetPersonListAndHistoryDataSafeAsyncTask(user, token) {
            @Override
            protected void onSuccess(Boolean success) {
                result[0] = success;
            }
        }.execute();
        waitFor("the download", () -> result[0] != null);

        assertTrue(result[0]);
        DbThermoMonitor grandma = db.queryAllMonitor().get(0);
        assertEquals("奶奶", grandma.getName());
        assertEquals(personId, grandma.getServerId());
        assertEquals(4, grandma.getStatus());
        assertEquals(5, grandma.getTemplateId());
        // The second warning setting, 38.1 with notify 0, is stored as 381 with notify 0.
        assertEquals(381, grandma.getDefaultWarnTemp().get(1).getDefaultWarnTemp());
        assertEquals(0, grandma.getDefaultWarnTemp().get(1).getNotify());
        // Only two readings arrive locally; the one from 400 days ago is not stored.
        assertEquals(2, db.queryTemps(grandma.getMonitorId(), 4).size());
        assertEquals(382, db.queryMonthOneDayHighestTemp(grandma.getMonitorId(), (now - 7200) * 1000).getTemp());
    }
}
