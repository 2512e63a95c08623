/*
 * Shows a child's class feed as a list with a blackboard header: the user switches classes by
 * swiping or picking from a list, pulls to fetch newer or older posts, and starts text, photo,
 * voice or blackboard posts. Classes, stored posts, voice rows and unsent drafts come from the
 * local database, and server replies are merged into classZoneList, voiceList and pictureMap in
 * onSpaceLoaded. buildItems then turns these into itemList, which the adapter displays. itemList
 * and voiceList stay index-aligned: position 0 is the blackboard header, then unsent drafts, then
 * posts. A callback id is registered before each request, and the isLoading and isRequesting flags
 * keep fetches and deletes one at a time.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ClassZoneAdapter2;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.SpaceData;
import com.mirotec.client.framework.object.SpaceItem;
import com.mirotec.client.framework.object.SpaceUserInfo;
import com.mirotec.client.framework.object.VoiceData;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.ClassZoneInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;
import com.mirotec.client.framework.object.teacher.UnsendClasszoneInfo;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.media.AudioCache;
import com.mirotec.client.network.media.PlaybackListener;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.operation.SendMessageActivity;
import com.mirotec.client.ui.operation.SharePhotosActivity;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.AddNewContentDialog;
import com.mirotec.client.ui.widget.BottomDialog;
import com.mirotec.client.ui.widget.ParcelableContentItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Hosted inside HomeContainerActivity, which onRefreshView takes from getParent. The activity
 * receives its own clicks, list scroll positions and voice playback events.
 */
public class ClassZoneActivity extends NetworkCallbackActivity implements View.OnClickListener, AbsListView.OnScrollListener, PlaybackListener {

    /**
     * Static, so other screens can set it. onResume clears it and reloads all class data from the
     * database.
     */
    public static boolean needsRefresh = false;

    private HomeContainerActivity homeActivity = null;

    private UserInfo currentUser = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams helpLayoutParams = null;
    private View helpView = null;//帮助视图

    private LinearLayout classNameContainer = null;//班级布局
    private TextView classNameText = null;//班级名称

    private TextView blackboardText = null;//黑板显示文本
    private ImageView blackboardEditButton = null;//黑板编辑按钮
    private ImageView classApplicationButton = null;//班级申请按钮
    private ImageView classAlbumButton = null;//班级相册

    private ListView listView = null;
    private View progressView = null;//进度视图

    private TextView emptyView = null;//空列表 显示 提示控件
    private float touchStartY = 0;
    private float touchStartX = 0;
    /**
     * 0 means no pull, 1 means pulled down at the top of the list (fetch newer), 2 means pulled up
     * at the bottom (fetch older). It is reset to 0 on each touch down and after each load.
     */
    private int pullState = 0;
    /**
     * Index just past the last visible row, updated by onScroll. handleOverscroll compares it with
     * the row count to tell that the list end is on screen.
     */
    private int scrollEnd = 0;
    /**
     * Set by both feed loaders and cleared only in onSpaceLoaded. While it is true,
     * loadNewClassZones does nothing and the touch listener ignores gestures.
     */
    private boolean isLoading = false;
    private ImageView addNewButton = null;
    private ArrayList<ClassInfo> classList;//用来保存 班级信息列表
    private ArrayList<ClassZoneInfo> classZoneList; //保存班级空间信息列表

    private ArrayList<UnsendClasszoneInfo> unsendList;//没有发送的班级信息列表
    private AnimationDrawable loadingAnimation;//加载动画

    private boolean hasClasses = true;//boolean 值保存是否有班级（所有班级）
    private boolean hasContent = true; //boolean 值保存是否有信息，（是否显示空列表） 班级内容
    private int currentIndex = 0;
    /**
     * Rows handed to the adapter. Row 0 is the blackboard header, so a size of 1 means the class
     * has no posts or drafts.
     */
    private ArrayList<ParcelableContentItem> itemList = new ArrayList<ParcelableContentItem>();

    /**
     * Pictures of posts merged from server replies, keyed by post id. buildItems reads them for
     * posts whose image field is "is_add".
     */
    private HashMap<Integer, ArrayList<PictureData>> pictureMap = new HashMap<Integer, ArrayList<PictureData>>();
    /**
     * One VoiceInfo per row of itemList at the same index. Header and draft rows get empty
     * VoiceInfo placeholders, so removals and inserts must always touch both lists together.
     */
    private ArrayList<VoiceInfo> voiceList = new ArrayList<VoiceInfo>();
    /**
     * Ids of posts waiting to be deleted on the server, in request order. The head is the one
     * whose reply onAnswerPracticeResponse handles next.
     */
    private ArrayList<Integer> pendingIds = new ArrayList<Integer>();//等待删除的班级空间id
    private boolean isRequesting = false;//是否在请求
    /**
     * Adapter row chosen for the unsent-item action. handleUnsendResult maps it back to a draft or
     * a post.
     */
    private int pendingPosition = 0;

    private LinearLayout leftSwitchView = null;
    private LinearLayout rightSwitchView = null;
    private ViewGroup.MarginLayoutParams leftMargins = null;
    private ViewGroup.MarginLayoutParams rightMargins = null;
    /**
     * Negative width of the left switch view, set on the first horizontal swipe. It is the margin
     * at which both switch views sit off screen.
     */
    private int leftMarginLimit = 0;//切换视图隐藏时的边距
    // 滑动状态: 4 未判定, 5 忽略, 6 向右, 7 向左, 0 拉出左侧视图, 1 拉出右侧视图
    private int swipeState = 4;
    private ClassZoneAdapter2 adapter;
    private AudioCache audioCache = null;

    private ContentObserver unsendObserver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the mode is set before the base class sets itself up.
        onLoadData();
        super.onCreate(savedInstanceState);
        // onRefreshView fills classList and itemList before onInitData builds the layout and hands
        // itemList to the adapter. Reversing these two calls would create the adapter over an
        // empty list.
        onRefreshView();
        onInitData();
        if (hasClasses) {
            showClassAt(currentIndex);
        } else {
            emptyView.setText(R.string.no_relative_class);
            emptyView.setVisibility(View.VISIBLE);
        }

        // Needs currentUser, which onRefreshView has already loaded, to build the per-user
        // preference key.
        showHelpOverlay();
    }

    @Override
    public void onLoadData() {
        setMode(2);
    }

    @Override
    public void onRefreshView() {
        // Loaded here because buildItems compares every post's submitter with this user when it
        // labels the poster.
        currentUser = getDatabase().loadUserInfo();
        refreshChildPhoto();

        if (homeActivity == null) {
            homeActivity = (HomeContainerActivity) getParent();
        }

        currentIndex = 0;
        // Always starts on the first class of the child. The unsent drafts and stored posts of
        // that class are loaded, and the rows are built without refresh offsets.
        hasClasses = loadClassList();
        if (hasClasses) {
            unsendList = getDatabase().getUnsendClassZones(classList.get(currentIndex).getClassId(), null);
            loadClassZones(classList.get(currentIndex).getClassId());
            buildItems(false);
            // Asks the server for newer posts when the class shows only the header row, or when
            // the badge map has an entry for this class.
            if ((itemList != null && itemList.size() == 1) || hasClassCache()) {
                loadNewClassZones();
            }
        }
    }

    /**
     * True when the static badge map holds an entry for the current class id. As a side effect it
     * asks the container to redraw its alerts in that case. Returns false when there are no
     * classes.
     */
    private boolean hasClassCache() {
        boolean hasCache = false;
        if (classList == null || classList.isEmpty()) {
            return hasCache;
        }

        int classId = classList.get(currentIndex).getClassId();

        if (!HomeContainerActivity.badges.classzoneMap.isEmpty() && HomeContainerActivity.badges.classzoneMap.containsKey(classId)) {
            hasCache = true;
            homeActivity.refreshAlerts();
        }

        return hasCache;
    }

    /**
     * The left alert stays hidden when the message badge map is empty or its only entry belongs to
     * the current child. The right alert follows the unread flag.
     */
    private void updateTabVisibility() {
        EdugateApplication.getUserId(this);
        int childId = EdugateApplication.getActionTargetValue();

        if (HomeContainerActivity.badges.messageMap.isEmpty() || (HomeContainerActivity.badges.messageMap.size() == 1 && HomeContainerActivity.badges.messageMap.containsKey(childId))) {
            setLeftAlertVisibility(View.INVISIBLE);
        } else {
            setLeftAlertVisibility(View.VISIBLE);
        }

        if (HomeContainerActivity.badges.unreadFlag) {
            setRightAlertVisibility(View.VISIBLE);
        } else {
            setRightAlertVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onInitData() {
        // Views are looked up only after this call, so this method must run before any other code
        // touches a view field.
        setContentView(R.layout.activity_classzone_container);

        classNameContainer = (LinearLayout) findViewById(R.id.classzone_class_name_container);
        classNameText = (TextView) findViewById(R.id.classzone_class_name);

        blackboardText = (TextView) findViewById(R.id.classzone_blackboard_text);
        blackboardEditButton = (ImageView) findViewById(R.id.classzone_blackboard_edit);
        classApplicationButton = (ImageView) findViewById(R.id.classzone_class_application);
        classAlbumButton = (ImageView) findViewById(R.id.classzone_class_album);

        // Listeners are attached only when the child has classes. Every click handler indexes
        // classList and would fail on an empty list.
        if (hasClasses) {
            classNameContainer.setOnClickListener(this);
            blackboardEditButton.setOnClickListener(this);
            classApplicationButton.setOnClickListener(this);
            classAlbumButton.setOnClickListener(this);
        }

        listView = (ListView) findViewById(R.id.activity_classzone_listview);
        emptyView = (TextView) findViewById(R.id.activity_classzone_listview_empty);
        progressView = findViewById(R.id.progress_view);
        ImageView loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
        loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();

        if (hasClasses && itemList != null) {
            adapter = new ClassZoneAdapter2(this, itemList, null);
            listView.setAdapter(adapter);

            // Only the header row is present, so the empty hint is shown beneath it.
            if (itemList.size() == 1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        if (hasClasses) {
            blackboardText.setText(classList.get(currentIndex).getClassBlackBoard());
            listView.setOnScrollListener(this);
            listView.setOnTouchListener(touchListener);
        }

        leftSwitchView = (LinearLayout) findViewById(R.id.switch_left_view);
        rightSwitchView = (LinearLayout) findViewById(R.id.switch_right_view);
        addNewButton = (ImageView) findViewById(R.id.classzone_add_new);
        addNewButton.setVisibility(View.GONE);
        blackboardEditButton.setEnabled(false);
    }

    /**
     * Indexes past the end are ignored. The header views are refreshed from classList and the
     * adapter is notified, which assumes the adapter was created in onInitData.
     */
    private void showClassAt(int classIndex) {
        if (classIndex > classList.size() - 1) {
            return;
        }

        currentIndex = classIndex;

        if (hasClasses) {
            classNameText.setText(classList.get(currentIndex).getClassName());
            blackboardText.setText(classList.get(currentIndex).getClassBlackBoard());
            // 当集合（itemList） 没有信息 时，显示空布局
            if (itemList.size() == 1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            classNameText.setText("Empty");
            blackboardText.setText("Empty");
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * With refresh false the posts and voice rows of the class are reloaded from the database,
     * which also drops the old draft rows. With refresh true the merged lists are kept, and the
     * old draft rows, which start right after the header at index 1, are removed first so
     * buildItems does not add them twice. For example, with two drafts, removing index 1 twice
     * takes out both draft rows and their voice placeholders.
     */
    private void reloadClassItems(int classIndex, boolean refresh) {
        if (!refresh) {
            loadClassZones(classList.get(classIndex).getClassId());
        }

        if (refresh) {
            // 移除之前插入到黑板之后的未发送信息
            int unsendSize = unsendList.size();
            for (int i = 0; i < unsendSize; i++) {
                if (itemList.size() >= 1) {
                    itemList.remove(1);
                    voiceList.remove(1);
                }
            }
        }
        buildItems(refresh);
    }

    @Override
    protected void onResume() {
        // Registers at most once, because the method checks for an existing observer. It is
        // unregistered only in onDestroy, so changes to the drafts keep triggering fetches while
        // the activity is paused.
        registerUnsendObserver();

        if (needsRefresh) {
            needsRefresh = false;
            resetClassData();
        }

        homeActivity.refreshAlerts();

        // Fetches newer posts whenever the badge map has an entry for the current class.
        if (hasClassCache()) {
            loadNewClassZones();
        }

        updateTabVisibility();
        refreshChildPhoto();

        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(adapter != null) {
            if (adapter.getPlayingPosition() != -1 && audioCache != null) { // Stop voice playing
                audioCache.stopPlayback();
            }

            adapter.setPlayingPosition(-1);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        audioCache = null;
        if (helpView != null) {
            // removeViewImmediate throws IllegalArgumentException when the overlay is not
            // attached, for example after a touch has already hidden it. That exception is caught
            // here.
            try {
                windowManager.removeViewImmediate(helpView);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        unregisterUnsendObserver();
        super.onDestroy();
    }

    /**
     * Reloads everything for the first class from the database. When the child has no classes it
     * clears the rows and shows the empty hint. It then asks the server for posts if only the
     * header row remains.
     */
    private void resetClassData() {
        currentIndex = 0;

        hasClasses = loadClassList();
        if (hasClasses && unsendList != null) {
            unsendList.clear();
            unsendList = getDatabase().getUnsendClassZones(classList.get(currentIndex).getClassId(), null);
        }

        if (hasClasses) {
            loadClassZones(classList.get(currentIndex).getClassId());
            buildItems(false);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            itemList.clear();
        }

        showClassAt(currentIndex);
        if (itemList.size() == 1) {
            loadNewClassZones();
        }
    }

    /**
     * The index wraps around through normalizeIndex. With refresh false the drafts of the new
     * class are re-read before its rows are rebuilt from the database.
     */
    private void switchClass(int newIndex, boolean refresh) {
        normalizeIndex(newIndex);
        if (!refresh) {
            unsendList = getDatabase().getUnsendClassZones(classList.get(currentIndex).getClassId(), null);
        }
        reloadClassItems(currentIndex, refresh);
        showClassAt(currentIndex);
    }

    /**
     * Wraps the index around the class list. With 3 classes, -1 becomes 2 and 3 becomes 0. The
     * result is written to currentIndex.
     */
    private void normalizeIndex(int index) {
        if (index >= classList.size()) {
            index = 0;
        }
        currentIndex = index < 0 ? classList.size() - 1 : index;
    }

    /**
     * Replaces classList with the classes of the child given by getActionTargetValue and returns
     * whether there is at least one.
     */
    private boolean loadClassList() {
        classList = null;
        classList = new ArrayList<ClassInfo>();
        getDatabase().loadClassesOfChild(EdugateApplication.getActionTargetValue(), classList, null); //获取班级（所有班级）
        return classList.size() == 0 ? false : true;
    }

    /**
     * The database call fills voiceList in place as it returns the posts. voiceList is cleared
     * first so that entry i lines up with post i.
     */
    private void loadClassZones(int classId) {
        classZoneList = null;
        if (voiceList != null) {
            voiceList.clear();
        }

        classZoneList = getDatabase().loadClassZones(classId, voiceList);
    }

    // 由班级空间信息和未发送信息构建列表条目，第一条为黑板
    private void buildItems(boolean isRefresh) {
        // No stored posts means no rows at all. itemList is left as it was and the method returns
        // early.
        if (classZoneList == null) {
            hasContent = false;
            return;
        }

        //初始化 班级id
        int classId = 0;
        if (classList != null && !classList.isEmpty()) {
            classId = classList.get(currentIndex).getClassId();
        }

        //初始化 刷新偏移量
        int refreshOffset = isRefresh ? 1 : 0;

        // 清除 itemList 中信息
        itemList.clear();
        int i = 0;//外层循环计数变量
        for (ClassZoneInfo classZone : classZoneList) { // classZoneList 班级空间信息集合

            ParcelableContentItem item = new ParcelableContentItem();//初始化ParcelableContentItem

            ArrayList<PictureInfo> pictureInfoList = new ArrayList<PictureInfo>();// 初始化 PictureInfo 列表

            String pictureSeq = classZone.getClassZoneImage();

            PictureInfo pictureInfo = null;
            // The image field is either a comma-separated list of picture ids stored in the
            // database, or "is_add" for posts merged from a server reply. In the second case the
            // pictures come from pictureMap, and null entries are skipped.
            if (pictureSeq != null && !pictureSeq.isEmpty()) {
                if (!pictureSeq.equals("is_add")) {
                    String[] array = pictureSeq.split(",");
                    for (String pictureIdString : array) {
                        int pictureId = Integer.valueOf(pictureIdString);
                        pictureInfo = getDatabase().loadPicture(pictureId);
                        pictureInfoList.add(pictureInfo);
                    }
                } else {

                    ArrayList<PictureData> pictureDatas = pictureMap.get(classZone.getClassZoneId());

                    if (pictureDatas != null) {
                        for (PictureData pictureData : pictureDatas) {
                            if (pictureData == null) {
                                continue;
                            }

                            pictureInfo = new PictureInfo();
                            pictureInfo.setPicture_id(pictureData.getId());
                            pictureInfo.setPicture_small_url(pictureData.getSmall());
                            pictureInfo.setPicture_middle_url(pictureData.getMiddle());
                            pictureInfo.setPicture_big_url(pictureData.getBig());
                            pictureInfo.setPicture_submit_time(pictureData.getTime());
                            pictureInfo.setPicture_width(pictureData.getWidth());
                            pictureInfo.setPicture_height(pictureData.getHeight());

                            pictureInfoList.add(pictureInfo);
                        }
                    }
                }
            }


            // Posts by the current user are labelled with the "my own" string instead of the
            // submitter's name.
            if (classZone.getClassZoneSubmiterId() == currentUser.getUserId()) { //判断 信息发送者id 是否是 当前用户id
                item.setPoster(getString(R.string.my_own));
            } else {
                item.setPoster(classZone.getClasszone_submiter_name());
            }

            item.setLogo(classZone.getClassZoneLogo()); //信息发送人头像
            item.setContent(classZone.getClassZoneContent());
            item.setPictures(pictureInfoList);
            item.setTime(classZone.getClasszone_time_str());
            item.setCanEdit(classZone.getCan_edit());
            // Post i uses voice entry i, or i+1 on a refresh, where index 0 is already the header
            // placeholder.
            item.setVoiceId(voiceList.get(i + refreshOffset).getVoice_id());
            item.setVoiceSecond(voiceList.get(i + refreshOffset).getVoice_second());
            // 1 marks a post already on the server. Draft rows below use 0.
            item.setSendState(1);
            item.setClassId(classId);

            // add item for display
            itemList.add(item);
            i++;
        }

        // Draft insertion starts at 0 for a fresh build. On a refresh it starts at 1, so itemList
        // gets i-1 while voiceList gets i, which places draft placeholders just after the header
        // placeholder.
        i = refreshOffset;

        if (unsendList != null) {
            for (UnsendClasszoneInfo unsend : unsendList) {
                ParcelableContentItem item = new ParcelableContentItem();
                ArrayList<PictureInfo> pictureInfoList = new ArrayList<PictureInfo>();
                String[] array = unsend.getPicture_path().split(",");
                for (String path : array) {
                    PictureInfo pictureInfo = new PictureInfo();
                    // Local paths are turned into file URIs, and files that no longer exist are
                    // dropped from the post. http and https addresses are kept as they are. Draft
                    // pictures get id -1.
                    if (!path.contains("http://") && !path.contains("https://")) {
                        File file = new File(path);

                        if (file != null && file.exists()) {
                            path = Uri.fromFile(file).toString();
                        } else {
                            continue;
                        }
                    }

                    pictureInfo.setPicture_id(-1);
                    pictureInfo.setPicture_small_url(path);
                    pictureInfo.setPicture_middle_url(path);
                    pictureInfo.setPicture_big_url(path);

                    pictureInfoList.add(pictureInfo);
                }

                item.setSendState(0);
                item.setPoster(getString(R.string.my_own));
                item.setLogo(unsend.getUser_logo());
                String words = unsend.getWords();
                // A draft without text shows a placeholder string instead of empty content.
                if (words == null || words.isEmpty()) {
                    item.setContent(getString(R.string.picture_words_null));
                } else {
                    item.setContent(unsend.getWords());
                }

                item.setPictures(pictureInfoList);
                item.setTime(getString(R.string.content_unsend));
                item.setCanEdit(1);
                item.setVoiceId(0);
                item.setVoiceSecond(0);
                item.setClassId(classId);

                if (isRefresh) {
                    itemList.add(i - 1, item);
                } else {
                    itemList.add(i, item);
                }

                voiceList.add(i, new VoiceInfo());

                i++;
            }
        }

        // Updates an existing header, otherwise inserts a new header at row 0 with the current
        // class name and blackboard text.
        if (itemList.size() > 0 && itemList.get(0).getHeaderType() == 1) {
            // 判断第一条是否是黑板
            ParcelableContentItem headerItem = itemList.get(0);
            headerItem.setClassName(classList.get(currentIndex).getClassName());
            headerItem.setBlackboard(classList.get(currentIndex).getClassBlackBoard());
        } else { // 第一条并非黑板，插入黑板条目
            ParcelableContentItem headerItem = new ParcelableContentItem();
            headerItem.setHeaderType(1);
            headerItem.setClassName(classList.get(currentIndex).getClassName());
            headerItem.setBlackboard(classList.get(currentIndex).getClassBlackBoard());

            itemList.add(0, headerItem);
        }

        // On a fresh build voiceList has no header placeholder yet. Adding one at 0 restores the
        // index alignment with itemList.
        if (itemList.size() != voiceList.size()) {
            voiceList.add(0, new VoiceInfo());
        }

        if (itemList.size() == 1) {
            hasContent = false;
        } else {
            hasContent = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stores the index just past the last visible row. With rows 5 to 9 visible this gives 10,
        // which equals the row count when 10 rows exist.
        scrollEnd = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private void putClassId(Intent intent) {
        intent.putExtra("class_id", classList.get(currentIndex).getClassId());
    }

    /**
     * Opens the text composer for the current class. Its result comes back to onActivityResult
     * under request code 101.
     */
    private void openSendText() {
        Intent intent = new Intent(this, SendMessageActivity.class);
        putClassId(intent);
        intent.putExtra("view_type", 101);
        intent.putExtra("message_type", 1002);
        intent.putExtra("from_type", 101);
        startActivityForResult(intent, 101);
    }

    /**
     * Registers callback 1017 and then posts the text. The outcome is reported through
     * onPublishResult.
     */
    private void handleSendTextResult(Intent data, int resultCode) {
        if (resultCode == RESULT_OK) {
            final int userId = EdugateApplication.getUserId(this);
            final int classId = data.getIntExtra("class_id", 0);
            final String words = data.getStringExtra("content");
            CommunicationFacade.putCallback(1017, this);
            CommunicationFacade.postContent(this.userId, userId, classId, words, null, 0, null, null, 0, 0, false);
        }
    }

    /**
     * Opens the photo picker for the current class and passes along the album count. The result
     * returns under request code 102.
     */
    private void openSharePhotos() {
        Intent intent = new Intent(this, SharePhotosActivity.class);
        putClassId(intent);
        intent.putExtra("album_count", classList.get(currentIndex).getClass_album_num());
        startActivityForResult(intent, 102);
    }

    /**
     * Builds one picture entry per path. A path that exists on disk is sent as a file. Otherwise
     * the name becomes the path joined to the same-index entry of "path_list" with ";" and no file
     * is attached, for example "a;b" for the entries "a" and "b". Both lists are therefore read by
     * the same index.
     */
    private void handleSharePhotosResult(Intent data, int resultCode) {
        if (resultCode == RESULT_OK) {
            final int userId = EdugateApplication.getUserId(this);
            final int classId = data.getIntExtra("class_id", 0);
            final String words = data.getStringExtra("content");
            final ArrayList<String> pathList = data.getStringArrayListExtra("picture_list");
            ArrayList<String> realPath = null;
            realPath = data.getStringArrayListExtra("path_list");
            ArrayList<PictureSeqsInfo> pictures = new ArrayList<PictureSeqsInfo>();
            int index = 0;
            for (String path : pathList) {
                PictureSeqsInfo picturesInfo = new PictureSeqsInfo();

                File file = new File(path);
                if (file.exists()) {
                    picturesInfo.setPictureName(file.getName());
                    picturesInfo.setPicture(file);
                } else {
                    picturesInfo.setPictureName(path + ";" + realPath.get(index));
                    picturesInfo.setPicture(null);
                }

                pictures.add(picturesInfo);
                index++;
            }

            CommunicationFacade.putCallback(1017, this);
            CommunicationFacade.postContent(this.userId, userId, classId, words, null, 0, pictures, null, 0, 0, false);
        }
    }

    /**
     * Same composer as for text, but message type 1001 selects voice. The result returns under
     * request code 103.
     */
    private void openSendVoice() {
        Intent intent = new Intent(this, SendMessageActivity.class);
        putClassId(intent);
        intent.putExtra("view_type", 101);
        intent.putExtra("message_type", 1001);
        intent.putExtra("from_type", 101);
        startActivityForResult(intent, 103);
    }

    /**
     * The recorded clip's path and length come from the result. When there is no path, the post is
     * sent without a voice file.
     */
    private void handleSendVoiceResult(Intent data, int resultCode) {
        if (resultCode == RESULT_OK) {
            final int userId = EdugateApplication.getUserId(this);
            final int classId = data.getIntExtra("class_id", 0);
            final String words = data.getStringExtra("content");
            final String filePath = data.getStringExtra("voice");
            final int voiceTime = data.getIntExtra("voice_time", 0);

            File voiceFile = null;
            if (filePath != null) {
                voiceFile = new File(filePath);
            }
            CommunicationFacade.putCallback(1017, this);
            CommunicationFacade.postContent(this.userId, userId, classId, words, voiceFile, voiceTime, null, null, 0, 0, false);
        }
    }

    @Override
    public void onPublishResult(int statusCode) {
        super.onPublishResult(statusCode);
        Logger.getInstance().info("public classzone status code = " + statusCode);
        if (statusCode == 0) {
            loadNewClassZones();
        }

        if (unsendList != null) {
            int unsendSize = unsendList.size();
            for (int i = 0; i < unsendSize; i++) {
                if (!itemList.isEmpty()) {
                    itemList.remove(1);
                    voiceList.remove(1);
                }
            }

            unsendList.clear();
            unsendList = getDatabase().getUnsendClassZones(classList.get(currentIndex).getClassId(), null);
            buildItems(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the composer in blackboard mode. The result returns under request code 100.
     */
    private void openBlackboardEditor() {
        Intent intent = new Intent(this, SendMessageActivity.class);
        putClassId(intent);
        intent.putExtra("view_type", 102);
        intent.putExtra("message_type", 1000);
        startActivityForResult(intent, 100);
    }

    private void handleSendNoticeResult(Intent data, int resultCode) {
        if (resultCode == RESULT_OK) {
            final int userId = EdugateApplication.getUserId(this);
            final int classId = data.getIntExtra("class_id", 0);
            final String words = data.getStringExtra("content");
            final int sendNotice = data.getIntExtra("send_notice", 0);

            // The header and the visible blackboard are updated before the server request is sent.
            // Callback 1019 is registered for the reply.
            updateBlackboard(words);
            CommunicationFacade.putCallback(1019, this);
            CommunicationFacade.updateNewspaper(this.userId, userId, classId, words, sendNotice);
        }
    }

    private void handleUnsendResult(Intent data, int resultCode) {
        // Result code 1 asks to delete the row at pendingPosition. Rows 1 to n are the n drafts.
        // Later rows are posts at classZoneList index pendingPosition - n - 1. Example with 2
        // drafts: row 4 gives 4-2-1, which is post index 1.
        if (resultCode == 1) {
            if (pendingPosition > unsendList.size()) {
                pendingPosition -= unsendList.size();
                int classzoneId = classZoneList.get(pendingPosition - 1).getClassZoneId();
                ClassZoneInfo classZone = classZoneList.get(pendingPosition - 1);
                // A post already queued is not queued again. A new request starts only when none
                // is in flight; otherwise onAnswerPracticeResponse picks it up.
                if (!pendingIds.contains(classzoneId)) {
                    pendingIds.add(classzoneId);
                    if (!isRequesting) {
                        deleteClassZone(classZone);
                    }
                }
            } else if (pendingPosition > 0) {
                // Draft row: the row, its voice placeholder and the draft are removed locally
                // right away, and the stored draft is deleted by its row id under callback 1048.
                itemList.remove(pendingPosition);
                voiceList.remove(pendingPosition);
                int rowId = unsendList.get(pendingPosition - 1).getId();
                unsendList.remove(pendingPosition - 1);
                CommunicationFacade.putCallback(1048, this);
                CommunicationFacade.deletePendingClassZone(rowId);
                if (emptyView != null) {
                    if (itemList.size() == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks a request in flight until onAnswerPracticeResponse arrives.
     */
    private void deleteClassZone(final ClassZoneInfo classZone) {
        // Only one delete runs at a time. The next queued id is started from
        // onAnswerPracticeResponse after this request's reply.
        isRequesting = true;
        final int currentUserId = EdugateApplication.getUserId(this);
        final int classId = classZone.getClassZoneClassId();
        final int classzoneId = classZone.getClassZoneId();

        CommunicationFacade.putCallback(1018, this);
        CommunicationFacade.deleteFeed(this.userId, currentUserId, classId, classzoneId);
    }

    /**
     * Position of the post with this id in classZoneList, or -1 when it is not there, for example
     * after a reload.
     */
    private int indexOfClassZone(int classZoneId) {
        int index = 0;

        for (ClassZoneInfo classZone : classZoneList) {
            if (classZone.getClassZoneId() == classZoneId) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Returns the post with this id, or null when the list no longer has it.
     */
    private ClassZoneInfo findClassZone(int classZoneId) {
        ClassZoneInfo classZone = null;
        for (ClassZoneInfo classZoneInfo : classZoneList) {
            if (classZoneInfo.getClassZoneId() == classZoneId) {
                classZone = classZoneInfo;
                break;
            }
        }

        return classZone;
    }

    /**
     * Post index i sits at row i + 1 + draft count, because of the header and the drafts before
     * it. With 2 drafts, post 0 is row 3. The row and its voice entry are removed together.
     */
    private void removeClassZoneAt(int index) {
        classZoneList.remove(index);

        int unsendCount = unsendList != null ? unsendList.size() : 0;
        index += 1 + unsendCount;
        itemList.remove(index);
        voiceList.remove(index);

        if (emptyView != null) {
            if (itemList.size() == 1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAnswerPracticeResponse(int statusCode) {
        super.onAnswerPracticeResponse(statusCode);

        isRequesting = false;
        if (pendingIds.isEmpty()) {
            return;
        }

        if (statusCode == 0) {
            int classZoneIndex = indexOfClassZone(pendingIds.get(0));
            pendingIds.remove(0);
            if (classZoneIndex != -1) {
                removeClassZoneAt(classZoneIndex);

                if (emptyView != null) {
                    if (itemList.size() == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            pendingIds.remove(0);
        }

        // Starts the next queued delete 200 ms later. Ids whose posts are no longer in
        // classZoneList are dropped from the queue. The empty view serves only as a handler for
        // the delayed post.
        if (!pendingIds.isEmpty()) {
            ArrayList<Integer> removedIds = new ArrayList<Integer>();
            for (int classZoneId : pendingIds) {
                final ClassZoneInfo classZone = findClassZone(classZoneId);
                if (classZone != null) {
                    emptyView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deleteClassZone(classZone);
                        }
                    }, 200);
                    break;
                } else {
                    removedIds.add(classZoneId);
                }
            }

            for (int classZoneId : removedIds) {
                pendingIds.remove((Integer) classZoneId);
            }
        }
    }

    /**
     * Opens the gallery for the class album, type 2, with the class id, name and album count.
     */
    private void openClassAlbum() {
        Intent intent = new Intent(this, HubGalleryActivity.class);
        intent.putExtra("class_id", classList.get(currentIndex).getClassId());
        intent.putExtra("class_name", classList.get(currentIndex).getClassName());
        intent.putExtra("album_type", 2);
        intent.putExtra("album_count", classList.get(currentIndex).getClass_album_num());
        startActivity(intent);
    }

    /**
     * An empty text puts a default blackboard, formatted with the class name, into the header row,
     * while the visible text view is left empty.
     */
    private void updateBlackboard(String words) {
        blackboardText.setText(words);

        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        if (words == null || words.isEmpty()) {
            itemList.get(0).setBlackboard(getString(R.string.blackboard_default_text, classList.get(currentIndex).getClassName()));
        } else {
            itemList.get(0).setBlackboard(words);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Every branch indexes classList, so clicks are ignored when the child has no classes.
        if (!hasClasses) {
            return;
        }

        switch (v.getId()) {
            case R.id.classzone_add_new:
                addNewButton.setVisibility(View.INVISIBLE);
                AddNewContentDialog.launchForResult(this, 1);
                break;
            case R.id.classzone_class_name_container:
                if (classList.size() == 1) {
                    showToastRes(R.string.only_one_class);
                } else {
                    ArrayList<String> stringItemList = new ArrayList<String>();
                    for (ClassInfo classInfo : classList) {
                        stringItemList.add(classInfo.getClassName());
                    }
                    BottomDialog.launch(this, 106, stringItemList, currentIndex);
                }
                break;
            case R.id.classzone_blackboard_edit:
                // Only a class teacher (flag 1) may edit the blackboard. Other users get a
                // permission toast.
                if (classList.get(currentIndex).getIsClassTeacher() == 1) {
                    openBlackboardEditor();
                } else {
                    showToastRes(R.string.do_not_have_permission);
                }
                break;
            case R.id.classzone_class_application:
                Intent intent = new Intent(this, ClassApplicationActivity.class);
                intent.putExtra("class_id", classList.get(currentIndex).getClassId());
                startActivityForResult(intent, 105);
                break;
            case R.id.classzone_class_album:
                openClassAlbum();
                break;
            default:
                break;
        }
    }

    /**
     * Requests up to 20 of the newest posts for the current class of the current child. The call
     * is skipped while a load is running, and isLoading stays true until onSpaceLoaded.
     */
    private void loadNewClassZones() {
        if (!isLoading) {
            isLoading = true;
            pullState = 0;
            CommunicationFacade.putCallback(1016, this);
            CommunicationFacade.requestClassZoneFeeds(this.userId, EdugateApplication.getActionTargetValue(), classList.get(currentIndex).getClassId(),
                    "new", -1, -1, 20);
        }
    }

    /**
     * Pages backwards, using the id of the last post in classZoneList as the cursor, 20 posts at a
     * time. With no posts there is no cursor, so nothing is requested.
     */
    private void loadOldClassZones() {
        if (classZoneList.isEmpty()) {
            pullState = 0;
            return;
        } else {
            isLoading = true;
            pullState = 0;

            CommunicationFacade.putCallback(1016, this);
            CommunicationFacade.requestClassZoneFeeds(this.userId, EdugateApplication.getActionTargetValue(), classList.get(currentIndex).getClassId(),
                    "old", -1, classZoneList.get(classZoneList.size() - 1).getClassZoneId(), 20);
        }
    }

    /**
     * A drag of at least 80 px down with the list at its top (only the header, or the first row
     * fully in view) starts a fetch of newer posts and shows the spinner. A drag of at least 80 px
     * up with the last row visible fetches older posts, but only when scrollEnd also reaches the
     * row count.
     */
    private void handleOverscroll(int offsetX, int offsetY) {
        if (offsetY >= 80) {
            if (listView.getCount() == 1) {
                pullState = 1;
            } else {
                if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0) != null
                        && listView.getChildAt(0).getTop() >= 0) {
                    pullState = 1;
                }
            }
        } else if (offsetY <= -80) {
            if (listView.getCount() != 1) {
                if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                    pullState = 2;
                } else {
                    pullState = 0;
                }
            }
        }

        if (pullState == 1) {
            loadNewClassZones();
            try {
                progressView.setVisibility(View.VISIBLE);
                loadingAnimation.start();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        } else if (pullState == 2) {
            if (scrollEnd == listView.getCount()) {
                loadOldClassZones();
            }
        }
    }

    /**
     * Needs at least two classes. A drag counts as horizontal once it moves 5 px or more sideways
     * without first moving 40 px up or down. It becomes a class switch after 60 px, and before
     * that any vertical movement of more than 10 px cancels it. Every path returns false, so the
     * overscroll check also runs on each move.
     */
    private boolean handleSwipe(int offsetX, int offsetY) {
        if (classList.size() < 2) {
            return false;
        }

        if (swipeState == 5) {
            return false;
        } else if (swipeState == 4) {
            if (offsetX < 5 && offsetX > -5) {
                return false;
            }

            if (offsetY >= 40 || offsetY <= -40) {
                swipeState = 5;
                return false;
            }

            // Margins and the hidden offset are read on the first swipe, because the view width is
            // only known after layout.
            if (leftMargins == null) {
                leftMargins = (ViewGroup.MarginLayoutParams) leftSwitchView.getLayoutParams();
                rightMargins = (ViewGroup.MarginLayoutParams) rightSwitchView.getLayoutParams();
                leftMarginLimit = -leftSwitchView.getWidth();
            }

            if (offsetX >= 0) {
                swipeState = 6;
            }

            if (offsetX < 0) {
                swipeState = 7;
            }
        }

        if (swipeState == 4) {
            swipeState = 5;
        } else if (swipeState == 6) {
            if (offsetX >= 60 || offsetX <= -60) {
                swipeState = 0;
            } else {
                if (offsetY > 10 || offsetY < -10) {
                    swipeState = 5;
                    return false;
                }
            }
        } else if (swipeState == 7) {
            if (offsetX >= 60 || offsetX <= -60) {
                swipeState = 1;
            } else {
                if (offsetY > 10 || offsetY < -10) {
                    swipeState = 5;
                    return false;
                }
            }
        }

        // The panel follows half the drag and is clamped between hidden and fully shown. With a
        // 200 px panel the limit is -200: a drag of 300 gives -50, and a drag of 400 or more gives
        // 0, fully shown.
        if (swipeState == 0) {
            leftMargins.leftMargin = leftMarginLimit + offsetX / 2;
            if (leftMargins.leftMargin >= 0) {
                leftMargins.leftMargin = 0;
            } else if (leftMargins.leftMargin <= leftMarginLimit) {
                leftMargins.leftMargin = leftMarginLimit;
            }
            leftSwitchView.setLayoutParams(leftMargins);
        } else if (swipeState == 1) {
            // A left drag makes offsetX negative, so subtracting half of it moves the right panel
            // in. A drag of -400 on a 200 px panel gives 0, fully shown.
            rightMargins.rightMargin = leftMarginLimit - offsetX / 2;
            if (rightMargins.rightMargin >= 0) {
                rightMargins.rightMargin = 0;
            } else if (rightMargins.rightMargin <= leftMarginLimit) {
                rightMargins.rightMargin = leftMarginLimit;
            }
            rightSwitchView.setLayoutParams(rightMargins);
        }

        return false;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Gestures are ignored while a load is running. The listener returns false, so the
            // list still scrolls normally.
            if (hasClasses && !isLoading) {
                float x, y;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getRawX();
                        touchStartY = event.getRawY();
                        pullState = 0;
                        swipeState = 4;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (leftMargins != null) {
                            // A panel that is fully shown when the finger lifts switches to the
                            // previous class (left panel) or the next one (right panel), wrapping
                            // at the ends. Either panel is then hidden again.
                            if (leftMargins.leftMargin == 0) {
                                normalizeIndex(currentIndex - 1);
                                // currentIndex already points at the new class, so the fetch
                                // targets that class. switchClass then shows its stored rows right
                                // away.
                                loadNewClassZones();
                                switchClass(currentIndex, false);
                            }

                            leftMargins.leftMargin = leftMarginLimit;
                            leftSwitchView.setLayoutParams(leftMargins);
                        }

                        if (rightMargins != null) {
                            if (rightMargins.rightMargin == 0) {
                                normalizeIndex(currentIndex + 1);
                                loadNewClassZones();
                                switchClass(currentIndex, false);
                            }
                            rightMargins.rightMargin = leftMarginLimit;
                            rightSwitchView.setLayoutParams(rightMargins);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x = event.getRawX();
                        y = event.getRawY();

                        int offsetX = (int) (x - touchStartX);
                        int offsetY = (int) (y - touchStartY);

                        if (!handleSwipe(offsetX, offsetY)) {
                            handleOverscroll(offsetX, offsetY);
                        }
                        break;
                }
            }

            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                handleSendNoticeResult(data, resultCode);
                break;
            case 101:
                handleSendTextResult(data, resultCode);
                break;
            case 102:
                handleSharePhotosResult(data, resultCode);
                break;
            case 103:
                handleSendVoiceResult(data, resultCode);
                break;
            case 104:
                handleUnsendResult(data, resultCode);
                break;
            case 105:
                if (resultCode == RESULT_OK) {
                    if (homeActivity != null) {
                        homeActivity.showContactTab(classList.get(currentIndex).getClassId());
                    }
                }
                break;
        }

        // Result of the add-new dialog: 1 opens text, 2 opens photos, 3 opens voice. The add
        // button comes back whatever the choice.
        if (requestCode == 1) {
            addNewButton.setVisibility(View.VISIBLE);
            switch (resultCode) {
                case 1:
                    openSendText();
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

        // The class picker returns the chosen row in "value". Picking the current class does
        // nothing.
        if (requestCode == 106 && resultCode == RESULT_OK) {
            int position = data.getIntExtra("value", -1);
            if (position != currentIndex) {
                normalizeIndex(position);
                loadNewClassZones();
                switchClass(currentIndex, false);
            }
        }
    }

    @Override
    public void onBlackboardResult(int statusCode) {
    }

    @Override
    public void onSpaceLoaded(int statusCode, SpaceData result) {
        classList = null;
        classList = new ArrayList<ClassInfo>();
        getDatabase().loadClassesOfChild(EdugateApplication.getActionTargetValue(), classList, null); //获取班级（所有班级）

        if (statusCode == 0) {
            hasClassCache();
            if (result == null) {
                if (unsendList != null) {
                    unsendList.clear();
                    unsendList = getDatabase().getUnsendClassZones(classList.get(currentIndex).getClassId(), null);
                }
                switchClass(currentIndex, false);
            } else {
                applySpaceData(result);
                switchClass(currentIndex, true);
            }
        }

        isLoading = false;
        pullState = 0;

        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        progressView.setVisibility(View.GONE);
    }

    /**
     * Sorts the reply by post id, largest first, then appends each post with an empty-voice
     * placeholder when it has no clip. The post's pictures are stored in pictureMap, and its image
     * field is set to "is_add" so buildItems reads them from there.
     */
    private void applySpaceData(SpaceData result) {
        if (result == null || result.getFeed_list().isEmpty()) {
            return;
        }

        // 按 id 从大到小排序
        Collections.sort(result.getFeed_list(), new Comparator() {
            @Override
            public int compare(Object arg0, Object arg1) {
                // Returns 1 when the first id is smaller and -1 when it is larger, which gives
                // descending order, for example ids 3, 9, 5 become 9, 5, 3.
                return ((SpaceItem) arg0).getId() - ((SpaceItem) arg1).getId() < 0 ? 1 : (((SpaceItem) arg0).getId() -
                        ((SpaceItem) arg1).getId() > 0 ? -1 : 0);
            }

        });

        for (SpaceItem spaceItem : result.getFeed_list()) {
            SpaceUserInfo userInfo = spaceItem.getUser();
            VoiceData voiceData = spaceItem.getVoice();
            VoiceInfo voice = new VoiceInfo();

            ClassZoneInfo classZone = new ClassZoneInfo();
            classZone.setClassZoneId(spaceItem.getId());
            classZone.setClassZoneClassId(classList.get(currentIndex).getClassId());
            classZone.setClassZoneLogo(userInfo.getHead());
            classZone.setClassZoneSubmiterId(userInfo.getId());
            classZone.setClassZoneSubmiterSex(userInfo.getSex());
            classZone.setClassZoneSubmiterNick(userInfo.getNick());
            classZone.setClassZoneContent(spaceItem.getWords());
            classZone.setClassZoneTime(spaceItem.getTime());
            classZone.setClasszone_time_str(spaceItem.getTime_str());
            classZone.setClassZoneImage("is_add");
            classZone.setCan_edit(spaceItem.getCan_edit());

            if (voiceData != null) {
                classZone.setClasszone_void_id(voiceData.getId());
                voice.setVoice_id(voiceData.getId());
                voice.setVoice_second(voiceData.getSecond());
                voice.setVoice_url(voiceData.getUrl());
                voice.setVoice_time(voiceData.getTime());
            } else {
                classZone.setClasszone_void_id(0);
                voice.setVoice_id(0);
                voice.setVoice_second(0);
                voice.setVoice_url("");
                voice.setVoice_time("");
            }

            voiceList.add(voice);
            pictureMap.put(spaceItem.getId(), (ArrayList<PictureData>) spaceItem.getPictures());
            classZoneList.add(classZone);
        }
    }

    /**
     * Shows a full-screen transparent help layer once per user, keyed "classzone_<userId>" in the
     * "edugate" preferences. The flag is committed as soon as the layer is added, and any touch on
     * the layer removes it.
     */
    private void showHelpOverlay() {
        SharedPreferences preferences = getSharedPreferences("edugate", MODE_PRIVATE);
        boolean hasShowHelp = preferences.getBoolean("classzone_" + currentUser.getUserId(), false);

        if (!hasShowHelp) {
            if (windowManager == null) {
                windowManager = getWindowManager();
            }

            if (helpView == null) {
                helpView = LayoutInflater.from(this).inflate(R.layout.activity_classzone_container_help, null);
                helpView.findViewById(R.id.edit_blackboard).setVisibility(View.INVISIBLE);

                helpView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        hideHelpOverlay();
                        return true;
                    }
                });
            }

            if (helpLayoutParams == null) {
                helpLayoutParams = new WindowManager.LayoutParams();
                helpLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                helpLayoutParams.format = PixelFormat.TRANSPARENT;
                helpLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                helpLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            }

            windowManager.addView(helpView, helpLayoutParams);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("classzone_" + currentUser.getUserId(), true);
            editor.commit();
        }
    }

    private void hideHelpOverlay() {
        if (helpView != null) {
            try {
                windowManager.removeView(helpView);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onBufferReady() {
    }

    @Override
    public void onPlaybackComplete() {
        // Clears the playing row when a clip ends so the list stops showing it as playing.
        adapter.setPlayingPosition(-1);
        adapter.notifyDataSetChanged();
    }

    private void registerUnsendObserver() {
        if (unsendObserver == null) {
            // The Handler is created on the thread that registers the observer, so onChange runs
            // there. Any change to the unsent drafts triggers a fetch of newer posts.
            unsendObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    loadNewClassZones();
                }
            };

            getContentResolver().registerContentObserver(Uri.parse("content://edugate.family/unsend_classzone"), false,
                    unsendObserver);
        }
    }

    private void unregisterUnsendObserver() {
        if (unsendObserver != null) {
            getContentResolver().unregisterContentObserver(unsendObserver);
            unsendObserver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // When hosted in the container, back presses go to the container so it decides how to
        // leave the tabs.
        if (homeActivity != null) {
            homeActivity.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
