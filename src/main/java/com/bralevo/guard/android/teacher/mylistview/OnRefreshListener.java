package com.bralevo.guard.android.teacher.mylistview;

/**
 * 列表加载更多实现接口
 */
public interface OnRefreshListener {
	/**
	 * implement to load more items into the listview
	 */
	public void onLoadingMore();
}
