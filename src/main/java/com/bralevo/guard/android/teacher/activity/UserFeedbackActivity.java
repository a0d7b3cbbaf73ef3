/*
 * Collects a feedback category and free text from the user and posts them to a remote endpoint.
 * onCreate binds five category views, a text box, a submit button and a back area, all with this
 * activity as their click listener. onClick keeps the chosen category in the type field and
 * restyles the views. On submit it checks the text and the category before calling submit. The
 * asynchronous reply is handled on the main thread: code 0 closes the screen, code -999 calls
 * toLogin, and anything else shows the server message.
 */
package com.bralevo.guard.android.teacher.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.DialogUtil;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class UserFeedbackActivity extends UIFragmentActivity implements View.OnClickListener {

	/**
	 * Plain TextViews that act as a single-choice group: onClick gives exactly one of them the red
	 * background and white text and resets the other four to white background and gray text.
	 */
	private TextView radioButton1, radioButton2, radioButton3, radioButton4, radioButton5;
	/**
	 * The selected feedback category is 0 until a category view is tapped, then 1 to 5 to match
	 * RadioButton1 to RadioButton5; submission is refused while it is still 0.
	 */
	private int type = 0;

	public List<String> StringList;
	private Button tijiao;
	private EditText ed_content;
	private String content;
	private TextView title_text;
	private TextView submit;
	private String phoneInfo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);

		((TextView) findViewById(R.id.title_textView)).setText("用户反馈");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		// The back area and the submit button share onClick with the category views, so every id
		// handled there must have its listener registered in this method.
		fanhui_rl.setOnClickListener(this);

		title_text = (TextView) findViewById(R.id.title_textView);
		radioButton1 = (TextView) findViewById(R.id.RadioButton1);
		radioButton2 = (TextView) findViewById(R.id.RadioButton2);
		radioButton3 = (TextView) findViewById(R.id.RadioButton3);
		radioButton4 = (TextView) findViewById(R.id.RadioButton4);
		radioButton5 = (TextView) findViewById(R.id.RadioButton5);

		ed_content = (EditText) findViewById(R.id.content);

		tijiao = (Button) findViewById(R.id.tijiao);
		tijiao.setOnClickListener(this);

		radioButton1.setOnClickListener(this);
		radioButton2.setOnClickListener(this);
		radioButton3.setOnClickListener(this);
		radioButton4.setOnClickListener(this);
		radioButton5.setOnClickListener(this);

		phoneInfo = getPhoneModel();
	}

	/**
	 * 获取手机型号
	 * 
	 * @return String
	 */
	public String getPhoneModel() {
		return Build.MODEL;
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// One listener serves all clickable views, and each case ends in break, so a handled click
		// never falls through into the back case at the bottom.
		switch (v.getId()) {
		case R.id.RadioButton1:
			// Tapping RadioButton1 selects type 1, and the other four cases repeat this pattern
			// with their own index; tapping the same view again only reapplies the same selection
			// and styling.
			type = 1;
			radioButton1.setBackgroundResource(R.drawable.red_new_shape);
			radioButton2.setBackgroundResource(R.drawable.white_shape);
			radioButton3.setBackgroundResource(R.drawable.white_shape);
			radioButton4.setBackgroundResource(R.drawable.white_shape);
			radioButton5.setBackgroundResource(R.drawable.white_shape);
			radioButton1.setTextColor(getResources().getColor(R.color.white));
			radioButton2.setTextColor(getResources().getColor(R.color.gray));
			radioButton3.setTextColor(getResources().getColor(R.color.gray));
			radioButton4.setTextColor(getResources().getColor(R.color.gray));
			radioButton5.setTextColor(getResources().getColor(R.color.gray));
			break;
		case R.id.RadioButton2:
			type = 2;
			radioButton2.setBackgroundResource(R.drawable.red_new_shape);
			radioButton1.setBackgroundResource(R.drawable.white_shape);
			radioButton3.setBackgroundResource(R.drawable.white_shape);
			radioButton4.setBackgroundResource(R.drawable.white_shape);
			radioButton5.setBackgroundResource(R.drawable.white_shape);
			radioButton2.setTextColor(getResources().getColor(R.color.white));
			radioButton1.setTextColor(getResources().getColor(R.color.gray));
			radioButton3.setTextColor(getResources().getColor(R.color.gray));
			radioButton4.setTextColor(getResources().getColor(R.color.gray));
			radioButton5.setTextColor(getResources().getColor(R.color.gray));
			break;
		case R.id.RadioButton3:
			type = 3;
			radioButton3.setBackgroundResource(R.drawable.red_new_shape);
			radioButton2.setBackgroundResource(R.drawable.white_shape);
			radioButton1.setBackgroundResource(R.drawable.white_shape);
			radioButton4.setBackgroundResource(R.drawable.white_shape);
			radioButton5.setBackgroundResource(R.drawable.white_shape);
			radioButton3.setTextColor(getResources().getColor(R.color.white));
			radioButton1.setTextColor(getResources().getColor(R.color.gray));
			radioButton2.setTextColor(getResources().getColor(R.color.gray));
			radioButton4.setTextColor(getResources().getColor(R.color.gray));
			radioButton5.setTextColor(getResources().getColor(R.color.gray));
			break;
		case R.id.RadioButton4:
			type = 4;
			radioButton4.setBackgroundResource(R.drawable.red_new_shape);
			radioButton2.setBackgroundResource(R.drawable.white_shape);
			radioButton3.setBackgroundResource(R.drawable.white_shape);
			radioButton1.setBackgroundResource(R.drawable.white_shape);
			radioButton5.setBackgroundResource(R.drawable.white_shape);
			radioButton4.setTextColor(getResources().getColor(R.color.white));
			radioButton1.setTextColor(getResources().getColor(R.color.gray));
			radioButton2.setTextColor(getResources().getColor(R.color.gray));
			radioButton3.setTextColor(getResources().getColor(R.color.gray));
			radioButton5.setTextColor(getResources().getColor(R.color.gray));
			break;
		case R.id.RadioButton5:
			type = 5;
			radioButton5.setBackgroundResource(R.drawable.red_new_shape);
			radioButton2.setBackgroundResource(R.drawable.white_shape);
			radioButton3.setBackgroundResource(R.drawable.white_shape);
			radioButton4.setBackgroundResource(R.drawable.white_shape);
			radioButton1.setBackgroundResource(R.drawable.white_shape);
			radioButton5.setTextColor(getResources().getColor(R.color.white));
			radioButton2.setTextColor(getResources().getColor(R.color.gray));
			radioButton3.setTextColor(getResources().getColor(R.color.gray));
			radioButton4.setTextColor(getResources().getColor(R.color.gray));
			radioButton1.setTextColor(getResources().getColor(R.color.gray));
			break;

		case R.id.tijiao:
			// The text is read at submit time, not as the user types, so edits made after a failed
			// check are picked up on the next tap.
			content = ed_content.getText().toString();
			if (StringUtils.isEmpty(content)) {
				Toast.makeText(UserFeedbackActivity.this, "反馈信息不能为空", Toast.LENGTH_SHORT).show();
				break;
			} else {
				// The text is checked before the category, so with both missing only the
				// empty-content message appears: empty text with type 0 shows that toast and sends
				// no request.
				if (type == 0) {
					Toast.makeText(UserFeedbackActivity.this, "请选择反馈类型", Toast.LENGTH_SHORT).show();

					break;
				}
				// Reached only with non-empty text and a type from 1 to 5.
				submit(content, type);
				break;
			}
		case R.id.fanhui_rl:
			// Has the same effect as back(View), which also just calls finish.
			finish();
			break;
		}
	}

	/**
	 * 提交记录
	 */
	private void submit(final String content, final int type) {
		// Sends the two values as request fields named content and type, with type passed as the
		// integer 1 to 5.
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("type", type);
		HttpUtil.startHttp(this, "http://203.0.113.1:8080/weishi/action//public/addAdvice", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {

				// optString returns an empty string for a missing key, so a reply without code
				// goes to the final else branch and shows whatever msg holds.
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				// The UI work is posted with runOnUiThread, so the toasts and finish run on the
				// main thread whichever thread delivers onOk.
				UserFeedbackActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// On success the server message is shown and the screen closes; any other
						// code leaves the screen open with the typed text and selection in place,
						// so the user can tap submit again.
						if (code.equals("0")) {
							ToastUtil.MyToast(UserFeedbackActivity.this, message);
							finish();
						} else if(code.equals("-999")){
							toLogin();
						}else {
							ToastUtil.MyToast(UserFeedbackActivity.this, message);
						}
					}
				});

			}

			@Override
			public void onFail() {
				// On failure only DialogUtil.dismissDialog is called: no toast is shown and the
				// activity stays open.
				DialogUtil.dismissDialog();
			}
		});

	}
}
