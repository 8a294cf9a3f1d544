/*
 * Shows and edits the alarm settings for the current monitor: the warning temperature, four sound
 * and vibration switches, one default alarm switch per temperature, and bind or unbind of the
 * device. Boolean flags are read from SharedPreferences into fields. The views are drawn from
 * those fields, and each click writes the opposite value through SPreferences before the fields
 * are read again. The default temperatures come from MonitoringModule by the monitor's age. They
 * are shown as rows of one expandable group, and the list's height is stretched on expand so it
 * fits inside the ScrollView. Going back saves the monitor through MonitorModule and returns
 * RESULT_OK.
 */
package com.valnofen.warningmonitor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import business.core.MonitorModule;
import business.core.MonitoringModule;
import business.core.obj.DefaultWarnTemp;
import business.core.obj.PgMonitor;
import business.util.Constant;
import business.util.SPreferences;

import com.valnofen.warningmonitor.R;
import com.valnofen.warningmonitor.service.MonitorService;
import com.velnozo.ln.Ln;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面：
 */
public class SettingActivity extends Activity {
    private MonitoringModule mMonitoringModule;
    private Context mContext;
    private TextView mSetWarnTempValue; // 设置警报温度值
    private TextView mAlarmRingtones; // 报警铃声
    private TextView mAlarmVibration; // 报警震动
    private TextView mAlarmDisconnect; // 断开连接时声音报警
    private TextView mAlarmLowBattery;// 低电量时声音提醒

    private RelativeLayout mSetWarntemp;    // 设置警报温度
    private RelativeLayout mUnbind;    // 解绑功/立即绑定
    private RelativeLayout mDeviceInformation;    // 设备信息
    private TextView mBondFunction; // 绑定功能
    private TextView mBondState; // 绑定状态
    private TextView mDeviceVersion; // 设备版本信息
    private View mAddCustomWarningTime;// 增加自定义警报时间

    private ScrollView mScrollView;
    private ExpandableListView expandableListView_one;
    private ExpandableListViewAdapter mExpandableAdapter;

    private RelativeLayout mRelativeLayout;

    /**
     * Current monitor, fetched again on every Refresh; when it is null the warning-temperature row
     * and the default-alarm list are hidden, and onBackPressed skips the save.
     */
    private PgMonitor mPgMonitor;

    /**
     * Preference file that mSharedPreferences reads; all writes in this class go through
     * SPreferences with mContext instead.
     */
    private static final String PREFS_NAME = "com.valnofen.temperature_monitor";

    private SharedPreferences mSharedPreferences; // SharedPreferences 管理类

    /**
     * Cached copies of the stored switches, only as fresh as the last RefreshSharedPreferences
     * call; click handlers branch on these copies, so they must be re-read after every write.
     */
    private boolean mDefaultOneOpenRSP, mDefaultTwoOpenRSP, mDefaultThreeOpenRSP, mDefaultFourOpenRSP,
            mAlarmRingtonesRSP, mAlarmVibrationRSP, mAlarmDisconnectRSP, mAlarmLowBatteryRSP;

    /**
     * groupArray and childArray are parallel by group position: the title at position g belongs
     * with the row list childArray.get(g).
     */
    private List<String> groupArray;
    private List<List<TempSwitch>> childArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps must run in this order: initView creates the views and lists that setListener,
        // initdate and Refresh use, and initdate needs the flags that RefreshSharedPreferences has
        // just loaded.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mMonitoringModule = MonitoringModule.getInstance();
        // 设置蓝牙弹窗的Activity状态
        mMonitoringModule.setBluetoothPopupsActivityState(true);
        // 设置温度弹窗的Activity状态
        mMonitoringModule.setTempPopupsActivityState(true);
        // The application context is kept for SPreferences writes, which may also run from dialog
        // and list listeners.
        mContext = getApplication();

        mPgMonitor = MonitorModule.getInstance().getCurrentMonitor();
        mSharedPreferences = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        // Writes each default alarm's notify value to its preference key before the flags are read
        // below.
        setWarningSwitchState();
        // 读取SharedPreferences中的设置
        RefreshSharedPreferences();

        // 初始化界面
        initView();
        // 初始化数据
        initdate();

        // 初始化点击监听器
        setListener();
        // 刷新界面
        Refresh();
    }

    /**
     * 解绑功能弹出对话框
     */
    protected void dialog() {
        // When bound, a confirmation dialog unbinds the device; otherwise the same row opens
        // BindActivity, since Refresh labels it as bind or unbind to match.
        if (mMonitoringModule.isBondSuccess()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
            builder.setTitle("提示");
            builder.setMessage("是否确定解除与设备的绑定");
            builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After unbinding, the service gets the reset-countdown command, and Refresh
                    // relabels the row as not bound and clears the version text.
                    dialog.dismiss();
                    mMonitoringModule.unbindDevices();
                    // 通知Service重置倒计时
                    Intent intent = new Intent(SettingActivity.this,
                            MonitorService.class);
                    intent.putExtra(MonitorService.INTENT_CMD, MonitorService.CMD_RESET_COUNTDOWN_TIME);
                    startService(intent);
                    Refresh();
                }
            });

            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            // The extra "activity" = 1 is handed to BindActivity unchanged; its meaning lies with
            // that activity.
            Intent intent = new Intent(SettingActivity.this, BindActivity.class);
            intent.putExtra("activity", 1);
            startActivity(intent);
        }
    }

    // 关闭点状态初始化
    private void setWarningSwitchState() {
        // Skips everything when there is no monitor or it has no default list, so the stored flags
        // stay as they were.
        if (mPgMonitor != null && mPgMonitor.getDefaultWarnTemp() != null) {
            List<DefaultWarnTemp> mDefaultWarnTemp = mPgMonitor.getDefaultWarnTemp();

            for (int i = 0; i < mDefaultWarnTemp.size(); i++) {
                Ln.d("SettingActivity:setWarningSwitchState:defaultWarnTempList.get(" + i + ").getNotify():"
                        + mDefaultWarnTemp.get(i).getNotify());
                // A notify value of exactly 1 turns the slot on; any other value, 0 or otherwise,
                // turns it off. Slots past index 3 reach setDefaultSwitchState and are ignored
                // there.
                if (mDefaultWarnTemp.get(i).getNotify() == 1) {
                    setDefaultSwitchState(i, true);
                } else {
                    setDefaultSwitchState(i, false);
                }
            }
        }
    }

    // 读取SharedPreferences中的设置
    public void RefreshSharedPreferences() {
        // A missing key reads as true, so every switch shows as on until something stores a value
        // for it.
        mDefaultOneOpenRSP = mSharedPreferences.getBoolean(Constant.SP_DEFAULT_ONE, true);// 第一个默认警报状态
        mDefaultTwoOpenRSP = mSharedPreferences.getBoolean(Constant.SP_DEFAULT_TWO, true);// 第二个默认警报状态
        mDefaultThreeOpenRSP = mSharedPreferences.getBoolean(Constant.SP_DEFAULT_THREE, true);// 第三个默认警报状态
        mDefaultFourOpenRSP = mSharedPreferences.getBoolean(Constant.SP_DEFAULT_FOUR, true);// 第四个默认警报状态

        mAlarmRingtonesRSP = mSharedPreferences.getBoolean(Constant.SP_ALARM_RINGTONES, true);// 报警铃声
        mAlarmVibrationRSP = mSharedPreferences.getBoolean(Constant.SP_ALARM_VIBRATION, true);// 报警震动
        mAlarmDisconnectRSP = mSharedPreferences.getBoolean(Constant.SP_ALARM_DISCONNECT, true);// 断开连接声音提醒
        mAlarmLowBatteryRSP = mSharedPreferences.getBoolean(Constant.SP_ALARM_LOW_BATTERY, true);// 设备电量低

        Ln.d("SettingActivity:mDefaultOneOpenRSP:" + mDefaultOneOpenRSP
                + ", mDefaultTwoOpenRSP:" + mDefaultTwoOpenRSP
                + ", mDefaultThreeOpenRSP:" + mDefaultThreeOpenRSP
                + ", mDefaultFourOpenRSP:" + mDefaultFourOpenRSP);
    }

    // 设置默认警报开关状态
    private void setDefaultSwitchState(int index, boolean state) {
        // Maps slot 0 to 3 onto the four fixed keys; any other index writes nothing.
        if (index == 0) {
            SPreferences.putBoolean(mContext, Constant.SP_DEFAULT_ONE, state);
        } else if (index == 1) {
            SPreferences.putBoolean(mContext, Constant.SP_DEFAULT_TWO, state);
        } else if (index == 2) {
            SPreferences.putBoolean(mContext, Constant.SP_DEFAULT_THREE, state);
        } else if (index == 3) {
            SPreferences.putBoolean(mContext, Constant.SP_DEFAULT_FOUR, state);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow goes through onBackPressed, so it saves the monitor and sets the
        // result just like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Settings changed on screens opened from here are shown when the user comes back, because
        // the flags are read again and the views redrawn.
        super.onResume();

        // 重新读取设置并刷新界面
        RefreshSharedPreferences();
        Refresh();

        // 友盟页面统计
        MobclickAgent.onPageStart("设置页"); // 统计页面
        // The page name given to onPageStart must match the one given to onPageEnd in onPause for
        // the Umeng page statistics to pair up.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 友盟页面统计
        MobclickAgent.onPageEnd("设置页");// 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
        MobclickAgent.onPause(this);
    }

    private void setListener() {
        // One shared listener handles every row and tells them apart by view id.
        ViewOnClickListener vocl = new ViewOnClickListener();

        mAlarmRingtones.setOnClickListener(vocl);
        mAlarmVibration.setOnClickListener(vocl);
        mAlarmDisconnect.setOnClickListener(vocl);
        mAlarmLowBattery.setOnClickListener(vocl);
        mSetWarntemp.setOnClickListener(vocl);
        mUnbind.setOnClickListener(vocl);
        mDeviceInformation.setOnClickListener(vocl);
    }

    private void initView() {
        mSetWarnTempValue = (TextView) findViewById(R.id.show_setting_warning_temp);
        mAlarmRingtones = (TextView) findViewById(R.id.switch_item_setting_warning_ring);
        mAlarmVibration = (TextView) findViewById(R.id.switch_item_setting_warning_vibrate);
        mAlarmDisconnect = (TextView) findViewById(R.id.switch_item_setting_warning_close);
        mAlarmLowBattery = (TextView) findViewById(R.id.switch_item_setting_warning_low_power);

        // This view id is looked up again below for mAddCustomWarningTime; clicks on it open
        // AddWarningActivity.
        mSetWarntemp = (RelativeLayout) findViewById(R.id.rl_item_setting_add_custom_warning_time);
        mUnbind = (RelativeLayout) findViewById(R.id.tv_item_setting_warning_group_unbend);
        mBondFunction = (TextView) findViewById(R.id.tv_3_bond_function);
        mBondState = (TextView) findViewById(R.id.tv_item_setting_warning_group_bend_state);
        mDeviceInformation = (RelativeLayout) findViewById(R.id.tv_item_setting_warning_group_device_info);
        mDeviceVersion = (TextView) findViewById(R.id.tv_item_setting_warning_group_device_version);

        // Unlike onCreate, this call does not check for a null action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        expandableListView_one = (ExpandableListView) findViewById(R.id.elv_setting);
        mScrollView = (ScrollView) findViewById(R.id.sv_2_setting);

        groupArray = new ArrayList<String>();
        childArray = new ArrayList<List<TempSwitch>>();

        mAddCustomWarningTime = findViewById(R.id.rl_item_setting_add_custom_warning_time);
        // The adapter reads groupArray and childArray directly, so these lists must stay the same
        // objects; initdate fills them after this point.
        mExpandableAdapter = new ExpandableListViewAdapter(this);

        expandableListView_one.setAdapter(mExpandableAdapter);
        // 判断"关闭警报点"展开和折叠对应的图标
        expandableListView_one.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Ln.d("SettingActivity:onGroupClick:groupPosition:" + groupPosition);
                // The arrow image is read from the clicked group row; the expanded check sees the
                // state before the toggle, so an expanded group gets
                // drw_3_setting_warning_elv_arrows as it collapses, and a collapsed one gets the
                // down arrow.
                final ImageView imageView = (ImageView) v.findViewById(R.id.tv_item_setting_warning_group_arrows);
                RefreshSharedPreferences();

                // 切换子项右边的图标
                if (parent.isGroupExpanded(groupPosition)) {
                    imageView.setImageResource(R.drawable.drw_3_setting_warning_elv_arrows);
                } else {
                    imageView.setImageResource(R.drawable.drw_3_setting_warning_elv_arrows_down);
                }
                // Returning false lets ExpandableListView go on to expand or collapse the group,
                // which fires the listeners below.
                return false;
            }
        });

        // 动态设置高度，使第二个ScrollView显示完整
        expandableListView_one.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // The height is a multiple of the list's current, collapsed height: with 4 default
                // temperatures and a 60 px list, params.height becomes 60 * 5 = 300 px; with 3 it
                // becomes 240 px. Any other count leaves params unchanged.
                if (mPgMonitor != null) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) expandableListView_one.getLayoutParams();

                    if (mPgMonitor.getDefaultWarnTemp().size() == 4) {
                        params.height = expandableListView_one.getHeight() * 5;
                        Ln.d("SettingActivity:onGroupExpand:四个子项");
                    } else if (mPgMonitor.getDefaultWarnTemp().size() == 3) {
                        params.height = expandableListView_one.getHeight() * 4;
                        Ln.d("SettingActivity:onGroupExpand:三个子项");
                    }

                    expandableListView_one.setLayoutParams(params);
                    expandableListView_one.refreshDrawableState();
                    mScrollView.refreshDrawableState();
                }
            }
        });

        // 动态设置高度，使第二个ScrollView显示完整
        expandableListView_one.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                // Goes back to wrap-content so the collapsed list shrinks to its group row; this
                // has the same value as the ViewGroup wrap-content constant.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) expandableListView_one.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                expandableListView_one.setLayoutParams(params);
                expandableListView_one.refreshDrawableState();
                mScrollView.refreshDrawableState();
            }
        });
    }

    // 刷新数据
    private void Refresh() {
        // The monitor is fetched again on each refresh so a monitor changed or removed on another
        // screen is picked up.
        mPgMonitor = MonitorModule.getInstance().getCurrentMonitor();

        if (mPgMonitor != null) {
            mSetWarntemp.setVisibility(View.VISIBLE);
            expandableListView_one.setVisibility(View.VISIBLE);
            Ln.d("SettingActivity:mPgMonitor.getWarnTemp():" + mPgMonitor.getWarnTemp());
            // Temperatures are stored in tenths of a degree: 375 shows "37.5℃", while any value
            // under 32, such as 0 for one that is not set, shows "--℃".
            if (mPgMonitor.getWarnTemp() < 32) {
                mSetWarnTempValue.setText("--℃");
            } else {
                mSetWarnTempValue.setText(mPgMonitor.getWarnTemp() / 10f + "℃");
            }
        } else {
            mSetWarntemp.setVisibility(View.GONE);
            expandableListView_one.setVisibility(View.GONE);
        }

        if (mAlarmRingtonesRSP) { // 声音
            mAlarmRingtones.setBackgroundResource(R.drawable.switch_bg_on);
        } else {
            mAlarmRingtones.setBackgroundResource(R.drawable.switch_bg_off);
        }
        if (mAlarmVibrationRSP) { // 震动
            mAlarmVibration.setBackgroundResource(R.drawable.switch_bg_on);
        } else {
            mAlarmVibration.setBackgroundResource(R.drawable.switch_bg_off);
        }
        if (mAlarmDisconnectRSP) { // 连接断开
            mAlarmDisconnect.setBackgroundResource(R.drawable.switch_bg_on);
        } else {
            mAlarmDisconnect.setBackgroundResource(R.drawable.switch_bg_off);
        }
        if (mAlarmLowBatteryRSP) { // 设备电量低
            mAlarmLowBattery.setBackgroundResource(R.drawable.switch_bg_on);
        } else {
            mAlarmLowBattery.setBackgroundResource(R.drawable.switch_bg_off);
        }

        // The device-info row can be clicked only while bound; the firmware version is fetched
        // every time but shown only in that case.
        String version = mMonitoringModule.getFirmwareVersion();
        Ln.d("mMonitoringModule.isBondSuccess():" + mMonitoringModule.isBondSuccess());
        if (mMonitoringModule.isBondSuccess()) {
            mBondFunction.setText("解除绑定");
            mBondState.setText("已绑定");
            mDeviceVersion.setText(version);
            mDeviceInformation.setEnabled(true);
        } else {
            mBondFunction.setText("立即绑定");
            mBondState.setText("未绑定");
            mDeviceVersion.setText("暂无");
            mDeviceInformation.setEnabled(false);
        }
    }

    private void initdate() {
        // Without a monitor no group is added, so the adapter reports zero groups and the hidden
        // list stays empty.
        if (mPgMonitor != null) {
            addInfo("关闭报警点", mMonitoringModule.getDefaultWarnTemperature(mPgMonitor.getAge()));
        }
    }

    private void addInfo(String group, List<Integer> childItem_list) {
        // Adds one group and its row list together, keeping both lists the same length.
        groupArray.add(group);

        TempSwitch tempSwitch = null;
        List<TempSwitch> childItem = new ArrayList<TempSwitch>();

        for (int i = 0; i < childItem_list.size(); i++) {
            // A zero temperature has no row, but the slot number i is still kept as the row's
            // index. For [360, 0, 385] the rows get indexes 0 and 2, and the second row uses
            // mDefaultThreeOpenRSP.
            if (childItem_list.get(i) != 0) {
                tempSwitch = new TempSwitch();
                tempSwitch.setIndex(i);
                tempSwitch.setTemp(childItem_list.get(i));

                // Indexes above 3 match no case and keep isWarn false.
                switch (i) {
                    case 0:
                        tempSwitch.setWarn(mDefaultOneOpenRSP);
                        break;
                    case 1:
                        tempSwitch.setWarn(mDefaultTwoOpenRSP);
                        break;
                    case 2:
                        tempSwitch.setWarn(mDefaultThreeOpenRSP);
                        break;
                    case 3:
                        tempSwitch.setWarn(mDefaultFourOpenRSP);
                        break;
                }

                childItem.add(tempSwitch);
            }
        }

        childArray.add(childItem);
    }

    /**
     * One row of the default-alarm list; index is the slot in the age-based default list and picks
     * the preference key, which can differ from the row's position when zero entries were skipped.
     */
    class TempSwitch {
        private int index; // 序号
        /**
         * Kept in tenths of a degree, as returned by getDefaultWarnTemperature, and divided by 10
         * only when shown.
         */
        private float temp; // 设置警报温度值
        private boolean isWarn; // 报警开关

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public float getTemp() {
            return temp;
        }

        public void setTemp(float temp) {
            this.temp = temp;
        }

        public boolean isWarn() {
            return isWarn;
        }

        public void setWarn(boolean isWarn) {
            this.isWarn = isWarn;
        }
    }

    @Override
    public void onBackPressed() {
        Ln.d("SettingActivity:onBackPressed");
        if (mPgMonitor != null) {
            // The monitor's current fields are written back with the update status, including the
            // warning temperature as last fetched by Refresh.
            MonitorModule.getInstance().updateMonitor(mPgMonitor.getMonitorId(),
                    mPgMonitor.getIconUrl(),
                    mPgMonitor.getName(),
                    mPgMonitor.getAge(),
                    mPgMonitor.getSex(),
                    mPgMonitor.getWarnTemp(), Constant.DB_STATUS_UPDATE);
        }

        Intent intent = new Intent(this, WarningHomeNewActivity.class);
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Ln.d("SettingActivity:onDestroy");
        super.onDestroy();
    }

    // 设置关闭警报点自定义ExpandableListViewAdapter
    class ExpandableListViewAdapter extends BaseExpandableListAdapter {
        Activity mActivity;

        public ExpandableListViewAdapter(Activity activity) {
            this.mActivity = activity;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Throws IndexOutOfBoundsException if the positions do not match the lists built by
            // addInfo.
            return childArray.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are only positions, and hasStableIds returns false, so the list does not keep
            // rows across data changes.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) { // 子项就是默认警报
            final View view;
            // A recycled row view is reused as it is; every field and the click listener are set
            // again below so nothing from the earlier row remains.
            view = convertView == null ? LayoutInflater.from(SettingActivity.this)
                    .inflate(R.layout.item_setting_warning_switch_child_elv, null) : convertView;

            final TempSwitch info = childArray.get(groupPosition).get(childPosition);
            TextView childTitle = (TextView) view.findViewById(R.id.tv_item_setting_warning_group_child_itle);
            // For a stored value of 385 the title reads "38.5℃".
            childTitle.setText(info.getTemp() / 10.f + "℃");

            TextView switchText = (TextView) view.findViewById(R.id.switch_item_setting_warning_group);
            switchText.setBackgroundResource(info.isWarn() ? R.drawable.switch_bg_on : R.drawable.switch_bg_off);
            switchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The state shown comes from the row object. The stored flag is the inverse of
                    // the cached preference picked by the row's slot index.
                    info.setWarn(!childArray.get(groupPosition).get(childPosition).isWarn);

                    // The preference key comes from the row's slot index, not its position, so a
                    // row after a skipped zero still writes its own slot's key.
                    if (info.getIndex() == 0) {
                        if (mDefaultOneOpenRSP) {
                            SPreferences.putBoolean(mContext, Constant.SP_DEFAULT_ONE, false);
                        } else {
                            SPreferences.putBoolean(mContext, Constant.SP_DEFAULT_ONE, true);
                        }
                    } else if (info.getIndex() == 1) {
                        if (mDefaultTwoOpenRSP) {
                            SPreferences.putBoolean(mContext, Constant.SP_DEFAULT_TWO, false);
                        } else {
                            SPreferences.putBoolean(mContext, Constant.SP_DEFAULT_TWO, true);
                        }
                    } else if (info.getIndex() == 2) {
                        if (mDefaultThreeOpenRSP) {
                            SPreferences.putBoolean(mContext, Constant.SP_DEFAULT_THREE, false);
                        } else {
                            SPreferences.putBoolean(mContext, Constant.SP_DEFAULT_THREE, true);
                        }
                    } else if (info.getIndex() == 3) {
                        if (mDefaultFourOpenRSP) {
                            SPreferences.putBoolean(mContext, Constant.SP_DEFAULT_FOUR, false);
                        } else {
                            SPreferences.putBoolean(mContext, Constant.SP_DEFAULT_FOUR, true);
                        }
                    }

                    // Re-reads the flags so the next click compares against what was just written,
                    // then redraws every row from its TempSwitch state.
                    RefreshSharedPreferences();
                    ExpandableListViewAdapter.this.notifyDataSetChanged();
                }
            });
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The number of rows is the number of non-zero default temperatures kept by addInfo.
            return childArray.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupArray.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupArray.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) { // 组是关闭警报点
            // The group view shows only the title; its arrow image is changed in the group click
            // listener.
            final View view = convertView == null ? LayoutInflater.from(SettingActivity.this)
                    .inflate(R.layout.item_setting_warning_switch_group_elv, null) : convertView;
            String str = groupArray.get(groupPosition);

            TextView title = (TextView) view.findViewById(R.id.tv_item_setting_warning_group_title);
            title.setText(str);

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows can be selected, but the toggle responds only to clicks on the switch
            // view inside the row.
            return true;
        }
    }

    /*** View监听器 ***/
    private class ViewOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.switch_item_setting_warning_ring) {
                // Each switch writes the opposite of its cached flag and updates its background at
                // once, without waiting for Refresh.
                if (mAlarmRingtonesRSP) {
                    SPreferences.putBoolean(mContext, Constant.SP_ALARM_RINGTONES, false);
                    mAlarmRingtones.setBackgroundResource(R.drawable.switch_bg_off);
                } else {
                    SPreferences.putBoolean(mContext, Constant.SP_ALARM_RINGTONES, true);
                    mAlarmRingtones.setBackgroundResource(R.drawable.switch_bg_on);
                }
            } else if (v.getId() == R.id.switch_item_setting_warning_vibrate) {
                if (mAlarmVibrationRSP) {
                    SPreferences.putBoolean(mContext, Constant.SP_ALARM_VIBRATION, false);
                    mAlarmVibration.setBackgroundResource(R.drawable.switch_bg_off);
                } else {
                    SPreferences.putBoolean(mContext, Constant.SP_ALARM_VIBRATION, true);
                    mAlarmVibration.setBackgroundResource(R.drawable.switch_bg_on);
                }
            } else if (v.getId() == R.id.switch_item_setting_warning_close) {
                if (mAlarmDisconnectRSP) {
                    SPreferences.putBoolean(mContext, Constant.SP_ALARM_DISCONNECT, false);
                    mAlarmDisconnect.setBackgroundResource(R.drawable.switch_bg_off);
                } else {
                    SPreferences.putBoolean(mContext, Constant.SP_ALARM_DISCONNECT, true);
                    mAlarmDisconnect.setBackgroundResource(R.drawable.switch_bg_on);
                }
            } else if (v.getId() == R.id.switch_item_setting_warning_low_power) {
                if (mAlarmLowBatteryRSP) {
                    SPreferences.putBoolean(mContext, Constant.SP_ALARM_LOW_BATTERY, false);
                    mAlarmLowBattery.setBackgroundResource(R.drawable.switch_bg_off);
                } else {
                    SPreferences.putBoolean(mContext, Constant.SP_ALARM_LOW_BATTERY, true);
                    mAlarmLowBattery.setBackgroundResource(R.drawable.switch_bg_on);
                }
            } else if (v.getId() == R.id.rl_item_setting_add_custom_warning_time) {
                // The custom-warning, unbind and device-info rows start other screens or the
                // unbind dialog; their results are picked up when onResume runs again.
                startActivity(new Intent(SettingActivity.this, AddWarningActivity.class));
            } else if (v.getId() == R.id.tv_item_setting_warning_group_unbend) {
                dialog();
            } else if (v.getId() == R.id.tv_item_setting_warning_group_device_info) {
                startActivity(new Intent(SettingActivity.this, DeviceInformationActivity.class));
            }

            // Runs after every click, including navigation ones, so the cached flags match the
            // stored values before the next toggle compares against them.
            RefreshSharedPreferences();
        }
    }
}
