package com.valnofen.warningmonitor;

import android.view.ViewGroup;
import android.widget.EditText;

import business.core.MonitoringModule;

import com.valnofen.warningmonitor.activity.BindActivity;
import com.valnofen.warningmonitor.activity.SelectUserAcivity;

import org.junit.Test;

import java.time.Duration;

import testutil.AppTest;
import testutil.Host;
import testutil.Server;
import thermometer.Thermometer;

/**
 * The README's start command: the app from its launcher under Robolectric, with the thermometer
 * and server stand-ins; a person signs in, binds, picks a member and measures once, and the texts
 * of each screen reached are printed.
 */
public class StartApp extends AppTest {

    private Host host;

    private void show() {
        System.out.println("== " + host.texts());
    }

    @Test
    public void start() {
        Server.start();
        host = new Host().launch();
        show();
        ViewGroup fields = (ViewGroup) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("demo");
        ((EditText) fields.getChildAt(1)).setText("demo");
        host.click("登录");
        host.waitFor("the sign-in", () -> host.top() instanceof BindActivity);
        host.pass(Duration.ofSeconds(6));
        show();
        host.click("立即绑定");
        host.waitFor("the member choice", () -> host.top() instanceof SelectUserAcivity);
        show();
        host.click("宝宝");
        show();
        host.click("确定");
        show();
        Thermometer.get().setTemperature(37.3f);
        host.click("开始测试");
        host.waitFor("a reading", () -> MonitoringModule.getInstance().getHighestTemp() > 35);
        show();
        host.pass(Duration.ofMinutes(12));
        show();
    }
}
