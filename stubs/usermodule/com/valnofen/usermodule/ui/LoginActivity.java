/*
 * Stand-in for the maker's sign-in module: a plain sign-in screen. A successful sign-in sends
 * com.valnofen.usermodule.login; the screen closes on com.valnofen.usermodule.BROADCAST_FINISH.
 */
package com.valnofen.usermodule.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnofen.usermodule.business.UserModule;

/**
 * A sign-in screen built in code: non-empty fields sign in locally through UserModule, the login
 * broadcast goes out, and the screen closes at once unless BUNDLE_AUTO_FINISH is false.
 */
public class LoginActivity extends Activity {

    public static final String ACTION_LOGIN = "com.valnofen.usermodule.login";
    public static final String ACTION_FINISH = "com.valnofen.usermodule.BROADCAST_FINISH";
    public static final String ACTION_HIDE_PROGRESS = "com.valnofen.usermodule.BROADCAST_HIDE_PROGRESS_DIALOG";

    private ProgressDialog mProgressDialog;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (ACTION_FINISH.equals(intent.getAction())) {
                LoginActivity.this.setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("登录");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText username = new EditText(this);
        username.setHint("用户名");
        final EditText password = new EditText(this);
        password.setHint("密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button login = new Button(this);
        login.setText("登录");
        layout.addView(username);
        layout.addView(password);
        layout.addView(login);
        setContentView(layout);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserModule.getInstance().login(username.getText().toString(), password.getText().toString())) {
                    Toast.makeText(LoginActivity.this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                mProgressDialog = ProgressDialog.show(LoginActivity.this, null, "登录中...", true, false);
                sendBroadcast(new Intent(ACTION_LOGIN));
                if (getIntent().getBooleanExtra("BUNDLE_AUTO_FINISH", true)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        IntentFilter filter = new IntentFilter(ACTION_FINISH);
        filter.addAction(ACTION_HIDE_PROGRESS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
