/*
 * Form for adding or editing one award record: a year-month picked in a bottom dialog and an award
 * name chosen in ChangeWorkItemActivity. initView reads the from, id, time and name extras to set
 * the title and prefill both fields. The save button then calls submit when from is add and update
 * otherwise. Both validate the same way and post to the server, finishing the activity on code 0
 * and going to login on -999. showDialog and showDate fill the time field from the static
 * TimePicker wheels.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONObject;

/**
 * 增加获奖记录
 * 
 * @ClassName: EducationAddHonorActivity
 */
public class EducationAddHonorActivity extends UIFragmentActivity implements View.OnClickListener {
	private TextView tv_beginTime;// 获奖时间
	private TextView tv_introduce;// 奖项
	private LinearLayout ll_beginTime;
	private LinearLayout ll_introduce;
	// 创建dialog
	private Dialog dialog;
	private TimePicker timePicker;
	// 跳转时的判断标识
	private String from;
	/**
	 * Set only when the form is opened for editing; update sends it as id.
	 */
	private String honorId;
	// 保存
	public TextView submit;
	public int pageNo = 1;
	public XListView mListView;
	public List<HashMap<String, Object>> list;
	public HashMap<String, Object> map;

	/**
	 * Only initView runs here. Nothing is loaded from the server, so every prefilled value comes
	 * from the Intent extras.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 向List中加入此实例，以便后续操作
		AppManager.getAppManager().addActivity(this);
		// 获取布局文件
		setContentView(R.layout.activity_education_add_honor);
		initView();
	}

	// 初始化
	private void initView() {
		// 获取 “返回”标签
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		// 获取顶部标题标签
		TextView title_textView = (TextView) findViewById(R.id.title_textView);
		// 获取标题栏的保存按钮
		Button title_right_search_btn = (Button) findViewById(R.id.title_bar_btn_search);
		// The title bar's search button is reused as the save button; its clicks reach onClick
		// under title_bar_btn_search.
		title_right_search_btn.setOnClickListener(this);
		title_right_search_btn.setText("保存");
		title_right_search_btn.setVisibility(View.VISIBLE);
		// 获取控件标识符
		tv_beginTime = (TextView) findViewById(R.id.tv_beginTime);
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		// Both the text views and the rows around them are clickable, so a tap anywhere on a row
		// opens the picker or the award chooser.
		tv_beginTime.setOnClickListener(this);
		tv_introduce.setOnClickListener(this);
		// 获取控件标识符
		ll_beginTime = (LinearLayout) findViewById(R.id.ll_beginTime);
		ll_introduce = (LinearLayout) findViewById(R.id.ll_introduce);
		ll_beginTime.setOnClickListener(this);
		ll_introduce.setOnClickListener(this);
		// 判断是从哪个界面跳转过来
		Bundle bundle = getIntent().getExtras();
		// With no extras or no from key, from stays null, and the save button then routes to
		// update, since only an exact add selects submit.
		if (bundle != null) {
			// 如果bundle中有值的话
			if (bundle.containsKey("from")) {
				// 获取判断标识
				from = bundle.getString("from");
				// 增加跳转页面
				if ("add".equals(from)) {
					// 修改页面顶部的标题
					title_textView.setText("增加获奖记录");
				} else {
					// 更改标题
					title_textView.setText("修改获奖记录");
					// Any from value other than add is treated as editing: id is kept, and the
					// time and name extras prefill the form when they are non-empty.
					honorId = bundle.getString("id");
					// 如果从上一个页面传过来的时间参数不为空
					if (!StringUtils.isEmpty(bundle.getString("time"))) {
						// 获取时间参数
						tv_beginTime.setText(bundle.getString("time"));
					}
					// 如果从上一个页面传过来的参数不为空
					if (!StringUtils.isEmpty(bundle.getString("name"))) {
						// 获取
						tv_introduce.setText(bundle.getString("name"));
					}
				}
			}
		}
	}

	/**
	 * 在增加获奖记录的页面点击保存按钮，实现增加功能
	 */
	private void submit() {
		// 去掉空格等
		String content = tv_introduce.getText().toString().trim();
		// Checks run in order and stop at the first failure: time missing or still the placeholder
		// label, then an empty award, then an emoji in the award. Only a form that passes all
		// three is sent.
		String time = tv_beginTime.getText().toString().trim();
		// 如果数据为空，提示信息
		if (StringUtils.isEmpty(time) || time.equals("请选择时间")) {
			ToastUtil.MyToast(this, "请选择时间");
		} else if (StringUtils.isEmpty(content)) {
			ToastUtil.MyToast(this, "请填写奖项");
		} else if (StringUtils.containsEmoji(content)) {
			ToastUtil.MyToast(this, "奖项中不能包含表情符");
		} else {
			// Posts time and name to addHonor; on code 0 the server message is shown and the
			// activity finishes.
			RequestParams params = new RequestParams();
			params.put("time", time);
			params.put("name", content);
			// 访问网络
			HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//teacher/addHonor", params, new HttpUtil.HttpCallBack() {

				@Override
				public void onOk(org.json.JSONObject obj) {
					final String code = obj.optString("code");
					final String message = obj.optString("msg");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// code的值是“-999”,代表提示信息遇到非法请求,提示重新登陆
							if (code.equals("0")) {
								// 提示成功
								ToastUtil.MyToast(EducationAddHonorActivity.this, message);
								finish();
							} else if (code.equals("-999")) {
								toLogin();
							} else {
								ToastUtil.MyToast(EducationAddHonorActivity.this, message);
							}
						}
					});
				}

				// A failed request shows nothing and keeps the form open.
				@Override
				public void onFail() {

				}
			});
		}
	}

	// 修改获奖记录页面修改方法
	private void update() {
		// 去掉空格等
		String content = tv_introduce.getText().toString().trim();
		// Same checks as submit; the request also carries honorId as id and goes to updateHonor.
		String time = tv_beginTime.getText().toString().trim();
		// 如果数据为空，提示信息
		if (StringUtils.isEmpty(time) || time.equals("请选择时间")) {
			ToastUtil.MyToast(this, "请选择时间");
		} else if (StringUtils.isEmpty(content)) {
			ToastUtil.MyToast(this, "请填写奖项");
		} else if (StringUtils.containsEmoji(content)) {
			ToastUtil.MyToast(this, "奖项中不能包含表情符");
		} else {
			RequestParams params = new RequestParams();
			params.put("id", honorId);
			params.put("time", time);
			params.put("name", content);
			// 访问网络
			HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//teacher/updateHonor", params, new HttpUtil.HttpCallBack() {

				@Override
				public void onOk(org.json.JSONObject obj) {
					final String code = obj.optString("code");
					final String message = obj.optString("msg");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// code的值是“-999”,代表提示信息遇到非法请求,提示重新登陆
							if (code.equals("0")) {
								// 提示修改成功
								ToastUtil.MyToast(EducationAddHonorActivity.this, message);
								finish();
							} else if (code.equals("-999")) {
								toLogin();
							} else {
								ToastUtil.MyToast(EducationAddHonorActivity.this, message);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 0 and 4 are handled the same way and resultCode is not checked, so any
		// returned Intent replaces the award text with its agentName extra.
		switch (requestCode) {
		case 0:
			if (data != null) {
				// 获取从下一个页面传过来的参数
				tv_introduce.setText(data.getStringExtra("agentName").toString());
			}
			break;
		case 4:
			if (data != null) {
				// 设置从下一个页面传过来的参数
				tv_introduce.setText(data.getStringExtra("agentName").toString());
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_beginTime: case R.id.tv_beginTime:
			// 选择时间
			showDialog(v);
			break;
		case R.id.ll_introduce: case R.id.tv_introduce:
			// Opens the award chooser with type 6; its result comes back to onActivityResult under
			// request code 0.
			Intent ll_techang = new Intent(this, ChangeWorkItemActivity.class);
			// type 置为6
			ll_techang.putExtra("type", "6");
			startActivityForResult(ll_techang, 0);
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		// In add mode save calls submit; in any other mode it calls update.
		case R.id.title_bar_btn_search:
			// 判断提交按钮点击执行哪个方法
			if ("add".equals(from)) {
				submit();
			} else {
				update();
			}
			break;
		}

	}

	// 时间选择器
	void showDialog(View v) {
		// 获取布局填充器
		LayoutInflater inflater = getLayoutInflater();
		// Builds a new dialog on every tap and stores it in the dialog field, which the confirm
		// handler dismisses.
		View view = inflater.inflate(R.layout.begintime, null);
		// 创建 dialog
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		// 设置dialog的界面
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 初始化控件
		timePicker = (TimePicker) dialog.findViewById(R.id.datepicker);
		// 获取控件标识符
		ImageView fanhui_iv = (ImageView) dialog.findViewById(R.id.fanhui_iv);
		// The picker layout's title bar is reused: the back icon is hidden, its text is set to
		// cancel, and the search button becomes confirm.
		fanhui_iv.setVisibility(View.INVISIBLE);
		TextView fanhui_tv = (TextView) dialog.findViewById(R.id.fanhui_tv);
		fanhui_tv.setText("取消");
		// 获取控件标识符
		Button sure = (Button) dialog.findViewById(R.id.title_bar_btn_search);
		sure.setVisibility(View.VISIBLE);
		sure.setText("确定");
		// 点击对话框中的“确定”修改值
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果未选择年份，提示错误
				if (TextUtils.isEmpty(TimePicker.mWheelYear.getSelectedText())) {
					// Confirm is refused while the year wheel has no selection. The wheels are
					// read through the static TimePicker fields, not through the timePicker field
					// assigned above.
					ToastUtil.MyToast(EducationAddHonorActivity.this, "请选择正确的年份！");
				} else {
					// 修改值
					showDate();
					dialog.dismiss();
				}
			}
		});

		// 设置dialog的位置
		Window window = dialog.getWindow();
		// 设置dialog的属性
		window.setWindowAnimations(R.style.main_menu_animstyle);
		// x at 0, y at the full display height and a match-parent width place the dialog along the
		// bottom edge, full width.
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置宽高
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置dialog的属性
		dialog.onWindowAttributesChanged(wl);
		// 点击外围消失dialog
		dialog.setCanceledOnTouchOutside(true);
		// 展示dialog
		dialog.show();
	}

	// 显示所选的年月
	private void showDate() {
		// 获取滚轮里的时间
		String currentYear = TimePicker.mWheelYear.getSelectedText();
		// Reads the selected year and month text from the static wheels; both values are also
		// printed to standard output.
		String currentMonth = TimePicker.mWheelMonth.getSelectedText();
		System.out.println("currentYear" + currentYear);
		System.out.println("currentMonth" + currentMonth);
		// 月份补零
		if (currentMonth.length() == 1) {
			// A one-digit month is left-padded: month 3 becomes 03, so the field reads yyyy-03.
			// Two-digit months pass through unchanged.
			currentMonth = "0" + currentMonth;
		}
		// 修改时间
		tv_beginTime.setText(currentYear + "-" + currentMonth);
	}

}
