package com.mirotec.client.framework.object;

/**
 * The user of a leave record; the app reads none of it.
 */
public class LeaveRecordUser {
}
