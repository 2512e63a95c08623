/*
 * Shows a pull-to-refresh feed of posts through an adapter of type V, whose rows map onto three
 * voice lists (pinned, new, old), and handles what users do on a post: voice playback, likes,
 * comments, replies, deletes, sharing and publishing. Pull gestures go through loadRecords to
 * fetchNewRecords or fetchOldRecords, which here only set the refreshing flag until endRefresh
 * clears it. The loading, intent-preparing and id-lookup hooks are empty or return -1 in this
 * class. Comment, like and delete requests register this fragment with
 * CommunicationFacade.putCallback before sending, and the matching callbacks update the adapter
 * only on status 0. The comment box comes from a view stub inflated in onRefreshView, is shown by
 * showCommentBox and hidden by hideCommentBox, and commentFocused records whether it is open.
 */
package com.mirotec.client.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ClassZoneAdapter;
import com.mirotec.client.framework.adapter.PostListAdapter;
import com.mirotec.client.framework.adapter.TreeHouseAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.FavoriteInfo;
import com.mirotec.client.framework.object.FavoriteResponseData;
import com.mirotec.client.framework.object.response.AddCommentResponseData;
import com.mirotec.client.framework.object.response.AddFavoriteResponseData;
import com.mirotec.client.framework.object.response.CommentResponseData;
import com.mirotec.client.framework.object.response.DeleteCommentResponseData;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.media.AudioCache;
import com.mirotec.client.network.media.PlaybackListener;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.operation.PublishContentActivity;
import com.mirotec.client.ui.util.AnalyticsReporter;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.ActionPopup;
import com.mirotec.client.ui.widget.CommentEditText;
import com.mirotec.client.ui.widget.CommentView;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.HubInfo;
import com.mirotec.client.ui.widget.HubListView;
import com.mirotec.client.ui.widget.HubRefreshView;
import com.mirotec.client.ui.widget.IconTextItem;
import com.mirotec.client.ui.widget.TitlePopup;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * K is the element type of feedList and pendingFeeds; V is the adapter that draws the rows and
 * reports post actions back through PostActionListener.
 */
public class HubListFragment<K, V extends PostListAdapter> extends NetworkCallbackFragment
        implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        PostListAdapter.PostActionListener, PlaybackListener, CommentEditText.HideListener,
        TitlePopup.TitleSelectListener, HubListView.HubHeaderActionListener,
        PullToRefreshBase.OnRefreshListener2<HubListView>{

    private static final String TAG = HubListFragment.class.getSimpleName();
    /**
     * onPause and onPlaybackComplete accept a null adapter, but the post action handlers use it
     * directly, so it has to be assigned before the list delivers clicks.
     */
    public V adapter;
    public InputMethodManager inputMethodManager = null;
    /**
     * Stays -1 until setContentType. Value 1 selects the tree house detail screen and layout
     * walks, 0 selects the class zone detail screen and suppresses the send menu, and
     * getSourceType maps every value except 1 to 0.
     */
    private int contentType = -1;
    public HubRefreshView refreshView = null;
    public HubListView listView = null;

    private View commentContainer = null;
    private CommentEditText commentEdit = null;
    private TextView sendButton = null;

    /**
     * Set to true only 500 ms after showCommentBox runs and cleared in onHide; hideCommentBox does
     * nothing while it is false.
     */
    private boolean commentFocused = false;
    /**
     * One index shared by the item menu, the map popup and the unlike dialog;
     * showDeleteCommentDialog also stores a comment's typeId here, so the last writer wins.
     */
    public int selectedPosition = 0;

    /**
     * The three listeners are created lazily on first use and then reused, so their bodies must
     * read shared fields such as selectedPosition and selectedTag instead of capturing values.
     */
    public EdugateDialog.OnItemSelectListener itemMenuListener = null;
    public EdugateDialog.OnItemSelectListener deleteMenuListener = null;
    public ActionPopup.ActionListener commentActionListener = null;

    /**
     * A null or empty list makes loadRecords fetch from the start whatever the gesture;
     * resetNewVoices sets it back to null.
     */
    public ArrayList<K> feedList = null;
    /**
     * locateSection numbers rows in the order pinnedVoices, newVoices, oldVoices, so row indexes
     * depend on the sizes of the first two lists.
     */
    public ArrayList<VoiceInfo> newVoices = null;
    public ArrayList<VoiceInfo> pinnedVoices = null;
    /**
     * pendingFeeds and oldVoices are the two lists emptied by clearPending.
     */
    public ArrayList<K> pendingFeeds = null;
    public ArrayList<VoiceInfo> oldVoices = null;

    private View progressView = null;
    private TextView loadMoreView = null;

    private TextView headerView = null;
    private TextView footerView = null;
    private TextView emptyTextView = null;
    private ImageView hintImage = null;
    private TitlePopup sendMenu = null;

    /**
     * Guards fetchNewRecords and fetchOldRecords against overlapping loads; endRefresh is the only
     * place it goes back to false.
     */
    public boolean refreshing = false;
    /**
     * Replaced on each playVoice call and dropped in onDestroy.
     */
    public AudioCache voicePlayer = null;
    /**
     * Holds the CommentTag of the last comment pressed, long-pressed or deleted from a popup; the
     * delete-comment dialog reads it when an item is chosen.
     */
    private Object selectedTag = null;
    /**
     * Kept so onResume can still reach a share dialog that is showing when the fragment resumes.
     */
    private EdugateDialog optionsDialog = null;
    /**
     * Sent as class_id to the class zone detail screen and as the value of the analytics events.
     */
    private int targetId = -1;

    /**
     * Result of locateSection: section is 0 for pinned, 1 for new and 2 for old, and offset
     * indexes into that section's list.
     */
    public static class SectionPosition {
        public int section;
        public int offset;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w(TAG, "onCreateView");
        // The root view is kept across view recreation. A view can have only one parent, so it is
        // detached from the old container before it is returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hub, container, false);
            // Runs only on first inflation. A ViewStub removes itself from the layout when
            // inflated, so wiring the views a second time would no longer find the comment stub.
            onRefreshView();
        } else {
            final ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Empty hook called on every onResume.
     */
    public void loadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
        // If the share dialog is still showing when the fragment resumes, it reports completion
        // for userId and closes one second later. The inner null check is needed because onDestroy
        // can clear optionsDialog during that second.
        if (optionsDialog != null && optionsDialog.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (optionsDialog != null) {
                        optionsDialog.onShareComplete(userId);
                        optionsDialog.dismiss();
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onRefreshView() {
        super.onRefreshView();
        // initSendMenu reads contentType once here, so the type must be set before the view is
        // first created for the menu to match it.
        initSendMenu();
        // Clicks on the action bar right button arrive in onClick under
        // action_bar_button_right_container and open the send menu.
        setActivityRightClickListener(this);
        refreshView = (HubRefreshView) rootView.findViewById(R.id.hub_refresh_view);
        listView = (HubListView) refreshView.getRefreshableView();
        listView.setHeaderActionListener(this);
        listView.setOnItemClickListener(this);
        refreshView.setOnRefreshListener(this);
        // The touch listener lets a touch on the list close an open comment box; see onTouch.
        listView.setOnTouchListener(this);
        // The stub can be inflated once only; later code uses commentContainer and never looks the
        // stub up again.
        commentContainer = ((ViewStub) rootView.findViewById(R.id.hub_comment_edit_stub)).inflate();
        commentEdit = (CommentEditText) commentContainer.findViewById(R.id.hub_comment_edit);
        sendButton = (TextView) commentContainer.findViewById(R.id.hub_comment_send);
        sendButton.setOnClickListener(this);
        commentEdit.setListener(this);
        // Hidden until showCommentBox; hideCommentBox hides it again after a delay.
        commentContainer.setVisibility(View.GONE);
    }

    private void initSendMenu() {
        if (getContentType() != 0) {
            sendMenu = new TitlePopup(getActivity(),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (sendMenu != null) {
                // The item ids 1, 4 and 2 are the values onItemSelected switches on to choose
                // text, picture or voice publishing.
                sendMenu.addItem(new IconTextItem(getActivity(), R.string.hub_send_text,
                        R.drawable.classzone_send_text, 1));
                sendMenu.addItem(new IconTextItem(getActivity(), R.string.hub_send_picture,
                        R.drawable.classzone_send_pic, 4));
                sendMenu.addItem(new IconTextItem(getActivity(), R.string.hub_send_voice,
                        R.drawable.classzone_send_voice, 2));
                sendMenu.setSelectListener(this);
            }
        }
    }

    /**
     * Does nothing when no menu was built, that is when contentType was 0 at view creation or
     * before onRefreshView. This class's onItemSelected ignores any id other than 1, 2 and 4.
     */
    public void addSendMenuItem(IconTextItem item) {
        if (sendMenu != null) {
            sendMenu.addItem(item);
        }
    }

    /**
     * Removes by the item id given to IconTextItem; passing 4, for example, drops the picture
     * entry.
     */
    public void removeSendMenuItem(int id) {
        if (sendMenu != null) {
            sendMenu.removeItem(id);
        }
    }

    /**
     * Changes nothing unless both progressView and hintImage are set.
     */
    private void setHintVisible(boolean visible) {
        if (progressView != null && hintImage != null) {
            if (visible) {
                hintImage.setVisibility(View.VISIBLE);
            } else {
                hintImage.setVisibility(View.GONE);
            }
        }
    }

    public void setEmptyVisible(boolean visible) {
        if (emptyTextView != null) {
            emptyTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Empty hook.
     */
    public void onRefreshStart() {}

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            if (adapter.getPlayingPosition() != -1 && voicePlayer != null) {
                voicePlayer.stopPlayback();
            }
            adapter.setPlayingPosition(-1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing optionsDialog lets the delayed task posted in onResume find null and skip the
        // dialog.
        voicePlayer = null;
        optionsDialog = null;
    }

    /**
     * Empties the new section, reusing the list if it exists, and nulls feedList so the next
     * loadRecords fetches from the start. The flag argument is not read.
     */
    public void resetNewVoices(int flag) {
        feedList = null;
        if (newVoices == null) {
            newVoices = new ArrayList<VoiceInfo>();
        } else {
            newVoices.clear();
        }
    }

    /**
     * Empties the pinned section in place, or creates it if it is null; feedList is left
     * unchanged.
     */
    public void resetPinnedVoices(int flag) {
        if (pinnedVoices == null) {
            pinnedVoices = new ArrayList<VoiceInfo>();
        } else {
            pinnedVoices.clear();
        }
    }

    public void onDataChanged(Object voices) {}

    /**
     * Clears only the older data, pendingFeeds and oldVoices; the pinned and new sections keep
     * their rows.
     */
    public void clearPending() {
        if (pendingFeeds != null) {
            pendingFeeds.clear();
        }
        if (oldVoices != null) {
            oldVoices.clear();
        }
    }

    public void fetchNewRecords() {
        // While refreshing is true, repeated calls do nothing. Only endRefresh clears the flag.
        if (!refreshing) {
            Log.w(TAG, "getNewRecords()");
            refreshing = true;
        }
    }

    /**
     * Uses the same refreshing flag as fetchNewRecords, so a pending newer-page load also blocks
     * an older-page load and the other way round.
     */
    public void fetchOldRecords() {
        if (!refreshing) {
            Log.w(TAG, "getOldRecords()");
            refreshing = true;
        }
    }

    /**
     * Called before content_type is added, so any content_type an override puts here is
     * overwritten by the caller.
     */
    public void prepareIntent(Intent intent, int classId) {}

    /**
     * Each publish path pairs a content type with a request code: text is 1 with 101, picture 2
     * with 102 and voice 3 with 103.
     */
    public void publishText() {
        Intent intent = new Intent(getActivity(), PublishContentActivity.class);
        prepareIntent(intent, -1);
        intent.putExtra("content_type", 1);
        startActivityForResult(intent, 101);
    }

    /**
     * Keeps the caller's extras and only redirects the intent to PublishContentActivity, then adds
     * the same extras as publishText.
     */
    public void startPublishText(Intent intent) {
        intent.setClass(getActivity(), PublishContentActivity.class);
        prepareIntent(intent, -1);
        intent.putExtra("content_type", 1);
        startActivityForResult(intent, 101);
    }

    public void prepareTextIntent(Intent intent, int id) {}

    public void publishPicture() {
        Intent intent = new Intent(getActivity(), PublishContentActivity.class);
        prepareIntent(intent, -1);
        intent.putExtra("content_type", 2);
        startActivityForResult(intent, 102);
    }

    public void startPublishPicture(Intent intent) {
        intent.setClass(getActivity(), PublishContentActivity.class);
        prepareIntent(intent, -1);
        intent.putExtra("content_type", 2);
        startActivityForResult(intent, 102);
    }

    public void preparePictureIntent(Intent intent, int id) {}

    public void publishVoice() {
        Intent intent = new Intent(getActivity(), PublishContentActivity.class);
        prepareIntent(intent, -1);
        intent.putExtra("content_type", 3);
        startActivityForResult(intent, 103);
    }

    public void startPublishVoice(Intent intent) {
        intent.setClass(getActivity(), PublishContentActivity.class);
        prepareIntent(intent, -1);
        intent.putExtra("content_type", 3);
        startActivityForResult(intent, 103);
    }

    public void prepareVoiceIntent(Intent intent, int id) {}

    /**
     * Only records the index and builds the listener once; no dialog is shown here. The listener
     * reads selectedPosition when an item is chosen, so the most recent call decides which row
     * item 1 deletes, and other items are ignored.
     */
    public void prepareItemMenu(int index) {
        selectedPosition = index;
        if (itemMenuListener == null) {
            itemMenuListener = new EdugateDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(int pos) {
                    Log.w(TAG, "onItemSelected position = " + pos);
                    switch (pos) {
                        case 1:
                            deleteItem(selectedPosition);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Shows the box, focuses it and opens the soft keyboard, then 500 ms later scrolls row pos + 1
     * so its top sits offset pixels above the box's top. With the box top at 900 and an offset of
     * 300, the row top lands at 600, and a 300-pixel row then ends right at the box.
     */
    private void showCommentBox(final int pos, final int offset) {
        if (commentContainer != null && commentEdit != null && listView != null) {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            commentContainer.setVisibility(View.VISIBLE);
            commentEdit.requestFocus();
            CommonUtils.toggleSoftInput(inputMethodManager, commentEdit, true);
            // The delay means commentContainer.getTop() is read after the box has become visible
            // and the keyboard has opened, not before.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.w(TAG, "comment position = " + pos);
                    listView.setSelectionFromTop(pos + 1, commentContainer.getTop() - offset);
                    // Only after this point will a touch or tap close the box; touches during the
                    // first 500 ms leave it open.
                    commentFocused = true;
                }
            }, 500);
        }
    }

    // Maps a list position to its section (0 pinned, 1 new, 2 old) and the offset inside it.
    public SectionPosition locateSection(int index) {
        // Returns null for a negative index, for an index at or past the adapter count, or when
        // pinned and new are both empty, because the old branch needs sectionOffset above 0. With
        // 2 pinned and 3 new, index 1 gives (0, 1), index 3 gives (1, 1) and index 6 gives (2, 1).
        SectionPosition position = null;
        // With no adapter the upper bound is not checked at all.
        if (index >= 0 && (adapter == null || index < adapter.getCount())) {
            int sectionOffset = 0;
            int newSize = 0, pinnedSize = 0;
            if (pinnedVoices == null) {
                pinnedSize = 0;
            } else {
                pinnedSize = pinnedVoices.size();
            }
            if (newVoices == null) {
                newSize = 0;
            } else {
                newSize = newVoices.size();
            }
            sectionOffset = pinnedSize + newSize;
            position = new SectionPosition();
            if (index < pinnedSize) {
                position.section = 0;
                position.offset = index;
            } else if (index >= pinnedSize && index < (pinnedSize + newSize)) {
                position.section = 1;
                position.offset = index - pinnedSize;
            } else if (index >= sectionOffset && sectionOffset > 0) {
                position.section = 2;
                position.offset = index - sectionOffset;
            } else {
                position = null;
            }
        }
        return position;
    }

    /**
     * Empty hook reached from item 1 of the item menu.
     */
    public void deleteItem(int position) {}

    public void removeItem(int pos) {}

    /**
     * Returns -1 here, which means no position.
     */
    public int findItemPosition(int id) {
        return -1;
    }

    /**
     * Without any loaded feeds a pull-up is treated as a pull-down, since there is no last item to
     * page back from.
     */
    public void loadRecords(boolean fromStart) {
        if (feedList == null || feedList.isEmpty()) {
            fromStart = true;
        }
        if (fromStart) {
            fetchNewRecords();
        } else {
            fetchOldRecords();
        }
    }

    /**
     * Must run when every load ends; until it does, fetchNewRecords and fetchOldRecords ignore
     * every call.
     */
    public void endRefresh() {
        Log.w(TAG, "endRefresh()");
        refreshing = false;
        if (refreshView != null) {
            refreshView.onRefreshComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<HubListView> hubListViewPullToRefreshBase) {
        loadRecords(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<HubListView> hubListViewPullToRefreshBase) {
        loadRecords(false);
    }

    @Override
    public void onClick(View v) {
        // The right-button case casts the activity to BaseActivity to get the action bar view that
        // anchors the menu.
        switch (v.getId()) {
            case R.id.action_bar_button_right_container:
                if (sendMenu != null) {
                    sendMenu.showAtRight(((BaseActivity) getActivity()).getActionBarView());
                }
                break;
            case R.id.hub_send_text:
                setHintVisible(true);
                publishText();
                break;
            case R.id.hub_send_pictures:
                setHintVisible(true);
                publishPicture();
                break;
            case R.id.hub_send_voice:
                setHintVisible(true);
                publishVoice();
                break;
            case R.id.hub_select_new_type:
                setHintVisible(false);
                // The type chooser opens only for contentType 1. It sends its extra clicks back to
                // this method, and its dismissal shows the hint again.
                if (contentType == 1) {
                    EdugateDialog dialog = new EdugateDialog(getActivity(), 3);
                    dialog.setExtraClickListener(this);
                    dialog.setDismissCallback(new EdugateDialog.OnDismissCallback() {
                        @Override
                        public void onDismissed() {
                            setHintVisible(true);
                        }
                    });
                    dialog.showIn(getActivity());
                }
                break;
            case R.id.hub_comment_send:
                sendComment();
                break;
            default:
                break;
        }
    }

    /**
     * Empty text shows a toast and keeps the box open; text made only of spaces is not empty here
     * and is sent.
     */
    private void sendComment() {
        if (commentEdit != null) {
            if (commentEdit.getText().toString().isEmpty()) {
                showToastRes(R.string.plz_input_comment);
            } else {
                Log.w(TAG, "comment = " + commentEdit.getText().toString());
                // The box hides after a 300 ms delay and its text is not cleared, so submitComment
                // still reads the typed content.
                hideCommentBox();
                submitComment();
            }
        }
    }

    @Override
    public void onDeleteClick(View view) {
        int position = (Integer)view.getTag();
        Log.w(TAG, "onDeleteClick position = " + position);
        prepareItemMenu(position);
    }

    @Override
    public void onContentClick(View view) {
        int position = (Integer)view.getTag();
        if (position == adapter.getPlayingPosition()) {
            stopVoice();
            ((ImageView)view).setImageResource(R.drawable.voice_play_1);
        } else {
            Log.w(TAG, "onPlayVoice position = " + position);
            SectionPosition section = locateSection(position);
            if (section != null) {
                VoiceInfo voice = null;
                switch (section.section) {
                    case 0:
                        voice = pinnedVoices.get(section.offset);
                        break;
                    case 1:
                        voice = newVoices.get(section.offset);
                        break;
                    case 2:
                        voice = oldVoices.get(section.offset);
                        break;
                }
                if (voice != null) {
                    // A false return, from a missing or empty URL, clears the playing marker so no
                    // row shows as playing.
                    if (playVoice(voice)) {
                        adapter.setPlayingPosition(position);
                    } else {
                        adapter.setPlayingPosition(-1);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Does not notify the adapter; onContentClick updates the tapped icon directly instead.
     */
    private void stopVoice() {
        if (voicePlayer != null) {
            voicePlayer.stopPlayback();
        }
        adapter.setPlayingPosition(-1);
    }

    /**
     * Any current playback is stopped before the URL is checked, so tapping a row without audio
     * still silences the previous one. True means a play request was issued, not that sound has
     * started.
     */
    private boolean playVoice(VoiceInfo voice) {
        boolean success = false;
        if (voicePlayer != null) {
            voicePlayer.stopPlayback();
        }
        String url = voice.getVoice_url();
        if (url != null && !url.isEmpty()) {
            success = true;
            voicePlayer = null;

            // A player is obtained from getInstance and then set up with the same arguments before
            // playUrl; the 0L argument is passed in both calls.
            voicePlayer = AudioCache.getInstance(getActivity(), this, 0L,
                    voice.getVoice_second());
            voicePlayer.setup(getActivity(), this, 0L, voice.getVoice_second());
            voicePlayer.playUrl(url);
        }
        return success;
    }

    @Override
    public void onBufferReady() {}

    @Override
    public void onPlaybackComplete() {
        if (adapter != null) {
            adapter.setPlayingPosition(-1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCommentClick(View view) {
        if (!hideCommentBox()) {
            if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    CommentView.CommentTag tag = (CommentView.CommentTag) view.getTag();
                    final int position = tag.typeId;
                    if (tag.position == EdugateApplication.getUserId(getActivity())) {
                        selectedTag = tag;
                        showDeleteCommentDialog(tag.typeId);
                    } else {
                        // Hides the tab widget and progress view while the box is open; onHide
                        // shows them again with setLoading(true).
                        setLoading(false);
                        // Adds the tops of the comment's ancestors, two levels for contentType 1
                        // and one level otherwise, to get the comment's distance from the top of
                        // its row. With a parent top of 40 and an ancestor top of 200, offset is
                        // 240; a 30-pixel comment at top 10 gives finalOffset 280, so
                        // showCommentBox puts the bottom of the pressed comment at the box's top.
                        int top = parent.getTop();
                        int offset = 0;
                        if (contentType == 1) {
                            ViewGroup ancestor = (ViewGroup) parent.getParent();
                            int pTop = ancestor == null ? 0 : ancestor.getTop();
                            top += pTop;
                            ancestor = (ViewGroup) ancestor.getParent();
                            pTop = ancestor == null ? 0 : ancestor.getTop();
                            top += pTop;
                            offset = top;
                        } else {
                            ViewGroup ancestor = (ViewGroup) parent.getParent();
                            int pTop = ancestor == null ? 0 : ancestor.getTop();
                            offset = top + pTop;
                        }
                        Log.w(TAG, "onCommentItemClick position = " + view.getHeight() + " parent top = " + offset);
                        final int finalOffset = offset + view.getHeight()
                                + view.getTop();
                        if (commentEdit != null) {
                            // A CommentTag on the edit text makes submitComment send a reply with
                            // the tag's item id and originator; the hint quotes the replied text,
                            // or "" when it is null.
                            commentEdit.setTag(tag);
                            commentEdit.setText("");
                            commentEdit.setHint(getString(R.string.reply_comment_to,
                                    tag.content == null ? "" :
                                            tag.content));
                        }
                        showCommentBox(position, finalOffset);
                    }
                }
            }
        }
    }

    @Override
    public void onMapClick(View view) {
        if (!hideCommentBox()) {
            selectedPosition = (Integer) view.getTag();
            showPopup(view, 1, adapter.isLiked(selectedPosition) ? 14 : 13);
        }
    }

    @Override
    public void onHide() {
        setLoading(true);
        commentFocused = false;
    }

    /**
     * Returns true only when the box was open, and callers then treat the event as used. The
     * container hides 300 ms after the keyboard closes, and commentFocused stays true until then,
     * so another call in that window posts a second hide.
     */
    private boolean hideCommentBox() {
        boolean disappeared = false;
        if (commentContainer != null && commentFocused) {
            CommonUtils.toggleSoftInput((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), commentEdit, false);
            commentEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onHide();
                    commentContainer.setVisibility(View.GONE);
                }
            }, 300);
            disappeared = true;
        }
        return disappeared;
    }

    @Override
    public void onLikeClick(View view) {
        Log.w(TAG, "onAllCommentClick position = " + view.getTag());
        int position = (Integer) view.getTag();
        openDetail(position);
    }

    /**
     * The voice URL comes from whichever section the row belongs to. contentType values other than
     * 0 and 1 open nothing, and class_id is added only for 0.
     */
    private void openDetail(int position) {
        String url = "";
        SectionPosition section = locateSection(position);
        if (section == null) {
            return;
        }
        switch (section.section) {
            case 0:
                url = pinnedVoices.get(section.offset).getVoice_url();
                break;
            case 1:
                url = newVoices.get(section.offset).getVoice_url();
                break;
            case 2:
                url = oldVoices.get(section.offset).getVoice_url();
                break;
        }
        Intent intent = null;
        if (contentType == 1) {
            intent = new Intent(getActivity(), HubTreeHouseDetailsActivity.class);
        } else if (contentType == 0) {
            intent = new Intent(getActivity(), HubClassZoneDetailsActivity.class);
            intent.putExtra("class_id", targetId);
        }
        if (intent != null) {
            // prepareDetailIntent runs first, so the voice_url and position extras put after it
            // replace any of the same name it sets.
            prepareDetailIntent(position, intent);
            if (url != null) {
                intent.putExtra("voice_url", url);
            }
            intent.putExtra("position", position);
            startActivityForResult(intent, 261);
        }
    }

    public void prepareDetailIntent(int index, Intent intent) {}

    /**
     * Built once and shared by every popup, so each callback reads the row index or CommentTag
     * from the view passed in. The copy and forbid callbacks do nothing.
     */
    private ActionPopup.ActionListener getCommentActionListener() {
        if (commentActionListener == null) {
            commentActionListener = new ActionPopup.ActionListener() {
                @Override
                public void onShareClick(View view) {
                    final int position = (Integer) view.getTag();
                    showOptionsDialog(position);
                }

                @Override
                public void onCopyClick() {

                }

                @Override
                public void onDeleteClick(View view) {
                    // Popup deletion sends the request at once, with no confirmation, unlike the
                    // dialog in showDeleteCommentDialog.
                    selectedTag = view.getTag();
                    CommentView.CommentTag commentTag = (CommentView.CommentTag) selectedTag;
                    deleteComment(commentTag);
                }

                @Override
                public void onForbidClick() {

                }

                @Override
                public void onLikeClick(View view) {
                    Log.w(TAG, "addLike position = " + view.getTag());
                    int position = (Integer) view.getTag();
                    likeFeed(position);
                    if (adapter instanceof ClassZoneAdapter) {
                        AnalyticsReporter.reportEvent(getActivity(), "click_blog_like_id",
                                targetId);
                    } else if (adapter instanceof TreeHouseAdapter) {
                    }
                }

                @Override
                public void onCommentClick(View view) {
                    if (view != null) {
                        if (commentEdit != null) {
                            setLoading(false);
                            int position = (Integer) view.getTag();
                            ViewGroup root = (ViewGroup) view.getParent();
                            if (contentType == 1) {
                                root = (ViewGroup) root.getParent();
                            }
                            int height = root == null ? view.getHeight() : root.getHeight();
                            Log.w(TAG, "addComment position = " + position);
                            Log.w(TAG, "view parent height = " + height);
                            if (commentEdit != null) {
                                // An Integer tag, not a CommentTag, tells submitComment this is a
                                // new comment, so it sends item id 0 and originator 0.
                                commentEdit.setTag(Integer.valueOf(position));
                                commentEdit.setText("");
                                commentEdit.setHint(R.string.reply_comment);
                            }
                            showCommentBox(position, height);
                            if (adapter instanceof ClassZoneAdapter) {
                                AnalyticsReporter.reportEvent(getActivity(), "click_blog_comment_id",
                                        targetId);
                            } else if (adapter instanceof TreeHouseAdapter) {
                            }
                        }
                    }
                }

                @Override
                public void onUnlikeClick(View view) {
                    selectedPosition = (Integer) view.getTag();
                    showDeleteLikeDialog(selectedPosition);
                    if (adapter instanceof ClassZoneAdapter) {
                        AnalyticsReporter.reportEvent(getActivity(), "click_blog_like_id",
                                targetId);
                    } else if (adapter instanceof TreeHouseAdapter) {
                    }
                }
            };
        }
        return commentActionListener;
    }

    /**
     * A fresh type 4 dialog is built for each share and kept in optionsDialog for onResume. A post
     * with a voice URL gets a toast instead of the dialog, and the position must map to a section
     * for getVoiceInfo.
     */
    private void showOptionsDialog(int position) {
        optionsDialog = null;
        optionsDialog = new EdugateDialog(getActivity(), 4);
        Log.w(TAG, "position = " + position);
        HubInfo hubInfo = adapter.getPost(position);
        optionsDialog.setFeedData(hubInfo);
        VoiceInfo voice = getVoiceInfo(position);
        if (voice != null && voice.getVoice_url() != null && !voice.getVoice_url().isEmpty()) {
            showToastRes(R.string.developing);
        } else {
            optionsDialog.showIn(getActivity());
        }
    }

    /**
     * A new popup is built on every call, but they all share the one listener from
     * getCommentActionListener.
     */
    private void showPopup(View anchor, int type, int flags) {
        ActionPopup popup = new ActionPopup(getActivity());
        popup.configure(type, flags);
        popup.setListener(getCommentActionListener());
        popup.showAt(anchor);
    }

    /**
     * The tab widget shows when isLoading is true and hides when it is false. Activities that are
     * not EdugateHomeActivity are skipped by catching the failed cast.
     */
    public void setLoading(boolean isLoading) {
        try {
            EdugateHomeActivity activity = (EdugateHomeActivity) getActivity();
            if (activity != null) {
                activity.setTabWidgetVisible(isLoading);
            }
        } catch (ClassCastException e) {}
        if (progressView != null) {
            if (isLoading) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    public int getContentType() {
        return contentType;
    }

    /**
     * Call before the view is first created, since initSendMenu reads this value only once, in
     * onRefreshView.
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    @Override
    public void onAlbumClick() {

    }

    @Override
    public void onApplicationClick() {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return hideCommentBox();
    }

    @Override
    public void onRecordClick(View view) {
        // A long press on a comment opens a type 0 popup, with flag 48 when the comment's position
        // field equals the current user's id and 16 otherwise.
        Log.w(TAG, "long click position = " + view.getTag());
        selectedTag = view.getTag();
        CommentView.CommentTag tag = (CommentView.CommentTag)selectedTag;
        showPopup(view, 0,
                tag.position == getCurrentUser().getUserId() ?
                        48 : 16);
    }

    /**
     * The listener is built once and reads selectedTag when an item is chosen, so the tag must be
     * stored before the dialog opens, as onCommentClick does. Item 1 deletes the comment and other
     * items are ignored.
     */
    private void showDeleteCommentDialog(int position) {
        selectedPosition = position;
        if (deleteMenuListener == null) {
            deleteMenuListener = new EdugateDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(int pos) {
                    Log.w(TAG, "onItemSelected position = " + pos);
                    switch (pos) {
                        case 1:
                            if (selectedTag instanceof CommentView.CommentTag) {
                                CommentView.CommentTag tag =
                                        (CommentView.CommentTag) selectedTag;
                                deleteComment(tag);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        String hint = getResources().getString(R.string.delete_comment_prompt);
        String[] items = getResources().getStringArray(R.array.delete_comment_dialog);
        ArrayList<String> menus = new ArrayList<String>();
        for (String item : items) {
            menus.add(item);
        }
        EdugateDialog deleteDialog = new EdugateDialog(getActivity(), 0);
        deleteDialog.setContent(hint);
        deleteDialog.setListItems(menus);
        deleteDialog.setItemSelectListener(deleteMenuListener);
        deleteDialog.showIn(getActivity());
    }


    /**
     * Returns -1 here; the comment, delete and like requests send whatever post id this gives for
     * a row index.
     */
    public int getPostId(int index) {
        return -1;
    }

    /**
     * The index must be one that locateSection maps to a section; a section value outside 0 to 2
     * returns null.
     */
    public VoiceInfo getVoiceInfo(int index) {
        SectionPosition section = locateSection(index);
        VoiceInfo voice = null;
        switch (section.section) {
            case 0:
                voice = pinnedVoices.get(section.offset);
                break;
            case 1:
                voice = newVoices.get(section.offset);
                break;
            case 2:
                voice = oldVoices.get(section.offset);
                break;
        }
        return voice;
    }

    /**
     * Gives 1 only for contentType 1 and 0 for every other value, including the unset -1.
     */
    private int getSourceType() {
        return contentType != 1 ? 0 : 1;
    }
    public int getParentId() {
        return -1;
    }
    /**
     * Builds the request from the edit text's tag. Both ways of opening the box set the tag, which
     * holds the post's row index either directly or as CommentTag.typeId.
     */
    private void submitComment() {
        int sourceType = getSourceType();
        int srcId = getParentId();
        int typeId= 0;
        int itemId = 0;
        int originator = 0;
        int postId = -1;
        String content = commentEdit.getText().toString();
        CommentView.CommentTag commentTag = null;
        // A reply takes the item id and originator from the CommentTag. A new comment sends 0 for
        // both. postId comes from getPostId applied to the post index.
        Object tag = commentEdit.getTag();
        if (tag instanceof CommentView.CommentTag) {
            commentTag = (CommentView.CommentTag)commentEdit.getTag();
            typeId = commentTag.typeId;
            itemId =  commentTag.itemId;
            originator = commentTag.position;
            Log.w(TAG, "tag = " + commentTag);
        } else {
            // Only an Integer is expected here, the row index stored by the popup's comment
            // callback.
            typeId = (Integer)tag;
            itemId = 0;
        }
        Log.w(TAG, "position = " + typeId);
        // Replying to a comment tagged with typeId 5, for example, sends getPostId(5) as the post
        // id.
        postId = getPostId(typeId);
        // Every request here is preceded by putCallback with its own code: 1053 for add comment,
        // 1054 for delete comment, 1055 for like, 1056 for delete like.
        CommunicationFacade.putCallback(1053, this);
        CommunicationFacade.sendComment(userId, sourceType, srcId, postId, content, itemId, originator);
    }

    @Override
    public void onCommentAdded(int statusType, AddCommentResponseData data) {
        super.onCommentAdded(statusType, data);
        if (statusType == 0) {
            List<CommentResponseData> comments = data.getData();
            List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
            for (CommentResponseData commentData : comments) {
                CommentInfo commentInfo = new CommentInfo();
                commentInfo.setFeed_id(data.getFeedId());
                commentInfo.setComment_id(commentData.getComment().getId());
                commentInfo.setContent(commentData.getComment().getContent());
                commentInfo.setCtime(commentData.getComment().getCtime());
                commentInfo.setTo_user(commentData.getComment().getTo_user());

                commentInfo.setHead(commentData.getUser().getHead());
                commentInfo.setName(commentData.getUser().getName());
                commentInfo.setUid(commentData.getUser().getId());

                Log.w(TAG, "getContent = " + commentData.getComment().getContent());
                Log.w(TAG, "getCtime = " + commentData.getComment().getCtime());
                Log.w(TAG, "getName = " + commentData.getUser().getName());
                Log.w(TAG, "getHead = " + commentData.getUser().getHead());

                adapter.addComment(data.getFeedId(), commentInfo);
            }
            adapter.notifyDataSetChanged();
        }
        Log.w(TAG, "statusType = " + statusType);
    }

    /**
     * Does nothing for a null tag. The post comes from the tag's typeId row and the comment from
     * its itemId.
     */
    private void deleteComment(CommentView.CommentTag tag) {
        if (tag != null) {
            CommunicationFacade.putCallback(1054, this);
            CommunicationFacade.requestDeleteComment(userId, getSourceType(),
                    getPostId(tag.typeId), tag.itemId);
        }
    }

    @Override
    public void onCommentDeleted(int statusType, DeleteCommentResponseData data) {
        Log.w(TAG, "statusType = " + statusType);
        if (statusType == 0) {
            adapter.removeComment(data.getFeedId(), data.getCommentId());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The request carries the user, source type, parent id and the post id for the row.
     */
    private void likeFeed(int position) {
        CommunicationFacade.putCallback(1055, this);
        CommunicationFacade.requestAddLike(userId, getSourceType(), getParentId(),
                getPostId(position));
    }

    @Override
    public void onFavoriteAdded(int statusType, AddFavoriteResponseData data) {
        Log.w(TAG, "statusType = " + statusType);
        if (statusType == 0) {
            List<FavoriteResponseData> favoriteResponseDataList = data.getData();
            for (FavoriteResponseData favorite : favoriteResponseDataList) {
                Log.w(TAG, "getId = " + favorite.getId());
                Log.w(TAG, "getHead = " + favorite.getHead());
                Log.w(TAG, "getFeedId = " + data.getFeedId());

                FavoriteInfo favoriteInfo = new FavoriteInfo();
                favoriteInfo.setFeed_id(data.getFeedId());
                favoriteInfo.setUid(favorite.getId());
                favoriteInfo.setHead(favorite.getHead());
                adapter.addFavorite(data.getFeedId(), favoriteInfo);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The listener reads selectedPosition when item 1 is chosen; onUnlikeClick sets that field
     * just before calling, and other items are ignored.
     */
    private void showDeleteLikeDialog(int position){
        String[] items = getResources().getStringArray(R.array.delete_classzone_item_dialog);
        ArrayList<String> menus = new ArrayList<String>();
        for (String item : items) {
            menus.add(item);
        }
        EdugateDialog deleteDialog = new EdugateDialog(getActivity(), 0);
        deleteDialog.setContent("删除赞，会删除相应积分，确认删除吗");
        deleteDialog.setListItems(menus);
        deleteDialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int pos) {
                Log.w(TAG, "onItemSelected position = " + pos);
                switch (pos) {
                    case 1:
                        CommunicationFacade.putCallback(1056, HubListFragment.this);
                        CommunicationFacade.requestDeleteLike(userId, getSourceType(),
                                getPostId(selectedPosition));
                        break;
                    default:
                        break;
                }
            }
        });
        deleteDialog.showIn(getActivity());
    }

    @Override
    public void onFavoriteDeleted(int statusType, int targetPos) {
        if (statusType == 0) {
            adapter.removeFavorite(targetPos);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns EdugateApplication.getActionTargetValue(), which onNewMessageClick sends as
     * target_id.
     */
    public int getCurrentUserId() {
        return EdugateApplication.getActionTargetValue();
    }

    @Override
    public void onNewMessageClick() {
        Intent intent=new Intent(getActivity(),HubLogActivity.class);
        int type = contentType == 0 ? 0 : 1;
        intent.putExtra("target_id", getCurrentUserId());
        intent.putExtra("target_type", type);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.w(TAG, "Item click = " + position);
        if (position >= 0) {
            openDetail(position);
        }
    }

    @Override
    public void onItemSelected(IconTextItem item, int index) {
        switch(item.getId()) {
            case 1:
                AnalyticsReporter.reportEvent(getActivity(), "send_blog_article_id",
                        -1);
                publishText();
                break;
            case 2:
                AnalyticsReporter.reportEvent(getActivity(), "send_blog_audio_id",
                        -1);
                publishVoice();
                break;
            case 4:
                AnalyticsReporter.reportEvent(getActivity(), "send_blog_photo_id",
                        -1);
                publishPicture();
                break;
        }
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }
}
