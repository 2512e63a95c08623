/*
 * Reads string entries from a directory cache in which each key maps to a file named by the key's
 * hashCode. Instances are shared per directory and process through a static map. get reads the
 * whole file and lets ExpiryChecker parse a header made of a 13-byte save time, '-', a lifetime in
 * seconds and a space. Expired entries are deleted, and live ones are returned without the header.
 * DiskCache owns the directory, stamps last-modified times on every access and counts the existing
 * files on a background thread.
 */
package com.mirotec.client.ui.evaluation.storage;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CacheManager {

	private DiskCache diskCache;

	/**
	 * Keyed by absolute directory path plus "_" and the process id, so each directory gets one
	 * manager per process.
	 */
	private static Map<String, CacheManager> instances = new HashMap<String, CacheManager>();

	public static CacheManager getInstance(Context ctx) {
		return getInstance(ctx, "ACache");
	}

	public static CacheManager getInstance(Context ctx, String cacheName) {
		File f = new File(ctx.getCacheDir(), cacheName);
		// The defaults are a limit of 100 * 1000 * 1000 = 100,000,000 bytes and Integer.MAX_VALUE
		// files.
		return getInstance(f, 100 * 1000 * 1000, Integer.MAX_VALUE);
	}


	public static CacheManager getInstance(File cacheDir, long max_size,
			int max_count) {
		CacheManager manager = instances.get(cacheDir.getAbsoluteFile()
				+ getProcessSuffix());
		if (manager == null) {
			manager = new CacheManager(cacheDir, max_size, max_count);
			instances.put(cacheDir.getAbsolutePath() + getProcessSuffix(),
					manager);
		}
		return manager;
	}

	private static String getProcessSuffix() {
		return "_" + Process.myPid();
	}

	private CacheManager(File cacheDir, long max_size, int max_count) {
		// Fails fast with a RuntimeException when the directory is missing and cannot be created.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			throw new RuntimeException("can't make dirs in "
					+ cacheDir.getAbsolutePath());
		}
		diskCache = new DiskCache(cacheDir, max_size, max_count);
	}


	public String get(String key) {
		String value = null;
		// touchFile updates the file's modification time even when the file does not exist or has
		// expired.
		File file = diskCache.touchFile(key);
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				String readString = "";
				String currentLine;
				// readLine drops line separators, so a value stored with newlines comes back
				// joined into one line.
				while ((currentLine = reader.readLine()) != null) {
					readString += currentLine;
				}
				if (!ExpiryChecker.isExpired(readString)) {
					value = ExpiryChecker.stripHeader(readString);
				} else {
					// The reader is closed before the file is deleted; the finally block closes it
					// again.
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					remove(key);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return value;
	}


	public boolean remove(String key) {
		return diskCache.remove(key);
	}

	public class DiskCache {

		private final AtomicLong totalSize;
		private final AtomicInteger fileCount;
		private final long maxSize;
		private final int maxCount;


		private DiskCache(File dir, long maxSize, int maxCount) {
			// cacheDir must be set before scanExistingFiles starts the thread that lists it.
			cacheDir = dir;
			this.maxSize = maxSize;
			this.maxCount = maxCount;
			totalSize = new AtomicLong();
			fileCount = new AtomicInteger();
			scanExistingFiles();
		}

		private void scanExistingFiles() {
			// The scan runs asynchronously, so totalSize and fileCount read 0 until it finishes.
			// The atomics publish its results to other threads.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int fileCount = 0;
					int totalSize = 0;
					File[] existingFiles = cacheDir.listFiles();
					if (existingFiles != null) {

						for (File file : existingFiles) {
							totalSize += fileSize(file);
							fileCount += 1;
							lastModifiedTimes
									.put(file, file.lastModified());
						}
						DiskCache.this.totalSize.set(totalSize);
						DiskCache.this.fileCount.set(fileCount);
					}
				}
			}).start();
		}


		protected File cacheDir;
		/**
		 * Synchronized because both the scan thread and touchFile write to it.
		 */
		private final Map<File, Long> lastModifiedTimes = Collections
				.synchronizedMap(new HashMap<File, Long>());


		private File touchFile(String key) {
			File file = getCacheFile(key);
			long currentTime = System.currentTimeMillis();
			file.setLastModified(currentTime);
			lastModifiedTimes.put(file, currentTime);
			return file;
		}


		private File getCacheFile(String key) {
			// The name is the decimal hashCode and can be negative, for example "-42". Keys with
			// equal hashes share one file.
			return new File(cacheDir, key.hashCode() + "");
		}

		private boolean remove(String key) {
			File image = touchFile(key);
			return image.delete();
		}


		private long fileSize(File file) {
			return file.length();
		}
	}

	private static class ExpiryChecker {

		private static boolean isExpired(String data) {
			return checkExpired(data.getBytes());
		}

		private static boolean checkExpired(byte[] body) {
			String[] strings = parseHeader(body);
			if (strings != null && strings.length == 2) {
				String saveTimeString = strings[0];
				// Example: the header "0000000005000-2 " gives the save time "5000" and a lifetime
				// of 2, so the entry expires once the current time passes 5000 + 2 * 1000 = 7000
				// ms.
				while (saveTimeString.startsWith("0")) {
					saveTimeString = saveTimeString.substring(1,
							saveTimeString.length());
				}
				long saveTime = Long.valueOf(saveTimeString);
				long deleteAfter = Long.valueOf(strings[1]);
				if (System.currentTimeMillis() > saveTime + deleteAfter * 1000) {
					return true;
				}
			}
			return false;
		}

		private static String stripHeader(String data) {
			String info = data;
			if (data != null && ExpiryChecker.hasValidHeader(data.getBytes())) {
				info = info.substring(info.indexOf(' ') + 1, info.length());
			}
			return info;
		}

		private static boolean hasValidHeader(byte[] data) {
			// The header must exceed 15 bytes, with '-' at index 13 and the first space after
			// index 14, so the lifetime has at least one digit.
			if (data == null || data.length <= 15 || data[13] != '-'
					|| indexOf(data, ' ') <= 14) {
				return false;
			}
			return true;
		}

		private static String[] parseHeader(byte[] data) {
			if (!hasValidHeader(data))
				return null;

			int firstSeparator = 13;
			int secondSeparator = indexOf(data, ' ');

			byte[] saveTimeBytes = copyOfRange(data, 0, firstSeparator);
			String saveTime = new String(saveTimeBytes);

			byte[] deleteAfterBytes = copyOfRange(data, firstSeparator + 1,
					secondSeparator);
			String deleteAfter = new String(deleteAfterBytes);

			return new String[] { saveTime, deleteAfter };
		}

		private static int indexOf(byte[] data, char ch) {
			for (int i = 0; i < data.length; i++) {
				if (data[i] == ch) {
					return i;
				}
			}
			return -1;
		}

		private static byte[] copyOfRange(byte[] original, int from, int to) {
			int newLength = to - from;
			if (newLength < 0)
				throw new IllegalArgumentException(from + " > " + to);
			byte[] copy = new byte[newLength];
			System.arraycopy(original, from, copy, 0,
					Math.min(original.length - from, newLength));
			return copy;
		}
	}
}
