package com.mirotec.client.framework.adapter;

/**
 * Loads a class's application list (ClassApplicationActivity keeps one; the list now comes
 * through the network callback).
 */
public class AppListLoader {
}
