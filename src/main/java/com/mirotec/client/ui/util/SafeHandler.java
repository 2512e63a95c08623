package com.mirotec.client.ui.util;

import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 防内存泄露的Handler封装, 主要用于finish Activity后，handler中引用的activity
 * 无法回收的问题。 主要用法同SDk中的handler用法一样,下面给了两个方法.
 * 
 * Helper for a Runnable queue work scheduled onto a specific
 * Thread. This class performs similarly to {@link android.os.Handler}, except
 * that instead of a {@link android.os.Handler.Callback} receiving a
 * {@link android.os.Message}, this class accepts a {@link Runnable}.
 * 
 * <p>
 * 
 * <pre>
 * public class GuiSampleQueue extends Things {
 *     private final SafeHandler queue = new SafeHandler();
 * 
 *     public void onClick(final View v) {
 *         queue.post(new Runnable() {
 *             public void run() {
 *                 v.invalidate(); // or whatever work you need
 *             }
 *         });
 *     }
 * 
 *     public void background() {
 *         // create your data objects or whatever
 *         final Object calculationResults = calculateMeaningOfLife();
 *         queue.post(new Runnable() {
 *             public void run() {
 *                 // update views with results of calculation on GUI thread
 *             }
 *         });
 *     }
 * }
 * </pre>
 */
public class SafeHandler {
	private final PoolNode nodePool = new PoolNode( null);
	private final CallbackHandler handler;
	private final Callback callback;

	/**
	 * Constructs a new {@code SafeHandler}. Any {@link Runnable} scheduled
	 * through this {@code SafeHandler} will be executed on the {@link Thread}
	 * whose looper the internal {@link Handler} is bound to.
	 */
	public SafeHandler() {
		callback = null;
		handler = new CallbackHandler();
	}

	/**
	 * Constructs a new {@code SafeHandler} with the supplied
	 * {@link Callback} used when delivering {@link Message}
	 * instances. Any {@link Runnable} scheduled through this {@code SafeHandler}
	 * will be executed on the {@link Thread} whose looper the internal
	 * {@link Handler} is bound to.
	 * 
	 * @param callback
	 *            the callback to use
	 */
	public SafeHandler(Callback callback) {
		this.callback = callback;
		handler = new CallbackHandler(new WeakReference<Callback>(callback));
	}

	/**
	 * A {@link Runnable} to execute at any point after invocation.
	 * 
	 * @param r
	 *            the {@link Runnable} to execute
	 * 
	 * @return {@code true} if the {@link Runnable} was successfully queued,
	 *         {@code false} if not.
	 */
	public final boolean post(Runnable r) {
		return handler.post(wrap(r));
	}
	
	/**
	 * A {@link Runnable} to execute after some delay. Should only be used for
	 * tasks that require GUI thread access.  Offloading of other work should be
	 * performed via {@link java.util.concurrent.Executors} or {@link android.os.AsyncTask}.
	 * 
	 * @param r
	 *            The {@link Runnable} to execute
	 * @param delayMillis
	 *            The delay (in ms) until the {@link Runnable} will be executed.
	 *
	 * @return {@code true} if the {@link Runnable} was successfully queued,
	 *         {@code false} if not.
	 */
	public final boolean postDelayed(Runnable r, long delayMillis) {
		return handler.postDelayed(wrap(r), delayMillis);
	}

	/**
	 * Removes a {@link Runnable}.
	 * 
	 * @param r
	 *            the {@link Runnable} to be removed
	 */
	public final void removeCallbacks(Runnable r) {
		synchronized (PoolNode.class) {
			PoolNode node = nodePool.next != null ? nodePool.next.find(r) : null;
			while (node != null) {
				handler.removeCallbacks(node.wrapper);
				final PoolNode following = node.next;
				node.recycle();
				node = following != null ? following.find(r) : null;
			}
		}
	}

	/**
	 * Sends a {@link Message} to the queue.
	 * 
	 * @param what
	 *            the {@link Message#what} for the callback instance
	 * 
	 * @return {@code true} if the {@link Message} was successfully queued,
	 *         {@code false} if not.
	 * 
	 * @see Message#setTarget(Handler)
	 * @see Message#obtain()
	 */
	public final boolean sendEmptyMessage(int what) {
		return handler.sendEmptyMessage(what);
	}

	/**
	 * Sends a {@link Message} to the queue with a delay.
	 * 
	 * @param what
	 *            the {@link Message#what} for the callback instance
	 * @param delayMillis
	 *            the delay until the message is executed
	 * 
	 * @return {@code true} if the {@link Message} was successfully queued,
	 *         {@code false} if not.
	 */
	public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
		return handler.sendEmptyMessageDelayed(what, delayMillis);
	}

	/**
	 * Sends a {@link Message} that will be dispatched to the configured
	 * {@link Callback}, if it is still reachable.
	 * 
	 * @param msg
	 *            the {@link Message} to send
	 * @param delayMillis
	 *            the delay in milliseconds
	 * 
	 * @return {@code true} if the {@link Message} was successfully queued,
	 *         {@code false} if not.
	 */
	public final boolean sendMessageDelayed(Message msg, long delayMillis) {
		return handler.sendMessageDelayed(msg, delayMillis);
	}

	/**
	 * Removes all messages with the given what from the message queue.
	 * 
	 * @param what
	 *            the {@link Message#what} for the callback instance
	 */
	public final void removeMessages(int what) {
		handler.removeMessages(what);
	}

	/**
	 * Wraps a {@link Runnable} and links a pool node for it into the node list.
	 * 
	 * @param r
	 *            the {@link Runnable} to wrap
	 * 
	 * @return the {@link RunnableWrapper}
	 */
	private RunnableWrapper wrap(Runnable r) {
		synchronized (PoolNode.class) {
			final PoolNode node = PoolNode.obtain(r);
			nodePool.insertAfter(node);
			return node.wrapper = new RunnableWrapper(
					new WeakReference<Runnable>(r),
					new WeakReference<PoolNode>(node));
		}
	}

	/**
	 * Internal {@link Handler} that wraps the optional {@link Callback}.
	 */
	private static class CallbackHandler extends Handler {
		private final WeakReference<Callback> callbackRef;
		
		/**
		 * Constructor
		 */
		CallbackHandler() {
			callbackRef = null;
		}
		
		/**
		 * Constructor
		 * @param callbackRef
		 */
		CallbackHandler(WeakReference<Callback> callbackRef) {
			this.callbackRef = callbackRef;
		}
		
		@Override
		public void handleMessage(Message msg) {
			Callback callback = null;
			if (callbackRef != null && (callback = callbackRef.get()) != null) {
				callback.handleMessage(msg);
			}
		}
	}

	/**
	 * Simple wrapper to intercept {@link #run()}
	 */
	static class RunnableWrapper implements Runnable {
		private final WeakReference<Runnable> runnableRef;
		private final WeakReference<PoolNode> nodeRef;
		
		/**
		 * Constructor
		 * @param runnableRef
		 * @param nodeRef
		 */
		RunnableWrapper(WeakReference<Runnable> runnableRef,
				WeakReference<PoolNode> nodeRef) {
			this.runnableRef = runnableRef;
			this.nodeRef = nodeRef;
		}
		
		@Override
		public void run() {
			final Runnable r = runnableRef.get();
			final PoolNode n = nodeRef.get();
			synchronized (PoolNode.class) {
				if (n != null && n.wrapper == this) {
					n.recycle();
				}
			}
			if (r != null) {
				r.run();
			}
		}
	}
	
	static class PoolNode {
		PoolNode previous;
		PoolNode next;
		Runnable runnable;
		RunnableWrapper wrapper;
		
		public PoolNode(Runnable r) {
			runnable = r;
		}
		
		public void recycle() {
			/*
			 * Unlink this node from the list and return it to the shared pool.
			 */
			if (previous != null) {
				previous.next = next;
			}
			if (next != null) {
				next.previous = previous;
			}
			previous = null;
			runnable = null;
			wrapper = null;
			synchronized(PoolNode.class) {
				if (sPoolSize <= MAX_POOL_SIZE) {
					next = sPool;
					sPool = this;
					sPoolSize++;
				}
			}
		}
		
		public void insertAfter(PoolNode other) {
			if (next != null) {
				next.previous = other;
			}
			other.next = next;
			next = other;
			other.previous = this;
		}
		
		public PoolNode find(Runnable r) {
			PoolNode next = this;
			while (next != null) {
				if (next.runnable != null ? next.runnable.equals(r) : r == null) {
					return next;
				}
				next = next.next;
			}
			return null;
		}
		
		public static PoolNode obtain(Runnable r) {
			PoolNode pn = null;
			synchronized(PoolNode.class) {
				if (sPool != null) {
					pn = sPool;
					sPool = sPool.next;
					sPoolSize--;
				}
			}
			if (pn != null) {
				pn.runnable = r;
			} else {
				pn = new PoolNode(r);
			}
			return pn;
		}
		
		static PoolNode sPool;
		static int sPoolSize;
		private static final int MAX_POOL_SIZE = 15;
	}
}
