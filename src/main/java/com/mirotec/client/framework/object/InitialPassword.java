package com.mirotec.client.framework.object;

/**
 * The data of the set-password reply; the app reads none of it.
 */
public class InitialPassword {
}
