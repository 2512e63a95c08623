package com.mirotec.client.ui;

/**
 * Holds BaseActivity's tab listener under the name the teacher homework list uses.
 */
public class TabController {

	public interface TabListener extends BaseActivity.TabListener {
	}
}
