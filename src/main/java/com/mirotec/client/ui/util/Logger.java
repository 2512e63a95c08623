/*
 * Process-wide logger that writes each message to Android logcat and also appends it, with a
 * timestamp, to a log file on external storage. init must run first. It creates the singleton and
 * the edugateF folder, the log file and the audio and pictures subfolders, and it enables logging
 * only when the folder and file are ready. getInstance returns null before init. Each log call
 * checks the level, writes to logcat, appends a line to an in-memory buffer and flushes that
 * buffer to the file straight away. currentFileSize tracks how much has been written, so the file
 * is overwritten from the start once a flush would push it past maxFileSize.
 */
package com.mirotec.client.ui.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	
	private final static String TAG = Logger.class.getSimpleName();
	/**
	 * init sets this to -1, so every level from DEBUG_LEVEL (0) upward passes the checks in the
	 * level methods.
	 */
	private static int level;  // 至少记录此级别以上的日志信息
	private static final int DEBUG_LEVEL = 0;
	private static final int INFO_LEVEL = 1;
	private static final int WARN_LEVEL = 2;
	private static final int ERROR_LEVEL = 3;
	private static final int FATAL_LEVEL = 4;
	private final static String LOG_DIR = "edugateF";
	
	
	private final static String LOG_FILE = "edugate.log";
	/**
	 * 5 MiB, that is 5,242,880. It is checked at startup in ensureLogFile and again on each flush.
	 */
	private static long maxFileSize = 1024 * 1024 * 5;
	private static long currentFileSize = 0;
	
	/**
	 * SimpleDateFormat is not thread-safe. It is only used inside the synchronized(buffer) block
	 * in appendToBuffer.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
	/**
	 * Holds lines not yet written to the file. Appends and drains lock on this object.
	 */
	private StringBuffer buffer = new StringBuffer();
	
	private final static String AUDIO = "audio";
	private final static String PICTURES = "pictures";
	
	private static Logger instance = null;
	
	private static String logFilePath = null;
	
	/**
	 * While false, every level method returns without doing anything, and logFilePath stays null.
	 */
	private static boolean enabled = false;
	
	private Logger(){
		
	}
	
	/**
	 * Only the log folder and log file results decide whether logging is enabled. The audio and
	 * pictures folder results are ignored. Calling init again replaces the instance and re-runs
	 * the size check on the file.
	 */
	public static void init() {
		instance = new Logger();
		boolean br = Logger.ensureLogDir();
		boolean fr = Logger.ensureLogFile();
		Logger.ensureAudioDir();
		Logger.ensurePicturesDir();
		if (br && fr) {
			enabled = true;
		} else {
			enabled = false;
		}
		if (enabled) {
			// flushToFile needs this path. It is set whenever enabled is true, and write is only
			// reached when enabled is true.
			logFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + LOG_DIR + File.separator + LOG_FILE;
		}
		// 记录所有级别的日志
		level = -1;
	}

	/**
	 * 保证日志文件夹存在
	 */
	private static boolean ensureLogDir() {
		boolean res = false;
		String state = Environment.getExternalStorageState();
		// If external storage is not mounted, the method returns false without touching the disk,
		// and logging stays disabled.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String logDir = Environment.getExternalStorageDirectory().getPath() + File.separator + LOG_DIR;
			File dir = new File(logDir);
			if (!dir.exists()) {
				res = dir.mkdirs();
			} else {
				res = true;
			}
		}
		
		return res;
	}
	
	private static boolean ensureLogFile() {
		boolean res = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String logFile = Environment.getExternalStorageDirectory().getPath() + File.separator + LOG_DIR 
					       + File.separator + LOG_FILE;
			File file = new File(logFile);
			// 超过maxFileSize大小,删除重新写
			if (file.exists() && ( file.length() > maxFileSize)) {  
				file.delete();
			}
			
			if (!file.exists()) {
				try {
					// If createNewFile throws, res stays false and init leaves logging disabled.
					res = file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				res = true;
			}
			
			currentFileSize = file.length();
		}
		
		return res;
	}
	
	private static boolean ensureAudioDir() {
		boolean res = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String logDir = Environment.getExternalStorageDirectory().getPath() + File.separator + LOG_DIR + File.separator + AUDIO;
			File dir = new File(logDir);
			if (!dir.exists()) {
				res = dir.mkdirs();
			} else {
				res = true;
			}
		}
		
		return res;
	}

	private static boolean ensurePicturesDir() {
		boolean res = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String logDir = Environment.getExternalStorageDirectory().getPath() + File.separator + LOG_DIR + File.separator + PICTURES;
			File dir = new File(logDir);
			if (!dir.exists()) {
				res = dir.mkdirs();
			} else {
				res = true;
			}
		}
		
		return res;
	}
	
	public static Logger getInstance() {
		return instance;
	}
	
	/** The name HomeworkAddAnalysis uses for debug. */
	public void verbose(String message){
		// Behaves exactly like debug.
		debug(message);
	}

	public void debug(String message){
		if (enabled) {
			if (level <= DEBUG_LEVEL) {
				write(" (debug) " + message, DEBUG_LEVEL);
			}
		}
	}
	
	public void info(String message){
		if (enabled) {
			if (level <= INFO_LEVEL) {
				write(" (info) " + message, INFO_LEVEL);
			}
		}
	}
	
	public void warn(String message){
		if (enabled) {
			if (level <= WARN_LEVEL) {
				write(" (warn) " + message, WARN_LEVEL);
			}
		}
	}
	
	public void error(String message){
		if (enabled) {
			if (level <= ERROR_LEVEL) {
				write(" (error) " + message, ERROR_LEVEL);
			}
		}
	}
	
	public void fatal(String message){
		if (enabled) {
			if (level <= FATAL_LEVEL) {
				write(" (fatal) " + message, FATAL_LEVEL);
			}
		}
	}

	
	/**
	 * The level parameter hides the static threshold field and only selects the logcat priority.
	 * Error and fatal both go to Log.e.
	 */
	private void write(String fullMessage, int level){
		switch(level) {
		case DEBUG_LEVEL : 
			Log.d(TAG, fullMessage);break;
		case INFO_LEVEL : 
			Log.i(TAG, fullMessage);break;
		case WARN_LEVEL : 
			Log.w(TAG, fullMessage);break;
		case ERROR_LEVEL : 
		case FATAL_LEVEL : 
			Log.e(TAG, fullMessage);break;
		default :
			Log.d(TAG, fullMessage);break;
		}
		
		appendToBuffer(TAG, fullMessage);
		flushToFile();
	}
	
	private void appendToBuffer(String mTag, String fullMessage) {
        synchronized (buffer) {
            String timeString = dateFormat.format(new Date(System.currentTimeMillis()));
            buffer.append(timeString + " : " + mTag + " : " + fullMessage + "\n");
        }
    }
	
	private synchronized void flushToFile() {
        OutputStreamWriter out = null;
        try {
        	File fp = new File(logFilePath);
        	
        	boolean append = true;
        	
        	// For example, with currentFileSize at 5,242,800 and 100 buffered characters, the
        	// total is 5,242,900, which is above 5,242,880. The file is then opened without
        	// append, which truncates it, and the counter restarts at 100 after the write.
        	if ((currentFileSize + buffer.toString().length()) > maxFileSize) {
        		// 待写入的文件大小超过了设定值maxFileSize,从文件开头开始重新记录
        		append = false;
        		currentFileSize = 0;		// 重新开始从0记录文件长度
        	} else {
        		append = true;
        	}
        	
        	// 开始追加或者新建文件
            out = new OutputStreamWriter(new FileOutputStream(fp, append), "UTF-8");

            synchronized (buffer) {
                out.write(buffer.toString());
                // 我们认为一个utf-8字符在文件中占用一个字节
                currentFileSize = currentFileSize + buffer.toString().length();
                // The buffer is cleared only after write returns. If opening or writing the file
                // throws, the buffered lines remain and are tried again on the next flush.
                buffer.setLength(0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (null != out) {
                try {
                    // OutputStreamWriter buffers encoded output, so close is what pushes the text
                    // into the file.
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }
	
	/**
     * Returns an exception's stack track.
     * 
     * @param throwable
     *            the error
     * @return a non-null String detailing the exception's stacktrace
     */
    public static String getStackTrace(Throwable throwable) {
        // Returns an empty string for null instead of throwing.
        if (throwable == null) {
            return "";
        }
        StringWriter out = new StringWriter();
        throwable.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
