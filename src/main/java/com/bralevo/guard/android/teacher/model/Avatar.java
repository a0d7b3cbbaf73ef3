package com.bralevo.guard.android.teacher.model;

/**
 * The teacher's own avatar.
 */
public class Avatar {
	private String url;

	public Avatar(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
