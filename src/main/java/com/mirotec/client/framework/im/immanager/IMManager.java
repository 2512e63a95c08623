package com.mirotec.client.framework.im.immanager;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mirotec.client.database.im.Conversations;
import com.mirotec.client.database.im.Messages;
import com.mirotec.client.ui.util.Logger;

import java.util.ArrayList;

/**
 * Static front for IMService. Every forwarding method does nothing until onServiceConnected has
 * stored the service, so calls made before binding are dropped without error.
 */
public class IMManager {

	private static IMService service;
	private static boolean connected = false;
	private static Context context;
	
	/**
	 * connected is set when binding is requested, not when the binder arrives. A second init is
	 * ignored even while service is still null.
	 */
	public static void init(Context context){
		if(!connected){
			IMManager.context = context;
			startService(context, true);
			connected = true;
		}
		
	}
	
	public static void initContacts(Context context){
		ContactRegistry.init(context);
		
	}
	
	public static void destroy() {
		if(connected){
			connected = false;
			// unbindService needs the context and connection that bindService used, which is why
			// both are kept in static fields.
			context.unbindService(serviceConnection);
			if(service != null){
				service.stopService();
			}
			Logger.getInstance().info("IMManager destory");
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels every notification this app has posted.
			notificationManager.cancelAll();
		}
	}
	
	/**
	 * A null context keeps the one stored earlier. With freshInstall false the service is only
	 * started. Binding, and so the service reference, happens only when it is true.
	 */
	public static void startService(Context context,boolean freshInstall){
		if(context != null){
			IMManager.context = context;
		}
		Intent service = new Intent(IMManager.context, IMService.class);
		IMManager.context.startService(service);
		if(freshInstall){
			IMManager.context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	public static void sendMessage(Messages message,Conversations conversation) {
		if(service != null){
			service.sendMessage(message,conversation);
		}
	}
	
	public static void sendGiftNotice(Messages message,Conversations conversation) {
		if(service != null){
			service.sendGiftNotice(message,conversation);
		}
		
	}

	public static void receiveGift(Messages message) {
		if(service != null){
			service.receiveGift(message);
		}
	}
	public static void registerListener(TimedTask listener) {
		if(service != null){
			service.registerListener(listener);
		}
		
	}

	public static void withdrawMessage(Messages message,MessageLoader conv) {
		if(service != null){
			service.withdrawMessage(message, conv);
		}
	}

	public static void removeListener(int id) {
		if(service != null){
			service.removeListener(id);
		}
	}

	public static void requestMessageDelete(Messages message, MessageLoader conversation){
		if(service != null){
			service.requestMessageDelete(message, conversation);
		}
	}

	public static void openConversation(MessageLoader conversation) {
		if(service != null){
			service.requestImStatus(conversation);
		}
	}

	public static void receiveNewMsg(Messages msg,String receiver,int type,boolean shouldNotify){
		if(service != null){
			service.receiveNewMsg(msg,receiver,type,shouldNotify);
		}
	}

	public static void markAsRead(ArrayList<Long> unreadMsgIDs) {
		if(service != null){
			service.ackMessages(unreadMsgIDs);
		}
	}

	public static void setConnected(boolean connected) {
		if(service != null){
			service.setConnected(connected);
		}
	}
	
	public static void fetchGifts(){
		if(service != null){
			service.fetchGifts();
		}
	}
	
	public static void fetchCoinTotal(){
		if(service != null){
			service.fetchCoinTotal();
		}
	}
	
	public static void notifyCoinTotal(int coinTotal){
		if(service != null){
			service.notifyCoinTotal(coinTotal);
		}
	}

	public static void markGiftNoticeSent(long messageId) {
		if(service != null){
			service.markGiftNoticeSent(messageId);
		}
		
	}
	
	public static void notifyGiftClaimed(long messageId){
		if(service != null){
			service.notifyGiftClaimed(messageId);
		}
	}
	
	public static void notifyUploadProgress(long messageId,int percent){
		if(service != null){
			service.notifyUploadProgress(messageId, percent);
		}
	}
	
	public static void requestImStatus(MessageLoader conv){
		if(service != null){
			service.requestImStatus(conv);
		}
	}
	public static void setImStatus(MessageLoader loader,boolean disabled){
		if(service != null){
			service.setImStatus(loader, disabled);
		}
	}
	
	public static void notifyGroupChatDisabled(boolean disabled){
		if(service != null){
			service.notifyGroupChatDisabled(disabled);
		}
	}
	
	/**
	 * Public and static so that destroy unbinds the same object that init bound.
	 */
	public static ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder serv) {
			// Only an IMService.LocalBinder is accepted; any other binder leaves service
			// unchanged.
			if (serv instanceof IMService.LocalBinder) {
				IMService.LocalBinder binder = (IMService.LocalBinder) serv;
				service = binder.getService();
			}
		}
	};

}
