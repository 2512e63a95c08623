/*
 * Lists the stored children by name as a single-choice list with the current action target
 * checked, and maps a tapped row back to its child by position.
 */
package com.mirotec.client.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Child switch, opened from the title bar when more than one child is stored: a tap makes that
 * child the action target (which broadcasts target.changed) and closes the list.
 */
public class SwitchTargetActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ArrayList<ChildInfo> children = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMode(4);
		setContentView(R.layout.activity_switch_target);
		setTitleRes(R.string.bar_switch_text);

		children = getDatabase().loadAllChildren();
		ArrayList<String> names = new ArrayList<String>();
		for (ChildInfo child : children) {
			names.add(child.getChild_name());
		}
		ListView list = (ListView) findViewById(R.id.switch_target_list);
		// Names are built in the same order as children, so a list position is also an index into
		// children.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Rows are matched by child id; if no child matches the current target, no row is checked.
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).getChild_id() == EdugateApplication.getActionTarget()) {
				list.setItemChecked(i, true);
			}
		}
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the already-checked child also sets the target again before the list closes.
		EdugateApplication.setActionTarget(this, children.get(position).getChild_id());
		finish();
	}
}
