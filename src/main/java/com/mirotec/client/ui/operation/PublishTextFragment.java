/*
 * Collects text, plus a location in some modes, and returns it to the calling activity as the
 * result intent. onCreate reads the mode, preset text and child name from the launching intent;
 * onCreateView inflates once and onRefreshView binds the views and applies the mode; onResume sets
 * up the action bar. Submitting from the action bar's right button or the on-screen send button
 * puts the text and mode-specific extras on the launching intent and finishes with RESULT_OK.
 */
package com.mirotec.client.ui.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.map.MapInfo;
import com.mirotec.client.ui.BaseFragment;
import com.mirotec.client.ui.widget.LengthLimitTextWatcher;
import com.mirotec.client.ui.widget.MapTextView;
import com.mirotec.client.ui.widget.UnderlineEditText;

/***
 * 通知文字发送
 * @see PublishPictureFragment
 *
 */
public class PublishTextFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Chooses the layout in applyMode, the titles in setupTitles and the extras in submit; stays 1
	 * when the intent has no "from_type".
	 */
	private int fromType = 1;

	private UnderlineEditText editText = null;
	private MapTextView mapView = null;
	private TextView textCount = null;
	private CheckBox messageCheck = null;
	private View messagePromptContainer = null;
	private TextView messagePrompt = null;
	private TextView messageDesc = null;
	private Button sendButton = null;

	private String publishText = null; // 发送的文字内容

	private LengthLimitTextWatcher textLimitWatcher = null;

	private String childName = null; // 树屋使用，默认显示编辑时孩子的名字

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onHandleIntent(getActivity().getIntent());
	}

	@Override
	public void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		fromType = intent.getIntExtra("from_type", 1);
		publishText = intent.getStringExtra("publish_text");
		childName = intent.getStringExtra("child_name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is reused; on reuse it is detached from its old parent because a view
		// can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_publish_text, container, false);
			onRefreshView();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onRefreshView() {
		super.onRefreshView();
		if (rootView != null) {
			editText = (UnderlineEditText) rootView.findViewById(R.id.publish_edit_text);
			mapView = (MapTextView) rootView.findViewById(R.id.publish_map);
			mapView.setFragment(this);
			textCount = (TextView) rootView.findViewById(R.id.publish_text_count);
			messageCheck = (CheckBox) rootView.findViewById(R.id.publish_message_check);
			messagePromptContainer = rootView.findViewById(R.id.publish_by_message_prompt_container);
			messagePrompt = (TextView) rootView.findViewById(R.id.publish_by_message_prompt);
			messageDesc = (TextView) rootView.findViewById(R.id.publish_by_message_des);
			sendButton = (Button) rootView.findViewById(R.id.send_blackboard);
			if (publishText != null && !publishText.isEmpty()) {
				editText.setText(publishText);
			}
			// applyMode runs after publishText has been filled in; mode 1 keeps that text and
			// adds its own prefix only when none was passed.
			applyMode(fromType);
		}
	}

	/** 不同类型时，调整界面的显示方式 */
	private void applyMode(int mode) {
		// Modes 2 and 3 hide the character counter and only set a hint; mode 4 caps the text at 70
		// characters, shows the message prompt without its description, hides the map and makes
		// the send button visible and clickable.
		switch (mode) {
		case 1: // 发送通知
			mapView.setVisibility(View.GONE);
			messagePromptContainer.setVisibility(View.GONE);
			// Mode 1 caps the text at 500 characters and, when no text was passed, prefills it with
			// the user's name, the teacher label and ": ". The cursor is then placed at the end.
			textLimitWatcher = new LengthLimitTextWatcher(editText, textCount, 500, getString(R.string.exceed));
			editText.addTextChangedListener(textLimitWatcher);
			if (publishText == null || publishText.isEmpty()) {
				editText.setText(EdugateApplication.getUserInfo(getActivity()).getUserName()
						+ getString(R.string.conact_type_teacher) + ": ");
			}
			if (editText.getText() != null) {
				editText.setSelection(editText.getText().length());
			}
			break;
		case 2: // 上课区
			editText.setHint(R.string.publish_class_zone_text_hint);
			textCount.setVisibility(View.GONE);
			messagePromptContainer.setVisibility(View.GONE);
			break;
		case 3: // 树屋
			editText.setHint(getString(R.string.publish_tree_house_text_hint, childName == null ? "" : childName)); // 在树屋发送时，显示内容为孩子名字
			textCount.setVisibility(View.GONE);
			messagePromptContainer.setVisibility(View.GONE);
			break;
		case 4:
			textLimitWatcher = new LengthLimitTextWatcher(editText, textCount, 70, getString(R.string.exceed));
			editText.addTextChangedListener(textLimitWatcher);
			messagePrompt.setText(R.string.send_notification);
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setOnClickListener(this);
			mapView.setVisibility(View.GONE);
			messagePromptContainer.setVisibility(View.VISIBLE);
			messageDesc.setVisibility(View.GONE);
		}
	}

	private void setupTitles() {
		setActivityMode(8);
		setActivityRightClickListener(this);
		// Modes 2 and 3 share one title and right-hand text.
		switch (fromType) {
		case 1:
			setActivityTitleRes(R.string.notify_text);
			setActivityRightTextRes(R.string.notify_send_next);
			break;
		case 2:
		case 3:
			setActivityTitleRes(R.string.hub_send_text);
			setActivityRightTextRes(R.string.hub_publish_sent);
			break;
		case 4:
			setActivityTitleRes(R.string.classzone_blackboard);
			// In mode 4 the action bar has no right-hand text and its right button is disabled, so sendButton
			// is the way to submit.
			setActivityRightText("");
			setActivityRightEnabled(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setupTitles();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_button_right_container:
			submit();
			break;
		case R.id.send_blackboard:
			submit();
			break;
		}
	}

	private void submit() {
		// Empty text blocks submission; in mode 1 the prefilled name makes the text non-empty
		// unless the user clears it.
		if (!hasContent()) {
			showToastRes(R.string.no_content_to_send);
		} else {
			// The launching intent is reused as the result, so its own extras go back unchanged
			// alongside the new ones.
			Intent intent = getActivity().getIntent();
			intent.putExtra("publish_text", editText.getText().toString());
			if (mapView != null && mapView.getVisibility() == View.VISIBLE) {
				intent.putExtra("publish_position", mapView.getAddress());
				intent.putExtra("publish_longitude", mapView.getLongitude());
				intent.putExtra("publish_latitude", mapView.getLatitude());
			}
			// Mode 1 always sets "publish_notify_by_message" to true; mode 4 sends "send_notice"
			// as 1 when the check box is ticked and 0 otherwise.
			switch (fromType) {
			case 1:
				intent.putExtra("publish_notify_by_message", true);
				break;
			case 4:
				intent.putExtra("send_notice", messageCheck.isChecked() ? 1 : 0);
				break;
			}
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

	private boolean hasContent() {
		return editText != null && !editText.getText().toString().isEmpty();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3: 选择位置
		if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			applyLocation(data);
		}
	}

	/**
	 * The map view changes only when the returned MapInfo has a non-empty name; otherwise it keeps
	 * its previous location.
	 */
	private void applyLocation(Intent intent) {
		if (mapView != null) {
			MapInfo info = intent.getParcelableExtra("map_info");
			if (info != null && info.getName() != null && !info.getName().isEmpty()) {
				mapView.setLongitude(info.getLongitude());
				mapView.setLatitude(info.getLatitude());
				mapView.setAddress(info.getAddress());
			}
		}
	}

}
