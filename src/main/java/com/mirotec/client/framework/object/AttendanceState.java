/*
 * Integer codes for attendance states and a lookup for their display strings.
 */
package com.mirotec.client.framework.object;

import android.content.Context;

import com.mirotec.client.family.R;

public class AttendanceState
{
	public static final int NORMAL = 0;
	public static final int LATE = 1;
	public static final int LEAVE = 2;
	public static final int UNEXCUSED_ABSENCE = 3;

	/**
	 * Maps a code to a localized label. LEAVE and UNEXCUSED_ABSENCE share the absence string, and
	 * an unknown code yields an empty string rather than an error.
	 */
	public static String getStateString(Context context, int state)
	{
		String result = "";
		switch (state)
		{
			case NORMAL:
				result = context.getString(R.string.attendance);
				break;
			case LATE:
				result = context.getString(R.string.be_late);
				break;
			case LEAVE:
			case UNEXCUSED_ABSENCE:
				result = context.getString(R.string.absence);
				break;
			default:
				result = "";
				break;
		}
		return result;
	}
}
