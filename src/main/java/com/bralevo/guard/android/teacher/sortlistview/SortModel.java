/*
 * Plain data holder for one list entry: the display name, agentID, and the sortLetters group key
 * that PinyinComparator and SortAdapter read. Every field stays null until its setter runs.
 */
package com.bralevo.guard.android.teacher.sortlistview;

/**
 * 可加入的机构：名字、机构ID和拼音首字母
 */
public class SortModel {
	private String name;
	private String agentID;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAgentID() {
		return agentID;
	}

	public void setAgentID(String agentID) {
		this.agentID = agentID;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
