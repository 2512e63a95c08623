package com.mirotec.client.framework.object;

/**
 * The paging part of the coin records; the app reads none of it.
 */
public class UserCoinDataMore {
}
