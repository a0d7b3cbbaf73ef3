/*
 * Lets a teacher add a new education-history entry or edit an existing one. The form collects a
 * start and end month, school, major and degree level, then posts them to the server. The
 * launching intent's "from" extra sets the mode: "add" leaves the form blank, while anything else
 * prefills it from extras and keeps the record id for the update request. All form clicks go
 * through one onClick switch. The time fields open a month-picker dialog, the degree field starts
 * a chooser whose answer returns through onActivityResult, and the save button validates the form
 * before calling submit or update.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.EducationExpAdapter;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.TimePicker;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.bralevo.guard.android.teacher.utils.ToolLinlUtils;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加教育经历
 */
public class AddEducationActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private ListView education_experience;
	public List<HashMap<String, Object>> list;
	public HashMap<String, Object> map;
	public XListView mListView;
	public int pageNo = 1;
	public TextView submit;
	private EditText et_major;
	private TextView tv_beginTime;
	private TextView tv_endTime;
	private TextView tv_xueli;
	private EditText et_school;
	/**
	 * Server id of the entry being edited, taken from the "id" extra and sent only by update.
	 */
	private String agentID;
	/**
	 * Value of the "from" extra; it stays null when the intent carries no such key.
	 */
	private String state;
	/**
	 * The time field that opened the picker dialog, read by the confirm handler to decide which
	 * field to fill.
	 */
	private View myView;
	private TimePicker timePicker;
	private Dialog dialog;
	/**
	 * Numeric degree code sent as "education". It stays 0 until set from extras or from the
	 * chooser result. The extras mapping is 0 other, 1 high school or technical secondary, 2
	 * junior college, 3 bachelor, 4 master, 5 doctorate, 6 postdoctoral, and any other number MBA.
	 */
	private int xueli;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		this.setContentView(R.layout.activity_add_education_experience);
		initView();
	}

	/**
	 * Binds the form views and makes this activity the click handler for them, for the title-bar
	 * save button and for the back area. It then sets the title and fields from the extras.
	 */
	private void initView() {
		TextView title_textView = (TextView) findViewById(R.id.title_textView);
		Button title_right_search_btn = (Button) findViewById(R.id.title_bar_btn_search);
		title_right_search_btn.setOnClickListener(this);
		title_right_search_btn.setText("保存");
		title_right_search_btn.setVisibility(View.VISIBLE);
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		tv_beginTime = (TextView) findViewById(R.id.tv_beginTime);
		tv_endTime = (TextView) findViewById(R.id.tv_endTime);
		et_major = (EditText) findViewById(R.id.et_major);
		et_school = (EditText) findViewById(R.id.et_school);
		tv_xueli = (TextView) findViewById(R.id.tv_xueli);
		tv_beginTime.setOnClickListener(this);
		tv_endTime.setOnClickListener(this);
		et_major.setOnClickListener(this);
		et_school.setOnClickListener(this);
		tv_xueli.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		// Without extras or a "from" key, the title keeps its layout text and the form stays
		// blank. Saving then goes down the update path, because state is not "add".
		if (bundle != null && bundle.containsKey("from")) {
			state = bundle.getString("from");
			if ("add".equals(state)) {
				title_textView.setText("添加教育经历");
			} else {
				title_textView.setText("修改教育经历");
				// Each prefill is skipped when its extra is empty, so the view keeps its layout
				// default.
				if (!StringUtils.isEmpty(bundle.getString("startTime"))) {
					tv_beginTime.setText(bundle.getString("startTime"));
				}
				if (!StringUtils.isEmpty(bundle.getString("endTime"))) {
					tv_endTime.setText(bundle.getString("endTime"));
				}
				if (!StringUtils.isEmpty(bundle.getString("major"))) {
					et_major.setText(bundle.getString("major"));
				}
				if (!StringUtils.isEmpty(bundle.getString("school"))) {
					et_school.setText(bundle.getString("school"));
				}
				agentID = bundle.getString("id");
				String education = bundle.getString("education");
				if (!StringUtils.isEmpty(education)) {
					// The raw code is kept for the request even though only 0 through 6 have their
					// own labels; for example "7" stores 7 and shows MBA.
					xueli = Integer.parseInt(education);
					if ("0".equals(education)) {
						tv_xueli.setText("其他");
					} else if ("1".equals(education)) {
						tv_xueli.setText("高中/中专");
					} else if ("2".equals(education)) {
						tv_xueli.setText("大专");
					} else if ("3".equals(education)) {
						tv_xueli.setText("本科");
					} else if ("4".equals(education)) {
						tv_xueli.setText("硕士");
					} else if ("5".equals(education)) {
						tv_xueli.setText("博士");
					} else if ("6".equals(education)) {
						tv_xueli.setText("博士后");
					} else {
						tv_xueli.setText("MBA");
					}
				}

			}
		}
	}

	// 获取数据
	private void getData() {
		// Fetches the teacher's experience list and shows a non-cancelable loading dialog while
		// the request runs. Each JSON item's fields are copied into rows for an adapter on
		// education_experience.
		String URL = "http://203.0.113.1:8080/weishi/action//teacher/experienceList";
		list = new ArrayList<HashMap<String, Object>>();
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView tv = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		tv.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		HttpUtil.startHttp(this, URL, params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(final JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				runOnUiThread(new Runnable() {
					EducationExpAdapter adapter;

					@Override
					public void run() {
						// Code "0" fills the list, "-999" hands off to toLogin, and any other code
						// dismisses the loader and shows the server message.
						if (code.equals("0")) {
							progressDialog.dismiss();
							if (data != null) {
								for (int i = 0; i < data.length(); i++) {
									JSONObject item = data.optJSONObject(i);
									String id = item.optString("id");
									String teacherId = item
											.optString("teacherId");
									String startTime = item
											.optString("startTime");
									String endTime = item.optString("endTime");
									String position = item.optString("position");
									String clazz = item.optString("clazz");
									String content = item.optString("content");
									String createTime = item
											.optString("createTime");
									String updateTime = item
											.optString("updateTime");
									map.put("id", id);
									map.put("teacherId", teacherId);
									map.put("startTime", startTime);
									map.put("endTime", endTime);
									map.put("position", position);
									map.put("clazz", clazz);
									map.put("content", content);
									map.put("createTime", createTime);
									map.put("updateTime", updateTime);
									list.add(map);
								}
								adapter = new EducationExpAdapter(
										AddEducationActivity.this, list);
								education_experience.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							progressDialog.dismiss();
							ToastUtil.MyToast(AddEducationActivity.this,
									message);
						}
					}

				});
			}

			@Override
			public void onFail() {
				progressDialog.dismiss();

			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent is taken as the chooser's answer, whatever the request or result
		// code. A missing "xueli" extra falls back to 1, while the label is shown as given.
		if (data != null) {
			xueli = data.getIntExtra("xueli", 1);
			String xueliName = data.getStringExtra("xueliName");
			tv_xueli.setText(xueliName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_beginTime:
			showDialog(v);
			break;
		case R.id.tv_endTime:
			showDialog(v);
			break;
		case R.id.tv_xueli:
			Intent intent = new Intent(this,
					EducationExperienceChooseActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.title_bar_btn_search:
			// All five fields must be non-blank after trimming before the emoji checks on school
			// and major run. The first failing check shows its toast, and nothing is sent.
			if (TextUtils.isEmpty(tv_beginTime.getText().toString().trim())
					|| TextUtils.isEmpty(tv_endTime.getText().toString().trim())
					|| TextUtils.isEmpty(et_school.getText().toString().trim())
					|| TextUtils.isEmpty(et_major.getText().toString().trim())
					|| TextUtils.isEmpty(tv_xueli.getText().toString().trim())) {
				ToastUtil.MyToast(this, "资料填写不全，请检查");
			} else if(ToolLinlUtils.isContainEmoji(et_school.getText().toString())){
				ToastUtil.MyToast(this, "请填写正确的学校名称");
			}else if(ToolLinlUtils.isContainEmoji(et_major.getText().toString())){
				ToastUtil.MyToast(this, "请填写正确的专业");
			}else if ("add".equals(state)) {
				submit();
			} else {
				update();
			}
			break;
		}
	}

	// 弹出Dialog
	void showDialog(View v) {
		myView = v;
		View view = getLayoutInflater().inflate(R.layout.begintime, null);
		// A new dialog is built on every call and replaces the field, so the cancel and confirm
		// handlers act on the latest one.
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		timePicker = (TimePicker) dialog.findViewById(R.id.timepicker);
		ImageView fanhui_iv = (ImageView) dialog.findViewById(R.id.fanhui_iv);
		fanhui_iv.setVisibility(View.INVISIBLE);
		TextView fanhui_tv = (TextView) dialog.findViewById(R.id.fanhui_tv);
		fanhui_tv.setText("取消");
		fanhui_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button sure = (Button) dialog.findViewById(R.id.title_bar_btn_search);
		sure.setVisibility(View.VISIBLE);
		sure.setText("确定");
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// showDate returns true when the year is empty, which keeps the dialog open for
				// another choice.
				if (!showDate(myView)) {
					dialog.dismiss();
				}

			}
		});
		// 设置window属性
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The vertical offset is the full display height in pixels, which pushes the full-width
		// dialog toward the bottom edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		// 设置窗口宽度为充满全屏
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// 设置窗口高度为包裹内容
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 将属性设置给窗体
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);// 点击外围解散
		dialog.show();
	}

	// 点击确定键后显示数据
	private boolean showDate(View v) {
		// The wheels are read through static fields of TimePicker rather than through the
		// timePicker instance.
		String currentYear = TimePicker.mWheelYear.getSelectedText();
		String currentMonth = TimePicker.mWheelMonth.getSelectedText();

		// Single-digit months get a leading zero so the text matches the yyyy-MM pattern that
		// submit and update parse; year 2015 with month 3 becomes 2015-03.
		if (currentMonth.length() == 1) {
			currentMonth = "0" + currentMonth;
		}
		System.out.println(currentYear);
		System.out.println(currentMonth);

		// A view other than the two time fields changes nothing and still returns false, which
		// closes the dialog.
		switch (v.getId()) {
		case R.id.tv_beginTime:
			if (TextUtils.isEmpty(currentYear)) {
				ToastUtil.MyToast(this, "年份选择有误，请选择正确年份");
				return true;
			}
			tv_beginTime.setText(currentYear + "-" + currentMonth);
			break;
		case R.id.tv_endTime:
			if (TextUtils.isEmpty(currentYear)) {
				ToastUtil.MyToast(this, "年份选择有误，请选择正确年份");
				return true;
			}
			tv_endTime.setText(currentYear + "-" + currentMonth);
			break;
		default:
			break;
		}
		return false;

	}

	// 提交数据
	private void submit() {
		// Checks that the chosen months are in order, then posts the form as a new entry.
		String URL = "http://203.0.113.1:8080/weishi/action//teacher/addBackgroud";
		RequestParams params = new RequestParams();
		// Both fields are parsed as yyyy-MM. Text that fails to parse throws ParseException, which
		// is only printed, so no toast appears and nothing is sent.
		DateFormat df = new SimpleDateFormat("yyyy-MM");
		String beginTime = tv_beginTime.getText().toString().trim();
		String endTime = tv_endTime.getText().toString().trim();
		Date beginDate;
		try {
			beginDate = df.parse(beginTime);
			Date endDate = df.parse(endTime);
			// Equal months pass, so 2015-03 to 2015-03 is sent, while 2016-01 to 2015-12 is
			// refused with a toast.
			if (beginDate.getTime() > endDate.getTime()) {
				ToastUtil.MyToast(this, "开始时间不能大于结束时间");
			} else {
				params.put("startTime", tv_beginTime.getText());
				params.put("endTime", tv_endTime.getText());
				params.put("major", et_major.getText());
				// education carries the numeric code from xueli, not the label shown in tv_xueli.
				params.put("education", xueli);
				params.put("school", et_school.getText());
				HttpUtil.startHttp(this, URL, params, new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(final JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						// The reply is handled on the UI thread. Code "0" shows the message and
						// closes the screen, "-999" goes to toLogin, and any other code only shows
						// the message so the form can be corrected.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {
									ToastUtil.MyToast(
											AddEducationActivity.this, message);
									finish();
								} else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(
											AddEducationActivity.this, message);
								}
							}

						});
					}

					@Override
					public void onFail() {

					}

				});
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// 更新教育经历
	public void update() {
		// Uses the same date check and reply handling as submit, but posts to the update endpoint
		// and adds the record id so the server knows which entry to change.
		String URL = "http://203.0.113.1:8080/weishi/action//teacher/updateBackgroud";
		RequestParams params = new RequestParams();
		DateFormat df = new SimpleDateFormat("yyyy-MM");
		String beginTime = tv_beginTime.getText().toString().trim();
		String endTime = tv_endTime.getText().toString().trim();
		Date beginDate;
		try {
			beginDate = df.parse(beginTime);
			Date endDate = df.parse(endTime);
			if (beginDate.getTime() > endDate.getTime()) {
				ToastUtil.MyToast(this, "开始时间不能大于结束时间");
			} else {
				// agentID is set from the extras only when state is something other than "add".
				params.put("id", agentID);
				params.put("startTime", tv_beginTime.getText());
				params.put("endTime", tv_endTime.getText());
				params.put("major", et_major.getText());
				params.put("education", xueli);
				params.put("school", et_school.getText());
				HttpUtil.startHttp(this, URL, params, new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(final JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {
									ToastUtil.MyToast(
											AddEducationActivity.this, message);
									finish();
								} else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(
											AddEducationActivity.this, message);
								}
							}

						});
					}

					@Override
					public void onFail() {

					}

				});
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
