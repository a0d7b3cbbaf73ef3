/*
 * A vertical layout holding a GridView that is built in code. Its column width comes from the
 * caller and its column count adapts to the available width. Each map in the source list supplies
 * its "ItemText" value to the ItemText view of gv_subtitle_item. A tap selects that cell and, if a
 * listener is set, reports the tapped position together with the list's current size.
 */
package com.bralevo.guard.android.teacher.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.bralevo.guard.android.teacher.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SubTitleGridView extends LinearLayout {

	protected GridView gvSubTitle;
	protected SimpleAdapter saSubTitle;
	protected ArrayList<HashMap<String, String>> srcSubTitle;
	protected OnSubTitleSwitchListener switchListener;

	public SubTitleGridView(Context context, int heightWidth,
			ArrayList<HashMap<String, String>> src) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		// 定制GridView，动态定义GridView达到的效果
		gvSubTitle = new GridView(context);
		// 每列的宽度
		gvSubTitle.setColumnWidth(heightWidth);
		// 自适应列数
		gvSubTitle.setNumColumns(GridView.AUTO_FIT);
		// 生成GridView，将GridView增加到View中
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.addView(gvSubTitle, lp);

		// 生成适配器
		srcSubTitle = src;
		// The adapter and srcSubTitle hold the same list object, so the count reported on a tap
		// reflects the list as it is at that moment.
		saSubTitle = new SimpleAdapter(
				context, // 上下文
				src, // 数据来源
				R.layout.gv_subtitle_item, // 添加的列表项
				new String[] { "ItemText" }, new int[] { R.id.ItemText });
		gvSubTitle.setAdapter(saSubTitle);

		// GridView的事件监听
		gvSubTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				gvSubTitle.setSelection(position);
				// The listener is optional; with none set, a tap only moves the selection.
				if (switchListener != null) {
					switchListener.onSubTitleSwitchListener(position,
							srcSubTitle.size());
				}
			}
		});
	}

	/**
	 * A single listener is kept; a later call replaces it, and passing null turns reporting off.
	 */
	public void setOnSubTitleSwitchListener(OnSubTitleSwitchListener listen) {
		switchListener = listen;
	}

	/**
	 * Receives a zero-based position and the total item count.
	 */
	public interface OnSubTitleSwitchListener {
		// position-选中的位置, count-总数
		public void onSubTitleSwitchListener(int position, int count);
	}

}
