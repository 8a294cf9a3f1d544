/*
 * Shows usage instructions in a WebView with JavaScript enabled, loading a page from the app's
 * assets once in onCreate. The up button returns through onBackPressed, and page visits are
 * reported to the analytics agent on resume and pause.
 */
package com.valnofen.warningmonitor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.valnofen.warningmonitor.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 如何使用页
 */
public class HowToUseActivity extends Activity {

    /** 显示使用说明的 WebView */
    private WebView mHowToUse;
    private static final String Url = "http://www.baidu.com";

    /**
     * 该 Activity 的第一个生命周期
     * @param savedInstanceState 保存的数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);

        // 显示 back 按钮
        if (getActionBar() != null) {
            // Guarded because getActionBar returns null when the activity's theme has no action
            // bar.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // initView must run before the page load below, because it assigns the WebView and enables
        // JavaScript before any content loads.
        initView();

        // 加载本地的使用说明页面
        mHowToUse.loadUrl(" file:///android_asset/how_to_use.html ");
    }

    /**
     * back 按钮被点击的回调函数
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deal with widget here
     */
    private void initView() {
        //从layout文件中获取各种控件
        mHowToUse = (WebView) findViewById(R.id.wv_how_to_use);

        // 开启 JavaScript 功能
        mHowToUse.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This page name is matched by onPageEnd in onPause, so the two calls pair up as one
        // visit.
        MobclickAgent.onPageStart("使用说明页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("使用说明页");
        MobclickAgent.onPause(this);
    }
}
