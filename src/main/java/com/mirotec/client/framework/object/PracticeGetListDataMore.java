package com.mirotec.client.framework.object;

/**
 * The paging part of the practice list; the app reads none of it.
 */
public class PracticeGetListDataMore {
}
