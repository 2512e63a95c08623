package com.mirotec.client.framework.object;

/**
 * One student of a class leave detail; nothing reads its members.
 */
public class ClassLeaveDetailStudent {
}
