/*
 * Lets a teacher edit one profile field chosen by the "type" extra. onCreate sets the title, hint
 * and input limits for that type, and onClick checks the text on save. Types "0" and "5" are saved
 * to the server through submit or submitTime. Every other type hands the text back to the calling
 * activity without any network call. Either way, a successful save ends with the text returned
 * under the "agentName" extra and RESULT_OK.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChangeWorkItemActivity extends UIFragmentActivity implements View.OnClickListener {
    private TextView title_text;
    private TextView submit;
    private EditText et_agentName;
    /**
     * Raw "type" extra from the launching intent. Null or unknown values leave the default title
     * and hint, and saving then takes the plain return-to-caller path.
     */
    private String type;
    private String agentName;
    /**
     * True only for type "0". It routes the save to submit() instead of returning the text
     * locally.
     */
    private boolean maker = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_change_name);

        title_text = (TextView) findViewById(R.id.title_textView);
        RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);
        et_agentName = (EditText) findViewById(R.id.teacherName);
        submit = (TextView) findViewById(R.id.save);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(this);
        type = getIntent().getStringExtra("type");
        if (type != null) {
            //如果是0.教学特长
            if(type.equals("0")){
                maker = true;
                title_text.setText("教学特长");
                et_agentName.setHint("请输入教学特长");

            }else if (type.equals("1")) {//如果是1.学校
                title_text.setText("学校");
                // setFilters replaces any earlier filters, so these types cap input at 10
                // characters. Types without a call keep no length cap.
                et_agentName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                et_agentName.setHint("请输入学校名称");
            } else if (type.equals("2")) {//如果是2.职能
                title_text.setText("职能");
                et_agentName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                et_agentName.setHint("请输入职能");
            } else if (type.equals("3")) {//如果是3.班级

                title_text.setText("班级");
                et_agentName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                et_agentName.setHint("请输入班级名称");
            } else if (type.equals("4")) {//如果是4.教学描述
                title_text.setText("教学描述");
                et_agentName.setHint("请输入教学描述");
            } else if (type.equals("5")) {//如果是5.教龄
                title_text.setText("教龄");
                et_agentName.setHint("请输入教龄");
                // A 2-character cap together with the numeric keyboard limits the value to at most
                // two digits, e.g. "15".
                et_agentName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                et_agentName.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (type.equals("6")) {//如果是6.奖项名称
                title_text.setText("奖项名称");
                et_agentName.setHint("请输入奖项名称");
            }
        }
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no
     * "agentName".
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanhui_rl:
                finish();
                break;
            case R.id.save:
                // An empty field never reaches the server or the caller. Only a toast is shown and
                // the screen stays open.
                if (!TextUtils.isEmpty(et_agentName.getText())) {
                    agentName = et_agentName.getText().toString();
                    // The order matters: maker is checked first, and only type "5" reaches
                    // submitTime. For example, type "3" with "Grade 2" falls to the else branch
                    // and returns the text immediately.
                    if(maker){
                        submit(agentName);
                    }else if ("5".equals(type)) {
                        submitTime(agentName);
                    }else{
                        // Local path: the caller is expected to read "agentName" from the result
                        // and save the value itself.
                        Intent intent = new Intent();
                        intent.putExtra("agentName", agentName);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    ToastUtil.MyToast(this, "输入不能为空，请重新输入");
                }

                break;
        }
    }

    //提交教学特长
    private void submit(final String name) {
        // Sends the update as a key/value pair, with key "teachingCharacter" and the entered text
        // as value.
        RequestParams params = new RequestParams();

        params.put("key", "teachingCharacter");
        params.put("value", name);
        HttpUtil.startHttp(this, "http://203.0.113.1:8080/weishi/action//teacher/update", params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(JSONObject obj) {
                final String code = obj.optString("code");
                final String message = obj.optString("msg");
                // The callback is not assumed to run on the main thread, so setResult, finish and
                // the toast are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Server code "0" means success. The same text that was sent is returned
                        // to the caller, not a value taken from the response.
                        if (code.equals("0")) {
                            Intent intent = new Intent();
                            intent.putExtra("agentName", name);
                            setResult(RESULT_OK, intent);
                            finish();

                        } else if (code.equals("-999")) {
                            // Code "-999" goes to the inherited toLogin() instead of showing the
                            // message.
                            toLogin();
                        } else {
                            // Any other code keeps the screen open and shows the server's "msg",
                            // so the user can edit and retry.
                            ToastUtil.MyToast(ChangeWorkItemActivity.this, message);
                        }
                    }
                });
            }

            @Override
            public void onFail() {

            }
        });
    }

    //提交教龄
    private void submitTime(final String agentName) {
        // Same flow as submit(), but it sends key "teachingYear". The input is already limited to
        // two digits by the filter set for type "5".
        RequestParams params = new RequestParams();

        params.put("key", "teachingYear");
        params.put("value", agentName);
        HttpUtil.startHttp(this, "http://203.0.113.1:8080/weishi/action//teacher/update", params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(JSONObject obj) {
                final String code = obj.optString("code");
                final String message = obj.optString("msg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code.equals("0")) {
                            Intent intent = new Intent();
                            intent.putExtra("agentName", agentName);
                            setResult(RESULT_OK, intent);
                            finish();

                        } else if (code.equals("-999")) {
                            toLogin();
                        } else {
                            ToastUtil.MyToast(ChangeWorkItemActivity.this, message);
                        }
                    }
                });
            }

            @Override
            public void onFail() {

            }
        });

    }
}
