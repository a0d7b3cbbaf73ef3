/*
 * Shows the same class rows as ChooseClassAdapter, but takes each row's text from its "name"
 * value.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我在机构中担任职务的班级列表
 */
public class StudnetClassAdapter extends ChooseClassAdapter {

	public StudnetClassAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		super(context, list, "name");
	}
}
