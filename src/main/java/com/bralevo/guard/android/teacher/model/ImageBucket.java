/*
 * Groups a named bucket with its image list; count starts at zero and is not derived from
 * imageList.
 */
package com.bralevo.guard.android.teacher.model;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
