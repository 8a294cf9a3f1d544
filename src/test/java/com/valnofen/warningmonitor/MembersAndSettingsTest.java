/*
 * Drives the member list, member editing, settings, device information and user information
 * screens through Host, the way a person would tap them. Every test starts from the setup, which
 * signs in, saves the thermometer's address, inserts two members and opens the home of the first
 * one. The openList and openSettings helpers move from that home to one screen. Each test then
 * checks both the visible texts and what was stored: database rows read through row, preference
 * values, or module state.
 */
package com.valnofen.warningmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import business.core.MonitorModule;
import business.core.MonitoringModule;
import business.db.DatabaseManager;
import business.db.obj.DbThermoMonitor;
import business.util.SPreferences;

import com.valnofen.usermodule.business.UserModule;
import com.valnofen.usermodule.ui.LoginActivity;
import com.valnofen.warningmonitor.activity.AddWarningActivity;
import com.valnofen.warningmonitor.activity.DeviceInformationActivity;
import com.valnofen.warningmonitor.activity.ModifyMonitorActivity;
import com.valnofen.warningmonitor.activity.MonitorListActivity;
import com.valnofen.warningmonitor.activity.SettingActivity;
import com.valnofen.warningmonitor.activity.UserInfoActivity;
import com.valnofen.warningmonitor.activity.WarningHomeNewActivity;
import com.valnofen.warningmonitor.dialog.LowBatteryAlert;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;

import testutil.AppTest;
import testutil.Host;
import testutil.Server;
import thermometer.Thermometer;

public class MembersAndSettingsTest extends AppTest {

    private Host host;
    /**
     * Ids returned by insertMonitor. The tests later read these members' database rows with them,
     * including after a rename or a delete.
     */
    private int xiaoming;
    private int xiaohong;

    @Before
    public void homeOfXiaoming() {
        Server.start();
        UserModule.getInstance().login("bob", "secret");
        // A saved MAC_ADDRESS makes the thermometer count as bound. Without it the launcher stays
        // on BindActivity, as StartFlowTest's unbound test shows, and the member click below would
        // not reach the home.
        SPreferences.putString(RuntimeEnvironment.getApplication(), "MAC_ADDRESS", Thermometer.ADDRESS);
        xiaoming = MonitorModule.getInstance().insertMonitor(null, "小明", 30, 1, 0).getMonitorId();
        xiaohong = MonitorModule.getInstance().insertMonitor(null, "小红", 40, 0, 0).getMonitorId();
        host = new Host().launch();
        // The launcher shows the saved members, and tapping a name opens that member's home.
        host.click("小明");
        // Passing host.texts() as the message means a failure prints what the screen showed.
        assertTrue(host.texts(), host.top() instanceof WarningHomeNewActivity);
    }

    private void openList() {
        // The user icon on the home is the way into the member list.
        host.clickId(R.id.iv_warning_home_user_icon);
        assertTrue(host.texts(), host.top() instanceof MonitorListActivity);
    }

    private DbThermoMonitor row(int id) {
        // After a delete, the test below expects the returned row to carry monitor id 0.
        return DatabaseManager.getInstance().queryMonitorsByID(id);
    }

    @Test
    public void choosingAnotherMemberReloadsTheHome() {
        openList();
        // The list marks the current member by adding " (当前)" to its name, so that is the exact
        // text to look for.
        assertTrue(host.texts(), host.texts().contains("小明 (当前)"));
        host.click("小红");
        assertTrue(host.texts(), host.top() instanceof WarningHomeNewActivity);
        // texts() puts " | " after every non-empty TextView, so this checks that some view shows
        // exactly the new member's name.
        assertTrue(host.texts(), host.texts().contains("小红 | "));
        assertEquals(xiaohong, MonitorModule.getInstance().getCurrentMonitor().getMonitorId());
    }

    private void add(String name, String months) {
        // Opens the add dialog and fills its name and age fields before saving. When a save is
        // refused, the dialog stays open, and the test below relies on that to edit it again.
        host.click("添加成员");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_add_monitor_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_add_monitor_age)).setText(months);
        host.click("保存");
    }

    @Test
    public void addingAMemberRefusesAnEmptyOrDuplicateName() {
        openList();
        add("小刚", "100");
        assertTrue(host.texts(), host.texts().contains("小刚"));
        // Index 2 is the third member, after the two from the setup. The test relies on
        // queryAllPeople(1) returning members in insertion order, with the typed age 100 stored
        // unchanged.
        assertEquals(100, MonitorModule.getInstance().queryAllPeople(1).get(2).getAge());

        // The same name is refused even with a different age.
        add("小刚", "20");
        assertEquals("名字已存在", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_add_monitor_name)).setText(" ");
        host.click("保存");
        assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());
        // Neither refused save added a row: 2 members from the setup plus the one accepted add
        // gives 3.
        assertEquals(3, MonitorModule.getInstance().queryAllPeople(1).size());
    }

    @Test
    public void editingAMemberAndDeletingAnotherButNotTheCurrentOne() {
        openList();
        // A long press on a list row opens the edit screen, not a context menu.
        host.longClick("小红");
        assertTrue(host.texts(), host.top() instanceof ModifyMonitorActivity);
        EditText name = (EditText) host.top().findViewById(R.id.et_1_name);
        name.setText("小芳芳芳芳");
        name.setSelection(2);
        // A text inserted at the cursor lands there: "小芳芳芳芳" with "红" at index 2 becomes "小芳红芳芳".
        name.getText().insert(2, "红");
        assertEquals("小芳红芳芳", name.getText().toString());
        name.setText("小芳");
        host.click("保存");
        assertTrue(host.texts(), host.top() instanceof MonitorListActivity);
        assertTrue(host.texts(), host.texts().contains("小芳"));
        assertEquals("小芳", row(xiaohong).getName());

        // Long-pressing the renamed row now leads to the menu with the delete action, confirmed
        // with "是".
        host.longClick("小芳");
        shadowOf(host.top()).clickMenuItem(R.id.action_delete);
        host.click("是");
        assertFalse(host.texts(), host.texts().contains("小芳"));
        // The deleted member's row comes back with monitor id 0.
        assertEquals(0, row(xiaohong).getMonitorId());

        // The current member is refused deletion. Its row must keep its name, and its status must
        // not become 3.
        host.longClick("小明 (当前)");
        shadowOf(host.top()).clickMenuItem(R.id.action_delete);
        host.click("是");
        assertEquals("正在使用的监测人无法删除", ShadowToast.getTextOfLatestToast());
        assertEquals("小明", row(xiaoming).getName());
        assertTrue(row(xiaoming).getStatus() != 3);
    }

    @Test
    public void aCroppedPictureBecomesTheMembersIcon() throws Exception {
        openList();
        host.longClick("小明 (当前)");
        host.clickId(R.id.iv_2_monitor_icon);
        // The label's two leading spaces are part of the text, because find matches the whole text
        // exactly.
        host.click("  相册选择");
        // The gallery request has no component in this app, so Host records it in outside, latest
        // last.
        assertEquals(Intent.ACTION_PICK, host.outside.get(host.outside.size() - 1).getAction());

        // A 300×200 PNG is served at a content URI, so the app reads real image bytes when it
        // opens the chosen picture.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(chosen, new ByteArrayInputStream(png.toByteArray()));
        // Delivers RESULT_OK with the URI to the activity that started the pick, under the request
        // code it used.
        host.answer(Activity.RESULT_OK, new Intent().setData(chosen));
        host.click("保存");

        String icon = row(xiaoming).getIconUrl();
        assertTrue(icon, icon.startsWith("file://"));
        assertTrue(new File(Uri.parse(icon).getPath()).length() > 0);
    }

    private void openSettings() {
        host.click("设置");
        assertTrue(host.texts(), host.top() instanceof SettingActivity);
    }

    @Test
    public void settingsSwitchesAreWhatTheAlarmCodeReads() {
        openSettings();
        host.clickId(R.id.switch_item_setting_warning_ring);
        host.clickId(R.id.switch_item_setting_warning_vibrate);
        host.clickId(R.id.switch_item_setting_warning_close);
        host.clickId(R.id.switch_item_setting_warning_low_power);
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Each switch starts on. Reading with a default of true means assertFalse passes only if
        // the app actually wrote false under that key.
        assertFalse(SPreferences.getBoolean(app, "SP_ALARM_RINGTONES", true));
        assertFalse(SPreferences.getBoolean(app, "SP_ALARM_VIBRATION", true));
        assertFalse(SPreferences.getBoolean(app, "SP_ALARM_DISCONNECT", true));
        assertFalse(SPreferences.getBoolean(app, "SP_ALARM_LOW_BATTERY", true));

        // The warning levels list shows no rows until group 0 is expanded and the list is measured
        // and laid out, here at 480×800.
        android.widget.ExpandableListView levels = (android.widget.ExpandableListView) host.top().findViewById(R.id.elv_setting);
        levels.expandGroup(0);
        host.settle();
        levels.measure(0, 0);
        levels.layout(0, 0, 480, 800);
        // Child 0 is the group header, so child 1 is the first level row. Switching it off sets
        // entry 0 of the module's switch list to 0.
        levels.getChildAt(1).findViewById(R.id.switch_item_setting_warning_group).performClick();
        assertEquals(0, (int) MonitoringModule.getInstance().getWarningSwitchStatusList().get(0));

        host.top().onBackPressed();
        host.settle();
        // Battery 3 does raise LowBatteryAlert in StartFlowTest.lowBatteryShowsItsAlert. Here the
        // low-power switch is off, so the same reading must not open it.
        Thermometer.get().setBattery(3);
        host.click("开始测量");
        host.click("连接");
        host.waitFor("the battery", () -> MonitoringModule.getInstance().getBattery() == 3);
        host.settle();
        assertFalse(host.texts(), host.top() instanceof LowBatteryAlert);
    }

    @Test
    public void customWarningTemperatureIsSetAndShown() {
        openSettings();
        host.click("自定义预警温度");
        assertTrue(host.texts(), host.top() instanceof AddWarningActivity);
        ((EditText) host.top().findViewById(R.id.et_add_warning_temp)).setText("38.5");
        host.click("保存");
        assertTrue(host.texts(), host.top() instanceof SettingActivity);
        assertTrue(host.texts(), host.texts().contains("38.5℃"));
        assertEquals(385, row(xiaoming).getWarnTemp());
    }

    @Test
    public void unbindingFromSettings() {
        openSettings();
        host.click("解除绑定");
        // After confirming, the module no longer reports a bond, and settings offer binding again
        // with the "未绑定" status.
        host.click("确认");
        assertFalse(MonitoringModule.getInstance().isBondSuccess());
        assertTrue(host.texts(), host.texts().contains("立即绑定 | 未绑定"));
    }

    @Test
    public void deviceInformationShowsTheThermometersBatteryAndVersions() {
        // These values are set before connecting, so the read chain after connection picks them
        // up. Rom version 3, 1 appears as "3.1", and the texts must appear in exactly this order
        // on the device screen.
        Thermometer.get().setBattery(64);
        Thermometer.get().setRomVersion(3, 1);
        host.click("开始测量");
        host.click("连接");
        host.waitFor("the read chain", () -> MonitoringModule.getInstance().getBattery() == 64);
        openSettings();
        host.click("设备信息");
        assertTrue(host.texts(), host.top() instanceof DeviceInformationActivity);
        assertTrue(host.texts(), host.texts().contains("已连接 | 固件版本 | 3.1 | 硬件版本 | VECG-1 | 电量 | 64%"));
    }

    @Test
    public void userInfoShowsTheAccountAndSignsOut() {
        // The user screen shows the account name, then the current member.
        host.click("我的");
        assertTrue(host.texts(), host.top() instanceof UserInfoActivity);
        assertTrue(host.texts(), host.texts().contains("bob | 当前成员 | 小明"));
        host.click("退出登录");
        assertFalse(UserModule.getInstance().isLogin());
        assertTrue(host.texts(), host.top() instanceof LoginActivity);
        // Signing out also empties the monitor table, so no member survives into the login screen.
        assertTrue(DatabaseManager.getInstance().queryAllMonitor().isEmpty());
    }
}
