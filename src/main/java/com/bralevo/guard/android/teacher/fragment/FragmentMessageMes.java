/*
 * Shows the teacher's chat conversation list. It reads every conversation that has messages and is
 * not a chat room from the chat manager, newest first, and joins their user names into a
 * comma-separated id string. It posts that string to a server to fetch display names and avatar
 * URLs, then builds the list adapter from the conversations and those two maps. Each reload runs
 * in a fixed order: reset the id string, refresh the list, rebuild ids with getConversationId,
 * then call getDataForNet, because the request reads the string. Tapping a row opens ChatActivity,
 * and a long press offers deleting messages or the whole conversation.
 */
package com.bralevo.guard.android.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.google.gson.Gson;
import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.activity.ChatActivity;
import com.bralevo.guard.android.teacher.activity.HomeActivity;
import com.bralevo.guard.android.teacher.activity.LoginActivity;
import com.bralevo.guard.android.teacher.adapter.ChatAllHistoryAdapter;
import com.bralevo.guard.android.teacher.db.InviteMessgeDao;
import com.bralevo.guard.android.teacher.model.AllMessageListResp;
import com.bralevo.guard.android.teacher.model.AllMessagelist;
import com.bralevo.guard.android.teacher.utils.DialogUtil;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 会话列表
 * 
 */
public class FragmentMessageMes extends Base2Fragment {
	public RelativeLayout errorItem;
	public TextView errorText;
	/**
	 * The adapter receives this same list object, so refresh changes it in place and then only
	 * needs notifyDataSetChanged.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	private ChatAllHistoryAdapter adapter;
	private InputMethodManager inputMethodManager;
	private ListView listView;
	private FragmentActivity activity;
	/**
	 * Holds the last value passed to onHiddenChanged; it starts false, so onResume reloads on the
	 * first show.
	 */
	private boolean hidden;
	// 教师账号
	private Map<String,String> teacherMap;
	/**
	 * Comma-separated user names built by getConversationId and sent as ruankoIDJSON. It must be
	 * replaced with a new builder before each rebuild, because getConversationId only appends;
	 * e.g. users "t1" and "admin" give "t1,admin".
	 */
	private StringBuilder laoshiIdSb;
	public TextView tv_empty;
	// 老师 头像地址
	private Map<String,String> avatarMap;
	/**
	 * Only inflates the layout; the views are looked up later in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message_message, container,
				false);
	}

	public void showProgressDialog() {
		DialogUtil.showProgressDialog(this.activity);
	}

	public void dismissProgressDialog() {
		DialogUtil.dismissDialog();
	}

	// 获取网络数据
	private void getDataForNet() {
		String url = "http://203.0.113.1:8080/weishi/action//public/getMessageNickName";
		RequestParams params = new RequestParams();
		// With no conversations the string is empty, and the id parameter is left out of the
		// request.
		if(!StringUtils.isEmpty(laoshiIdSb.toString())){
			params.put("ruankoIDJSON", laoshiIdSb.toString());
		}
		// Every outcome except "-999" and a null data list ends by creating a fresh adapter over
		// the current list and maps, so rows still appear when names could not be fetched.
		HttpUtil.startHttp(activity, url, params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				String code = obj.optString("code");
				obj.optString("msg");
				// The data field is read as a string and parsed again by Gson into
				// AllMessageListResp.
				String dataStr = obj.optString("data");
				if (code.equals("0")) {
					try {
						// 处理数据
						AllMessageListResp allMessageListResp = new Gson()
								.fromJson(dataStr, AllMessageListResp.class);
						List<AllMessagelist> allMessagelist =  allMessageListResp.getData();
						if(allMessagelist != null){
							for (AllMessagelist messagelist : allMessagelist) {
								String avatar = messagelist.getAvatar();
								String id = messagelist.getId();

								Log.d(this.getClass().getSimpleName(),"___________获取到的Id是"+ id);
								Log.d(this.getClass().getSimpleName(),"___________获取到的Id是"+ id);
								Log.d(this.getClass().getSimpleName(),"___________获取到的Id是"+ id);

								String name = messagelist.getName();
								// Each server entry stores id to name and id to avatar; a repeated
								// id keeps the last value. Entries also overwrite the local
								// "admin" and "bind" labels, because this callback runs after
								// getConversationId.
								if(FragmentMessageMes.this.teacherMap == null){
									FragmentMessageMes.this.teacherMap = new HashMap<String, String>();
									FragmentMessageMes.this.teacherMap.put(id, name);
								}else{
									FragmentMessageMes.this.teacherMap.put(id, name);
								}
								
								if(FragmentMessageMes.this.avatarMap == null){//头像地址初始化
									FragmentMessageMes.this.avatarMap = new HashMap<String, String>();
									FragmentMessageMes.this.avatarMap.put(id, avatar);
								}else{
									FragmentMessageMes.this.avatarMap.put(id, avatar);
								}
								
							}
							adapter = new ChatAllHistoryAdapter(activity, 1, FragmentMessageMes.this.conversationList,FragmentMessageMes.this.teacherMap,avatarMap);
							// 设置adapter
							listView.setAdapter(adapter);
						}
					}catch (Exception e) {
						// When parsing throws, the adapter is still built with whatever the maps
						// held, so the list shows with the local labels only.
						adapter = new ChatAllHistoryAdapter(activity, 1, FragmentMessageMes.this.conversationList,FragmentMessageMes.this.teacherMap,avatarMap);
						// 设置adapter
						listView.setAdapter(adapter);
						e.printStackTrace();
					}
					// The empty view is attached only when the code is "0".
					listView.setEmptyView(tv_empty);
				}else if(code.equals("-999")){
					// Code "-999" is handled as a logged-out session: dismiss the dialog, show a
					// toast and open LoginActivity, with no adapter set.
					DialogUtil.dismissDialog();
					ToastUtil.MyToast(activity, "请登录");
					// 返回登录页面
					Intent login = new Intent(activity,LoginActivity.class);
					startActivity(login);
				} else {
					adapter = new ChatAllHistoryAdapter(activity, 1, FragmentMessageMes.this.conversationList,FragmentMessageMes.this.teacherMap,avatarMap);
					// 设置adapter
					listView.setAdapter(adapter);
				}
			}
	
			@Override
			public void onFail() {
				adapter = new ChatAllHistoryAdapter(activity, 1, FragmentMessageMes.this.conversationList,FragmentMessageMes.this.teacherMap,avatarMap);
				// 设置adapter
				listView.setAdapter(adapter);
			}
			
		});
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// When restored after a conflict, all setup is skipped and the views, maps and listeners
		// stay unset.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false))
			return;
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 错误
		errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		// Conversations are loaded before getConversationId, which reads conversationList.
		conversationList.addAll(loadConversationsWithRecentChat());
		// 空白
		tv_empty = (TextView) getView().findViewById(R.id.tv_empty); 
		// 设置listview
		listView = (ListView) getView().findViewById(R.id.message_message_list);
		// 存储 teacher的userId 和 userName
		teacherMap = new HashMap<String,String>();
		// The maps and the builder must exist before getConversationId and getDataForNet fill
		// them.
		laoshiIdSb = new StringBuilder();
		avatarMap = new HashMap<String,String>();
		getConversationId();
		getDataForNet();
		final String cantChatWithSelf=getResources().getString(R.string.Cant_chat_with_yourself);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is resolved through the adapter, which reads the shared conversation
				// list.
				EMConversation conversation = adapter.getItem(position);
				String username = conversation.getUserName();
				Log.d(this.getClass().getSimpleName(),"___________获取到的conversation.getUserName()是"+username);
				Log.d(this.getClass().getSimpleName(),"___________获取到的conversation.getUserName()是"+username);
				Log.d(this.getClass().getSimpleName(),"___________获取到的conversation.getUserName()是"+username);
				// A conversation whose user name equals the logged-in user only shows a toast.
				if (username.equals(MyApplication.getInstance().getUserName()))
					Toast.makeText(activity, cantChatWithSelf, Toast.LENGTH_SHORT).show();
				else {
					// 进入聊天页面
					Intent intent = new Intent(activity, ChatActivity.class);
					// Chat rooms get chatType 3 and groups get chatType 2, each with groupId.
					// Single chats pass the name and avatar looked up by user name, which are null
					// if the server returned none for that id.
					if(conversation.isGroup()) {
						if(conversation.getType() == EMConversation.EMConversationType.ChatRoom){
							// it is chat room
							intent.putExtra("chatType", 3);
							intent.putExtra("groupId", username);
						}else{
							// it is group chat
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", username);
						}
					}else{
						// it is single chat
						String nicheng = FragmentMessageMes.this.teacherMap.get(username);
						Log.d(this.getClass().getSimpleName(),"___________获取到的nicheng是"+nicheng);
						Log.d(this.getClass().getSimpleName(),"___________获取到的nicheng是"+nicheng);
						Log.d(this.getClass().getSimpleName(),"___________获取到的nicheng是"+nicheng);
						String avatar = FragmentMessageMes.this.avatarMap.get(username);
						intent.putExtra("StudentName", nicheng);
						intent.putExtra("avatar", avatar);
						intent.putExtra("userId", username);
					}
					startActivity(intent);
				}
			}
		});
		// Registering lets a long press open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		// Returning false leaves the touch to the list, so scrolling and clicks still work after
		// the keyboard is hidden.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});
	}
	
	// 获取老师 id
	private void getConversationId() {
		for (int i=0;i<conversationList.size();i++){
			// Names already found in the string are skipped, and every index but the last gets a
			// trailing comma; e.g. "a", "b", "c" gives "a,b,c".
			if(!laoshiIdSb.toString().contains(conversationList.get(i).getUserName())){
				if(i != conversationList.size()-1 ){
					laoshiIdSb.append(conversationList.get(i).getUserName()+",");
				}else{
					laoshiIdSb.append(conversationList.get(i).getUserName());
				}
			}
			// "admin" gets the fixed label 系统消息, and names starting with "bind" get 邀请消息.
			if(conversationList.get(i).getUserName().trim().equals("admin")){
				if( teacherMap == null){
					teacherMap = new HashMap<String,String>();
					teacherMap.put("admin", "系统消息");
				}else{
					teacherMap.put("admin", "系统消息");
				}
			}
			if(conversationList.get(i).getUserName().trim().startsWith("bind")){
				if( teacherMap == null){
					teacherMap = new HashMap<String,String>();
					teacherMap.put(conversationList.get(i).getUserName().trim(), "邀请消息");
				}else{
					teacherMap.put(conversationList.get(i).getUserName().trim(), "邀请消息");
				}
			}
			
		}
		
	}

	/**
	 * 隐藏软键盘
	 */
	void hideSoftKeyboard() {
		// Hides the keyboard only when the window's soft input mode is not already hidden and some
		// view holds focus.
		if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (activity.getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(
						activity.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 长按消息
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		activity.getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		boolean deleteMessage = false;
		// Both menu items delete the conversation. The third argument to deleteConversation is
		// true for delete_message and false for delete_conversation, and any other item goes to
		// the superclass.
		if (item.getItemId() == R.id.delete_message) {
			deleteMessage = true;
			handled = true;
		} else if (item.getItemId() == R.id.delete_conversation) {
			deleteMessage = false;
			handled = true;
		}
		if (!handled) {
			return super.onContextItemSelected(item);
		}
		// The row position comes from the AdapterContextMenuInfo of the long press.
		EMConversation tobeDeleteCons = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		// 删除此会话
		EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(),	tobeDeleteCons.isGroup(), deleteMessage);
		// 删除表中消息
		InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(activity);
		// Rows stored under this user name are also removed from InviteMessgeDao before the item
		// leaves the adapter.
		inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
		adapter.remove(tobeDeleteCons);
		adapter.notifyDataSetChanged();

		// 更新消息未读数
		((HomeActivity) activity).updateUnreadLabel();

		return true;
	}

	// 刷新ui
	public void refresh() {
		// The list is cleared and refilled in place so the adapter that shares it sees new data;
		// the adapter is null until the first response arrives.
		conversationList.removeAll(conversationList);
		conversationList.addAll(loadConversationsWithRecentChat());
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * 获取所有回话，包括陌生人
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();

		// Each entry pairs the last message time with its conversation so they can be sorted by
		// recency.
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		// 过滤掉没有消息的会话和聊天室
		synchronized (conversations) {
			// Holds the Hashtable's lock for the whole iteration, since its own methods lock only
			// one call at a time.
			for (EMConversation conversation : conversations.values()) {
				if (conversation.getAllMessages().size() != 0
						&& conversation.getType() != EMConversation.EMConversationType.ChatRoom) {
					sortList.add(new Pair<Long, EMConversation>(conversation
							.getLastMessage().getMsgTime(), conversation));
				}
			}
		}
		// If sorting throws, the stack trace is printed and the list keeps its unsorted order.
		try {
			sortConversationByLastChatTime(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<EMConversation> list = new ArrayList<EMConversation>();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 */
	private void sortConversationByLastChatTime(
			List<Pair<Long, EMConversation>> conversationList) {
		// Sorts newest first: for times 100 and 200, compare returns 1, so 200 comes before 100.
		// Equality uses longValue because == on two Long objects compares references.
		Collections.sort(conversationList,
				new Comparator<Pair<Long, EMConversation>>() {
					@Override
					public int compare(final Pair<Long, EMConversation> con1,
							final Pair<Long, EMConversation> con2) {

						if (con1.first.longValue() == con2.first.longValue()) {
							return 0;
						} else if (con2.first > con1.first) {
							return 1;
						} else {
							return -1;
						}
					}
				});
	}

	/**
	 * 是否影藏
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// Each time the fragment is shown again, it runs the full reload in the order the request
		// needs.
		if (!hidden) {
			laoshiIdSb = new StringBuilder();
			refresh();
			getConversationId();
			getDataForNet();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// It reloads only while the fragment is visible and the host reports no conflict. The id
		// list starts empty, as on every show.
		if (!hidden) {
			// isConflict is read from the host, so the host must be HomeActivity.
			if (!((HomeActivity)activity).isConflict) {
				laoshiIdSb = new StringBuilder();
				refresh();
				getConversationId();
				getDataForNet();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves "isConflict", which onActivityCreated checks to skip setup; otherwise it saves
		// "account_removed" when the host reports the account was removed.
		if (((HomeActivity)activity).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((HomeActivity)activity).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}

	}
	
}
