/*
 * Shows one child's grow-tree feed as a single list built from three sections in a fixed order:
 * unsent local entries (unreadList), entries loaded from the database (feedList), and pages
 * fetched from the server (pendingFeeds). onLoadData and showRefreshDialog read child ids and the
 * first two sections from the database, and buildItems turns all three into FeedItem rows for
 * TreeHouseAdapter. Server pages arrive through onTreeListLoaded, applyTreeList and onDataChanged,
 * which convert TreeData into GrowTreeInfo plus a parallel VoiceInfo list. Delete, mark and
 * post-id lookups turn a list position back into a section and an offset using the section sizes.
 * Deletions of posted entries go one request at a time through pendingTreeIds and the deleting
 * flag, and onDeleteTreeResponse starts the next one.
 */
package com.mirotec.client.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDatabase;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.TreeHouseAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.Badge;
import com.mirotec.client.framework.object.CommentContentData;
import com.mirotec.client.framework.object.CommentData;
import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.CommentUserData;
import com.mirotec.client.framework.object.FavoriteData;
import com.mirotec.client.framework.object.FavoriteInfo;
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
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.ui.object.NotificationAlertData;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.FeedItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 *
 * 家庭------以树屋为例
 *
 */

public class TreeHouseFragment extends HubListFragment<GrowTreeInfo, TreeHouseAdapter>
        implements TreeHouseAdapter.TreeHouseListener {

    private static final String TAG = TreeHouseFragment.class.getSimpleName();

    /**
     * Child whose feed is shown. It is 0 until onLoadData or showRefreshDialog copies it from
     * EdugateApplication.getActionTargetValue(), and it is sent as the target of list fetches.
     */
    private int childId = 0;

    /**
     * Filled by loadChildIds. When it is null or empty, loading skips building rows altogether.
     */
    private ArrayList<Integer> childIds = null;

    /**
     * Child details keyed by child id, filled as a side effect of loadChildIds. Used for the
     * header name and photo, intent extras and the gallery album count.
     */
    private HashMap<Integer, ChildInfo> childInfoMap = new HashMap<>();

    /**
     * Server picture lists keyed by tree id, filled in onDataChanged. Row builders read it for
     * entries whose image id is the "is_add" marker. A later page with the same id replaces the
     * earlier entry.
     */
    private HashMap<Integer, ArrayList<PictureData>> picturesMap = new HashMap<>();

    /**
     * Rows currently given to the adapter, in the order unread, then feedList, then pendingFeeds.
     * Position arithmetic elsewhere depends on this order.
     */
    private ArrayList<FeedItem> items = new ArrayList<>();

    /**
     * Resource pattern used both as text and as the localDateFormat pattern for unsent entry
     * times.
     */
    private String unsendDateText = "";

    /**
     * Parses submit times of posted entries; kk means hours 1 to 24.
     */
    private SimpleDateFormat serverDateFormat = null;

    /**
     * Parses the time stored on unsent entries, using the resource pattern.
     */
    private SimpleDateFormat localDateFormat = null;

    /**
     * Tree ids waiting for deletion, in request order. While deleting is true, the first id is the
     * request in flight.
     */
    private ArrayList<Integer> pendingTreeIds = new ArrayList<>();

    /**
     * True from deleteTree until onDeleteTreeResponse, so only one delete request runs at a time.
     */
    private boolean deleting = false;

    /**
     * First-wheel labels of the tag dialog, in tagList order.
     */
    private ArrayList<String> tagNames = null;

    /**
     * Second-wheel labels, keyed by the tag's index in tagList.
     */
    private HashMap<Integer, ArrayList<String>> subTagNamesMap = new HashMap<>();

    /**
     * Tags returned by getTagList for the current dialog; markTree maps the wheel index back to a
     * tag id through it.
     */
    private ArrayList<TagInfo> tagList = null;

    /**
     * Sub-tags keyed by tag id, cleared and refilled by getTagList each time the tag dialog opens.
     */
    private HashMap<Integer, ArrayList<SubTagInfo>> subTagMap = new HashMap<>();

    /**
     * Unsent entries loaded together with pinnedVoices; they form the first section of the list.
     */
    private ArrayList<UnreadGrowTreeInfo> unreadList = null;

    private ContentObserver contentObserver = null;

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        // Data is loaded here, before any view exists. setItems only touches the adapter when one
        // exists, and initAdapter in onResume later wraps whatever items holds.
        super.onCreate(aSavedInstanceState);
        Log.w(TAG, "onCreate");
        onLoadData();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        // Content type 1 is passed to the parent before the lists are read.
        setContentType(1);
        // Must run before buildItems, because both row builders parse times with these formats.
        initDateFormats();
        // If there's no data call the API, or call the API with the latest
        // information if any yet.
        childIds = getDatabase().loadChildIds(childInfoMap);
        // With no child the list keeps its previous rows and no fetch is made.
        if (hasChildIds()) {
            childId = EdugateApplication.getActionTargetValue();
            // These two calls fill feedList/newVoices and unreadList/pinnedVoices, which
            // buildItems reads next.
            resetNewVoices(childId);
            resetPinnedVoices(childId);
            setItems(buildItems(false), false);
            // The server is asked only when the database gave no rows at all, including no unsent
            // ones; otherwise the stored rows are shown as they are.
            if (isItemsEmpty()) {
                fetchNewRecords();
            }
        }
    }

    private void initDateFormats() {
        unsendDateText = getString(R.string.unsend_date_format);
        // Server times use this fixed pattern; for example "2-digit day, 24-hour clock" text in
        // the form yyyy-MM-dd kk:mm:ss, and anything else ends in the ParseException branch of the
        // row builders.
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.CHINA);
        localDateFormat = new SimpleDateFormat(unsendDateText, Locale.CHINA);
    }

    @Override
    public void onRefreshView() {
        // Runs only once rootView exists; the list gets hub type 1, no divider and a transparent
        // selector.
        if (rootView != null) {
            super.onRefreshView();
            listView.setHubType(1);
            listView.setDividerHeight(0);
            listView.setSelector(R.drawable.transparent);
        }

    }

    private void initAdapter() {
        // Creates the adapter once around the current items and registers this fragment as its
        // listener; later calls only notify it. Without a listView nothing happens, and setItems
        // keeps updating items alone.
        if (listView != null) {
            if (adapter == null) {
                adapter = new TreeHouseAdapter(getActivity(), items, this);
                adapter.setTreeHouseListener(this);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void refreshChildView() {
        // Only refreshes the header name and photo; list rows are not rebuilt here.
        onRefreshStart();
    }

    private void updateHeaderBadge() {
        NotificationAlertData nd = getDatabase().loadNotificationAlert();
        // Reads the target child from the application each time, so the badge follows the selected
        // child even if the childId field is stale.
        int childId = EdugateApplication.getActionTargetValue();
        Log.w(TAG, "childId = " + childId);
        Badge badge = nd.getTreeHouseArray().get(childId);
        Log.w(TAG, "badge = " + badge);
        // No badge for this child hides the new-message bar; otherwise its count and head image
        // are shown.
        if (badge == null) {
            listView.hideNewMessage();
        } else {
            listView.showNewMessage(badge.getNum(), badge.getHead());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending refresh request forces a full reload from the database; otherwise the existing
        // rows are attached and only the header is refreshed. The badge and child photo are
        // updated in both cases.
        if (consumeDataRefreshRequest()) {
            showRefreshDialog();
        } else {
            initAdapter();
            refreshChildView();
        }
        updateHeaderBadge();
        getBaseActivity().refreshChildPhoto();
        onResumeHook();

        Log.w(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.w(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onDestroyHook();

        Log.w(TAG, "onDestroy");
    }

    private boolean hasChildIds() {
        return (childIds != null && !childIds.isEmpty());
    }

    private boolean isItemsEmpty() {
        return (items == null || items.isEmpty());
    }

    @Override
    public void resetNewVoices(int aChildId) {
        super.resetNewVoices(aChildId);
        // The database call fills newVoices alongside the returned feedList, one voice per entry
        // at the same index, which addGrowTreeItems and removeItem rely on.
        feedList = getDatabase().loadGrowTrees(aChildId, newVoices);
    }

    @Override
    public void resetPinnedVoices(int aChildId) {
        super.resetPinnedVoices(aChildId);
        // Loads unsent entries and fills pinnedVoices alongside them, queried with the childId
        // field.
        unreadList = getDatabase().loadUnreadGrowTrees(childId, pinnedVoices);
    }

    @Override
    public void onDataChanged(Object aData) {
        TreeListData treeListData = (TreeListData) aData;
        // A null page or an empty list leaves pendingFeeds and oldVoices untouched.
        if (treeListData != null && !treeListData.getList().isEmpty()) {

            // Pages are appended, not replaced, so successive "old" fetches extend the third
            // section.
            if (pendingFeeds == null) {
                pendingFeeds = new ArrayList<>();
            }
            if (oldVoices == null) {
                oldVoices = new ArrayList<>();
            }
            // Newest (largest id) first.
            Collections.sort(treeListData.getList(), new Comparator() {
                @Override
                public int compare(Object aO1, Object aO2) {
                    return compareTrees((TreeData) aO1, (TreeData) aO2);
                }

                public int compareTrees(TreeData aL, TreeData aL2) {
                    // The difference is turned into a reversed sign. For ids 5 and 9 the
                    // difference is -4, the result is 1, and 9 sorts before 5.
                    int c = aL.getId() - aL2.getId();
                    return (c < 0 ? 1 : (c > 0 ? -1 : 0));
                }
            });

            for (TreeData treeData : treeListData.getList()) {
                GrowTreeInfo growTreeInfo = new GrowTreeInfo();
                VoiceData voiceData = treeData.getVoice();
                VoiceInfo voiceInfo = new VoiceInfo();
                TreeSubmiterData submiterData = treeData.getUser();

                growTreeInfo.setGrowtree_id(treeData.getId());
                growTreeInfo.setGrowtree_child_id(treeData.getChild_id());
                growTreeInfo.setGrowtree_submiter_id(submiterData.getId());
                growTreeInfo.setGrowtree_submiter_logo(submiterData.getHead());
                growTreeInfo.setGrowtree_submiter_relation(submiterData.getRelation());
                growTreeInfo.setGrowtree_time_ago(treeData.getTime_str());
                growTreeInfo.setGrowtree_submiter_time(treeData.getTime());

                growTreeInfo.setGrowtree_mark(treeData.getTag());
                growTreeInfo.setGrowtree_comment(treeData.getWords());
                // The "is_add" marker makes the row builders take pictures from picturesMap
                // instead of treating the field as comma-separated database picture ids.
                growTreeInfo.setGrowtree_image_id("is_add");
                growTreeInfo.setGrowtree_can_edit(treeData.getCan_edit());

                growTreeInfo.setPosition(treeData.getPosition());
                growTreeInfo.setLongitude(treeData.getLongitude());
                growTreeInfo.setLatitude(treeData.getLatitude());

                // Without a voice, ids and length are 0 and url and time are empty. onMarkClick
                // treats voice id 0 as "no voice".
                if (voiceData != null) {
                    growTreeInfo.setGrowtree_voice_id(voiceData.getId());
                    voiceInfo.setVoice_id(voiceData.getId());
                    voiceInfo.setVoice_second(voiceData.getSecond());
                    voiceInfo.setVoice_url(voiceData.getUrl());
                    voiceInfo.setVoice_time(voiceData.getTime());
                } else {
                    growTreeInfo.setGrowtree_voice_id(0);
                    voiceInfo.setVoice_id(0);
                    voiceInfo.setVoice_second(0);
                    voiceInfo.setVoice_url("");
                    voiceInfo.setVoice_time("");
                }

                // The cast assumes getPictures returns an ArrayList; a later page with the same
                // tree id overwrites this entry.
                picturesMap.put(treeData.getId(),
                        (ArrayList<PictureData>) treeData.getPictures());
                List<FavoriteData> favors = treeData.getFavor_list();
                List<CommentData> comments = treeData.getComment_list();

                // Only the user id and head image of each favorite are kept. A null or empty list
                // leaves favInfoList unset.
                if (favors != null && !favors.isEmpty()) {
                    List<FavoriteInfo> list = new ArrayList<>();
                    FavoriteData favor = null;
                    FavoriteInfo item = null;
                    for (int i = 0, size = favors.size(); i < size; i++) {
                        favor = favors.get(i);
                        item = new FavoriteInfo();

                        item.setUid(favor.getId());
                        item.setHead(favor.getHead());

                        list.add(item);
                    }
                    growTreeInfo.setFavInfoList(list);
                }

                // Each comment merges its content object (id, text, addressee, time) with its user
                // object (id, name, head).
                if (comments != null && !comments.isEmpty()) {
                    List<CommentInfo> list = new ArrayList<>();
                    CommentData comment = null;
                    CommentContentData ccd = null;
                    CommentUserData cud = null;
                    CommentInfo item = null;

                    for (int i = 0, size = comments.size(); i < size; i++) {
                        comment = comments.get(i);
                        ccd = comment.getComment();
                        cud = comment.getUser();
                        item = new CommentInfo();

                        item.setComment_id(ccd.getId());
                        item.setContent(ccd.getContent());
                        item.setTo_user(ccd.getTo_user());
                        item.setCtime(ccd.getCtime());
                        item.setUid(cud.getId());
                        item.setName(cud.getName());
                        item.setHead(cud.getHead());

                        list.add(item);
                    }
                    growTreeInfo.setCommentInfoList(list);
                }

                // Both lists grow together, so oldVoices.get(i) belongs to pendingFeeds.get(i);
                // addCommittedItems and removeItem depend on this pairing.
                oldVoices.add(voiceInfo);
                pendingFeeds.add(growTreeInfo);
            }
        }
    }

    private void setItems(ArrayList<FeedItem> aFeedItems, boolean aControlLoading) {
        // A null list is ignored. Otherwise items is replaced by reference, so later edits to
        // items reach the adapter's list too.
        if (aFeedItems != null) {
            items = aFeedItems;
            if (adapter != null) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private ArrayList<FeedItem> buildItems(boolean aControlLoading) {
        ArrayList<FeedItem> feedItems = new ArrayList<>();
        // Section order fixes the position arithmetic. With 2 unsent and 3 database entries,
        // positions 0-1 are unread, 2-4 are feedList[0..2], and position 6 is pendingFeeds[1].
        addUnreadItems(feedItems);
        addGrowTreeItems(feedItems);
        addCommittedItems(feedItems);
        return feedItems;
    }

    private void addGrowTreeItems(ArrayList<FeedItem> aFeedItems) {
        // Without an attached activity getString cannot run, so the database section is skipped
        // entirely.
        if (feedList != null && getActivity() != null) {
            Date date = null;
            GrowTreeInfo treeInfo = null;
            FeedItem item = null;
            for (int i = 0, size = feedList.size(); i < size; i++) {
                treeInfo = feedList.get(i);
                item = new FeedItem();

                item.setFeedId(treeInfo.getGrowtree_id());

                item.setFavorites(treeInfo.getFavInfoList());
                item.setComments(treeInfo.getCommentInfoList());
                ArrayList<PictureInfo> pictures = new ArrayList<>();
                String picture2 = treeInfo.getGrowtree_image_id();
                // A real image id is a comma list of database picture ids; "12,15" loads pictures
                // 12 and 15. Integer.valueOf throws NumberFormatException on a non-numeric part.
                if (picture2 != null && !picture2.isEmpty()) {
                    if (!picture2.equals("is_add")) {
                        String[] pictureArray = picture2.split(",");
                        for (String picture : pictureArray) {
                            pictures.add(getDatabase().loadPicture(
                                    Integer.valueOf(picture).intValue()));
                        }
                    } else {
                        // Server entries carry their pictures in picturesMap; null entries in that
                        // list are skipped.
                        final ArrayList<PictureData> ps = picturesMap.get(treeInfo
                                .getGrowtree_id());
                        if (ps != null) {
                            PictureInfo picture3 = null;
                            for (PictureData p : ps) {
                                if (p != null) {
                                    picture3 = new PictureInfo();
                                    picture3.setPicture_id(p.getId());
                                    picture3.setPicture_small_url(p.getSmall());
                                    picture3.setPicture_middle_url(p.getMiddle());
                                    picture3.setPicture_big_url(p.getBig());
                                    picture3.setPicture_submit_time(p.getTime());
                                    picture3.setPicture_width(p.getWidth());
                                    picture3.setPicture_height(p.getHeight());

                                    pictures.add(picture3);
                                }
                            }
                        }
                    }
                }
                try {
                    date = serverDateFormat.parse(treeInfo.getGrowtree_submiter_time());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // The day of month goes to setDay and the month to setMonth. Calendar.MONTH is
                    // zero-based, so a parsed month value of 0 is shown as "1". If parsing fails,
                    // both stay unset and the row is still added.
                    item.setDay(calendar.get(Calendar.DATE) + "");
                    item.setMonth((calendar.get(Calendar.MONTH) + 1) + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                item.setAvatar(treeInfo.getGrowtree_submiter_logo());
                // Posts by the signed-in user show the "my own" text instead of the submitter's
                // relation.
                if (treeInfo.getGrowtree_submiter_id() == getCurrentUser().getUserId()) {
                    item.setRelation(getString(R.string.my_own));
                } else {
                    item.setRelation(treeInfo.getGrowtree_submiter_relation());
                }
                item.setComment(treeInfo.getGrowtree_comment());
                item.setPictures(pictures);
                item.setTimeAgo(treeInfo.getGrowtree_time_ago());

                item.setLink(treeInfo.getGrowtree_mark());
                item.setCanEdit(treeInfo.getGrowtree_can_edit());
                // A row is marked as top exactly when can_edit is 1.
                item.setTop((1 == treeInfo.getGrowtree_can_edit()));

                // Voice data comes from newVoices at the same index as feedList.
                item.setVoiceId(newVoices.get(i).getVoice_id());
                item.setVoiceSecond(newVoices.get(i).getVoice_second());

                String position = treeInfo.getPosition();
                // Coordinates are parsed only when a position text exists; Double.parseDouble
                // throws on a null or malformed latitude or longitude.
                if (position != null && !position.isEmpty()) {
                    item.setPosition(treeInfo.getPosition());
                    item.setLatitude(Double.parseDouble(treeInfo.getLatitude()));
                    item.setLongitude(Double.parseDouble(treeInfo.getLongitude()));
                }

                aFeedItems.add(item);
            }
        }
    }

    private void addUnreadItems(ArrayList<FeedItem> aFeedItems) {
        // Rows here are always the user's own unsent posts: pinned, editable, without voice, with
        // the unsent label as time-ago.
        if (unreadList != null && getActivity() != null) {
            FeedItem item = null;
            ArrayList<PictureInfo> list = null;
            Date date = null;
            for (UnreadGrowTreeInfo un : unreadList) {
                item = new FeedItem();
                list = new ArrayList<>();
                // picture_path is a comma-separated mix of remote URLs and local file paths.
                String[] pictureArray = un.getPicture_path().split(",");
                PictureInfo picture3 = null;
                for (String picture : pictureArray) {
                    picture3 = new PictureInfo();
                    // Remote URLs are used unchanged for all three sizes, with picture id -1.
                    if (picture.contains("http://") || picture.contains("https://")) {
                        picture3.setPicture_id(-1);
                        picture3.setPicture_small_url(picture);
                        picture3.setPicture_middle_url(picture);
                        picture3.setPicture_big_url(picture);

                        list.add(picture3);
                        continue;
                    }
                    File file = new File(picture);
                    // Local paths become file URIs only when the file still exists; missing files
                    // are dropped from the row.
                    if (file != null && file.exists()) {
                        picture3.setPicture_id(-1);
                        Uri uri = Uri.fromFile(file);
                        picture3.setPicture_small_url(uri.toString());
                        picture3.setPicture_middle_url(uri.toString());
                        picture3.setPicture_big_url(uri.toString());

                        list.add(picture3);
                    }
                }

                item.setAvatar(un.getUser_logo());
                item.setRelation(getString(R.string.my_own));
                // Empty or missing words show a placeholder text from resources.
                if (un.getWords() == null || un.getWords().isEmpty()) {
                    item.setComment(getString(R.string.treehouse_picture_words_null));
                } else {
                    item.setComment(un.getWords());
                }

                item.setPictures(list);
                item.setTimeAgo(getString(R.string.content_unsend));
                item.setLink("");
                item.setCanEdit(1);
                item.setTop(true);
                item.setVoiceId(0);
                item.setVoiceSecond(0);

                try {
                    // Unsent times use the local resource pattern, not the server format; a parse
                    // failure leaves day and month unset.
                    date = localDateFormat.parse(un.getTime());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    item.setDay(calendar.get(Calendar.DATE) + "");
                    item.setMonth((calendar.get(Calendar.MONTH) + 1) + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                aFeedItems.add(item);
            }
        }
    }

    private void addCommittedItems(ArrayList<FeedItem> aFeedItems) {
        // Same row building as addGrowTreeItems, but over server pages, with voices from oldVoices
        // at the same index. Unlike that method it does not check for an attached activity before
        // calling getString.
        if (pendingFeeds != null) {
            FeedItem item = null;
            GrowTreeInfo treeInfo = null;
            Date date = null;

            for (int i = 0, size = pendingFeeds.size(); i < size; i++) {
                treeInfo = pendingFeeds.get(i);
                item = new FeedItem();

                item.setFeedId(treeInfo.getGrowtree_id());

                item.setFavorites(treeInfo.getFavInfoList());
                item.setComments(treeInfo.getCommentInfoList());
                ArrayList<PictureInfo> pictures = new ArrayList<>();
                String picture2 = treeInfo.getGrowtree_image_id();
                if (picture2 != null && !picture2.isEmpty()) {
                    if (!picture2.equals("is_add")) {
                        String[] pictureArray = picture2.split(",");
                        for (String picture : pictureArray) {
                            pictures.add(getDatabase().loadPicture(
                                    Integer.valueOf(picture).intValue()));
                        }
                    } else {
                        final ArrayList<PictureData> ps = picturesMap.get(treeInfo
                                .getGrowtree_id());
                        if (ps != null) {
                            PictureInfo picture3 = null;
                            for (PictureData p : ps) {
                                if (p != null) {
                                    picture3 = new PictureInfo();
                                    picture3.setPicture_id(p.getId());
                                    picture3.setPicture_small_url(p.getSmall());
                                    picture3.setPicture_middle_url(p.getMiddle());
                                    picture3.setPicture_big_url(p.getBig());
                                    picture3.setPicture_submit_time(p.getTime());
                                    picture3.setPicture_width(p.getWidth());
                                    picture3.setPicture_height(p.getHeight());

                                    pictures.add(picture3);
                                }
                            }
                        }
                    }
                }
                try {
                    date = serverDateFormat.parse(treeInfo.getGrowtree_submiter_time());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    item.setDay(calendar.get(Calendar.DATE) + "");
                    item.setMonth((calendar.get(Calendar.MONTH) + 1) + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                item.setAvatar(treeInfo.getGrowtree_submiter_logo());
                if (treeInfo.getGrowtree_submiter_id() == getCurrentUser().getUserId()) {
                    item.setRelation(getString(R.string.my_own));
                } else {
                    item.setRelation(treeInfo.getGrowtree_submiter_relation());
                }
                item.setComment(treeInfo.getGrowtree_comment());
                item.setPictures(pictures);
                item.setTimeAgo(treeInfo.getGrowtree_time_ago());

                item.setLink(treeInfo.getGrowtree_mark());
                item.setCanEdit(treeInfo.getGrowtree_can_edit());
                item.setTop((1 == treeInfo.getGrowtree_can_edit()));

                item.setVoiceId(oldVoices.get(i).getVoice_id());
                item.setVoiceSecond(oldVoices.get(i).getVoice_second());

                String position = treeInfo.getPosition();
                if (position != null && !position.isEmpty()) {
                    item.setPosition(treeInfo.getPosition());
                    item.setLatitude(Double.parseDouble(treeInfo.getLatitude()));
                    item.setLongitude(Double.parseDouble(treeInfo.getLongitude()));
                }
                aFeedItems.add(item);
            }
        }
    }

    @Override
    public void fetchNewRecords() {
        super.fetchNewRecords();
        // Asks for the newest entries; the reply arrives in onTreeListLoaded.
        fetchTreeList(true);
    }

    @Override
    public void fetchOldRecords() {
        super.fetchOldRecords();
        // Asks for entries older than the last one shown.
        fetchTreeList(false);
    }

    @Override
    public void showRefreshDialog() {
        super.showRefreshDialog();
        // Rebuilds everything from the database: child ids, both database sections, then the rows,
        // with clearPending called just before building.
        endRefresh();
        childIds = getDatabase().loadChildIds(childInfoMap);
        if (hasChildIds()) {
            childId = EdugateApplication.getActionTargetValue();
            resetNewVoices(childId);
            resetPinnedVoices(childId);
            clearPending();
            setItems(buildItems(false), true);
            // As in onLoadData, the server is asked only when no rows could be built.
            if (isItemsEmpty()) {
                fetchNewRecords();
            }
        } else {
            // items is cleared in place and passed back, so the adapter, which holds the same
            // list, shows nothing.
            items.clear();
            setItems(items, true);
        }
        onRefreshStart();
        updateHeaderBadge();
    }

    @Override
    public void onRefreshStart() {
        if (hasChildIds() && listView != null) {
            // A child id missing from childInfoMap leaves the header as it was.
            final ChildInfo ccd = childInfoMap.get(childId);
            if (ccd != null) {
                listView.setChildName(ccd.getChild_name());
                listView.setChildPhoto(ccd.getChild_logo());
            }
        }
    }

    private void applyTreeList(TreeListData aList, boolean aRemovePending) {
        // A fresh page for the current child rereads unsent entries and appends the page to
        // pendingFeeds. Otherwise both database sections are reread and the server pages are
        // dropped through clearPending.
        if (aRemovePending && aList != null) {
            resetPinnedVoices(childId);
            onDataChanged(aList);
        } else {
            resetNewVoices(childId);
            resetPinnedVoices(childId);
            clearPending();
        }

        // Rows are always rebuilt from scratch after either path.
        setItems(buildItems(false), true);
    }

    private void fetchTreeList(boolean aNewer) {
        // "new" sends -1 as the anchor id. "old" anchors on the last row of the third section if
        // any, otherwise the last database row, so the server continues below the oldest entry
        // shown.
        String fetchMode = aNewer ? "new" : "old";
        int lastFeedId = -1;
        if (!aNewer) {
            // Page after the oldest item already shown.
            if (pendingFeeds != null && !pendingFeeds.isEmpty()) {
                lastFeedId = pendingFeeds.get(pendingFeeds.size() - 1)
                        .getGrowtree_id();
            } else {
                lastFeedId = feedList.get(feedList.size() - 1).getGrowtree_id();
            }
        }

        // The callback under key 1030 is registered before the request so the reply reaches this
        // fragment; pages hold up to 20 entries.
        CommunicationFacade.putCallback(1030, this);
        CommunicationFacade.getTreeList(userId, childId, fetchMode, lastFeedId,
                20, null);
    }

    private void openGallery() {
        Intent intent = new Intent(getActivity(), HubGalleryActivity.class);
        intent.putExtra("target_id", childId);
        intent.putExtra("album_type", 1);
        // The album count comes from childInfoMap, so an entry for childId must exist.
        intent.putExtra("album_count",
                childInfoMap.get(childId).getChild_tree_album_count());
        startActivity(intent);
    }

    @Override
    public void prepareItemMenu(int aPosition) {
        // The dialog's choice goes to itemMenuListener from the parent class.
        super.prepareItemMenu(aPosition);

        String title = getResources().getString(R.string.delete_diary_prompt);
        String[] lists = getResources().getStringArray(R.array.delete_diary_dialog);
        ArrayList<String> listItems = new ArrayList<String>();
        for (String item : lists) {
            listItems.add(item);
        }
        EdugateDialog customDialog = new EdugateDialog(getActivity(), 0);
        customDialog.setTitle(title);
        customDialog.setListItems(listItems);
        customDialog.setItemSelectListener(itemMenuListener);
        customDialog.showIn(getActivity());

    }

    @Override
    public void deleteItem(int aPosition) {
        // Ignore positions outside the list.
        if (items == null || aPosition < 0 || aPosition >= items.size()) {
            return;
        }
        GrowTreeInfo treeInfo = null;
        int unreadCount2 = unreadList == null ? 0 : unreadList.size();
        int feedCount2 = feedList == null ? 0 : feedList.size();
        int total = unreadCount2 + feedCount2;
        // With 2 unsent and 3 database rows, position 1 is unread[1], position 3 is feedList[1],
        // and positions 5 and up are pendingFeeds[position - 5].
        if (aPosition < unreadCount2) {
            // 未发送的
            int treeId = unreadList.remove(aPosition).getId();
            pinnedVoices.remove(aPosition);
            items.remove(aPosition);
            CommunicationFacade.putCallback(1047, this);
            CommunicationFacade.deleteUnsentTree(treeId);
            adapter.notifyDataSetChanged();
        } else if (aPosition >= unreadCount2 && aPosition < feedCount2 + unreadCount2) {
            int realPosition = aPosition - unreadCount2;
            treeInfo = feedList.get(realPosition);
            int growTreeId = treeInfo.getGrowtree_id();
            if (pendingTreeIds == null) {
                pendingTreeIds = new ArrayList<Integer>();
            }
            // Each tree id is queued once. While a delete request is running, new ids only wait in
            // pendingTreeIds, and onDeleteTreeResponse starts them one after another.
            if (pendingTreeIds.contains(growTreeId)) {
                // Do nothing.
                return;
            } else {
                pendingTreeIds.add(growTreeId);
                if (deleting) {
                    // Wait and ask later.
                    return;
                }
                deleteTree(treeInfo);
            }
            // Reassigned only for the log line below.
            aPosition = realPosition;
        } else if (aPosition >= total) {
            int realPosition = aPosition - total;
            treeInfo = pendingFeeds.get(realPosition);
            int growTreeId = treeInfo.getGrowtree_id();
            if (pendingTreeIds.contains(growTreeId)) {
                // Do nothing.
                return;
            } else {
                pendingTreeIds.add(growTreeId);
                if (deleting) {
                    // Wait and ask later.
                    return;
                }
                deleteTree(treeInfo);
            }
            aPosition = realPosition;
        }
        Log.w(TAG, "real position = " + aPosition);
    }

    public void deleteTree(GrowTreeInfo aTreeInfo) {
        // Cleared again in onDeleteTreeResponse. While this is true, deleteItem only queues ids.
        deleting = true;
        // The request targets the child stored on the entry, not the childId field.
        int targetId = aTreeInfo.getGrowtree_child_id();
        int growtreeId = aTreeInfo.getGrowtree_id();
        CommunicationFacade.putCallback(1032, this);
        CommunicationFacade.deleteTree(userId, targetId, growtreeId);
    }

    @Override
    public void removeItem(int aPosition) {
        // Positions inside the unsent section are ignored, since deleteItem already removed those
        // rows directly.
        int unreadCount = unreadList == null ? 0 : unreadList.size();
        int feedCount1 = feedList == null ? 0 : feedList.size();
        int total2 = unreadCount + feedCount1;
        if (aPosition >= unreadCount) {
            int realPosition;
            // Each section's entry is removed together with its parallel voice so index pairing
            // stays intact; the row at the list position is removed last.
            if (aPosition >= unreadCount && aPosition < feedCount1 + unreadCount) {
                realPosition = aPosition - unreadCount;
                feedList.remove(realPosition);
                newVoices.remove(realPosition);
            } else {
                realPosition = aPosition - total2;
                pendingFeeds.remove(realPosition);
                oldVoices.remove(realPosition);
            }
            Log.w(TAG, "real position = " + realPosition);
            Log.w(TAG, "list position = " + aPosition);
            items.remove(aPosition);
            setItems(items, true);
        }
    }

    @Override
    public int findItemPosition(int aId) {
        int growtreeId = aId;
        // Counting starts after the unsent section, so the result is a list position. With 1
        // unsent row and the id at feedList[2], it returns 3; an unknown id gives -1.
        int count = unreadList == null ? 0 : unreadList.size();
        for (GrowTreeInfo gt : feedList) {
            if (gt.getGrowtree_id() == growtreeId) {
                return count;
            }
            count++;
        }
        for (GrowTreeInfo gt : pendingFeeds) {
            if (gt.getGrowtree_id() == growtreeId) {
                return count;
            }
            count++;
        }

        return -1;
    }

    private GrowTreeInfo findTreeById(int aId) {
        // Looks only in the two posted sections; unsent entries are never found.
        for (GrowTreeInfo gt : feedList) {
            if (gt.getGrowtree_id() == aId) {
                return gt;
            }
        }
        for (GrowTreeInfo gt : pendingFeeds) {
            if (gt.getGrowtree_id() == aId) {
                return gt;
            }
        }
        return null;
    }

    @Override
    public void onDeleteTreeResponse(int aStatusCode) {
        super.onDeleteTreeResponse(aStatusCode);
        deleting = false;
        // The first queued id is the request that just finished. On status 0 its row is removed if
        // it is still listed; on any status it leaves the queue.
        if (!pendingTreeIds.isEmpty()) {
            if (aStatusCode == 0) {
                int position = findItemPosition(pendingTreeIds.get(0));
                if (position != -1) {
                    removeItem(position);
                }
                pendingTreeIds.remove(0);
            } else {
                pendingTreeIds.remove(0);
            }
            if (!pendingTreeIds.isEmpty()) {
                ArrayList<Integer> deleteTrees = new ArrayList<Integer>();
                // Sends the first queued id that still has an entry and stops there. Ids before it
                // with no entry are collected and removed after the loop, because removing inside
                // a for-each over the same list would throw ConcurrentModificationException.
                for (int id : pendingTreeIds) {
                    GrowTreeInfo treeInfo = findTreeById(id);
                    if (treeInfo != null) {
                        deleteTree(treeInfo);
                        break;
                    } else {
                        deleteTrees.add(id);
                    }
                }
                for (int id : deleteTrees) {
                    pendingTreeIds.remove(Integer.valueOf(id));
                }
            }
        }
    }

    @Override
    public void onMarkClick(View aView) {
        // The view's tag holds the row position set by the adapter.
        int position = (Integer) aView.getTag();
        Log.w(TAG, "onMarkClick position = " + aView.getTag());
        FeedItem item = items.get(position);
        String mark = item.getLink();

        Log.w(TAG, "onMarkClick position = " + aView.getTag() + " mark=" + mark);

        // A row that already has a mark offers removing it; otherwise the tag dialog opens.
        if (mark != null && !mark.isEmpty()) {
            showDeleteMarkDialog(position);
        } else {
            // Three flags of 0 or 1 are passed: location present, words present, voice present. A
            // null comment counts as words present, since "".equals(null) is false.
            showTagDialog(item.getPosition() == null || item.getPosition().isEmpty() ? 0
                            : 1,

                    "".equals(item.getComment()) ? 0 : 1, item.getVoiceId() == 0 ? 0 : 1,

                    position);
        }
    }

    public void showTagDialog(int aLocation, int aWords, int aPhone, int aPosition8) {
        // Remembered so markTree can find the row after the dialog closes.
        selectedPosition = aPosition8;
        subTagMap.clear();
		tagList = ((FamilyDatabase) 
				getDatabase()).getTagList(aLocation,
                aWords, aPhone, subTagMap);

        // With network and no tags yet, a toast is shown instead of the dialog. Offline, the
        // dialog opens even with an empty tag list.
        if (EdugateApplication.isNetworkAvailable() && tagList.size() < 1) {
            showToast("正在更新数据，请稍后再试");
        } else {
            if (tagNames == null) {
                tagNames = new ArrayList<String>();
            }
            tagNames.clear();
            subTagNamesMap.clear();

            int index1 = 0;
            for (TagInfo obj1 : tagList) {
                int tagId = obj1.getId();

                tagNames.add(obj1.getName());
                // getTagList is expected to have filled a sub-tag list for every returned tag id.
                ArrayList<SubTagInfo> list = subTagMap.get(tagId);

                ArrayList<String> list2 = new ArrayList<String>();

                for (SubTagInfo obj2 : list) {
                    list2.add(obj2.getName());
                }
                // Sub-tag names are keyed by the tag's index in tagList, not by its id, so the
                // wheel indices map directly. markTree goes back to the ids through tagList.
                subTagNamesMap.put(index1, list2);
                index1++;
            }

            EdugateDialog customDialog = new EdugateDialog(getActivity(), 2);
            // Both wheels open on their first entry.
            customDialog.setFirstSelectedIndex(0);
            customDialog.setFirstWheelItems(tagNames);
            customDialog.setSecondSelectedIndex(0);
            customDialog.setSecondWheelItems(subTagNamesMap);
            customDialog.setWheelConfirmListener(new EdugateDialog.OnWheelConfirmListener() {
                @Override
                public void onWheelConfirmed(int oneSelectedIndex, int twoSelectedIndex) {
                    markTree(oneSelectedIndex, twoSelectedIndex);
                }
            });
            customDialog.showIn(getActivity());
        }
    }

    public void showDeleteMarkDialog(int aPosition) {
        selectedPosition = aPosition;
        String title = getResources().getString(R.string.delete_mark_prompt);
        String[] lists = getResources().getStringArray(R.array.delete_mark_dialog);
        ArrayList<String> listItems = new ArrayList<String>();
        for (String item : lists) {
            listItems.add(item);
        }
        EdugateDialog customDialog = new EdugateDialog(getActivity(), 0);
        customDialog.setTitle(title);
        customDialog.setListItems(listItems);
        customDialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Choice 0 closes without action; only choice 1 clears the mark.
                switch (position) {
                    case 0:
                        // Do nothing.
                        break;
                    case 1:
                        deleteMark();
                        break;
                    default:
                        break;
                }
            }
        });
        customDialog.showIn(getActivity());
    }

    private void deleteMark() {
        int targetId = 0;
        // locateSection splits the position into section 0 (unsent), 1 (database) or 2 (server
        // page) and an offset; any other section leaves targetId at 0.
        SectionPosition target = locateSection(selectedPosition);
        switch (target.section) {
            case 0:
                targetId = unreadList.get(target.offset).getId();
                break;
            case 1:
                targetId = feedList.get(target.offset).getGrowtree_id();
                break;
            case 2:
                targetId = pendingFeeds.get(target.offset).getGrowtree_id();
                break;
            default:
                break;
        }

        CommunicationFacade.putCallback(1036, this);
        CommunicationFacade.clearTreeMark(userId,
                EdugateApplication.getActionTargetValue(), targetId);
        // The row's mark is cleared at once, without waiting for the reply to callback key 1036.
        items.get(selectedPosition).setLink(null);
        setItems(items, true);
    }

    private void markTree(int aTagPostion, int aSubTagPosition) {
        // The wheel indices lead to a sub-tag id: tag index to tag id through tagList, then the
        // sub-tag list for that id, then the second index. For indices (1, 2) this is
        // subTagMap.get(tagList.get(1).getId()).get(2).
        int tagId = subTagMap.get(tagList.get(aTagPostion).getId()).get(aSubTagPosition)
                .getId();
        // The label comes from subTagNamesMap, keyed by the same tag index, so it matches the
        // chosen sub-tag.
        String tag = subTagNamesMap.get(aTagPostion).get(aSubTagPosition);
        int targetId = 0;
        SectionPosition target = locateSection(selectedPosition);
        switch (target.section) {
            case 0:
                targetId = unreadList.get(target.offset).getId();
                break;
            case 1:
                targetId = feedList.get(target.offset).getGrowtree_id();
                break;
            case 2:
                targetId = pendingFeeds.get(target.offset).getGrowtree_id();
                break;
            default:
                break;
        }
        CommunicationFacade.putCallback(1035, this);
        CommunicationFacade.markGrowTree(userId,
                EdugateApplication.getActionTargetValue(), targetId, tagId, tag);
        Log.w(TAG, "mMarkPosition = " + selectedPosition);
        Log.w(TAG, "tag = " + tag);
        // The new mark is shown at once, before the reply to callback key 1035.
        items.get(selectedPosition).setLink(tag);
        setItems(items, true);
    }

    @Override
    public void prepareIntent(Intent aIntent, int aTag) {
        aIntent.putExtra("child_id", childId);
        aIntent.putExtra("from_type", 3);
        ChildInfo child = null;
        // A missing child entry sends an empty child name.
        if (childInfoMap == null) {
            child = null;
        } else {
            child = childInfoMap.get(childId);
        }
        aIntent.putExtra("child_name", child == null ? "" : child.getChild_name());
    }

    @Override
    public void prepareTextIntent(Intent aIntent, int aResultCode) {
        // Anything but RESULT_OK publishes nothing.
        if (aResultCode == Activity.RESULT_OK) {
            // Read the necessary information.
            int childId = aIntent.getIntExtra("child_id", 0);
            String words = aIntent.getStringExtra("publish_text");
            String location = aIntent.getStringExtra("publish_position");
            double longitude = aIntent.getDoubleExtra("publish_longitude", 0);
            double latitude = aIntent.getDoubleExtra("publish_latitude", 0);
            CommunicationFacade.putCallback(1031, this);
            // Text only: no voice, length 0, voice id -1 and no pictures. All three publish paths
            // register key 1031, so their replies reach onPublishTreeResponse.
            CommunicationFacade.publishTree(userId, childId, words, null, 0,
                    -1, null, location, longitude, latitude);
        }
    }

    @Override
    public void preparePictureIntent(Intent aIntent, int aResultCode) {
        if (aResultCode == Activity.RESULT_OK) {
            // Read the necessary information.
            int childId = aIntent.getIntExtra("child_id", 0);
            String words = aIntent.getStringExtra("publish_text");
            ArrayList<String> pictureList = aIntent.getStringArrayListExtra("picture_send_list");
            String location = aIntent.getStringExtra("publish_position");
            double longitude = aIntent.getDoubleExtra("publish_longitude", 0);
            double latitude = aIntent.getDoubleExtra("publish_latitude", 0);
           
            PictureSeqsInfo pic = null;
            int picNum  =  0;
            ArrayList<PictureSeqsInfo>  pictureServiceList = new ArrayList<PictureSeqsInfo>();
            // Paths whose files no longer exist are left out of the upload.
            for (String imagePath : pictureList) {
            	pic = new PictureSeqsInfo();
            	File picFile = new File(imagePath);
                //Check if file exists
            	if (picFile.exists()) {
                pic.setPictureName(picFile.getName());
                pic.setPicture(picFile);
                //存放上传的图片集
                pictureServiceList.add(pic);     
                //增加图片的数量
                picNum ++;
            					}
            		}

            CommunicationFacade.putCallback(1031, this);
            CommunicationFacade.publishTree(userId, childId, words, null, 0,
                    -1, pictureServiceList, location, longitude, latitude);
        }
    }

    @Override
    public void prepareVoiceIntent(Intent aIntent, int aResultCode) {
        if (aResultCode == Activity.RESULT_OK) {
            // Read the necessary information.
            int childId = aIntent.getIntExtra("child_id", 0);
            String words = aIntent.getStringExtra("publish_text");
            String voiceFile = aIntent.getStringExtra("publish_voice");
            int voiceTime = aIntent.getIntExtra("publish_voice_time", 0);
            String location = aIntent.getStringExtra("publish_position");
            double longitude = aIntent.getDoubleExtra("publish_longitude", 0);
            double latitude = aIntent.getDoubleExtra("publish_latitude", 0);
            // Defaults to -1, the same voice id the text and picture paths send.
            int voiceId = aIntent.getIntExtra("publish_voice_id", -1);

            File voice = null;
            // A missing voice path publishes with a null file.
            if (voiceFile != null) {
                voice = new File(voiceFile);
            }
            CommunicationFacade.putCallback(1031, this);
            CommunicationFacade.publishTree(userId, childId, words, voice,
                    voiceTime, voiceId, null, location, longitude, latitude);
        }

    }

    @Override
    public void onPublishTreeResponse(int aStatusCode) {
        super.onPublishTreeResponse(aStatusCode);
        Log.w(TAG, "publishClassZoneContent statusType = " + aStatusCode);
        // Only success asks the server for new entries. Whatever the status, the unsent list is
        // reread and the rows rebuilt.
        if (aStatusCode == 0) {
            fetchNewRecords();
        }
        resetPinnedVoices(childId);
        setItems(buildItems(true), true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTreeListLoaded(int aStatusCode, TreeListData aTreeListData) {
        // The refresh indicator stops before the status is checked; a non-zero status changes
        // nothing else.
        endRefresh();
        Log.w(TAG, "getTreeInformatioin statusType = " + aStatusCode);
        if (aStatusCode == 0) {
            if (aTreeListData != null) {
                int targetId = EdugateApplication.getActionTargetValue();
                // A page for a different child than the current target is dropped, for example
                // when the child was switched while the request ran.
                if (aTreeListData.getChildId() == targetId) {
                    applyTreeList(aTreeListData, true);
                }
            } else {
                // A null page reloads both database sections and drops the server pages.
                applyTreeList(aTreeListData, false);
            }
        }
    }

    @Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
		super.onActivityResult(aRequestCode, aResultCode, aIntent);
        // Request codes 101, 102 and 103 route the publish result to the text, picture or voice
        // path, each of which checks the result code itself.
        switch (aRequestCode) {
            case 101:
                prepareTextIntent(aIntent, aResultCode);
                break;
            case 102:
                preparePictureIntent(aIntent, aResultCode);
                break;
            case 103:
                prepareVoiceIntent(aIntent, aResultCode);
                break;
            default:
                break;
        }
        // Code 261 returns an edited row under "record_data" plus its position; only that row is
        // replaced in the adapter, and a missing position (-1) is ignored.
        if (aRequestCode == 261 && aIntent != null) {
            FeedItem item = null;
            item = aIntent.getParcelableExtra("record_data");
            int position = aIntent.getIntExtra("position", -1);
            if (position != -1) {
                adapter.updateItem(position, item);
            }
        }
	}

    private void onResumeHook() {
    }

    private void onDestroyHook() {
    }

    @Override
    public void setLoading(boolean aLoading) {
        super.setLoading(aLoading);
    }

    @Override
    public void onClick(View aView) {
        super.onClick(aView);

        switch (aView.getId()) {
            // Both gallery views open the same gallery.
            case R.id.tree_house_galary_container:
            case R.id.tree_house_galary_logo:
                openGallery();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAlbumClick() {
        // Reads the target child fresh from the application; its entry in childInfoMap must exist
        // for the album count.
        if (childInfoMap != null && !childInfoMap.isEmpty()) {
            Intent graphIntent = new Intent(getActivity(), HubGalleryActivity.class);
            graphIntent.putExtra("album_type", 1);
            int childId = EdugateApplication.getActionTargetValue();
            graphIntent.putExtra("target_id", childId);
            graphIntent.putExtra("album_count",
                    childInfoMap.get(childId).getChild_tree_album_count());

            startActivity(graphIntent);
        }
    }

    @Override
    public int getPostId(int position) {
        int targetId = 0;
        // Same section split as deleteMark and markTree; an unknown section returns 0.
        SectionPosition target = locateSection(position);
        switch (target.section) {
            case 0:
                targetId = unreadList.get(target.offset).getId();
                break;
            case 1:
                targetId = feedList.get(target.offset).getGrowtree_id();
                break;
            case 2:
                targetId = pendingFeeds.get(target.offset).getGrowtree_id();
                break;
            default:
                break;
        }
        return targetId;
    }

    @Override
    public int getParentId() {
        return EdugateApplication.getActionTargetValue();
    }

    @Override
    public void prepareDetailIntent(int position, Intent intent) {
        super.prepareDetailIntent(position, intent);
        // Uses the same "record_data" extra name that onActivityResult reads back for request 261.
        intent.putExtra("record_data", adapter.getTreeHousePost(position));
    }

}
