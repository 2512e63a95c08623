/*
 * Holds one int coin total, which reads 0 until the setter is called.
 */
package com.mirotec.client.framework.object;

public class UserCoin {
	private int coin_total;

	public int getCoin_total() {
		return coin_total;
	}

	public void setCoin_total(int coin_total) {
		this.coin_total = coin_total;
	}
}
