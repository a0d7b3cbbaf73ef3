/*
 * A chat contact: a fixed username, plus a display nick that stays null until set.
 */
package com.bralevo.guard.android.teacher.domain;

/**
 * A chat contact.
 */
public class User {
	private String username;
	private String nick;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
