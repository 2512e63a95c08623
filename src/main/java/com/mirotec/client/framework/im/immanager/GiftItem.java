/*
 * Holds one gift's id, display name, description, three drawable resource ids and coin price. Only
 * name and coin can change after construction.
 */
package com.mirotec.client.framework.im.immanager;

public class GiftItem {
	private int id;
	private String name;
	private String description;
	private int imageRes;
	private int iconRes;
	private int cardRes;
	private int coin;
	/**
	 * image, icon and card are drawable resource ids stored as given. The description is kept but
	 * has no getter.
	 */
	public GiftItem(int id,String name,String desc,int image,int icon,int card,int coin){
		this.id = id;
		this.name = name;
		this.description = desc;
		this.imageRes = image;
		this.iconRes = icon;
		this.cardRes = card;
		this.coin = coin;
	}
	public int getId(){
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCoin() {
		return coin;
	}
	public void setCoin(int coin) {
		this.coin = coin;
	}
	public int getImageRes() {
		return imageRes;
	}
	public int getIconRes() {
		return iconRes;
	}
	public int getCardRes() {
		return cardRes;
	}
}
