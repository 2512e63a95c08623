/*
 * Shows a paged, pull-to-refresh list of hub log entries for the target whose id and type arrive
 * in the intent. Each list request registers this activity as the callback, and the response comes
 * back in onHubLogListLoaded. That method turns the raw items into adapter rows and keeps the raw
 * items alongside them for click lookups. Tapping a row asks for that feed's details, as a space
 * item when targetType is 0 and as tree data otherwise. The first result is converted into a
 * parcelable record and passed to a details activity. Pressing back sends a clear request, and the
 * screen closes when its result callback arrives.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.HubLogAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.CommentContentData;
import com.mirotec.client.framework.object.CommentData;
import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.CommentUserData;
import com.mirotec.client.framework.object.FavoriteData;
import com.mirotec.client.framework.object.FavoriteInfo;
import com.mirotec.client.framework.object.HubLogItemsData;
import com.mirotec.client.framework.object.HubLogMoreData;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.SpaceItem;
import com.mirotec.client.framework.object.SpaceUserInfo;
import com.mirotec.client.framework.object.TreeData;
import com.mirotec.client.framework.object.TreeSubmiterData;
import com.mirotec.client.framework.object.VoiceData;
import com.mirotec.client.framework.object.family.GrowTreeInfo;
import com.mirotec.client.framework.object.response.HubLogListResponseData;
import com.mirotec.client.framework.object.teacher.ClassZoneInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.object.HubLogItemData;
import com.mirotec.client.ui.widget.FeedItem;
import com.mirotec.client.ui.widget.ParcelableContentItem;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HubLogActivity extends NetworkCallbackActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final String TAG = HubLogActivity.class.getSimpleName();

    private PullToRefreshListView refreshListView = null;
    private ListView listView = null;

    /**
     * Rows handed to the adapter. This stays null until the first non-empty page arrives, and the
     * adapter may be created while it is still null.
     */
    private List<HubLogItemData> hubLogDataList = null;
    private HubLogAdapter adapter = null;

    /**
     * Both values are read from the intent extras, with defaults -1 and 0. They are sent with
     * every request, and targetType 0 selects the space-item branch in openFeedDetail.
     */
    private int targetId = -1;
    private int targetType = 0;
    /**
     * Paging cursor sent with each list request. A value of -1 asks for the first page; after each
     * non-empty page it takes more.getId(). When it is above zero at response time, the new page
     * is appended rather than replacing the rows.
     */
    private int lastId = -1;
    private boolean hasMore = false;

    /**
     * Raw items of the received pages, kept in step with the rows; a replacing response starts it
     * over. onItemClick indexes into it.
     */
    private List<HubLogItemsData> items = null;

    /**
     * Extras are read before onInitData builds the layout. No list request is sent from here;
     * loading is started only through the pull callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onHandleIntent(getIntent());
        onRefreshView();
        onInitData();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        targetId = intent.getIntExtra("target_id", -1);
        targetType = intent.getIntExtra("target_type", 0);
    }

    @Override
    public void onRefreshView() {
        super.onRefreshView();
    }

    @Override
    public void onInitData() {
        super.onInitData();
        setContentView(R.layout.activity_hub_log);
        refreshListView = (PullToRefreshListView) findViewById(R.id.hub_log_refresh_view);
        listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        listView.setDivider(getResources().getDrawable(R.drawable.list_divider_drawable));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));
        // Both pull directions come back to this activity: pulling down reloads from the first
        // page, and pulling up asks for the page after lastId.
        refreshListView.setOnRefreshListener(this);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }

    /**
     * Runs on every onResume. The right-hand text button is routed to onClick.
     */
    private void setupTitleBar() {
        applyMode(8);
        setTitleRes(R.string.hub_log);
        setRightTextRes(R.string.clear_hub_log);
        setRightClickListener(this);
    }

    /**
     * The first call creates the adapter, which happens on the first onResume, possibly with a
     * null list. Later calls hand the current list to the adapter and redraw it.
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new HubLogAdapter(this, hubLogDataList);
            listView.setAdapter(adapter);
            // Puts the list into its refreshing state on first display.
            refreshListView.setRefreshing(true);
        } else {
            adapter.setLogs(this.hubLogDataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupTitleBar();
        refreshList();
    }

    @Override
    public void onClick(View v) {
        // Clears only the local rows and raw items, with no server request. Both are cleared
        // together so that onItemClick positions stay aligned with items.
        if (v.getId() == R.id.action_bar_button_right_container) {
            if (hubLogDataList != null) {
                hubLogDataList.clear();
            }
            if (items != null) {
                items.clear();
            }
            refreshList();
        }
    }

    /**
     * A refresh resets the cursor so that the server returns the first page.
     */
    private void requestHubLog(boolean refresh) {
        if (refresh) {
            lastId = -1;
        }
        // The callback is registered before the request so that the response reaches
        // onHubLogListLoaded.
        CommunicationFacade.putCallback(1065, this);
        CommunicationFacade.requestHubLogList(userId, targetId, targetType, lastId);
    }

    @Override
    public void onHubLogListLoaded(int statusCode, HubLogListResponseData data) {
        Log.w(TAG, "statusType = " + statusCode);
        if (statusCode == 0 && data != null) {
            // lastId still holds the cursor sent with this request, because handleHubLogData
            // updates it only afterwards. After a pull-down it is -1, so the rows are replaced.
            // After a page whose more id was 57, it is 57, so the rows are appended.
            handleHubLogData(data, lastId > 0);
            refreshList();
        }
        // Runs on failure as well as success, so the pull indicator always stops.
        finishRefresh();
    }

    /**
     * When state is true the new rows are appended; when false they replace the old ones. An empty
     * or null page returns early, so the rows, items, lastId and hasMore keep their previous
     * values. When a page has items, getMore() is expected to be non-null.
     */
    private void handleHubLogData(HubLogListResponseData data, boolean state) {
        HubLogMoreData more = data.getMore();
        List<HubLogItemsData> pageItems = data.getItems();
        if (pageItems == null || pageItems.isEmpty()) {
            return;
        }
        if (hubLogDataList == null) {
            hubLogDataList = new ArrayList<HubLogItemData>();
        }
        // On replace, the rows are cleared in place, while items is given a fresh list.
        if (!state) {
            hubLogDataList.clear();
        }
        if (items == null || !state) {
            items = new ArrayList<HubLogItemsData>();
        }
        // items and the rows grow by the same count, one row per raw item, so each row index
        // matches an index into items.
        items.addAll(pageItems);
        // The next pull-up continues from this id.
        int tempId = more.getId();
        lastId = tempId;
        int nMore = more.getHas();
        hasMore = nMore != 0;
        // Each row takes the user's head and label, the comment text, the ctime and the feed's
        // content type. getUser() and getFeed() are dereferenced without a null check.
        for (HubLogItemsData item : pageItems) {
            HubLogItemData hubLogData = new HubLogItemData();
            hubLogData.setHead(item.getUser().getHead());
            hubLogData.setName(item.getUser().getLabel());
            hubLogData.setContent(item.getComment_content());
            hubLogData.setTime(item.getCtime());
            hubLogData.setType(item.getFeed().getContent_type());
            hubLogDataList.add(hubLogData);
        }
        Log.w(TAG, "mHubLogDataList size = " + hubLogDataList.size());
    }

    /**
     * Forces a first-page request while no cursor exists. For example, a pull-up with lastId -1
     * calls requestHubLog(true).
     */
    private void requestPage(boolean refresh) {
        requestHubLog(lastId <= 0 || refresh);
    }

    /**
     * Called after every list response, whether or not it succeeded.
     */
    private void finishRefresh() {
        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestPage(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestPage(false);
    }

    @Override
    public void onBackPressed() {
        // The activity only closes once the server has answered this request.
        clearHubLog();
    }

    /**
     * The progress message stays up until onClearHubLogResult dismisses it.
     */
    private void clearHubLog() {
        CommunicationFacade.putCallback(1066, this);
        CommunicationFacade.requestClearHubLog(userId, targetId, targetType);
        showProgressMessage("");
    }

    @Override
    public void onClearHubLogResult(int statusType) {
        dismissProgress();
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (items != null) {
            // Positions are one past the index into items: position 1 reads items.get(0).
            int feedId = items.get(position - 1).getFeed().getId();
            openFeedDetail(feedId);
        }
    }

    /**
     * The progress shown here is dismissed in onSpaceItemsLoaded or onTreesLoaded, whatever the
     * status. Any targetType other than 0 takes the tree-data request.
     */
    private void openFeedDetail(int feedId) {
        showProgressMessage("");
        if (targetType == 0) {
            CommunicationFacade.putCallback(1068, this);
            CommunicationFacade.requestSpaceItem(userId, targetId, feedId);
        } else {
            CommunicationFacade.putCallback(1069, this);
            CommunicationFacade.requestTreeData(userId, targetId, feedId);
        }
    }

    @Override
    public void onSpaceItemsLoaded(int statusType, List<SpaceItem> list) {
        if(statusType == 0) {
            openClassZoneDetail(list);
        }
        dismissProgress();
    }

    @Override
    public void onTreesLoaded(int statusType, List<TreeData> list) {
        if(statusType == 0) {
            openGrowTreeDetail(list);
        }
        dismissProgress();
    }

    /**
     * Only the first space item is used. Its fields go first into a ClassZoneInfo and from there
     * into a ParcelableContentItem, which is sent to HubClassZoneDetailsActivity.
     */
    public void openClassZoneDetail(List<SpaceItem> list) {
        if (list == null || list == null || list.isEmpty()) {
            return;
        }
        SpaceItem data = list.get(0);
        ClassZoneInfo classZoneInfo = new ClassZoneInfo();
        VoiceInfo voice_tmp = new VoiceInfo();

        SpaceUserInfo spaceUserInfo = data.getUser();
        VoiceData voiceData = data.getVoice();

        classZoneInfo.setClassZoneId(data.getId());
        classZoneInfo.setClassZoneClassId(targetId);
        classZoneInfo.setClassZoneLogo(spaceUserInfo.getHead());
        classZoneInfo.setClassZoneSubmiterId(spaceUserInfo.getId());
        classZoneInfo.setClassZoneSubmiterSex(spaceUserInfo.getSex());
        classZoneInfo.setClassZoneSubmiterNick(spaceUserInfo.getNick());
        classZoneInfo.setClassZoneContent(data.getWords());
        classZoneInfo.setClassZoneTime(data.getTime());
        classZoneInfo.setClasszone_time_str(data.getTime_str());
        // This non-empty marker makes the picture check below pass, so every non-null picture is
        // copied.
        classZoneInfo.setClassZoneImage("is_add");
        classZoneInfo.setCan_edit(data.getCan_edit());

        classZoneInfo.setPosition(data.getPosition());
        classZoneInfo.setLongitude(data.getLongitude());
        classZoneInfo.setLatitude(data.getLatitude());

        // Without a voice, the id and seconds are 0 and the URL and time are empty strings.
        if (voiceData != null) {
            classZoneInfo.setClasszone_void_id(voiceData.getId());
            voice_tmp.setVoice_id(voiceData.getId());
            voice_tmp.setVoice_second(voiceData.getSecond());
            voice_tmp.setVoice_url(voiceData.getUrl());
            voice_tmp.setVoice_time(voiceData.getTime());
        } else {
            classZoneInfo.setClasszone_void_id(0);
            voice_tmp.setVoice_id(0);
            voice_tmp.setVoice_second(0);
            voice_tmp.setVoice_url("");
            voice_tmp.setVoice_time("");
        }

        List<PictureData> pictureDataList = data.getPictures();

        List<FavoriteData> favoriteDataList = data.getFavor_list();
        List<CommentData> commentDataList = data.getComment_list();

        // Favorites and comments are set on the info only when their lists are non-empty.
        if (favoriteDataList != null && !favoriteDataList.isEmpty()) {
            List<FavoriteInfo> favInfoList = new ArrayList<FavoriteInfo>();
            for (FavoriteData favoriteData : favoriteDataList) {
                FavoriteInfo info = new FavoriteInfo();
                info.setUid(favoriteData.getId());
                info.setHead(favoriteData.getHead());
                favInfoList.add(info);
            }
            classZoneInfo.setFavInfoList(favInfoList);
        }

        if (commentDataList != null && !commentDataList.isEmpty()) {
            List<CommentInfo> commentInfoList = new ArrayList<CommentInfo>();
            for (CommentData commentData : commentDataList) {
                CommentInfo info = new CommentInfo();
                CommentContentData contentData = commentData.getComment();
                CommentUserData userData = commentData.getUser();

                info.setComment_id(contentData.getId());
                info.setContent(contentData.getContent());
                info.setTo_user(contentData.getTo_user());
                info.setCtime(contentData.getCtime());

                info.setUid(userData.getId());
                info.setName(userData.getName());
                info.setHead(userData.getHead());

                commentInfoList.add(info);
            }
            classZoneInfo.setCommentInfoList(commentInfoList);
        }

        ParcelableContentItem record = new ParcelableContentItem();

        record.setId(classZoneInfo.getClassZoneId());
        record.setFavoriteList(classZoneInfo.getFavInfoList());
        record.setCommentList(classZoneInfo.getCommentInfoList());

        ArrayList<PictureInfo> picList = new ArrayList<PictureInfo>();
        String picStr = classZoneInfo.getClassZoneImage();

        if ((picStr != null) && (!picStr.isEmpty()) && (pictureDataList != null)) {
            PictureInfo pictureInfo;
            for (PictureData pictureData : pictureDataList) {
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
                picList.add(pictureInfo);
            }
        }


        // When the current user is the submitter, the name shown is the my_own string instead of a
        // stored name.
        if (classZoneInfo.getClassZoneSubmiterId() == EdugateApplication.getUserId(this)) {
            record.setName(getString(R.string.my_own));
        } else {
            record.setName(classZoneInfo.getClasszone_submiter_name());
        }
        record.setLogo(classZoneInfo.getClassZoneLogo());
        record.setContent(classZoneInfo.getClassZoneContent());
        record.setPictures(picList);
        record.setTimeText(classZoneInfo.getClasszone_time_str());
        record.setCanEdit(classZoneInfo.getCan_edit());
        record.setVoiceId(voice_tmp.getVoice_id());
        record.setVoiceSeconds(voice_tmp.getVoice_second());
        record.setRecordType(1);

        record.setClassId(targetId);

        String position = classZoneInfo.getPosition();

        // With a non-empty position, the latitude and longitude strings must parse as doubles,
        // because Double.parseDouble throws otherwise.
        if ((position != null) && (!position.isEmpty())) {
            record.setPosition(classZoneInfo.getPosition());
            record.setLatitude(Double.parseDouble(classZoneInfo.getLatitude()));
            record.setLongitude(Double.parseDouble(classZoneInfo.getLongitude()));
        }

        Intent intent = new Intent(this, HubClassZoneDetailsActivity.class);
        // The voice URL travels as its own extra because the record holds only the voice id and
        // length.
        intent.putExtra("voice_url", voice_tmp.getVoice_url());
        intent.putExtra("record_data", record);
        startActivity(intent);
    }

    /**
     * Mirrors openClassZoneDetail for a tree item, but builds a FeedItem. It also adds the day and
     * month, the tag as the link and a top flag, and names a non-self submitter by relation.
     */
    public void openGrowTreeDetail(List<TreeData> list) {
        if (list == null || list == null || list.isEmpty()) {
            return;
        }
        TreeData data = list.get(0);

        GrowTreeInfo growTreeInfo = new GrowTreeInfo();
        VoiceInfo voice_tmp = new VoiceInfo();
        VoiceData voiceData = data.getVoice();
        TreeSubmiterData treeSubmitData = data.getUser();

        growTreeInfo.setGrowtree_id(data.getId());
        growTreeInfo.setGrowtree_child_id(data.getChild_id());

        growTreeInfo.setGrowtree_submiter_id(treeSubmitData.getId());
        growTreeInfo.setGrowtree_submiter_logo(treeSubmitData.getHead());
        growTreeInfo.setGrowtree_submiter_relation(treeSubmitData.getRelation());

        growTreeInfo.setGrowtree_time_ago(data.getTime_str());
        growTreeInfo.setGrowtree_submiter_time(data.getTime());

        growTreeInfo.setGrowtree_mark(data.getTag());
        growTreeInfo.setGrowtree_comment(data.getWords());
        growTreeInfo.setGrowtree_image_id("is_add");
        growTreeInfo.setGrowtree_can_edit(data.getCan_edit());

        growTreeInfo.setPosition(data.getPosition());
        growTreeInfo.setLongitude(data.getLongitude());
        growTreeInfo.setLatitude(data.getLatitude());

        if (voiceData != null) {
            growTreeInfo.setGrowtree_voice_id(voiceData.getId());
            voice_tmp.setVoice_id(voiceData.getId());
            voice_tmp.setVoice_second(voiceData.getSecond());
            voice_tmp.setVoice_url(voiceData.getUrl());
            voice_tmp.setVoice_time(voiceData.getTime());
        } else {
            growTreeInfo.setGrowtree_voice_id(0);
            voice_tmp.setVoice_id(0);
            voice_tmp.setVoice_second(0);
            voice_tmp.setVoice_url("");
            voice_tmp.setVoice_time("");
        }

        List<PictureData> pictureDataList = data.getPictures();

        List<FavoriteData> favoriteDataList = data.getFavor_list();
        List<CommentData> commentDataList = data.getComment_list();

        if (favoriteDataList != null && !favoriteDataList.isEmpty()) {
            List<FavoriteInfo> favInfoList = new ArrayList<FavoriteInfo>();
            for (FavoriteData favoriteData : favoriteDataList) {
                FavoriteInfo info = new FavoriteInfo();
                info.setUid(favoriteData.getId());
                info.setHead(favoriteData.getHead());
                favInfoList.add(info);
            }
            growTreeInfo.setFavInfoList(favInfoList);
        }

        if (commentDataList != null && !commentDataList.isEmpty()) {
            List<CommentInfo> commentInfoList = new ArrayList<CommentInfo>();
            for (CommentData commentData : commentDataList) {
                CommentInfo info = new CommentInfo();
                CommentContentData contentData = commentData.getComment();
                CommentUserData userData = commentData.getUser();

                info.setComment_id(contentData.getId());
                info.setContent(contentData.getContent());
                info.setTo_user(contentData.getTo_user());
                info.setCtime(contentData.getCtime());

                info.setUid(userData.getId());
                info.setName(userData.getName());
                info.setHead(userData.getHead());

                commentInfoList.add(info);
            }
            growTreeInfo.setCommentInfoList(commentInfoList);
        }

        FeedItem record = new FeedItem();

        record.setId(growTreeInfo.getGrowtree_id());
        record.setFavoriteList(growTreeInfo.getFavInfoList());
        record.setCommentList(growTreeInfo.getCommentInfoList());

        ArrayList<PictureInfo> picList = new ArrayList<PictureInfo>();
        String picStr = growTreeInfo.getGrowtree_image_id();

        if ((picStr != null) && (!picStr.isEmpty()) && (pictureDataList != null)) {
            PictureInfo pictureInfo;
            for (PictureData pictureData : pictureDataList) {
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
                picList.add(pictureInfo);
            }
        }

        // kk is the 1-24 hour field. The parsed time supplies the day of month and the month shown
        // on the card. Calendar.MONTH is zero-based, so a March time yields 2, and the month
        // becomes "3".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.CHINA);

        try {
            java.util.Date date = simpleDateFormat.parse(growTreeInfo.getGrowtree_submiter_time());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            record.setDay("" + calendar.get(Calendar.DATE));
            record.setMonth("" + (calendar.get(Calendar.MONTH) + 1));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        record.setLogo(growTreeInfo.getGrowtree_submiter_logo());

        if (growTreeInfo.getGrowtree_submiter_id() == EdugateApplication.getUserId(this)) {
            record.setName(getString(R.string.my_own));
        } else {
            record.setName(growTreeInfo.getGrowtree_submiter_relation());
        }
        record.setContent(growTreeInfo.getGrowtree_comment());
        record.setPictures(picList);

        record.setTimeText(growTreeInfo.getGrowtree_time_ago());
        record.setLink(growTreeInfo.getGrowtree_mark());
        record.setCanEdit(growTreeInfo.getGrowtree_can_edit());
        // The record is marked top when can_edit is exactly 1.
        record.setTop(growTreeInfo.getGrowtree_can_edit() == 1);
        record.setVoiceId(voice_tmp.getVoice_id());
        record.setVoiceSeconds(voice_tmp.getVoice_second());

        String position = growTreeInfo.getPosition();

        if ((position != null) && (!position.isEmpty())) {
            record.setPosition(growTreeInfo.getPosition());
            record.setLatitude(Double.parseDouble(growTreeInfo.getLatitude()));
            record.setLongitude(Double.parseDouble(growTreeInfo.getLongitude()));
        }

        // The result is shown in HubTreeHouseDetailsActivity, which reads the record_data extra.
        Intent intent = new Intent(this, HubTreeHouseDetailsActivity.class);
        intent.putExtra("voice_url", voice_tmp.getVoice_url());
        intent.putExtra("record_data", record);
        startActivity(intent);
    }
}
