/*
 * Shows one of three publish fragments (text, picture or voice) in a single container, chosen by
 * the "content_type" extra, which defaults to text. onCreate reads the extra, inflates the layout
 * and shows the fragment only on a fresh start. showContent can also be called later with
 * addBackStack set, so that Back returns to the previous fragment.
 */
package com.mirotec.client.ui.operation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.BaseActivity;

public class PublishContentActivity extends BaseActivity {
	
	/**
	 * 1 selects text, 2 picture and 3 voice; any other value shows nothing.
	 */
	private int contentType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableImeCheck(true);
		onHandleIntent(getIntent());
		onInitData();
		// On recreation the fragment manager restores the fragment it already had, and replacing
		// it here would throw away its state.
		if (savedInstanceState == null) {
			showContent(contentType, false);
		}
	}

	@Override
	public void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		contentType = intent.getIntExtra("content_type", 1);
	}

	@Override
	public void onRefreshView() {
		super.onRefreshView();
	}

	@Override
	public void onInitData() {
		super.onInitData();
		setContentView(R.layout.activity_publish_content);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * An unknown type leaves the container unchanged.
	 */
	public void showContent(int contentType, boolean addBackStack) {
		switch (contentType) {
		case 1:
			showTextFragment(addBackStack);
			break;
		case 2:
			showPictureFragment(addBackStack);
			break;
		case 3:
			showVoiceFragment(addBackStack);
			break;
		default:
			break;
		}
	}

	private void showTextFragment(boolean addBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.publish_content_container,
				new PublishTextFragment());
		if (addBackStack) {
			// Mark it so it gets added to the backstack.
			transaction.addToBackStack(null);
		}
		// Lets the replace run even after the state has been saved, at the risk that the change is
		// lost if the activity is later restored.
		transaction.commitAllowingStateLoss();
	}

	private void showVoiceFragment(boolean addBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.publish_content_container,
				new PublishVoiceFragment());
		if (addBackStack) {
			// Mark it so it gets added to the backstack.
			transaction.addToBackStack(null);
		}
		transaction.commitAllowingStateLoss();
	}

	private void showPictureFragment(boolean addBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.publish_content_container,
				new PublishPictureFragment());
		if (addBackStack) {
			// Mark it so it gets added to the backstack.
			transaction.addToBackStack(null);
		}
		transaction.commitAllowingStateLoss();
	}
}
