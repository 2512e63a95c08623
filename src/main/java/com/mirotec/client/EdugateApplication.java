/*
 * At process start this application sets up logging, the push SDK, the image loader and the
 * database, then starts the communication service, resets unsent trees, and last installs
 * CrashHandler. The rest is process-wide static state. User id, verify and user info are read
 * through a FamilyDbQuery built on first use, and settings are loaded once through it. Action
 * target, version, pending state and the communication service are set directly, most writes
 * inside a per-field lock object. reset() clears most of this state, so later reads rebuild the
 * database object and reload from it.
 */
package com.mirotec.client;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;

import com.mirotec.client.database.FamilyDatabase;
import com.mirotec.client.database.DatabaseHelper;
import com.mirotec.client.database.FamilyDbQuery;
import com.mirotec.client.database.family.UnsendTreeDao;
import com.mirotec.client.framework.im.immanager.IMManager;
import com.mirotec.client.framework.object.SettingsInfo;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.network.FamilyCommunicationService;
import com.mirotec.client.ui.util.Logger;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class EdugateApplication extends MultiDexApplication {

	/**
	 * A change of this value is announced by a broadcast from setActionTarget.
	 */
	private static int actionTarget = 0;
	private static Object actionTargetLock = new Object();
	/**
	 * Null until getDatabase is first called with a non-null context, and again after reset().
	 */
	private static FamilyDbQuery database = null;
	/**
	 * -1 until a user id has been loaded from the database.
	 */
	private static int userId = -1;
	private static Object userIdLock = new Object();
	/**
	 * An empty or null value makes getVerify read from the database again.
	 */
	private static String verify = "";
	private static Object verifyLock = new Object();
	private static int pendingState = 0;
	private static Object pendingStateLock = new Object();
	private static int version = 0;
	private static Object versionLock = new Object();
	private static UserInfo userInfo = null;
	private static Object userInfoLock = new Object();
	private static CommunicationService communicationService = null;
	private static Object communicationServiceLock = new Object();
	private static SettingsInfo settingsInfo = null;
	private static Object settingsLock = new Object();
	private static boolean networkAvailable = false;
	private static boolean teacherMode = false;
	private static boolean updating = false;

	public static void setNetworkAvailable(boolean networkAvailable) {
		EdugateApplication.networkAvailable = networkAvailable;
	}

	public static boolean isNetworkAvailable() {
		return EdugateApplication.networkAvailable;
	}

	public static boolean isTeacherMode() {
		return teacherMode;
	}

	public static void setTeacherMode(boolean teacherMode) {
		EdugateApplication.teacherMode = teacherMode;
	}

	public static boolean isUpdating() {
		return updating;
	}

	public static void setUpdating(boolean updating) {
		EdugateApplication.updating = updating;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.init();

		// 初始化SDK
		PushManager.getInstance().initialize(getApplicationContext());

		// 初始化ImageLoader
		initImageLoader(this.getApplicationContext());

		// 初始化数据库
		initDatabase(this.getApplicationContext());

		// 启动通信服务
		startCommunicationService(this.getApplicationContext());

		resetTreeSending(this.getApplicationContext());

		// Installed last; CrashHandler captures the earlier default handler in its constructor, so
		// it forwards crashes to that one.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this
				.getApplicationContext()));
	}

	/**
	 * Caches go under "edugateF/Cache" in the app's own cache directory, with memory 2 * 1024 *
	 * 1024 = 2,097,152 bytes and disk 50 MB in at most 100 files. Four threads run at priority
	 * NORM_PRIORITY - 2 = 3, and LIFO order serves the newest request first.
	 */
	public static void initImageLoader(Context context) {

		if (context != null) {

			File cacheDir = StorageUtils.getOwnCacheDirectory(context,
					"edugateF" + File.separator + "Cache");
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.memoryCache(new WeakMemoryCache())
					.memoryCacheSize(2 * 1024 * 1024)
					.diskCacheSize(50 * 1024 * 1024)
					.diskCacheFileCount(100)
					.threadPoolSize(4)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.diskCache(new UnlimitedDiskCache(cacheDir)).writeDebugLogs()
					.build();

			ImageLoader.getInstance().init(config);
		}
	}

	/**
	 * Opens the writable database once and closes it again, so the helper's first-open work
	 * happens at startup rather than at the first query.
	 */
	private void initDatabase(Context context) {

		if (context != null) {
			DatabaseHelper helper = DatabaseHelper.getInstance(context);
			helper.getWritableDatabase();
			helper.close();
		}
	}

	/**
	 * Both start and stop build the same explicit intent for FamilyCommunicationService; a null
	 * context does nothing.
	 */
	public static void startCommunicationService(Context context) {

		if (context != null) {
			Intent intent = buildServiceIntent(context);
			if (intent != null) {
				context.startService(intent);
			}
		}
	}

	public static void stopCommunicationService(Context context) {

		if (context != null) {
			Intent intent = buildServiceIntent(context);
			if (intent != null) {
				context.stopService(intent);
			}
		}
	}

	private static Intent buildServiceIntent(Context context) {

		return context != null ? new Intent(context,
				FamilyCommunicationService.class) : null;
	}

	private void resetTreeSending(Context context) {

		if (context != null) {
			UnsendTreeDao dao = new UnsendTreeDao(context);
			dao.resetSending();
		}
	}

	public static int getActionTarget() {
		return EdugateApplication.actionTarget;
	}

	/**
	 * Broadcasts only when the value differs. For example, going from 0 to 2 sends an intent with
	 * action_target 2, and a second call with 2 does nothing. A null context still stores the
	 * value but sends no broadcast.
	 */
	public static void setActionTarget(Context context, int target) {

		if (EdugateApplication.actionTarget != target) {
			synchronized (EdugateApplication.actionTargetLock) {
				EdugateApplication.actionTarget = target;
			}
			if (context != null) {
				Intent intent = new Intent(
						"com.edugate.client.action.target.changed");
				intent.putExtra("action_target",
						EdugateApplication.actionTarget);
				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * These aliases route through getActionTarget and setActionTarget, so the same change-only
	 * broadcast rule applies to each of them.
	 */
	public static int getCurrentActionTarget() {
		return EdugateApplication.getActionTarget();
	}

	public static void setCurrentActionTarget(Context context, int target) {
		EdugateApplication.setActionTarget(context, target);
	}

	public static int getActionTargetValue() {
		return EdugateApplication.getActionTarget();
	}

	public static void setActionTargetValue(Context context, int target) {
		EdugateApplication.setActionTarget(context, target);
	}

	/**
	 * After the first creation the context is ignored; before it, a null context returns null.
	 */
	public static FamilyDbQuery getDatabase(Context context) {
		if (context != null && EdugateApplication.database == null) {
			EdugateApplication.database = new FamilyDatabase(context);
		}
		return EdugateApplication.database;
	}

	/**
	 * Each call with a context reloads user info from the database; with a null context the last
	 * cached id, at first -1, is returned.
	 */
	public static int getUserId(Context context) {
		if (context != null && EdugateApplication.getDatabase(context) != null) {
			UserInfo userInfo = EdugateApplication.getDatabase(context)
					.loadUserInfo();
			int userId = userInfo.getUserId();
			if (EdugateApplication.userId != userId) {
				synchronized (EdugateApplication.userIdLock) {
					EdugateApplication.userId = userId;
				}
			}
		}
		return EdugateApplication.userId;
	}

	/**
	 * Loads once while the cached value is empty. A non-empty value stays until setVerify or
	 * reset(); after reset() it is "" again, so the next call with a context reads it from the
	 * database.
	 */
	public static String getVerify(Context context) {
		if (context != null && EdugateApplication.getDatabase(context) != null
				&& (verify == null || verify.isEmpty())) {
			synchronized (EdugateApplication.verifyLock) {
				UserInfo userInfo = EdugateApplication.getDatabase(context)
						.loadUserInfo();
				EdugateApplication.verify = userInfo.getVerify();
			}
		}
		return EdugateApplication.verify;
	}

	public static void setVerify(String verify) {
		synchronized (EdugateApplication.verifyLock) {
			EdugateApplication.verify = verify;
		}
	}

	public static void setPendingState(int state) {
		synchronized (EdugateApplication.pendingStateLock) {
			EdugateApplication.pendingState = state;
		}
	}

	public static int getVersion() {
		return EdugateApplication.version;
	}

	public static void setVersion(int version) {
		synchronized (EdugateApplication.versionLock) {
			EdugateApplication.version = version;
		}
	}

	/**
	 * Reloads on every call with a context; a null context returns whatever was loaded last, which
	 * may be null.
	 */
	public static UserInfo getUserInfo(Context context) {
		if (context != null && EdugateApplication.getDatabase(context) != null) {
			synchronized (EdugateApplication.userInfoLock) {
				EdugateApplication.userInfo = EdugateApplication.getDatabase(
						context).loadUserInfo();
			}
		}
		return EdugateApplication.userInfo;
	}

	public static CommunicationService getCommunicationService() {
		return EdugateApplication.communicationService;
	}

	public static void setCommunicationService(
			CommunicationService communicationService) {
		synchronized (EdugateApplication.communicationServiceLock) {
			EdugateApplication.communicationService = communicationService;
		}
	}

	/**
	 * Loads only when nothing is cached, so later changes need loadSettingsInfo or reset(); a null
	 * context with nothing cached returns null.
	 */
	public static SettingsInfo getSettingsInfo(Context context) {
		if (EdugateApplication.settingsInfo == null) {
			EdugateApplication.loadSettingsInfo(context);
		}
		return EdugateApplication.settingsInfo;
	}

	/**
	 * Forces a reload even when settings are already cached.
	 */
	public static void loadSettingsInfo(Context context) {
		if (context != null && EdugateApplication.getDatabase(context) != null) {
			synchronized (EdugateApplication.settingsLock) {
				EdugateApplication.settingsInfo = EdugateApplication.getDatabase(
						context).loadSettings();
			}
		}
	}

	/**
	 * Leaves the communication service, the network, teacher-mode and updating flags, and
	 * mainHandler untouched. Because database is nulled, the next getDatabase builds a new
	 * FamilyDatabase.
	 */
	public static void reset() {
		EdugateApplication.actionTarget = 0;
		EdugateApplication.database = null;
		EdugateApplication.userId = -1;
		EdugateApplication.verify = "";
		EdugateApplication.version = 0;
		EdugateApplication.pendingState = 0;
		EdugateApplication.userInfo = null;
		EdugateApplication.settingsInfo = null;
		IMManager.destroy();
	}

	/**
	 * Handler() binds to the Looper of the thread that first initialises this class, and throws if
	 * that thread has none.
	 */
	private static Handler mainHandler = new Handler();

	public static Handler getMainHandler() {
		return mainHandler;
	}
}
