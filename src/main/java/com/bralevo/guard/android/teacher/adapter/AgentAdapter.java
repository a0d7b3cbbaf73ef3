/*
 * Reuses ChooseClassAdapter for agent rows, passing the key "agentName" as its third argument.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 机构列表适配器
 */
public class AgentAdapter extends ChooseClassAdapter {

	public AgentAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		super(context, list, "agentName");
	}
}
