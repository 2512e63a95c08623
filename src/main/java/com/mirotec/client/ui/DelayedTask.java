package com.mirotec.client.ui;

/**
 * BaseActivity's delayed task as the attendance and homework screens name it.
 */
public interface DelayedTask extends BaseActivity.DelayedTask {
}
