/*
 * Shows the class feed for the current child's classes. Classes are loaded from the local
 * database. One display list is built from three sections in a fixed order: unsent local posts,
 * posts cached in the database, and posts fetched from the server page by page. Publishing,
 * deleting, blackboard edits and feed fetches go through CommunicationFacade, each after
 * registering this fragment under a numeric callback code; the overridden result methods then
 * rebuild or patch the list. Each section has a parallel voice list (unsendList/pinnedVoices,
 * feedList/newVoices, pendingFeeds/oldVoices). Every position-based method turns a list position
 * into a section offset using those section sizes.
 */
package com.mirotec.client.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ClassZoneAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.Badge;
import com.mirotec.client.framework.object.CommentContentData;
import com.mirotec.client.framework.object.CommentData;
import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.CommentUserData;
import com.mirotec.client.framework.object.FavoriteData;
import com.mirotec.client.framework.object.FavoriteInfo;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.SpaceData;
import com.mirotec.client.framework.object.SpaceItem;
import com.mirotec.client.framework.object.SpaceUserInfo;
import com.mirotec.client.framework.object.VoiceData;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.ClassZoneInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;
import com.mirotec.client.framework.object.teacher.UnsendClasszoneInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.ui.object.NotificationAlertData;
import com.mirotec.client.ui.operation.PublishContentActivity;
import com.mirotec.client.ui.util.PreferenceUtil;
import com.mirotec.client.ui.widget.ParcelableContentItem;
import com.mirotec.client.ui.widget.IconTextItem;
import com.mirotec.client.ui.widget.ListDialog;
import com.mirotec.client.ui.widget.HubInfo;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Passed to the adapter as its zone listener in refreshAdapter, so adapter events such as forward,
 * album and application clicks come back here.
 */
public class ClassZoneFragment2 extends HubListFragment<ClassZoneInfo, ClassZoneAdapter>
		implements ClassZoneAdapter.ClassZoneListener {

    private static final String TAG = ClassZoneFragment2.class.getSimpleName();

    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private View overlayView = null;

    /**
     * Unsent posts of the current class, filled by resetPinnedVoices; they form the first section
     * of itemList and stay index-aligned with pinnedVoices.
     */
    private ArrayList<UnsendClasszoneInfo> unsendList = null;
    /**
     * Index into classList of the class on screen. loadClasses and setClassIndex set it, and
     * getCurrentClassId pulls it back into range.
     */
    private int classIndex = 0;
    /**
     * Class id requested by the launching intent, -1 when absent; getCurrentClassId overwrites it
     * with the id at classIndex whenever classes exist.
     */
    private int classId = -1;

    private ArrayList<ClassInfo> classList = null;

    /**
     * Flattened list the adapter shows. buildItemList fills it as unsent items, then feedList,
     * then pendingFeeds, and updateAdapterList swaps the whole reference.
     */
    private ArrayList<ParcelableContentItem> itemList = new ArrayList<ParcelableContentItem>();
    /**
     * Pictures of server-fetched posts keyed by post id; read when a post's image field holds the
     * "is_add" marker instead of picture ids.
     */
    private HashMap<Integer, ArrayList<PictureData>> pictureMap
            = new HashMap<Integer, ArrayList<PictureData>>();

    /**
     * Queue of post ids waiting for deletion; the head is the id whose request is in flight, so
     * onDeleteResult always resolves index 0.
     */
    private ArrayList<Integer> pendingClassZoneIds = null;
    /**
     * True while a delete request is outstanding, so that only one deleteClassZone call runs at a
     * time.
     */
    private boolean deleting = false;

    /**
     * Watches the unsent-posts content URI and triggers a fetch when it changes; registered in
     * onResume and released in onDestroy.
     */
    private ContentObserver unsendObserver = null;

    private View classInfoView = null;

    private TextView classNameView = null;
    private Button switchClassButton = null;

    /**
     * Alert data loaded once by openContacts and reused on later calls.
     */
    private NotificationAlertData alertData = null;

    /**
     * Set from the "new_items" intent extra; forces a server fetch in onLoadData even when cached
     * posts exist.
     */
    private boolean hasNewItems = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent is read before setTargetId and onLoadData because both depend on the classId
        // it supplies.
        super.onCreate(savedInstanceState);
        
        onHandleIntent(getActivity().getIntent());
                
        setTargetId(classId);
        onLoadData();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        // -1 means no preferred class, so loadClasses leaves classIndex at 0 and the first class
        // is shown.
        classId = intent.getIntExtra("class_id", -1);
        hasNewItems = intent.getBooleanExtra("new_items", false);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();

        setContentType(0);

        // Reset before loadClasses so that a requested class id missing from the list falls back
        // to the first class.
        classIndex = 0;

        // loading classes
        loadClasses(classId);

        if (hasClasses()) {
            // getCurrentClassId also writes the resolved id back into classId.
            final int currentClassId = getCurrentClassId();

            // Both local sections are reloaded for the resolved class before the list is built, so
            // the first render comes from the database alone.
            resetNewVoices(currentClassId);
            resetPinnedVoices(currentClassId);

            updateAdapterList(buildItemList(false), false);

            // The server is asked only when nothing is cached or the intent flagged new items;
            // otherwise the cached list stands until the user pulls.
            if (isListEmpty() || hasNewItems) {
                fetchNewRecords();
            }

        }
    }

    @Override
    public void onRefreshView() {
        // The root view may not exist yet when this is called, and every step below touches views
        // inside it.
        if (rootView == null) {
            return;
        }

        super.onRefreshView();

        listView.setHubType(0);

        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));
        listView.setSelector(R.drawable.transparent);

        ViewStub cs = (ViewStub) rootView.findViewById(R.id.class_info_view_stub);
        // A ViewStub inflates only once and then leaves its parent, so this lookup succeeds only
        // on the first pass over this root view.
        classInfoView = cs.inflate();

        classNameView = (TextView) classInfoView.findViewById(R.id.classzone_class_name);

        switchClassButton = (Button) classInfoView.findViewById(R.id.switch_class);
        switchClassButton.setOnClickListener(this);

        // The class header starts hidden; nothing in this class makes it visible again.
        classInfoView.setVisibility(View.GONE);

        if (classList != null) {
            // With one class or none there is nothing to switch to, so the button is hidden. A
            // null classList leaves it as inflated.
            if (classList.size() <= 1) {
                switchClassButton.setVisibility(View.GONE);
            }
        }

        if (!hasClasses()) {
            classNameView.setText("");

            // With no classes, pull-to-refresh is turned off because every fetch needs a current
            // class id.
            refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    @Override
    public void onRefreshStart() {
        // Skipped while detached, since getString and IconTextItem both need an activity.
        if (getActivity() == null) {
            return;
        }

        boolean canEdit = false;

        if (hasClasses()) {
            final int isClassTeacher = classList.get(classIndex).getIsClassTeacher();
            final String classType = classList.get(classIndex).getClassType();

            // Edit rights come either from the teacher flag or from a class type equal to the
            // class_charger string resource. A class with flag 0 but a matching type still counts
            // as editable.
            if (isClassTeacher == 1
                    || (classType != null && classType.equals(getString(R.string.class_charger)))) {
                canEdit = true;
            }

            // The empty view is shown only to users who may edit, and hidden for everyone else and
            // when there are no classes.
            setEmptyVisible(canEdit);
            if (canEdit) {
                // The blackboard item (id 8) is removed before it is added, so repeated calls
                // leave one copy in the send menu.
                removeSendMenuItem(8);

                IconTextItem editBlackboard = new IconTextItem(getActivity(),
                        R.string.hub_edit_blackboard, R.drawable.classzone_edit_bb,
                        8);

                addSendMenuItem(editBlackboard);
            }

            // enable loading more
            refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            // disable loading more
            refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            removeSendMenuItem(8);
            setEmptyVisible(false);
        }

        showBlackboard();

        showClassName();
    }

    /**
     * Shows the current class's blackboard text, or clears it when there are no classes. It does
     * nothing before the list view exists.
     */
    private void showBlackboard() {
        if (hasClasses() && listView != null) {
            String blackboard = classList.get(classIndex).getClassBlackBoard();
            listView.setBlackboardText(blackboard);
        } else if (listView != null){
            listView.setBlackboardText("");
        }
    }

    /**
     * Puts the class name both in the header and in the activity title. Without classes only the
     * header is cleared, and the title keeps its last value.
     */
    private void showClassName() {
        if (hasClasses()) {
            if (classNameView != null) {
                classNameView.setText(classList.get(classIndex).getClassName());
            }
            setActivityTitle(classList.get(classIndex).getClassName());
        } else if (classNameView != null){
            classNameView.setText("");
        }

    }

    /**
     * Applies a page returned by the server. With data and resume set, only the unsent section is
     * reloaded and the page is appended to pendingFeeds through onDataChanged, leaving the cached
     * feedList as it was. Otherwise both local sections are reloaded for the current class and
     * clearPending runs. Either way the list is rebuilt and the header refreshed.
     */
    private void applyHeadPage(SpaceData voices, boolean resume) {
        if (resume && voices != null) {
            resetPinnedVoices(getCurrentClassId());
            onDataChanged(voices);
        } else {
            // reset list to additional
            resetNewVoices(getCurrentClassId());
            resetPinnedVoices(getCurrentClassId());

            // clear unload list
            clearPending();
        }

        updateAdapterList(buildItemList(false), true);

        onRefreshStart();
    }

    /**
     * Creates the adapter the first time a list view exists and binds it; after that it only tells
     * the adapter to redraw. Later lists are handed over through updateAdapterList.
     */
    private void refreshAdapter() {
        if (listView != null) {
            if (adapter == null) {
                adapter = new ClassZoneAdapter(getActivity(), itemList, this);
                adapter.setZoneListener(this);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void updateHeader() {
        onRefreshStart();
    }

    /**
     * Reads the notification badges from the database, keyed by class id. No badge for the current
     * class hides the new-message banner; otherwise the badge count and head image are shown. This
     * local alertData does not update the cached field used by openContacts.
     */
    private void updateNewMessageHeader() {
        NotificationAlertData alertData = getDatabase().loadNotificationAlert();
        int currentClassId = getCurrentClassId();

        int childId = EdugateApplication.getActionTargetValue();
        Log.w(TAG, "childId = " + childId);

        // getClassZoneArray is a SparseArray, so get returns null for a class without a badge,
        // which is the case handled below.
        Badge flag = alertData.getClassZoneArray().get(currentClassId);
        Log.w(TAG, "badge = " + flag);

        if (flag == null) {
            listView.hideNewMessage();
        } else {
            listView.showNewMessage(flag.getNum(), flag.getHead());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.w(TAG, "onResume");

        // A pending refresh request triggers a full reload through showRefreshDialog; otherwise
        // the existing adapter and header are only redrawn.
        if (consumeDataRefreshRequest()) {
            showRefreshDialog();
        } else {
            refreshAdapter();
            updateHeader();
        }

        updateNewMessageHeader();

        // Registration is skipped when an observer already exists, so repeated resumes do not
        // stack observers.
        registerUnsendObserver();

        getBaseActivity().refreshChildPhoto();
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.w(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy");

        // Unregistered before super.onDestroy; the fragment is still attached here, so getActivity
        // still returns its activity for the content resolver.
        unregisterUnsendObserver();

        super.onDestroy();
    }

    private boolean hasClasses() {
        return classList != null && !classList.isEmpty();
    }

    private boolean isListEmpty() {
        return itemList == null || itemList.isEmpty();
    }

    /**
     * Resolves the id of the class on screen and keeps classIndex in range. If classIndex is out
     * of range, for example 2 after classList shrank to two entries, it first searches for the
     * previous classId and falls back to index 0. With no classes it returns classId unchanged,
     * which may still be -1.
     */
    private int getCurrentClassId() {
        if (classList != null && !classList.isEmpty()) {
            // check range
            if (classIndex < 0 || classIndex > classList.size() - 1) {
                classIndex = 0;

                for (int i = 0; i < classList.size(); i ++) {
                    if (classId == classList.get(i).getClassId()) {
                        classIndex = i;
                        break;
                    }
                }
            }

            classId = classList.get(classIndex).getClassId();
        }

        return classId;
    }

    @Override
    public void showRefreshDialog() {
        super.showRefreshDialog();

        // Any pull-to-refresh animation in progress is stopped before the reload starts.
        endRefresh();

        classIndex = 0;

        // load user classes
        loadClasses(-1);

        if (hasClasses()) {
            resetPinnedVoices(getCurrentClassId());
            resetNewVoices(getCurrentClassId());

            // reset all feeds to additional list
            clearPending();

            updateAdapterList(buildItemList(false), true);

            if (itemList.size() == 0) {
                fetchNewRecords();
            }
        } else {
            // With no classes the current list is emptied in place and handed back to the adapter,
            // so the list view shows nothing.
            itemList.clear();
            updateAdapterList(itemList, true);
        }

        onRefreshStart();
        updateNewMessageHeader();
    }


    /**
     * Switches to the class at position, which setClassIndex wraps into range. It rebuilds from
     * local data only, and asks for records through loadRecords only when the new class has
     * nothing cached.
     */
    private void selectClass(int position, boolean isAsk) {
        setClassIndex(position);

        // do not reload class info
        applyHeadPage(null, false);

        onRefreshStart();

        if (isListEmpty()) {
            loadRecords(true);
        }
    }

    /**
     * Wraps an out-of-range position rather than rejecting it. With three classes, 3 becomes 0 and
     * -1 becomes 2. classList must not be null.
     */
    private void setClassIndex(int position) {
        if (position >= classList.size()) {
            position = 0;
        }

        if (position < 0) {
            position = classList.size() - 1;
        }

        classIndex = position;
    }

    /**
     * Replaces classList with the classes of the current action target read from the database.
     * When cid is given, classIndex moves to the matching entry. There is no break, so with
     * duplicate ids the last match wins; a cid that is not found leaves classIndex unchanged.
     */
    private ArrayList<ClassInfo> loadClasses(int cid) {
        classList = null;
        classList = new ArrayList<ClassInfo>();
        getDatabase().loadClassesOfChild(EdugateApplication.getActionTargetValue(), classList, null);

        if (cid != -1) {
            int index = 0;
            for (ClassInfo ci : classList) {
                if (ci.getClassId() == cid) {
                    classIndex = index;
                }
                index ++;
            }
        }

        return classList;
    }

    @Override
    public void resetNewVoices(int userId) {
        super.resetNewVoices(userId);
        feedList = getDatabase().loadClassZones(userId, newVoices);
    }

    @Override
    public void resetPinnedVoices(int remindId) {
        super.resetPinnedVoices(remindId);
        unsendList = getDatabase().getUnsendClassZones(remindId, pinnedVoices);
    }
    
	private void updateAdapterList(ArrayList<ParcelableContentItem> itemList, boolean reset) {
    	
    	// A null list leaves both the field and the adapter untouched. Otherwise the field is
    	// replaced and the adapter receives the same reference, so the later in-place removals in
    	// deleteItem and removeItem reach it.
    	if (itemList != null) {
            this.itemList = itemList;

            if (adapter != null) {
                adapter.setItems(this.itemList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The order of these three calls sets the section layout (unsent, cached, fetched) that
     * deleteItem, removeItem, findItemPosition and getPostId all rely on.
     */
    private ArrayList<ParcelableContentItem> buildItemList(boolean visible) {
        ArrayList<ParcelableContentItem> itemList = new ArrayList<ParcelableContentItem>();

        addUnsendItems(itemList);
        addClassZoneItems(itemList);
        addFeedItems(itemList);

        return itemList;
    }

    private void addUnsendItems(ArrayList<ParcelableContentItem> itemList) {
        // add all unsend items
        int currentClassId = getCurrentClassId();

        if (unsendList != null) {
            for (int i = 0; i < unsendList.size(); i ++) {
                final UnsendClasszoneInfo uci = unsendList.get(i);
                final ParcelableContentItem item = new ParcelableContentItem();

                ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();
                // picture_path is a comma-separated list. An empty path splits into one empty
                // entry, which fails the exists check below, so the post ends up with no pictures.
                String urls[] = uci.getPicture_path().split(",");

                for (String url : urls) {
                    PictureInfo pi = new PictureInfo();

                    // check valid
                    if (!url.contains("http://") && !url.contains("https://")) {
                        File f = new File(url);
                        if (f == null || !f.exists()) {
                            continue;
                        }

                        Uri pictureUri = Uri.fromFile(f);
                        url = pictureUri.toString();
                    }

                    // Picture id -1 marks a picture that is not yet on the server; all three size
                    // URLs point at the same source.
                    pi.setPicture_id(-1);
                    pi.setPicture_small_url(url);
                    pi.setPicture_middle_url(url);
                    pi.setPicture_big_url(url);
                    pictures.add(pi);
                }

                // set unsend flag
                item.setRecordType(0);

                // set user name
                item.setAuthorName(getString(R.string.my_own));

                Log.i("class", "1 setAuthorName =" + getString(R.string.my_own));

                // set user logo
                item.setAuthorLogo(uci.getUser_logo());

                // set classzone text
                if (uci.getWords() != null && !uci.getWords().isEmpty()) {
                    item.setContent(uci.getWords());
                } else {
                    item.setContent(getString(R.string.picture_words_null));
                }

                // set classzone picture
                item.setPictures(pictures);

                // mark as not sent
                if (getActivity() != null) {
                    item.setTimeString(getString(R.string.content_unsend));
                } else {
                    item.setTimeString("未发送");
                }

                item.setIsMine(1);
                // Voice id 0 with length 0 is the convention for a post without a voice, the same
                // one onDataChanged uses.
                item.setVoiceId(0);
                item.setVoiceLength(0);

                item.setClassId(currentClassId);

                itemList.add(item);
            }
        }
    }

    /**
     * Builds items for the cached section. It returns early when detached because the author label
     * uses getString.
     */
    private void addClassZoneItems(ArrayList<ParcelableContentItem> itemList) {
        // add all feed items
        if (feedList == null || getActivity() == null) {
            return;
        }

        int currentClassId = getCurrentClassId();

        for (int i = 0; i < feedList.size(); i ++) {
            final ClassZoneInfo item = feedList.get(i);
            final ParcelableContentItem n = new ParcelableContentItem();

            // set classzone id
            n.setRecordId(item.getClassZoneId());

            // set favor list and comment list
            n.setFavorites(item.getFavInfoList());
            n.setComments(item.getCommentInfoList());

            // set classzone picture
            final ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();
            final String imageIds = item.getClassZoneImage();

            // The image field holds either comma-separated picture ids or the "is_add" marker. Ids
            // such as "12,15" cause two loadPicture lookups, and a non-numeric id makes
            // Integer.valueOf throw. The marker instead copies the pictures stored in pictureMap
            // for this post.
            if (imageIds != null && !imageIds.isEmpty()) {
                if (!imageIds.equals("is_add")) {
                    String[] imagesId =  imageIds.split(",");
                    for (int j = 0; j < imagesId.length; j ++) {
                        pictures.add(getDatabase().loadPicture(
                                        Integer.valueOf(imagesId[j]).intValue()));
                    }
                } else {
                    ArrayList<PictureData> mPictureDatas = pictureMap.get(item.getClassZoneId());

                    if (mPictureDatas != null) {
                        for (PictureData mPictureData : mPictureDatas) {
                            if (mPictureData != null) {
                                PictureInfo pictureInfo = new PictureInfo();
                                pictureInfo.setPicture_id(mPictureData.getId());
                                pictureInfo.setPicture_small_url(mPictureData.getSmall());
                                pictureInfo.setPicture_middle_url(mPictureData.getMiddle());
                                pictureInfo.setPicture_big_url(mPictureData.getBig());
                                pictureInfo.setPicture_submit_time(mPictureData.getTime());
                                pictureInfo.setPicture_width(mPictureData.getWidth());
                                pictureInfo.setPicture_height(mPictureData.getHeight());
                                pictures.add(pictureInfo);
                            }
                        }
                    }
                }
            }

            // set user name
            if (item.getClassZoneSubmiterId() == getCurrentUser().getUserId()) {
                n.setAuthorName(getString(R.string.my_own));

                Log.i("class", "2 setAuthorName =" + getString(R.string.my_own));

                n.setIsMine(1);
            } else {
                n.setAuthorName(item.getClasszone_submiter_name());

                Log.i("class", "2 setAuthorName =" + item.getClasszone_submiter_name());

                n.setIsMine(0);
            }

            // set user logo
            n.setAuthorLogo(item.getClassZoneLogo());
            // set classzone text
            n.setContent(item.getClassZoneContent());
            // set classzone picture
            n.setPictures(pictures);
            // set submit time
            n.setTimeString(item.getClasszone_time_str());
            // set voice id
            n.setVoiceId(newVoices.get(i).getVoice_id());
            // set voice legth
            n.setVoiceLength(newVoices.get(i).getVoice_second());

            n.setRecordType(1);
            n.setClassId(currentClassId);

            // for map
            String pos = item.getPosition();
            // Coordinates are parsed only when a position text exists; parseDouble throws if the
            // latitude or longitude string is then null or not numeric.
            if (pos != null && !pos.isEmpty()) {
                n.setPosition(item.getPosition());
                n.setLatitude(Double.parseDouble(item.getLatitude()));
                n.setLongitude(Double.parseDouble(item.getLongitude()));
            }

            itemList.add(n);
        }
    }

    /**
     * Builds the third section from posts fetched from the server. These are always "is_add"
     * entries created by onDataChanged, so their pictures come from pictureMap.
     */
    private void addFeedItems(ArrayList<ParcelableContentItem> itemList) {
        // add the pending feeds
        if (pendingFeeds != null) {
            int currentClassId = getCurrentClassId();

            for (int i = 0; i < pendingFeeds.size(); i ++) {
                final ClassZoneInfo item = pendingFeeds.get(i);
                final ParcelableContentItem n = new ParcelableContentItem();

                // set classzone id
                n.setRecordId(item.getClassZoneId());

                // set favor list and comment list
                n.setFavorites(item.getFavInfoList());
                n.setComments(item.getCommentInfoList());

                // set classzone picture
                final ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();
                final String imageIds = item.getClassZoneImage();

                if (imageIds != null && !imageIds.isEmpty()) {
                    if (!imageIds.equals("is_add")) {
                        String[] imagesId =  imageIds.split(",");
                        for (int j = 0; j < imagesId.length; j ++) {
                            pictures.add(getDatabase().loadPicture(
                                            Integer.valueOf(imagesId[j]).intValue()));
                        }
                    } else {
                        ArrayList<PictureData> mPictureDatas = pictureMap.get(item.getClassZoneId());

                        if (mPictureDatas != null) {
                            for (PictureData mPictureData : mPictureDatas) {
                                if (mPictureData != null) {
                                    PictureInfo pictureInfo = new PictureInfo();
                                    pictureInfo.setPicture_id(mPictureData.getId());
                                    pictureInfo.setPicture_small_url(mPictureData.getSmall());
                                    pictureInfo.setPicture_middle_url(mPictureData.getMiddle());
                                    pictureInfo.setPicture_big_url(mPictureData.getBig());
                                    pictureInfo.setPicture_submit_time(mPictureData.getTime());
                                    pictureInfo.setPicture_width(mPictureData.getWidth());
                                    pictureInfo.setPicture_height(mPictureData.getHeight());
                                    pictures.add(pictureInfo);
                                }
                            }
                        }
                    }
                }

                // set user name
                if (item.getClassZoneSubmiterId() == getCurrentUser().getUserId()) {
                    n.setAuthorName(getString(R.string.my_own));

                    Log.i("class", "3 setAuthorName =" + getString(R.string.my_own));

                    n.setIsMine(1);
                } else {
                    n.setAuthorName(item.getClasszone_submiter_name());

                    Log.i("class", "3 setAuthorName =" + item.getClasszone_submiter_name());

                    n.setIsMine(0);
                }

                // set user logo
                n.setAuthorLogo(item.getClassZoneLogo());
                // set classzone text
                n.setContent(item.getClassZoneContent());
                // set classzone picture
                n.setPictures(pictures);
                // set submit time
                n.setTimeString(item.getClasszone_time_str());
                // set voice id
                n.setVoiceId(oldVoices.get(i).getVoice_id());
                // set voice legth
                n.setVoiceLength(oldVoices.get(i).getVoice_second());

                // Same conversion as addClassZoneItems, except that voices come from
                // oldVoices, which runs parallel to pendingFeeds.
                n.setRecordType(1);
                n.setClassId(currentClassId);

                // for map
                String pos = item.getPosition();
                if (pos != null && !pos.isEmpty()) {
                    n.setPosition(item.getPosition());
                    n.setLatitude(Double.parseDouble(item.getLatitude()));
                    n.setLongitude(Double.parseDouble(item.getLongitude()));
                }

                itemList.add(n);
            }
        }
    }

    @Override
    public void prepareIntent(Intent intent, int action) {
        // Needs a non-empty classList. The current class id travels with every publish intent and
        // comes back in the result that prepareTextIntent and the other prepare methods read.
        intent.putExtra("class_id", classList.get(classIndex).getClassId());

        // from_type is 3 when the intent is a forward to the child's treehouse and 2 for a class
        // post; startPublish overwrites it with 4 afterwards.
        if (intent.getBooleanExtra("publish_fw_to_treehouse", false)) {
            intent.putExtra("from_type", 3);
        } else {
            intent.putExtra("from_type", 2);
        }
    }

    @Override
    public void prepareTextIntent(Intent data, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            boolean isFw = data.getBooleanExtra("publish_fw_to_treehouse", false);

            String text = data.getStringExtra("publish_text");
            String position = data.getStringExtra("publish_position");
            double longitude = data.getDoubleExtra("publish_longitude", 0.0);
            double latitude = data.getDoubleExtra("publish_latitude", 0.0);

            // Class posts go through postContent with the student and class. Forwards go
            // through publishTree with the child instead.
            if (!isFw) {
                int studentId = EdugateApplication.getCurrentActionTarget();
                int classId = data.getIntExtra("class_id", 0);

                // The callback code is registered before each request so the response reaches this
                // fragment through onPublishResult or onPublishTreeResponse.
                CommunicationFacade.putCallback(1017, this);
                CommunicationFacade.postContent(
                        userId, studentId, classId, text, null, 0,
                        null, position, longitude, latitude, false);
            } else {
                int childId = data.getIntExtra("child_id", 0);

                CommunicationFacade.putCallback(1031, this);
                CommunicationFacade.publishTree(
                        userId, childId, text, null, 0, -1, null,
                        position, longitude, latitude, 2);
            }
        }
    }

    @Override
    public void preparePictureIntent(Intent data, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            boolean isFw = data.getBooleanExtra("publish_fw_to_treehouse", false);

            String text = data.getStringExtra("publish_text");
            ArrayList<PictureSeqsInfo> pictures = new ArrayList<PictureSeqsInfo>();

            ArrayList<String> pathList = data.getStringArrayListExtra("picture_send_list");
            List<PictureInfo> infoList = data.getParcelableArrayListExtra("picture_info_list");

            String position = data.getStringExtra("publish_position");
            double longitude = data.getDoubleExtra("publish_longitude", 0.0);
            double latitude = data.getDoubleExtra("publish_latitude", 0.0);
            // The family-notify flag is passed only on class posts; forwards to the treehouse
            // ignore it.
            boolean sync = data.getBooleanExtra("publish_notify_to_family", false);

            for (String url : pathList) {
                final PictureSeqsInfo picture = new PictureSeqsInfo();
                final File f = new File(url);
                if (f.exists()) {
                    picture.setPictureName(f.getName());
                    picture.setPicture(f);
                    pictures.add(picture);
                } else {
                    if (infoList != null && !infoList.isEmpty()) {
                        for (PictureInfo pi : infoList) {
                            if (pi.getPicture_small_url().equals(url)) {
                                picture.setPicture(null);
                                picture.setPictureName(pi.getPicture_id() + ";" + url);
                                pictures.add(picture);
                                break;
                            }
                        }
                    }
                }
            }

            if (!isFw) {
                int studentId = EdugateApplication.getCurrentActionTarget();
                int classId = data.getIntExtra("class_id", 0);

                CommunicationFacade.putCallback(1017, this);
                CommunicationFacade.postContent(
                        userId, studentId, classId, text, null, 0,
                        pictures, position, longitude, latitude, sync);
            } else {
                int childId = data.getIntExtra("child_id", 0);

                CommunicationFacade.putCallback(1031, this);
                CommunicationFacade.publishTree(
                        userId, childId, text, null, 0, -1, pictures,
                        position, longitude, latitude, 2);
            }
        }

    }

    @Override
    public void prepareVoiceIntent(Intent data, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            boolean isFw = data.getBooleanExtra("publish_fw_to_treehouse", false);

            String text = data.getStringExtra("publish_text");

            String voiceURL = data.getStringExtra("publish_voice");
            int voiceLength = data.getIntExtra("publish_voice_time", 0);
            String position = data.getStringExtra("publish_position");
            double longitude = data.getDoubleExtra("publish_longitude", 0.0);
            double latitude = data.getDoubleExtra("publish_latitude", 0.0);

            int voiceId = data.getIntExtra("publish_voice_id", -1);

            File voiceFile = null;
            if (voiceURL != null) {
                voiceFile = new File(voiceURL);
            }

            if (!isFw) {
                int studentId = EdugateApplication.getCurrentActionTarget();
                int classId = data.getIntExtra("class_id", 0);

                CommunicationFacade.putCallback(1017, this);
                CommunicationFacade.postContent(
                        userId, studentId, classId, text, voiceFile, voiceLength,
                        null, position, longitude, latitude, false);
            } else {
                int childId = data.getIntExtra("child_id", 0);

                CommunicationFacade.putCallback(1031, this);
                CommunicationFacade.publishTree(
                        userId, childId, text, voiceFile, voiceLength,
                        voiceId, null, position, longitude, latitude, 2);
            }
        }
    }

    @Override
    public void onPublishResult(int status) {
        super.onPublishResult(status);

        Log.w(TAG, "publishClassZoneContent statusType = " + status);
        if (status == 0) {
            if (!refreshPending) {
                fetchNewRecords();
            }
        } else if (status == -500) {
            resetPinnedVoices(getCurrentClassId());
            updateAdapterList(buildItemList(true), true);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPublishTreeResponse(int result) {
        super.onPublishTreeResponse(result);

        // do nothing currently
    }

    private void startPublish() {
        // Opens the editor for the blackboard under request 100, whose result goes to
        // onTextEditResult. from_type 4 replaces the value prepareIntent set.
        Intent intent = new Intent(getActivity(), PublishContentActivity.class);
        prepareIntent(intent, -1);

        intent.putExtra("content_type", 1);
        intent.putExtra("from_type", 4);

        startActivityForResult(intent, 100);
    }

    /**
     * Sends the edited blackboard text; its result arrives through callback 1019 in
     * onBlackboardResult. showBlackboard runs before the request, so until then the stored class
     * text is shown, not the edited text.
     */
    private void onTextEditResult(Intent data, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            int currentUserId = EdugateApplication.getCurrentActionTarget();
            int classId = data.getIntExtra("class_id", 0);
            String text = data.getStringExtra("publish_text");
            int sendNotice = data.getIntExtra("send_notice", 0);

            showBlackboard();

            CommunicationFacade.putCallback(1019, this);
            CommunicationFacade.updateBlackboard(userId, currentUserId,
                                                 classId, text, sendNotice);
        }
    }

    @Override
    public void prepareItemMenu(int position) {
        super.prepareItemMenu(position);

        final String titleName = getResources().getString(R.string.delete_classzone_item_prompt);
        final String[] menus = getResources().getStringArray(R.array.delete_classzone_item_dialog);

        final ArrayList<String> menuNames = new ArrayList<String>();

        for (String s : menus) {
            menuNames.add(s);
        }

        final ListDialog dialog = new ListDialog(getActivity(), 0);

        dialog.setTitle(titleName);
        dialog.setItems(menuNames);
        dialog.setOnItemSelectedListener(itemMenuListener);
        dialog.show(getActivity());
    }

    @Override
    public void deleteItem(int position) {
        if (itemList == null || position < 0 || position >= itemList.size()) {
            return;
        }

        int unsendDataCount = unsendList == null ? 0 : unsendList.size();
        int feedDataCount = feedList   == null ? 0 : feedList.size();
        int dataCount = unsendDataCount + feedDataCount;

        if (position < unsendDataCount) {
            // start delete job
            int unsendId = unsendList.remove(position).getId();

            // pinnedVoices and itemList are trimmed at the same index as unsendList. This keeps
            // them aligned, because unsent items sit at the front of itemList.
            pinnedVoices.remove(position);
            itemList.remove(position);

            CommunicationFacade.putCallback(1048, this);
            CommunicationFacade.deleteUnsendClassZone(unsendId);

            adapter.notifyDataSetChanged();
        } else if (position >= unsendDataCount && position < feedDataCount + unsendDataCount) {
            // index in feedList
            position -= unsendDataCount;

            ClassZoneInfo item = feedList.get(position);
            int classzoneId = item.getClassZoneId();

            if (pendingClassZoneIds == null) {
                pendingClassZoneIds = new ArrayList<Integer>();
            }

            if (pendingClassZoneIds.contains(classzoneId)) {
                return;
            }

            pendingClassZoneIds.add(classzoneId);

            // While another delete is running, the id just waits in the queue; onDeleteResult
            // starts it once the running one finishes.
            if (deleting) {
                return;
            }

            // request deletion
            deleteClassZone(item);
        } else if (position >= dataCount) {
            // index in pendingFeeds
            position = position - dataCount;

            ClassZoneInfo item = pendingFeeds.get(position);
            int classzoneId = item.getClassZoneId();

            if (pendingClassZoneIds == null) {
                pendingClassZoneIds = new ArrayList<Integer>();
            }

            if (pendingClassZoneIds.contains(classzoneId)) {
                return;
            }

            pendingClassZoneIds.add(classzoneId);

            if (deleting) {
                return;
            }

            // request deletion
            deleteClassZone(item);
        }

        Log.w(TAG, "real position = " + position);
    }

    /**
     * Marks a delete as running and asks the server to remove the post from its class; the reply
     * arrives through callback 1018.
     */
    public void deleteClassZone(ClassZoneInfo item) {
        deleting = true;

        int currentUserId = EdugateApplication.getCurrentActionTarget();
        int classId = item.getClassZoneClassId();
        int classzoneId = item.getClassZoneId();

        CommunicationFacade.putCallback(1018,
                                                  this);
        CommunicationFacade.deleteClassZone(userId,
                                 currentUserId, classId, classzoneId);
    }

    @Override
    public void removeItem(int position) {

        int unsendDataCount = (unsendList == null ? 0 : unsendList.size());
        int feedDataCount = (feedList == null ? 0 : feedList.size());
        int dataCount = unsendDataCount + feedDataCount;

        if (position < unsendDataCount) {
            return;
        }

        int realPosition;
        if (position >= unsendDataCount && position < feedDataCount + unsendDataCount) {
            // index in feedList
            realPosition = position - unsendDataCount;

            feedList.remove(realPosition);
            newVoices.remove(realPosition);
        } else {
            // index in pendingFeeds
            realPosition = position - dataCount;

            pendingFeeds.remove(realPosition);
            oldVoices.remove(realPosition);
        }

        Log.w(TAG, "real position = " + realPosition);

        // start delete job
        Log.w(TAG, "list position = " + position);

        itemList.remove(position);
        adapter.setItems(itemList);

        adapter.notifyDataSetChanged();
    }

    @Override
    public int findItemPosition(int id) {
        int extraPosition = (unsendList == null ? 0 : unsendList.size());

        for (ClassZoneInfo item : feedList) {
            if (item.getClassZoneId() == id) {
                return extraPosition;
            }

            extraPosition ++;
        }

        for (ClassZoneInfo item : pendingFeeds) {
            if (item.getClassZoneId() == id) {
                return extraPosition;
            }

            extraPosition ++;
        }

        return -1;
    }

    /**
     * Same search as findItemPosition but returns the post itself, or null once neither server
     * section holds the id.
     */
    public ClassZoneInfo findClassZoneById(int id) {

        for (ClassZoneInfo item : feedList) {
            if (item.getClassZoneId() == id) {
                return item;
            }
        }

        for (ClassZoneInfo item : pendingFeeds) {
            if (item.getClassZoneId() == id) {
                return item;
            }
        }

        return null;
    }

    @Override
    public void onDeleteResult(int result) {
        super.onDeleteResult(result);

        deleting = false;

        if (!pendingClassZoneIds.isEmpty()) {

            if (result == 0) {
                // remove item in UI
                int position = findItemPosition(pendingClassZoneIds.get(0));

                if (position != -1) {
                    removeItem(position);
                }

                pendingClassZoneIds.remove(0);
            } else {
                pendingClassZoneIds.remove(0);
            }

            if (!pendingClassZoneIds.isEmpty()) {
                // find the next pending item still present
                ArrayList<Integer> pendingRemoves = new ArrayList<Integer>();

                for (int pid : pendingClassZoneIds) {
                    ClassZoneInfo czi = findClassZoneById(pid);

                    if (czi != null) {
                        deleteClassZone(czi);
                        break;
                    }

                    pendingRemoves.add(pid);
                }

                for (int pr : pendingRemoves) {
                    pendingClassZoneIds.remove(Integer.valueOf(pr));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Requests 2 and 262 (262 comes from openContacts) return a chosen class id; a class
            // other than the current one is selected and fetched at once.
            case 2:
            case 262: {

                	if (resultCode == Activity.RESULT_OK) {

	                    final int classId = data.getIntExtra("class_id", -1);

	                    if (this.classId != classId && classList != null) {
	                        for (int i = 0; i < classList.size(); i ++) {
	                            if (classList.get(i).getClassId() == classId) {
	                                selectClass(i, false);

	                                fetchNewRecords();
	                                break;
	                            }
	                        }
	                    }


                }

                break;
            }

            default:
                break;
        }

        // Routes editor results by request code; each handler checks resultCode itself, so
        // cancelled results fall through harmlessly.
        switch (requestCode) {
	        case 100:
	        	onTextEditResult(data, resultCode);
	        	break;
	        case 101:
	        	prepareTextIntent(data, resultCode);
	        	break;
	        case 102:
	        	preparePictureIntent(data, resultCode);
	        	break;
	        case 103:
	        	prepareVoiceIntent(data, resultCode);
	        	break;
	        default:
	        	break;
        }
        // show classes
        if (requestCode == 106) {

	            if (resultCode == Activity.RESULT_OK) {

	                final int which = data.getIntExtra("value", -1);
	                if (which == classIndex) {
	                    return;
	                }

	                // do not reload class info
	                selectClass(which, false);
	                fetchNewRecords();
	            }

        }

        // Request 261 returns an updated item and its position, which the adapter replaces in
        // place; data must not be null here.
        if (requestCode == 261) {
        	ParcelableContentItem tmpItem = (ParcelableContentItem) data.getParcelableExtra("record_data");
            final int position = data.getIntExtra("position", -1);

            if (position == -1 || adapter == null) {
                return;
            }

            adapter.updateItem(position, tmpItem);
        }
    }

    @Override
    public void onBlackboardResult(int result) {
        if (result == 0) {
            int userId =  EdugateApplication.getCurrentActionTarget();
	            classList = getDatabase().loadClassesOfSchool(userId);

	            showBlackboard();
        }

    }

    @Override
    public void onSpaceLoaded(int result, SpaceData voices) {
        endRefresh();

        refreshPending = false;

        // reload classes
        loadClasses(getCurrentClassId());

        Log.w(TAG, "getClassZoneHeadPage statusType = " + result);
        if (result == 0) {
            if (voices != null) {
                if (getCurrentClassId() == voices.getClassId()) {
                    applyHeadPage(voices, true);
                }
            } else {
                applyHeadPage(voices, false);
            }
        }

    }

    @Override
    public void onDataChanged(Object data) {

        SpaceData feeds = (SpaceData) data;

        if (feeds == null || feeds.getFeed_list().isEmpty()) {
            return;
        }

        if (pendingFeeds == null) {
            pendingFeeds = new ArrayList<ClassZoneInfo>();
        }

        if (oldVoices == null) {
            oldVoices = new ArrayList<VoiceInfo>();
        }

        // Sorts by id, highest first: when id1 is smaller the comparator returns 1, so the larger
        // id comes first. For example ids 5 and 9 come out as 9, 5. fetchOldRecords relies on the
        // last entry holding the smallest id.
        Collections.sort(feeds.getFeed_list(), new Comparator<SpaceItem>() {
            @Override
            public int compare(SpaceItem spaceItem, SpaceItem spaceItem2) {
                int id1 = spaceItem.getId();
                int id2 = spaceItem2.getId();

                if (id1 - id2 < 0) {
                    return 1;
                }

                if (id1 - id2 > 0) {
                    return -1;
                }

                return 0;
            }
        });


        for (SpaceItem item : feeds.getFeed_list()) {
            SpaceUserInfo user = item.getUser();
            VoiceData voice = item.getVoice();

            VoiceInfo vi = new VoiceInfo();
            ClassZoneInfo i = new ClassZoneInfo();

            i.setClassZoneId(item.getId());
            // The class id comes from the class on screen, not from the response.
            i.setClassZoneClassId(classList.get(classIndex).getClassId());

            i.setClassZoneLogo(user.getHead());
            i.setClassZoneSubmiterId(user.getId());
            i.setClassZoneSubmiterSex(user.getSex());
            i.setClassZoneSubmiterNick(user.getNick());
            i.setClasszone_submiter_name(user.getName());
            i.setClassZoneContent(item.getWords());
            i.setClassZoneTime(item.getTime());
            i.setClasszone_time_str(item.getTime_str());
            // The marker tells the item builders to take this post's pictures from pictureMap,
            // filled a few lines below.
            i.setClassZoneImage("is_add");
            i.setCan_edit(item.getCan_edit());

            i.setPosition(item.getPosition());
            i.setLongitude(item.getLongitude());
            i.setLatitude(item.getLatitude());

            // A post without a voice gets id 0, length 0 and empty strings, matching the no-voice
            // convention of the item builders.
            if (voice != null) {
                i.setClasszone_void_id(voice.getId());

                vi.setVoice_id(voice.getId());
                vi.setVoice_second(voice.getSecond());
                vi.setVoice_url(voice.getUrl());
                vi.setVoice_time(voice.getTime());
            } else {
                i.setClasszone_void_id(0);

                vi.setVoice_id(0);
                vi.setVoice_second(0);
                vi.setVoice_url("");
                vi.setVoice_time("");
            }

            // Keyed by post id, so a post that arrives again replaces its earlier picture list.
            pictureMap.put(item.getId(), (ArrayList<PictureData>) item.getPictures());

            List<FavoriteData> favList = item.getFavor_list();
            List<CommentData> commentList = item.getComment_list();

            // Only the id and head image of each favorite are kept; the favorite and comment lists
            // stay unset when the page has none.
            if (favList != null && !favList.isEmpty()) {
                List<FavoriteInfo> fiList = new ArrayList<FavoriteInfo>();

                for (FavoriteData fd : favList) {
                    FavoriteInfo fi = new FavoriteInfo();

                    fi.setUid(fd.getId());
                    fi.setHead(fd.getHead());

                    fiList.add(fi);
                }

                i.setFavInfoList(fiList);
            }

            if (commentList != null && !commentList.isEmpty()) {
                List<CommentInfo> ciList = new ArrayList<CommentInfo>();

                for (CommentData cd : commentList) {
                    CommentInfo ci = new CommentInfo();

                    // Each comment is flattened from its content part and its user part into one
                    // CommentInfo.
                    CommentContentData ccd = cd.getComment();
                    CommentUserData ud = cd.getUser();

                    ci.setComment_id(ccd.getId());
                    ci.setContent(ccd.getContent());
                    ci.setTo_user(ccd.getTo_user());
                    ci.setCtime(ccd.getCtime());

                    ci.setUid(ud.getId());
                    ci.setName(ud.getName());
                    ci.setHead(ud.getHead());

                    ciList.add(ci);
                }

                i.setCommentInfoList(ciList);
            }

            // Both lists are appended in the same iteration, so index i of oldVoices describes
            // the same post as index i of pendingFeeds; addFeedItems reads them by that shared
            // index.
            oldVoices.add(vi);
            pendingFeeds.add(i);

        }
    }

    @Override
    public void fetchNewRecords() {

        super.fetchNewRecords();

        final int classId = getCurrentClassId();

        CommunicationFacade.putCallback(1016,
                                                 this);

        int schoolId = EdugateApplication
                .getActionTargetValue();
        CommunicationFacade.getClassZoneFeeds(userId,
                                        schoolId, classId, "new", -1, -1, 20);

        Log.w(TAG, "school id = " + schoolId);
        Log.w(TAG, "class id = " + classId);

    }

    @Override
    public void fetchOldRecords() {

        super.fetchOldRecords();

        if (!hasClasses()) {
            return;
        }

        if (feedList != null && !feedList.isEmpty()) {
            CommunicationFacade.putCallback(1016,
                                                     this);

            final int classId = getCurrentClassId();
            final int maxId = (pendingFeeds != null && !pendingFeeds.isEmpty() ?
                                pendingFeeds.get(pendingFeeds.size() - 1).getClassZoneId() :
                                feedList.get(feedList.size() - 1).getClassZoneId());

            int schoolId = EdugateApplication
                    .getActionTargetValue();
            CommunicationFacade.getClassZoneFeeds(userId,
                                schoolId, classId, "old",
                                -1, maxId, 20);

            Log.w(TAG, "school id = " + schoolId);
            Log.w(TAG, "class id = " + classId);
        }

    }

    /**
     * Created once. Its Handler is bound to the calling thread's looper, so onChange runs on the
     * UI thread. It sets refreshPending before fetching so that onPublishResult does not start a
     * second fetch.
     */
    private void registerUnsendObserver() {
        if (unsendObserver == null) {
            unsendObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    refreshPending = true;
                    fetchNewRecords();
                }
            };

            getActivity().getContentResolver().registerContentObserver(
                    Uri.parse("content://edugate.family/unsend_classzone"), false,
                    unsendObserver);
        }
    }

    private void unregisterUnsendObserver() {
        if (unsendObserver != null) {
            // Cleared after unregistering, so a later registerUnsendObserver call can register a
            // fresh observer.
            getActivity().getContentResolver().unregisterContentObserver(unsendObserver);
            unsendObserver = null;
        }
    }

    /**
     * True from an observer-triggered fetch until onSpaceLoaded answers it.
     */
    private boolean refreshPending = false;


    @Override
    public void onClick(View v) {
        if (!hasClasses()) {
            return;
        }

        super.onClick(v);

        switch (v.getId()) {
            case R.id.hub_edit_blackboard:
            case R.id.classzone_blackboard_edit:

                if (classList.get(classIndex).getIsClassTeacher() == 1) {
                    startPublish();
                } else {
                    showToastRes(R.string.do_not_have_permission);
                }
                break;

            case R.id.switch_class: {

            	openContacts();
            	
                break;
            }

            case R.id.classzone_class_application: {
                Intent intent = new Intent(getActivity(),
                        ClassApplicationActivity.class);
                intent.putExtra("class_id", classList.get(classIndex).getClassId());
                startActivityForResult(intent, 105);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Opens the contacts screen for class switching under request 262. It passes the ids of all
     * classes that have an alert badge, taken as the keys of the badge array; the list is sent
     * only when it is non-empty.
     */
    private void openContacts() {
        Intent intent = new Intent(getActivity(), ContactsActivity.class);
        intent.putExtra("contacts_type", 1);
        intent.putExtra("action_type", 32);
        intent.putExtra("class_id", getCurrentClassId());

        if (alertData == null) {
            alertData = getDatabase().loadNotificationAlert();
        }

        if (alertData != null) {
            ArrayList<Integer> alertIds = new ArrayList<Integer>();

            SparseArray<Badge> mAlertInfos = alertData.getClassZoneArray();

            for (int i = 0; i < mAlertInfos.size(); i ++) {
                alertIds.add(mAlertInfos.keyAt(i));
            }

            if (!alertIds.isEmpty()) {
                intent.putIntegerArrayListExtra("alert_ids", alertIds);
            }
        }

        startActivityForResult(intent, 262);
    }

    @Override
    public void onForwardClick(View v) {
    	Log.w(TAG, "onFw2TreehouseClick position = " + v.getTag());
        showForwardDialog(((Integer)v.getTag()).intValue());
    }

    /**
     * Built on the first forward dialog and reused by later ones.
     */
    private ListDialog.OnItemSelectedListener itemSelectListener = null;

    private void showForwardDialog(int position) {
    	// Stored so that forwardToTreehouse, which runs later from the dialog callback, knows
    	// which post was chosen.
    	selectedPosition = position;

        if (itemSelectListener == null) {
            itemSelectListener = new ListDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int i) {
                    Log.w(TAG, "onItemSelected position = " + i);

                    // Only menu entry 1 acts; any other choice closes the dialog without
                    // forwarding.
                    switch (i) {
                        case 1: {
                            // forward to treehouse
                            forwardToTreehouse();
                            break;
                        }
                        default:
                            break;
                    }

                }
            };
        }

        final String titleName = getResources().getString(R.string.forward_to_tree_house_prompt);
        final String[] menus = getResources().getStringArray(R.array.forward_to_tree_house);

        final ArrayList<String> menuNames = new ArrayList<String>();

        for (String s : menus) {
            menuNames.add(s);
        }

        final ListDialog dialog = new ListDialog(getActivity(), 0);

        dialog.setTitle(titleName);
        dialog.setItems(menuNames);
        dialog.setOnItemSelectedListener(itemSelectListener);
        dialog.show(getActivity());
    }

    private void forwardToTreehouse() {
    	// Prepares a forward to the child's treehouse. A post with a voice goes through voice
    	// publishing, a post with pictures through picture publishing, and a post with neither
    	// through text publishing. The child name is empty when the child is not in the database.
    	// Nothing happens when the adapter has no post at the stored position.
    	HubInfo hubInfo = adapter.getZonePost(selectedPosition);

        if (hubInfo != null) {
            String text = hubInfo.getContent();
            int hasVoice = hubInfo.getHasVoice();
            List<PictureInfo> pictures = hubInfo.getPictures();

            int childId = EdugateApplication
                    .getActionTargetValue();

            ChildInfo mChildInfo = getDatabase().loadChild(childId);

            Intent intent = new Intent();
            intent.putExtra("publish_fw_to_treehouse", true);
            intent.putExtra("child_id", childId);
            intent.putExtra("child_name",
                    mChildInfo == null ? "" : mChildInfo.getChild_name());

            if (text != null && !text.isEmpty()) {
                intent.putExtra("publish_text", text);
            }

            // A post with a voice goes through voice publishing; otherwise its pictures, else its
            // text alone.
            if (hasVoice > 0) {
                intent.putExtra("voice_info", getVoiceInfo(selectedPosition));
                startPublishVoice(intent);
            } else if (pictures != null && !pictures.isEmpty()) {
                intent.putParcelableArrayListExtra("picture_info_list",
                        (ArrayList<? extends Parcelable>) pictures);

                startPublishPicture(intent);
            } else {
                startPublishText(intent);
            }
        }
    }

    @Override
    public void onAlbumClick() {
    	

    	if (classList == null || classList.isEmpty()) {
	    	return;
	    }

    	
    	Intent intent = new Intent(getActivity(), HubGalleryActivity.class);
	    intent.putExtra("target_id", classList.get(classIndex).getClassId());
	    intent.putExtra("class_name", classList.get(classIndex).getClassName());
	    intent.putExtra("album_type", 2);

	    intent.putExtra("album_count", classList.get(classIndex).getClass_album_num());

	    startActivity(intent);
    	
    }

    @Override
    public void onApplicationClick() {
    	if (!hasClasses()) {
    		return;
    	}

    	    	
    	Intent intent = new Intent(getActivity(), ClassApplicationActivity.class);
        intent.putExtra("class_id", getCurrentClassId());
        startActivityForResult(intent, 105);        
    }

    @Override
    public int getPostId(int position) {
        final HubListFragment.SectionPosition sp = locateSection(position);
        int itemId = 0;
        switch (sp.section) {
            case 0:
                itemId = unsendList.get(sp.offset).getId();
                break;

            case 1:
                itemId = feedList.get(sp.offset).getClassZoneId();
                break;

            case 2:
                itemId = pendingFeeds.get(sp.offset).getClassZoneId();
                break;

            default:
                break;
        }

        return itemId;
    }
    
    @Override
    public int getParentId() {
    	// Returns the action target value, the same value used as the school id in the fetch
    	// calls.
    	return EdugateApplication.getActionTargetValue();
    }
    
    @Override
    public int getCurrentUserId() {
    	return getCurrentClassId();
    }

    @Override
    public void prepareDetailIntent(int position, Intent intent) {
        super.prepareDetailIntent(position, intent);

        intent.putExtra("record_data", adapter.getPost(position));
    }

    @Override
    public void onItemSelected(IconTextItem item, int position) {
        super.onItemSelected(item, position);

        switch (item.getId()) {
            case 8: {

                        String classType = classList.get(classIndex)
                                .getClassType();

                        boolean canEdit = false;
                        if (classList.get(classIndex).getIsClassTeacher() == 1
                                || (classType != null && classType
                                        .equals(getString(R.string.class_charger)))) {
                            canEdit = true;
                        }

                        if (canEdit) {
                            startPublish();
                        } else {
                            showToastRes(R.string.do_not_have_permission);
                        }

                        PreferenceUtil.putInt(getActivity(), "send_newspaper_id", -1);
                    }
                    break;

            default:
                break;

        }
    }

}
