/*
 * Stores coin records in the user_coin table of the edugate.family provider. A list of
 * UserCoinInfo is written with one bulkInsert, each row holding coin_id, user_id, title, ctime,
 * num, total_coin, earn_url and exchange_url. deleteCoinsByUser removes every row whose user_id
 * matches; for example, uid 8 gives the clause user_id=8.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.UserCoinInfo;

import java.util.List;

public class UserCoinDao extends BaseTable {

	public UserCoinDao(Context context) {
		super(context);
	}

	public boolean insertCoins(List<UserCoinInfo> coins) {
		ContentValues[] arrayValue = new ContentValues[coins.size()];
		ContentValues values;
		for (int i = 0; i < coins.size(); i++) {
			values = new ContentValues();
			UserCoinInfo coin = coins.get(i);
			values.put("coin_id",
					coin.getCoinId());
			values.put("user_id",
					coin.getUserId());
			values.put("title",
					coin.getTitle());
			values.put("ctime",
					coin.getCtime());
			values.put("num",
					coin.getNum());
			values.put("total_coin",
					coin.getTotalCoin());
			values.put("earn_url",
					coin.getEarnUrl());
			values.put("exchange_url",
					coin.getExchangeUrl());
			arrayValue[i] = values;
		}
		final Uri uri = Uri.parse("content://edugate.family/user_coin");
		return super.bulkInsert(uri, arrayValue);
	}
	
	public boolean deleteCoinsByUser(int uid){
		final Uri uri = Uri.parse("content://edugate.family/user_coin");
		final String selection = "user_id"
				+ "=" + uid;
		return super.delete(uri, selection);
	}

}
