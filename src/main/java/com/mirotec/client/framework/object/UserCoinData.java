/*
 * Groups a coin summary: a more object, a list of item entries, a UserCoin total and two URL
 * strings. Each value is stored by reference and returned as given. The snake_case field user_coin
 * yields accessor names like getUser_coin.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class UserCoinData {
	private UserCoinDataMore more;
	/**
	 * Stays null until setItems is called, so code that iterates it needs a null check.
	 */
	private List<UserCoinDataItem> items;
	private UserCoin user_coin;
	private String earnUrl;
	private String exchangeUrl;

	public UserCoinDataMore getMore() {
		return more;
	}

	public void setMore(UserCoinDataMore more) {
		this.more = more;
	}

	public List<UserCoinDataItem> getItems() {
		return items;
	}

	public void setItems(List<UserCoinDataItem> items) {
		this.items = items;
	}

	public UserCoin getUser_coin() {
		return user_coin;
	}

	public void setUser_coin(UserCoin user_coin) {
		this.user_coin = user_coin;
	}

	public String getEarnUrl() {
		return earnUrl;
	}

	public void setEarnUrl(String earnUrl) {
		this.earnUrl = earnUrl;
	}

	public String getExchangeUrl() {
		return exchangeUrl;
	}

	public void setExchangeUrl(String exchangeUrl) {
		this.exchangeUrl = exchangeUrl;
	}

}
