/*
 * Lets the user pick who to monitor from a list that mixes templates with saved members, or choose
 * to continue as a visitor. The pick is stored as MonitorModule's current member before the next
 * page starts, and this page then closes. MonitorAdapter, nested here, renders member rows for the
 * other member lists too.
 */
package com.valnofen.warningmonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import business.core.MonitorModule;
import business.core.obj.PgMonitor;

import com.valnofen.warningmonitor.R;
import com.valnofen.warningmonitor.util.MyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 选择成员页: the templates merged with the saved members, and a visitor choice.
 */
public class SelectUserAcivity extends Activity {

    private MonitorModule mMonitorModule;
    private List<PgMonitor> mMonitors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_user);
        mMonitorModule = MonitorModule.getInstance();
        // Passes 0, unlike the member-list pages that pass 1, so templates not saved yet are
        // listed as well.
        mMonitors = mMonitorModule.queryAllPeople(0);

        ListView list = (ListView) findViewById(R.id.lv_select_user);
        list.setAdapter(new MonitorAdapter(this, mMonitors));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PgMonitor monitor = mMonitors.get(position);
                // Set before starting the next page, because that page reads the current member
                // from MonitorModule.
                mMonitorModule.setCurrentMonitor(monitor);
                // A template not saved yet has no id; its home screen asks the birth date first.
                if (monitor.getMonitorId() == 0) {
                    startActivity(new Intent(SelectUserAcivity.this, WarningHomeActivity.class));
                } else {
                    startActivity(new Intent(SelectUserAcivity.this, WarningHomeNewActivity.class));
                }
                // Finishes so that back from the home screen does not return to this list.
                finish();
            }
        });
        findViewById(R.id.btn_select_user_visitor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visitor mode has no current member, so the add-warning page will ask for a
                // member first.
                mMonitorModule.setCurrentMonitor(null);
                startActivity(new Intent(SelectUserAcivity.this, VisitorModeActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("选择成员页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("选择成员页");
        MobclickAgent.onPause(this);
    }

    /**
     * A member's row: avatar and name. Shared by the member lists.
     */
    static class MonitorAdapter extends ArrayAdapter<PgMonitor> {

        /**
         * This page never calls setCurrentId, so the -1 default stays here and no saved row is
         * marked unless its id is -1.
         */
        private int mCurrentId = -1;

        MonitorAdapter(Activity activity, List<PgMonitor> monitors) {
            super(activity, R.layout.item_monitor, monitors);
        }

        /** Marks the member with this id as the current one. */
        void setCurrentId(int currentId) {
            mCurrentId = currentId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the list offers one.
            View view = convertView != null ? convertView
                    : ((Activity) getContext()).getLayoutInflater().inflate(R.layout.item_monitor, parent, false);
            PgMonitor monitor = getItem(position);
            ImageView icon = (ImageView) view.findViewById(R.id.iv_item_monitor_icon);
            // Reset to the default avatar first so that a recycled row does not keep the previous
            // member's picture.
            icon.setImageResource(R.drawable.drw_1_touxiang);
            // The avatar is chosen in order: the URL when it is non-empty, then the template icon
            // when templateId is nonzero, and otherwise the default.
            if (monitor.getIconUrl() != null && !monitor.getIconUrl().isEmpty()) {
                ImageLoader.getInstance().displayImage(monitor.getIconUrl(), icon);
            } else if (monitor.getTemplateId() != 0) {
                icon.setImageResource(MyUtil.getTemplateIcon(monitor.getTemplateId()));
            }
            TextView name = (TextView) view.findViewById(R.id.tv_item_monitor_name);
            // Marks only saved members. For example, with current id 3 the row with id 3 reads
            // "name (当前)", and rows with id 0 are never marked even when the current id is 0.
            name.setText(monitor.getMonitorId() != 0 && monitor.getMonitorId() == mCurrentId
                    ? monitor.getName() + " (当前)" : monitor.getName());
            return view;
        }
    }
}
