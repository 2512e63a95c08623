/*
 * Shows one post held in detailsData (poster, text, pictures, voice clip, place, tag mark, likes
 * and comments) and lets the user like or unlike it, comment or reply, delete their own comments,
 * tag or untag a feed item, share it and play its voice clip. onCreate reads the intent, creates
 * the list mirrors and adapter, and then builds the views. Each onResume redraws everything from
 * detailsData. Each server action first puts this activity into CommunicationFacade under a
 * numeric key and then sends the request. A successful reply edits the lists inside detailsData,
 * and refreshLikes or refreshComments then rebuilds the views from them. Paging state
 * (commentPage) and reply state (replyMode, replyTarget, replyTargetView, editVisible) are shared
 * between the click handlers, the delayed runnables and the network callbacks.
 */
package com.mirotec.client.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDatabase;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.FavoriteGridAdapter;
import com.mirotec.client.framework.adapter.PictureGridAdapter;
import com.mirotec.client.framework.adapter.TreeHouseAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.CommentItemsData;
import com.mirotec.client.framework.object.CommentListResponseData;
import com.mirotec.client.framework.object.FavoriteInfo;
import com.mirotec.client.framework.object.FavoriteResponseData;
import com.mirotec.client.framework.object.family.SubTagInfo;
import com.mirotec.client.framework.object.family.TagInfo;
import com.mirotec.client.framework.object.response.AddCommentResponseData;
import com.mirotec.client.framework.object.response.AddFavoriteResponseData;
import com.mirotec.client.framework.object.response.CommentResponseData;
import com.mirotec.client.framework.object.response.DeleteCommentResponseData;
import com.mirotec.client.network.media.AudioCache;
import com.mirotec.client.network.media.PlaybackListener;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.AnalyticsReporter;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.CommentEditText;
import com.mirotec.client.ui.widget.CommentView;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.FeedItem;
import com.mirotec.client.ui.widget.HubInfo;
import com.mirotec.client.ui.widget.MapTextView;
import com.mirotec.client.ui.widget.MarkView;
import com.mirotec.client.ui.widget.NetworkImageView;
import com.mirotec.client.ui.widget.NoScrollGridView;
import com.mirotec.client.ui.widget.ParcelableContentItem;
import com.mirotec.client.ui.widget.PictureGridView;
import com.mirotec.client.ui.widget.RecordView;
import com.mirotec.client.ui.widget.ActionPopup;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * HubItem is the HubInfo subtype stored in detailsData. The activity is its own listener for
 * clicks, voice playback, hiding the comment box, comment-row taps, voice-play taps and
 * pull-to-refresh in both directions.
 */
public class HubDetailsActivity<HubItem extends HubInfo> extends NetworkCallbackActivity
        implements View.OnClickListener, PlaybackListener, CommentEditText.HideListener, CommentView.DetailsListener, RecordView.PlayVoiceListener,
        PullToRefreshBase.OnRefreshListener2<ScrollView> {
    private static final String TAG7 = HubDetailsActivity.class.getSimpleName();

    private PullToRefreshScrollView refreshView = null;
    private ScrollView scrollView = null;

    private NetworkImageView posterIcon = null;
    private TextView nameView = null;
    private TextView timeView = null;
    private ImageView deleteView = null;
    private TextView postText = null;
    private PictureGridView pictureGrid = null;
    private RecordView recordView = null;
    private MapTextView mapView = null;
    private CommentView commentView = null;
    /**
     * Mirrors of detailsData's comment and favorite lists. They are refilled with clear/addAll and
     * never reassigned, because likeAdapter keeps a reference to the favoriteList instance.
     */
    private List<CommentInfo> commentList;
    private List<FavoriteInfo> favoriteList;

    public LinearLayout likeLayout;
    private View likeDivider = null;
    private NoScrollGridView likeGridView;
    private FavoriteGridAdapter likeAdapter;
    /**
     * Taken from the "class_id" extra (default -1) only when detailsData is a
     * ParcelableContentItem; it is read only when reporting analytics events.
     */
    private int classId;
    /**
     * Every bind, request and callback reads this item, casting it to HubInfo or, for tag marks,
     * to FeedItem.
     */
    public HubItem detailsData = null;

    /**
     * Comes from the "voice_url" intent extra; onPlayVoice starts nothing when it is null or
     * empty.
     */
    private String voiceUrl = null;
    private PictureGridAdapter pictureAdapter = null;

    private View actionContainer = null;
    private TextView likeButton = null;
    private TextView commentButton = null;
    private TextView shareButton = null;
    private View commentEditLayout = null;
    private CommentEditText commentEdit = null;
    private TextView commentSend = null;
    /**
     * True while the open edit box is replying to a comment rather than commenting on the post;
     * sendComment reads it together with replyTargetView.
     */
    private boolean replyMode = false;
    private View replyTargetView = null;
    public InputMethodManager inputMethodManager = null;
    private boolean liked = false;
    /**
     * Set only after showCommentEdit's 500 ms delayed runnable has run, and cleared by onHide;
     * hideCommentEdit acts only while it is true.
     */
    private boolean editVisible = false;
    /**
     * Tag of the comment row last tapped. It supplies the reply hint and is the comment removed by
     * the delete dialog.
     */
    private CommentView.CommentTag replyTarget = null;
    /**
     * 0 means the next load starts from the first page. Otherwise it holds the next-page id from
     * the last comment-list reply, and pull-up sends it as moreId.
     */
    private int commentPage = 0;

    private MarkView markView = null ;
    public ActionPopup.ActionListener popupListener = null;


    private boolean voicePlaying = false;
    private AudioCache voicePlayer = null;
    /**
     * tags and tagNames share one order. subTagNames is keyed by that position, while subTagMap is
     * keyed by tag id, so markTag can reach a subtag either way.
     */
    private ArrayList<TagInfo> tags = null;
    private HashMap<Integer, ArrayList<SubTagInfo>> subTagMap = new HashMap<Integer, ArrayList<SubTagInfo>>();
    private ArrayList<String> tagNames = null;
    private HashMap<Integer, ArrayList<String>> subTagNames = new HashMap<Integer, ArrayList<String>>();


    @Override
    protected void onCreate(Bundle arg0) {
        // The order matters: onRefreshView creates likeAdapter, which onInitData then attaches to
        // the grid, and onHandleIntent has already stored voiceUrl.
        super.onCreate(arg0);

        onHandleIntent(getIntent());
        onRefreshView();
        onInitData();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        voiceUrl = intent.getStringExtra("voice_url");
    }

    @Override
    public void onRefreshView() {
        super.onRefreshView();
        // New, empty mirrors; likeAdapter is bound to this exact favoriteList instance.
        favoriteList = new ArrayList<FavoriteInfo>();
        commentList = new ArrayList<CommentInfo>();
        likeAdapter = new FavoriteGridAdapter(this, favoriteList);



        // Reads the class id only if detailsData is already a ParcelableContentItem at this point;
        // otherwise classId stays 0.
        if ( detailsData instanceof ParcelableContentItem) {
            classId = getIntent().getIntExtra("class_id", -1);
        }

    }

    @Override
    public void onInitData() {
        super.onInitData();

        setContentView(R.layout.activity_hub_record_details);

        refreshView = findViewById(R.id.refresh_view);
        refreshView.setOnRefreshListener(this);
        // The inner ScrollView is the one scrolled to reveal the comment box.
        scrollView = refreshView.getRefreshableView();

        posterIcon = findViewById(R.id.poster_icon);
        nameView = findViewById(R.id.name);
        timeView = findViewById(R.id.time);
        deleteView = findViewById(R.id.delete);
        postText = findViewById(R.id.post_text);
        pictureGrid = findViewById(R.id.picture_grid);
        recordView = findViewById(R.id.record_view);
        mapView = findViewById(R.id.map_action_map);
        commentView = findViewById(R.id.like_comment_comment);
        likeDivider = findViewById(R.id.like_divider);
        markView = findViewById(R.id.mark);

        likeGridView = (NoScrollGridView)findViewById(R.id.like_gridView);
        likeLayout = (LinearLayout) findViewById(R.id.like_layout);

        likeGridView.setAdapter(likeAdapter);

        // Both helpers look up ids in the layout that was just set, so they must run after
        // setContentView.
        initActionViews();
        initCommentEdit();
    }

    private void initActionViews() {
        actionContainer = findViewById(R.id.hub_details_action_container);
        likeButton = findViewById(R.id.hub_details_like);
        commentButton = findViewById(R.id.hub_details_comment);
        shareButton = findViewById(R.id.hub_details_share);

        likeButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // The like/comment/share bar starts visible and is hidden only while the comment box is
        // open.
        setActionVisible(true);
    }

    private void setActionVisible(boolean visible) {
        if (actionContainer != null) {
            actionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void initCommentEdit() {
        // inflate() replaces the ViewStub in the hierarchy, so this lookup works only once;
        // onInitData runs it once from onCreate.
        commentEditLayout = ((ViewStub) findViewById(R.id.hub_record_details_edit_stub)).inflate();
        commentEdit = commentEditLayout.findViewById(R.id.hub_comment_edit);
        commentSend = commentEditLayout.findViewById(R.id.hub_comment_send);
        commentSend.setOnClickListener(this);
        commentEdit.setListener(this);

        // Kept hidden until the comment button or a comment row opens it.
        commentEditLayout.setVisibility(View.GONE);
    }

    private void showCommentEdit(View view, boolean reply) {
        // hideCommentEdit returns true when the box was open and its closing has been scheduled.
        // In that case this call only closes the box, so a second tap on comment toggles it shut.
        if (!hideCommentEdit() && commentEditLayout != null && commentEdit != null) {
            replyMode = reply;
            replyTargetView = view;

            // Hides the action bar while typing; onHide brings it back.
            setActionVisible(false);


            // Cached for later calls and public, so other code can reuse the same manager.
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            }
            commentEditLayout.setVisibility(View.VISIBLE);
            commentEdit.requestFocus();
            if (replyMode) {
                // replyTarget was set by onDetailsCommentItemClick just before this call; a null
                // content gives an empty name in the hint.
                commentEdit.setHint(getString(R.string.reply_comment_to, replyTarget.content == null ? "" : replyTarget.content));
            } else {
                commentEdit.setHint(R.string.reply_comment);
            }

            CommonUtils.toggleSoftInput(inputMethodManager, commentEdit, true);

            // The 500 ms delay gives the keyboard and layout time to settle, so the getTop values
            // read below are current. editVisible becomes true only then, so a hide request within
            // that window does nothing.
            commentEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A plain comment, a missing target row, or an edit box not yet laid out (top
                    // 0) falls back to scrolling to the bottom.
                    if (!replyMode || replyTargetView == null || commentEditLayout.getTop() == 0) {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        commentEdit.requestFocus();
                    } else {
                        // scroll so the replied comment stays visible above the edit box
                        int top = replyTargetView.getTop();
                        ViewGroup parent = (ViewGroup) replyTargetView.getParent();
                        if (parent != null) {
                            top += parent.getTop();
                        }
                        // The row's top within the content minus the edit box's top, plus two row
                        // heights. Example: row top 300 in a parent at 1200 gives 1500, and with
                        // the edit box at 1800 and row height 60 the result is 1500 - 1800 + 120 =
                        // -180.
                        top = top - commentEditLayout.getTop() + replyTargetView.getHeight() * 2;

                        scrollView.smoothScrollTo(0, top);
                    }
                    editVisible = true;
                }
            }, 500);
        }
    }

    /**
     * Returns true only if the box was open. The local InputMethodManager shadows the cached
     * field.
     */
    private boolean hideCommentEdit() {
        boolean ret = false;
        if (commentEditLayout != null && editVisible) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            CommonUtils.toggleSoftInput(inputMethodManager, commentEdit, false);
            // After 300 ms the runnable restores the action bar, clears editVisible and hides the
            // box, letting the keyboard close first.
            commentEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onHide();
                    commentEditLayout.setVisibility(View.GONE);
                }
            }, 300);
            ret = true;
        }

        return ret;
    }

    /**
     * Runs on every onResume and fills the views from detailsData; it does nothing while
     * detailsData is null.
     */
    private void bindDetails() {
        if (detailsData != null) {
            posterIcon.setImagePath(detailsData.getImagePath());
            nameView.setText(detailsData.getSubmitterName());
            timeView.setText(detailsData.getSubmitTime());
            postText.setText(detailsData.getContent());
            if (detailsData.getDeletable() == 1) {
                deleteView.setVisibility(View.INVISIBLE);
            } else {
                deleteView.setVisibility(View.INVISIBLE);
            }


            // A voice flag of 0 hides the record view. Any other value shows the clip length as
            // text and sends play taps to onPlayVoice.
            if (detailsData.getVoiceFlag() == 0) {
                recordView.setVisibility(View.GONE);
            } else {
                recordView.setVisibility(View.VISIBLE);
                recordView.setTime(detailsData.getVoiceLength() + "");
                recordView.setRecordViewListener(this);
            }

            if (detailsData.getPictures() == null || detailsData.getPictures().isEmpty()) {
                pictureGrid.setVisibility(View.GONE);
            } else {
                pictureGrid.setVisibility(View.VISIBLE);
                // The picture adapter is built on the first bind only; later binds reuse it
                // without passing it the pictures again.
                if (pictureAdapter == null) {
                    pictureAdapter = new PictureGridAdapter(this);
                    pictureAdapter.setPictureInfos(detailsData.getPictures());
                    pictureAdapter.setRecord(detailsData);
                    pictureGrid.setAdapter(pictureAdapter);
                }
            }

            // An empty or missing position hides the map line; otherwise the text and coordinates
            // go to mapView.
            String place = detailsData.getPosition();
            if (place == null || place.isEmpty()) {
                mapView.setVisibility(View.GONE);
            } else {
                mapView.setVisibility(View.VISIBLE);
                mapView.setText(place);
                mapView.setLatitude(detailsData.getLatitude());
                mapView.setLongitude(detailsData.getLongitude());
            }

            Log.w(TAG7,"onResumeView TreeHouseItem mDetailsData.getClass()="+detailsData.getClass());
            // The classes are compared exactly, so a subclass of FeedItem or ParcelableContentItem
            // matches neither branch and markView's visibility is left unchanged.
            if ( detailsData.getClass().equals(FeedItem.class)) {
                Log.w(TAG7,"onResumeView TreeHouseItem +++ "+((FeedItem)detailsData).getMark() + " canedit="+((FeedItem)detailsData).canEdit());
                markView.setVisibility(View.VISIBLE);
                // Of this listener's callbacks, only onMarkClick does anything.
                markView.setListener(new TreeHouseAdapter.TreeHouseListener(){
                    @Override
                    public void onContentClick(View v) {
                    }
                    @Override
                    public void onLikeClick(View v) {

                    }

                    @Override
                    public void onCommentClick(View v) {

                    }

                    @Override
                    public void onMapClick(View v) {
                    }

                    @Override
                    public void onDeleteClick(View v) {

                    }

                    @Override
                    public void onRecordClick(View v) {

                    }

                    @Override
                    public void onMarkClick(View v) {
                        Log.w(TAG7,"onMarkClick view = "+v.getTag());
                        FeedItem r = (FeedItem) detailsData;

                        String mark = r.getMark();
                        // With no mark, the tag picker opens, filtered by what the post contains:
                        // pictures and text but no voice gives showTagDialog(1, 1, 0). With a mark
                        // already set, the delete-mark menu opens.
                        if ( mark == null || mark.isEmpty()) {
                            boolean showPhotos = r.getPictures() != null && !r.getPictures().isEmpty();
                            boolean showVoice = r.getVoiceFlag() != 0;
                            // Only an exactly empty string counts as no words; null content still
                            // gives showWords true.
                            boolean showWords = !"".equals(r.getContent());
                            showTagDialog(showPhotos?1:0, showWords?1:0, showVoice?1:0);
                        } else {
                            showMarkMenu();
                        }

                    }
                });

                // Shows the current mark; canEdit is passed along with it.
                markView.setMark( ((FeedItem)detailsData).getMark(), ((FeedItem)detailsData).canEdit());
            } else if ( detailsData.getClass().equals(ParcelableContentItem.class)) {
                Log.w(TAG7,"onResumeView ClassZoneItem +++");
                markView.setVisibility(View.GONE);
            }
            // Likes are refreshed first. Both methods set likeDivider, and refreshComments runs
            // last with freshly copied comments, so its check decides the final state.
            refreshLikes();
            refreshComments();
        }
    }


    /**
     * Item 1 of the menu removes the mark; item 0 and any other position do nothing.
     */
    public void showMarkMenu() {

        String prompt = getResources().getString(R.string.delete_mark_prompt);
        String[] items = getResources().getStringArray(R.array.delete_mark_dialog);
        ArrayList<String> itemList = new ArrayList<String>();
        for (String item : items) {
            itemList.add(item);
        }

        EdugateDialog dialog = new EdugateDialog(this, 0);
        dialog.setTitle(prompt);
        dialog.setListItems(itemList);
        dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        deleteMark();
                        break;
                }
            }
        });
        dialog.showIn(this);
    }

    /**
     * Sends the feed item's id with the user and action-target ids, then clears the mark on screen
     * at once without waiting for the reply.
     */
    private void deleteMark() {
        int dtype = ((FeedItem)detailsData).getItemId();
        // Key 1036 is registered before the request is sent.
        CommunicationFacade.putCallback(1036, this);
        CommunicationFacade.deleteMark(userId, EdugateApplication.getActionTargetValue(), dtype);
        markView.setMark(null,((FeedItem)detailsData).canEdit());
        onMarkTextChanged("");
    }

    /**
     * Called after each local mark change with the new mark name, or "" when the mark is removed;
     * it does nothing here.
     */
    public void onMarkTextChanged(String s) {

    }

    /**
     * The 0/1 flags filter the tags loaded from FamilyDatabase. The same call fills subTagMap,
     * which is cleared first so that no entries are left from an earlier opening.
     */
    public void showTagDialog(int pic, int text, int voice) {

        subTagMap.clear();
        tags = ((FamilyDatabase) getDatabase()).getTagList(pic, text, voice, subTagMap);
        // When the network is up but no tags came back, a toast is shown and no dialog opens.
        // Offline, the dialog opens even with an empty list.
        if ( EdugateApplication.isNetworkAvailable()) {

            if ( tags.size() < 1 ) {
                showToast("\u6b63\u5728\u66f4\u65b0\u6570\u636e\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                return;
            }
        }

        // tagNames is reused across openings and rebuilt from scratch each time.
        if (tagNames == null) {
            tagNames = new ArrayList<String>();
        }
        tagNames.clear();
        subTagNames.clear();
        int pos = 0;
        // Each tag id is expected to have an entry in subTagMap, because its children are iterated
        // directly. Example: tags [A(id 7), B(id 9)] give tagNames [A, B] and subTagNames {0: A's
        // children, 1: B's children}.
        for (TagInfo tag : tags) {
            int tid = tag.getId();
            tagNames.add(tag.getName());
            ArrayList<SubTagInfo> children = subTagMap.get(tid);
            ArrayList<String> names = new ArrayList<String>();
            for (SubTagInfo child : children) {
                names.add(child.getName());
            }
            subTagNames.put(pos, names);
            pos ++;
        }


        // A two-wheel picker whose second wheel follows the first wheel's position in subTagNames;
        // both wheels start at index 0.
        EdugateDialog dialog = new EdugateDialog(this, 2);

        dialog.setFirstSelectedIndex(0);
        // 一级列表
        dialog.setFirstWheelItems(tagNames);
        dialog.setSecondSelectedIndex(0);
        dialog.setSecondWheelItems(subTagNames);


        dialog.setWheelConfirmListener(new EdugateDialog.OnWheelConfirmListener() {

            @Override
            public void onWheelConfirmed(
                    int first_wheel_index, int second_wheel_index) {
                // Both wheel positions go straight to markTag, which resolves them against the
                // lists built above.
                markTag(first_wheel_index, second_wheel_index);
            }

        });


        dialog.showIn(this);
    }


    /**
     * tags and subTagNames were built in the same loop, so a wheel index lines up with both.
     * Example: first 1, second 0 resolves to tags.get(1) with id 9, then subTagMap.get(9).get(0)
     * for the id and subTagNames.get(1).get(0) for the name.
     */
    private void markTag(int first_wheel_index, int second_wheel_index) {

        ArrayList<SubTagInfo> children = subTagMap.get(tags.get(first_wheel_index).getId());
        SubTagInfo sub = children.get(second_wheel_index);
        int sid = sub.getId();
        String sname = subTagNames.get(first_wheel_index).get(second_wheel_index);
        int dtype = ((FeedItem)detailsData).getItemId();

        // Key 1035 is registered before the request is sent.
        CommunicationFacade.putCallback(1035, this);
        CommunicationFacade.markFeed(userId, EdugateApplication.getActionTargetValue(), dtype, sid, sname);
        // Like deleteMark, this shows the new mark immediately instead of waiting for the
        // server.
        markView.setMark(sname,((FeedItem)detailsData).canEdit());
        onMarkTextChanged(sname);
    }

    /**
     * Copies detailsData's favorites into the adapter's list, shows the like strip only when there
     * are any, and sets liked when the current user's id is among them.
     */
    private void refreshLikes() {
        favoriteList.clear();
        List<FavoriteInfo> list = ((HubInfo)detailsData).getFavorites();

        favoriteList.addAll(list);
        if ( !favoriteList.isEmpty() && !commentList.isEmpty()){
            likeDivider.setVisibility(View.VISIBLE);
        } else {
            likeDivider.setVisibility(View.GONE);
        }
        likeAdapter.notifyDataSetChanged();

        // liked is reset on every refresh. With no favorites it stays false, so the button shows
        // the like text.
        liked = false;
        if (favoriteList != null && !favoriteList.isEmpty()) {
            likeLayout.setVisibility(View.VISIBLE);
            int myUserId = EdugateApplication.getUserId(this);
            for (FavoriteInfo favorite : favoriteList) {
                if (favorite.getUid() == myUserId) {
                    liked = true;
                    break;
                }
            }

            if (liked) {
                likeButton.setText(R.string.like_comment_unlike);
            } else {
                likeButton.setText(R.string.like_comment_like);
            }
        } else {
            likeLayout.setVisibility(View.GONE);
            if (liked) {
                likeButton.setText(R.string.like_comment_unlike);
            } else {
                likeButton.setText(R.string.like_comment_like);
            }
        }
    }

    /**
     * Clears and rebuilds every comment row from detailsData. The local commentList shadows the
     * field, and the field is refilled only for the divider check.
     */
    private void refreshComments() {
        if (commentView != null) {
            commentView.clearComments();
            List<CommentInfo> commentList = ((HubInfo)detailsData).getComments();
            this.commentList.clear();
            this.commentList.addAll(commentList);
            if ( !favoriteList.isEmpty() && !this.commentList.isEmpty()){
                likeDivider.setVisibility(View.VISIBLE);
            } else {
                likeDivider.setVisibility(View.GONE);
            }

            if (commentList != null) {
                int index = 0;
                for (CommentInfo comment : commentList) {
                    // The tag is set before each row is added so that the row carries this
                    // comment's id, user and name. The last argument is false only for the final
                    // comment: three comments give true, true, false.
                    commentView.setCommentTag(0, comment.getComment_id(), comment.getUid(), comment.getName());
                    commentView.addRichComment(comment.getName(), comment.getTo_user(), comment.getContent(), comment.getHead(), comment.getCtime(), index != commentList.size() - 1);
                    index++;
                }
                // Row taps and long presses come back to onDetailsCommentItemClick and
                // onDetailsCommentItemLongClick.
                commentView.setDetailsListener(this);
            }
        }
    }

    private void setupTitle() {
        applyMode(16);

        setTitleRes(R.string.hub_record_details);
    }

    /**
     * Redraws from detailsData on every resume, so changes made while another screen was on top
     * are shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.w(TAG7,"parent height 1 = "+refreshView.getHeight());
        setupTitle();

        bindDetails();
    }

    /**
     * Pull-down always reloads comments from the first page.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        Log.w(TAG7, "get new");
        refreshPage(true);
    }

    /**
     * Pull-up loads the next page, unless no page id is stored yet.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        Log.w(TAG7, "get old");
        refreshPage(false);
    }

    /**
     * While commentPage is 0, both directions reload from the start. Example: with commentPage 42,
     * pull-up sends moreId 42 and pull-down resets it to 0.
     */
    private void refreshPage(boolean forceRefresh) {
        boolean refresh = false;
        if (commentPage == 0) {
            refresh = true;
        } else {
            refresh = forceRefresh;
        }
        requestComments(refresh);
    }

    private void finishRefresh() {
        if (refreshView != null) {
            refreshView.onRefreshComplete();
        }
    }

    /**
     * Registers key 1058, then requests comments for this item. A refresh resets commentPage to 0,
     * which makes onCommentListLoaded replace the list instead of appending.
     */
    private void requestComments(boolean refresh) {
        CommunicationFacade.putCallback(1058, this);

        int cat = getSourceType();

        int dtype = ((HubInfo)detailsData).getItemId();
        int moreId = 0;
        if (refresh) {
            commentPage = 0;
        } else {
            moreId = commentPage;
        }
        CommunicationFacade.requestCommentList(userId, cat, dtype, moreId);
    }

    /**
     * Status 0 is handled as success. Any other status only ends the pull-to-refresh animation,
     * which happens in every case.
     */
    @Override
    public void onCommentListLoaded(int statusCode, CommentListResponseData commentListResponseData) {
        Log.w(TAG7, "statusType = " + statusCode + " moreId ");
        if (statusCode == 0) {
            // Works on detailsData's own list. If there is none, a new list is made and stored
            // back through setComments.
            List<CommentInfo> commentList = ((HubInfo)detailsData).getComments();
            if (commentList == null) {
                commentList = new ArrayList<CommentInfo>();
            }
            // A page-0 load replaces the comments and later pages append them. Every load stores
            // the server's next-page id.
            if (commentPage == 0) {
                commentList.clear();
            }
            // The id the server returns for the next page; the next pull-up sends it.
            commentPage = commentListResponseData.getMore().getId();
            List<CommentItemsData> commentItemsDatas = commentListResponseData.getItems();
            if (commentItemsDatas != null && !commentItemsDatas.isEmpty()) {
                for (CommentItemsData item : commentItemsDatas) {
                    // Built from the comment and its user; feed_id is not set here, unlike in
                    // onCommentAdded.
                    CommentInfo comment = new CommentInfo();
                    comment.setComment_id(item.getComment().getId());
                    comment.setContent(item.getComment().getContent());
                    comment.setCtime(item.getComment().getCtime());
                    comment.setTo_user(item.getComment().getTo_user());
                    comment.setHead(item.getUser().getHead());
                    comment.setName(item.getUser().getName());
                    comment.setUid(item.getUser().getId());

                    commentList.add(comment);
                }
            }
            ((HubInfo)detailsData).setComments(commentList);

            refreshComments();
        }
        finishRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hub_comment_send:
                if (commentEdit != null) {
                    String commentString = commentEdit.getText().toString();
                    // Only a fully empty text is rejected; whitespace is not trimmed.
                    if (commentString.isEmpty()) {
                        showToastRes(R.string.plz_input_comment);
                    } else {
                        // The box is hidden before sending. hideCommentEdit leaves replyMode and
                        // replyTargetView as they are, so sendComment still sees the reply target.
                        hideCommentEdit();
                        sendComment();
                    }
                }
                break;
            case R.id.hub_details_like:
                // liked, as set by the last refreshLikes, decides between asking to unlike and
                // sending a like.
                if (liked) {
                    showUnlikeDialog();
                } else {
                    likeDetails();
                }

                // Analytics are reported only for ParcelableContentItem posts, with the classId
                // from the intent.
                if (detailsData instanceof ParcelableContentItem) {
                    AnalyticsReporter.reportEvent(this, "click_blog_like_id", classId);
                }
                break;
            case R.id.hub_details_comment:
                if (detailsData instanceof ParcelableContentItem) {
                    AnalyticsReporter.reportEvent(this, "click_blog_comment_id", classId);
                }
                // A null view and false open the box for a plain comment on the post.
                showCommentEdit(null, false);
                break;
            case R.id.hub_details_share:
                showShareDialog();
                break;
        }
    }

    /**
     * Item type 16 maps to category 0 and any other type to 1; every comment and favorite request
     * sends this value.
     */
    private int getSourceType() {
        int cat = ((HubInfo)detailsData).getType() == 16 ? 0 : 1;

        return cat;
    }

    private int getParentId() {
        return EdugateApplication.getActionTargetValue();
    }

    /**
     * In reply mode the target row's tag supplies the to and position values; a plain comment
     * sends 0 for both. The text field is not cleared here.
     */
    private void sendComment() {
        int cat = getSourceType();


        String comment = commentEdit.getText().toString();

        int to = 0;
        int position = 0;
        if (replyMode && replyTargetView != null) {
            CommentView.CommentTag tag = (CommentView.CommentTag) replyTargetView.getTag();
            to = tag.itemId;
            position = tag.position;
        }

        // Key 1053 is registered before the request is sent.
        CommunicationFacade.putCallback(1053, this);
        CommunicationFacade.addComment(userId, cat, getParentId(), ((HubInfo)detailsData).getItemId(), comment, to, position);
    }

    /**
     * Appends each comment in the reply to detailsData's list instead of reloading the page, then
     * redraws.
     */
    @Override
    public void onCommentAdded(int statusCode, AddCommentResponseData addCommentResponseData) {
        Log.w(TAG7, "statusType = " + statusCode);
        if (statusCode == 0) {

            List<CommentResponseData> list = addCommentResponseData.getData();
            List<CommentInfo> lastComments = new ArrayList<CommentInfo>();
            List<CommentInfo> origCommentList = ((HubInfo)detailsData).getComments();

            for (CommentResponseData responseData : list) {
                CommentInfo comment = new CommentInfo();
                comment.setFeed_id(addCommentResponseData.getFeedId());
                comment.setComment_id(responseData.getComment().getId());
                comment.setContent(responseData.getComment().getContent());
                comment.setCtime(responseData.getComment().getCtime());
                comment.setTo_user(responseData.getComment().getTo_user());
                comment.setHead(responseData.getUser().getHead());
                comment.setName(responseData.getUser().getName());
                comment.setUid(responseData.getUser().getId());
                origCommentList.add(comment);
            }

            refreshComments();
        }
    }

    /**
     * A null tag sends nothing. Otherwise key 1054 is registered and the tag's itemId is sent as
     * the comment id.
     */
    private void deleteComment(CommentView.CommentTag tag) {
        if (tag != null) {
            CommunicationFacade.putCallback(1054, this);

            CommunicationFacade.deleteComment(userId, getSourceType(), ((HubInfo)detailsData).getItemId(), tag.itemId);
        }
    }

    /**
     * Removes the first comment whose id equals the one in the reply. When none matches, nothing
     * is redrawn.
     */
    @Override
    public void onCommentDeleted(int statusCode, DeleteCommentResponseData deleteCommentResponseData) {
        Log.w(TAG7, "statusType = " + statusCode);
        if (statusCode == 0) {
            List<CommentInfo> commentList = ((HubInfo)detailsData).getComments();
            CommentInfo targetInfo = null;
            for (CommentInfo commentInfo : commentList) {
                if (commentInfo.getComment_id() == deleteCommentResponseData.getCommentId()) {
                    targetInfo = commentInfo;
                    break;
                }
            }


            if (targetInfo != null) {
                commentList.remove(targetInfo);
                refreshComments();
            }
        }
    }

    /**
     * The feed id comes from the application's action-target value, and the item id from
     * detailsData.
     */
    private void likeDetails() {

        int feedId = EdugateApplication.getActionTargetValue();


        CommunicationFacade.putCallback(1055, this);

        CommunicationFacade.addFavorite(userId, getSourceType(), feedId, ((HubInfo)detailsData).getItemId());
    }

    /**
     * Appends each favorite in the reply to detailsData's list; refreshLikes then finds the user's
     * id and switches the button to unlike.
     */
    @Override
    public void onFavoriteAdded(int statusCode, AddFavoriteResponseData addFavoriteResponseData) {
        Log.w(TAG7, "statusType = " + statusCode);
        if (statusCode == 0) {

            List<FavoriteResponseData> list = addFavoriteResponseData.getData();
            List<FavoriteInfo> favoriteList = ((HubInfo)detailsData).getFavorites();
            for (FavoriteResponseData responseData : list) {
                FavoriteInfo favoriteInfo = new FavoriteInfo();
                favoriteInfo.setFeed_id(addFavoriteResponseData.getFeedId());
                favoriteInfo.setUid(responseData.getId());
                favoriteInfo.setHead(responseData.getHead());

                favoriteList.add(favoriteInfo);
            }

            refreshLikes();
        }
    }

    /**
     * Item 1 of the dialog sends the unlike request; item 0 does nothing.
     */
    private void showUnlikeDialog() {
        String[] items = getResources().getStringArray(R.array.delete_classzone_item_dialog);
        ArrayList<String> itemList = new ArrayList<String>();
        for (String item : items) {
            itemList.add(item);
        }

        EdugateDialog dialog = new EdugateDialog(this, 0);
        dialog.setTitle("删除赞，会删除相应积分，确认删除吗");
        dialog.setListItems(itemList);
        dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int position) {
                Log.w(TAG7, "onItemSelected position = " + position);
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        // The outer instance is named explicitly because this code runs inside the
                        // anonymous listener.
                        CommunicationFacade.putCallback(1056, HubDetailsActivity.this);
                        CommunicationFacade.deleteFavorite(userId, getSourceType(), ((HubInfo)detailsData).getItemId());
                        break;
                }
            }
        });
        dialog.showIn(this);
    }

    /**
     * Removes the favorite with the current user's id; the loop has no break, so when several
     * match, the last one is removed.
     */
    @Override
    public void onFavoriteDeleted(int statusCode, int fid) {
        Log.w(TAG7, "statusType = " + statusCode);
        if (statusCode == 0) {
            int myUserId = EdugateApplication.getUserId(this);
            List<FavoriteInfo> favorites = ((HubInfo)detailsData).getFavorites();
            FavoriteInfo target = null;
            for (FavoriteInfo favorite : favorites) {
                if (myUserId == favorite.getUid()) {
                    target = favorite;
                }
            }

            if (target != null) {
                favorites.remove(target);
                refreshLikes();
            }
        }
    }

    /**
     * The share dialog receives detailsData itself.
     */
    private void showShareDialog() {


        EdugateDialog dialog = new EdugateDialog(this, 4);
        dialog.setFeedData( ((HubInfo)detailsData));
        dialog.showIn(this);
    }

    /**
     * Called from CommentEditText's hide listener and from hideCommentEdit's delayed runnable; it
     * restores the action bar and marks the box closed.
     */
    @Override
    public void onHide() {
        setActionVisible(true);
        editVisible = false;
    }

    /**
     * Remembers the tapped row. If its tag's position equals the current user id, the delete
     * dialog opens; otherwise a reply to that row starts.
     */
    @Override
    public void onDetailsCommentItemClick(View view) {
        Log.w(TAG7, "comment item click");
        replyTarget = (CommentView.CommentTag) view.getTag();
        if (replyTarget.position == EdugateApplication.getUserId(this)) {
            showDeleteCommentDialog();
        } else {
            showCommentEdit(view, true);
        }
    }

    /**
     * Item 1 of the dialog deletes replyTarget; item 0 does nothing.
     */
    private void showDeleteCommentDialog() {
        String prompt = getResources().getString(R.string.delete_comment_prompt);
        String[] items = getResources().getStringArray(R.array.delete_comment_dialog);
        ArrayList<String> itemList = new ArrayList<String>();
        for (String item : items) {
            itemList.add(item);
        }

        EdugateDialog dialog = new EdugateDialog(this, 0);
        dialog.setTitle(prompt);
        dialog.setListItems(itemList);
        dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        deleteComment(replyTarget);
                        break;
                }
            }
        });
        dialog.showIn(this);
    }

    /**
     * Passes 48 for rows whose tag position equals the current user id and 16 for all others.
     */
    public void onDetailsCommentItemLongClick(View view) {
        CommentView.CommentTag tag = (CommentView.CommentTag) view.getTag();
        showPopupMenu(view, 0, tag.position == EdugateApplication.getUserId(this) ? 48 : 16);

    }

    private void showPopupMenu(View view, int style, int flags) {
        ActionPopup popup = new ActionPopup(this);
        popup.configure(style, flags);
        popup.setListener(getPopupListener());
        popup.showAt(view);
    }

    /**
     * Created on first use and reused afterwards; each of its callbacks is empty.
     */
    private ActionPopup.ActionListener getPopupListener() {
        if (popupListener == null) {
            popupListener = new ActionPopup.ActionListener() {

                @Override
                public void onUnlikeClick(View v) {

                }

                @Override
                public void onShareClick(View v) {
                }

                @Override
                public void onForbidClick() {
                }

                @Override
                public void onDeleteClick(View replyView) {
                }

                @Override
                public void onCopyClick() {
                }

                @Override
                public void onLikeClick(View v) {

                }

                @Override
                public void onCommentClick(View replyView) {

                }
            };
        }
        return popupListener;
    }


    /**
     * Toggles playback. When starting, it gets an AudioCache for the clip length with this
     * activity as listener, and plays only if voiceUrl is non-empty; otherwise the playing state
     * stays set until the next tap.
     */
    @Override
    public void onPlayVoice(View v) {
        if (!voicePlaying) {
            voicePlaying = true;
            recordView.setPlayStatus(true);
            voicePlayer = null;
            voicePlayer = AudioCache.getInstance(this, this, 0L, ((HubInfo)detailsData).getVoiceLength());
            voicePlayer.setup(this, this, 0L, ((HubInfo)detailsData).getVoiceLength());

            Log.w(TAG7, "voiceUrl = " + voiceUrl);
            if (voiceUrl != null && !voiceUrl.isEmpty()) {
                voicePlayer.playUrl(voiceUrl);
            }
        } else {
            voicePlaying = false;
            recordView.setPlayStatus(false);
            stopVoice();
        }
    }

    /**
     * Does nothing if playback was never started.
     */
    private void stopVoice() {
        if (voicePlayer != null) {
            voicePlayer.stopPlayback();
        }
    }

    /**
     * Playback is stopped before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        voicePlaying = false;
        stopVoice();
        super.onDestroy();
    }

    @Override
    public void onBufferReady() {

    }

    /**
     * Resets the state when a clip ends, so the next tap starts playback again instead of stopping
     * it.
     */
    @Override
    public void onPlaybackComplete() {
        voicePlaying = false;
        recordView.setPlayStatus(false);
    }

}
