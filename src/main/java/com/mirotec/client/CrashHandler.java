/*
 * Used as the process-wide handler for uncaught exceptions. On a crash it shows a toast from a
 * helper thread and blocks until that toast call has finished. It then logs the stack trace and
 * passes the exception to the handler that was the default when this one was built.
 */
package com.mirotec.client;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.util.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 没有捕捉到的异常处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Context context = null;
	private Thread.UncaughtExceptionHandler defaultHandler = null;
	private volatile boolean toastShown = false;

	/**
	 * 构造函数
	 */
	public CrashHandler(Context context) {
		this.context = context;
		// Captured at construction, so this object must be built before it replaces the default
		// handler; otherwise it would hand crashes back to itself.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * 接口方法，当程序遇到没有捕捉的异常时，会回调该方法
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// showToastAndWait always returns false, so whenever a previous handler exists the trace
		// is logged and the crash continues to it.
		if (!this.showToastAndWait(ex)) {
			if (defaultHandler != null) {
				Logger.getInstance().fatal(this.getStackTraceText(ex));
				defaultHandler.uncaughtException(thread, ex);
			}
		}
	}

	/**
	 * 异步显示Toast提示，该函数会一直等到Toast显示后才返回，始终返回false
	 */
	private boolean showToastAndWait(Throwable ex) {

		if (ex != null && this.context != null) {
			toastShown = false;
			new Thread() {

				@Override
				public void run() {

					// A toast needs a Looper on its thread; Looper.loop then never returns, so the
					// helper thread stays alive.
					Looper.prepare();
					try {
						Toast.makeText(
								context,
								String.format(
										context.getString(R.string.app_uncatch_exception),
										"edugateF"), Toast.LENGTH_SHORT).show();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} finally {
						// Set in finally so that the waiting loop ends even when the toast fails.
						toastShown = true;
					}
					Looper.loop();
				}
			}.start();

			// Polls in one-second steps, so the crash thread can wait up to about a second after
			// the flag is set.
			while (!toastShown) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	/**
	 * 获取某个异常的调用堆栈
	 */
	private String getStackTraceText(Throwable ex) {

		String text = "";
		if (ex != null) {
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);
			text = writer.toString();
		}
		return text;
	}
}
