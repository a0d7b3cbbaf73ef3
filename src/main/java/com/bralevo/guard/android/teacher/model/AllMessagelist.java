package com.bralevo.guard.android.teacher.model;

/**
 * A chat user: chat id, display name and avatar path.
 */
public class AllMessagelist {
	private String id;
	private String name;
	private String avatar;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}
}
