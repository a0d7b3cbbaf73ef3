/*
 * Shows search results as rows of find_studentlst_activity_item, each with a circular avatar,
 * name, phone and type icon taken from one map per entry. updateListView swaps in a new list and
 * triggers a redraw. getView reuses rows through a ViewHolder kept as the view tag, and avatars
 * are fetched asynchronously by the shared ImageLoader instance.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/*
 * 搜索适配器
 */
public class SearchAdapter extends BaseAdapter  {
	@SuppressWarnings("unused")
	private LayoutInflater inflater;
	private Context context;
	public List<HashMap<String, Object>> mAppList;


	public SearchAdapter(Context c, List<HashMap<String, Object>> appList) {
		context = c;
		mAppList = appList;
	}


	/**
	 * Replaces the list reference and calls notifyDataSetChanged, so the attached list view
	 * rebinds every row against the new data.
	 */
	public void updateListView(List<HashMap<String, Object>> list){
		this.mAppList = list;
		notifyDataSetChanged();
	}
	public int getCount() {
		return mAppList.size();
	}

	public Object getItem(int position) {
		return mAppList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context,R.layout.find_studentlst_activity_item, null);
			vh.head =(CircleImageView) convertView.findViewById(R.id.head);
			vh.check_name = (TextView) convertView.findViewById(R.id.check_name);
			vh.check_phone=(TextView) convertView.findViewById(R.id.check_phone);
			vh.type=(ImageView) convertView.findViewById(R.id.type);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The type value is compared by its text: "1" gives way_zhiwen, "2" gives check, any other
		// text gives way_phone, and a missing type gives white. Because every case sets an icon, a
		// recycled row never keeps an old one.
		if (mAppList.get(position).get("type")!=null) {
			String type=mAppList.get(position).get("type").toString();	
			if(type.equals("1")){
				vh.type.setImageResource(R.drawable.way_zhiwen);
			}
			else  if(type.equals("2")){
				vh.type.setImageResource(R.drawable.check);
			}
			else {
				vh.type.setImageResource(R.drawable.way_phone);
			}
		}
		else {
			vh.type.setImageResource(R.drawable.white);
		}
		vh.check_phone.setText(mAppList.get(position).get("phone").toString());
		vh.check_name.setText(mAppList.get(position).get("name").toString());
		
		// With an avatar value, the image loads from a fixed file-server prefix plus that value.
		// Without one, image_head is set, so a recycled row does not keep a previous avatar.
		if(mAppList.get(position).get("avatar") != null){
			final String url = "http://files.example/" + mAppList.get(position).get("avatar").toString();
			ImageLoader.getInstance().displayImage(url, vh.head);
		}else{
			vh.head.setImageResource(R.drawable.image_head);
		}
		return convertView;
	}

	class ViewHolder {
		public CircleImageView head;
		public TextView check_name, check_phone;
		public ImageView type;
	}

}
