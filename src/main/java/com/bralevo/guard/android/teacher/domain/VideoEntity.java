/*
 * Holds one video file's path, ID, duration, size and title.
 */
package com.bralevo.guard.android.teacher.domain;

public class VideoEntity {
	
	public String filePath;//文件路径
	public int ID;
	public int duration;//时长
	public int size;    //文件大小
	public String title;
	
}
