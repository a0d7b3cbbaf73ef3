/*
 * Hosts the message tab: a two-page ViewPager holding a FragmentMessageMes and a
 * FragmentMessageKefu, with two header labels and a sliding cursor that follow the current page.
 * On view creation it fetches the teacher detail and stores name and avatar in static
 * MyApplication fields. Each onResume fetches the detail again and stores the avatar through
 * setAvatar. Choosing an agent through DialogChooseAgentActivity updates the header label and
 * refreshes the message page. Show and hide events are forwarded to the message page, and every
 * resume after the first one also refreshes it.
 */
package com.bralevo.guard.android.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.activity.DialogChooseAgentActivity;
import com.bralevo.guard.android.teacher.activity.LoginActivity;
import com.bralevo.guard.android.teacher.adapter.MyFmPagerAdapter;
import com.bralevo.guard.android.teacher.domain.User;
import com.bralevo.guard.android.teacher.model.Avatar;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentMessage extends BaseFragment implements View.OnClickListener {
	private ViewPager viewpager;
	private ImageView cursor;
	private int selectColor;
	private int unSelectColor;
	private TextView title_text;
	private TextView text_xiaoxi;
	private TextView text_tongxun;
	/**
	 * Shared by initView, which sizes the cursor to half the screen width, and by the page
	 * listener, which moves the cursor's left margin.
	 */
	private LinearLayout.LayoutParams layoutParams;
	private int screesW;
	private TextView agent_name;
	private RelativeLayout choose_agent;
	private FragmentActivity activity;
	private static final int REQUESTCODE_CHOOSEAGENT = 0;
	private String agentName;

	public List<User> ActivitHaoYouList;


	private MyFmPagerAdapter<Fragment> myFmPagerAdapter;
	private List<Fragment> pagerList;
	private FragmentMessageKefu contactListFragment;
	private FragmentMessageMes chatHistoryFragment;

	// 是否已开启过  false为首次开启 true 为不是首次开启 
	private boolean is_first = false;
	
	
	/**
	 * Requests the teacher detail and, on code 0, copies name and avatar into static MyApplication
	 * fields. Other codes and failures are ignored here, and the response data is logged whenever
	 * it is present.
	 */
	private void getteacherData() {
		RequestParams params = new RequestParams();
		String url2 = "http://203.0.113.10:8080/weishi/action//teacher/detail";
		HttpUtil.startHttp(getActivity(), url2, params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						String code = obj.optString("code");
						String message = obj.optString("msg");
						final JSONObject data = obj.optJSONObject("data");
						if (data!=null) {
							
							Log.e("fragment me json", data.toString());
						}
						if (code.equals("0")) {
							String avatar = data.optString("avatar");
							String name = data.optString("name");
							String phone = data.optString("phone");
							MyApplication.teachername_formessage=name;
							MyApplication.teacheravatar_formessage =avatar;
						} 
					
					}

					@Override
					public void onFail() {

					}
				});
	
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflate = View.inflate(mContext, R.layout.notification_fragment,
				null);
		// The request goes out before the view is bound, which is fine because its callback writes
		// only static fields and no views.
		getteacherData();
		// activity must be assigned before initView, because initView reads the screen width
		// through it.
		activity = getActivity();
		initView(inflate);
	
		ActivitHaoYouList = new ArrayList<User>();
		// 初始化聊天fragment
		if (chatHistoryFragment == null) {
			chatHistoryFragment = new FragmentMessageMes();
			contactListFragment = new FragmentMessageKefu();
			pagerList = new ArrayList<Fragment>();
			pagerList.add(chatHistoryFragment);
			pagerList.add(contactListFragment);
			myFmPagerAdapter = new MyFmPagerAdapter<Fragment>(
					getChildFragmentManager(), pagerList);
		}

		viewpager.setAdapter(myFmPagerAdapter);
		viewpager.setCurrentItem(0);

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only two pages exist, so any position other than 0 highlights the second label.
				if (position == 0) {
					text_xiaoxi.setTextColor(selectColor);
					text_tongxun.setTextColor(unSelectColor);
				} else {
					text_xiaoxi.setTextColor(unSelectColor);
					text_tongxun.setTextColor(selectColor);

				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				layoutParams = (LinearLayout.LayoutParams) cursor
						.getLayoutParams();
				// The cursor is half the screen wide, so the margin slides one cursor width per
				// page. For example, on a 1080-pixel screen the cursor is 540 wide, and position 0
				// with offset 0.5 gives a margin of 270.
				layoutParams.leftMargin = (int) (cursor.getWidth() * (position + positionOffset));
				cursor.setLayoutParams(layoutParams);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		return inflate;
	}

	@Override
	public void onResume() {
		super.onResume();
	
		// is_first starts false, so the first resume skips the refresh. The flag is set
		// afterwards, and each later resume refreshes the message page before the avatar fetch.
		if (is_first == true) {
			// 刷新消息页面
			chatHistoryFragment.refresh();
		}
		initData();
		is_first = true; 
	}

	/**
	 * Fetches the teacher detail and stores the avatar in MyApplication through setAvatar. Code
	 * -999 goes to toLogin, other codes toast the server msg, and failures do nothing.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		String url = "http://203.0.113.10:8080/weishi/action//teacher/detail";
		HttpUtil.startHttp(getActivity(), url, params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						String code = obj.optString("code");
						String message = obj.optString("msg");
						final JSONObject data = obj.optJSONObject("data");
						if (code.equals("0")) {
							String avatar = data.optString("avatar");
							MyApplication.getInstance().setAvatar(
									new Avatar(avatar));

						} else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil.MyToast(getActivity(), message);
						}
					}

					@Override
					public void onFail() {

					}
				});
	}

	public void toLogin() {
		ToastUtil.MyToast(getActivity(), "请登录");
		Intent login = new Intent(getActivity(), LoginActivity.class);
		startActivity(login);
	}

	private void initView(View inflate) {
		agent_name = (TextView) inflate.findViewById(R.id.agent_name);
		agent_name.setText(MyApplication.getInstance().getAgentName());
		choose_agent = (RelativeLayout) inflate
				.findViewById(R.id.choose_agent);
		choose_agent.setOnClickListener(this);
		title_text = (TextView) inflate.findViewById(R.id.title_textView);
		title_text.setText("消息");
		viewpager = (ViewPager) inflate.findViewById(R.id.viewpager);

		selectColor = mContext.getResources().getColor(
				R.color.course_select_color);
		unSelectColor = mContext.getResources().getColor(R.color.gray);

		cursor = (ImageView) inflate.findViewById(R.id.cursor);
		text_xiaoxi = (TextView) inflate.findViewById(R.id.text_xiaoxi);
		text_tongxun = (TextView) inflate.findViewById(R.id.text_tongxun);

		text_xiaoxi.setTextColor(selectColor);
		text_tongxun.setTextColor(unSelectColor);

		text_xiaoxi.setOnClickListener(this);
		text_tongxun.setOnClickListener(this);

		// Screen width is read once here, and the cursor spans half of it, the width of one tab
		// label.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screesW = dm.widthPixels;

		layoutParams = (LinearLayout.LayoutParams) cursor
				.getLayoutParams();
		layoutParams.width = screesW / 2;
		layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		cursor.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Label taps set the colours directly and also switch the page. When the page actually
		// changes, onPageSelected applies the same colours again.
		case R.id.text_xiaoxi:
			text_xiaoxi.setTextColor(selectColor);
			text_tongxun.setTextColor(unSelectColor);
			viewpager.setCurrentItem(0);
			break;
		case R.id.text_tongxun:
			text_xiaoxi.setTextColor(unSelectColor);
			text_tongxun.setTextColor(selectColor);
			viewpager.setCurrentItem(1);
			break;
		case R.id.choose_agent:
			Intent chooseAgent = new Intent(activity,
					DialogChooseAgentActivity.class);
			startActivityForResult(chooseAgent, REQUESTCODE_CHOOSEAGENT);// 选择机构
			break;
		}
	}

	/**
	 * 切换机构后获取的 回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_CHOOSEAGENT:
			if (data != null) {
				agentName = data.getStringExtra("agentName");
				agent_name.setText(agentName);
				// chatHistoryFragment exists once onCreateView has run, and the picker can only be
				// launched from the view it creates.
				chatHistoryFragment.refresh();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The null check covers calls made before onCreateView has built the child fragments. The
		// hidden state is forwarded by hand to the message page.
		if (chatHistoryFragment!=null) {
			chatHistoryFragment.onHiddenChanged(hidden);
		}

		if (!hidden) {
			// 显示agent_name
			if (!TextUtils.isEmpty(MyApplication.getInstance().getAgentName())) {
				agent_name.setText(MyApplication.getInstance().getAgentName());
			}
		}
	}

}
