/*
 * Abstract base for a task with an int id and a long time, both fixed at construction; subclasses
 * define execute with any arguments.
 */
package com.mirotec.client.framework.im.immanager;

/**
 * 带编号和时间的抽象任务
 */
public abstract class TimedTask {

	private long time;
	private int id;

	public int getId() {
		return id;
	}

	public TimedTask(int id, long time) {
		this.id = id;
		this.time = time;
	}

	public abstract void execute(Object... params);

	public long getTime() {
		return time;
	}

}
