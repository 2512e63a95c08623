/*
 * Wrapper around one list of AppData entries, stored and returned by reference.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class AppListData
{

	private List<AppData> list;

	public List<AppData> getList()
	{
		return list;
	}

	public void setList(List<AppData> list)
	{
		this.list = list;
	}

}
