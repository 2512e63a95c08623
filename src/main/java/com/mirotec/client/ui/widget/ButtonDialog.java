/*
 * Shows a titled list of strings as an activity and reports the user's choice back as the activity
 * result. Callers use show or one of the startDialog overloads, which put the title and list under
 * the "title" and "data" extras. onCreate reads those extras in loadArguments before setupViews
 * builds the views, so the fields are filled before the layout uses them. A tap returns the row
 * index as the result code and closes the dialog; back returns -2.
 */
package com.mirotec.client.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.DialogListAdapter;

import java.util.ArrayList;

public class ButtonDialog extends Activity implements AdapterView.OnItemClickListener {
    private TextView titleView = null;
    private ListView listView = null;
    private DialogListAdapter adapter = null;
    private String title = "";
    private ArrayList<String> dataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadArguments(getIntent());
		setupViews();    
	}

	private void loadArguments(Intent intent) {
        title = intent.getStringExtra("title");
        dataList = intent.getStringArrayListExtra("data");
    }
	
	private void setupViews() {
		setContentView(R.layout.dialog_bottom_list);
		titleView = (TextView) this.findViewById(R.id.dialog_custom_title);
		listView  = (ListView) this.findViewById(R.id.dialog_custom_list);
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.setting_divder_height));
		listView.setOnItemClickListener(this);
        Log.d("MhqTest", "mTitle = " + title);
        // An empty title hides the header row. A null title falls to the else branch, so the
        // header stays visible with no text.
        if((title != null) && title.isEmpty()) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        // The adapter gets the list straight from the intent, so with no "data" extra it receives
        // null.
        adapter = new DialogListAdapter(this, dataList, 0);
		listView.setAdapter(adapter);
	}
	
	/** The name PersonalAccoutActivity uses for startDialog. */
	public static void show(Context context, int requestCode, String title, ArrayList<String> data) {
		startDialog(context, requestCode, title, data);
	}

	public static void startDialog(Context context, int requestCode, String title, ArrayList<String> data) {
        Intent intent = new Intent(context, ButtonDialog.class);
        intent.putExtra("title", title);
        intent.putStringArrayListExtra("data", data);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Puts the same extras as the Activity overload, but the result is delivered to the fragment's
	 * onActivityResult.
	 */
	public static void startDialog(Context context, Fragment fragment, int requestCode, String title, ArrayList<String> data) {
        Intent intent = new Intent(context, ButtonDialog.class);
        intent.putExtra("title", title);
        intent.putStringArrayListExtra("data", data);
        fragment.startActivityForResult(intent, requestCode);
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position itself becomes the result code, so a caller reads result code 2 as the
		// third string it passed.
		setResult(position);
		finish();
	}
	
	@Override
	public void onBackPressed() {
	    // -2 can never be a row position, since positions start at 0, so callers can tell a
	    // dismissal from a choice.
	    setResult(-2);
		finish();
		super.onBackPressed();
	}

}
