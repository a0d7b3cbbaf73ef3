/*
 * Lets the user add a new work-experience record or edit an existing one, depending on the "state"
 * extra ("add" or "alert"), with "agentID" naming the record to edit. In edit mode the record is
 * first loaded over HTTP and copied into the six text views, which then serve as the form state.
 * Dates come from a TimePicker dialog. School, position, class and description come back from
 * ChangeWorkItemActivity through request codes 1–4 into onActivityResult. Saving checks that every
 * field is filled and that the start month is not after the end month, then posts to the add or
 * update endpoint. Each click disables the tapped view for two seconds through the nested Utils
 * class, whose pending re-enable is cancelled in onDestroy.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.TimePicker;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONObject;

/**
 * Description:添加工作经验与修改工作经验
 */
public class EducationExperienceAddActivity extends UIFragmentActivity implements View.OnClickListener {
    /**
     * These views hold the form's only copy of the values: submit and alert read them directly
     * when building the request, so whatever is shown is exactly what gets sent.
     */
    private TextView tv_beginTime, tv_endTime, tv_class, tv_school, tv_introduce,tv_zhineng;
    private TimePicker timePicker;
    /**
     * Date picker dialog currently shown; kept in a field so the cancel and confirm listeners
     * created in showDialog can dismiss it.
     */
    private Dialog dialog;
    private LinearLayout ll_beginTime, ll_endTime, ll_class, ll_school, ll_zhineng, ll_introduce;
    /**
     * The view that opened the date picker, remembered so showDate can tell whether the begin or
     * the end field should receive the picked month.
     */
    private View myView;
    private ListView education_experience;
    private String content, introduce;
    /**
     * 工作经验记录的id
     */
    private String agentID;
    /**
     * 状态,是增加工作经验还是修改工作经验
     */
    private String state;
    public TextView submit;
    public int pageNo = 1;
    public List<HashMap<String, Object>> list;
    public HashMap<String, Object> map;
    public XListView mListView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_add_work_experience);
        initView();
    }

    private void initView() {
        // Both extras come from the launching intent; a state other than "add" or "alert" leaves
        // the title unset, and a save then does nothing after validation passes.
        Bundle bundle = this.getIntent().getExtras();
        state = bundle.getString("state");
        agentID = bundle.getString("agentID");
        RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);
        TextView title_textView = (TextView) findViewById(R.id.title_textView);
        if (state != null && "add".equals(state)) {
            title_textView.setText("增加工作经验");
        } else if (state != null && "alert".equals(state)) {
            title_textView.setText("修改工作经验");
            getData(agentID);
        }
        // The title bar's search button is reused as the save button; its id is handled by the
        // title_bar_btn_search case in onClick.
        Button title_right_search_btn = (Button) findViewById(R.id.title_bar_btn_search);
        title_right_search_btn.setOnClickListener(this);
        title_right_search_btn.setText("保存");
        title_right_search_btn.setVisibility(View.VISIBLE);
        tv_beginTime = (TextView) findViewById(R.id.tv_beginTime);
        tv_endTime = (TextView) findViewById(R.id.tv_endTime);
        tv_class = (TextView) findViewById(R.id.tv_class);
        tv_school = (TextView) findViewById(R.id.tv_school);
        tv_introduce = (TextView) findViewById(R.id.tv_introduce);
        tv_zhineng = (TextView) findViewById(R.id.tv_zhineng);
        // tv_zhineng gets no listener here, so only its surrounding ll_zhineng row opens the
        // position picker.
        tv_beginTime.setOnClickListener(this);
        tv_endTime.setOnClickListener(this);
        tv_class.setOnClickListener(this);
        tv_school.setOnClickListener(this);
        tv_introduce.setOnClickListener(this);
        ll_beginTime = (LinearLayout) findViewById(R.id.ll_beginTime);
        ll_endTime = (LinearLayout) findViewById(R.id.ll_endTime);
        ll_school = (LinearLayout) findViewById(R.id.ll_school);
        ll_zhineng = (LinearLayout) findViewById(R.id.ll_zhineng);
        ll_class = (LinearLayout) findViewById(R.id.ll_class);
        ll_introduce = (LinearLayout) findViewById(R.id.ll_introduce);
        ll_beginTime.setOnClickListener(this);
        ll_endTime.setOnClickListener(this);
        ll_school.setOnClickListener(this);
        ll_zhineng.setOnClickListener(this);
        ll_class.setOnClickListener(this);
        ll_introduce.setOnClickListener(this);
    }

    /**
     * 获取数据
     */
    private void getData(String agentID) {
        // Local dialog, separate from the date-picker field, used as a non-cancelable loading
        // overlay; every branch of the response and onFail dismiss it so the screen is never left
        // blocked.
        final Dialog dialog = new Dialog(this, R.style.progress_dialog);
        dialog.setContentView(R.layout.mydialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("数据加载中...");
        dialog.show();
        RequestParams params = new RequestParams();
        params.put("id", agentID);
        HttpUtil.startHttp(this, "http://203.0.113.1:8080/weishi/action//teacher/experienceDetail", params,
                new HttpUtil.HttpCallBack() {
                    @Override
                    public void onOk(JSONObject obj) {
                        // Values are pulled out of the response before switching threads and
                        // captured as finals, because the views may only be touched inside the
                        // runOnUiThread runnable.
                        final String code = obj.optString("code");
                        final String msg = obj.optString("msg");
                        final JSONObject item = obj.optJSONObject("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Code "0" means success; each field is copied into its view, and
                                // optString yields an empty string for a missing key, so a missing
                                // field shows as blank.
                                if (code.equals("0")) {
                                    dialog.dismiss();
                                    if (item != null) {
                                        String startTime = item.optString("startTime");
                                        String endTime = item.optString("endTime");
                                        String position = item.optString("position");
                                        String clazz = item.optString("clazz");
                                        // The description is also kept in the content field
                                        // besides being shown in tv_introduce.
                                        content = item.optString("content");
                                        String school = item.optString("school");
                                        if (startTime != null) tv_beginTime.setText(startTime);
                                        if (endTime != null) tv_endTime.setText(endTime);
                                        if (school != null) tv_school.setText(school);
                                        if (clazz != null) tv_class.setText(clazz);
                                        if (position != null) tv_zhineng.setText(position);
                                        if (content != null) tv_introduce.setText(content);
                                    }

                                } else if (code.equals("-999")) {
                                    dialog.dismiss();
                                    toLogin();
                                } else {
                                    dialog.dismiss();
                                    ToastUtil.MyToast(EducationExperienceAddActivity.this, msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        dialog.dismiss();
                    }
                });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match those used in onClick: 1 school, 2 position, 3 class, 4 description;
        // the chosen text always arrives in the "agentName" extra. resultCode is not checked, and
        // a null data leaves the field unchanged.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    String agentName = data.getStringExtra("agentName");
                    tv_school.setText(agentName.toString());
                }
                break;
            case 2:
                if (data != null) {
                    String agentName = data.getStringExtra("agentName");
                    tv_zhineng.setText(agentName.toString());
                }
                break;
            case 3:
                if(data!=null){
                    String agentName = data.getStringExtra("agentName");
                    tv_class.setText(agentName.toString());
                }
                break;
            case 4:
                if(data!=null){
                    String agentName = data.getStringExtra("agentName");
                    tv_introduce.setText(agentName.toString());
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View v) {
        // Disabling first and re-enabling after 2000 ms through Utils.setDelayed blocks double
        // taps, which would otherwise open two pickers or send two save requests.
        v.setEnabled(false);

        //设置该控件2秒以后就是可点击的（单位毫秒）
        Utils.setDelayed(v);
        Intent intent1 = null;
        String startTime, endtime, zhineng, clazz, school, introduce;
        switch (v.getId()) {
            case R.id.ll_endTime: case R.id.tv_endTime:
                // The clicked view is passed on so showDialog can remember it; both the row and
                // its text view map to the same date field.
                showDialog(v);
                break;
            case R.id.ll_school: case R.id.tv_school:
                // The "type" extra and the request code carry the same number, so the result is
                // routed back to the matching field in onActivityResult.
                intent1=new Intent(this, ChangeWorkItemActivity.class);
                intent1.putExtra("type", "1");
                startActivityForResult(intent1, 1);
                break;
            case R.id.ll_zhineng:
                intent1=new Intent(this, ChangeWorkItemActivity.class);
                intent1.putExtra("type", "2");
                startActivityForResult(intent1, 2);
                break;
            case R.id.ll_class: case R.id.tv_class:
                intent1=new Intent(this, ChangeWorkItemActivity.class);
                intent1.putExtra("type", "3");
                startActivityForResult(intent1, 3);
                break;
            case R.id.ll_beginTime: case R.id.tv_beginTime:
                showDialog(v);
                break;
            case R.id.ll_introduce: case R.id.tv_introduce:
               intent1=new Intent(this, ChangeWorkItemActivity.class);
                intent1.putExtra("type", "4");
                startActivityForResult(intent1, 4);
                break;
            case R.id.fanhui_rl:
                finish();
                break;
            case R.id.title_bar_btn_search:
                // Fields are checked in a fixed order (start, end, position, class, school,
                // description); only the first empty one is reported and nothing is sent.
                startTime=(String) tv_beginTime.getText();
                endtime=(String) tv_endTime.getText();
                zhineng=(String) tv_zhineng.getText();
               clazz= (String) tv_class.getText();
               school=(String) tv_school.getText();
               introduce=(String)tv_introduce.getText();
                if (StringUtils.isEmpty(startTime)) {
                    ToastUtil.MyToast(this, "请填写开始时间");
                }
                else if (StringUtils.isEmpty(endtime)) {
                    ToastUtil.MyToast(this, "请填写结束时间");
                }
                else if (StringUtils.isEmpty(zhineng)) {
                    ToastUtil.MyToast(this, "请填写职能");
                }
                else if (StringUtils.isEmpty(clazz)) {
                    ToastUtil.MyToast(this, "请填写班级");
                }
                else if (StringUtils.isEmpty(school)) {
                    ToastUtil.MyToast(this, "请填写学校");
                }
                else if (StringUtils.isEmpty(introduce)) {
                    ToastUtil.MyToast(this, "请填写描述");
                }else {
                    // The add and alert branches run the same date check and differ only in which
                    // request method they call.
                    if ("add".equals(state)) {
                        try {
                            // The "yyyy-MM" pattern matches the text showDate writes, so each side
                            // parses to the first instant of its month; equal months pass because
                            // only begin > end is rejected.
                            DateFormat df = new SimpleDateFormat("yyyy-MM");
                            String beginTime = tv_beginTime.getText().toString().trim();
                            String endTime = tv_endTime.getText().toString().trim();
                            Date d1 = df.parse(beginTime);
                            Date d2 = df.parse(endTime);
                            long begin = d1.getTime();
                            long end = d2.getTime();
                            if (begin > end) {
                                ToastUtil.MyToast(this, "开始时间不能大于结束时间");
                            } else {
                                submit();
                            }
                        } catch (Exception e) {
                            Log.e("errorMg", e.getMessage());
                        }
                    } else if ("alert".equals(state)) {
                        try {
                            DateFormat df = new SimpleDateFormat("yyyy-MM");
                            String beginTime = tv_beginTime.getText().toString().trim();
                            String endTime = tv_endTime.getText().toString().trim();
                            Date d1 = df.parse(beginTime);
                            Date d2 = df.parse(endTime);
                            long begin = d1.getTime();
                            long end = d2.getTime();
                            if (begin > end) {
                                ToastUtil.MyToast(EducationExperienceAddActivity.this, "开始时间不能大于结束时间");
                            } else {
                                alert();
                            }
                        } catch (Exception e) {
                            Log.e("errorMg", e.getMessage());
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 提交新增的工作经验
     */
    private void submit() {
        // Parameters are read from the views at call time and no id is sent, so this always asks
        // the server to create a new record.
        RequestParams params = new RequestParams();
        params.put("startTime", tv_beginTime.getText());
        params.put("endTime", tv_endTime.getText());
        params.put("position", tv_zhineng.getText());
        params.put("clazz", tv_class.getText());
        params.put("school", tv_school.getText());
        params.put("content", tv_introduce.getText());
        HttpUtil.startHttp(this, "http://203.0.113.1:8080/weishi/action//teacher/addExperience", params,
                new HttpUtil.HttpCallBack() {
                    @Override
                    public void onOk(JSONObject obj) {
                        final String code = obj.optString("code");
                        final String msg = obj.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the server message is shown and the activity
                                // finishes, returning the user to the previous screen.
                                if (code.equals("0")) {
                                    ToastUtil.MyToast(EducationExperienceAddActivity.this, msg);
                                    finish();
                                } else if (code.equals("-999")) {
                                    toLogin();
                                } else {
                                    ToastUtil.MyToast(EducationExperienceAddActivity.this, msg);
                                }
                            }
                        });
                    }

                    // A transport failure is ignored here; the screen stays open with the entered
                    // values intact.
                    @Override
                    public void onFail() {
                    }
                });
    }

    /**
     * 保存修改的工作经验
     */
    private void alert() {
        // Same fields as submit, read from the views at call time.
        RequestParams params = new RequestParams();
        params.put("startTime", tv_beginTime.getText());
        params.put("endTime", tv_endTime.getText());
        params.put("position", tv_zhineng.getText());
        params.put("clazz", tv_class.getText());
        params.put("school", tv_school.getText());
        params.put("content", tv_introduce.getText());
        // Adding the id makes this an update of the record loaded by getData rather than a new
        // entry.
        params.put("id", agentID);
        HttpUtil.startHttp(EducationExperienceAddActivity.this, "http://203.0.113.1:8080/weishi/action//teacher/updateExperience", params,
                new HttpUtil.HttpCallBack() {
                    @Override
                    public void onOk(JSONObject obj) {
                        final String code = obj.optString("code");
                        final String msg = obj.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (code.equals("0")) {
                                    ToastUtil.MyToast(EducationExperienceAddActivity.this, msg);
                                    finish();
                                } else if (code.equals("-999")) {
                                    toLogin();
                                } else {
                                    ToastUtil.MyToast(EducationExperienceAddActivity.this, msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                    }
                });
    }

    /**
     * 弹出Dialog
     */
    void showDialog(View view) {
        // Stored in a field because the confirm listener runs later, after this method has
        // returned, and needs to know which view opened the picker.
        this.myView = view;
        View pickView = getLayoutInflater().inflate(R.layout.begintime, null);
        // A new dialog and picker are built on every call and replace the previous ones in the
        // dialog and timePicker fields.
        dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(pickView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        timePicker = (TimePicker) dialog.findViewById(R.id.datepicker);
        ImageView fanhui_iv = (ImageView) dialog.findViewById(R.id.fanhui_iv);
        // The picker layout reuses the title-bar views: the back icon is hidden, the back text
        // becomes the cancel action and the search button becomes confirm.
        fanhui_iv.setVisibility(View.INVISIBLE);
        TextView fanhui_tv = (TextView) dialog.findViewById(R.id.fanhui_tv);
        fanhui_tv.setText("取消");
        fanhui_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button sure = (Button) dialog.findViewById(R.id.title_bar_btn_search);
        sure.setVisibility(View.VISIBLE);
        sure.setText("确定");
        sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // showDate returns true when the selection is invalid, keeping the dialog open so
                // the user can pick again; false means the field was filled or left alone, and the
                // dialog closes.
                if (!showDate(myView)) {
                    dialog.dismiss();
                }
            }
        });
        // Applies the slide animation, full width and the x/y offset to the dialog window through
        // onWindowAttributesChanged before showing it.
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 显示选择的日期
     */
    private boolean showDate(View view) {
        // The selection is read from static wheels on TimePicker, so it reflects the most recently
        // built picker rather than the timePicker field.
        String str_year = TimePicker.mWheelYear.getSelectedText();
        String str_month = TimePicker.mWheelMonth.getSelectedText();
        // Pads single-digit months, so a month of "3" becomes "03", giving
        // year-dash-two-digit-month text that the "yyyy-MM" parse in onClick expects.
        if (str_month.length() == 1) {
            str_month = "0" + str_month;
        }
        switch (view.getId()) {
            case R.id.ll_endTime: case R.id.tv_endTime:
                // An empty year toasts and returns true, keeping the dialog open; the end and
                // begin cases apply the same rule to their own field.
                if (TextUtils.isEmpty(str_year)) {
                    ToastUtil.MyToast(this, "时间选择有误");
                    return true;
                } else {
                    tv_endTime.setText(str_year + "-" + str_month);
                }
                break;
            case R.id.ll_beginTime: case R.id.tv_beginTime:
                if (TextUtils.isEmpty(str_year)) {
                    ToastUtil.MyToast(this, "时间选择有误");
                    return true;
                } else {
                    tv_beginTime.setText(str_year + "-" + str_month);
                }
                break;
            // Any other view leaves both date fields untouched and returns false, which closes the
            // dialog.
            default:
                break;
        }
        return false;
    }
    /**
     * Static helper that re-enables a clicked view after a delay; its handler and runnable are
     * shared by every call.
     */
    public static class Utils {

        private static Handler handler;
        private static Runnable myRunnable;

        public static void setDelayed(final View v) {

            // Each call replaces the shared handler and runnable, so remove can only cancel the
            // most recently scheduled re-enable; earlier ones still run. The handler binds to the
            // calling thread's looper, the UI thread here because onClick calls it.
            handler = new Handler();
            myRunnable = new Runnable() {

                public void run() {
                    v.setEnabled(true);
                }
            };
            handler.postDelayed(myRunnable, 2000);

        }

        /**
         * Cancels the latest pending re-enable, if one was ever scheduled.
         */
        public static void remove(){
            // nothing was scheduled if no view was clicked yet
            if (handler != null) {
                handler.removeCallbacks(myRunnable);
            }
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy stops the latest delayed runnable from touching a view of an
        // activity that is already gone.
        Utils.remove();
    }
}
