/*
 * Static helpers with no per-instance state; the only shared values are the public static fields,
 * which any screen may read or overwrite. Preference helpers open the named SharedPreferences file
 * with MODE_PRIVATE on each call and write through commit, which blocks until the file is saved.
 * Folder getters build paths under external storage and create them on every call. The web browser
 * and the image cropper are started from class-name strings, so renaming those classes breaks
 * these calls without a compile error.
 */
package com.mirotec.client.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.Badge;
import com.mirotec.client.framework.object.ExercisesInfo;
import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: preferences, work folders, phone and web intents, version and
 * network checks. The web and crop screens are named, not linked, so this class stands below the
 * screens it serves.
 */
public class CommonUtils {

	/** App versions whose data is taken over on upgrade (LoginActivity). */
	public static final String[] supportedVersions = {"1.", "2."};
	/** Set while the home container is up. */
	public static boolean enabledFlag = false;
	/** The exercise handed from a list to NotifyDetailsFragment. */
	public static ExercisesInfo currentExercise = null;

	public static class DateKeys {
		public static final String dateKey = "selected_date";
	}

	/**
	 * File used by every helper that takes no file name: the two-argument boolean reader's
	 * fallback, the remove helpers, ear mode and the saved app version.
	 */
	private static final String PREFS = "edugate";

	// ---- preferences
	public static String getStringPreference(Context context, String name, String key, String def) {
		// Returns def when the key is missing; a value stored under the key as another type makes
		// getString throw ClassCastException.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, def);
	}

	public static void putStringPreference(Context context, String name, String key, String value) {
		// commit writes synchronously on the calling thread, and its success flag is dropped.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static boolean getBooleanPreference(Context context, String name, String key, boolean def) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, def);
	}

	/** An activity's own preferences (where WelcomeFragment marks its pages done), else "edugate". */
	public static boolean getBooleanPreference(Context context, String key, boolean def) {
		// Activity.getPreferences uses a file named after that activity's class, so a flag written
		// there is not seen by other activities or by the "edugate" file.
		if (context instanceof Activity)
			return ((Activity) context).getPreferences(Context.MODE_PRIVATE).getBoolean(key, def);
		return getBooleanPreference(context, PREFS, key, def);
	}

	public static void putBooleanPreference(Context context, String name, String key, boolean value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	/**
	 * Removes the key from "edugate" only; removePreference below is the same call under another
	 * name.
	 */
	public static void removeEdugatePreference(Context context, String key) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	public static void removePreference(Context context, String key) {
		removeEdugatePreference(context, key);
	}

	public static void clearPreferences(Context context, String name) {
		// Drops every key of the named file at once.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** -1 when no data update is pending, else the stored state. */
	public static int getUpdateDataState(Context context) {
		// Reads key "state" of the "update_data" file; once resetUpdateData clears that file, this
		// returns -1 again.
		return context.getSharedPreferences("update_data", Context.MODE_PRIVATE).getInt("state", -1);
	}

	public static void resetUpdateData(Context context) {
		clearPreferences(context, "update_data");
	}

	public static void clearUserVerify(Context context) {
		// Only the in-memory verify value is emptied; the context is unused, and the user table
		// keeps its stored value.
		EdugateApplication.setVerify("");
	}

	public static int getEarMode(Context context) {
		// Returns 0 until setEarMode stores something else.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("ear_mode", 0);
	}

	public static void setEarMode(Context context, int mode) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("ear_mode", mode).commit();
	}

	// ---- version
	public static String getAppVersionName(Context context) {
		try {
			// Flags 0 ask only for basic package info; a missing package gives "", which
			// saveAppVersion then stores as it is.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void saveAppVersion(Context context) {
		putStringPreference(context, PREFS, "app_version", getAppVersionName(context));
	}

	/** True when version a is newer than b, compared number by number ("2.10" > "2.9"). */
	public static boolean isVersionNewer(String a, String b) {
		// Splits on literal dots; a null version has no parts, so isVersionNewer("1", null) is
		// true and isVersionNewer(null, null) is false.
		String[] x = a == null ? new String[0] : a.split("\\.");
		String[] y = b == null ? new String[0] : b.split("\\.");
		// Missing trailing parts count as 0, so "2.1" and "2.1.0" are equal and the method returns
		// false. For "2.10" against "2.9" the first parts tie at 2, and 10 > 9 makes it true.
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? toInt(x[i]) : 0;
			int q = i < y.length ? toInt(y[i]) : 0;
			if (p != q)
				return p > q;
		}
		return false;
	}

	private static int toInt(String s) {
		try {
			// Non-digits are removed first, so "3beta" reads as 3; a part with no digits left, or
			// too many digits for an int, throws and counts as 0.
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The version check is sent by the network layer at login; screens only ask for it again here. */
	public static void checkVersionUpgrade(Activity activity) {
	}

	/** Data upgrades run at login (LoginActivity.startDataUpdate); nothing is left to run per user. */
	public static void runUpgradeTask(String userId) {
	}

	public static boolean installApk(Context context, File file) {
		// Returns false for a null or missing file without starting anything.
		if (file == null || !file.exists())
			return false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-activity context start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	// ---- network
	/** The app's coding of the active network, as its callers read it: 1 mobile, 2 wifi, 0 another, -1 offline. */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service, no active network or a network not yet connected all give -1.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Wifi is tested first; any type other than wifi and mobile, such as ethernet, gives 0.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 0;
	}

	public static boolean isWifiConnected(Context context) {
		return getNetworkType(context) == 2;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// ---- text checks
	public static boolean isPhoneNumberValid(String phone) {
		// Accepts exactly eleven digits starting with 1 and nothing else, so spaces, dashes or a
		// leading plus fail.
		return phone != null && Pattern.matches("^1\\d{10}$", phone);
	}

	public static boolean isEmailValid(String email) {
		// The local part allows word characters, dots, plus and minus; the domain needs at least
		// one dot after its first label, so a bare host after @ fails.
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	public static boolean isHttpUrl(String url) {
		// The prefix test is case-sensitive, so an upper-case scheme is rejected; isWebUrl runs
		// the same test.
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	public static boolean isWebUrl(String url) {
		return isHttpUrl(url);
	}

	public static String toFileUrl(String path) {
		return path == null || path.startsWith("file://") ? path : "file://" + path;
	}

	public static String getCurrentTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** A time in seconds as "yyyy-MM-dd HH:mm". */
	public static String formatTimestamp(long seconds) {
		// seconds * 1000 is done in long arithmetic, so large second counts do not overflow; the
		// zone is the device default.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
	}

	// ---- badges
	public static boolean hasAnyEntry(SparseArray<?> array, Set<Integer> keys) {
		// Returns false when the array or the key set is null, and also when the key set is empty.
		if (array == null || keys == null)
			return false;
		for (Integer key : keys) {
			// Stops at the first key with a non-null value, whatever its type.
			if (array.get(key) != null)
				return true;
		}
		return false;
	}

	/** True when a key of the set has a count above 0 (a Badge's num, an inner array's entries). */
	public static boolean hasAnyPositive(SparseArray<?> array, Set<Integer> keys) {
		if (array == null || keys == null)
			return false;
		for (Integer key : keys) {
			Object o = array.get(key);
			// Only Badge and SparseIntArray values are checked; a non-null value of any other type
			// never counts.
			if (o instanceof Badge && ((Badge) o).getNum() > 0)
				return true;
			// The inner array is checked with keys null, so a positive value in any of its entries
			// is enough.
			if (o instanceof SparseIntArray && hasAnyPositive((SparseIntArray) o, null))
				return true;
		}
		return false;
	}

	/** With keys null every entry counts. */
	public static boolean hasAnyPositive(SparseIntArray array, Set<Integer> keys) {
		if (array == null)
			return false;
		for (int i = 0; i < array.size(); i++) {
			// With a key set, entries outside it are skipped; zero and negative values never
			// count.
			if ((keys == null || keys.contains(array.keyAt(i))) && array.valueAt(i) > 0)
				return true;
		}
		return false;
	}

	public static boolean hasAnyPicture(ArrayList<PictureSeqsInfo> pictures) {
		return pictures != null && !pictures.isEmpty();
	}

	// ---- folders
	private static String dir(String sub) {
		// The result of mkdirs is not checked, so the path is returned even when the folder could
		// not be created.
		File f = new File(Environment.getExternalStorageDirectory(), "edugate/" + sub);
		f.mkdirs();
		return f.getAbsolutePath();
	}

	public static String getPicturesDir() { return dir("pictures"); }
	public static String getAudioDir() { return dir("audio"); }
	public static String getVideoDir() { return dir("video"); }
	public static String getVideoCacheDir() { return dir("video/cache"); }
	public static String getMoviesDir() { return dir("movies"); }
	public static String getDownloadDir() { return dir("download"); }
	/**
	 * Like the other getters, this creates the whole path as a folder, key included.
	 */
	public static String getPictureFile(String key) { return dir("pictures/" + key); }
	/**
	 * The conversation number becomes a path segment: 5 gives edugate/im/5/pictures.
	 */
	public static String getImPicturesDir(int conversation) { return dir("im/" + conversation + "/pictures"); }
	public static String getImAudioDir(int conversation) { return dir("im/" + conversation + "/audio"); }
	public static String getImVideoDir(int conversation) { return dir("im/" + conversation + "/video"); }

	// ---- files
	public static long getFileSize(String path) {
		// File.length is 0 for a missing file, so absence and emptiness look the same.
		return new File(path).length();
	}

	/**
	 * Copies in 8 KB chunks; a missing source or any write error returns false, and a destination
	 * already opened keeps whatever was written.
	 */
	public static boolean copyFile(String src, String dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try { if (in != null) in.close(); if (out != null) out.close(); } catch (IOException e) { }
		}
	}

	public static void deleteRecursively(String path) {
		deleteRecursively(new File(path));
	}

	private static void deleteRecursively(File f) {
		// listFiles is null for a plain file or an unreadable folder, so those go straight to
		// delete.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteRecursively(c);
		// Children are removed first because File.delete removes only empty folders; a failed
		// delete is ignored.
		f.delete();
	}

	public static String getRealPathFromUri(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			// Asks the content resolver for the media DATA column; a uri without that column, no
			// row, or any exception ends in null.
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(0);
		} catch (Exception e) {
			// not a media uri
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	public static String getPathFromUri(Context context, Uri uri) {
		// A file uri gives its path directly without a query; every other scheme goes through the
		// media lookup.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		return getRealPathFromUri(context, uri);
	}

	// ---- images
	public static int getImageRotation(String path) {
		try {
			// Only the three pure rotation tags map to degrees; normal, missing, flipped or
			// transposed orientations and unreadable files give 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90: return 90;
			case ExifInterface.ORIENTATION_ROTATE_180: return 180;
			case ExifInterface.ORIENTATION_ROTATE_270: return 270;
			}
		} catch (IOException e) {
			// unreadable: no rotation
		}
		return 0;
	}

	/** The power of two that brings the image under maxPixels (minSide -1: no side limit). */
	public static int calculateInSampleSize(BitmapFactory.Options options, int minSide, int maxPixels) {
		// Starts at 1 and only ever doubles, so the result is always a power of two.
		int size = 1;
		// Width times height is computed as a long so that large images do not overflow int.
		long pixels = (long) options.outWidth * options.outHeight;
		// Doubles until the pixel count divided by size squared fits maxPixels; a maxPixels of 0
		// or less skips this loop. A 4000x3000 image with maxPixels 3000000 stops at 2, since
		// 12000000 / 4 is not above the limit.
		while (maxPixels > 0 && pixels / ((long) size * size) > maxPixels)
			size *= 2;
		// Then keeps doubling while the shorter side, halved once more, is still at least minSide.
		// With minSide 500, 3000 / 4 = 750 moves size to 4, then 3000 / 8 = 375 stops the loop, so
		// the result is 4.
		while (minSide > 0 && Math.min(options.outWidth, options.outHeight) / (size * 2) >= minSide)
			size *= 2;
		return size;
	}

	public static void removeCachedImage(String uri) {
		if (uri == null)
			return;
		// Drops the memory-cache entries for this uri, then deletes its disk-cache file if one
		// exists.
		MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
		File f = ImageLoader.getInstance().getDiskCache().get(uri);
		if (f != null)
			f.delete();
	}

	public static void removeFromMemoryCache(ArrayList<String> uris) {
		// Clears the memory cache only, so the disk copies stay; a null list throws.
		for (String uri : uris)
			MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
	}

	public static void clearMemoryCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	public static void clearDiskCache() {
		ImageLoader.getInstance().clearDiskCache();
	}

	public static void startImageCrop(Activity activity, Intent intent, int requestCode) {
		// The caller's intent keeps its extras; only its target is set, to the cropper's class
		// name.
		intent.setClassName(activity, "com.mirotec.client.framework.image.ImageCropper");
		activity.startActivityForResult(intent, requestCode);
	}

	// ---- intents
	public static void toggleSoftInput(InputMethodManager imm, View view, boolean show) {
		if (imm == null || view == null)
			return;
		// Showing asks for focus first so the keyboard attaches to this view; hiding uses the
		// view's window token.
		if (show) {
			view.requestFocus();
			imm.showSoftInput(view, 0);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void dialPhone(Context context, String phone) {
		// ACTION_DIAL only fills in the dialer, so no call starts without the user; callPhone
		// below delegates here and behaves the same.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void callPhone(Context context, String phone) {
		dialPhone(context, phone);
	}

	public static void contactByPhone(Context context, String phone) {
		// Opens a messaging app addressed to the number, with no text filled in.
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
	}

	public static void cancelNotification(Context context, int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	public static void openWebPage(Context context, String title, String url) {
		openWebPageWithOptions(context, title, url, false, false);
	}

	public static void openWebPageWithOptions(Context context, String title, String url, boolean rightMenu, boolean newTask) {
		// The target is named by a string; the extras title, web_site and right_menu carry the
		// arguments.
		Intent intent = new Intent().setClassName(context, "com.mirotec.client.ui.home.WebBrowerActivity");
		intent.putExtra("title", title);
		intent.putExtra("web_site", url);
		intent.putExtra("right_menu", rightMenu);
		// NEW_TASK is added when asked, and always for a non-activity context, which cannot start
		// an activity without it.
		if (newTask || !(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** A contact who has not activated the app: offers a phone call instead of a chat. */
	public static void showNotActivatedDialog(final Context context, final String phone) {
		// The number goes to the dialer unchanged; the negative button has no listener and only
		// closes the dialog.
		new AlertDialog.Builder(context).setMessage(R.string.account_no_actived)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialPhone(context, phone);
					}
				}).setNegativeButton(R.string.button_cancel, null).show();
	}
}
