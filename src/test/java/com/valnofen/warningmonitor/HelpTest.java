/*
 * Drives the app's help screens through Host: each test logs in, adds one member, gets past the
 * bind prompt and opens help from that member. It checks that each help page opens and leads back
 * to help, and that the update check handles no newer version, a download handed to the installer,
 * and an unreachable server. Assertions pass host.texts() as message, so a failure shows what the
 * screen held.
 */
package com.valnofen.warningmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import business.core.MonitorModule;

import com.valnofen.usermodule.business.UserModule;
import com.valnofen.warningmonitor.activity.AboutActivity;
import com.valnofen.warningmonitor.activity.DeviceIntroductionActivity;
import com.valnofen.warningmonitor.activity.HelpActivity;
import com.valnofen.warningmonitor.activity.HowToUseActivity;
import com.valnofen.warningmonitor.activity.PurchaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import testutil.AppTest;
import testutil.Host;
import testutil.Server;

public class HelpTest extends AppTest {

    private Host host;

    @Before
    public void help() {
        Server.start();
        UserModule.getInstance().login("bob", "secret");
        MonitorModule.getInstance().insertMonitor(null, "小明", 30, 1, 0);
        host = new Host().launch();
        host.click("稍后绑定");
        host.click("小明");
        host.click("帮助");
        // The path goes through "稍后绑定", the member and "帮助"; every test starts from HelpActivity.
        assertTrue(host.texts(), host.top() instanceof HelpActivity);
    }

    private void open(String row, Class<?> page) {
        host.click(row);
        assertTrue(host.texts(), page.isInstance(host.top()));
    }

    private void back() {
        host.top().onBackPressed();
        // settle lets the back press finish before the top activity is checked.
        host.settle();
        assertTrue(host.texts(), host.top() instanceof HelpActivity);
    }

    @Test
    public void eachPageOpensFromHelp() throws Exception {
        open("如何使用", HowToUseActivity.class);
        WebView page = host.findView(WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("file:///android_asset/how_to_use.html"));
        // The asset itself is read to confirm it holds the page text, not just that the URL was
        // loaded.
        assertTrue(new String(RuntimeEnvironment.getApplication().getAssets().open("how_to_use.html").readAllBytes(), "UTF-8").contains("使用说明"));
        back();
        open("设备介绍", DeviceIntroductionActivity.class);
        assertTrue(host.texts(), host.texts().contains("蓝牙体温计"));
        back();
        open("购买设备", PurchaseActivity.class);
        assertTrue(host.texts(), host.texts().contains("购买"));
        back();
        open("关于我们", AboutActivity.class);
        assertTrue(host.texts(), host.texts().contains("体温监护 V1.0"));
    }

    private void checkFor(String toast) {
        host.click("检查升级");
        host.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // After every outcome the checking indicator has to be hidden again.
        assertEquals(View.GONE, host.top().findViewById(R.id.ll_setting_checking).getVisibility());
    }

    @Test
    public void noNewerVersion() {
        checkFor("没有新版本");
        // With no newer version no intent is sent out of the app.
        assertTrue(host.outside.isEmpty());
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Restarts the test server so that it offers a newer version, 2.0.
        Server.start("2", "2.0");
        checkFor("下载成功");
        Intent install = host.outside.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's intent points at the downloaded file, whose content is what the server
        // sent for 2.0.
        assertEquals("app 2.0", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void anUnreachableServerIsReported() {
        // With the server stopped the check has to end in the error toast.
        Server.stop();
        checkFor("检查升级出错");
    }
}
