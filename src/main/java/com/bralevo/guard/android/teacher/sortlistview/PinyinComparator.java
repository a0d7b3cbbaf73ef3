/*
 * Orders SortModel entries by plain compareTo on sortLetters, except that "#" always goes after
 * every letter; "#", "B", "A" sorts to "A", "B", "#".
 */
package com.bralevo.guard.android.teacher.sortlistview;

import java.util.Comparator;

/**
 * 按拼音首字母A-Z排列，"#"排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = o1.getSortLetters().equals("#");
		boolean other2 = o2.getSortLetters().equals("#");
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
