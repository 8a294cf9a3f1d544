/*
 * Lists the saved members and marks the current one. A tap makes a member current and reports back
 * whether the choice changed. A long press opens the member in ModifyMonitorActivity and reloads
 * the list on return. The add dialog inserts a new member once its name passes the empty and
 * duplicate checks.
 */
package com.valnofen.warningmonitor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import business.core.MonitorModule;
import business.core.obj.PgMonitor;
import business.util.Constant;

import com.valnofen.warningmonitor.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 监测管理页: the saved members, the current one marked. Choosing one makes it current; a long
 * press opens it for editing; the add button adds a member.
 */
public class MonitorListActivity extends Activity {

    private MonitorModule mMonitorModule;
    /**
     * The list behind the adapter, so a click position indexes it directly. reload replaces the
     * list and the adapter together to keep them in step.
     */
    private List<PgMonitor> mMonitors;
    private ListView mList;
    /**
     * The current member's id when the page opened, or 0 when there was none. It is not updated
     * afterwards, so the change flag compares against the opening state.
     */
    private int mCurrentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_monitor_list);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mMonitorModule = MonitorModule.getInstance();
        PgMonitor current = mMonitorModule.getCurrentMonitor();
        mCurrentId = current == null ? 0 : current.getMonitorId();

        mList = (ListView) findViewById(R.id.lv_monitor_list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sets the chosen member as the current one before returning, so the caller can
                // read it from MonitorModule.
                PgMonitor chosen = mMonitors.get(position);
                mMonitorModule.setCurrentMonitor(chosen);
                Intent data = new Intent();
                // True only when the chosen id differs from the one at opening. For example, with
                // 4 at opening, choosing 4 sends false and choosing 7 sends true.
                data.putExtra(Constant.ACTIVITY_RESULT_CHANGE_MONITOR, chosen.getMonitorId() != mCurrentId);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MonitorListActivity.this, ModifyMonitorActivity.class);
                // ModifyMonitorActivity reads the member id under the key "monitorId".
                intent.putExtra("monitorId", mMonitors.get(position).getMonitorId());
                startActivityForResult(intent, Constant.ACTIVITY_RESULT_MODIFY_MONITOR);
                return true;
            }
        });
        findViewById(R.id.btn_monitor_list_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        reload();
    }

    private void reload() {
        // Passes 1, as the history page does, while the select page passes 0 and gets templates
        // too.
        mMonitors = mMonitorModule.queryAllPeople(1);
        SelectUserAcivity.MonitorAdapter adapter = new SelectUserAcivity.MonitorAdapter(this, mMonitors);
        // Marks the row whose id equals mCurrentId with "(当前)".
        adapter.setCurrentId(mCurrentId);
        mList.setAdapter(adapter);
    }

    private void showAddDialog() {
        final View form = getLayoutInflater().inflate(R.layout.dlg_add_monitor, null);
        // The positive button gets a null listener here, so a tap on it would dismiss the dialog
        // at once. The real listener is attached below to keep the dialog open on invalid input.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("添加成员").setView(form)
                .setPositiveButton("保存", null).setNegativeButton("取消", null).create();
        dialog.show();
        // Attached after show() because AlertDialog.getButton returns null until the dialog is
        // shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = ((EditText) form.findViewById(R.id.et_add_monitor_name)).getText().toString().trim();
                String months = ((EditText) form.findViewById(R.id.et_add_monitor_age)).getText().toString().trim();
                // Boy is stored as 1, and anything else as 0.
                int sex = ((RadioButton) form.findViewById(R.id.rb_add_monitor_boy)).isChecked() ? 1 : 0;
                if (name.isEmpty()) {
                    Toast.makeText(MonitorListActivity.this, "请输入名字", Toast.LENGTH_SHORT).show();
                } else if (mMonitorModule.isDuplicateName(name, 1)) {
                    Toast.makeText(MonitorListActivity.this, "名字已存在", Toast.LENGTH_SHORT).show();
                } else {
                    // A blank age is saved as 1.
                    mMonitorModule.insertMonitor(null, name, months.isEmpty() ? 1 : Integer.parseInt(months), sex, 0);
                    dialog.dismiss();
                    // Reloads after inserting so the new member appears in the list.
                    reload();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only on RESULT_OK, so backing out of the edit page leaves the list as it was.
        if (requestCode == Constant.ACTIVITY_RESULT_MODIFY_MONITOR && resultCode == RESULT_OK) {
            reload();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("监测管理页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("监测管理页");
        MobclickAgent.onPause(this);
    }
}
