/*
 * Lists organizations fetched from the server as "orgName-schoolName", sorted by pinyin initial,
 * with a side letter bar for jumping and a text filter; tapping one sends a bind request with its
 * ID. initViews wires the side bar, the item click and the filter, then getAgent loads rows into
 * list. filledData copies those rows into SourceDateList with sort letters, pinyinComparator sorts
 * them, and a SortAdapter is built over the result. The side bar and the filter both check adapter
 * for null because they can fire before the reply arrives. bindAgent shows a progress dialog and
 * toasts the server's message.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.sortlistview.CharacterParser;
import com.bralevo.guard.android.teacher.sortlistview.ClearEditText;
import com.bralevo.guard.android.teacher.sortlistview.PinyinComparator;
import com.bralevo.guard.android.teacher.sortlistview.SideBar;
import com.bralevo.guard.android.teacher.sortlistview.SortAdapter;
import com.bralevo.guard.android.teacher.sortlistview.SortModel;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAgentActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private ListView sortListView;
	private SideBar sideBar;
	/**
	 * Passed to sideBar so the bar can show the letter being touched.
	 */
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;

	private CharacterParser characterParser;
	/**
	 * Full sorted data with sort letters; the filter always starts from it.
	 */
	private List<SortModel> SourceDateList;

	// 根据拼音来排列ListView里面的数据类
	private PinyinComparator pinyinComparator;
	/**
	 * Raw rows from getAgent, without sort letters and unsorted.
	 */
	private List<SortModel> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_agent);
		initViews();
	}

	private void initViews() {
		// 返回
		RelativeLayout fanhui_rl = (RelativeLayout) this
				.findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		// 设置标题
		TextView title = (TextView) findViewById(R.id.title_textView);
		title.setText("所属机构");

		list = new ArrayList<SortModel>();
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				// 列表未加载时没有位置
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击列表时申请绑定机构
				String schoolID = ((SortModel) adapter.getItem(position))
						.getAgentID();
				bindAgent(schoolID);
			}
		});

		// 获取代理机构数据
		getAgent();

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * 绑定机构
	 * 
	 * @param schoolID
	 */
	protected void bindAgent(String schoolID) {
		final Dialog progressDialog = new Dialog(SearchAgentActivity.this,
				R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		// Not cancellable; dismissed on success, on error codes other than -999, and in onFail.
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("申请绑定机构中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("schoolID", schoolID);
		String url = "http://203.0.113.10:8080/weishi/action//teacher/askForBindSchool";
		HttpUtil.startHttp(SearchAgentActivity.this, url, params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						obj.optJSONArray("data");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Success only means the request was submitted; the server's msg
								// is shown as a toast.
								if (code.equals("0")) {
									progressDialog.dismiss();
									// 等待学校通过，弹出一个提示信息
									ToastUtil.MyToast(
											SearchAgentActivity.this, message);
								} else if (code.equals("-999")) {
									toLogin();

								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(
											SearchAgentActivity.this, message);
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

	// 获取机构
	private void getAgent() {
		final Dialog progressDialog = new Dialog(SearchAgentActivity.this,
				R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		// The request carries no parameters.
		String url = "http://203.0.113.10:8080/weishi/action//teacher/notmySchool";
		HttpUtil.startHttp(SearchAgentActivity.this, url, params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {
									progressDialog.dismiss();
									if (data != null) {
										for (int i = 0; i < data.length(); i++) {
											JSONObject jb = data
													.optJSONObject(i);
											// id becomes the row's agentID, used later by
											// bindAgent.
											String id = jb.optString("id");
											System.out.println("id" + id);
											String orgName = jb
													.optString("orgName");
											String schoolName = jb
													.optString("schoolName");
											SortModel sou = new SortModel();
											sou.setName(orgName + "-"
													+ schoolName);
											sou.setAgentID(id);
											list.add(sou);
										}
										// filledData returns new objects, so sorting
										// SourceDateList leaves list in server order.
										SourceDateList = filledData(list);
										// 根据a-z进行排序源数据
										Collections.sort(SourceDateList,
												pinyinComparator);
										adapter = new SortAdapter(
												SearchAgentActivity.this,
												SourceDateList);
										sortListView.setAdapter(adapter);
									}

								} else if (code.equals("-999")) {
									toLogin();

								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(
											SearchAgentActivity.this, message);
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

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData(List<SortModel> date) {
		// Builds one new SortModel per entry, copying name and agentID and adding a sort letter.
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i).getName());
			sortModel.setAgentID(date.get(i).getAgentID());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i).getName());
			// Takes the first character of the pinyin from getSelling, upper-cased; for example,
			// "beijing" gives "B".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				// Anything not A to Z, such as a leading digit "3", is grouped under "#".
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		// 列表未加载时没有可过滤的数据
		if (adapter == null) {
			return;
		}

		if (TextUtils.isEmpty(filterStr)) {
			// Empty text shows the full sorted data.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			// A row is kept when its name contains the text or its pinyin starts with it, both
			// case-sensitively; for example, "bei" matches a name whose pinyin begins "beijing".
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		adapter.updateListView(filterDateList);
		Collections.sort(filterDateList, pinyinComparator);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back area closes the activity.
		case R.id.fanhui_rl:
			finish();
			break;

		default:
			break;
		}
	}

}
