/*
 * Shows an edit screen for one monitored person, chosen by the "monitorId" intent extra, and
 * writes the edited name, age, sex and avatar back through MonitorModule. initView loads the
 * person into fields and views, the click handlers and dialogs change those fields, and the save
 * button passes the fields to updateMonitor. Age is kept in months: the birth-date dialog turns a
 * picked year and month into a month count, which the label shows as months up to 24 and as whole
 * years above that. A new avatar is cropped, shown, then uploaded, and upload progress reaches the
 * progress dialog through a Handler. The action-bar delete removes the person unless it is the
 * monitor currently in use.
 */
package com.valnofen.warningmonitor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import business.core.MonitorModule;
import business.core.MonitoringModule;
import business.core.obj.PgMonitor;
import business.net.Uploader;
import business.util.Constant;

import com.valnofen.usermodule.business.FileUploader;
import com.valnofen.usermodule.business.UserModule;
import com.valnofen.usermodule.ui.util.UiUtil;
import com.valnofen.warningmonitor.R;
import com.valnofen.warningmonitor.util.CropImage;
import com.valnofen.warningmonitor.util.CustomDialog;
import com.valnofen.warningmonitor.util.MyUtil;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.velnozo.ln.Ln;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ModifyMonitorActivity extends Activity implements View.OnClickListener {

    private CircularImageView mCircleImageView;

    private EditText mNameText;
    /**
     * Shows the age as months or years; clicking it opens the birth-date dialog.
     */
    private TextView mAgeText;
    private View mBoyRadio, mGirlRadio;
    private CropImage mCropImage;
    private File mImageFile;
    /**
     * 1 for boy and 0 for girl, matching the values the radio clicks set.
     */
    private int mSex;
    private int mMonitorId;
    private MonitorModule mMonitorModule;
    private PgMonitor mPgMonitor;
    /**
     * Starts as the stored URL and is replaced by the uploaded URL, so saving without a new
     * picture keeps the old avatar.
     */
    private String mIconUrl;
    private String mName;
    /**
     * Age in months, not years; saved as is by updateMonitor.
     */
    private int mAge;
    private Button mSaveBtn;
    /**
     * Created again on each avatar click and read by MyHandler through the activity.
     */
    private ProgressDialog progressDialog;
    private Uploader uploader;
    private Bitmap bitmap;

    /**
     * The three message codes are negative so that MyHandler can tell them apart from progress
     * values, which run from 0 to 100.
     */
    private final int uploadStart = -1;
    private final int uploadOk = -2;
    private final int uploadErr = -3;
    /**
     * Birth year, month and day that the date picker opens on; the month is zero-based as in
     * Calendar, and mDay starts at 1 because the day is not derived from the age.
     */
    private int mYear;
    private int mMonth;
    private int mDay = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initView looks its views up with findViewById.
        setContentView(R.layout.act_2_modify_monitor);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        // Listeners are attached after initView, since the view fields are null until it runs.
        setListener();
    }


    private void setListener() {
        mBoyRadio.setOnClickListener(this);
        mGirlRadio.setOnClickListener(this);
        mAgeText.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    private void initView() {
        mMonitorId = getIntent().getIntExtra("monitorId", -1);
        uploader = new Uploader();
        mMonitorModule = MonitorModule.getInstance();
        // Everything below reads from this record, so the id must name an existing monitor.
        mPgMonitor = mMonitorModule.getPgMonitor(mMonitorId);
        mName = mPgMonitor.getName();
        mAge = mPgMonitor.getAge();
        mSex = mPgMonitor.getSex();
        mIconUrl = mPgMonitor.getIconUrl();
        Calendar calendar = Calendar.getInstance();
        // Works the birth date back from the month count: with mAge 30 the year is two below the
        // current one and the month six below the current month.
        mYear = calendar.get(Calendar.YEAR) - (mAge / 12);
        mMonth = calendar.get(Calendar.MONTH) - (mAge % 12);
        Ln.d("ModifyMonitorActivity:mAge:" + mAge + ",mYear:" + mYear + ",mMonth:" + mMonth);
        //蓝牙弹窗管理活跃
        MonitoringModule.getInstance().setBluetoothPopupsActivityState(true);
        //体温弹窗管理活跃
        MonitoringModule.getInstance().setTempPopupsActivityState(true);
        mCropImage = new CropImage(this);
        mCircleImageView = (CircularImageView) findViewById(R.id.iv_2_monitor_icon);
        mCircleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClick(mCircleImageView);
            }
        });
        mNameText = (EditText) findViewById(R.id.et_1_name);
        mAgeText = (TextView) findViewById(R.id.tv_1_modify_age);
        mBoyRadio = findViewById(R.id.rb_1_boy);
        mGirlRadio = findViewById(R.id.rb_1_girl);
        mSaveBtn = (Button) findViewById(R.id.btn_2_modify_save);
        mNameText.setText(mName);
        mNameText.setSelection(mNameText.length());
        // Up to 24 months shows the month count, above that whole years, so 30 shows as 2 years; a
        // stored 0 is raised to 1 month.
        if (mAge <= 24 && mAge > 0) {
            mAgeText.setText(mAge + "个月");
        } else if (mAge > 24) {
            mAgeText.setText(mAge / 12 + "岁");
        } else if (mAge == 0) {
            mAge = 1;
            mAgeText.setText(mAge + "个月");
        }
        initSexState();
        if (mPgMonitor.getIconUrl() != null && !"".equals(mPgMonitor.getIconUrl())) {

            // The default avatar is set first so it shows while the image loader fetches the URL.
            mCircleImageView.setImageResource(R.drawable.drw_1_touxiang);
            ImageLoader.getInstance().displayImage(mPgMonitor.getIconUrl(), mCircleImageView);
        } else {

            mCircleImageView.setImageResource(R.drawable.drw_1_touxiang);
            // A template id of 0 leaves the default avatar in place.
            if (mPgMonitor.getTemplateId() != 0) {
                mCircleImageView.setImageResource(MyUtil.getTemplateIcon(mPgMonitor.getTemplateId()));
            }
        }

        mNameText.addTextChangedListener(new TextWatcher() {
            private int nameLength = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whatever this holds is replaced below with the length after filtering, which is
                // what afterTextChanged tests.
                nameLength = before + count;
                String str = mNameText.getText().toString();

                String string = stringFilter(str);
                if (!str.equals(string)) {
                    // setText runs this watcher again; on that pass the text is already filtered,
                    // equals its filtered form and is not set again, so the recursion stops after
                    // one level.
                    mNameText.setText(string);
                }
                nameLength = mNameText.length();

            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the name at five characters by deleting from index 5 to the end. A
                // six-character entry loses its sixth character.
                if (nameLength > 5) {
                    s.delete(5, s.length());
                }
            }
        });
    }

    /**
     * Removes every character in the class, spaces, tabs and newlines included, so "Tom Lee!"
     * becomes "TomLee"; the pattern is compiled again on each call.
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[/\\:;*?~!@#￥%'^&*+-={}…：；。，？、 【】“”《》……_.,()<>|\"\n\t]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rb_1_boy) {
            mSex = 1;
            mBoyRadio.setBackgroundResource(R.drawable.drw_2_change_user_info_input_selected);
            mGirlRadio.setBackgroundColor(Color.parseColor("#00000000"));
        } else if (v.getId() == R.id.rb_1_girl) {
            mSex = 0;
            mGirlRadio.setBackgroundResource(R.drawable.drw_2_change_user_info_input_selected);
            mBoyRadio.setBackgroundColor(Color.parseColor("#00000000"));
        } else if (v.getId() == R.id.tv_1_modify_age) {
            showSetAgeDateDialog();
        } else if (v.getId() == R.id.btn_2_modify_save) {
            // The button is disabled at once so that a second tap cannot run updateMonitor twice;
            // it is enabled again only when the name is empty.
            mSaveBtn.setEnabled(false);
            if (mNameText.getText().toString().equals("")) {
                Toast.makeText(this, "请填写完整信息！", Toast.LENGTH_SHORT).show();
                mSaveBtn.setEnabled(true);
            } else {
                String name = mNameText.getText().toString();
                // Only the name is read from the view; icon, age and sex come from the fields the
                // dialogs and clicks set.
                mMonitorModule.updateMonitor(mMonitorId, mIconUrl, name, mAge, mSex, 0, Constant.DB_STATUS_UPDATE);
                Ln.d("修改信息成功");
                Intent intent = new Intent(ModifyMonitorActivity.this, MonitorListActivity.class);
                // The result is set before leaving so that the calling screen receives RESULT_OK.
                setResult(RESULT_OK, intent);
                onBackPressed();
            }
        }
    }

    private void initSexState() {
        // Only 0 and 1 highlight a choice; any other stored value leaves both options plain and
        // mSex as loaded.
        if (mPgMonitor.getSex() == 1) {
            mSex = 1;
            mBoyRadio.setBackgroundResource(R.drawable.drw_2_change_user_info_input_selected);
            mGirlRadio.setBackgroundColor(Color.parseColor("#00000000"));
        } else if (mPgMonitor.getSex() == 0) {
            mSex = 0;
            mGirlRadio.setBackgroundResource(R.drawable.drw_2_change_user_info_input_selected);
            mBoyRadio.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    private void showSetAgeDlg() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        // The dialog is shown before its window content is set, since AlertDialog installs its own
        // layout when shown and would replace content set earlier.
        dialog.show();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setContentView(R.layout.item_dlg_set_age);
        NumberPicker np = (NumberPicker) window.findViewById(R.id.pc_dlg_set_age);
        TextView ok = (TextView) window.findViewById(R.id.btn_dlg_set_age_custom_ok);
        np.setMaxValue(150);
        np.setMinValue(1);
        // The picker is bounded to 1 through 150 and opens on the current mAge.
        np.setValue(mAge);
        // Blocking descendant focus keeps the picker's text field from taking keyboard input, so
        // values change only by scrolling.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mAge = newVal;
                Ln.d("Age:" + mAge + ",newVal:" + newVal);
            }
        });


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // 0 and -1 are raised to 1 so that a zero or missing age is never stored.
                if (mAge == 0 || mAge == -1) {
                    mAge = 1;
                }
                // The label gets the bare number, with no unit suffix.
                mAgeText.setText(mAge + "");
                Ln.d("ModifyMonitorActivity:mAge:" + mAge);
                dialog.dismiss();
            }
        });

    }

    private void showSetAgeDateDialog() {
        Calendar calendar = Calendar.getInstance();
        final int yearC = calendar.get(Calendar.YEAR);
        final int monthC = calendar.get(Calendar.MONTH);//获取当前月份
        final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);//获取当日期
        long currentTime = System.currentTimeMillis();

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setContentView(R.layout.dlg_set_age_date);
        DatePicker dp = (DatePicker) window.findViewById(R.id.dp_dlg_set_age);
        TextView ok = (TextView) window.findViewById(R.id.btn_dlg_set_age_custom_ok);

        dp.setCalendarViewShown(false);
        //去掉日期
        ViewGroup child0 = (ViewGroup) dp.getChildAt(0);
        ViewGroup child00 = (ViewGroup) child0.getChildAt(0);
        child00.getChildAt(2).setVisibility(View.GONE);
        // Limits the picker to the current moment, so a birth date in the future cannot be picked.
        dp.setMaxDate(currentTime);
        dp.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                Ln.d("选择出生日期:" + year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                // The day is ignored: a birth date one year and three months back gives 12 + 3 =
                // 15 months; picking the current month gives 0.
                mAge = (yearC - mYear) * 12 + (monthC - mMonth);
            }
        });


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Ln.d("ModifyMonitorActivity:mAge:" + mAge);
                // Uses the same months-or-years rule as initView; a 0 from picking the current
                // month is raised to 1 month.
                if (mAge <= 24 && mAge > 0) {
                    mAgeText.setText(mAge + "个月");
                } else if (mAge > 24) {
                    mAgeText.setText(mAge / 12 + "岁");
                } else if (mAge == 0) {
                    mAge = 1;
                    mAgeText.setText(mAge + "个月");
                }
                dialog.dismiss();
            }
        });


    }

    public void onIconClick(View view) {
        // The source dialog is shown first; the crop listener set below is in place before a
        // picked picture returns through onActivityResult.
        getPhotoDialog().show();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("上传中");
        // 设置ProgressDialog 是否可以按退回按键取消
        progressDialog.setCancelable(false);
        final MyHandler handler = new MyHandler(this);

        mCropImage.setCropListener(new CropImage.OnCropImageListener() {

            @Override
            public void onCropOk(final File file) {
                mImageFile = file;
                Ln.d("onCropOk:" + file.getPath());
                handler.sendEmptyMessage(uploadStart);
                // The cropped file is shown at once, before the upload finishes, and is deleted
                // only after a successful upload.
                bitmap = BitmapFactory.decodeFile(file.getPath());
                mCircleImageView.setImageBitmap(bitmap);
                // 上传头像
                UserModule.getInstance().uploadAvatarImage(file.getPath(), new FileUploader.FileUploadListener() {

                    @Override
                    public void uploadSuccess(final String url) {
                        //删除截图文件
                        file.delete();
                        // Only a finished upload changes mIconUrl; a failed one keeps the old URL
                        // even though the new picture is on screen.
                        mIconUrl = url;
                        Ln.d("mIconUrl:" + mIconUrl);
                        handler.sendEmptyMessage(uploadOk);
                    }

                    @Override
                    public void uploadProgress(int current, int total) {
                        // Turns bytes into a percentage for the progress dialog: 512 of 2048 gives
                        // 0.25 and sends 25.
                        float fraction = (float) current / total;
                        handler.sendEmptyMessage((int) (fraction * 100));
                    }

                    @Override
                    public void uploadException(String msg) {
                        Ln.e("upload pic error:" + msg);
                        handler.sendEmptyMessage(uploadErr);
                        Toast.makeText(ModifyMonitorActivity.this,
                                "上传图片失败：" + UiUtil.getErrorReason(msg), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onCancel() {
                Ln.d("onCancel");
            }
        });
    }

    /**
     * Static, with only a weak reference to the activity, so queued messages do not keep a closed
     * activity alive; messages that arrive after it is gone are dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<ModifyMonitorActivity> mActivity;

        public MyHandler(ModifyMonitorActivity activity) {
            mActivity = new WeakReference<ModifyMonitorActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            ModifyMonitorActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == activity.uploadOk) {
                    activity.progressDialog.dismiss();
                } else if (msg.what == activity.uploadStart) {
                    activity.progressDialog.show();
                    // The maximum is set to 100 to match the percentages sent by uploadProgress.
                    activity.progressDialog.setMax(100);
                } else if (msg.what == activity.uploadErr) {
                    activity.progressDialog.dismiss();
                } else {
                    // Any code other than the three negative ones is read as a percentage.
                    activity.progressDialog.setProgress(msg.what);
                    Ln.d("Progress:" + msg.what);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to mCropImage, which started the camera and gallery
        // requests in getPhotoDialog.
        mCropImage.onActivityResult(requestCode, resultCode, data);
    }

    public Dialog getPhotoDialog() {
        final String[] items = new String[]{"  拍照", "  相册选择"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                R.layout.dlg_2_icon_select,
                items
        );

        //拍照 图库选择
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择图片");

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Position 0 is the camera entry; any other position opens the gallery.
                if (item == 0) {
                    mCropImage.takePicture(Uri.fromFile(new File("")));
                } else {
                    mCropImage.openGallery();
                }
            }
        });
        AlertDialog alert = builder.create();
        return alert;
    }

    //    ===================================右上角删除按钮=====================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //绑定菜单项
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;
        if (id == R.id.action_delete) {//删除
            // This branch only logs which monitor is current before the confirm dialog.
            if (null != mMonitorModule.getCurrentMonitor()) {
                Ln.d("deleteMonitor:mMonitorId:" + mMonitorId + ",mMonitorModule.getCurrentMonitor().getMonitorId()" + mMonitorModule.getCurrentMonitor().getMonitorId());
            } else {
                Ln.d("deleteMonitor:mMonitorModule.getCurrentMonitor() == null");
            }
            CustomDialog.getPositiveNegativeDialog(this, false, false,
                    "提示", "此操作将删除该使用者的所有体温数据，确认删除吗？"
                    , "是", "否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (null != mMonitorModule.getCurrentMonitor()) {
                                // The monitor in use cannot be deleted; the dialog closes with
                                // only a toast and the screen stays open.
                                if (mMonitorId != mMonitorModule.getCurrentMonitor().getMonitorId()) {
                                    mMonitorModule.deleteMonitor(mMonitorId);
                                    Intent intent = new Intent(ModifyMonitorActivity.this, MonitorListActivity.class);
                                    setResult(RESULT_OK, intent);
                                    onBackPressed();
                                } else {
                                    Toast.makeText(getApplicationContext(), "正在使用的监测人无法删除", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // With no current monitor there is nothing to protect, so the
                                // delete goes ahead.
                                mMonitorModule.deleteMonitor(mMonitorId);
                                Intent intent = new Intent(ModifyMonitorActivity.this, MonitorListActivity.class);
                                setResult(RESULT_OK, intent);
                                onBackPressed();
                            }
                            dialog.dismiss();
                        }
                    }, null, null);
            result = true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            // The up arrow leaves the screen without setting a result, unlike save and delete.
            return super.onOptionsItemSelected(item);

        } else {
            return super.onOptionsItemSelected(item);
        }
        //ActionBar会根据返回值决定是否处理被点击的菜单项
        return result;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so that the page visit
        // is paired.
        MobclickAgent.onPageStart("修改被监测人信息页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("修改被监测人信息页");
        MobclickAgent.onPause(this);
    }
}
