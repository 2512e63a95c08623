/*
 * Shows one child's growth-tree feed: a header with the child's photo and name over a list that
 * mixes drafts from the local database with trees paged in from the server. treeItems and
 * voiceInfos are parallel lists with the same row layout: row 0 is a blank leading row, then one
 * row per unsent draft, then one row per synced tree. buildTreeItems turns growTrees and
 * unreadGrowTrees into those rows. loadTrees asks the server for a page, and onTreeListLoaded
 * merges the reply through addTreeData. Row clicks come back through onActivityResult, which maps
 * a row index to a draft or synced tree by subtracting the leading row and the draft count. Tree
 * deletes are queued so that only one request is outstanding at a time.
 */
package com.mirotec.client.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.TreeHouseAdapter2;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.TreeData;
import com.mirotec.client.framework.object.TreeListData;
import com.mirotec.client.framework.object.TreeSubmiterData;
import com.mirotec.client.framework.object.VoiceData;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.family.GrowTreeInfo;
import com.mirotec.client.framework.object.family.SubTagInfo;
import com.mirotec.client.framework.object.family.TagInfo;
import com.mirotec.client.framework.object.family.UnreadGrowTreeInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.media.AudioCache;
import com.mirotec.client.network.media.PlaybackListener;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.operation.SendMessageActivity;
import com.mirotec.client.ui.operation.SharePhotosActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.AddNewContentDialog;
import com.mirotec.client.ui.widget.FeedItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Runs inside HomeContainerActivity, which is reached through getParent(), and handles list
 * scrolling, clicks on the header and add button, and audio playback callbacks.
 */
public class TreeHouseActivity extends NetworkCallbackActivity implements View.OnClickListener, AbsListView.OnScrollListener,PlaybackListener{
	
	//Home activity as the container of this activity
	private HomeContainerActivity homeContainer = null;
	
	/**
	 * Logged-in user loaded in onRefreshView; buildTreeItems compares its id with each submitter
	 * to label the user's own trees.
	 */
	private UserInfo user = null;
	/**
	 * Child whose trees are shown; it is kept in step with EdugateApplication's action target
	 * value.
	 */
	private int currentChildId = 0;
	/**
	 * Ids returned by loadChildIds, which also fills childInfos keyed by the same ids.
	 */
	private ArrayList<Integer> childIds = new ArrayList<Integer>();
	private HashMap<Integer, ChildInfo> childInfos = new HashMap<Integer, ChildInfo>();
	
	/**
	 * Local drafts not yet sent; each one becomes a row between the leading row and the synced
	 * trees.
	 */
	private ArrayList<UnreadGrowTreeInfo> unreadGrowTrees;
	private ArrayList<GrowTreeInfo> growTrees;
	/**
	 * Server pictures keyed by tree id, filled by addTreeData and read by buildTreeItems for trees
	 * whose image id is "is_add".
	 */
	private HashMap<Integer, ArrayList<PictureData>> growTreePictures = new HashMap<Integer, ArrayList<PictureData>>();
	
	/**
	 * Rows handed to the adapter: index 0 is the leading row, followed by drafts and then synced
	 * trees in growTrees order.
	 */
	private ArrayList<FeedItem> treeItems = new ArrayList<FeedItem>();
	
	/**
	 * Cleared when the user has no children; click, scroll and touch listeners are then never
	 * attached.
	 */
	private boolean hasChild = true;
	/**
	 * False when the database holds no trees for the child, which makes onCreate and reloadData
	 * fetch from the server.
	 */
	private boolean hasTrees = true;
	
	private DisplayImageOptions imageOptions;
	private String dateFormatPattern = "";
	/**
	 * Parses server submit times such as 2015-03-07 14:05:09; kk is the 1-24 hour field.
	 */
	private SimpleDateFormat submitTimeFormat = null;
	private SimpleDateFormat unsendTimeFormat = null;
	
	//Growtree requests
	private ArrayList<Integer> pendingGrowTreeIds = new ArrayList<Integer>();
	/**
	 * True from deleteTree until onDeleteTreeResponse, so that only one delete request is in
	 * flight.
	 */
	private boolean requestPending = false;
	
	//Request codes
	private static final int ADD_TREE = 104;
	/**
	 * Request codes 101, 102 and 103 are used for the send activities, while ADD_TREE (104) is
	 * handled after the switch in onActivityResult.
	 */
	private static final int ADD_TREE_TAG = 105;
	private static final int DELETE_MARK = 106;
	private static final int DELETE_TREE = 107;
	
	//The index of selected item
	private int selectedPosition = 0;
	private ArrayList<String> tagNames = null;
	/**
	 * Sub-tag titles keyed by tag position, unlike subTags, which is keyed by tag id;
	 * handleTagSelectResult reads both with the same indexes.
	 */
	private HashMap<Integer, ArrayList<String>> subTagNames = new HashMap<Integer, ArrayList<String>>();
	private ArrayList<TagInfo> tags = null;
	private HashMap<Integer, ArrayList<SubTagInfo>> subTags = new HashMap<Integer, ArrayList<SubTagInfo>>();
	
	//Upper container : child
	private LinearLayout galleryContainer = null;
	private ImageButton galleryLogo = null;
	private ImageView addButton = null;
	//Lower container : tree
	private ListView listView = null;
	private TreeHouseAdapter2 adapter = null;
	
	private TextView emptyView = null;
	private TextView childDescription = null;
	
	/**
	 * Gesture result: 0 for none, 1 for a pull-down at the top (refresh), 2 for a push-up at the
	 * bottom (load older).
	 */
	private int touchState = 0;
	/**
	 * First visible row plus the visible row count; it equals the list count when the last row is
	 * on screen.
	 */
	private int lastVisibleIndex = 0;
	/**
	 * Set by loadTrees and cleared in onTreeListLoaded; while it is set the touch listener ignores
	 * gestures, so one pull sends one request.
	 */
	private boolean loading = false;
	private float touchStartY = 0;
	
	private TextView childName = null;
	private ImageView userPhoto = null;
	
	private AnimationDrawable loadingAnimation;
	private View progressView = null;
	
	private AudioCache pendingRequest = null;
	/**
	 * Voice data per row, kept index-aligned with treeItems: index 0 for the leading row, a blank
	 * VoiceInfo for each draft, then one entry per synced tree.
	 */
	private ArrayList<VoiceInfo> voiceInfos = new ArrayList<VoiceInfo>();
	/**
	 * Static flag set from outside; the next onResume rebuilds everything from the database
	 * instead of only refreshing the header.
	 */
	public static boolean reloadOnResume = false;
	
	/**
	 * One observer for both the child and unsend_tree content URIs; it is created in onResume and
	 * removed in onDestroy.
	 */
	private ContentObserver dataObserver = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the data is loaded before super.onCreate and before setContentView, so
		// buildTreeItems runs while emptyView is still null and onInitData then sizes the empty
		// view from the rows already built.
		onLoadData();			
		
		super.onCreate(savedInstanceState);
		
		onRefreshView();
		
		// load trees if no trees
		if(!hasTrees){
			loadTrees(true);
		}
		
		// UI Initialization
		onInitData();
		
		CommonUtils.checkVersionUpgrade(this);
	}
	
	@Override
	protected void onResume() {		
		// The flag is cleared before reloading so that a later resume does a light refresh.
		if(reloadOnResume) {
			reloadOnResume = false;
			reloadData();
		}  else {
			// Child details may have changed while the screen was hidden; the header is refreshed
			// from the database.
			refreshChildInfo();
			updateChildHeader();
		}
		
		homeContainer.refreshAlerts();
		updateButtons();
		
		getSettings();
		
		// Redraws rows after the selection reset done in onPause.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		
		// register database change observer
		registerDataObserver();
		// The observer is registered here and guarded by a null check, so repeated resumes reuse
		// the single instance.
		super.onResume();
	}

	@Override
	protected void onPause() {
		// An item playing audio is stopped before the selection is cleared; every branch with an
		// adapter ends with no selected row.
		if(adapter == null) {		
			// do nothing
		} else if(adapter.getSelectedPosition() != -1 && pendingRequest != null) {
			pendingRequest.stopPlayback();					
			adapter.setSelectedPosition(-1);
		} else {
			adapter.setSelectedPosition(-1);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		this.pendingRequest = null;
		
		//unregister database changed observer
		unregisterDataObserver();		
		super.onDestroy();
	}

	/**
	 * Rebuilds the feed for the current action target child: clears all row sources, reloads
	 * drafts and trees from the database, and either fetches from the server when there are none
	 * or does a full row build.
	 */
	private void reloadData() {
		if(this.growTrees != null) {
			this.growTrees.clear();
		}
		
		if(this.treeItems != null) {
			this.treeItems.clear();
		}
		
		if(this.voiceInfos != null) {
			this.voiceInfos.clear();
		}
				
		if(this.unreadGrowTrees != null) {
			this.unreadGrowTrees.clear();
		}
		
		// Switches to whichever child the application now targets.
		this.currentChildId = EdugateApplication.getActionTargetValue();
		this.unreadGrowTrees = getDatabase().loadUnreadGrowTrees(this.currentChildId, null);
		this.growTrees = getDatabase().loadGrowTrees(this.currentChildId, voiceInfos);
		
		// An empty database result triggers a server load instead of a row build; the flag is
		// never set back to true here.
		if(this.growTrees == null || this.growTrees.isEmpty()) {
			this.hasTrees = false;
		}
		
		if(!this.hasTrees) {
			this.loadTrees(true);
		} else {
			this.buildTreeItems(false);
			
			adapter.notifyDataSetChanged();
		}
		
		
	}

	/**
	 * Updates the container's two alert markers from HomeContainerActivity.badges.
	 */
	private void updateButtons() {
		EdugateApplication.getCurrentActionTarget();
		int currentChild = EdugateApplication.getActionTargetValue();
		
		// The left marker stays hidden when there are no message badges, or when the only badge
		// belongs to the child already shown.
		if(HomeContainerActivity.badges.messageMap.isEmpty()
				|| (HomeContainerActivity.badges.messageMap.size() == 1 
					&&	HomeContainerActivity.badges.messageMap.containsKey(currentChild))) {
			setLeftAlertVisibility(View.INVISIBLE);
		} else {	
			setLeftAlertVisibility(View.VISIBLE);			
		}
		
		if(HomeContainerActivity.badges.unreadFlag) {
			setRightAlertVisibility(View.VISIBLE);
		} else {
			setRightAlertVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onLoadData() {
		
		applyMode(2);
		
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onRefreshView() {
		// Date pattern with localized unit suffixes after each field, used to parse draft times;
		// it must match the way draft times are written.
		this.dateFormatPattern = "yyyy" + this.getResources().getString(R.string.date_year) +
				"MM" + this.getResources().getString(R.string.date_month) +
				"dd" + this.getResources().getString(R.string.date_day) +
				"kk" + this.getResources().getString(R.string.date_hour) +
				"mm" + this.getResources().getString(R.string.date_minute);

		//Shared prepare for images
		this.imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headbg)
				.showImageForEmptyUri(R.drawable.headbg)
				.showImageOnFail(R.drawable.headbg)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(200))
				.build();
		
		// Both lines touch only settings and the parent, so they are safe to run before any view
		// exists.
		this.getSettings();
		if(this.homeContainer == null) {
			// getParent() is the hosting container; onResume and onBackPressed rely on this cast.
			this.homeContainer = (HomeContainerActivity)this.getParent();
		}
		
		// Both formats use a fixed locale, so digits parse the same whatever the device locale is.
		this.submitTimeFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.CHINA);
		this.unsendTimeFormat = new SimpleDateFormat(this.dateFormatPattern, Locale.CHINA);

		// Without a stored user, none of the child, tree or row data is loaded and hasChild stays
		// true.
		this.user = this.getDatabase().loadUserInfo();
		if(user != null) {
    		// Get current child info
    		this.childIds = this.getDatabase().loadChildIds(this.childInfos);
    		
    		if(this.childInfos != null && !this.childInfos.isEmpty()) {
    			//Setup current child
    			if(!this.childIds.isEmpty()){
    				// The default is the first child id; a non-zero application target overrides
    				// it, and otherwise the default is stored as the new target.
    				this.currentChildId = this.childIds.get(0);
    			}
    			if(EdugateApplication.getActionTargetValue() != 0) {
    				this.currentChildId = EdugateApplication.getActionTargetValue();
    			} else {
    				EdugateApplication.setActionTargetValue(this, this.currentChildId);
    				for(int i = 0; i<this.childIds.size(); i++){
    					if(this.currentChildId == this.childIds.get(i)){
    						if(i+1 == this.childIds.size()){
    							this.childIds.get(0);
    						} else {
    							this.childIds.get(i+1);
    						}
    					}
    				}   				
    			}
    			
    			// Drafts are passed null; for trees, voiceInfos is filled alongside so that
    			// buildTreeItems can index voices by tree position.
    			this.unreadGrowTrees = this.getDatabase().loadUnreadGrowTrees(this.currentChildId, null);
    			this.growTrees = this.getDatabase().loadGrowTrees(this.currentChildId, voiceInfos);
    			
    			if(this.growTrees == null || this.growTrees.isEmpty()) {
    				hasTrees = false;
    			}
    			
    			// Full build; emptyView is still null here, so its visibility is set later in
    			// onInitData.
    			this.buildTreeItems(false);
    			
    		} else {
    			this.hasChild = false;
    		}
    	}		
	}

	@Override
	public void onInitData() {
		// Main view
		setContentView(R.layout.activity_tree_house);
		// Upper container
		this.emptyView = (TextView)this.findViewById(R.id.tree_house_empty);
		this.childDescription = (TextView)this.findViewById(R.id.tree_house_child_description);
		this.childName = (TextView)this.findViewById(R.id.tree_house_child_name);
		this.userPhoto = (ImageView)this.findViewById(R.id.tree_house_user_photo);
		// Header is filled only when a child exists, and reads childInfos for currentChildId.
		if(hasChild){
			ImageLoader.getInstance().displayImage(childInfos.get(this.currentChildId).getChild_logo(), this.userPhoto, this.imageOptions, null);
    		this.childName.setText(childInfos.get(this.currentChildId).getChild_name());
		} else {
			ImageLoader.getInstance().displayImage("", this.userPhoto, this.imageOptions, null);
		}
		// Lower container
		this.listView = (ListView)this.findViewById(R.id.tree_house_list);
		this.galleryContainer = (LinearLayout)this.findViewById(R.id.tree_house_galary_container);
		this.galleryLogo = (ImageButton)this.findViewById(R.id.tree_house_galary_logo);
		if(this.hasChild){
			this.galleryLogo.setOnClickListener(this);
			this.galleryContainer.setOnClickListener(this);
		}
		this.addButton = (ImageView)this.findViewById(R.id.activity_growtree_imageview_addgrowtree_id);
		if(this.hasChild){
			this.addButton.setOnClickListener(this);
		}
		
		this.progressView = this.findViewById(R.id.progress_view);
		this.loadingAnimation = (AnimationDrawable)((ImageView)this.findViewById(R.id.loadingImageView)).getBackground();		
		
		// The adapter shares the treeItems list itself, so later edits to that list show after
		// notifyDataSetChanged.
		if(this.adapter == null) {
			this.adapter = new TreeHouseAdapter2(
					TreeHouseActivity.this,					
					this.treeItems,  
					null);
			this.listView.setAdapter(this.adapter);
			
			// A size of one means only the leading row exists, so there are no drafts or trees.
			if(this.treeItems.size() == 1) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
		
		// With no child, the list shows the empty text and the description is hidden.
		if(!this.hasChild) {
			emptyView.setVisibility(View.VISIBLE);
			childDescription.setVisibility(View.GONE);
		}
		
		if(this.hasChild){
			this.listView.setOnScrollListener(this);
			this.listView.setOnTouchListener(this.touchListener);
		}
	}
	
	/*
	 * Request operations Start
	 */
	private void refreshChildInfo() {
		// Reloads child ids and refills childInfos from the database; it is skipped when no
		// database is available.
		if(this.getDatabase() != null) {
			this.childIds = null;
			this.childIds = this.getDatabase().loadChildIds(this.childInfos);
		}
	}
	
	//When child is changed
	private void updateChildHeader() {			
		// All three are checked because this runs from onResume and the content observer, possibly
		// before onInitData or for an id not in the map.
		if(this.userPhoto != null && this.childName != null && childInfos.get(this.currentChildId) != null) {
			if(this.imageOptions != null) {
				ImageLoader.getInstance().displayImage(childInfos.get(this.currentChildId).getChild_logo(), this.userPhoto, this.imageOptions, null);
			}
			
    		this.childName.setText(childInfos.get(this.currentChildId).getChild_name());
		}
	}
	
	/**
	 * Turns growTrees and unreadGrowTrees into rows in treeItems and voiceInfos. A full build
	 * (fromUpdate false) clears the rows, adds synced trees from index 0, inserts drafts at 0,1,2
	 * in order, then puts the blank row in front. Example: 2 drafts and 3 trees give [blank, d0,
	 * d1, t0, t1, t2]. An update expects callers to have removed draft rows first, so the rows are
	 * [blank, t0..tk-1]. It builds only trees k and later, reads voices one slot further on
	 * because voiceInfos also starts with the blank entry, and reinserts drafts from row 1.
	 */
	private void buildTreeItems(boolean fromUpdate) {
		if(this.growTrees != null) {
			// An update with no rows at all is built in full.
			if(fromUpdate && this.treeItems.isEmpty()) {
				fromUpdate = false;
			}
			// The offset is 0 on a full build, because voiceInfos then has no leading entry yet,
			// and 1 on an update.
			int voiceIndexBias = 0;
			//Build items
			// newer trees
			if(fromUpdate){
				voiceIndexBias = 1;
			}
			
			if(!fromUpdate) {
				this.treeItems.clear();
			}
			
			
			// On update, treeItems.size() - 1 is the count of tree rows already built, so only
			// newly appended trees are added; for example, 1 blank plus 20 rows starts the loop at
			// tree 20.
			for(int i = (fromUpdate ? this.treeItems.size() - 1 : 0);
					i < this.growTrees.size(); i++) {
				// get tree
				GrowTreeInfo tree = this.growTrees.get(i);
				FeedItem item = new FeedItem();
				ArrayList<PictureInfo> pics = new ArrayList<PictureInfo>();
				//pictures
				String imageIds = tree.getGrowtree_image_id();
				if(imageIds != null && !imageIds.isEmpty()) {
					// Trees from the server carry the marker "is_add" and take pictures from
					// growTreePictures; trees from the database list picture ids separated by
					// commas.
					if(imageIds.equals("is_add")){
						ArrayList<PictureData> ps = this.growTreePictures.get(tree.getGrowtree_id());
						if(ps != null){
							for(PictureData p : ps){
								if(p != null){
									PictureInfo pi = new PictureInfo();
									pi.setPicture_id(p.getId());
									pi.setPicture_small_url(p.getSmall());
									pi.setPicture_middle_url(p.getMiddle());
									pi.setPicture_big_url(p.getBig());
									pi.setPicture_submit_time(p.getTime());
									pi.setPicture_width(p.getWidth());
									pi.setPicture_height(p.getHeight());
									pics.add(pi);
								}
							}
						}
					} else {
						// Each id is parsed as an integer and looked up in the local database in
						// order.
						String[] pictureIds = imageIds.split(",");
						for(String pid: pictureIds) {
							pics.add(
									this.getDatabase().loadPicture(
											Integer.valueOf(pid)));
						}
					}
				}
				
				// time and date
				try {
					// On a parse failure the day and month stay unset and the row is still added.
					Date submitTime = this.submitTimeFormat.parse(tree.getGrowtree_submiter_time());
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(submitTime);
					item.setDay("" + calendar.get(Calendar.DATE));
					item.setMonth("" + (calendar.get(Calendar.MONTH) + 1));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				//other information
				item.setAvatar(tree.getGrowtree_submiter_logo());
				// Trees the user submitted are labelled with R.string.my_own instead of the
				// submitter's relation.
				if(tree.getGrowtree_submiter_id() == this.user.getUserId()){
					item.setAuthor(this.getString(R.string.my_own));
				} else {
					item.setAuthor(tree.getGrowtree_submiter_relation());
				}				
				item.setComment(tree.getGrowtree_comment());
				item.setPictures(pics);
				item.setTimeAgo(tree.getGrowtree_time_ago());
				item.setLink(tree.getGrowtree_mark());
				item.setCanEdit(tree.getGrowtree_can_edit());
				// A tree the user may edit is also flagged as top.
				item.setTop(tree.getGrowtree_can_edit() == 1 ? true : false);
				
				// voiceInfos must hold at least i + bias + 1 entries, which loadGrowTrees or
				// addTreeData supply for each tree.
				item.setVoiceId(this.voiceInfos.get(i + voiceIndexBias).getVoice_id());
				item.setVoiceSecond(this.voiceInfos.get(i + voiceIndexBias).getVoice_second());
				
				this.treeItems.add(item);
			}
			
			// older unsend trees
			int v_i = 0;
			
			// Drafts go in right after the blank row on update (index 1), and at the front on a
			// full build, where the blank row is added afterwards.
			if(fromUpdate){
				v_i = 1;
			}
			
			for(UnreadGrowTreeInfo tree : this.unreadGrowTrees) {
				FeedItem item = new FeedItem();
				ArrayList<PictureInfo> pics = new ArrayList<PictureInfo>();
				File file;
				// Paths are comma-separated; local paths whose file is missing are skipped, and
				// http or https URLs are used as they are.
				String[] paths = tree.getPicture_path().split(","); 
				for(String p : paths){
					PictureInfo pi = new PictureInfo();
					if(!p.contains("http://") && !p.contains("https://")){
						file = new File(p);
						if(file == null) {
							continue;
						}
						
						if(file.exists()) {
							p = Uri.fromFile(file).toString();
						} else {
							continue;
						}						
					}
					pi.setPicture_id(-1);
					pi.setPicture_small_url(p);
					pi.setPicture_middle_url(p);
					pi.setPicture_big_url(p);
					pics.add(pi);
				}
				item.setAvatar(tree.getUser_logo());
				item.setAuthor(this.getString(R.string.my_own));
				if(tree.getWords() == null || tree.getWords().isEmpty()){
					item.setComment(this.getString(R.string.treehouse_picture_words_null));
				} else {
					item.setComment(tree.getWords());
				}
				
				item.setPictures(pics);
				item.setTimeAgo(this.getString(R.string.content_unsend));
				item.setLink("");
				item.setCanEdit(1);
				item.setTop(true);
				//no voice
				item.setVoiceId(0);
				item.setVoiceSecond(0);
				
				//time and date
				try {
					Date unsnedTime = this.unsendTimeFormat.parse(tree.getTime());
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(unsnedTime);
					item.setDay("" + calendar.get(Calendar.DATE));
					item.setMonth("" + (calendar.get(Calendar.MONTH) + 1));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// Both lists take the row at the same index, and the post-increment keeps drafts
				// in their stored order.
				this.treeItems.add(v_i, item);
				this.voiceInfos.add(v_i++, new VoiceInfo());
			}
			
			// A full build puts the leading row in front of the drafts.
			if(!fromUpdate) {
				// Added only on a full build, since an update keeps the existing blank row at
				// index 0.
				this.treeItems.add(0, new FeedItem());
			}
			
			// A full build adds a blank row without a matching voice, so one blank voice is
			// inserted at 0 to realign the lists.
			if(this.treeItems.size() != this.voiceInfos.size()){
				this.voiceInfos.add(0, new VoiceInfo());
			}
			
			// Only the leading row means an empty feed.
			if(this.emptyView != null){
				if(this.treeItems.size() == 1) {
					this.emptyView.setVisibility(View.VISIBLE);
				} else {
					this.emptyView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Appends a server page to growTrees and voiceInfos and stores its pictures by tree id.
	 * Nothing is shown until buildTreeItems runs.
	 */
	private void addTreeData(TreeListData list) {
		if(list != null && !list.getList().isEmpty()) {			
			// sort the trees by id, newest first
			Collections.sort(list.getList(), new Comparator(){

				@Override
				public int compare(Object object1, Object object2) {
					return this.compareTreeData((TreeData)object1, (TreeData)object2);
				}
				
				public int compareTreeData(TreeData tree1, TreeData tree2) {
					// Inverted comparison: a higher id sorts first, so ids 7, 12 and 9 become 12,
					// 9, 7.
					int diff = tree1.getId() - tree2.getId();
					
					if(diff < 0) {
						return 1;
					} else if(diff > 0) {
						return -1;
					} else {
						return 0;
					}
				}
				
			});
			
			for(TreeData t : list.getList()) {
				GrowTreeInfo tree = new GrowTreeInfo();
				VoiceData vd = t.getVoice();
				VoiceInfo voice = new VoiceInfo();
				TreeSubmiterData su = t.getUser();
				tree.setGrowtree_id(t.getId());
				tree.setGrowtree_child_id(t.getChild_id());
				tree.setGrowtree_submiter_id(su.getId());
				tree.setGrowtree_submiter_logo(su.getHead());
				tree.setGrowtree_submiter_relation(su.getRelation());
				tree.setGrowtree_time_ago(t.getTime_str());
				tree.setGrowtree_submiter_time(t.getTime());
				tree.setGrowtree_mark(t.getTag());
				tree.setGrowtree_comment(t.getWords());
				// The marker makes buildTreeItems use the pictures stored below instead of looking
				// up picture ids in the database.
				tree.setGrowtree_image_id("is_add");
				tree.setGrowtree_can_edit(t.getCan_edit());
				
				// Trees without audio get a zero id, a zero length and empty strings, so every
				// tree still adds exactly one voice entry.
				if(vd != null) {
					tree.setGrowtree_voice_id(vd.getId());
					voice.setVoice_id(vd.getId());
					voice.setVoice_second(vd.getSecond());
					voice.setVoice_url(vd.getUrl());
					voice.setVoice_time(vd.getTime());
				} else {
					tree.setGrowtree_voice_id(0);
					voice.setVoice_id(0);
					voice.setVoice_second(0);
					voice.setVoice_url("");
					voice.setVoice_time("");
				}
				
				// Adds one voice per tree in the same order as growTrees, which buildTreeItems
				// relies on.
				this.voiceInfos.add(voice);
				
				ArrayList<PictureData> pics = (ArrayList<PictureData>) t.getPictures();
				// Keyed by tree id; a later page with the same id replaces the earlier pictures.
				this.growTreePictures.put(t.getId(), pics);
				this.growTrees.add(tree);
			}
			
		}
	}
	
	/*
	 * Request operations ends
	 * */
	

	
	/*
	 * UI actions Start
	 * */	
	
	private View.OnTouchListener touchListener = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View view, MotionEvent me) {
			// Gestures are ignored while a load is running.
			if(!loading){
				switch(me.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Raw screen Y is used so that list scrolling does not shift the start point.
					touchStartY = me.getRawY();
					touchState = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					// check the offset
					int offset = (int)(me.getRawY() - touchStartY);
					// scrolling down
					if(offset >= 80){
						if(listView.getCount() == 1){
							touchState = 1;
						} else {
							if(listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0) != null && 
									listView.getChildAt(0).getTop() >= 0){
								touchState = 1;
							}
						}
					}
					// scrolling up
					else if(offset <= -80){
						// 80 px up counts as a load-more only when the last row is visible; with
						// only the leading row there is nothing older to fetch.
						if(listView.getCount() == 1){
							// invalid
						} else {
							if(listView.getLastVisiblePosition() == listView.getCount() - 1){
								touchState = 2;
							} else {
								touchState = 0;
							}
						}
					}
					
					// check touch state and do the actions
					
					// pull to refresh
					if(touchState == 1) {
						// loadTrees sets loading, so further move events in the same gesture are
						// ignored until the reply arrives.
						TreeHouseActivity.this.loadTrees(true);			
						try{
							progressView.setVisibility(View.VISIBLE);
							loadingAnimation.start();
						} catch(IllegalStateException e){
							e.printStackTrace();
						}
					} 
					// scroll to load more
					else if(touchState == 2) {
						// Loads the page after the oldest tree shown, only once onScroll reports
						// the last row as visible.
						if(lastVisibleIndex == listView.getCount()) {							
							TreeHouseActivity.this.loadTrees(false);
						}
					}
					break;
				}				
			}
			// Returning false lets the ListView keep its normal scrolling.
			return false;
		}
		
	};
	
	/**
	 * Requests up to 20 trees for the current child: motion true asks for "new" trees, false asks
	 * for trees "old"er than the last one in growTrees. With no trees it always asks for new ones
	 * from id -1. The reply comes to onTreeListLoaded under callback 1030.
	 */
	private void loadTrees(boolean motion){
		this.loading = true;
		String vector = "";
		int lastId = -1;
		if(this.growTrees != null && !this.growTrees.isEmpty()) {
			vector = motion ? "new" : "old";
			lastId = motion? -1 : this.growTrees.get(this.growTrees.size() - 1).getGrowtree_id();
		} else {
			vector = "new";
			lastId = -1;
		}
		
		CommunicationFacade.putCallback(1030, this);
		CommunicationFacade.getTreeList(this.userId, this.currentChildId, vector, lastId, 20, null);
		
	}
	
	private void openGallery() {
		// Gallery
		Intent intent = new Intent(this, HubGalleryActivity.class);
		intent.putExtra("child_id", this.currentChildId);
		// childInfos must hold currentChildId here; the gallery is reachable only when hasChild is
		// true.
		intent.putExtra("album_count", this.childInfos.get(this.currentChildId).getChild_tree_album_count());
		this.startActivity(intent);
	}
	
	/**
	 * Deletes the row at selectedPosition when the confirm screen returns 1. Synced trees go
	 * through the one-at-a-time server queue, while drafts are removed from the rows at once and
	 * deleted from the database.
	 */
	private void handleDeleteResult(Intent data, int resultCode) {
		if(resultCode == 1) {
			//delete tree
			if(this.selectedPosition > this.unreadGrowTrees.size()) {
				//The selected item is in synced trees
				this.selectedPosition = this.selectedPosition - this.unreadGrowTrees.size();
				
				// Example: 2 drafts and row 4 give 4 - 2 = 2, then index 1 in growTrees, which is
				// t1 in [blank, d0, d1, t0, t1].
				GrowTreeInfo removedTree = this.growTrees.get(this.selectedPosition - 1);
				int removedTreeId = removedTree.getGrowtree_id();
				
				if(pendingGrowTreeIds.contains(removedTreeId)) {
					//Delete request already pending
					return;
				}
				
				//add to pending list
				pendingGrowTreeIds.add(removedTreeId);
				
				//send request
				if(this.requestPending) {
					//Another request is running, wait
					return;
				}
				
				// Deletes go one at a time. While a request is outstanding, new ids wait in
				// pendingGrowTreeIds and onDeleteTreeResponse sends them.
				this.deleteTree(removedTree);
			} else {
				//The selected item is in unread trees
				//Remove from both list, and send request to database to remove unread tree
				this.treeItems.remove(this.selectedPosition);
				// Row r is draft r - 1 because of the leading row; both row lists and
				// unreadGrowTrees lose the same item.
				this.voiceInfos.remove(this.selectedPosition);
				UnreadGrowTreeInfo unreadTree = this.unreadGrowTrees.get(this.selectedPosition - 1);
				int deletedTreeDatabaseId = unreadTree.getId();
				this.unreadGrowTrees.remove(this.selectedPosition - 1);
				
				// The draft is deleted by its database id, with the reply on callback 1047.
				CommunicationFacade.putCallback(1047, this);
				CommunicationFacade.deleteUnsentTree(deletedTreeDatabaseId);
			}
			
			adapter.notifyDataSetChanged();
			
			if(this.emptyView != null){
				if(this.treeItems.size() == 1) {
					this.emptyView.setVisibility(View.VISIBLE);
				} else {
					this.emptyView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Sends the delete for one tree and marks a request as running; the reply arrives at
	 * onDeleteTreeResponse through callback 1032.
	 */
	private void deleteTree(GrowTreeInfo tree) {
		// Cleared in onDeleteTreeResponse whatever the result.
		this.requestPending = true;
		int childId = tree.getGrowtree_child_id();
		int growTreeId = tree.getGrowtree_id();
		CommunicationFacade.putCallback(1032, this);
		CommunicationFacade.deleteTree(this.userId, childId, growTreeId);	
	}
	
	@Override
	public void onDeleteTreeResponse(int result) {
		super.onDeleteTreeResponse(result);
		
		this.requestPending = false;
		
		// An empty queue means nothing this screen queued is waiting.
		if(this.pendingGrowTreeIds.isEmpty()) {
			return;
		}
		
		//Get GrowTree ID
		int removedTreeId = 0;
		
		if(result == 0) {
			removedTreeId = this.pendingGrowTreeIds.get(0);
			
			//Remove ID From Pending List
			this.pendingGrowTreeIds.remove(0);
			
			//Remove From Current Synced Trees 
			int position = this.indexOfGrowTree(removedTreeId);
			// The tree may already be gone, for example after a reload, so its rows are removed
			// only when it is found.
			if(position != -1) {
				this.removeGrowTree(position);
				if(this.emptyView != null){
					if(this.treeItems.size() == 1) {
						this.emptyView.setVisibility(View.VISIBLE);
					} else {
						this.emptyView.setVisibility(View.GONE);
					}
				}
			}
		} else {
			//Remove ID From Pending List
			this.pendingGrowTreeIds.remove(0);
		}
		
		// Queued ids no longer in growTrees are collected and dropped, and the first one still
		// present is sent after 200 ms through emptyView's handler.
		if(!this.pendingGrowTreeIds.isEmpty()) {
			GrowTreeInfo removedTree = null;
			ArrayList<Integer> removedIds = new ArrayList<Integer>();
			for(int id : this.pendingGrowTreeIds) {
				removedTreeId = id;
				
				//Find the tree in current synced trees
				removedTree = this.findGrowTree(removedTreeId);
				
				if(removedTree != null) {
					final GrowTreeInfo treeInfo = removedTree;
					//Send request all over again
					this.emptyView.postDelayed(new Runnable() {

						@Override
						public void run() {
							TreeHouseActivity.this.deleteTree(treeInfo);
						}
						
					}, 200);
					// Only one request is sent; the rest stay queued for the next response.
					break;
				} else {
					//Add to removed id list
					removedIds.add(removedTreeId);
				}				
			}
			
			// The ids are removed by value, using Integer.valueOf, so remove(Object) is called
			// instead of remove(int index).
			for(int id : removedIds) {
				//Remove from pending list
				this.pendingGrowTreeIds.remove(Integer.valueOf(id));
			}
		}		
	}
	
	/**
	 * Position of the tree in growTrees, or -1 when it is absent.
	 */
	private int indexOfGrowTree(int growTreeId) {
		int i = 0;
		for(GrowTreeInfo tree : this.growTrees) {
			if(tree.getGrowtree_id() == growTreeId) {
				return i;
			}
			
			i++;
		}
		
		i = -1;
		return i;
	}
	
	private GrowTreeInfo findGrowTree(int growTreeId) {
		for(GrowTreeInfo tree : this.growTrees) {
			if(tree.getGrowtree_id() == growTreeId) {
				return tree;
			}
		}
		return null;
	}
	
	
	/**
	 * Removes a synced tree by its growTrees position, together with its matching row in both row
	 * lists.
	 */
	private void removeGrowTree(int position) {
		this.growTrees.remove(position);
		
		//Skip the first item and the unsend trees to get the item position
		position = position + 1 + (this.unreadGrowTrees != null ? this.unreadGrowTrees.size() : 0);
		
		// Example: tree position 0 with 2 drafts is row 0 + 1 + 2 = 3.
		this.treeItems.remove(position);
		this.voiceInfos.remove(position);
		
		if(this.emptyView != null){
			if(this.treeItems.size() == 1) {
				this.emptyView.setVisibility(View.VISIBLE);
			} else {
				this.emptyView.setVisibility(View.GONE);
			}
		}
		
		//Notify adapter data changed;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPublishTreeResponse(int result) {
		// On success the server is asked for newer trees, which will include what was just
		// published.
		super.onPublishTreeResponse(result);
		
		if(result == 0) {
			//Reload new trees
			this.loadTrees(true);
		}
		
		//Remove unsend trees
		if(this.unreadGrowTrees != null) {
			// Draft rows always sit at 1..n, so removing index 1 n times removes all of them.
			int size = this.unreadGrowTrees.size();
			
			for(int i = 0; i < size; i++) {				
				if(!this.treeItems.isEmpty()) {
					this.treeItems.remove(1);
					this.voiceInfos.remove(1);
				} else {
					break;
				}
			}
			
			this.unreadGrowTrees.clear();
			// Drafts still unsent after publishing are reloaded from the database.
			this.unreadGrowTrees = this.getDatabase().loadUnreadGrowTrees(this.currentChildId, null);
			// An update pass puts the remaining drafts back after the blank row without rebuilding
			// the synced rows.
			this.buildTreeItems(true);
			
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onTreeListLoaded(int result, TreeListData list){
		super.onTreeListLoaded(result, list);
		if(result == 0){
			// no list: reload from the database
			if(list == null){
				// With no list in a successful reply, the feed is rebuilt entirely from the
				// database.
				if(this.unreadGrowTrees != null) {
					this.unreadGrowTrees.clear();
					this.unreadGrowTrees = this.getDatabase().loadUnreadGrowTrees(this.currentChildId, null);
				}
				
				if(this.growTrees != null) {
					this.growTrees.clear();					
				}
				
				this.voiceInfos.clear();				
				this.growTrees = this.getDatabase().loadGrowTrees(this.currentChildId, voiceInfos);
				
				// The adapter is created here if onInitData has not made it; otherwise it is
				// pointed at treeItems again.
				if(this.growTrees != null){
					this.buildTreeItems(false);
					
					if(this.adapter == null) {
						this.adapter = new TreeHouseAdapter2(
								TreeHouseActivity.this,					
								this.treeItems,
								null);
						this.listView.setAdapter(this.adapter);
					} else {
						this.adapter.setItems(this.treeItems);
						adapter.notifyDataSetChanged();
					}
				}
				
				if(this.loadingAnimation != null) {
					this.loadingAnimation.stop();
				}
				
				this.progressView.setVisibility(View.GONE);
			}
			else {
				// The page is appended, then the draft rows are removed so that
				// buildTreeItems(true) can add the new trees and reinsert the drafts.
				this.addTreeData(list);
				
				int size = this.unreadGrowTrees.size();
				
				for(int i = 0; i < size; i++) {
					if(!this.treeItems.isEmpty()) {
						this.treeItems.remove(1);
						this.voiceInfos.remove(1);
					} else {
						break;
					}
				}
				
				this.buildTreeItems(true);
				
				if(this.adapter == null) {
					this.adapter = new TreeHouseAdapter2(
							TreeHouseActivity.this,					
							this.treeItems,
							null);					
					
					this.listView.setAdapter(this.adapter);
				} else {					
					adapter.notifyDataSetChanged();
				}
			}
		}
		this.loadingAnimation.stop();
		this.progressView.setVisibility(View.GONE);
		
		// gesture reset
		this.touchState = 0;
		// Both are reset whatever the result, so the next gesture can start another load.
		this.loading = false;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Used by the touch listener to tell when the bottom of the list has been reached.
		this.lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id){
		case R.id.activity_growtree_imageview_addgrowtree_id:
			// hide the add button while the dialog is shown
			this.addButton.setVisibility(View.INVISIBLE);
			// The dialog's answer arrives in onActivityResult under ADD_TREE, where the button is
			// shown again.
			AddNewContentDialog.launchForResult(TreeHouseActivity.this, TreeHouseActivity.ADD_TREE);
			break;
		case R.id.tree_house_galary_container:
		case R.id.tree_house_galary_logo:
			this.openGallery();
			break;
			
		}
	}
	
	/*
	 * UI actions end
	 * */
	
	/*
	 * Callback Start
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Codes 101 to 103 come from the send screens opened below, and 105 to 107 from row
		// actions.
		switch(requestCode){
		case 101:
			this.handleMessageSent(data, resultCode);
			break;
		case 102:
			this.handlePhotosShared(data, resultCode);
			break;
		case 103:
			this.handleVoiceSent(data, resultCode);
			break;
		case TreeHouseActivity.ADD_TREE_TAG:
			this.handleTagSelectResult(data, resultCode);
			break;
		case TreeHouseActivity.DELETE_MARK:
			this.handleMarkDeleteResult(data, resultCode);
			break;
		case TreeHouseActivity.DELETE_TREE:
			this.handleDeleteResult(data, resultCode);					
			break;
		default:
			break;
		}
		
		// ADD_TREE is not in the switch above; its result code chooses the next screen: 1 for
		// text, 2 for photos, 3 for voice.
		if(requestCode == TreeHouseActivity.ADD_TREE){ //return from add tree event dialog
			//show button 
			this.addButton.setVisibility(View.VISIBLE);
			switch(resultCode){
			case 1:		// send message
				this.openSendMessage();
				break;
			case 2:		// send photo
				this.openSharePhotos();
				break;
			case 3:		// send voice
				this.openSendVoiceMessage();
				break;
			default:
				//do noting
				break;
			}
		}		
	}	
	
	private void handleTagSelectResult(Intent data, int result) {
		if(result == Activity.RESULT_OK){
			// get child
			int position = data.getIntExtra("value", 0);
			int child = data.getIntExtra("value_second", 0);
			
			// "value" is the tag position and "value_second" the sub-tag position. subTags is
			// looked up by that tag's id, and subTagNames by the position.
			int tagId = this.subTags.get(this.tags.get(position).getId()).get(child).getId();
			String tagTitle = this.subTagNames.get(position).get(child);
			
			// This lookup skips the leading row and the draft rows, while the row update
			// below uses selectedPosition.
			int treeId = this.growTrees.get(this.selectedPosition - 1 - this.unreadGrowTrees.size()).getGrowtree_id();
			
			CommunicationFacade.putCallback(1035, this);
			CommunicationFacade.markTree(
					this.userId, 
					EdugateApplication.getActionTargetValue(), 
					treeId, 
					tagId, 
					tagTitle);
			
			// The row's label is updated at once, before the server's reply on callback 1035.
			this.treeItems.get(this.selectedPosition).setLink(tagTitle);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void handleMarkDeleteResult(Intent data, int result) {
		if(result == 1) {
			//send mark delete request
			CommunicationFacade.putCallback(1036, this);
			// The tree is found the same way as when a tag is set, by skipping the leading row and
			// the drafts; the reply comes on callback 1036.
			CommunicationFacade.clearTreeMark(
					this.userId, 
					EdugateApplication.getActionTargetValue(), 
					this.growTrees.get(this.selectedPosition - 1 - this.unreadGrowTrees.size()).getGrowtree_id());
			
			this.treeItems.get(this.selectedPosition).setLink(null);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void openSendVoiceMessage() {
		//Send a voice message
		Intent intent = new Intent(this, SendMessageActivity.class);
		this.putChildId(intent);
		// The same send screen as openSendMessage, with message type 1001 instead of 1002 and
		// request code 103.
		intent.putExtra("view_type", 101);
		intent.putExtra("message_type", 1001);
		intent.putExtra("from_type", 101);
		this.startActivityForResult(intent, 103);
	}
	
	private void handleMessageSent(Intent data, int result) {
		if(result == Activity.RESULT_OK) {
			@SuppressWarnings("unused")
			int messageType = data.getIntExtra("child_id", 0);
			@SuppressWarnings("unused")
			String message = data.getStringExtra("content");
			
			// Only the callback for code 1031 is registered here; no request is sent from this
			// method.
			CommunicationFacade.putCallback(1031, this);
		}
	}
	
	private void openSharePhotos() {
		//Share photos
		Intent intent = new Intent(this, SharePhotosActivity.class);
		this.putChildId(intent);
		intent.putExtra("album_count", this.childInfos.get(this.currentChildId).getChild_tree_album_count());
		intent.putExtra("from_type", 2);
		this.startActivityForResult(intent, 102);
	}
	
	private void handlePhotosShared(Intent data, int result) {
		if(result == Activity.RESULT_OK) {
			@SuppressWarnings("unused")
			int childId = data.getIntExtra("child_id", 0);
			@SuppressWarnings("unused")
			String content = data.getStringExtra("content");
			//get path lists
			ArrayList<String> paths = data.getStringArrayListExtra("picture_list");
			ArrayList<String> sendedPaths = data.getStringArrayListExtra("path_list");
			//generate pictureItem for request
			ArrayList<PictureSeqsInfo> picSeqs = new ArrayList<PictureSeqsInfo>();
			int i = 0;
			// path_list is read at the same index as picture_list, so it must have at least as
			// many entries. Files still on disk are attached, and other entries are named
			// "path;sentPath" with no file.
			for(String path : paths) {
				PictureSeqsInfo pic = new PictureSeqsInfo();
				File file = new File(path);
				if(file.exists()){
					pic.setPictureName(file.getName());
					pic.setPicture(file);
				} else {
					pic.setPictureName(path + ";" +sendedPaths.get(i));
					pic.setPicture(null);
				}
				picSeqs.add(pic);
				i++;
			}
			
			CommunicationFacade.putCallback(1031, this);
		}
	}
	
	private void openSendMessage() {
		//Send a text message
		Intent intent = new Intent(this, SendMessageActivity.class);
		this.putChildId(intent);
		intent.putExtra("view_type", 101);
		intent.putExtra("message_type", 1002);
		intent.putExtra("from_type", 101);
		this.startActivityForResult(intent, 101);
	}
	
	private void handleVoiceSent(Intent data, int result) {
		if(result == Activity.RESULT_OK) {
			@SuppressWarnings("unused")
			int messageType = data.getIntExtra("child_id", 0);
			@SuppressWarnings("unused")
			String message = data.getStringExtra("content");
			String voice = data.getStringExtra("voice");
			@SuppressWarnings("unused")
			int voiceTime = data.getIntExtra("voice_time", 0);
						
			@SuppressWarnings("unused")
			File file = null;
			// A File is built only when a voice path came back.
			if(voice != null) {
				file = new File(voice);
			}
			
			CommunicationFacade.putCallback(1031, this);
		}
	}
	
	/**
	 * Every send screen receives the child shown here.
	 */
	private void putChildId(Intent intent) {
		intent.putExtra("child_id", this.currentChildId);
	}

	@Override
	public void onBufferReady() {
		// Do nothing
	}

	@Override
	public void onPlaybackComplete() {
		// Clears the playing row so that the adapter stops showing it as active.
		adapter.setSelectedPosition(-1);
		adapter.notifyDataSetChanged();
	}
	
	@SuppressLint("HandlerLeak")
	private void registerDataObserver() {
		if(this.dataObserver == null) {
			// A Handler created without arguments binds to the calling thread's looper, so
			// onChange runs on the UI thread when registered from onResume.
			this.dataObserver = new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange, Uri uri) {
					// A child change refreshes the container avatar and this header, and a draft
					// change reloads newer trees from the server.
					if(uri.toString().contains("content://edugate.family/child")) {
						//Update header avatar if child info changed
						if(TreeHouseActivity.this.homeContainer != null) {
							TreeHouseActivity.this.homeContainer.updateHeaderAvatar();
						}
						TreeHouseActivity.this.refreshChildInfo();
						TreeHouseActivity.this.updateChildHeader();
					} else if(uri.toString().contains("content://edugate.family/unsend_tree")) {
						TreeHouseActivity.this.loadTrees(true);
					}
				}
			};
			
			// notifyForDescendants is false, so only changes reported for these exact URIs reach
			// the observer.
			this.getContentResolver().registerContentObserver(Uri.parse("content://edugate.family/child"), false, this.dataObserver);			
			this.getContentResolver().registerContentObserver(Uri.parse("content://edugate.family/unsend_tree"), false, this.dataObserver);
		}
	
	}
	
	private void unregisterDataObserver() {
		// Nulling the field lets a later registerDataObserver call create and register a new
		// observer.
		if(this.dataObserver != null) {
			this.getContentResolver().unregisterContentObserver(this.dataObserver);
			this.dataObserver = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is handled by the hosting container when there is one.
		if(this.homeContainer != null) {
			this.homeContainer.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

}
