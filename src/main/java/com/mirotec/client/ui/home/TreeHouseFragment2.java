/*
 * Shows one child's grow tree feed in a list. The feed joins entries from the local database or
 * the server with the user's own unsent entries. The user can pull down to refresh, push up for
 * older pages, delete entries, set or clear marks and play voice clips. onLoadData reads the
 * database, buildTreeItems turns the records into FeedItem rows, and requestTrees asks the server
 * for more; its reply reaches onTreeListLoaded, where addTreeData appends it before the rows are
 * rebuilt. treeItems and voiceInfos follow list positions, while growTrees and unreadGrowTrees
 * hold the records, so a grow tree row's position is its record index plus the unsent count plus
 * one. Dialog and screen results return through onActivityResult by request code, and server
 * replies come back through the callbacks registered with CommunicationFacade.putCallback.
 */
package com.mirotec.client.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDatabase;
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
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.operation.SendMessageActivity;
import com.mirotec.client.ui.operation.SharePhotosActivity;
import com.mirotec.client.ui.widget.AddNewContentDialog;
import com.mirotec.client.ui.widget.BottomDialog;
import com.mirotec.client.ui.widget.ButtonDialog;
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

public class TreeHouseFragment2 extends NetworkCallbackFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, PlaybackListener {
    private UserInfo userInfo = null;
    /**
     * Child whose feed is shown. It is the application's action target value when that is nonzero,
     * otherwise the first id in childIds.
     */
    private int childId = 0;
    private ArrayList<Integer> childIds = new ArrayList<Integer>();
    private HashMap<Integer, ChildInfo> childInfoMap = new HashMap<Integer, ChildInfo>();
    /**
     * Server pictures keyed by tree id. addTreeData fills it, and buildTreeItems reads it for
     * trees whose image id is the "is_add" marker.
     */
    private HashMap<Integer, ArrayList<PictureData>> picturesMap = new HashMap<Integer, ArrayList<PictureData>>();
    private DisplayImageOptions displayOptions;

    private ArrayList<UnreadGrowTreeInfo> unreadGrowTrees;
    /**
     * Grow tree records in row order. requestTrees uses the last record's id as the cursor when it
     * asks for older entries.
     */
    private ArrayList<GrowTreeInfo> growTrees;
    /**
     * Rows shown by the adapter. Every change is followed by notifyDataSetChanged, and a size of
     * exactly 1 is what shows the empty view.
     */
    private ArrayList<FeedItem> treeItems = new ArrayList<FeedItem>();

    /**
     * Set to false when the database holds no children; in that case the click, scroll and touch
     * listeners are never attached.
     */
    private boolean hasChild = true;
    /**
     * False when the database gave no grow trees, which makes onCreate ask the server for the
     * first page.
     */
    private boolean hasData = true;

    private String dateFormatPattern = "";
    /**
     * Parses server submit times such as "yyyy-MM-dd kk:mm:ss", where kk is the hour counted 1 to
     * 24.
     */
    private SimpleDateFormat serverDateFormat = null;
    /**
     * Parses the times of unsent entries, using the localized pattern built in onLoadData.
     */
    private SimpleDateFormat localDateFormat = null;

    /**
     * FIFO of tree ids waiting for deletion. Its head is the one in flight, and
     * onDeleteTreeResponse removes it when the reply arrives.
     */
    private ArrayList<Integer> pendingDeleteIds = new ArrayList<Integer>();
    /**
     * True while a delete request is out. It makes onDeleteDiaryResult only queue a new id, so
     * deletes go one at a time.
     */
    private boolean requestPending = false;

    /**
     * List position of the row that opened the last delete or tag dialog, read again when that
     * dialog's result comes back.
     */
    private int selectedPosition = 0;

    private ArrayList<String> tagNames = null;
    /**
     * Sub-tag names keyed by the tag's index in tagNames. subTagInfos below is keyed by tag id
     * instead, and onTagSelected bridges the two.
     */
    private HashMap<Integer, ArrayList<String>> subTagNames = new HashMap<Integer, ArrayList<String>>();

    private ArrayList<TagInfo> tagInfos = null;
    private HashMap<Integer, ArrayList<SubTagInfo>> subTagInfos = new HashMap<Integer, ArrayList<SubTagInfo>>();

    private LinearLayout galleryContainer = null;
    private ImageButton galleryButton = null;
    private ImageView addButton = null;
    private ListView listView = null;
    private TreeHouseAdapter2 adapter = null;
    private TextView emptyView = null;
    private TextView descriptionView = null;

    // 1: pulled down at the top, 2: pushed up at the bottom
    private int pullState = 0;
    /**
     * First visible position plus the visible count, set in onScroll. It equals
     * listView.getCount() only when the last row is on screen.
     */
    private int scrollEnd = 0;
    /**
     * Set by requestTrees and cleared in onTreeListLoaded. While it is set, the touch listener
     * ignores gestures, so a drag sends one request.
     */
    private boolean loading = false;

    /**
     * Raw screen Y of the ACTION_DOWN. Each move event is measured from this point.
     */
    private float touchStartY = 0f;

    private TextView childNameView = null;
    private ImageView userPhotoView = null;

    private View progressView = null;
    private AnimationDrawable loadingAnimation = null;

    private AudioCache voicePlayer = null;
    /**
     * Voice data per list row, indexed like treeItems, so playVoice can find a clip by adapter
     * position.
     */
    private ArrayList<VoiceInfo> voiceInfos = new ArrayList<VoiceInfo>();
    private ContentObserver contentObserver = null;

    /**
     * Turns vertical drags on the list into paging. Pulling down 80 raw pixels or more while the
     * top row is at the top refreshes. Pushing up 80 or more while the last row is fully scrolled
     * in loads older entries.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (loading) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getRawY();
                    pullState = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Positive values mean the finger moved down. For example, a press at 300 and
                    // a move to 390 gives 90, which passes the 80 threshold.
                    int increment = (int) (event.getRawY() - touchStartY);
                    if (increment >= 80) {
                        // A count of 1 means only the single leading row exists, so any downward
                        // pull counts as a pull at the top.
                        if (listView.getCount() == 1) {
                            pullState = 1;
                        } else if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0) != null) {
                            // getTop() of 0 or more means the first row is not scrolled up out of
                            // view at all.
                            if (listView.getChildAt(0).getTop() >= 0) {
                                pullState = 1;
                            }
                        }
                    } else if (increment <= -80 && listView.getCount() != 1) {
                        // Older entries are wanted only when the last adapter position is visible;
                        // otherwise any earlier pull state is reset.
                        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
                            pullState = 2;
                        } else {
                            pullState = 0;
                        }
                    }

                    if (pullState == 1) {
                        // requestTrees sets loading at once, so the following move events of the
                        // same drag return early instead of sending again.
                        requestTrees(true);
                        // Any IllegalStateException raised while showing the spinner is printed
                        // and ignored; the refresh request has already been sent.
                        try {
                            progressView.setVisibility(View.VISIBLE);
                            loadingAnimation.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } else if (pullState == 2) {
                        // Also requires that onScroll has reported the bottom, so scrollEnd
                        // matches the row count.
                        if (scrollEnd == listView.getCount()) {
                            requestTrees(false);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the ListView, so normal scrolling keeps working
            // during a pull.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data is read before any view exists, so onRefreshView can bind the child header and
        // the rows straight away.
        onLoadData();
        if (!hasData) {
            // With an empty database, the first page comes from the server and lands in
            // onTreeListLoaded.
            requestTrees(true);
        }
    }

    @Override
    public void onLoadData() {
        super.onLoadData();

        // Joins the date fields with localized unit strings after each one (year, month, day,
        // hour, minute). The result is the format in which unsent entry times are stored and
        // parsed.
        dateFormatPattern = "yyyy" + getResources().getString(R.string.date_year) + "MM"
                + getResources().getString(R.string.date_month) + "dd"
                + getResources().getString(R.string.date_day) + "kk"
                + getResources().getString(R.string.date_hour) + "mm"
                + getResources().getString(R.string.date_minute);

        // Avatars are drawn with rounded corners of radius 200 and fall back to the same head
        // image while loading, for an empty URI and on failure.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headbg)
                .showImageForEmptyUri(R.drawable.headbg).showImageOnFail(R.drawable.headbg)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(200)).build();
        refreshAppData();

        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.CHINA);
        localDateFormat = new SimpleDateFormat(dateFormatPattern, Locale.CHINA);

        userInfo = getDatabase().loadUserInfo();

        if (userInfo != null) {
            // Fills childInfoMap as a side effect and returns the ids. An empty map returns before
            // growTrees is loaded, so growTrees stays null.
            childIds = getDatabase().loadChildIds(childInfoMap);

            if (childInfoMap == null || childInfoMap.isEmpty()) {
                hasChild = false;
                return;
            }
            if (!childIds.isEmpty()) {
                childId = childIds.get(0);
            }

            // A nonzero action target wins, so the child chosen elsewhere in the app is shown.
            // Otherwise the first child is written back as the target.
            if (EdugateApplication.getActionTargetValue() != 0) {
                childId = EdugateApplication.getActionTargetValue();
            } else {
                EdugateApplication.setActionTargetValue(getActivity(), childId);

                // looks up the child following the current one; the result is not used
                int index = 0;
                int customChildId = 0;
                for (int id : childIds) {
                    if (childId == id) {
                        if (index + 1 == childIds.size()) {
                            customChildId = childIds.get(0);
                        } else {
                            customChildId = childIds.get(index + 1);
                        }
                    }
                    index++;
                }
            }

            // Each call to loadGrowTrees appends one voice entry per tree into voiceInfos, so
            // voiceInfos is filled together with growTrees.
            unreadGrowTrees = getDatabase().loadUnreadGrowTrees(childId, null);
            growTrees = getDatabase().loadGrowTrees(childId, voiceInfos);
            if (growTrees == null || growTrees.isEmpty()) {
                hasData = false;
            }

            // Builds all rows from scratch, since no rows exist yet.
            buildTreeItems(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused across view recreation. It is detached from its previous
        // parent first, so it can be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_tree_house, container, false);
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

        emptyView = (TextView) rootView.findViewById(R.id.tree_house_empty);
        descriptionView = (TextView) rootView.findViewById(R.id.tree_house_child_description);
        childNameView = (TextView) rootView.findViewById(R.id.tree_house_child_name);
        userPhotoView = (ImageView) rootView.findViewById(R.id.tree_house_user_photo);

        // Only with a child is childInfoMap known to hold childId, so the header lookup is guarded
        // by hasChild.
        if (hasChild) {
            ImageLoader.getInstance().displayImage(childInfoMap.get(childId)
                    .getChild_logo(), userPhotoView, displayOptions, null);
            childNameView.setText(childInfoMap.get(childId).getChild_name());
        } else {
            ImageLoader.getInstance().displayImage("", userPhotoView, displayOptions, null);
        }

        listView = (ListView) rootView.findViewById(R.id.tree_house_list);
        galleryContainer = (LinearLayout) rootView.findViewById(R.id.tree_house_galary_container);
        galleryButton = (ImageButton) rootView.findViewById(R.id.tree_house_galary_logo);

        if (hasChild) {
            galleryButton.setOnClickListener(this);
            galleryContainer.setOnClickListener(this);
        }

        addButton = (ImageView) rootView.findViewById(R.id.activity_growtree_imageview_addgrowtree_id);
        if (hasChild) {
            addButton.setOnClickListener(this);
        }

        progressView = rootView.findViewById(R.id.progress_view);
        ImageView loadingMask = (ImageView) rootView.findViewById(R.id.loadingImageView);
        loadingAnimation = (AnimationDrawable) loadingMask.getBackground();

        // The adapter is created once and bound to treeItems. When the view is rebuilt later, the
        // existing adapter stays in place.
        if (adapter == null) {
            adapter = new TreeHouseAdapter2(getActivity(), treeItems, this);
            listView.setAdapter(adapter);

            if (treeItems.size() == 1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        // Without a child, the empty view is always shown and the description hidden, whatever the
        // rows hold.
        if (!hasChild) {
            emptyView.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.GONE);
        }

        if (hasChild) {
            listView.setOnScrollListener(this);
            listView.setOnTouchListener(touchListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Children may have changed while the fragment was paused, so ids and the header are read
        // again before the list is redrawn.
        reloadChildIds();
        refreshChildHeader();
        refreshAppData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Registers only once. The observer stays active through pauses and is removed in
        // onDestroy.
        registerObserver();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // A selected position other than -1 means a clip is playing, so playback is stopped
            // before the selection is cleared.
            int selectedPosition = adapter.getSelectedPosition();
            if (selectedPosition != -1) {
                if (voicePlayer != null) {
                    voicePlayer.stopPlayback();
                }
            }
            adapter.setSelectedPosition(-1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the player reference, so stopVoice and togglePlayVoice skip stopping it
        // afterwards.
        voicePlayer = null;
        unregisterObserver();
    }

    @Override
    public void showRefreshDialog() {
        super.showRefreshDialog();
        // Empties every list before reading the database again for the child set as the action
        // target. Without this, rows from the previous child would remain.
        if (growTrees != null) {
            growTrees.clear();
        }
        if (treeItems != null) {
            treeItems.clear();
        }
        if (voiceInfos != null) {
            voiceInfos.clear();
        }
        if (unreadGrowTrees != null) {
            unreadGrowTrees.clear();
        }
        childId = EdugateApplication.getActionTargetValue();
        unreadGrowTrees = getDatabase().loadUnreadGrowTrees(childId, null);
        growTrees = getDatabase().loadGrowTrees(childId, voiceInfos);
        // An empty database falls back to a server refresh, and its reply rebuilds the rows.
        // Otherwise the rows are rebuilt here, and an adapter must already exist.
        hasData = growTrees != null && !growTrees.isEmpty();
        if (!hasData) {
            requestTrees(true);
        } else {
            buildTreeItems(false);
            adapter.notifyDataSetChanged();
        }
    }

    private void reloadChildIds() {
        if (getDatabase() != null) {
            // Replaced by the database's list; the same call refills childInfoMap in place.
            childIds = null;
            childIds = getDatabase().loadChildIds(childInfoMap);
        }
    }

    private void refreshChildHeader() {
        // Does nothing if the views are not inflated yet or the current child is missing from the
        // map.
        ChildInfo childInfo = childInfoMap != null ? childInfoMap.get(childId) : null;
        if (userPhotoView != null && childNameView != null && childInfo != null) {
            if (displayOptions != null) {
                ImageLoader.getInstance().displayImage(childInfo
                        .getChild_logo(), userPhotoView, displayOptions, null);
            }
            childNameView.setText(childInfo.getChild_name());
        }
    }

    /**
     * Without overwrite, it clears treeItems and builds a row for every grow tree, then inserts
     * unsent rows from position 0. With overwrite, it keeps existing rows and only adds rows for
     * grow trees appended since, then inserts unsent rows from position 1.
     */
    private void buildTreeItems(boolean overwrite) {
        if (growTrees != null) {
            int index = 0;
            int voiceIndex = 0;
            // Overwrite expects one leading entry before the grow tree rows, so the loop resumes
            // at treeItems.size() - 1 and reads voiceInfos one slot further on. For example, 11
            // rows and 15 trees build trees 10 to 14 from voiceInfos 11 to 15.
            if (overwrite) {
                index = treeItems.size() - 1;
                voiceIndex = 1;
            }
            if (!overwrite) {
                treeItems.clear();
            }
            for (; index < growTrees.size(); index++) {
                GrowTreeInfo growTree = growTrees.get(index);
                FeedItem treeItem = new FeedItem();

                ArrayList<PictureInfo> pictureList = new ArrayList<PictureInfo>();
                String pictureId = growTree.getGrowtree_image_id();
                if (pictureId != null && !pictureId.isEmpty()) {
                    // "is_add" is set by addTreeData for trees from a server reply; their pictures
                    // come from picturesMap instead of the database.
                    if (pictureId.equals("is_add")) {
                        ArrayList<PictureData> pictures = picturesMap.get(growTree.getGrowtree_id());
                        if (pictures != null) {
                            for (PictureData picture : pictures) {
                                if (picture != null) {
                                    PictureInfo pictureInfo = new PictureInfo();
                                    pictureInfo.setPicture_id(picture.getId());
                                    pictureInfo.setPicture_small_url(picture.getSmall());
                                    pictureInfo.setPicture_middle_url(picture.getMiddle());
                                    pictureInfo.setPicture_big_url(picture.getBig());
                                    pictureInfo.setPicture_submit_time(picture.getTime());
                                    pictureInfo.setPicture_width(picture.getWidth());
                                    pictureInfo.setPicture_height(picture.getHeight());
                                    pictureList.add(pictureInfo);
                                }
                            }
                        }
                    } else {
                        // Other image ids are a comma-separated list of picture ids, each loaded
                        // from the database. For example, "3,8" loads pictures 3 and 8.
                        String[] pictureArray = pictureId.split(",");
                        for (String id : pictureArray) {
                            PictureInfo pictureInfo = getDatabase().loadPicture(Integer.valueOf(id));
                            pictureList.add(pictureInfo);
                        }
                    }
                }

                try {
                    // If parsing fails, the stack trace is printed and the row keeps no day or
                    // month.
                    Date date = serverDateFormat.parse(growTree.getGrowtree_submiter_time());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    treeItem.setDay(calendar.get(Calendar.DATE) + "");
                    // Calendar.MONTH counts from 0, so 1 is added to show months as 1 to 12.
                    treeItem.setMonth((calendar.get(Calendar.MONTH) + 1) + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                treeItem.setAvatar(growTree.getGrowtree_submiter_logo());
                // Entries posted by the signed-in user show the localized "my own" label instead
                // of the poster's relation.
                if (growTree.getGrowtree_submiter_id() == userInfo.getUserId()) {
                    treeItem.setRelation(getString(R.string.my_own));
                } else {
                    treeItem.setRelation(growTree.getGrowtree_submiter_relation());
                }
                treeItem.setWords(growTree.getGrowtree_comment());
                treeItem.setPictureList(pictureList);
                treeItem.setDescription(growTree.getGrowtree_time_ago());
                treeItem.setLink(growTree.getGrowtree_mark());
                treeItem.setEditable(growTree.getGrowtree_can_edit());
                // Rows the user may edit are flagged as top rows.
                treeItem.setTop(growTree.getGrowtree_can_edit() == 1);
                // Each voice entry is read at the row's index plus the offset, so voiceInfos must
                // already hold an entry for each grow tree. That holds when loadGrowTrees or
                // addTreeData filled them side by side.
                treeItem.setVoiceId(voiceInfos.get(index + voiceIndex).getVoice_id());
                treeItem.setVoiceSecond(voiceInfos.get(index + voiceIndex).getVoice_second());
                treeItems.add(treeItem);
            }

            // Reused as the insert position for unsent rows: 0 puts them first, and 1 puts them
            // after the leading entry.
            voiceIndex = overwrite ? 1 : 0;

            for (UnreadGrowTreeInfo growTree : unreadGrowTrees) {
                FeedItem treeItem = new FeedItem();

                ArrayList<PictureInfo> pictureList = new ArrayList<PictureInfo>();
                // picture_path is a comma-separated list of URLs or local file paths.
                String[] pictureArray = growTree.getPicture_path().split(",");
                for (String picturePath : pictureArray) {
                    PictureInfo pictureInfo = new PictureInfo();
                    if (!picturePath.contains("http://")
                            && !picturePath.contains("https://")) {
                        File file = new File(picturePath);
                        if (file != null && file.exists()) {
                            picturePath = Uri.fromFile(file).toString();
                        } else {
                            continue;
                        }
                    }
                    // -1 marks a picture that has no server id. The same path is used for all
                    // three sizes.
                    pictureInfo.setPicture_id(-1);
                    pictureInfo.setPicture_small_url(picturePath);
                    pictureInfo.setPicture_middle_url(picturePath);
                    pictureInfo.setPicture_big_url(picturePath);
                    pictureList.add(pictureInfo);
                }

                treeItem.setAvatar(growTree.getUser_logo());
                treeItem.setRelation(getString(R.string.my_own));
                if (growTree.getWords() != null && !growTree.getWords().isEmpty()) {
                    treeItem.setWords(growTree.getWords());
                } else {
                    treeItem.setWords(getString(R.string.treehouse_picture_words_null));
                }
                treeItem.setPictureList(pictureList);
                treeItem.setDescription(getString(R.string.content_unsend));
                treeItem.setLink("");
                treeItem.setEditable(1);
                treeItem.setTop(true);
                treeItem.setVoiceId(0);
                treeItem.setVoiceSecond(0);

                try {
                    Date date = localDateFormat.parse(growTree.getTime());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    treeItem.setDay(calendar.get(Calendar.DATE) + "");
                    treeItem.setMonth((calendar.get(Calendar.MONTH) + 1) + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Unsent rows go in ahead of the grow tree rows in their original order. Each one
                // gets a blank voice entry at the same position, which keeps the two lists in
                // step.
                treeItems.add(voiceIndex, treeItem);
                voiceInfos.add(voiceIndex, new VoiceInfo());
                voiceIndex++;
            }
            // When the lengths differ, a blank voice entry is put at the front, because playVoice
            // looks up voiceInfos by row position.
            if (treeItems.size() != voiceInfos.size()) {
                voiceInfos.add(0, new VoiceInfo());
            }
            if (emptyView != null) {
                if (treeItems.size() == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void addTreeData(TreeListData treeData) {
        if (treeData != null && !treeData.getList().isEmpty()) {
            // Sorts the reply by id, largest first. For ids 5 and 9 the difference is -4, compare
            // returns 1, and 9 is placed before 5.
            Collections.sort(treeData.getList(), new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareTreeData((TreeData) lhs, (TreeData) rhs);
                }

                public int compareTreeData(TreeData lhs, TreeData rhs) {
                    int diff = (lhs.getId() - rhs.getId());
                    if (diff < 0)
                        return 1;
                    else if (diff > 0)
                        return -1;
                    else
                        return 0;
                }
            });

            // Each server entry is added to the end of growTrees, voiceInfos and picturesMap, so
            // growTrees must not be null here. The rows themselves are built afterwards by
            // buildTreeItems.
            for (TreeData treeData2 : treeData.getList()) {
                GrowTreeInfo treeInfo = new GrowTreeInfo();

                VoiceData voiceData = treeData2.getVoice();

                VoiceInfo voiceInfo = new VoiceInfo();

                TreeSubmiterData user = treeData2.getUser();

                treeInfo.setGrowtree_id(treeData2.getId());
                treeInfo.setGrowtree_child_id(treeData2.getChild_id());

                treeInfo.setGrowtree_submiter_id(user.getId());
                treeInfo.setGrowtree_submiter_logo(user.getHead());
                treeInfo.setGrowtree_submiter_relation(user.getRelation());

                treeInfo.setGrowtree_time_ago(treeData2.getTime_str());
                treeInfo.setGrowtree_submiter_time(treeData2.getTime());

                treeInfo.setGrowtree_mark(treeData2.getTag());
                treeInfo.setGrowtree_comment(treeData2.getWords());
                // The marker tells buildTreeItems to take this tree's pictures from picturesMap.
                treeInfo.setGrowtree_image_id("is_add");
                treeInfo.setGrowtree_can_edit(treeData2.getCan_edit());
                // Entries without a voice still get a voice entry with id 0 and empty strings,
                // which keeps voiceInfos one-for-one with the trees.
                if (voiceData != null) {
                    treeInfo.setGrowtree_voice_id(voiceData.getId());

                    voiceInfo.setVoice_id(voiceData.getId());
                    voiceInfo.setVoice_second(voiceData.getSecond());
                    voiceInfo.setVoice_url(voiceData.getUrl());
                    voiceInfo.setVoice_time(voiceData.getTime());
                } else {
                    treeInfo.setGrowtree_voice_id(0);
                    voiceInfo.setVoice_id(0);
                    voiceInfo.setVoice_second(0);
                    voiceInfo.setVoice_url("");
                    voiceInfo.setVoice_time("");
                }

                voiceInfos.add(voiceInfo);

                // The cast assumes getPictures returns an ArrayList; any other list type would
                // throw ClassCastException.
                picturesMap.put(treeData2.getId(), (ArrayList<PictureData>) treeData2.getPictures());
                growTrees.add(treeInfo);
            }
        }
    }

    private void requestTrees(boolean refresh) {
        loading = true;

        String type;
        int treeId;

        // A refresh, or an empty feed, asks for the newest page with cursor -1. Otherwise it asks
        // for entries older than the last loaded tree id.
        if (growTrees != null && !growTrees.isEmpty()) {
            if (refresh) {
                type = "new";
                treeId = -1;
            } else {
                type = "old";
                treeId = growTrees.get(growTrees.size() - 1).getGrowtree_id();
            }
        } else {
            type = "new";
            treeId = -1;
        }

        // The callback is registered before the request is sent, so the reply for code 1030
        // reaches onTreeListLoaded.
        CommunicationFacade.putCallback(1030, this);
        // Asks for at most 20 entries. userId comes from the base fragment.
        CommunicationFacade.getTreeList(userId, childId, type, treeId, 20, null);
    }

    @Override
    public void onDeleteTreeResponse(int status) {
        super.onDeleteTreeResponse(status);
        // Cleared first, so a delete started in this method, or by the next dialog, can go out.
        requestPending = false;
        if (!pendingDeleteIds.isEmpty()) {
            // Status 0 means success. The head of the queue is then removed, and its row is
            // dropped if the tree is still listed.
            if (status == 0) {
                int treeId = pendingDeleteIds.get(0);
                pendingDeleteIds.remove(0);
                int index = indexOfTree(treeId);
                if (index != -1) {
                    removeTreeAt(index);
                    if (emptyView != null) {
                        if (treeItems.size() == 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // On failure the head is dropped without retrying, so that tree stays in the list.
                pendingDeleteIds.remove(0);
            }

            if (!pendingDeleteIds.isEmpty()) {

                // Collects queued ids that no longer match a loaded tree and drops them after the
                // loop, since a list cannot be changed while it is being iterated.
                ArrayList<Integer> invalidIds = new ArrayList<Integer>();
                for (final int treeId : pendingDeleteIds) {
                    final GrowTreeInfo treeInfo = findTree(treeId);
                    if (treeInfo != null) {
                        // Sends the next delete 200 ms later on the UI thread. Its id stays at the
                        // head of the queue until its own reply removes it.
                        emptyView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                deleteTree(treeInfo);
                            }
                        }, 200L);
                        // Stops at the first tree still present; queued ids after it are not
                        // checked here.
                        break;
                    } else {
                        invalidIds.add(treeId);
                    }
                }

                for (int id : invalidIds) {
                    // Boxing makes this remove(Object), so the id value is removed rather than the
                    // element at that index.
                    pendingDeleteIds.remove(Integer.valueOf(id));
                }
            }
        }
    }

    private int indexOfTree(int treeId) {
        int index = 0;
        for (GrowTreeInfo item : growTrees) {
            if (item.getGrowtree_id() == treeId) {
                return index;
            }
            index++;
        }
        return -1;
    }

    private GrowTreeInfo findTree(int treeId) {
        for (GrowTreeInfo item : growTrees) {
            if (item.getGrowtree_id() == treeId) {
                return item;
            }
        }
        return null;
    }

    private void removeTreeAt(int index) {
        growTrees.remove(index);
        int unreadSize = (unreadGrowTrees != null ? unreadGrowTrees
                .size() : 0);
        // Converts a growTrees index to a row position by skipping the unsent rows and the leading
        // entry. With 2 unsent, index 3 becomes row 6.
        index += unreadSize + 1;
        treeItems.remove(index);
        voiceInfos.remove(index);
        if (emptyView != null) {
            if (treeItems.size() == 1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPublishTreeResponse(int status) {
        super.onPublishTreeResponse(status);
        if (status == 0) {
            requestTrees(true);
        }

        if (unreadGrowTrees != null) {
            // Removes the old unsent rows, which sit at positions 1 to unreadSize. For example,
            // with 2 unsent entries, index 1 is removed twice.
            int unreadSize = unreadGrowTrees.size();
            for (int i = 0; i < unreadSize; i++) {
                if (!treeItems.isEmpty()) {
                    treeItems.remove(1);
                    voiceInfos.remove(1);
                } else {
                    break;
                }
            }
            unreadGrowTrees.clear();
            unreadGrowTrees = getDatabase().loadUnreadGrowTrees(childId,
                    null);
            // In overwrite mode the grow tree rows are already built, so the loop adds none and
            // only the fresh unsent rows are inserted.
            buildTreeItems(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTreeListLoaded(int status, TreeListData data) {
        super.onTreeListLoaded(status, data);

        if (status == 0) {
            // A success without data means the feed is rebuilt entirely from the database,
            // replacing every list.
            if (data == null) {
                if (unreadGrowTrees != null) {
                    unreadGrowTrees.clear();
                    unreadGrowTrees = getDatabase().loadUnreadGrowTrees(childId, null);
                }

                if (growTrees != null) {
                    growTrees.clear();
                }

                voiceInfos.clear();
                growTrees = getDatabase().loadGrowTrees(childId, voiceInfos);

                if (growTrees != null) {
                    buildTreeItems(false);
                    if (adapter == null) {
                        adapter = new TreeHouseAdapter2(getActivity(), treeItems, this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setItems(treeItems);
                        adapter.notifyDataSetChanged();
                    }
                }
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
                progressView.setVisibility(View.GONE);
            } else {

                // Server entries are appended first. The unsent rows are then taken out and put
                // back in, so they stay ahead of the grow tree rows.
                addTreeData(data);
                int unreadSize = unreadGrowTrees.size();
                for (int i = 0; i < unreadSize; i++) {
                    if (!treeItems.isEmpty()) {
                        treeItems.remove(1);
                        voiceInfos.remove(1);
                    } else {
                        break;
                    }
                }
                // Overwrite builds rows only for the entries just appended.
                buildTreeItems(true);

                if (adapter == null) {
                    adapter = new TreeHouseAdapter2(getActivity(), treeItems, this);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // Runs for every status, so the spinner stops and new gestures are accepted even after a
        // failed request.
        loadingAnimation.stop();
        progressView.setVisibility(View.GONE);
        pullState = 0;
        loading = false;
    }

    private void deleteTree(GrowTreeInfo growtree) {
        requestPending = true;
        // Uses the tree's own child id, which can differ from the fragment's childId.
        int childId = growtree.getGrowtree_child_id();
        int treeId = growtree.getGrowtree_id();

        CommunicationFacade.putCallback(1032, this);
        CommunicationFacade.deleteTree(userId, childId, treeId);
    }

    private void openGallery() {
        Intent intent = new Intent(getActivity(), HubGalleryActivity.class);
        intent.putExtra("child_id", childId);
        intent.putExtra("album_count", childInfoMap.get(childId).getChild_tree_album_count());
        startActivity(intent);
    }

    /**
     * resultCode 1 confirms deletion. Positions past the unsent rows map to growTrees[position -
     * unreadSize - 1], and those deletes are queued. Only one request runs at a time, and
     * onDeleteTreeResponse sends the rest. Duplicate ids are ignored.
     */
    private void onDeleteDiaryResult(Intent data, int resultCode) {
        if (resultCode == 1) {
            // Example: with 2 unsent entries, position 5 becomes 3 and deletes growTrees[2]. Note
            // that selectedPosition itself is changed.
            if (selectedPosition > unreadGrowTrees.size()) {
                selectedPosition -= unreadGrowTrees.size();
                GrowTreeInfo tree = growTrees.get(selectedPosition - 1);
                int treeId = tree.getGrowtree_id();
                if (pendingDeleteIds.contains(treeId)) {
                    return;
                }
                pendingDeleteIds.add(treeId);
                if (requestPending) {
                    return;
                }
                deleteTree(tree);
            } else {
                // Positions 1 to unreadSize are unsent rows. The row goes at once, and the unsent
                // record is at position - 1.
                treeItems.remove(selectedPosition);
                voiceInfos.remove(selectedPosition);
                UnreadGrowTreeInfo tree = unreadGrowTrees.get(selectedPosition - 1);
                int treeId = tree.getId();
                unreadGrowTrees.remove(selectedPosition - 1);
                // Deletion of the unsent entry is requested under callback code 1047 after the row
                // is already gone.
                CommunicationFacade.putCallback(1047, this);
                CommunicationFacade.deleteUnsentTree(treeId);
            }
            adapter.notifyDataSetChanged();

            if (emptyView != null) {
                if (treeItems.size() == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void onDeleteMarkResult(Intent data, int resultCode) {
        if (resultCode == 1) {
            CommunicationFacade.putCallback(1036, this);
            // The mark is cleared on the server for growTrees[selectedPosition - 1], and the row
            // is updated at once without waiting for the reply.
            CommunicationFacade.clearTreeMark(userId, EdugateApplication.getActionTargetValue(),
                    growTrees.get(selectedPosition - 1).getGrowtree_id());
            treeItems.get(selectedPosition).setLink(null);
            adapter.notifyDataSetChanged();
        }
    }


    private void onTagSelected(Intent data, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            // value is the index of the chosen tag and value_second the index of its sub-tag, both
            // in the order built by showTagPicker.
            int key = data.getIntExtra("value", 0);
            int subKey = data.getIntExtra("value_second", 0);
            // Tag index to tag id to sub-tag list. For example, with tags of ids 7 and 9, key 1
            // reads subTagInfos[9].
            int subTagId = subTagInfos.get(tagInfos.get(key).getId()).get(subKey).getId();
            String tagName = subTagNames.get(key).get(subKey);
            int treeId = growTrees.get(selectedPosition - 1).getGrowtree_id();
            CommunicationFacade.putCallback(1035, this);
            CommunicationFacade.markTree(userId, EdugateApplication.getActionTargetValue(),
                    treeId, subTagId, tagName);
            // The row shows the new mark at once; the server call above is not waited for.
            treeItems.get(selectedPosition).setLink(tagName);
            adapter.notifyDataSetChanged();
        }
    }

    private void putChildId(Intent intent) {
        intent.putExtra("child_id", childId);
    }

    private void openSendMessage() {
        Intent intent = new Intent(getActivity(), SendMessageActivity.class);
        putChildId(intent);
        intent.putExtra("view_type", 101);
        intent.putExtra("message_type", 1002);
        intent.putExtra("from_type", 101);
        startActivityForResult(intent, 101);
    }

    private void onSendMessageResult(Intent data, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {

            int childId = data.getIntExtra("child_id", 0);
            String message = data.getStringExtra("content");

            CommunicationFacade.putCallback(1031, this);
        }
    }

    private void openSharePhotos() {
        Intent intent = new Intent(getActivity(), SharePhotosActivity.class);
        putChildId(intent);
        intent.putExtra("album_count", childInfoMap.get(childId).getChild_tree_album_count());
        intent.putExtra("from_type", 2);
        startActivityForResult(intent, 102);
    }

    private void onSharePhotosResult(Intent data, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {

            int childId = data.getIntExtra("child_id", 0);
            String message = data.getStringExtra("content");
            ArrayList<String> addPicSeqs = data
                    .getStringArrayListExtra("picture_list");
            ArrayList<String> originPaths = data.getStringArrayListExtra("path_list");

            int index = 0;
            ArrayList<PictureSeqsInfo> picSeqList = new ArrayList<PictureSeqsInfo>();
            for (String fileName : addPicSeqs) {
                PictureSeqsInfo picSeqInfo = new PictureSeqsInfo();
                File file = new File(fileName);
                if (file.exists()) {
                    picSeqInfo.setPictureName(file.getName());
                    picSeqInfo.setPicture(file);
                } else {
                    // A path with no local file is sent as its name plus ";" plus the original
                    // path at the same index, so path_list must be at least as long as
                    // picture_list.
                    picSeqInfo.setPictureName(fileName + ";" + originPaths.get(index));
                    picSeqInfo.setPicture(null);
                }
                picSeqList.add(picSeqInfo);
                index++;
            }

            CommunicationFacade.putCallback(1031, this);
        }
    }

    private void openSendVoice() {
        Intent intent = new Intent(getActivity(), SendMessageActivity.class);
        putChildId(intent);
        intent.putExtra("view_type", 101);
        intent.putExtra("message_type", 1001);
        intent.putExtra("from_type", 101);
        startActivityForResult(intent, 103);
    }

    private void onVoiceResult(Intent data, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {

            int childId = data.getIntExtra("child_id", 0);
            String remind = data.getStringExtra("content");
            String voice = data.getStringExtra("voice");
            int voiceTime = data.getIntExtra("voice_time", 0);
            File voiceFile = voice != null ? new File(voice) : null;

            CommunicationFacade.putCallback(1031, this);
        }
    }

    public void showDeleteDiaryDialog(int position) {
        selectedPosition = position;
        String prompt = getResources().getString(R.string.delete_diary_prompt);
        String[] array = getResources().getStringArray(R.array.delete_diary_dialog);
        ArrayList<String> names = new ArrayList<String>();
        for (String name : array) {
            names.add(name);
        }
        // The chosen button returns as result code 1 through onActivityResult under request 107.
        ButtonDialog.startDialog(getActivity(), this, 107, prompt, names);
    }

    public void showDeleteMarkDialog(int position) {
        selectedPosition = position;
        String prompt = getResources().getString(R.string.delete_mark_prompt);
        String[] array = getResources().getStringArray(R.array.delete_mark_dialog);
        ArrayList<String> names = new ArrayList<String>();
        for (String name : array) {
            names.add(name);
        }
        ButtonDialog.startDialog(getActivity(), this, 106, prompt, names);
    }

    @Override
    public void onBufferReady() {

    }

    public void playVoice(int position) {
        voicePlayer = null;
        VoiceInfo voiceInfo = voiceInfos.get(position);
        // AudioCache.getInstance and setup both receive this fragment as listener and the clip
        // length in seconds; the clip is then played from its URL.
        voicePlayer = AudioCache.getInstance(getActivity(), this, 0L,
                voiceInfo.getVoice_second());
        voicePlayer.setup(getActivity(), this, 0L, voiceInfo.getVoice_second());
        voicePlayer.playUrl(voiceInfo.getVoice_url());
        adapter.notifyDataSetChanged();
    }

    public void togglePlayVoice(int position) {
        // Stops any clip already playing, so only one plays at a time.
        if (voicePlayer != null) {
            voicePlayer.stopPlayback();
        }
        playVoice(position);
    }

    public void stopVoice() {
        if (voicePlayer != null) {
            voicePlayer.stopPlayback();
            adapter.setSelectedPosition(-1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlaybackComplete() {
        // Clearing the selection lets the adapter redraw the row as not playing.
        adapter.setSelectedPosition(-1);
        adapter.notifyDataSetChanged();
    }

    public void showTagPicker(int authorId, int markId, int lineId, int position) {
        selectedPosition = position;

        // The database fills subTagInfos with sub-tags keyed by tag id while returning the tags.
        subTagInfos.clear();
        tagInfos = ((FamilyDatabase) getDatabase()).getTagList(authorId, markId, lineId,
                subTagInfos);

        if (tagNames == null) {
            tagNames = new ArrayList<String>();
        }
        tagNames.clear();
        subTagNames.clear();

        int index = 0;
        for (TagInfo tag : tagInfos) {
            int key = tag.getId();
            String name = tag.getName();
            tagNames.add(name);

            ArrayList<SubTagInfo> subTags = subTagInfos.get(key);

            ArrayList<String> subTagNameList = new ArrayList<String>();
            for (SubTagInfo subTag : subTags) {
                String subTagName = subTag.getName();
                subTagNameList.add(subTagName);
            }

            // Keyed by position rather than tag id, matching the index that the bottom dialog
            // returns as value.
            subTagNames.put(index, subTagNameList);
            index++;
        }

        // Both pickers open on their first entry; the result comes back under request 105.
        BottomDialog.launchWithSecond(getActivity(), 105, tagNames, 0,
                subTagNames, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w("TreeHouse", "onActivityResult");
        switch (requestCode) {
            case 101:
                onSendMessageResult(data, resultCode);
                break;
            case 102:
                onSharePhotosResult(data, resultCode);
                break;
            case 103:
                onVoiceResult(data, resultCode);
                break;
            case 105:
                onTagSelected(data, resultCode);
                break;
            case 106:
                onDeleteMarkResult(data, resultCode);
                break;
            case 107:
                onDeleteDiaryResult(data, resultCode);
                break;
            default:
                break;
        }

        // Request 104 is the add-content dialog. The add button, hidden when the dialog opened, is
        // shown again, and result codes 1, 2 and 3 open text, photo and voice posting.
        if (requestCode == 104) {
            addButton.setVisibility(View.VISIBLE);
            switch (resultCode) {
                case 1:
                    openSendMessage();
                    break;
                case 2:
                    openSharePhotos();
                    break;
                case 3:
                    openSendVoice();
                    break;
                default:
                    break;
            }
        }
    }

    private void registerObserver() {
        if (contentObserver == null) {
            // One observer watches both URIs, and a Handler made here runs onChange on the thread
            // that calls registerObserver.
            contentObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    // Child changes update only the header. Changes to unsent entries trigger a
                    // server refresh, whose reply rebuilds the rows.
                    if (uri.toString().contains("content://edugate.family/child")) {
                        reloadChildIds();
                        refreshChildHeader();
                    } else if (uri.toString().contains("content://edugate.family/unsend_tree")) {
                        requestTrees(true);
                    }
                }
            };
            // With notifyForDescendants set to false, only changes reported on exactly these URIs
            // are delivered.
            getActivity().getContentResolver().registerContentObserver(Uri
                    .parse("content://edugate.family/child"), false, contentObserver);
            getActivity().getContentResolver().registerContentObserver(Uri
                    .parse("content://edugate.family/unsend_tree"), false, contentObserver);
        }
    }

    private void unregisterObserver() {
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tree_house_galary_container:
            case R.id.tree_house_galary_logo:
                openGallery();
                break;
            case R.id.activity_growtree_imageview_addgrowtree_id:
                // Hidden while the dialog is open; onActivityResult shows it again for request
                // 104.
                addButton.setVisibility(View.INVISIBLE);
                AddNewContentDialog.launchForResultFromFragment(getActivity(), this, 104);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The sum equals the item count only when the last row is visible, and the touch listener
        // checks that before asking for older entries.
        scrollEnd = firstVisibleItem + visibleItemCount;
    }
}
