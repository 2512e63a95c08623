/*
 * Keeps an XMPP push connection alive for the signed-in user, stores incoming chat messages in the
 * local database, raises notifications, and sends chat actions to the server over HTTP. onCreate
 * registers three broadcast receivers and arms two one-shot AlarmManager alarms; each alarm
 * broadcast re-arms itself. The keep-alive alarm either pings the connector or reconnects, and the
 * other pulls unread messages. Push stanzas flow through receiveNewMsg, dispatchMessage and the
 * notification builders, and bound screens receive events through TimedTask callbacks held in
 * listeners under integer keys. Most HTTP calls are posted to a main-looper handler, and their
 * results come back through IMResponseHandler tagged with a numeric request code; the loggedIn and
 * stopped flags gate login, reconnection and restart.
 */
package com.mirotec.client.framework.im.immanager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDbQuery;
import com.mirotec.client.database.dao.VideoTable;
import com.mirotec.client.database.im.Conversations;
import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.database.im.Messages;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.data.MsgItem;
import com.mirotec.client.framework.object.SettingsInfo;
import com.mirotec.client.framework.object.VideoInfo;
import com.mirotec.client.ui.im.ChatActivity;
import com.mirotec.client.ui.util.Logger;
import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.quanenix.tigase.jaxmpp.android.Jaxmpp;
import com.quanenix.tigase.jaxmpp.core.client.BareJID;
import com.quanenix.tigase.jaxmpp.core.client.Connector;
import com.quanenix.tigase.jaxmpp.core.client.SessionObject;
import com.quanenix.tigase.jaxmpp.core.client.connector.StreamError;
import com.quanenix.tigase.jaxmpp.core.client.exceptions.JaxmppException;
import com.quanenix.tigase.jaxmpp.core.client.observer.BaseEvent;
import com.quanenix.tigase.jaxmpp.core.client.observer.Listener;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import com.quanenix.tigase.jaxmpp.j2se.J2SESessionObject;
import com.quanenix.tigase.jaxmpp.lz.client.xmpp.modules.PushModule;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class IMService extends Service
{

    /**
     * Callbacks from bound screens, keyed by TimedTask id. Each notify path looks up one fixed key
     * (for example 1 for new messages, 2 for send results, 3 for recalls), so at most one callback
     * per kind is reached.
     */
    public HashMap<Integer, TimedTask> listeners = new HashMap();
    /**
     * Set to true only by stopService. Once it is true, the alarm receivers stop re-arming
     * themselves and onDestroy no longer restarts the service.
     */
    private boolean stopped = false;
    protected NotificationManager notificationManager;
    private static Jaxmpp xmppClient;
    public FamilyDbQuery settingsHelper;
    /**
     * Wall-clock millis of the last sound or vibration set by applyAlert, or -1 before the first
     * one. It is static, so the two-second throttle covers every notification this process raises.
     */
    public static long lastSoundTime = -1L;
    /**
     * Maps an avatar or logo URL to a downloaded local file. showMessageNotification reuses an
     * entry only while that file still exists on disk.
     */
    public HashMap<String, String> avatarPaths = new HashMap();
    /**
     * Volatile because the keep-alive worker, the startup thread, reconnect threads and XMPP
     * listener callbacks all write it. login and reconnect do nothing while it is true, so a path
     * must clear it before reconnecting.
     */
    private volatile boolean loggedIn = false;
    private long lastReceiveTime = 0;
    /**
     * Delay in milliseconds between keep-alive alarms: 30000 ms, which is 30 seconds.
     */
    private static int keepAliveInterval = 30000;
    private  boolean contactsInitialized = false;
    /**
     * Remote ids of push messages already handled by this instance, narrowed to int. A repeated id
     * is only acknowledged, not stored or dispatched again.
     */
    private HashSet<Integer> receivedMids = new HashSet();

    public IMService.LocalBinder binder = new IMService.LocalBinder();

    /**
     * Shared async HTTP client for every request. The override only delegates to the base
     * implementation.
     */
    private AsyncHttpClient httpClient = new AsyncHttpClient(){
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context)
        {
            return super.newAsyncHttpRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
        }
    };

    /**
     * Created on the main looper in onCreate. Every posted request starts from that thread, so
     * onCreate must run before any method that posts.
     */
    private Handler handler;
    ImExecutor executor;

    /**
     * Fires on each keep-alive alarm. It re-arms the next alarm before doing anything else, so the
     * 30-second chain continues even if this check fails. The liveness check runs on a new thread
     * because keepalive and reconnect do network I/O.
     */
    private final BroadcastReceiver keepAliveReceiver = new BroadcastReceiver()
    {
        public void onReceive(final Context context, Intent intent)
        {
            if(IMService.this.stopped == false)
            {
                IMService.this.scheduleKeepAlive();
                // Before the startup thread has built a client, there is nothing to check. This
                // run is skipped and the next alarm tries again.
                if((xmppClient != null) && (xmppClient.getConnector() != null)) {
                    Thread t = new Thread(){
                        @Override
                        public void run() {
                            super.run();

                            lastReceiveTime = xmppClient.getConnector().getLastRecviceTime();
                            // Worked example: last receive at 100000, now 160000, so the gap is
                            // 60000, below 90000, and a keepalive is sent. With a gap of 95000, or
                            // when loggedIn is false, the connection counts as dead and is
                            // rebuilt. 90000 ms equals three keep-alive intervals.
                            long gaptime = System.currentTimeMillis() - lastReceiveTime;
                            Logger.getInstance().info("IM lastRecviceTime:" + lastReceiveTime + ",gaptime is" + gaptime);
                            if(loggedIn && (gaptime < 90000)) {
                                Logger.getInstance().info("IM alive..");
                                try {
                                    xmppClient.getConnector().keepalive();
                                } catch (Exception e) {
                                    Logger.getInstance().error("IM keep alive failed " + e.getLocalizedMessage());
                                    Logger.getInstance().error("IM login failed " + e.getLocalizedMessage());
                                }
                            } else {
                                // loggedIn must be false before reconnect, because reconnect and
                                // login both return at once while it is true.
                                loggedIn = false;
                                reconnect(context);
                            }
                        }
                    };
                    t.start();

                }else {
                    Logger.getInstance().info("IM keep alive skip because loging in..:");
                }

            } else {
                Logger.getInstance().error("IM stop..");
            }

        }
    };
           
    /**
     * Synchronized on the service together with login, so keep-alive threads and setConnected
     * cannot start two logins at once. It acts only when loggedIn is false. It disconnects the old
     * client and logs any failure; a null client throws inside the try and is logged the same way.
     * The finally block then logs in again only if ChatHelper reports a network.
     */
    public synchronized void reconnect(Context context) {

        if(loggedIn == false ){
            Logger.getInstance().info("IM reconnect..");
            try {
                loggedIn = false;
                xmppClient.disconnect();
            } catch (Exception e) {
                Logger.getInstance().error("IM disconnect failed " + e.getLocalizedMessage());

            } finally {
                if(ChatHelper.isNetworkAvailable(context)) {
                    login();
                }
            }

        }
    }
            
    /**
     * While true, fetchOfflineMessages posts nothing, which keeps at most one unread fetch in
     * flight. This class only ever sets it to true.
     */
    public static boolean syncPending = false;

    /**
     * Posts the unread-message request with request code 14 and local id -1, since no local row is
     * involved. It is called by the 60-second alarm, after a successful login, and when a push
     * reports more unread messages.
     */
    private void fetchOfflineMessages() {
        if (!syncPending)
        {
            final String url = ImUrls.smsUnreadUrl;
            // Parameters are built on the calling thread, so the verify token and version are read
            // now, not when the handler runs the post.
            final RequestParams params = buildBaseParams();
            syncPending = true;
           handler.post(new Runnable(){
               @Override
               public void run()
               {
                   executePostRequest(httpClient, url, params, new IMResponseHandler(IMService.this, Long.valueOf(-1), 14));
               }
           });
        }
    }

    /**
     * Fires on each check-message alarm. It re-arms the next 60-second alarm first, then asks for
     * unread messages.
     */
    private final BroadcastReceiver checkMsgReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            if(IMService.this.stopped == false)
            {
                IMService.this.scheduleCheckNewMsg();
                fetchOfflineMessages();
            } else {
                Logger.getInstance().error("IM stop..");
            }

        }
    };
    /**
     * Read from the package info in onCreate and sent as the version field of every request. It
     * stays null if the package lookup fails.
     */
    protected static String appVersion = null;


    private void loadAppVersion() {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler and executor are created before anything else, because the receivers and the
     * login path both depend on them. Receivers are registered before the alarms are armed, so the
     * first alarm broadcast finds its receiver.
     */
    public void onCreate()
    {
        super.onCreate();
        this.handler = new Handler(getMainLooper());
        executor = new ImExecutor();
        // stopped is false on a new instance, so the full setup runs.
        if(this.stopped == false) {
            receivedMids = new HashSet<Integer>();
            Logger.getInstance().info("IMService onCreate");
            settingsHelper = new FamilyDbQuery(this);

            this.notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));

            loadAppVersion();

            IntentFilter keepAliveFilter = new IntentFilter("com.intent.action.keep_alive");
            registerReceiver(keepAliveReceiver, keepAliveFilter);
            IntentFilter checkMsgFilter = new IntentFilter("com.intent.action.check_new_msg");
            registerReceiver(checkMsgReceiver, checkMsgFilter);


            IntentFilter filter = new IntentFilter();
            filter.addAction("com.edugate.client.action.association.changed");
            this.registerReceiver(associationReceiver, filter);


            this.scheduleKeepAlive();
            this.scheduleCheckNewMsg();
            final Context context = getApplicationContext();

            // Database init, contact loading and the blocking XMPP login run off the main thread.
            // They run in this order: DBHelper init, a one-second wait, contact reload, the
            // update.im broadcast, then login.
            Thread t = new Thread(){
                @Override
                public void run() {
                    super.run();

                    DBHelper.init(context);

                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    IMManager.initContacts(getApplicationContext());
                    ContactRegistry.reset(getApplicationContext());
                    Intent intent = new Intent("com.edugate.client.action.update.im");
                    sendBroadcast(intent);
                    login();
                    // This is set only after login returns, and login can block through a login
                    // attempt plus a 3-second wait.
                    contactsInitialized = true;
                    Logger.getInstance().info("IMService mIMContactInit true");
                }
            };
            t.start();
        }
    }



    /**
     * When contact associations change, contacts are reloaded and the registry is reset. Listeners
     * are told via update.im, and the application is marked as having no network. Failures are
     * caught and logged, so the receiver itself never throws.
     */
    private BroadcastReceiver associationReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.edugate.client.action.association.changed".equals(action))
            {
                Logger.getInstance().debug("update IM contact info");
                try
                {
                    IMManager.initContacts(getApplicationContext());
                    ContactRegistry.reset(getApplicationContext());
                    Intent updateIntent = new Intent("com.edugate.client.action.update.im");
                    IMService.this.sendBroadcast(updateIntent);
                    EdugateApplication.setNetworkAvailable(false);
                }
                catch (Exception e)
                {
                    Logger.getInstance().info("ACTION_ASSOCIATION_CHANGED: " + Logger.getStackTrace(e));
                }
            }
        }
    };



    /**
     * Synchronized and a no-op while loggedIn is true. Each call builds a new Jaxmpp client and
     * replaces the static xmppClient. The bare JID is "p" plus the user id, the verify token is
     * the password, and the same string is the resource. The push module and all three listeners
     * are attached before login, so early events are not missed. In this class it is called only
     * from background threads, because it blocks for the login and, on success, for a further 3
     * seconds before the unread fetch.
     */
    protected synchronized void login() {
        if(loggedIn == false) {
            String jid = String.valueOf(EdugateApplication.getUserId(getApplicationContext()));
            // Worked example: user id 1234 gives the local part "p1234".
            jid = "p" + jid;
            String pwd = EdugateApplication.getVerify(this);

            Logger.getInstance().debug("IM log in " + jid);

            SessionObject sessionObject = new J2SESessionObject();
            sessionObject.setUserProperty("userBareJid", BareJID.bareJIDInstance(jid, "xmpp.example"));
            sessionObject.setUserProperty("password", pwd);
            sessionObject.setUserProperty("resource", jid);

            xmppClient = new Jaxmpp(sessionObject);
            xmppClient.getModulesManager().register(new PushModule(xmppClient.getObservable(), sessionObject, xmppClient.getWriter()));
            xmppClient.setExecutor(executor);

            // Push bodies are JSON parsed into MsgItem. Type 8 recalls the mid carried in the
            // content, and type 9 recalls the parsed message's remote id. Any other type is
            // deduplicated with receivedMids, then stored and dispatched with notification. Both
            // the new and the duplicate path acknowledge the id to the server.
            xmppClient.addListener(PushModule.PushReceived, new Listener() {
                @Override
                public void handleEvent(BaseEvent baseEvent) {
                    handlePush((PushModule.PushEvent) baseEvent);
                }

                public void handlePush(PushModule.PushEvent push) {

                    String body = push.getPush().getBody();
                    Logger.getInstance().debug("IM recieve push msg " + body);
                    MsgItem item = JSON.parseObject(body, MsgItem.class);
                    // type 8 carries the mid of a recalled message
                    if (item.getContent().getType() == 8) {
                        recallMessage(item.getContent().getMid());
                    } else {
                        Messages message = ChatHelper.parseMsgItem(item, IMService.this);


                        if (item.getContent().getType() == 9) {

                            recallMessage(message.getRemote_id());
                        } else {

                            long mid = message.getRemote_id().longValue();
                            // A duplicate is still acknowledged, but it is not stored or
                            // dispatched a second time.
                            if (receivedMids.contains((int) mid)) {

                                Logger.getInstance().info("IMService revieve useless msg:" + mid);
                                ArrayList<Long> ids = new ArrayList<Long>();
                                ids.add(message.getRemote_id());
                                IMService.this.ackMessages(ids);
                            } else {
                                receivedMids.add((int) mid);
                                IMService.this.receiveNewMsg(message, item.getUser().getName(), item.getUser().getTypes(), true);
                                ArrayList<Long> ids = new ArrayList<Long>();
                                ids.add(message.getRemote_id());
                                IMService.this.ackMessages(ids);
                                // Worked example: unread_num 3 means this push brought one message
                                // and more are waiting, so the unread list is fetched. A value of
                                // 1 triggers no fetch.
                                if (item.getUnread_num() > 1) {
                                    fetchOfflineMessages();
                                }
                            }
                        }
                    }
                }
            });



            // Group-chat messages are only logged; nothing is stored or dispatched from this
            // listener.
            xmppClient.addListener(MucModule.MucMessageReceived, new Listener() {
                @Override
                public void handleEvent(BaseEvent baseEvent) {
                    handleMucMessage((MucModule.MucEvent) baseEvent);
                }

                public void handleMucMessage(MucModule.MucEvent push) {
                    Message m = push.getMessage();
                    String roomName = push.getRoom().getRoomJid().getLocalpart();
                    String body = m.getAsString();
                    Logger.getInstance().debug("IM recieve push group msg " + body);
                }
            });

            // A conflict stream error is only printed and leaves loggedIn unchanged. Any other
            // termination clears loggedIn, so the next keep-alive alarm reconnects.
            xmppClient.addListener(Connector.StreamTerminated, new Listener() {
                @Override
                public void handleEvent(BaseEvent baseEvent) {
                    handleStreamTerminated((Connector.ConnectorEvent) baseEvent);
                }

                public void handleStreamTerminated(Connector.ConnectorEvent se) {
                    StreamError error = se.getStreamError();
                    if (error == StreamError.conflict) {
                        System.out.println(se.getType());
                    } else {
                        Logger.getInstance().error("IM connect error:" + se.toString());
                        loggedIn = false;
                    }
                }
            });

            loginJaxmpp();
            if(loggedIn) {

                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                fetchOfflineMessages();
            }
        }
    }




    /**
     * loggedIn becomes true only when login returns without a JaxmppException. On that exception
     * it is cleared and logged; other exceptions propagate to the caller.
     */
    private void loginJaxmpp()
    {

       try {

           xmppClient.login(true);
           loggedIn = true;
           Logger.getInstance().debug("IM login success ");
       } catch (JaxmppException e) {

           loggedIn = false;
           Logger.getInstance().error("IM login failed " + e.getLocalizedMessage());
       }
    }

    /**
     * Cancels any pending keep-alive alarm, then sets a single one 30 seconds ahead, so only one
     * is ever pending. Type 0 is AlarmManager.RTC, which uses wall-clock time and does not wake
     * the device. Both schedulers use request code 0, but their intents have different actions, so
     * their PendingIntents stay distinct.
     */
    private void scheduleKeepAlive()
    {
        AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("com.intent.action.keep_alive"), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pi);
        alarmMgr.set(0, System.currentTimeMillis() + keepAliveInterval, pi);
    }

    /**
     * Same pattern as the keep-alive alarm, but 60000 ms ahead, so unread messages are checked
     * about once a minute.
     */
    private void scheduleCheckNewMsg()
    {
        AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("com.intent.action.check_new_msg"), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pi);
        alarmMgr.set(0, System.currentTimeMillis() + 60000L, pi);
    }

    /**
     * Messages sent by the current user are ignored, and so is a message whose remote id is
     * already in the database. Otherwise the conversation id is resolved or created by ChatHelper,
     * written onto the message, and the message is stored before it is dispatched.
     */
    public void receiveNewMsg(Messages message, String name, int userType, boolean shouldNotify)
    {
        Logger.getInstance().info("IMService revieveNewMsg:" + message.getContent() + ",name:" + name + " notify:" + shouldNotify);
        if (!message.getFrom_contact_id().equals(EdugateApplication.getUserId(this))) {

            if(DBHelper.getInstance().getMsgByMid(message.getRemote_id(), this)!=null) {
                Logger.getInstance().info("IMService revieve useless msg:" + message.getRemote_id());

            } else {
                long cid = ChatHelper.getConversationIdFor(message, userType, name, this);
                message.setConversation_ID(cid);

                DBHelper.getInstance().insertMessage(message);

                dispatchMessage(message, cid, shouldNotify);
            }
        }
    }

    /**
     * The listener under key 1 holds, in getTime, the conversation it is showing, and -1 matches
     * every conversation. In the matching case, unread is not increased, only the generic alert
     * plays, and the last-read id advances. With -1, with another conversation, or with no
     * listener, unread goes up by one and a full notification is shown when shouldNotify is set.
     * Key 21 is then told about every message.
     */
    private void dispatchMessage(final Messages message, long cid, boolean shouldNotify) {
        TimedTask listener = listeners.get(Integer.valueOf(1));
        MessageLoader loader = ConversationManager.getInstance(getApplicationContext()).getConversationById(message.getConversation_ID());

        // For a message of type 1, a non-empty ext_info is copied into the conversation's draft.
        if (message.getMessage_type() == 1) {
            if (!TextUtils.isEmpty(message.getExt_info())) {
                loader.setDraft(message.getExt_info());
            }
        }

        if (listener != null) {
            if (listener.getTime() == cid) {

                loader.getAllMessages().add(message);
                listener.execute(message, Long.valueOf(cid));

                // This is skipped when the conversation is muted, for message type 6, or when
                // shouldNotify is false.
                if(!ContactRegistry.isMuted(loader.getConversation().getOpposite_id(), loader.getConversation().getConversation_type(), this) &&
                        ((message.getMessage_type() != 6 ) && shouldNotify ) ){
                    showGenericNotification();
                }

                // Worked example: the listener shows conversation 42, and a message arrives with
                // remote id 900 while the latest known is 880. The last-read id becomes 900, so
                // the message does not later count as unread.
                if (message.getRemote_id() > ChatHelper.getLatestRemoteId(cid)) {
                    ChatHelper.updateLastReadMsg(cid, message.getRemote_id().longValue());
                }

            } else if (listener.getTime() == -1) {

                increaseUnread(cid, 1);
                loader.getAllMessages().add(message);
                listener.execute(message, Long.valueOf(cid));
                if (shouldNotify) {
                    showMessageNotification(message, loader, false);
                }
            } else {

                increaseUnread(cid, 1);
                loader.getAllMessages().add(message);
                if (shouldNotify) {
                    showMessageNotification(message, loader, false);
                }
                listener.execute(message, Long.valueOf(cid));
            }
        } else {
            increaseUnread(cid, 1);
            loader.getAllMessages().add(message);
            if (shouldNotify) {
                showMessageNotification(message, loader, false);
            }
        }
        listener = listeners.get(Integer.valueOf(21));
        if (listener != null) {
            listener.execute(new Object[]{message, Long.valueOf(cid)});
        }
    }

    /**
     * Joins the ids with commas, for example [11, 12, 13] becomes "11,12,13", and posts them as
     * mids with request code 13. An empty list sends nothing.
     */
    public void ackMessages(ArrayList<Long> mids)
    {
        if (mids.size() != 0)
        {
            String midStr="";
            for (Long mid:mids)
            {
                if(midStr.length()>0){
                    midStr+=",";
                }
                midStr+=mid;
            }
            final String url = ImUrls.smsReadUrl;
            final RequestParams params = buildBaseParams();
            params.add("mids", midStr);

            handler.post(new Runnable(){

                @Override
                public void run()
                {
                    executePostRequest(httpClient, url, params, new IMResponseHandler(IMService.this, Long.valueOf(-1), 13));
                }
            });

        }
    }

    /**
     * An empty notification that only carries the alert settings. It always uses id -1, so
     * repeated calls replace the same notification.
     */
    private void showGenericNotification()
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        Notification n = mBuilder.build();

        com.mirotec.client.framework.object.SettingsInfo s = this.settingsHelper.loadSettings();
        applyAlert(n, s, false);
        this.notificationManager.notify(-1, n);
    }

    /**
     * Returns without notifying for a muted conversation or a type 6 message. In group chats
     * (chat_type 2), the title is the class or group name and the ticker names the sender: the
     * teacher's name if the sender is a known teacher, otherwise the child display name. For other
     * chats, conversation type 21 switches the lookups to teacher mode. The notification id is the
     * conversation id, so each conversation keeps one notification that newer messages replace.
     */
    private void showMessageNotification(Messages message, MessageLoader mloader, boolean suppressAlert) {
        if (ContactRegistry.isMuted(mloader.getConversation().getOpposite_id(), mloader.getConversation().getConversation_type(), this)) {
            return;
        }

        if (message.getMessage_type() == 6) {
            return;
        }
        SettingsInfo s = settingsHelper.loadSettings();

        String content = ChatHelper.getMessageSummary(message, this);

        CharSequence name = null;
        CharSequence ticker = null;
        String iconUrl = null;
        boolean isReceiverTeacher = false;

        if (message.getChat_type() == 2) {

            name = ContactRegistry.getClassOrGroupName(mloader.getOppositeId(), mloader.getConversation().getConversation_type());
            CharSequence from =name;
            if (ContactRegistry.hasTeacher(message.getFrom_contact_id().intValue())) {
                from = ContactRegistry.getTeacherOrParentName(message.getFrom_contact_id().intValue(),true);
            } else {
                from = ContactRegistry.getChildDisplayName(message.getFrom_contact_id().intValue(), mloader.getOppositeId(),false);
            }
            ticker = from + ":" + content;
            iconUrl = ContactRegistry.getClassOrGroupLogo(mloader.getOppositeId(), mloader.getConversation().getConversation_type());

        } else {

            if (mloader.getConversation().getConversation_type() == 21) {

                isReceiverTeacher = true;
            }
            iconUrl = ContactRegistry.getAvatar(message.getFrom_contact_id().intValue(),isReceiverTeacher);
            name = ContactRegistry.getTeacherOrParentName(mloader.getOppositeId(),isReceiverTeacher);
            ticker = name + ":" + content;
        }
        // With more than one unread message, the ticker is prefixed with the unread count in
        // brackets.
        if (mloader.getUnread() > 1) {
            ticker = "[" + mloader.getUnread() + "条]" + ticker;
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        // When the icon setting is 0, no icon, text or tap intent is set, and only the alert
        // fields are applied.
        if (s.getIsNotificationIcon() != 0)
        {
            String path = null;

            // The cached path is used only if its file still exists. Otherwise ChatHelper
            // downloads the image for this conversation, and the path is cached only when the file
            // is actually present.
            if ((avatarPaths.containsKey(iconUrl)) && (new File(avatarPaths.get(iconUrl)).exists()))
            {
                path = avatarPaths.get(iconUrl);
                mBuilder.setLargeIcon(BitmapFactory.decodeFile(path));
            }
            else
            {
                path = ChatHelper.downloadVoiceFile(iconUrl, this,(int)(long)message.getConversation_ID());
                if ((path != null) && (new File(path).exists()))
                {
                    mBuilder.setLargeIcon(BitmapFactory.decodeFile(path));
                    avatarPaths.put(iconUrl, path);
                }
            }


            mBuilder.setSmallIcon(getApplicationInfo().icon).setContentText(ticker).setContentTitle(name).setAutoCancel(true);

            RemoteViews rv = new RemoteViews(getPackageName(), R.layout.layout_item_msg);
            rv.setImageViewBitmap(R.id.contactitem_avatar_iv, BitmapFactory.decodeFile(path));

            rv.setTextViewText(R.id.txt_name,name);
            rv.setTextViewText(R.id.txt_content,ticker);
            mBuilder.setTicker(ticker);

            //Create the intent thats fired when the notification is tapped
            Intent intent = new Intent(this,ChatActivity.class);
            // NEW_TASK is required when starting an activity from a service context.
            // REORDER_TO_FRONT brings an existing ChatActivity forward instead of stacking a new
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            int conversationId = mloader.getOppositeId();
            // Group chats are opened with TYPE 2 and the group name; single chats use TYPE 1 and
            // the teacher or parent name, with teacher mode taken from the conversation type.
            if (mloader.isGroupChat()) {
                intent.putExtra("TYPE", 2);
                intent.putExtra("NAME", ContactRegistry.getClassOrGroupName(conversationId, mloader.getConversation().getConversation_type()));
                intent.putExtra("User_NAME", ContactRegistry.getClassOrGroupName(conversationId, mloader.getConversation().getConversation_type()));

            } else {
                intent.putExtra("NAME", ContactRegistry.getTeacherOrParentName(conversationId, isReceiverTeacher));
                intent.putExtra("TYPE", 1);
                intent.putExtra("User_NAME", ContactRegistry.getTeacherOrParentName(conversationId, isReceiverTeacher));
            }
            intent.putExtra("User_ID", conversationId);
            intent.putExtra("CONVERSATION_ID", mloader.getConversationId());
            intent.putExtra("FROM",1);


            // Using the conversation id as the request code keeps one PendingIntent per
            // conversation, and FLAG_UPDATE_CURRENT refreshes its extras on each new message.
            PendingIntent pi = PendingIntent.getActivity(this, (int)(long)message.getConversation_ID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pi);

            if (Build.VERSION.SDK_INT >= 21) {

                mBuilder.setFullScreenIntent(null,true);
            }
        }

        Notification n = mBuilder.build();
        applyAlert(n, s, suppressAlert);
        notificationManager.notify((int)(long) message.getConversation_ID(), n);
    }

    //sound and vibration at most once every 2 seconds
    private void applyAlert(Notification n, SettingsInfo s, boolean suppressAlert) {
        boolean shouldNotify = ChatHelper.isIntervalExceeded(new Date().getTime(), IMService.lastSoundTime, 2000);
        if (!shouldNotify || ChatHelper.isInDndPeriod(s) || suppressAlert) {
            n.sound = null;
            n.vibrate = null;
        } else {
            if (s.getIsSoundRemind() == 1) {
                n.sound = Uri.parse("android.resource://" + this.getPackageName() + "/2131099650");
            }



            if (s.getIsVibrateRemind() == 1) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            }
            IMService.lastSoundTime = new Date().getTime();
        }
    }



    /**
     * Adds incrementBy to the stored new-message count of conversation cid; a negative value
     * lowers it. The conversation row is expected to exist.
     */
    private void increaseUnread(long cid, int incrementBy)
    {

        Conversations conversation = DBHelper.getInstance().getConversationsDao().load(cid);
        conversation.setNew_message_count(conversation.getNew_message_count() + incrementBy);
        DBHelper.getInstance().updateConversation(conversation);
    }

    /**
     * The base implementation returns a sticky start mode, so the system recreates the service
     * after killing it.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return super.onStartCommand(intent, 1, startId);
    }


    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * In-process binding: getService hands the bound client a direct reference to this service.
     */
    public class LocalBinder extends Binder
    {
        public LocalBinder() {}
        public IMService getService() {
            return IMService.this;
        }
    }

    /**
     * A recall for an unknown remote id does nothing. The stored row becomes type 101, and its
     * content becomes a notice naming the sender: the group sender, or the opposite party in a
     * single chat. Worked example: last read 500 and recalled mid 520 means the message was
     * counted as unread, so unread drops by one. If the latest incoming message, say 530, is still
     * above 500, its notification is rebuilt silently; otherwise the conversation's notification
     * is cancelled.
     */
    public void recallMessage(long mid)
    {
        Logger.getInstance().info("收到撤回消息请求:" + mid);
        Messages messages = DBHelper.getInstance().getMessageByRemoteId(mid);

        if (messages != null) {
            MessageLoader mloader = ConversationManager.getInstance(getApplicationContext()).getConversationById(messages.getConversation_ID());
            boolean isReceiverTeacher = false;
            if (mloader.getConversation().getConversation_type() == 21) {
                isReceiverTeacher = true;
            }
            CharSequence name = "";
            if (mloader.getConversation().getChat_type() == 2) {

                name = ContactRegistry.getTeacherOrParentName(messages.getFrom_contact_id().intValue(),isReceiverTeacher);
            } else {
                name = ContactRegistry.getTeacherOrParentName(mloader.getOppositeId(),isReceiverTeacher);
            }

            messages.setMessage_type(101);
            messages.setContent(getResources().getString(R.string.someone_recall_a_messsage,name));
            DBHelper.getInstance().getMessagesDao().update(messages);

            long cid = messages.getConversation_ID();
            TimedTask listener = listeners.get(Integer.valueOf(3));

            Long lastReadMid = mloader.getConversation().getLastReadMsg();
            // Only a recalled message newer than the last-read id was ever counted as unread, so
            // only that case lowers the count.
            if (lastReadMid.longValue() < mid) {
                increaseUnread(cid, -1);
            }
            if (listener != null) {
                if (listener.getTime() == cid) {
                    listener.execute(new Object[] { messages.getId() });
                }  else if (listener.getTime() == -1) {
                    listener.execute(new Object[] { messages.getId() });
                }
            }
            Messages latestIncomingMsg = ChatHelper.getLastIncomingMsg(cid);
            if ((latestIncomingMsg != null) && (latestIncomingMsg.getRemote_id() > lastReadMid.longValue())) {
                showMessageNotification(latestIncomingMsg, mloader, true);
            } else {
                this.notificationManager.cancel((int)(long)messages.getConversation_ID());
            }
        }
    }

   /**
    * The single entry point for every POST in this class. It logs the URL and returns the
    * library's request handle.
    */
   protected RequestHandle executePostRequest(AsyncHttpClient client, String url, RequestParams params, ResponseHandlerInterface responseHandler){
           Logger.getInstance().info("executePostRequest url=" + url);
           return  client.post(url, params, responseHandler);
   }

    /**
     * Sends with request code 4 and the local row id, so the response can be matched to this row.
     * For group chats (chat_type 2), to_objid is "0"; otherwise it is the conversation's to_objid.
     * For media messages, type 7 video reads the VideoInfo row whose id is stored in ext_info,
     * sends the video, cover and length, and blanks content. Other media types treat content as a
     * local file path and attach that file. A missing file only prints a stack trace, and the
     * request still goes out without that part.
     */
    public void sendMessage(final Messages message,Conversations conversation)
    {
        Logger.getInstance().info("发送消息:" + message.getContent());
        String content = message.getContent();
        final String url = ImUrls.smsSendUrl;
        RequestParams params = buildBaseParams();
        params.add("objid", "" + EdugateApplication.getActionTargetValue());

        if(conversation.getChat_type() == 2){

            params.add("to_objid", "0");
        } else {
            params.add("to_objid", "" + conversation.getTo_objid());
        }

        params.add("to_id", ""+message.getOpposite_id());
        params.add("to_type", ""+conversation.getConversation_type());
        params.add("content_type", ""+message.getMessage_type());

        if (ChatHelper.isMediaMessage(message))
        {
            if (message.getMessage_type() == 7) {

                content = "";

                final VideoInfo vInfo = new VideoTable(this).queryVideoByRowId(Integer.valueOf(message.getExt_info()).intValue());
                try
                {
                    params.put("video",new File(vInfo.getVideoPath()));
                    params.put("video_cover",new File(vInfo.getVideoCoverPath()));
                    params.add("video_time", vInfo.getVideoSecond() + "");

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {

                File file=null;
                try
                {
                    file = new File(content);
                    params.put("file", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        params.add("content", content);

        // Type-specific fields: voice_time for type 2 and present_id for type 5, both taken from
        // ext_info. Type 1 sends im_at only when ext_info is non-empty.
        if (message.getMessage_type() == 2) {
            params.add("voice_time", message.getExt_info());
            Log.e("最後發送時長","---------"+message.getExt_info());
        } else if (message.getMessage_type() == 5) {
            params.add("present_id", message.getExt_info());
        } else if (message.getMessage_type() == 1) {
            if(!TextUtils.isEmpty(message.getExt_info())) {
                params.add("im_at", message.getExt_info());
            }
        }

        handler.post(new Runnable(){

            @Override
            public void run()
            {
                executePostRequest(httpClient, url, params, new IMResponseHandler(IMService.this, message.getId(), 4));
            }
        });
    }

    /**
     * Uses the same addressing fields as sendMessage, but sends only the content with request code
     * 17, with no media or type-specific extras.
     */
    public void sendGiftNotice(final Messages message,Conversations conversation)
    {
        Logger.getInstance().info("发送领取礼物通知:" + message.getContent());
        String content = message.getContent();
        final String url = ImUrls.smsSendUrl;
        RequestParams params = buildBaseParams();
        params.add("objid", "" + EdugateApplication.getActionTargetValue());
        if(conversation.getChat_type() == 2){

            params.add("to_objid", "0");
        } else {
            params.add("to_objid", "" + conversation.getTo_objid());
        }
        params.add("to_id", ""+message.getOpposite_id());
        params.add("to_type", ""+conversation.getConversation_type());
        params.add("content_type", ""+message.getMessage_type());

        params.add("content", content);


        handler.post(new Runnable(){

            @Override
            public void run()
            {
                executePostRequest(httpClient, url, params, new IMResponseHandler(IMService.this, message.getId(), 17));
            }
        });
    }

    /**
     * Posts the message's remote id to the feed URL with request code 18, tagged with the local
     * row id.
     */
    public void receiveGift(final Messages message)
    {
        Logger.getInstance().info("领取礼物:" + message.getContent());

        final String url = ImUrls.smsFeedUrl;
        RequestParams params = buildBaseParams();
        params.add("mid", ""+message.getRemote_id());
        handler.post(new Runnable(){

            @Override
            public void run()
            {
                executePostRequest(httpClient, url, params, new IMResponseHandler(IMService.this, message.getId(), 18));
            }
        });
    }

    /**
     * mid is the local row id and remoteMid is the server id. The row gets status 1 and the server
     * id, then the key 2 listener is told when it shows this conversation or all of them (-1). An
     * unknown row changes nothing and notifies no one.
     */
    protected void updateMsgStatus(Long mid, Long remoteMid)
    {
       Logger.getInstance().debug("mid="+mid);
        Messages m = DBHelper.getInstance().getMessagesDao().load(mid);
        if (m != null) {
            m.setStatus(1);
             m.setRemote_id(remoteMid);
            long cid = m.getConversation_ID();
            DBHelper.getInstance().getMessagesDao().update(m);
            TimedTask listener = listeners.get(Integer.valueOf(2));
            if (listener != null) {
                if (listener.getTime() == cid) {
                    listener.execute(new Object[] { mid });
                } else if (listener.getTime() == -1) {
                    listener.execute(new Object[] { mid });
                }
            }
        }
    }

    /**
     * Keeps one task per id, so registering a new task replaces the older one under the same id.
     */
    public void registerListener(TimedTask task)
    {
        if (listeners.get(Integer.valueOf(task.getId())) != null) {
            listeners.remove(Integer.valueOf(task.getId()));
        }
        listeners.put(Integer.valueOf(task.getId()), task);
    }

    /**
     * Runs on the caller's thread rather than through the handler. It sends the remote id and
     * addressing fields with request code 3, and for group chats to_objid is "0".
     */
    public void withdrawMessage(Messages message,MessageLoader mloader)
    {
        Logger.getInstance().info("撤回消息:" + message.getRemote_id());
        RequestParams params = buildBaseParams();
        params.add("mid", ""+message.getRemote_id());
        params.add("objid", ""+EdugateApplication.getActionTargetValue());

        if(mloader.getConversation().getChat_type() == 2){

            params.add("to_objid", "0");
        } else {
            params.add("to_objid", "" + mloader.getConversation().getTo_objid());
        }


        params.add("to_id", ""+message.getOpposite_id());
        params.add("to_type", ""+mloader.getConversation().getConversation_type());
        executePostRequest(this.httpClient, ImUrls.smsRevokeUrl, params, new IMResponseHandler(this, message.getId(), 3));
    }

    /**
     * When shouldDelete is true, the local row is rewritten as type 101 with the "you recalled"
     * text. The key 3 listener gets the id and the flag in either case, if it shows this
     * conversation or all of them.
     */
    protected void markRecalled(Long mid, boolean shouldDelete)
    {
        Messages m = DBHelper.getInstance().getMessagesDao().load(mid);
        if (m != null) {
            long cid = m.getConversation_ID();
            TimedTask listener = listeners.get(Integer.valueOf(3));
            if (shouldDelete) {

                m.setMessage_type(101);
                m.setContent(getResources().getString(R.string.you_recall_a_messsage));
                DBHelper.getInstance().getMessagesDao().update(m);
            }

            if (listener != null) {
                if (listener.getTime() == cid) {
                    listener.execute(new Object[] { mid, Boolean.valueOf(shouldDelete) });
                } else if (listener.getTime() == -1) {
                    listener.execute(new Object[] { mid, Boolean.valueOf(shouldDelete) });
                }
            }
        }
    }

    /**
     * All three receivers are unregistered here. Unless stopService set stopped, the service
     * immediately starts itself again.
     */
    public void onDestroy()
    {
        Logger.getInstance().error("IMservice destory");
        unregisterReceiver(this.keepAliveReceiver);
        unregisterReceiver(this.checkMsgReceiver);
        this.unregisterReceiver(this.associationReceiver);
        if (!this.stopped)
        {
            Logger.getInstance().error("IMservice restart");
            Intent restartService = new Intent(this, IMService.class);
            startService(restartService);
        }
        else
        {
            Logger.getInstance().error("IMservice won't restart");
        }
        this.settingsHelper = null;
        super.onDestroy();
    }

    public void removeListener(int id)
    {
        listeners.remove(Integer.valueOf(id));
    }

    /**
     * stopped must be set before stopSelf, so that onDestroy skips the restart and any pending
     * alarm broadcast stops re-arming.
     */
    public void stopService()
    {
        this.stopped = true;
        loggedIn = false;
        stopSelf();
    }

    /**
     * Gift list request with request code 15. fetchCoinTotal posts to the same URL with the same
     * parameters and code 16, so only the code tells the two responses apart.
     */
    public void fetchGifts() {
        final String url = ImUrls.persentUrl;
        final RequestParams params = buildBaseParams();
        handler.post(new Runnable(){

            @Override
            public void run()
            {
                executePostRequest(httpClient, url, params, new IMResponseHandler(IMService.this, Long.valueOf(-1), 15));
            }
        });
    }

    public void fetchCoinTotal() {
        final String url = ImUrls.persentUrl;

        final RequestParams params = buildBaseParams();
        handler.post(new Runnable(){

            @Override
            public void run()
            {
                executePostRequest(httpClient, url, params, new IMResponseHandler(IMService.this, Long.valueOf(-1), 16));
            }
        });
    }

    /**
     * Forwards the group-chat disabled flag to the key 19 listener.
     */
    public void notifyGroupChatDisabled(boolean disabled) {
        TimedTask listener = listeners.get(Integer.valueOf(19));
        if (listener != null) {
            listener.execute(new Object[] { Boolean.valueOf(disabled) });
        }
    }

    /**
     * Type is "0" for conversation type 23 and "1" for every other type. It is sent with the
     * opposite id as cg_id and the school id, using request code 19.
     */
    public void requestImStatus(MessageLoader mloader)
    {
        final String url = ImUrls.imStatusGetUrl;
        final RequestParams params = buildBaseParams();

        if (mloader.getConversation().getConversation_type() == 23)
        {

            params.add("type", "0");

        }
        else
        {

            params.add("type", "1");
        }

        params.add("cg_id", mloader.getConversation().getOpposite_id()+"");
        params.add("school_id", mloader.getConversation().getSchoolId()+"");

        handler.post(new Runnable(){

            @Override
            public void run()
            {
                executePostRequest(httpClient, url, params, new IMResponseHandler(IMService.this, Long.valueOf(-1), 19));
            }
        });
    }

    /**
     * Uses the same type, cg_id and school_id rules as requestImStatus. im_status is "1" when
     * disabled and "0" otherwise, with request code 20.
     */
    public void setImStatus(MessageLoader mloader, boolean disabled) {
        final String url = ImUrls.imStatusSetUrl;
        final RequestParams params = buildBaseParams();

        if (mloader.getConversation().getConversation_type() == 23)
        {

            params.add("type", "0");

        }
        else
        {

            params.add("type", "1");
        }
        params.add("cg_id", mloader.getConversation().getOpposite_id()+"");
        params.add("school_id", mloader.getConversation().getSchoolId()+"");
        params.add("im_status", disabled?"1":"0");

        handler.post(new Runnable(){

            @Override
            public void run()
            {
                executePostRequest(httpClient, url, params, new IMResponseHandler(IMService.this, Long.valueOf(-1), 20));
            }
        });
    }

    /**
     * Every HTTP request in this class starts from these fields: the verify token, appVersion
     * (null if it could not be read) and platform "2".
     */
    private RequestParams buildBaseParams() {
        RequestParams params = new RequestParams();
        params.add("verify", EdugateApplication.getVerify(this));

        params.add("version", appVersion);
        params.add("platform", Integer.toString(2));

        return params;
    }

    /**
     * Signals the key 0 listener with -1.
     */
    public void notifyBlacklistChanged() {
        TimedTask listener = listeners.get(Integer.valueOf(0));
        if (listener != null) {
            listener.execute(new Object[] { Integer.valueOf(-1) });
        }
    }

    /**
     * Runs on the caller's thread with request code 10. The addressing rules are the same as
     * withdrawMessage.
     */
    public void requestMessageDelete(Messages message,MessageLoader mloader) {
        final String url = ImUrls.smsDeleteUrl;

        RequestParams params = buildBaseParams();


        params.add("mid", "" + message.getRemote_id());
        params.add("objid", "" + EdugateApplication.getActionTargetValue());

        if(mloader.getConversation().getChat_type() == 2){

            params.add("to_objid", "0");
        } else {
            params.add("to_objid", "" + mloader.getConversation().getTo_objid());
        }


        params.add("to_id", ""+message.getOpposite_id());
        params.add("to_type", ""+mloader.getConversation().getConversation_type());

        executePostRequest(this.httpClient, url, params, new IMResponseHandler(this, Long.valueOf(-1), 10));
    }

    /**
     * to_type is 24 for a group chat, 21 if the opposite party is a known teacher, and 22
     * otherwise. The request runs on the caller's thread with request code 11.
     */
    public void requestConversationClear(MessageLoader mloader) {
        RequestParams params = buildBaseParams();

        params.add("to_id", "" + mloader.getOppositeId());
        if (mloader.isGroupChat())
        {
            params.add("to_type", "24");
        }
        else
        {
            if (ContactRegistry.hasTeacher(mloader.getOppositeId())) {
                params.add("to_type", "21");
            } else {

                params.add("to_type", "22");
            }

        }
        params.add("objid", "" + EdugateApplication.getActionTargetValue());
        if(mloader.getConversation().getChat_type() == 2){

            params.add("to_objid", "0");
        } else {
            params.add("to_objid", "" + mloader.getConversation().getTo_objid());
        }
        final String url = ImUrls.smsClearUrl;
        executePostRequest(this.httpClient, url, params, new IMResponseHandler(this, Long.valueOf(-1), 11));
    }

    /**
     * The argument is only logged. If not logged in, the current client is disconnected on this
     * thread. If logged in, the flag is cleared first, because reconnect acts only when it is
     * false, and the reconnect runs on a new thread. Both paths leave loggedIn false.
     */
    public void setConnected(boolean m) {

        Logger.getInstance().info("IM set m:" + m);
        if(loggedIn == false) {
            loggedIn = false;
            try {
                xmppClient.disconnect();
            } catch (Exception e) {
                Logger.getInstance().error("im disconnect failed " + e.getLocalizedMessage());

            }
        } else {

            loggedIn = false;

            Thread t = new Thread(){
                @Override
                public void run() {
                    super.run();
                    reconnect(getApplicationContext());
                }
            };
            t.start();

        }
    }

    /**
     * Passes the coin total to the key 16 listener.
     */
    public void notifyCoinTotal(int data) {
        TimedTask listener = listeners.get(16);
        if (listener != null)
        {
            listener.execute(data);
        }
    }

    /**
     * Marks the row as sent (status 1) only if it exists, but the key 17 listener is told either
     * way.
     */
    public void markGiftNoticeSent(long mid) {
        Messages m = DBHelper.getInstance().getMessagesDao().load(mid);
        if (m != null) {
            m.setStatus(1);
            DBHelper.getInstance().getMessagesDao().update(m);
        }
        TimedTask listener = listeners.get(17);
        if (listener != null)
        {
            listener.execute(mid);
        }
    }

    /**
     * Passes the claimed gift's id to the key 18 listener.
     */
    public void notifyGiftClaimed(long mid) {
        TimedTask listener = listeners.get(18);
        if (listener != null)
        {
            listener.execute(mid);
        }
    }

    /**
     * Reports the conversation id and an upload status to the key 22 listener.
     */
    public void notifyUploadProgress(long cid, int status) {
        TimedTask listener = listeners.get(22);
        if (listener != null)
        {
            listener.execute(cid, status);
        }
    }

}
