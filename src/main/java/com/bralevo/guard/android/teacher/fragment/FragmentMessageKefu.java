/*
 * Shows the chat contacts held by the application as a list sorted by username, each labelled by
 * its nick or, failing that, its username. On every resume the list is rebuilt, then the server is
 * asked for the display names of all listed contacts. A reply with code "0" sets those nicks on
 * the shared User objects and rebuilds the list again. Tapping a row opens a chat with that
 * contact, unless it is the signed-in user.
 */
package com.bralevo.guard.android.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.activity.ChatActivity;
import com.bralevo.guard.android.teacher.domain.User;
import com.bralevo.guard.android.teacher.model.AllMessageListResp;
import com.bralevo.guard.android.teacher.model.AllMessagelist;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 通讯录: the chat contacts, by name; a contact opens a chat.
 */
public class FragmentMessageKefu extends Fragment {
	private ListView listView;
	/**
	 * Kept in the same order as the adapter's labels, so one row position indexes both.
	 */
	private List<User> contacts = new ArrayList<User>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_kefu, container, false);
		listView = (ListView) view.findViewById(R.id.contact_list);
		listView.setEmptyView(view.findViewById(R.id.contact_empty));
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_contact, R.id.contact_name);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match because refresh fills the adapter from contacts in the same
				// order.
				User user = contacts.get(position);
				if (user.getUsername().equals(MyApplication.getInstance().getUserName())) {
					Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", user.getUsername());
				// The label shown in the row is passed on as the chat's display name.
				intent.putExtra("StudentName", adapter.getItem(position));
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
		getNames();
	}

	private void refresh() {
		// A new list over the application's contact values, so sorting does not reorder the shared
		// map.
		contacts = new ArrayList<User>(MyApplication.getInstance().getContactList().values());
		Collections.sort(contacts, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				// Sorting is by username, not nick, so rows keep their places when names arrive
				// from the server.
				return a.getUsername().compareTo(b.getUsername());
			}
		});
		// The adapter is cleared and refilled, which drops any label left from the previous pass.
		adapter.clear();
		for (User user : contacts) {
			adapter.add(user.getNick() == null ? user.getUsername() : user.getNick());
		}
	}

	/** The contacts' names from public/getMessageNickName. */
	private void getNames() {
		StringBuilder ids = new StringBuilder();
		for (User user : contacts) {
			// Builds a comma-separated list of ids with no leading comma; users "a" and "b" give
			// "a,b".
			ids.append(ids.length() == 0 ? "" : ",").append(user.getUsername());
		}
		// With no contacts, no request is sent.
		if (ids.length() == 0) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("ruankoIDJSON", ids.toString());
		String url = "http://203.0.113.1:8080/weishi/action//public/getMessageNickName";
		HttpUtil.startHttp(getActivity(), url, params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				// Any code other than "0" leaves the list as it is.
				if (!"0".equals(obj.optString("code"))) {
					return;
				}
				// The "data" field is read as text and parsed by Gson. A null result, or one
				// without its list, is ignored.
				AllMessageListResp resp = new Gson().fromJson(obj.optString("data"),
						AllMessageListResp.class);
				if (resp == null || resp.getData() == null) {
					return;
				}
				for (AllMessagelist item : resp.getData()) {
					// Reply ids not found in the contact map are skipped.
					User user = MyApplication.getInstance().getContactList().get(item.getId());
					if (user != null) {
						user.setNick(item.getName());
					}
				}
				// Rebuilds the list so the new nicks replace the usernames.
				refresh();
			}

			@Override
			public void onFail() {
			}
		});
	}
}
