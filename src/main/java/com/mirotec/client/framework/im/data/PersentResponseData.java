/*
 * Holds the gift-list reply: the base response fields plus a data object with the offered gifts
 * and the user's coin balance. Each gift carries an id, a name and a coin price.
 */
package com.mirotec.client.framework.im.data;

import com.mirotec.client.framework.object.UserCoin;
import com.mirotec.client.framework.object.response.BaseResponseData;

import java.util.List;

/**
 * Reply of the gift (persent) request: the gifts with their prices and the user's coin total.
 */
public class PersentResponseData extends BaseResponseData {

	private PersentData data;

	public PersentData getData() {
		return data;
	}

	public void setData(PersentData data) {
		this.data = data;
	}

	/**
	 * Field names such as user_coin keep the reply's underscored spelling, and the accessors
	 * mirror it as getUser_coin.
	 */
	public static class PersentData {
		private List<PersentItem> persents;
		private UserCoin user_coin;

		public List<PersentItem> getPersents() {
			return persents;
		}

		public void setPersents(List<PersentItem> persents) {
			this.persents = persents;
		}

		public UserCoin getUser_coin() {
			return user_coin;
		}

		public void setUser_coin(UserCoin user_coin) {
			this.user_coin = user_coin;
		}

		public static class PersentItem {
			private int id;
			private String name;
			/**
			 * The gift's price in coins.
			 */
			private int coin;

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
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
		}
	}
}
