/*
 * Hosts the main screen as five tabs, each showing its own activity, under a custom bottom bar
 * whose clicks choose the tab. onCreate closes the activity when no verify value is stored and
 * picks a default child when none is set. It then adds the tabs, binds the bar and loads badge
 * counts from FamilyDatabase into the public static BadgeCounts. selectTab keeps the TabHost, the
 * icon highlighting and currentTab in step, while onResume and refreshAlerts refetch the counts
 * and show or hide the alert marks. A first back press opens a two-second window in which a second
 * press closes the activity.
 */
package com.mirotec.client.ui.home;

import android.app.TabActivity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDatabase;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.teacher.SchoolInfo;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.ui.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeContainerActivity extends TabActivity implements View.OnClickListener{

	
    private UserInfo user;
    private SchoolInfo school;
    private boolean fromNotification;
    private TabHost tabHost;
    private FamilyDatabase database;
    private View homeTabView = null;
    
    private View occupationTab = null;
    private LinearLayout msgTab = null;
    private LinearLayout contactTab = null;
    private LinearLayout homeTab = null;
    private LinearLayout classzoneTab = null;
    private LinearLayout discoveryTab = null;
    private ImageView classOperationIcon = null;
    private ImageView msgIcon = null;
    private ImageView contactIcon = null;
    private ImageView classzoneIcon = null;
    private ImageView discoveryIcon = null;
    private TextView msgText = null;
    private TextView contactText = null;
    private TextView classzoneText = null;
    private TextView discoveryText = null;
    private TextView classzoneLabel = null;
    private TextView msgAlert = null;
    private TextView contactAlert = null;
    private TextView classzoneAlert = null;
    private TextView discoveryAlert = null;
    private String currentTab = "home";
    private ContentObserver observer = null;
    private DisplayImageOptions imageOptions = null;
    
    /**
     * Static, so the counts outlive this activity instance. In this class it is created only in
     * loadBadges and refilled in place by fetchBadges.
     */
    public static HomeContainerActivity.BadgeCounts badges = null;


    /**
     * 1 while a first back press waits for a second one, 0 otherwise; a background thread resets
     * it.
     */
    private int exitPending = 0;
    
    public HomeContainerActivity() {
        this.user = null;
        this.school = null;
        this.fromNotification = false;
        this.tabHost = null;
        this.database = null;
    }
    
    /**
     * Unread counts per area, each with an Integer map, filled by FamilyDatabase.fillBadgeCounts.
     * This activity reads only the three counts and discoveryVisible to decide which alert marks
     * show.
     */
    public static class BadgeCounts {
    	
    	public int messageCount;
    	public HashMap<Integer, Integer> messageMap;

    	public int classzoneCount;
    	public HashMap<Integer, Integer> classzoneMap;
    	
    	public boolean discoveryVisible;
    	
    	public boolean unreadFlag;
    	
    	public int contactCount;
    	public HashMap<Integer, Integer> contactMap;
    	
    	public BadgeCounts() {
    		messageCount = 0;
    		messageMap = new HashMap<Integer, Integer>();
    		classzoneCount = 0;
    		classzoneMap = new HashMap<Integer, Integer>();
    		discoveryVisible = false;
    		unreadFlag = false;
    		contactCount = 0;
    		contactMap = new HashMap<Integer, Integer>();
    	}
    }
    
    
    
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        
        // Stays set while this screen lives; onDestroy and the exit path of onBackPressed clear
        // it.
        CommonUtils.enabledFlag = true;
        // finish() only schedules the close, so the rest of onCreate still runs without a verify
        // value.
        ensureLoggedIn();
        
        this.imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.headbg)
			.showImageForEmptyUri(R.drawable.headbg)
			.showImageOnFail(R.drawable.headbg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(200))
			.build();


        this.fromNotification = getIntent().getBooleanExtra("from_notification", false);
        this.database = new FamilyDatabase(this);
        this.user = database.loadUserInfo();

        // 0 means no child is chosen, so the first stored child id becomes the target and
        // updateHeaderAvatar has a child to show. With no children stored it stays 0.
        if (EdugateApplication.getActionTargetValue() == 0) {
            final ArrayList<Integer> list = database.loadChildIds(null);
            if (list != null && !list.isEmpty()) {
            	EdugateApplication.setActionTargetValue(this, list.get(0));
            }
        }
        
        setContentView(R.layout.activity_home_container);
        
        this.tabHost = getTabHost();
        
        addTabs();
        bindViews();
        loadBadges();
    }
    
    private void ensureLoggedIn() {
    	final String verify = EdugateApplication.getVerify(this);
    	if (verify == null || verify.isEmpty()) {
    		finish();
    	}
    }
    
    @Override
    protected void onDestroy() {
        CommonUtils.enabledFlag = false;
    	super.onDestroy();
    }
    
    private void loadBadges() {
    	if (badges == null) {
    		badges = new BadgeCounts();
    	}
    	database.fillBadgeCounts(badges);
    }
    
    /**
     * Needs badges to be set; onCreate's loadBadges runs before onResume and refreshAlerts can
     * reach this.
     */
    private void fetchBadges() {
		database.fillBadgeCounts(badges);
    }
    
    private void updateBadgeVisibility() {
    	// On a first launch bindViews calls this before loadBadges has created badges, so it
    	// returns here. A BadgeCounts left from an earlier instance shows its old counts until
    	// onResume refetches them.
    	if (badges == null) return;
    	
		if (badges.messageCount > 0) {
			msgAlert.setVisibility(View.VISIBLE);
		} else {
			msgAlert.setVisibility(View.GONE);
		}

		if (badges.classzoneCount > 0) {
			classzoneAlert.setVisibility(View.VISIBLE);
		} else {
			classzoneAlert.setVisibility(View.GONE);
		}

		if (badges.contactCount > 0) {
			contactAlert.setVisibility(View.VISIBLE);
		} else {
			contactAlert.setVisibility(View.GONE);
		}
		
		if (badges.discoveryVisible) {
			discoveryAlert.setVisibility(View.VISIBLE);
		} else {
			discoveryAlert.setVisibility(View.GONE);
		}
    }
    
	public void refreshAlerts() {
    	fetchBadges();
    	updateBadgeVisibility();
	}
	
    @Override
    protected void onResume() {
		fetchBadges();
    	updateBadgeVisibility();
    	
        super.onResume();
    }
    
    @Override
    protected void onPause() {
		unregisterObserver();
    	
        super.onPause();
    }
    
    private void addTabs() {
        // These tags are what selectTab, onClick and updateTabIcons compare against, so renaming
        // one means changing it in all three.
        tabHost.addTab(tabHost.newTabSpec("home").setIndicator(String.valueOf(2)).setContent(new Intent(this, TreeHouseActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("message").setIndicator(String.valueOf(0)).setContent(new Intent(this, NotificationGroupActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("contact").setIndicator(String.valueOf(1)).setContent(new Intent(this, ContactsActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("classzone").setIndicator(String.valueOf(3)).setContent(new Intent(this, ClassZoneActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("discovery").setIndicator(String.valueOf(4)).setContent(new Intent(this, DiscoveryActivity.class)));
    }
    
    /**
     * The alert views are looked up before updateBadgeVisibility at the end of this method, which
     * needs them.
     */
    private void bindViews() {
    	
        this.homeTabView = findViewById(R.id.tab_view);
        this.occupationTab = findViewById(R.id.tab_occupation);
        this.msgTab = ((LinearLayout) findViewById(R.id.tab_msg));
        this.contactTab = ((LinearLayout) findViewById(R.id.tab_contact));
        this.homeTab = ((LinearLayout) findViewById(R.id.tab_home));
        this.classzoneTab = ((LinearLayout) findViewById(R.id.tab_classzone));
        this.discoveryTab = ((LinearLayout) findViewById(R.id.tab_discovery));
        this.classOperationIcon = ((ImageView) findViewById(R.id.tab_classoperation_icon));
        this.msgIcon = ((ImageView) findViewById(R.id.tab_msg_icon));
        this.contactIcon = ((ImageView) findViewById(R.id.tab_contact_icon));
        this.classzoneIcon = ((ImageView) findViewById(R.id.tab_classzone_icon));
        
        this.discoveryIcon = ((ImageView) findViewById(R.id.tab_discovery_icon));
        

        this.msgText = ((TextView) findViewById(R.id.tab_msg_text));
        this.contactText = ((TextView) findViewById(R.id.tab_contact_text));
        this.classzoneText = ((TextView) findViewById(R.id.tab_classzone_text));
        this.discoveryText = ((TextView) findViewById(R.id.tab_discovery_text));
                
        updateHeaderAvatar();
        
        this.msgTab.setOnClickListener(this);
        this.contactTab.setOnClickListener(this);
        this.homeTab.setOnClickListener(this);
        this.classzoneTab.setOnClickListener(this);
        this.discoveryTab.setOnClickListener(this);
        
        this.msgAlert = ((TextView) findViewById(R.id.new_message_alert));
        this.contactAlert = ((TextView) findViewById(R.id.new_contact_alert));
        this.classzoneAlert = ((TextView) findViewById(R.id.new_classzone_alert));
        this.discoveryAlert = ((TextView) findViewById(R.id.new_discovery_alert));
        
        this.classzoneLabel = ((TextView)findViewById(R.id.tab_classzone_text));
        
        // Opening from a notification lands on the message tab. Home is selected first, then
        // message, which leaves currentTab as message, so the selectTab(currentTab) below selects
        // it again.
        if (fromNotification) {
            fromNotification = false;
            selectTab("home");
            selectTab("message");
        }
        
        selectTab(currentTab);
        updateBadgeVisibility();
    }

    /**
     * With no child target the avatar slot is set to a transparent drawable instead of keeping an
     * old photo.
     */
    public void updateHeaderAvatar() {
    	final int target = EdugateApplication.getActionTargetValue();
    	if (target != 0) {
    		ChildInfo child = database.loadChild(target);
    		ImageLoader.getInstance().displayImage(child.getChild_logo(), this.classOperationIcon, this.imageOptions, null);
       	} else {
    		classOperationIcon.setImageDrawable(getResources().getDrawable(R.drawable.background_transparent));
    	}
    }
    
    private void selectTab(final String tag) {
        tabHost.setCurrentTabByTag(tag);
        // updateTabIcons reads currentTab as the tab being left, so currentTab must change only
        // after it; in the other order the new tab would be reset instead of the old one.
        updateTabIcons(tag);
        currentTab = tag;
    }

    @Override
    public void onClick(final View view) {
        // An id outside the five tab views falls back to home.
        String tag = "home";
        switch (view.getId()) {
            case R.id.tab_msg:
                tag = "message";
                break;
            case R.id.tab_contact:
                tag = "contact";
                break;
            case R.id.tab_home:
                tag = "home";
                break;
            case R.id.tab_classzone:
            	tag = "classzone";
                break;
            case R.id.tab_discovery:
            	tag = "discovery";
                break;
        }
        selectTab(tag);
    }
    
    
    /**
     * First restores the normal colour and icon of the tab in currentTab, then highlights tab.
     * Home has no icon here, so leaving or entering it changes nothing in this method.
     */
    private void updateTabIcons(final String tab) {
        if (currentTab.equals("message")) {
        	msgIcon.setImageResource(R.drawable.home_tab_message_icon);
            msgText.setTextColor(getResources().getColor(R.color.personal_account_text_color));
        } else if (currentTab.equals("contact")) {
            contactIcon.setImageResource(R.drawable.home_tab_contact_icon);
            contactText.setTextColor(getResources().getColor(R.color.personal_account_text_color));
        } else if (!currentTab.equals("home")) {
            if (currentTab.equals("classzone")) {
                classzoneText.setTextColor(getResources().getColor(R.color.personal_account_text_color));
                classzoneIcon.setImageResource(R.drawable.icon_classhome);
            } else if (currentTab.equals("discovery")) {
            	discoveryText.setTextColor(getResources().getColor(R.color.personal_account_text_color));
            	discoveryIcon.setImageResource(R.drawable.home_tab_discovery_icon);
            } else if (currentTab.equals("school_home")) {
                classzoneText.setTextColor(getResources().getColor(R.color.personal_account_text_color));
                classzoneIcon.setImageResource(R.drawable.icon_school);
            }
        }
        
        if (tab.equals("message")) {
            msgText.setTextColor(getResources().getColor(R.color.app_primary_color));
            msgIcon.setImageResource(R.drawable.icon_commentpre);
        } else if (tab.equals("contact")) {
            contactText.setTextColor(getResources().getColor(R.color.app_primary_color));
            contactIcon.setImageResource(R.drawable.home_tab_contact_icon);
        } else if (!tab.equals("home")) {
            if (tab.equals("classzone")) {
            	classzoneText.setTextColor(getResources().getColor(R.color.app_primary_color));
				classzoneIcon.setImageResource(R.drawable.icon_classhome_pre);
            } else if (tab.equals("discovery")) {
            	discoveryText.setTextColor(getResources().getColor(R.color.app_primary_color));
            	discoveryIcon.setImageResource(R.drawable.home_tab_discovery_icon_selected);
            } else if (tab.equals("school_home")) {
                classzoneText.setTextColor(getResources().getColor(R.color.app_primary_color));
                classzoneIcon.setImageResource(R.drawable.icon_school_pre);
            }
        }
    }

    public void showContactTab(final int targetId) {
        selectTab("contact");
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    private void unregisterObserver() {
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
    
    @Override
    public void onBackPressed() {

        if(exitPending == 0)
        {
            // Shows a short toast and opens the two-second window for a second press.
            Toast.makeText(HomeContainerActivity.this, "\u9350\u5d86\u5bdc\u6d93\ufffd\u5a06\uffe0\ufffd\ufffd\u9351\u8679\u25bc\u6434\ufffd ",
          		  Toast.LENGTH_SHORT).show();
            exitPending = 1;

            // resets the exit confirmation after two seconds
            new Thread(){
            	public void run(){
            		try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}finally{
						// The reset sits in finally, so the window closes even if the sleep is
						// interrupted.
						exitPending = 0;
					}
            		
            	}
            }.start();
            

        }
        else
        {

            // Second press within the window: clear the flag set in onCreate, then close.
            CommonUtils.enabledFlag = false;
            finish();
            super.onBackPressed();
        }
    	
    }
}
