/*
 * Lists a student's parents from the local database and opens the phone dialer for the parent
 * tapped. onCreate reads the student name and id from the launching intent and sets the title
 * before super.onCreate. After it, the parent list is loaded, turned into list items and bound to
 * the views, in that order, since each step reads the fields the one before it filled. mode is
 * assigned only in the constructor, so every switch here takes its case 0 branch.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ContactListAdapter2;
import com.mirotec.client.framework.adapter.ContactListAdapter2.ContactItem;
import com.mirotec.client.framework.object.teacher.ParentInfo;
import com.mirotec.client.ui.BaseActivity;

import java.util.ArrayList;

public class FindContactActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private TextView emptyView;
    private ListView listView;
    private TextView catalogText;
    private ContactListAdapter2 adapter;
    /**
     * Private and set only to 0 in the constructor, so setMode(8) in onLoadData does not change
     * it.
     */
    private int mode;
    private ArrayList<ContactItem> parentItems;
    
    private String studentName;
    private int studentId;
	private ArrayList<ParentInfo> parentInfos;
    
    public FindContactActivity() {
        this.emptyView = null;
        this.listView = null;
        this.catalogText = null;
        this.adapter = null;
        this.mode = 0x0;
        this.parentItems = null;
        this.studentName = null;
        this.studentId = -0x1;
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
    	onHandleIntent(getIntent());
		onLoadData();

        super.onCreate(bundle);

		onRefreshView();
		buildParentItems();
		onInitData();
    }

	@Override
	public void onHandleIntent(Intent intent) {
        switch (this.mode) {
            case 0:
            	// The name is read through getIntent(), so a missing extra gives an empty title; a
            	// missing student_id gives -1.
            	studentName = getStringExtraOrEmpty("student_name");
            	studentId = intent.getIntExtra("student_id", -1);
                break;
        }
	}

	@Override
	public void onLoadData() {
		setMode(8);

        switch (this.mode) {
            case 0:
                setTitle(studentName);
                break;
        }
	}

	@Override
	public void onRefreshView() {
        switch (this.mode) {
            case 0:
            	parentInfos = getDatabase()
						.loadParentsOfStudent(studentId, -1);
        		setRightTextContent(parentInfos.size() + "人");
                break;
        }
	}
	
	private void buildParentItems() {
        if (parentItems == null) {
        	parentItems = new ArrayList<ContactListAdapter2.ContactItem>();
        }

        switch (this.mode) {
            case 0:
            	// Builds one item per parent in the same order, so list position n stands for
            	// parentInfos.get(n) in onItemClick.
            	for (ParentInfo parent: parentInfos) {
            		ContactItem item = new ContactListAdapter2.ContactItem();
            		item.catalog = parent.getParentType();
            		item.photoUrl = parent.getParentLogo();
            		item.title = parent.getParentName();
            		
            		parentItems.add(item);
            	}
                break;
        }
	}
	
	
    @Override
    public void onInitData() {
        setContentView(R.layout.activity_find_contact);

        this.emptyView = (TextView) findViewById(R.id.find_contact_empty_view);
        this.listView = (ListView) findViewById(R.id.find_contact_list);
        this.catalogText = (TextView) findViewById(R.id.find_contact_title_layout_catalog);

        // Visibility 0 equals View.VISIBLE. With no parents only the empty view shows, and the
        // list gets no adapter or click listener.
        if ((this.parentItems == null) || (this.parentItems.isEmpty())) {
            this.emptyView.setVisibility(0);
        } else {
            if (this.adapter == null) {
                this.adapter = new ContactListAdapter2(this, parentItems);
            }
            
            this.catalogText.setText(parentItems.get(0).catalog);
            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(this);
        }
    }
    
    private String getStringExtraOrEmpty(final String s) {
        return getIntent().hasExtra(s) ? getIntent().getStringExtra(s) : "";
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The bounds check keeps a position outside parentInfos from throwing.
		if(position >= 0 && position < parentInfos.size())
		{
			ParentInfo parent2 = parentInfos.get(position);
			dialPhone(parent2.getParentTelephone());
		}
	}
	
	private void dialPhone(String number) {
		Uri uri = Uri.parse("tel:" + number);
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user.
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
