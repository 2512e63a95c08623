package com.mirotec.client.framework.object.response;

/**
 * A push payload: title, text and the notice thread it points at.
 */
public class PushResponseData {
	private Action action;
	private String text;
	private String title;

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * What the push points at: the child and the notice thread (from_id, from_type).
	 */
	public static class Action {
		private int child_id;
		private int from_id;
		private int from_type;

		public int getChild_id() {
			return child_id;
		}

		public void setChild_id(int child_id) {
			this.child_id = child_id;
		}

		public int getFrom_id() {
			return from_id;
		}

		public void setFrom_id(int from_id) {
			this.from_id = from_id;
		}

		public int getFrom_type() {
			return from_type;
		}

		public void setFrom_type(int from_type) {
			this.from_type = from_type;
		}
	}
}
