/*
 * Attendance notice content: the child's data, two text fields and a from/to range. The dates are
 * kept as raw strings, with no parsing or validation here.
 */
package com.mirotec.client.framework.object;

public class AttendNotiContentData
{
	private AttendStudentData child_info;

	private String index_words;

	private String notice_words;

	private String from_date;

	private String to_date;

	public AttendStudentData getChild_info()
	{
		return child_info;
	}

	public void setChild_info(AttendStudentData child_info)
	{
		this.child_info = child_info;
	}

	public String getIndex_words()
	{
		return index_words;
	}

	public void setIndex_words(String index_words)
	{
		this.index_words = index_words;
	}

	public String getNotice_words()
	{
		return notice_words;
	}

	public void setNotice_words(String notice_words)
	{
		this.notice_words = notice_words;
	}

	public String getFrom_date()
	{
		return from_date;
	}

	public void setFrom_date(String from_date)
	{
		this.from_date = from_date;
	}

	public String getTo_date()
	{
		return to_date;
	}

	public void setTo_date(String to_date)
	{
		this.to_date = to_date;
	}

}
