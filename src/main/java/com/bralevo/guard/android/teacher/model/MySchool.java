package com.bralevo.guard.android.teacher.model;

/**
 * A school the teacher is bound to, as shown in the school strip.
 */
public class MySchool {
	private String id;
	private String name;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
