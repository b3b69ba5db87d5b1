/*
 * Orders models by sort letters, placing "@" first and "#" last, with everything else compared
 * case-insensitively.
 */
package com.pelmenix.sipphone.contact;

import java.util.Comparator;
import java.util.Locale;

public class PinyinComparator implements Comparator<BaseModel> 
{
	@Override
	public int compare(BaseModel model1, BaseModel model2) 
	{
		if (model1.getSortLetters().equals(model2.getSortLetters()))
		{
			return 0;
		}
		else if (model1.getSortLetters().equals("@") || model2.getSortLetters().equals("#"))
		{
			return -1;
		}
		else if (model1.getSortLetters().equals("#") || model2.getSortLetters().equals("@"))
		{
			return 1;
		}
		else
		{
			// For example, "b" against "A" compares "b" with "a" and returns a positive value.
			return model1.getSortLetters().toLowerCase(Locale.getDefault()).
									compareTo(model2.getSortLetters().toLowerCase(Locale.getDefault()));
		}
	}
}
