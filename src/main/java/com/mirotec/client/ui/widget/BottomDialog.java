/*
 * Activity that shows one or two picker wheels and returns the chosen positions. Callers use
 * launch for a single wheel or launchWithSecond when each first-wheel entry owns a second-level
 * list; the lists and default positions travel as intent extras, with the second-level map wrapped
 * in a GroupedStringMap inside a nested Bundle. onCreate reads the extras before building the
 * views, and in two-wheel mode any settled change of the first wheel rebuilds the second wheel
 * from the list keyed by the first wheel's position. Confirm returns the positions as "value" and
 * "value_second" with result -1; cancel and back return 0.
 */
package com.mirotec.client.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class BottomDialog extends Activity implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollStartListener, OnWheelScrollEndListener {
	
	// Views
	private WheelView firstWheel = null;
	private WheelView secondWheel = null;
	private Button cancelButton = null;
	private Button confirmButton = null;

	// wheel adapters
	private ChoiceWheelAdapter firstAdapter = null;
	private ChoiceWheelAdapter secondAdapter = null;
	
	// parameters
	private ArrayList<String> firstChoices = new ArrayList<String>();
	/**
	 * Keyed by first-wheel position and set only in two-wheel mode.
	 */
	private HashMap<Integer, ArrayList<String>> secondOptions;
	private int firstDefault = 0;
	private int secondDefault = 0;
	// 0: single wheel, 1: two linked wheels
	private int mode = 0;
	/**
	 * True while the first wheel is scrolling, so onChanged holds off rebuilding the second wheel
	 * until the scroll ends.
	 */
	private boolean scrolling = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The extras are read before the views are built because setupViews needs the lists,
		// defaults and mode.
		readIntent(getIntent());
		super.onCreate(savedInstanceState);
		setupViews();
	}
	
	private void readIntent(Intent extras) {

		firstChoices = extras.getStringArrayListExtra("choices");
		firstDefault = extras.getIntExtra("first_default", 0);
		mode = extras.getIntExtra("mode", 0);

		// second wheel
		if (mode == 1) {
			secondDefault = extras.getIntExtra("second_default", 0);
			Bundle secondBundle = extras.getBundleExtra("second_choices");
			// Unpacked exactly as launchWithSecond packed it: a GroupedStringMap under
			// "second_choices" inside a Bundle of the same name.
			GroupedStringMap secondGrouped = (GroupedStringMap) secondBundle.getSerializable("second_choices");
			secondOptions = secondGrouped.getGroupedValues();
		}
	}
	
	private void setupViews() {
		
		setContentView(R.layout.wheel_selection);

		cancelButton = (Button) findViewById(R.id.wheel_dialog_cancel);
		confirmButton = (Button) findViewById(R.id.wheel_dialog_confirm);

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		// wheel
		firstWheel = (WheelView) findViewById(R.id.wheel_first);
		// The scroll-start listener is added in both modes; the change and scroll-end listeners,
		// which rebuild the second wheel, are added only when it exists.
		firstWheel.addScrollStartListener((OnWheelScrollStartListener) this);
		firstAdapter = new ChoiceWheelAdapter(this, firstChoices);
		firstWheel.setViewAdapter(firstAdapter);
		firstWheel.setCurrentItem(firstDefault);
		
		if (mode == 1) {
			// second adapter
			secondWheel = (WheelView) findViewById(R.id.wheel_second);
			secondWheel.setVisibility(View.VISIBLE);
			// The second wheel starts with the list belonging to the first wheel's default
			// position.
			secondAdapter = new ChoiceWheelAdapter(this, secondOptions.get(firstDefault));
			secondWheel.setViewAdapter(secondAdapter);
			secondWheel.setCurrentItem(secondDefault);
			
			// listeners
			firstWheel.addChangedListener((OnWheelChangedListener) this);
			firstWheel.addScrollEndListener((OnWheelScrollEndListener) this);
		}
	}
	
	private class ChoiceWheelAdapter extends WheelAdapter {

		private ArrayList<String> choices;

		protected ChoiceWheelAdapter(Context context, ArrayList<String> choices) {
			super(context, R.layout.wheel_item, R.id.wheel_text);
			this.choices = choices;
		}

		@Override
		public int getItemsCount() {
			return choices.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return choices.get(index);
		}
	}

	// The names PersonalAccoutActivity uses for launch and launchWithSecond.
	public static void show(Context context, int requestCode, ArrayList<String> first, int defaultPosition) {
		launch(context, requestCode, first, defaultPosition);
	}

	public static void showLinked(Context context, int requestCode, ArrayList<String> first, int firstDefault,
			HashMap<Integer, ArrayList<String>> second, int secondDefault) {
		launchWithSecond(context, requestCode, first, firstDefault, second, secondDefault);
	}

	public static void launch(Context context, int requestCode, ArrayList<String> first, int defaultPosition) {

		// A null or empty first list starts nothing, so the caller receives no result at all.
		if (first != null && !first.isEmpty()) {
			Intent intent = new Intent(context, BottomDialog.class);
			intent.putStringArrayListExtra("choices", first);
			intent.putExtra("first_default", defaultPosition);
			((Activity) context).startActivityForResult(intent, requestCode);
		}
	}

	public static void launchWithSecond(Context context, int requestCode, ArrayList<String> first, int firstDefault,
			HashMap<Integer, ArrayList<String>> second, int secondDefault) {

		if (first != null && !first.isEmpty()) {
			GroupedStringMap grouped = new GroupedStringMap();
			grouped.setGroupedValues(second);

			Intent intent = new Intent(context, BottomDialog.class);
			intent.putStringArrayListExtra("choices", first);
			intent.putExtra("first_default", firstDefault);
			intent.putExtra("second_default", secondDefault);
			// Mode 1 makes readIntent look for the second-level extras; launch leaves the extra
			// unset so the mode reads as 0.
			intent.putExtra("mode", 1);
			Bundle secondBundle = new Bundle();
			secondBundle.putSerializable("second_choices", grouped);
			intent.putExtra("second_choices", secondBundle);
			((Activity) context).startActivityForResult(intent, requestCode);
		}
	}

	private void collectResult(int resultMode) {

		Intent result = new Intent();
		// resultMode is always the dialog's mode; choosing the third first entry and the second
		// nested entry returns value 2 and value_second 1.
		switch (resultMode) {
		case 0:
			result.putExtra("value", firstWheel.getCurrentItem());
			setResult(-1, result);
			break;
		case 1:
			result.putExtra("value", firstWheel.getCurrentItem());
			result.putExtra("value_second", secondWheel.getCurrentItem());
			setResult(-1, result);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wheel_dialog_cancel:
			setResult(0);
			finish();
			break;

		case R.id.wheel_dialog_confirm:
			collectResult(mode);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(0);
		super.onBackPressed();
	}

	@Override
	public void onItemClicked(WheelView wheel, int oldValue) {	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Changes during a scroll are skipped; onScrollingFinished applies the final position
		// once.
		if (!scrolling) {
			updateSecondWheel(newValue);
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		scrolling = true;
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		scrolling = false;
		updateSecondWheel(firstWheel.getCurrentItem());
	}

	private void updateSecondWheel(int firstIndex) {
		secondAdapter = new ChoiceWheelAdapter(this, secondOptions.get(firstIndex));
		secondWheel.setViewAdapter(secondAdapter);
		// The second wheel resets to its first entry because the previous position may not exist
		// in the new list.
		secondWheel.setCurrentItem(0);
	}
}
