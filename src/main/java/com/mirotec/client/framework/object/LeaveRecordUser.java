package com.mirotec.client.framework.object;

public class LeaveRecordUser {
}
