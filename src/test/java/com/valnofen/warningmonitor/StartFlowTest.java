/*
 * Runs whole app flows end to end through Host: sign-in from the launcher, a token request that
 * fails, the monitor service's timer on destroy, a single measurement, care-mode alerts and
 * notifications, a lost connection, low battery, visitor mode, and measuring with no bound device.
 * The server is started before every test. The helpers build on each other: homeOf opens a
 * member's home, connect links the thermometer, and measureOnce runs a full measurement.
 * Thermometer values are set before the step that makes the app read them.
 */
package com.valnofen.warningmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import business.core.MonitorModule;
import business.core.MonitoringModule;
import business.util.SPreferences;

import com.valnofen.usermodule.business.UserModule;
import com.valnofen.usermodule.ui.LoginActivity;
import com.valnofen.warningmonitor.activity.BindActivity;
import com.valnofen.warningmonitor.activity.SelectUserAcivity;
import com.valnofen.warningmonitor.activity.VisitorModeActivity;
import com.valnofen.warningmonitor.activity.WarningHomeActivity;
import com.valnofen.warningmonitor.activity.WarningHomeNewActivity;
import com.valnofen.warningmonitor.dialog.ConnectFailedAndConnectBreakAlert;
import com.valnofen.warningmonitor.dialog.HighTempAlert;
import com.valnofen.warningmonitor.dialog.LowBatteryAlert;
import com.valnofen.warningmonitor.service.MonitorService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import testutil.AppTest;
import testutil.Host;
import testutil.Server;
import thermometer.Thermometer;

public class StartFlowTest extends AppTest {

    private Host host;

    @Before
    public void serverUp() {
        Server.start();
    }

    /** A signed-in user with a bound thermometer and one saved member opens the member's home. */
    private void homeOf(String name, int age) {
        UserModule.getInstance().login("bob", "secret");
        SPreferences.putString(RuntimeEnvironment.getApplication(), "MAC_ADDRESS", Thermometer.ADDRESS);
        // Only one member exists, so the launcher's list holds just this name.
        MonitorModule.getInstance().insertMonitor(null, name, age, 1, 0);
        host = new Host().launch();
        host.click(name);
        assertTrue(host.texts(), host.top() instanceof WarningHomeNewActivity);
    }

    private void connect(String startButton) {
        // The first tap on the start button asks to connect, and "连接" in the dialog confirms.
        host.click(startButton);
        host.click("连接");
        // A positive battery reading is taken as the sign that the reads after connecting have
        // finished.
        host.waitFor("the read chain after connecting", () -> MonitoringModule.getInstance().getBattery() > 0);
    }

    private void measureOnce(float degrees) {
        connect("开始测量");
        Thermometer.get().setTemperature(degrees);
        // With the link up, the same button now starts the measurement itself.
        host.click("开始测量");
        // The clock may already have passed 719 seconds when this is first checked, so any
        // countdown text containing "倒计时7" is also accepted.
        host.waitFor("the countdown", () -> host.find("倒计时719秒") != null || host.texts().contains("倒计时7"));
        host.waitFor("a reading", () -> MonitoringModule.getInstance().getHighestTemp() > 35);
        // 12 minutes is 720 one-second steps of Host.pass. That is more than the 719 seconds the
        // countdown starts from, so the measurement has ended when this returns.
        host.pass(Duration.ofMinutes(12));
    }

    @Test
    public void launcherSignInMemberChoiceHome() {
        host = new Host().launch();
        // With no one signed in, the launch path ends on the login screen.
        assertTrue(host.texts(), host.top() instanceof LoginActivity);
        // The login screen's two fields are the first two children of the content root's first
        // child.
        ViewGroup fields = (ViewGroup) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("alice");
        ((EditText) fields.getChildAt(1)).setText("secret");
        host.click("登录");
        host.waitFor("the sign-in to finish", () -> host.top() instanceof BindActivity);
        // Six seconds of clock pass on the bind screen before "立即绑定" is tapped.
        host.pass(Duration.ofSeconds(6));

        host.click("立即绑定");
        host.waitFor("the member choice", () -> host.top() instanceof SelectUserAcivity);
        host.click("宝宝");
        // Picking a member from the preset list leads to WarningHomeActivity, where "确定" confirms
        // the choice.
        assertTrue(host.texts(), host.top() instanceof WarningHomeActivity);
        host.click("确定");

        assertTrue(host.texts(), host.texts().contains("宝宝 | "));
        // The confirmed member is the current one, saved with age 1 and a real database id.
        assertEquals(1, MonitorModule.getInstance().getCurrentMonitor().getAge());
        assertTrue(MonitorModule.getInstance().getCurrentMonitor().getMonitorId() > 0);
    }

    @Test
    public void aFailedTokenRequestSignsOutAndSaysSo() throws Exception {
        // Replaces the UserModule singleton with a subclass whose getToken always reports an
        // error. The finally block below puts null back, so later code does not keep using this
        // subclass.
        Field instance = UserModule.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new UserModule() {
            @Override
            public void getToken(OnReceiveTokenListener listener) {
                listener.onError("network down");
            }
        });
        try {
            host = new Host().launch();
            ViewGroup fields = (ViewGroup) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) fields.getChildAt(0)).setText("alice");
            ((EditText) fields.getChildAt(1)).setText("secret");
            host.click("登录");
            // A failed token request leaves no one signed in and shows the "登录失败" toast.
            assertFalse(UserModule.getInstance().isLogin());
            assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        } finally {
            instance.set(null, null);
        }
    }

    @Test
    public void theServiceStopsItsMinuteTimerWhenDestroyed() throws Exception {
        // Only create is run, which is enough for the service to make its Timer.
        ServiceController<MonitorService> service = Robolectric.buildService(MonitorService.class).create();
        Field field = MonitorService.class.getDeclaredField("mTimer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(service.get());
        service.destroy();
        // java.util.Timer throws IllegalStateException when a task is scheduled after cancel, so
        // this proves destroy cancelled the timer.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void singleMeasurementEndsWithTheHighestReading() {
        homeOf("小明", 30);
        measureOnce(37.64f);
        // The 37.64 reading is shown with one decimal as 37.6. After measuring, the home offers to
        // start care mode.
        assertTrue(host.texts(), host.texts().contains("您测量过程中最高体温为37.6℃"));
        assertTrue(host.texts(), host.texts().contains("开始看护"));
    }

    @Test
    public void careModeOverTheLevelRaisesTheHighTemperatureAlert() {
        homeOf("小明", 48);
        measureOnce(36.8f);
        // Set after the measurement, so only the care-mode readings see 38.6, which is above the
        // level for this 48-aged member.
        Thermometer.get().setTemperature(38.6f);
        host.click("开始看护");
        host.top().onBackPressed();
        host.waitFor("the alert", () -> host.top() instanceof HighTempAlert);
        assertTrue(host.texts(), host.texts().contains("小明的体温为38.6℃,孩子发烧了,家里有没有发烧药？"));
    }

    @Test
    public void careModeInTheBackgroundPostsItsReading() {
        homeOf("小明", 30);
        measureOnce(36.8f);
        Thermometer.get().setTemperature(37.2f);
        host.click("开始看护");
        host.top().onBackPressed();
        // Marks the process as cached in the background, so the app's reading goes into a
        // notification instead of the screen.
        host.toBackground();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification's remote view is inflated into a FrameLayout to read its TextViews. The
        // wait ends only when a 37.2 reading is shown, because an earlier notification may still
        // carry an older value.
        host.waitFor("the notification", () -> shadowOf(notifications).getNotification(0) != null
                && text(shadowOf(notifications).getNotification(0).contentView.apply(RuntimeEnvironment.getApplication(),
                new FrameLayout(RuntimeEnvironment.getApplication()))).contains("37.2"));
        View shown = shadowOf(notifications).getNotification(0).contentView.apply(RuntimeEnvironment.getApplication(),
                new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("妈咪助手体温看护中", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertTrue(text(shown), text(shown).startsWith("小明 实时体温：37.2℃。 已看护："));
    }

    private static String text(View notification) {
        // R.id.text is the TextView in the inflated notification that carries the reading.
        return ((TextView) notification.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void lostConnectionShowsTheConnectFailedDialog() {
        homeOf("小明", 30);
        connect("开始测量");
        // The link drops after the read chain has finished, so the dialog comes from the lost
        // connection and not from a failed connect.
        Thermometer.get().dropConnection();
        host.waitFor("the dialog", () -> host.top() instanceof ConnectFailedAndConnectBreakAlert);
        assertTrue(host.texts(), host.texts().contains("连接失败，请重新开启手机蓝牙或靠近设备"));
    }

    @Test
    public void lowBatteryShowsItsAlert() {
        // Set before anything connects, so the first battery read already returns 3%.
        Thermometer.get().setBattery(3);
        homeOf("小明", 30);
        host.click("开始测量");
        host.click("连接");
        host.waitFor("the alert", () -> host.top() instanceof LowBatteryAlert);
        assertTrue(host.texts(), host.texts().contains("您的体温计当前电量为：3%,请及时更换电池"));
    }

    @Test
    public void visitorModeMeasuresOnce() {
        // No member is inserted here: visitor mode measures without choosing one.
        UserModule.getInstance().login("bob", "secret");
        SPreferences.putString(RuntimeEnvironment.getApplication(), "MAC_ADDRESS", Thermometer.ADDRESS);
        host = new Host().launch();
        host.click("访客模式");
        assertTrue(host.texts(), host.top() instanceof VisitorModeActivity);
        connect("开始测量");
        Thermometer.get().setTemperature(36.9f);
        host.click("开始测量");
        host.waitFor("a reading", () -> MonitoringModule.getInstance().getHighestTemp() > 35);
        host.pass(Duration.ofMinutes(12));
        assertTrue(host.texts(), host.texts().contains("您测量过程中最高体温为36.9℃"));
    }

    @Test
    public void measuringWithoutABoundDeviceOffersToBind() {
        // No MAC_ADDRESS is saved, so the launcher stays on BindActivity. "稍后绑定" skips binding and
        // goes on to the member list.
        UserModule.getInstance().login("bob", "secret");
        MonitorModule.getInstance().insertMonitor(null, "小明", 30, 1, 0);
        host = new Host().launch();
        assertTrue(host.texts(), host.top() instanceof BindActivity);
        host.click("稍后绑定");
        host.click("小明");
        host.click("开始测量");
        assertTrue(host.texts(), host.texts().contains("您还没有绑定设备,请您绑定"));
        host.click("立即绑定");
        // Binding from the prompt goes on to connect the thermometer.
        host.waitFor("the bound device", () -> MonitoringModule.getInstance().isConnect());
    }
}
