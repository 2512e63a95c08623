/*
 * Keeps one stored application's id, name, icon and url together with the owning school or child
 * id. Fields are set one by one and read back unchanged.
 */
package com.mirotec.client.framework.object;

/**
 * A row of the application box table: an application kept per school or child.
 */
public class ApplicationBoxInfo {
	private String appIcon;
	private int appId;
	private String appName;
	private String appUrl;
	/**
	 * One int serves for either a school id or a child id. Nothing in this class records which
	 * kind it holds, so callers must know from context.
	 */
	private int schoolIdOrChildId;

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public int getSchoolIdOrChildId() {
		return schoolIdOrChildId;
	}

	public void setSchoolIdOrChildId(int schoolIdOrChildId) {
		this.schoolIdOrChildId = schoolIdOrChildId;
	}
}
