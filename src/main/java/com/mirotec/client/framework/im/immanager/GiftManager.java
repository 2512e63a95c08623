/*
 * Keeps a process-wide gift catalogue in static fields: two fixed lists of three gifts each, an id
 * index over both lists, and the user's coin total. initGifts fills the table from built-in values
 * and then asks the IM layer for server data. updateFromData later merges that data by overwriting
 * the names and prices of gifts already in the index. Message-based lookups read a gift id from a
 * message's ext info and fall back to an empty name or zero when the id is unknown.
 */
package com.mirotec.client.framework.im.immanager;

import android.text.TextUtils;

import com.mirotec.client.database.im.Messages;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.data.PersentResponseData;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftManager {
	private static ArrayList<GiftItem> basicGifts = new ArrayList<GiftItem>();
	private static ArrayList<GiftItem> premiumGifts = new ArrayList<GiftItem>();
	/**
	 * Holds the same GiftItem objects as the two lists, so a change made through one is seen
	 * through the other.
	 */
	private static HashMap<Integer,GiftItem> giftsById = new HashMap<Integer, GiftItem>();
	private static int coinTotal = 0;
	
	/**
	 * The built-in table must exist before syncing. fetchGifts does nothing until IMService is
	 * bound.
	 */
	public static void initGifts(){
		populateGifts();
		IMManager.fetchGifts();
	}
	/**
	 * Items are matched by id through giftsById, and only name and coin are overwritten. Images,
	 * ids and list membership stay as built, and coinTotal is replaced with the server's figure.
	 */
	public static void updateFromData(PersentResponseData.PersentData data){
		coinTotal = data.getUser_coin().getCoin_total();
		for(PersentResponseData.PersentData.PersentItem item : data.getPersents()){
			GiftItem gift = giftsById.get(item.getId());
			gift.setName(item.getName());
			gift.setCoin(item.getCoin());
		}
	}
	
	private static void populateGifts(){
		// Clearing first makes repeated calls rebuild the table instead of adding duplicates. It
		// also discards names or prices applied by an earlier sync.
		basicGifts.clear();
		premiumGifts.clear();
		giftsById.clear();
		basicGifts.add(new GiftItem(4, "康乃馨", "", R.drawable.image_carnations,R.drawable.icon_carnations,R.drawable.card_carnations,10));
		basicGifts.add(new GiftItem(5, "奖状", "", R.drawable.image_testimonials,R.drawable.icon_testimonials,R.drawable.card_testimonials,50));
		basicGifts.add(new GiftItem(6, "锦旗", "", R.drawable.image_pennants,R.drawable.icon_pennants,R.drawable.card_pennants,100));

		premiumGifts.add(new GiftItem(1, "生日蛋糕", "", R.drawable.image_cake,R.drawable.icon_cake,R.drawable.card_cake,10));
		premiumGifts.add(new GiftItem(2, "小红花", "", R.drawable.image_red_flower,R.drawable.icon_red_flower,R.drawable.card_flower,50));
		premiumGifts.add(new GiftItem(3, "奖章", "", R.drawable.image_medal,R.drawable.icon_medal,R.drawable.card_medal,100));
		
		for(GiftItem gift : basicGifts){
			giftsById.put(gift.getId(), gift);
		}
		for(GiftItem gift : premiumGifts){
			giftsById.put(gift.getId(), gift);
		}
	}

	/**
	 * Returns the live static list, so callers see later syncs, and changes they make alter the
	 * catalogue itself.
	 */
	public static ArrayList<GiftItem> getBasicGifts() {
		return basicGifts;
	}

	public static HashMap<Integer, GiftItem> getGiftsById() {
		return giftsById;
	}
	
	public static String getGiftName(Messages msg){
		// An empty ext info maps to id 0, which no built-in gift uses, so the result is an empty
		// name. Non-numeric text makes Integer.valueOf throw NumberFormatException.
		int id = TextUtils.isEmpty(msg.getExt_info())?0:Integer.valueOf(msg.getExt_info());
		return getGiftNameById(id);
	}
	public static String getGiftNameById(int id){
		String name = "";
		GiftItem item = giftsById.get(id);
		if(item != null){
			name = item.getName();
		}
		return name;
	}
	public static int getGiftCoin(Messages msg){
		int id = TextUtils.isEmpty(msg.getExt_info())?0:Integer.valueOf(msg.getExt_info());
		return getGiftCoinById(id);
	}
	public static int getGiftCoinById(int id){
		int coin = 0;
		GiftItem item = giftsById.get(id);
		if(item != null){
			coin = item.getCoin();
		}
		return coin;
	}
	
	public static int getGiftIcon(Messages msg){
		int id = TextUtils.isEmpty(msg.getExt_info())?0:Integer.valueOf(msg.getExt_info());
		return getGiftIconById(id);
	}
	public static int getGiftIconById(int id){
		int icon = 0;
		GiftItem item = giftsById.get(id);
		if(item != null){
			icon = item.getIconRes();
		}
		return icon;
	}

	public static int getGiftCard(Messages msg){
		int id = TextUtils.isEmpty(msg.getExt_info())?0:Integer.valueOf(msg.getExt_info());
		return getGiftCardById(id);
	}
	public static int getGiftCardById(int id){
		int icon = 0;
		GiftItem item = giftsById.get(id);
		if(item != null){
			icon = item.getCardRes();
		}
		return icon;
	}
	
	public static int getCoinTotal() {
		return coinTotal;
	}

	public static void setCoinTotal(int coinTotal) {
		GiftManager.coinTotal = coinTotal;
	}
}
