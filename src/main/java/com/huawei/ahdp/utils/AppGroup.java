/*
 * A named group heading, shown as a group row by AppExpandListAdapter.
 */
package com.huawei.ahdp.utils;

public final class AppGroup
{
	private String name;
	
	public final String getName()
	{
		return name;
	}
	
	public final void setName(String name)
	{
		this.name = name;
	}
}
