package com.mirotec.client.framework.object;

/**
 * Holds one coin record, with ids, a title, a time string, a count, a running total and two URL
 * strings. Only the eight-argument constructor is declared, so the class has no no-argument
 * constructor and every instance starts with all eight values supplied. The setters can change
 * each value afterward, one at a time.
 */
public class UserCoinInfo {
	private int coinId;
	private int userId;
	private String title;
	private String ctime;
	private int num;
	private int totalCoin;
	private String earnUrl;
	private String exchangeUrl;
	
	/**
	 * Assigns each argument to the field of the same name. coinId and userId are both int, as are
	 * num and totalCoin, so swapping either pair at a call site still compiles and silently stores
	 * the wrong values.
	 */
	public UserCoinInfo(int coinId, int userId, String title, String ctime,
			int num, int totalCoin, String earnUrl, String exchangeUrl) {
		this.coinId = coinId;
		this.userId = userId;
		this.title = title;
		this.ctime = ctime;
		this.num = num;
		this.totalCoin = totalCoin;
		this.earnUrl = earnUrl;
		this.exchangeUrl = exchangeUrl;
	}
	
	
	public int getCoinId() {
		return coinId;
	}

	public void setCoinId(int coinId) {
		this.coinId = coinId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getTotalCoin() {
		return totalCoin;
	}

	public void setTotalCoin(int totalCoin) {
		this.totalCoin = totalCoin;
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
