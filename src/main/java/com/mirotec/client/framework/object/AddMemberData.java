package com.mirotec.client.framework.object;

/**
 * The data of the add-member reply; the app reads none of it.
 */
public class AddMemberData {
}
