package com.mirotec.client.ui;

/**
 * BaseActivity's tab listener as the contact and notice fragments name it.
 */
public interface TabListener extends BaseActivity.TabListener {
}
