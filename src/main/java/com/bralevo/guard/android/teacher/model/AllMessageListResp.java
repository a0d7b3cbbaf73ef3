package com.bralevo.guard.android.teacher.model;

import java.util.List;

/**
 * The data of public/getMessageNickName: the chat users asked for.
 */
public class AllMessageListResp {
	private List<AllMessagelist> data;

	public List<AllMessagelist> getData() {
		return data;
	}
}
