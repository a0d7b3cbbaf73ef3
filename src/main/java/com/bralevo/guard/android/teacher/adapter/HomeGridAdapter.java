/*
 * Fills a home-screen grid with one tile per class, each map supplying a name, two counts and a
 * delegation flag. getView reuses recycled tiles through a holder, writes the three texts, shows
 * or hides the delegation label, and sets one of six backgrounds picked by position.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;

import java.util.HashMap;
import java.util.List;

public class HomeGridAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater = null;
	private List<HashMap<String, Object>> mUI = null;

	public HomeGridAdapter(List<HashMap<String, Object>> ui, Context context) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mUI = ui;
	}

	@Override
	public int getCount() {
		// A null list yields zero tiles, so the grid shows nothing instead of failing.
		return mUI == null ? 0 : mUI.size();
	}

	@Override
	public Object getItem(int position) {
		return mUI.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGridViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new MyGridViewHolder();
			// Passing the parent with false lets the grid's layout params apply without attaching
			// the view, which the grid does itself.
			convertView = mLayoutInflater.inflate(R.layout.fragment_home_gridview_item, parent, false);
			viewHolder.className_tv = (TextView) convertView.findViewById(R.id.className_tv);
			viewHolder.studentNumber_tv = (TextView) convertView.findViewById(R.id.studentcount);
			viewHolder.realNumber_tv = (TextView) convertView.findViewById(R.id.attentCount);
			viewHolder.gv_item = (RelativeLayout) convertView.findViewById(R.id.gv_item);
			viewHolder.weituo = (TextView) convertView.findViewById(R.id.weituo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyGridViewHolder) convertView.getTag();
		}
		// name, attentCount, studentcount and weituo are turned into text with toString, so each
		// map must hold non-null values for them.
		viewHolder.className_tv.setText(mUI.get(position).get("name").toString());
		viewHolder.realNumber_tv.setText(mUI.get(position).get("attentCount").toString());
		viewHolder.studentNumber_tv.setText(mUI.get(position).get("studentcount").toString());

		String weituo = mUI.get(position).get("weituo").toString();
		// "1" shows 已委托 and "2" shows 被委托; any other value hides the label with INVISIBLE, so the
		// tile layout does not shift.
		if("1".equals(weituo)){
			viewHolder.weituo.setVisibility(View.VISIBLE);
			viewHolder.weituo.setText("已委托");
		}else if("2".equals(weituo)){
			viewHolder.weituo.setVisibility(View.VISIBLE);
			viewHolder.weituo.setText("被委托");
		}else{
			viewHolder.weituo.setVisibility(View.INVISIBLE);
		}
		// Backgrounds repeat every six tiles; for example, position 7 gives 7 % 6 = 1 and uses
		// gridview_bg2, the same as position 1.
		switch (position % 6) {
		case 0:
			viewHolder.gv_item.setBackgroundResource(R.drawable.gridview_bg1);
			break;
		case 1:
			viewHolder.gv_item.setBackgroundResource(R.drawable.gridview_bg2);
			break;
		case 2:
			viewHolder.gv_item.setBackgroundResource(R.drawable.gridview_bg3);
			break;
		case 3:
			viewHolder.gv_item.setBackgroundResource(R.drawable.gridview_bg4);
			break;
		case 4:
			viewHolder.gv_item.setBackgroundResource(R.drawable.gridview_bg5);
			break;
		case 5:
			viewHolder.gv_item.setBackgroundResource(R.drawable.gridview_bg6);
			break;
		}
		return convertView;
	}

	/**
	 * Private and static, so it holds no reference to the adapter.
	 */
	private static class MyGridViewHolder {
		public TextView className_tv;
		public TextView realNumber_tv;
		public RelativeLayout gv_item;
		public TextView studentNumber_tv;
		
		private TextView weituo;
	}

}
