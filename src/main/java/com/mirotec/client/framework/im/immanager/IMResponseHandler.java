package com.mirotec.client.framework.im.immanager;

import android.os.Looper;
import android.widget.Toast;

import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.database.im.Messages;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.data.BlackListResponseData;
import com.mirotec.client.framework.im.data.GroupChatStatusResponseData;
import com.mirotec.client.framework.im.data.IMMsgData;
import com.mirotec.client.framework.im.data.IMResponseData;
import com.mirotec.client.framework.im.data.MsgItem;
import com.mirotec.client.framework.im.data.PersentResponseData;
import com.mirotec.client.framework.object.response.BaseResponseData;
import com.mirotec.client.ui.util.Logger;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.http.Header;

/**
 * IM 接口反馈数据的默认处理器，继承自 BaseJsonHttpResponseHandler
 * 按接口类型处理成功与失败的结果
 * 
 */

public class IMResponseHandler extends BaseJsonHttpResponseHandler {

	/** 接口类型 */
	private int type;

	/** 消息ID */
	private Long messageId;

	/** 操作对象 */
	private MessageLoader target;

	/** 服务对象 */
	private IMService service;

	/**
	 * IM 数据接口默认处理器
	 * 
	 * @param service
	 * @param messageId
	 *            消息主键 ID
	 * @param type
	 *            接口类型
	 */
	public IMResponseHandler(IMService service, Long messageId, int type) {
		super(service);
		this.service = service;
		this.messageId = messageId;
		this.type = type;
	}

	/**
	 * 请求成功返回时调用。<br/>
	 * <br/>
	 * 若结果的 err_code 为 0 则按接口类型处理数据，否则按失败处理。
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, Object rawJsonData) {
		handleSuccess(statusCode, headers, rawJsonResponse, (BaseResponseData) rawJsonData);
	}

	public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse,
			BaseResponseData rawJsonData) {
		if(rawJsonData.getErr_code() == 0) {
			try{
			switch (type) {
			// 更新撤回结果
			case 3:
				service.markRecalled(messageId, true);
				break;

			// 更新发送消息状态
			case 4:
				service.updateMsgStatus(messageId, ((IMResponseData) rawJsonData)
								.getData().get(0).getContent().getMid());
				break;

			// 获取未读消息
			case 14:
				Logger.getInstance().debug("IMservice GET_UNREAD_MSG");
				IMService.syncPending = false;
				// 消息解析、通知、全已读提交
				ArrayList<MsgItem> items = ((IMMsgData) rawJsonData).getData()
						.getItems();
				ArrayList<Long> uuids = new ArrayList<Long>();
				if (items != null) {
					// 先按ctime进行排序
					Collections.sort(items, new Comparator<MsgItem>() {

						@Override
						public int compare(MsgItem lhs, MsgItem rhs) {
							return compareByCtime(lhs, rhs);
						}

						public int compareByCtime(MsgItem lhs, MsgItem rhs) {
							long result = (lhs.getContent().getCtime()
									- rhs.getContent().getCtime());
							// 返回负数(前者比后者小)
							return (result >= 0) ? 1 : ((result < 0) ? -1
									: 0);
						}
					});

					try {
						// 每个会话只记录最新一条消息的远程ID
						Map<Long, Long> conversationIds = new HashMap<Long, Long>();
						for (MsgItem item : items) {
							Messages message = ChatHelper.parseMsgItem(
									item, service);
							conversationIds.put(ChatHelper.getConversationIdFor(
									message, item.getUser().getTypes(),
									item.getUser().getName(), service),
									message.getRemote_id());
						}
						for (MsgItem item : items) {
							boolean tag = false;
							Messages message = ChatHelper.parseMsgItem(
									item, service);
							uuids.add(message.getRemote_id());
							// 目前无需处理
							if (item.getContent().getType() == 9 || item.getContent().getType() == 8) {
								continue;
							}
							// 通知新消息
							// 对于同时收到同一个会话的未读消息
							// 只通知最新一条
							for(long key : conversationIds.keySet()){
								if(conversationIds.get(key).equals(message.getRemote_id())){
									Logger.getInstance().debug("Notify message : " + message.getContent());
									tag = true;
									break;
								}
							}
							// 分发本地消息，tag 表示是否通知
							IMManager.receiveNewMsg(message, item
									.getUser().getName(), item.getUser()
									.getTypes(), tag);
						}
					} catch (Exception e) {
						Logger.getInstance().info("Parse unread messages Error: " + Logger.getStackTrace(e));
					} finally {
						// 提交已读
						IMManager.markAsRead(uuids);
					}
				}
				break;

			// 更新金币
			case 16:
				Logger.getInstance().debug("IMservice UPDATE_COIN");
				IMManager.notifyCoinTotal(((PersentResponseData) rawJsonData)
								.getData().getUser_coin().getCoin_total());
				break;
			// 礼物通知
			case 17:
				Logger.getInstance().debug("IMservice GIFT_NOTI");
				IMManager.markGiftNoticeSent(messageId);
				break;
			// 领取礼物
			case 18:
				Logger.getInstance().debug("IMservice GIFT_FEED");
				IMManager.notifyGiftClaimed(messageId);
				break;
			// 初始化礼物
			case 15:
				Logger.getInstance().debug("IMservice INIT_GIFT");
				GiftManager.updateFromData(((PersentResponseData) rawJsonData)
								.getData());
				break;
			// 获取黑名单
			case 7:
				ArrayList<BlackListResponseData.BlackItem> blackitems=((BlackListResponseData) rawJsonData)
						.getData();
				HashSet<Integer> ids=new HashSet<Integer>();
				for(BlackListResponseData.BlackItem item:blackitems)
				{
					ids.add(item.getUid());
				}
				ContactRegistry.setBlockedIds(ids);;
				break;
				// 加入黑名单
				case 8:
					if(Looper.myLooper()==null){Looper.prepare();}
					Toast.makeText(service, R.string.addto_blacklist, Toast.LENGTH_SHORT).show();
					//给自己发送一条系统消息，通知拉黑成功
					MessageFactory.sendSystemMessage(
							service.getResources().getString(R.string.addto_blacklist), target);
					ContactRegistry.setBlocked(target.getOppositeId(), true);
					service.notifyBlacklistChanged();;
					Looper.loop();
					break;
				
				// 移出黑名单
				case 9:
					Logger.getInstance().debug("DEL_BLACK_LIST");
					if(Looper.myLooper()==null){Looper.prepare();}
					Toast.makeText(service, R.string.remove_blacklist_success, Toast.LENGTH_SHORT).show();
					MessageFactory.sendSystemMessage(
							service.getResources().getString(R.string.remove_blacklist_success), target);
					ContactRegistry.setBlocked(target.getOppositeId(), false);
					service.notifyBlacklistChanged();
					Looper.loop();
					break;
				
				// 获取群聊状态
				case 19:
					IMManager.notifyGroupChatDisabled(((GroupChatStatusResponseData) rawJsonData)
							.getData().getIm_status() == 1);
					break;
					
				// 设置群聊状态
				case 20:
					IMManager.notifyGroupChatDisabled(((GroupChatStatusResponseData) rawJsonData)
							.getData().getIm_status() == 1);
					break;
				default:
					Logger.getInstance().error("IM 接口调用成功,type=" + type);
					break;
				}
			} catch (NullPointerException e) {
				// 不应该有此类异常出现
				Logger.getInstance().error("IM 接口调用=" + type + "," + e.getLocalizedMessage());
			}
		} else {
			handleRequestFailure();
		}
	}
	
	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, Object rawJsonData) {
		handleCallback(statusCode, headers, rawJsonResponse, (BaseResponseData) rawJsonData);
	}

	public void handleCallback(int statusCode, Header[] headers, String rawJsonResponse,
			BaseResponseData rawJsonData) { }

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String rawJsonData, Object errorResponse) {
		handleFailure(statusCode, headers, throwable, rawJsonData, (BaseResponseData) errorResponse);
	}
	
	public void handleFailure(int statusCode, Header[] headers, Throwable throwable,
			String rawJsonData, BaseResponseData errorResponse) {
		handleRequestFailure();
	}

	/**
	 * 操作失败，按接口类型处理
	 */
	private void handleRequestFailure() {
		switch (type) {
			// 撤回消息
			case 3:
				Logger.getInstance().error("IM 撤回消息失败");
				service.markRecalled(messageId, false);
				break;
	
			// 更新发送消息状态
			case 4:
				Logger.getInstance().error("IM 发送消息失败");
				Messages message = DBHelper.getInstance().getMessagesDao().load(messageId);
				// 状态 2 为发送中，0 为发送失败
				if (message.getStatus() == 2) {
					long conversationId = message.getConversation_ID();
					message.setStatus(0);
					DBHelper.getInstance().getMessagesDao().update(message);
					// 结束发送进度
					TimedTask timedTask = service.listeners.get(2);
					if (timedTask!=null && (timedTask.getTime()==conversationId 
							|| timedTask.getTime()==-1L)) {
						timedTask.execute(messageId, 0);
					}
				}
				break;
	
			case 14:
				IMService.syncPending = false;
				break;
	
			case 15:
				Logger.getInstance().error("IM 获取礼物失败：" + type);
				break;
	
			case 18:
				Logger.getInstance().error("IM 领取礼物失败：" + type);
				break;
	
			case 17:
				Logger.getInstance().error("IM 发送礼物通知失败：" + type);
				// 操作还原状态
				Messages rm = DBHelper.getInstance().getMessagesDao().load(messageId);
				if (rm.getStatus() == 2) {
					rm.setStatus(0);
					DBHelper.getInstance().getMessagesDao().update(rm);
				}
				break;
			case 7:
				Logger.getInstance().error("IM 获取黑名单失败");
				break;
				
			case 8:
				Toast.makeText(service, "添加黑名单失败", Toast.LENGTH_SHORT).show();
				Logger.getInstance().error("IM 添加黑名单失败");
				break;
			
			case 9:
				Toast.makeText(service, "删除黑名单失败", Toast.LENGTH_SHORT).show();
				Logger.getInstance().error("IM 删除黑名单失败");
				break;
			case 19:
				Logger.getInstance().error("GET_GROUP_CHAT_STATUS FAILED");
				break;
				
			case 20:
				Logger.getInstance().error("SET_GROUP_CHAT_STATUS FAILED");
				break;
				
			default:
				Logger.getInstance().error("IM 接口调用错误,type=" + type);
				break;
		}
	}

	/**
	 * 上传进度，按百分比通知
	 */
	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		super.onProgress(bytesWritten, totalSize);
		IMManager.notifyUploadProgress(messageId, bytesWritten * 100 / totalSize);
	}

	@Override
	protected Object parseResponse(String rawJsonData, boolean isFailure) {
		return parseBody(rawJsonData, isFailure);
	}

	/**
	 * 按接口类型解析返回数据
	 */
	protected BaseResponseData parseBody(String json, boolean isFailure) {
		Logger.getInstance().info("parse data：" + json);
		if(type == 7){
			return JSON.parseObject(json, BlackListResponseData.class);
		} else if (type == 4) {
			return JSON.parseObject(json, IMResponseData.class);
		} else if (type == 14) {
			return JSON.parseObject(json, IMMsgData.class);
		} else if (type == 15 || type == 16) {
			return JSON.parseObject(json, PersentResponseData.class);
		} else {
			if(type==19 || type==20) {
				return JSON.parseObject(json, GroupChatStatusResponseData.class);
			} else
				return JSON.parseObject(json, BaseResponseData.class);
		}
	}
}
