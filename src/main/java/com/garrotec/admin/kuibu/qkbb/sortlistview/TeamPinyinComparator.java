/*
 * Plain letters compare as strings; nulls and the "@" and "#" markers are settled by the branches
 * below.
 */
package com.garrotec.admin.kuibu.qkbb.sortlistview;

import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;

import java.util.Comparator;

/**
 * 比较器，按拼音首字母排序，"@"排在最前，"#"排在最后；同 PinyinComparator，用于队伍成员
 */
public class TeamPinyinComparator implements Comparator<friendFormap>
{

	@Override
	public int compare(friendFormap o1,friendFormap o2)
	{
		// Example: "#" vs "A" passes this test, and the inner check then returns 1. "@" vs "A"
		// fails it and falls through to -1, and "@" vs "@" gives 0.
		if(o1!=null&&o2!=null&&o1.getSortLetters()!=null&&o2.getSortLetters()!=null
				&&!o1.getSortLetters().equals("@")
				&&!o2.getSortLetters().equals("#"))
		{
			if(!o1.getSortLetters().equals("#")
					&&!o2.getSortLetters().equals("@"))
			{
				//按首字母比较
				return o1.getSortLetters().compareTo(
						o2.getSortLetters());
			} else
			{
				return 1;
			}
		} else if(o1!=null&&o2!=null&&o1.getSortLetters()!=null
				&&o1.getSortLetters().equals(o2.getSortLetters()))
		{
			return 0;
		} else
		{
			return -1;
		}

	}
}
