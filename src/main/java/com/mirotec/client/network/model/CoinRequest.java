package com.mirotec.client.network.model;

/**
 * A page of the user's coin records (user/coin): max_id and ctype. The tag is the verify token.
 */
public class CoinRequest extends TaggedRequest {

	private int maxId;
	private int coinType;

	public CoinRequest(String verify, int maxId, int coinType) {
		super(verify);
		this.maxId = maxId;
		this.coinType = coinType;
	}

	public int getMaxId() {
		return maxId;
	}

	public int getCoinType() {
		return coinType;
	}
}
