/*
 * Shows the details of a sent notice, a received notice or a homework exercise, and lets the user
 * play its voice and video, browse its pictures, and send, forward or delete it. The int extra
 * "show_notify_from" chooses the data source. onCreate runs onHandleIntent to read extras and
 * parcels, then onLoadData to copy them into plain display fields; onCreateView and onRefreshView
 * bind the views, and onResume and refreshView draw those fields. For exercises, cached
 * ExercisesData from the database and fresh detail from the server both pass through
 * applyExercisesData before each redraw. A student answering an exercise adds photos through the
 * camera or a picker, and those photos are compressed into a per-session work folder before they
 * are uploaded. Teacher marks are drawn over pictures and rendered to files on background threads,
 * which share a static cache guarded by its own lock.
 */
package com.mirotec.client.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.PhotoGridAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.image.ImageDisplayHelper;
import com.mirotec.client.framework.object.AnswerData;
import com.mirotec.client.framework.object.AnswerInfo;
import com.mirotec.client.framework.object.ExercisesData;
import com.mirotec.client.framework.object.ExercisesInfo;
import com.mirotec.client.framework.object.Mark;
import com.mirotec.client.framework.object.MarkData;
import com.mirotec.client.framework.object.MarkPoints;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.PointSimple;
import com.mirotec.client.framework.object.SentNoticeInfo;
import com.mirotec.client.framework.object.VideoInfo;
import com.mirotec.client.framework.object.VoiceData;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.framework.video.VideoCacheTask;
import com.mirotec.client.framework.video.VideoPlayerActivity;
import com.mirotec.client.network.media.AudioCache;
import com.mirotec.client.network.media.PlaybackListener;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.homework.HomeworkAddAnalysis;
import com.mirotec.client.ui.object.PictureBrowseItem;
import com.mirotec.client.ui.operation.PictureSelectorActivity;
import com.mirotec.client.ui.operation.PublishContentActivity;
import com.mirotec.client.ui.operation.PublishMessageActivity;
import com.mirotec.client.ui.util.AnalyticsReporter;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.DbTools;
import com.mirotec.client.ui.util.DisplayUtil;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.HubInfo;
import com.mirotec.client.ui.widget.ImageLayout;
import com.mirotec.client.ui.widget.NetworkImageView;
import com.mirotec.client.ui.widget.NoScrollGridView;
import com.mirotec.client.ui.widget.RecordView;
import com.mirotec.client.ui.widget.TwoColumnPictureGridView;
import com.alibaba.fastjson.JSON;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click listener for the video views and its own PlaybackListener for
 * voice playback. It also registers itself with CommunicationFacade as the callback for each
 * server request it starts.
 */
public class NotifyDetailsFragment extends NetworkCallbackFragment implements View.OnClickListener, PlaybackListener {

    private static final String TAG = NotifyDetailsFragment.class.getSimpleName();

    /* marked picture url -> local file url of the rendered marked image */
    private static Map<String, String> markImageCache = new HashMap<String, String>();

    /* raised under the markImageCache lock each time the cache is emptied for a new render set */
    private static int markRenderGeneration = 0;

    /**
     * Read from the "notify_id" extra, defaulting to -1. Nothing here uses it except the debug
     * log.
     */
    private int notifyId = -1;

    /**
     * Read from the "exercises_id" extra, defaulting to -1. It is the exercise key for the
     * database lookup, the detail request, the answer upload, deletion and the edit screen.
     */
    private int exercisesId = -1;

    /**
     * Chooses the data source and the branch taken in onHandleIntent, onLoadData, refreshView,
     * getActionIds, onMoreClick and sendNotice. The handled values are 0, 1, 2, 3, 5 and 10; any
     * other value falls to a default branch that loads nothing.
     */
    private int showFrom;

    /**
     * Header and body strings. The load methods and applyExercisesData fill them, and refreshView
     * writes them into the views; refreshView also overwrites contentText for a finished exercise
     * whose status is 10 or 1.
     */
    private String avatarUrl, displayName, timeText, contentText, sendStateText;

    /**
     * The loaders set hasVoice and hasVideo, while refreshView derives hasPictures from
     * pictureList. hasVideo is only ever set to true here and is never reset.
     */
    private boolean hasVoice, hasPictures, hasVideo;

    /**
     * The video shown in the cover. playVideo reloads it from the database by id before it
     * downloads, so the download uses the latest local path.
     */
    private VideoInfo videoInfo;

    private String videoCoverUrl;

    /**
     * Shown while VideoCacheTask fetches the video and hidden again in its callback.
     */
    private ProgressBar downloadProgress;

    private View videoPlayIcon;

    /**
     * Exercise status. refreshView compares it with 1, 4, 7 and 10, and 10 and 1 both count as
     * answered. It is set from the intent in case 10, from ExercisesData, through
     * setPracticeStatus, and to 10 after an answer upload.
     */
    private int practiceStatus;

    private int practiceClassId;

    /**
     * Read from the "goToPreview" extra. A preview takes its exercise from
     * CommonUtils.currentExercise and uses local file paths for pictures and voice, and
     * onMoreClick sends an exercise instead of a notice.
     */
    private boolean fromPreview;

    /**
     * Date key for the cached exercise lookup. When the extra is missing or empty it defaults to
     * today, formatted with R.string.common_date_format_year_month_day.
     */
    private String practiceSelectDate;

    /**
     * Loaded from the database only on exercise paths. loadExercisesInfo does nothing while this
     * is null.
     */
    private UserInfo userInfo;

    private TextView practiceContentView;

    /**
     * Tells which RecordView a playback belongs to. When true, playVoice plays answerInfo's voice
     * and setPlayStatus updates introVoiceView; when false, both work with voiceInfo and
     * voiceView. It must be set before playVoice is called.
     */
    protected boolean isIntroPlaying;

    private NetworkImageView posterIcon;

    private TextView nameView, timeView, postTextView, sendStateView;

    private NetworkImageView videoCoverView;

    private View videoContainer;

    private View dividerVideo = null;

    /**
     * Play state used to toggle playback. Only setPlayStatus writes it, so it and the RecordView
     * icon change together.
     */
    private boolean isVoicePlaying = false;

    private RecordView voiceView = null;

    private View dividerVoice = null;

    private TwoColumnPictureGridView pictureGrid = null;

    /**
     * Notice pictures for the two-column grid. The loaders replace it only with a non-empty list,
     * so an empty result leaves whatever it held before.
     */
    private List<PictureInfo> pictureList = null;

    /**
     * The main voice. It comes from the notice parcel, from the database by voice id, from the
     * exercise, or from the question in ExercisesData.
     */
    private VoiceInfo voiceInfo = null;

    /**
     * Parcel for show_notify_from 0, 2, 3 and 5 when the screen is not an exercise.
     */
    private SentNoticeInfo sentNoticeInfo = null;

    /**
     * Parcel for show_notify_from 1. getActionIds, deleteItem and forwardToTreeHouse read it
     * without a null check.
     */
    private HubInfo receivedNoticeInfo = null;

    /**
     * Set while a video download runs, so that further taps on the cover or the continue button
     * are ignored until the download callback.
     */
    private boolean isVideoLoading = false;

    /**
     * Shown when a video would have to be downloaded without Wi-Fi. The continue_play view then
     * forces the download.
     */
    private View noWifiAlertView = null;

    private View continuePlayView = null;

    private LinearLayout timeLayout = null;

    private TextView sendTimeView = null;

    private TextView finishTimeView = null;

    private LinearLayout pictureLayout1 = null;

    private LinearLayout practiceIntroLayout = null;

    private TextView practiceTitleView = null;

    private TextView practiceTitleView2 = null;

    private RecordView introVoiceView = null;

    private LinearLayout pictureLayout2 = null;

    private TextView practiceSendTimeView = null;

    private RelativeLayout allLayout = null;

    /**
     * Form for answering an exercise. It is shown instead of allLayout when a finished-exercise
     * status is 7 or 4.
     */
    private RelativeLayout finishLayout = null;

    private TextView finishFeedbackView = null;

    private NoScrollGridView finishPhotoGrid = null;

    /**
     * Adapter for the photos the student attaches. refreshView creates it the first time the
     * answer form appears, and takePhoto, addPictures, deletePendingPhoto and the delete button
     * use it without a null check, so they depend on that having happened.
     */
    private PhotoGridAdapter pendingPhotoAdapter = null;

    /* used to keep the names of added photo files unique */
    private String workDirKey = null;

    /**
     * Passed to the adapter's counter when the adapter is created. Nothing here changes it from 0.
     */
    private int pendingPhotoCount = 0;

    /**
     * Created empty in onLoadData and handed to the adapter when the adapter is created. Nothing
     * here adds to it.
     */
    private ArrayList<String> picturePaths = null;

    /**
     * Absolute paths of the compressed photos that answerPractice uploads, kept in the same order
     * as the adapter's photos so that a position removes the same item from both. addPictures caps
     * the list at 9 entries.
     */
    private ArrayList<String> selectedPicPaths = null;

    /**
     * Position chosen by a long press, consumed by deletePendingPhoto and reset to -1 afterwards.
     * A value of -1 makes the delete a no-op.
     */
    private int pendingDeletePos = -1;

    /**
     * Where the camera writes its output, as a path and as a file Uri. Set by takePhoto and read
     * back when request code 1 returns.
     */
    private String capturePath = null;

    private Uri captureUri = null;

    /**
     * Playback engine obtained in playVoice. stopVoice stops it only when a playback is marked as
     * running.
     */
    private AudioCache voicePlayer = null;

    /**
     * Maps action ids 0 to 7 to menu labels. showActionMenu builds its list by looking each id up
     * here.
     */
    private Map<Integer, String> actionLabels = new HashMap<Integer, String>();

    /**
     * These arrays hold action ids, not menu positions. getActionIds picks one, showActionMenu
     * turns its ids into labels, and onActionSelected maps the tapped position back to an id
     * through the same array.
     */
    private int[] menuIdsAll = {
            0, 1, 2, 3, 4, 5
    };

    /**
     * The action menu for show_notify_from 0: forward, then delete.
     */
    private int[] menuIdsNotice = {
            0, 5
    };

    /**
     * The action menu for sources without another choice, including case 10: delete only.
     */
    private int[] menuIdsDeleteOnly = {
        5
    };

    /**
     * The action menu for a received notice that has pictures: forward to the tree house, then
     * delete.
     */
    private int[] menuIdsWithForward = {
            6, 5
    };

    private int[] menuIdsWithAnalysis = {
            0, 7, 5
    };

    /**
     * Set when the sent-notice parcel reports isForward().
     */
    private boolean isForwarded = false;

    /**
     * Set by the host through setPractice. onHandleIntent reads it during onCreate, so it has to
     * be set before the fragment is created.
     */
    private boolean isPractice = false;

    /**
     * Switches the exercise view to the student's own answer: the child's name and avatar, answer
     * pictures and marks, or the answer form.
     */
    private boolean isPracticeFinish = false;

    /**
     * Filled only from CommonUtils.currentExercise on the preview path. loadExercisesInfo needs
     * it, and refreshView treats it as one of its data sources.
     */
    private ExercisesInfo exercisesInfo = null;

    /**
     * The answer and analysis. It comes from exercisesInfo (unless answerRefreshed is set), from
     * ExercisesData's answer, or from the analysis editor's result.
     */
    private AnswerInfo answerInfo = null;

    private List<PictureInfo> answerPictureList = new ArrayList<PictureInfo>();

    private String createdTime = "";

    /**
     * True when the exercise reports reply_close == 1. replyCloseTime then holds the deadline
     * string, otherwise it is empty.
     */
    private boolean replyClose = false;

    private String replyCloseTime = "";

    /**
     * True once any ExercisesData has been applied. It lets refreshView draw an exercise that has
     * no exercisesInfo.
     */
    private boolean hasPracticeData = false;

    /**
     * Question pictures, or the student's answer pictures when isPracticeFinish is set. The click
     * listeners use a view's tag as the index into this list.
     */
    private List<PictureInfo> pictureInfos = new ArrayList<PictureInfo>();

    private String sendPracticeTime = "";

    private String answerWords = "";

    /**
     * Teacher marks parsed from the exercise's mark_detail JSON. It is kept from an earlier load
     * when a later record has no marks.
     */
    private MarkData markData = null;

    /**
     * Exercise type. A type of 0 shows the answer section even when the exercise is neither
     * answered nor past its deadline.
     */
    private int exerciseType = 0;

    /**
     * Taken from ExercisesData.getEnums(); it is the denominator of the correct-rate percentage.
     */
    private int totalScore = 0;

    /**
     * Set from answer_changed == 1. refreshView clears it once it shows the notice dialog, so the
     * dialog appears once per data load.
     */
    private boolean showAnswerDialog = false;

    private View dividerHeader = null;

    /**
     * Set when the analysis editor returns, so that loadExercisesInfo keeps the edited answerInfo
     * instead of reading the one in exercisesInfo. onExercisesLoaded clears it.
     */
    private boolean answerRefreshed = false;

    /**
     * Has to be called before onCreate, because onHandleIntent reads isPractice.
     */
    public void setPractice(boolean isPractice) {
        this.isPractice = isPractice;
    }

    /**
     * Set before the view is drawn. applyExercisesData and refreshView both branch on it.
     */
    public void setPracticeFinish(boolean isPracticeFinish) {
        this.isPracticeFinish = isPracticeFinish;
    }

    /**
     * The order matters: onHandleIntent fills the source fields that onLoadData reads, and the
     * labels need resources, which are available only once attached. With no activity nothing is
     * read from an intent, and every loader returns early on its null source.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null)
            onHandleIntent(getActivity().getIntent());
        else
            Logger.getInstance().error(TAG + " onCreate not attach for one activity, error activity null");
        onLoadData();
        initActionLabels();
        // userId is an inherited field and is passed through as it stands.
        CommonUtils.runUpgradeTask(userId);
    }

    /**
     * Reads the extras into fields and picks the data source from show_notify_from. For case 10 it
     * also applies cached exercise data at once and then asks the server for fresh detail.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // A null intent leaves every field at its default, so refreshView later draws nothing.
        if (intent == null) {
            Logger.getInstance().warn(TAG + " getDataFromIntent with null intent");
            return;
        } else {
            practiceClassId = intent.getIntExtra("practice_class_id", -1);
            notifyId = intent.getIntExtra("notify_id", -1);
            exercisesId = intent.getIntExtra("exercises_id", -1);
            showFrom = intent.getIntExtra("show_notify_from", 0);
            fromPreview = intent.getBooleanExtra("goToPreview", false);
            practiceSelectDate = intent.getStringExtra("practice_select_date");

            // An absent or empty date falls back to today, so the cache lookup still has a key.
            if (practiceSelectDate == null || practiceSelectDate.isEmpty()) {
                practiceSelectDate = DbTools.formatDate(getActivity(),
                        new Date(System.currentTimeMillis()),
                        R.string.common_date_format_year_month_day);
            }
            /* "from" indicate where those details views are forwarded from */
            switch (showFrom) {
            case 0:
            case 2:
            case 3:
            case 5:
                // On an exercise the notice parcel is never read. Only a preview takes the
                // exercise that the publishing screen left in CommonUtils.currentExercise.
                if (isPractice) {
                    if (fromPreview) {
                        exercisesInfo = CommonUtils.currentExercise;
                        // The shared static is cleared after it is taken, so a later screen cannot
                        // pick up the same exercise by mistake.
                        CommonUtils.currentExercise = null;
                    }
                    break;
                }
                // The notice parcel has to be present here, because isForward() is called on it
                // directly.
                sentNoticeInfo = (SentNoticeInfo) intent.getParcelableExtra("notify_item_info");
                if (sentNoticeInfo.isForward()) {
                    isForwarded = true;
                }
                break;

            case 1:
                receivedNoticeInfo = (HubInfo) intent.getParcelableExtra("notify_item_info");
                break;

            case 10:
                // Case 10: cached data is drawn first, then the same fields are refreshed when
                // onExercisesLoaded receives the server reply.
                practiceStatus = intent.getIntExtra("practice_status", 0);
                ExercisesData eData = getDatabase().getExercisesData(
                        EdugateApplication.getActionTarget(),
                        practiceClassId, exercisesId, practiceSelectDate);
                Logger.getInstance().debug(TAG + " getDataFromIntent ExercisesData data = " + eData);
                applyExercisesData(eData);

                // applyExercisesData already sets this flag for non-null data. Setting it here
                // also clears it when the cache held nothing.
                hasPracticeData = false;
                if (eData != null) {
                    hasPracticeData = true;
                }

                // In this class, putCallback is given a request code just ahead of each server
                // call. Keep each pair together when moving either one.
                CommunicationFacade.putCallback(1099, this);
                CommunicationFacade.getSentExercisesDetail(userId, exercisesId, EdugateApplication.getActionTarget());
                break;

            default:
                break;
            }
            Logger.getInstance().debug(TAG + " getDataFromIntent target id = " + notifyId + " from = " + showFrom);
            Logger.getInstance().debug(TAG + " getDataFromIntent sentNoticeInfo = " + sentNoticeInfo);
            Logger.getInstance().debug(TAG + " getDataFromIntent receNoticeInfo = " + receivedNoticeInfo);
            Logger.getInstance().debug(TAG + " getDataFromIntent exercisesInfo = " + exercisesInfo);
        }
    }

    /**
     * Handles the detail reply. It is ignored when the fragment is detached or the result is not
     * 0; otherwise the answer override is cleared and the data is applied and drawn again.
     */
    @Override
    public void onExercisesLoaded(int result, ExercisesData eData) {
        if (getActivity() == null) {
            Logger.getInstance().debug(TAG + " getSentExercisesDetailResponse not attached to Activity ");
        } else {
            if (result == 0) {
                Logger.getInstance().debug(TAG + " getSentExercisesDetailResponse RESPONSE_NO_ERROR");
                if (eData != null) {
                    answerRefreshed = false;
                    applyExercisesData(eData);
                    refreshView();
                }
            }
        }
    }

    /**
     * Starts a fresh work-folder key for rendered and compressed pictures and creates the photo
     * lists once, then copies the chosen source into the display fields.
     */
    @Override
    public void onLoadData() {
        // The key is the current time in milliseconds, which CommonUtils.getPictureFile turns into
        // a folder. onResume replaces it again.
        workDirKey = "" + System.currentTimeMillis();

        if (picturePaths == null)
            picturePaths = new ArrayList<String>();
        if (selectedPicPaths == null)
            selectedPicPaths = new ArrayList<String>();

        super.onLoadData();
        /* set data */
        switch (showFrom) {
        case 0:
            loadSentNotice();
            break;
        case 1:
            loadReceivedNotice();
            break;
        case 2:
        case 3:
        case 5:
            // Sources 2, 3 and 5 show an exercise only when isPractice is set; otherwise they show
            // a notice from the parcel.
            if (isPractice) {
                userInfo = getDatabase().loadUserInfo();
                loadExercisesInfo();
            } else
                loadNoticeData();
            break;
        case 10:
            userInfo = getDatabase().loadUserInfo();
            loadExercisesInfo();
            break;
        default:
            break;
        }
    }

    /**
     * Fills the display fields from a sent notice. The poster's avatar and name come from
     * ContactRegistry, or from the user's own profile when the poster is the current user.
     */
    @SuppressLint("ResourceAsColor")
    private void loadSentNotice() {
        if (sentNoticeInfo == null) {
            return;
        }

        int userId = sentNoticeInfo.getUserId();
        boolean isTeacher = ContactRegistry.hasTeacher(userId);
        if (userId != ContactRegistry.getMyUserId()) {
            avatarUrl = ContactRegistry.getAvatar(userId, isTeacher);
            displayName = ContactRegistry.getName(userId, isTeacher);
        } else {
            avatarUrl = ContactRegistry.getMyPhoto();
            displayName = ContactRegistry.getMyName();
        }

        // A notice that has been sent shows its original time; an unsent one shows its scheduled
        // time, formatted by CommonUtils.formatTimestamp.
        if (sentNoticeInfo.isSent()) {
            timeText = sentNoticeInfo.getOriginalTime();
        } else {
            timeText = CommonUtils.formatTimestamp(sentNoticeInfo.getScheduledTime());
        }

        contentText = sentNoticeInfo.getWords();
        sendStateText = getSendStateText(sentNoticeInfo.getSendState());

        // The parcel's voice comes first. Only when it is missing is the voice loaded from the
        // database, and only for a positive voice id.
        voiceInfo = sentNoticeInfo.getVoice();

        if (voiceInfo == null) {
            if (sentNoticeInfo.getVoiceId() > 0) {
                voiceInfo = getDatabase().loadVoice(sentNoticeInfo.getVoiceId());
            }
        }

        // Here only a non-empty voice URL counts as a voice; a local path alone does not.
        if (voiceInfo == null || TextUtils.isEmpty(voiceInfo.getVoice_url())) {
            hasVoice = false;
        } else {
            hasVoice = true;
        }

        /* set pictures */
        String pictureIds = sentNoticeInfo.getPictureIds();
        List<PictureInfo> pictureInfoList = sentNoticeInfo.getPictureList();

        Log.w(TAG, "pictureIds = " + pictureIds);
        Log.w(TAG, "pictureInfoList = " + pictureInfoList);

        // The parcel's picture list comes first. Otherwise each id in the comma-separated list is
        // loaded, so "12,15" calls loadPicture(12) and then loadPicture(15), and missing rows are
        // skipped. The ids must be plain integers, since Integer.valueOf throws on anything else.
        if (pictureInfoList == null || pictureInfoList.isEmpty()) {
            if (pictureIds != null && !pictureIds.isEmpty()) {
                String[] ids = pictureIds.split(",");
                if (pictureInfoList == null)
                    pictureInfoList = new ArrayList<PictureInfo>();
                for (String id : ids) {
                    PictureInfo picture = getDatabase().loadPicture(Integer.valueOf(id));
                    Log.w(TAG, "id = " + id);
                    if (picture != null)
                        pictureInfoList.add(picture);
                }
            }
        }

        if (pictureInfoList != null && !pictureInfoList.isEmpty()) {
            pictureList = pictureInfoList;
        }

        /* set video */
        videoInfo = null;
        // A positive video id marks the notice as having a video and takes the cover URL from the
        // database record.
        if (sentNoticeInfo.getVideoId() > 0) {
            hasVideo = true;
            videoInfo = getDatabase().getVideoInfo(sentNoticeInfo.getVideoId());
            videoCoverUrl = videoInfo.getVideoCoverUrl();
        }
    }

    /**
     * Fills the display fields from a previewed exercise: the current user as poster, course name
     * plus the homework label as the time line, and the question's words, voice and pictures.
     */
    private void loadExercisesInfo() {
        if (exercisesInfo == null)
            return;

        if (userInfo == null)
            return;

        displayName = userInfo.getUserName();
        avatarUrl = userInfo.getUserPhoto();
        timeText = exercisesInfo.getCourseName() + getString(R.string.homework_practice);
        Logger.getInstance().debug(
                "initDataForExercisesInfo mTime=" + timeText
                        + " cousername=" + exercisesInfo.getCourseName());
        createdTime = exercisesInfo.getCtime();
        // The deadline is kept only when reply_close is 1. Otherwise replyCloseTime is empty and
        // no date comparison treats the exercise as expired.
        replyClose = exercisesInfo.getReplyClose() == 1;
        if (replyClose) {
            replyCloseTime = exercisesInfo.getReplyCloseTime();
        } else
            replyCloseTime = "";
        contentText = exercisesInfo.getWords();
        voiceInfo = exercisesInfo.getVoice();

        // A preview prefers the local recording path and falls back to the uploaded URL. When it
        // uses the URL, the exercise's voice id is copied into the voice record.
        if (fromPreview) {
            if (voiceInfo == null || TextUtils.isEmpty(voiceInfo.getVoice_path())) {
                hasVoice = false;
            } else {
                hasVoice = true;
            }
            if (!hasVoice) {
                if (voiceInfo == null || TextUtils.isEmpty(voiceInfo.getVoice_url())) {
                    hasVoice = false;
                } else {
                    hasVoice = true;
                    voiceInfo.setVoice_id(exercisesInfo.getVoiceId());
                }
            }
        } else {
            if (voiceInfo == null || TextUtils.isEmpty(voiceInfo.getVoice_url())) {
                hasVoice = false;
            } else {
                hasVoice = true;
                voiceInfo.setVoice_id(exercisesInfo.getVoiceId());
            }
        }

        // The list is cleared and rebuilt so that a second load does not repeat pictures.
        if (pictureInfos != null) {
            pictureInfos.clear();
        }

        if (fromPreview) {
            // A preview lists database pictures (by id) first, then local files turned into file
            // URLs. For example, paths "a.jpg,b.jpg" add two entries whose big URL is
            // CommonUtils.toFileUrl of each path.
            String pictureIds = exercisesInfo.getPictureIds();
            if (!TextUtils.isEmpty(pictureIds)) {
                String[] ids = pictureIds.split(",");
                for (String id : ids) {
                    Log.w(TAG, "pictureId = " + id);
                    PictureInfo picture = getDatabase().loadPicture(Integer.valueOf(id));
                    if (picture != null) {
                        pictureInfos.add(picture);
                    }
                }
            }

            String picPaths = exercisesInfo.getPicturePath();
            if (picPaths != null) {
                String[] paths = picPaths.split(",");
                for (String path : paths) {
                    PictureInfo picture = new PictureInfo();
                    picture.setPicture_big_url(CommonUtils.toFileUrl(path));
                    pictureInfos.add(picture);
                }
            }
        } else {
            // Outside a preview the field takes the exercise's own list object rather than a
            // filtered copy.
            pictureInfos = exercisesInfo.getPictureInfo();
        }

        Log.w(TAG, TAG + " mPictureInfos = " + pictureInfos);

        // An answer edited in the analysis screen wins over the one stored in the exercise.
        if (!answerRefreshed)
            answerInfo = exercisesInfo.getAnswerInfo();
        if (answerPictureList != null)
            answerPictureList.clear();

        // Answer pictures come from local paths in a preview and from database ids otherwise; ids
        // that have no row are skipped.
        if (answerInfo != null) {
            if (fromPreview) {
                String picPaths = answerInfo.getAnswerPicPaths();
                Log.w(TAG, TAG + " 0 answer picPaths = " + picPaths);
                if (picPaths != null && !picPaths.isEmpty()) {
                    String[] paths = picPaths.split(",");
                    for (String path : paths) {
                        PictureInfo picture = new PictureInfo();
                        picture.setPicture_big_url(CommonUtils.toFileUrl(path));
                        answerPictureList.add(picture);
                    }
                }
                Log.w(TAG, TAG + " 1 answer mPictureInfos = " + answerPictureList
                        + " size = " + (answerPictureList != null ? answerPictureList.size() : 0));
            } else {
                String picIds = answerInfo.getAnswerPicIds();
                if (picIds != null) {
                    String[] ids = picIds.split(",");
                    for (String id : ids) {
                        PictureInfo picture = getDatabase().loadPicture(Integer.valueOf(id));
                        if (picture != null)
                            answerPictureList.add(picture);
                    }
                }
                Log.w(TAG, TAG + " 2 answer mPictureInfos = " + answerPictureList
                        + " size = " + (answerPictureList != null ? answerPictureList.size() : 0));
            }
        }

        Log.w(TAG, TAG + " 3 answer mPictureInfos = " + answerPictureList
                + " size = " + (answerPictureList != null ? answerPictureList.size() : 0));
    }

    /**
     * Copies an ExercisesData record, cached or from the server, into the fields that refreshView
     * draws. Null is ignored, so a cache miss keeps the current state.
     */
    private void applyExercisesData(ExercisesData eData) {
        if (eData == null)
            return;

        // The marks are parsed with fastjson into MarkData, and only when the JSON string is
        // non-empty.
        if (eData.getMark_detail() != null && !eData.getMark_detail().isEmpty()) {
            markData = JSON.parseObject(eData.getMark_detail(), MarkData.class);
        }

        totalScore = eData.getEnums();
        practiceStatus = eData.getStatus();
        showAnswerDialog = eData.getAnswer_changed() == 1;
        Logger.getInstance().debug(TAG + " getDataFromIntent ExercisesData mMarkData = " + markData
                + " mPracticeStatus=" + practiceStatus
                + " mShowAnswerDialog=" + showAnswerDialog);
        sendPracticeTime = eData.getS_answer_time();
        Logger.getInstance().debug(TAG + " getDataFromIntent ExercisesData mSendPracticeTime = "
                + sendPracticeTime);

        hasPracticeData = true;
        exerciseType = eData.getEtype();

        // The teacher is shown as poster. On a finished exercise the child's name and logo from
        // the database replace the teacher whenever that child is found.
        if (eData.getTeacher() != null) {
            displayName = eData.getTeacher().getName();
            avatarUrl = eData.getTeacher().getAvatar();
            if (isPracticeFinish) {
                ChildInfo childInfo = getDatabase().loadChild(EdugateApplication.getActionTarget());
                if (childInfo != null) {
                    displayName = childInfo.getChild_name();
                    avatarUrl = childInfo.getChild_logo();
                }
            }
        } else {
            displayName = "unknown";
            avatarUrl = "";
        }

        // getString needs an attached activity, so a fixed label is used when detached.
        timeText = eData.getCourse_name()
                + (getActivity() != null ? getString(R.string.homework_practice) : "作业");

        createdTime = eData.getCtime();
        replyClose = (eData.getReply_close() == 1);
        if (replyClose) {
            replyCloseTime = eData.getReply_close_ctime();
        } else {
            replyCloseTime = "";
        }

        // A finished exercise shows the student's own answer: s_answer is parsed as AnswerData,
        // its words go to answerWords and its pictures replace pictureInfos.
        if (isPracticeFinish) {
            String s_answer = eData.getS_answer();

            if (s_answer != null && !s_answer.isEmpty()) {
                AnswerData aData = JSON.parseObject(s_answer, AnswerData.class);
                if (aData != null) {
                    answerWords = aData.getWords();

                    pictureInfos.clear();
                    List<PictureData> pics = aData.getPics();
                    if (pics != null && !pics.isEmpty()) {
                        // Every PictureData field is copied so that the browse and mark views get
                        // the big, middle and small URLs plus size and time.
                        for (PictureData pData : pics) {
                            PictureInfo pInfo = new PictureInfo();

                            pInfo.setPicture_big_url(pData.getBig());
                            pInfo.setPicture_height(pData.getHeight());
                            pInfo.setPicture_id(pData.getId());
                            pInfo.setPicture_middle_url(pData.getMiddle());
                            pInfo.setPicture_small_url(pData.getSmall());
                            pInfo.setPicture_submit_time(pData.getTime());
                            pInfo.setPicture_width(pData.getWidth());

                            pictureInfos.add(pInfo);
                        }
                    }
                }
            }
        } else {
            // Otherwise the question supplies the text, voice and pictures. When the question has
            // no voice, hasVoice keeps its earlier value.
            if (eData.getQuestion() != null) {
                contentText = eData.getQuestion().getWords();
                VoiceData vData = eData.getQuestion().getVoice();
                if (vData != null) {
                    voiceInfo = new VoiceInfo();
                    voiceInfo.setVoice_id(vData.getId());
                    voiceInfo.setVoice_url(vData.getUrl());
                    voiceInfo.setVoice_second(vData.getSecond());

                    if (voiceInfo == null || TextUtils.isEmpty(voiceInfo.getVoice_url())) {
                        hasVoice = false;
                    } else {
                        hasVoice = true;
                    }
                }

                pictureInfos.clear();
                List<PictureData> pics = eData.getQuestion().getPics();
                if (pics != null && !pics.isEmpty()) {
                    for (PictureData pData : pics) {
                        PictureInfo pInfo = new PictureInfo();

                        pInfo.setPicture_big_url(pData.getBig());
                        pInfo.setPicture_height(pData.getHeight());
                        pInfo.setPicture_id(pData.getId());
                        pInfo.setPicture_middle_url(pData.getMiddle());
                        pInfo.setPicture_small_url(pData.getSmall());
                        pInfo.setPicture_submit_time(pData.getTime());
                        pInfo.setPicture_width(pData.getWidth());

                        pictureInfos.add(pInfo);
                    }
                }
            }

            // The answer becomes a fresh AnswerInfo. Its picture ids are also joined into a
            // string, so ids 7 and 9 become "7,9", and an answer without pictures leaves the ids
            // unset.
            AnswerData aData = eData.getAnswer();
            if (aData != null) {
                answerInfo = new AnswerInfo();
                answerInfo.setAnswerWords(aData.getWords());
                VoiceData vInfo = aData.getVoice();

                if (vInfo != null) {
                    VoiceInfo voiceInfo = new VoiceInfo();
                    voiceInfo.setVoice_id(vInfo.getId());
                    voiceInfo.setVoice_url(vInfo.getUrl());
                    voiceInfo.setVoice_second(vInfo.getSecond());

                    answerInfo.setAnswerVoice(voiceInfo);
                }

                answerPictureList.clear();
                List<PictureData> pictures = aData.getPics();
                String picIds = "";
                if (pictures != null && !pictures.isEmpty()) {
                    for (PictureData pData : pictures) {
                        PictureInfo info = new PictureInfo();
                        info.setPicture_big_url(pData.getBig());
                        info.setPicture_height(pData.getHeight());
                        info.setPicture_id(pData.getId());
                        info.setPicture_middle_url(pData.getMiddle());
                        info.setPicture_small_url(pData.getSmall());
                        info.setPicture_submit_time(pData.getTime());
                        info.setPicture_width(pData.getWidth());

                        answerPictureList.add(info);

                        picIds = picIds.isEmpty() ? (pData.getId() + "") : (picIds + "," + pData.getId());
                    }

                }

                if (!TextUtils.isEmpty(picIds)) {
                    answerInfo.setAnswerPicIds(picIds);
                }
            }

        }

        Log.w(TAG, TAG + " mPictureInfos = " + pictureInfos);
        Log.w(TAG, TAG + " answer mPictureInfos = " + answerPictureList);
    }

    /**
     * Copies a received notice's fields into the display fields exactly as the code pairs them:
     * content to name, title to avatar, start time to time, date to body, avatar to voice URL,
     * favorite count to voice seconds, and voice id to voice id.
     */
    private void loadReceivedNotice() {
        if (receivedNoticeInfo == null)
            return;

        displayName = receivedNoticeInfo.getContent();
        avatarUrl = receivedNoticeInfo.getTitle();
        timeText = receivedNoticeInfo.getStartTime();
        contentText = receivedNoticeInfo.getDate();

        // A voice record is always built here, so hasVoice depends only on whether the voice URL
        // taken from getAvatar() is empty.
        voiceInfo = new VoiceInfo();
        voiceInfo.setVoice_id(receivedNoticeInfo.getVoiceId());
        voiceInfo.setVoice_second(receivedNoticeInfo.getFavoriteCount());
        voiceInfo.setVoice_url(receivedNoticeInfo.getAvatar());

        if (voiceInfo == null || TextUtils.isEmpty(voiceInfo.getVoice_url())) {
            hasVoice = false;
        } else {
            hasVoice = true;
        }

        /* set pictures */
        List<PictureInfo> pictureInfoList = receivedNoticeInfo.getPictures();

        Log.w(TAG, "pictureInfoList = " + pictureInfoList);

        if (pictureInfoList != null && !pictureInfoList.isEmpty()) {
            pictureList = pictureInfoList;
        }

        /* set video */
        videoInfo = null;
        // A positive video id loads the video record and its cover URL from the database.
        if (receivedNoticeInfo.getVideoId() > 0) {
            hasVideo = true;
            videoInfo = getDatabase().getVideoInfo(receivedNoticeInfo.getVideoId());
            videoCoverUrl = videoInfo.getVideoCoverUrl();
        }
    }

    /**
     * Fills the display fields for a previewed notice (sources 2, 3 and 5). It is like
     * loadSentNotice but also accepts local voice, picture and video cover files that have not
     * been uploaded yet.
     */
    private void loadNoticeData() {
        if (sentNoticeInfo == null) {
            return;
        }

        int userId = sentNoticeInfo.getUserId();
        boolean isTeacher = ContactRegistry.hasTeacher(userId);
        if (userId != ContactRegistry.getMyUserId()) {
            avatarUrl = ContactRegistry.getAvatar(userId, isTeacher);
            displayName = ContactRegistry.getName(userId, isTeacher);
        } else {
            avatarUrl = ContactRegistry.getMyPhoto();
            displayName = ContactRegistry.getMyName();
        }

        timeText = sentNoticeInfo.getCreatedTime();
        contentText = sentNoticeInfo.getWords();
        sendStateText = getSendStateText(sentNoticeInfo.getSendState());

        voiceInfo = sentNoticeInfo.getVoice();

        if (voiceInfo == null) {
            if (sentNoticeInfo.getVoiceId() > 0) {
                voiceInfo = getDatabase().loadVoice(sentNoticeInfo.getVoiceId());
            }
        }

        // A local recording path counts first; the uploaded URL is the fallback.
        if (voiceInfo == null || TextUtils.isEmpty(voiceInfo.getVoice_path())) {
            if (voiceInfo == null || TextUtils.isEmpty(voiceInfo.getVoice_url())) {
                hasVoice = false;
            } else {
                hasVoice = true;
                Log.w(TAG, "voicePath = " + voiceInfo.getVoice_url());
            }
        } else {
            hasVoice = true;
            Log.w(TAG, "voicePath = " + voiceInfo.getVoice_path());
        }

        /* set pictures */
        List<PictureInfo> pictureInfoList = null;
        String picPaths = sentNoticeInfo.getPicturePath();
        Log.w(TAG, "picturePath = " + picPaths);

        if (!TextUtils.isEmpty(picPaths)) {
            String[] paths = picPaths.split(",");
            if (pictureInfoList == null)
                pictureInfoList = new ArrayList<PictureInfo>();
            for (String path : paths) {
                Log.w(TAG, "path = " + path);

                PictureInfo pictureInfo = new PictureInfo();

                String urlPath = "file://" + path;

                pictureInfo.setPicture_small_url(urlPath);
                pictureInfo.setPicture_middle_url(urlPath);
                pictureInfo.setPicture_big_url(urlPath);

                pictureInfoList.add(pictureInfo);
            }
        }

        String pictureIds = sentNoticeInfo.getPictureIds();
        // Database pictures by id are appended after the local ones into the same list.
        if (!TextUtils.isEmpty(pictureIds)) {
            String[] ids = pictureIds.split(",");
            if (pictureInfoList == null)
                pictureInfoList = new ArrayList<PictureInfo>();
            for (String id : ids) {
                Log.w(TAG, "pictureId = " + id);

                PictureInfo picture = getDatabase().loadPicture(Integer.valueOf(id));
                if (picture != null)
                    pictureInfoList.add(picture);
            }
        }

        if (pictureInfoList != null && !pictureInfoList.isEmpty()) {
            pictureList = pictureInfoList;
        }

        /* set video */
        videoInfo = sentNoticeInfo.getVideo();

        // The parcel's video comes first, with a database lookup only for a positive id.
        if (videoInfo == null) {
            if (sentNoticeInfo.getVideoId() > 0)
                videoInfo = getDatabase().getVideoInfo(sentNoticeInfo.getVideoId());
        }

        if (videoInfo != null) {
            hasVideo = true;
            // A local cover file is preferred to the uploaded cover URL. If neither is set,
            // videoCoverUrl keeps its earlier value.
            if (!TextUtils.isEmpty(videoInfo.getVideoCoverPath())) {
                videoCoverUrl = CommonUtils.toFileUrl(videoInfo.getVideoCoverPath());
            } else if (!TextUtils.isEmpty(videoInfo.getVideoCoverUrl())) {
                videoCoverUrl = videoInfo.getVideoCoverUrl();
            }
        }
    }

    /**
     * Fills labels for every action id that the menu arrays use. It needs resources, so it runs in
     * onCreate after attachment.
     */
    private void initActionLabels() {
        actionLabels.put(0, getResources().getString(R.string.forward));
        actionLabels.put(1, getResources()
                .getString(R.string.send_now));
        actionLabels.put(2, getResources().getString(R.string.undo));
        actionLabels.put(3, getResources().getString(R.string.edit));
        actionLabels.put(4, getResources().getString(R.string.share));
        actionLabels.put(5, getResources().getString(R.string.delete));

        actionLabels.put(0, getResources().getString(R.string.forward));
        actionLabels.put(6,
                getResources().getString(R.string.fwd_to_tree_house));

        actionLabels.put(7, "编辑作业解析");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across onCreateView calls. A view can have only one parent, so
        // on reuse it is taken out of its previous parent.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_notify_details, container, false);

            // Views are bound only on the first inflate. A reused root keeps its bindings, and
            // refreshView redraws the data into them.
            onRefreshView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Binds the view fields that refreshView writes into, so it must run before the first
     * refreshView. The two RecordView listeners share the single player: a tap on one voice stops
     * the other voice before switching isIntroPlaying and toggling.
     */
    @Override
    public void onRefreshView() {
        super.onRefreshView();
        if (rootView == null) {
            Logger.getInstance().error(TAG + " initView with null mView");
            return;
        }

        dividerHeader = rootView.findViewById(R.id.divider_header);
        posterIcon = (NetworkImageView) rootView.findViewById(R.id.poster_icon);
        nameView = (TextView) rootView.findViewById(R.id.name);
        timeView = (TextView) rootView.findViewById(R.id.time);
        postTextView = (TextView) rootView.findViewById(R.id.post_text);
        pictureGrid = (TwoColumnPictureGridView) rootView.findViewById(R.id.picture_view);
        dividerVoice = rootView.findViewById(R.id.divider_voice);
        sendStateView = (TextView) rootView.findViewById(R.id.send_state);
        videoCoverView = (NetworkImageView) rootView.findViewById(R.id.video_cover);
        videoContainer = rootView.findViewById(R.id.video_container);
        dividerVideo = rootView.findViewById(R.id.divider_video);
        voiceView = (RecordView) rootView.findViewById(R.id.voice_view);
        voiceView.setRecordViewListener(new RecordView.PlayVoiceListener() {
            @Override
            public void onPlayVoice(View v) {
                // When the answer voice is playing and the main voice is tapped, the answer voice
                // is stopped first. When the main voice itself is playing, nothing is stopped here
                // and playVoice stops it instead.
                if (isIntroPlaying && isVoicePlaying()) {
                    stopVoice();
                }

                isIntroPlaying = false;

                playVoice();
            }
        });
        downloadProgress = (ProgressBar) rootView.findViewById(R.id.download_progress);
        videoPlayIcon = rootView.findViewById(R.id.video_play);
        noWifiAlertView = rootView.findViewById(R.id.no_wifi_alert);
        continuePlayView = rootView.findViewById(R.id.continue_play);

        timeLayout = (LinearLayout) rootView.findViewById(R.id.time_layout);
        sendTimeView = (TextView) rootView.findViewById(R.id.send_time);
        finishTimeView = (TextView) rootView.findViewById(R.id.finish_time);
        practiceIntroLayout = (LinearLayout) rootView.findViewById(R.id.pratice_intorduce);

        practiceTitleView = (TextView) rootView.findViewById(R.id.pratice_title);
        practiceContentView = (TextView) rootView.findViewById(R.id.pratice_content);
        pictureLayout1 = (LinearLayout) rootView.findViewById(R.id.picture_layout_1);
        practiceTitleView2 = (TextView) rootView.findViewById(R.id.pratice_title_2);
        introVoiceView = (RecordView) rootView.findViewById(R.id.voice_for_introduce);
        introVoiceView.setRecordViewListener(new RecordView.PlayVoiceListener() {
            @Override
            public void onPlayVoice(View v) {
                // This mirrors the main voice listener: a running main voice is stopped before the
                // answer voice takes over the player.
                if (!isIntroPlaying && isVoicePlaying()) {
                    stopVoice();
                }

                isIntroPlaying = true;

                playVoice();
            }
        });

        pictureLayout2 = (LinearLayout) rootView.findViewById(R.id.picture_layout_2);
        practiceSendTimeView = (TextView) rootView.findViewById(R.id.pratice_send_time);

        allLayout = (RelativeLayout) rootView.findViewById(R.id.all_layout);
        finishLayout = (RelativeLayout) rootView.findViewById(R.id.layout_for_finish);

        finishPhotoGrid = (NoScrollGridView) rootView.findViewById(R.id.finish_photo);

        finishFeedbackView = (TextView) rootView.findViewById(R.id.finish_feedback);

    }

    /**
     * Each resume starts a new work-folder key and, for exercises, applies the cached database
     * record again, so edits made on other screens show up before the view is redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();

        workDirKey = "" + System.currentTimeMillis();

        if (isPractice) {
            ExercisesData eData = getDatabase().getExercisesData(
                    EdugateApplication.getActionTarget(),
                    practiceClassId, exercisesId, practiceSelectDate);

            applyExercisesData(eData);
        }

        refreshView();
    }

    /**
     * Lets the host change the status and redraw at once. It needs the views to be bound already.
     */
    public void setPracticeStatus(int practiceStatus) {
        this.practiceStatus = practiceStatus;
        refreshView();
    }

    public int getPracticeStatus() {
        return practiceStatus;
    }

    /**
     * Hides the progress dialog, marks the exercise as answered (status 10) whatever the result
     * value, and asks the server for the detail again to pick up the stored answer.
     */
    @Override
    public void onAnswerPracticeResponse(int result) {
        hideProgress();
        practiceStatus = 10;
        refreshView();
        Logger.getInstance().debug("mhq replayExercisesResponse");

        CommunicationFacade.putCallback(1099, this);
        CommunicationFacade.getSentExercisesDetail(userId, exercisesId, EdugateApplication.getActionTarget());
    }

    /**
     * Draws the current fields into the bound views. The exercise path first splits on
     * isPracticeFinish, then on status; non-exercise sources only set the time line. The shared
     * header, voice, video and picture sections follow for every source.
     */
    @SuppressLint("ResourceAsColor")
    private void refreshView() {

        Logger.getInstance().debug(
                "mhq onResumeView= mExercisesInfo=" + exercisesInfo
                        + " mHasDataForFamily=" + hasPracticeData + " mPracticeStatus="
                        + practiceStatus
                        + " mIsPratice=" + isPractice
                        + " mIsPraticeFinish=" + isPracticeFinish
                        + " mFromePreview=" + fromPreview);

        // Returns before any view is touched until at least one data source has been loaded.
        if (sentNoticeInfo == null && receivedNoticeInfo == null && exercisesInfo == null
                && !hasPracticeData) {
            return;
        }

        Logger.getInstance().debug("onResumeView mShowAnswerDialog=" + showAnswerDialog);
        if (showAnswerDialog) {
            // The analysis-changed dialog appears only when the exercise has been answered, is
            // past its deadline, or has type 0. Otherwise the flag stays set for a later redraw.
            boolean checkStatus = (practiceStatus == 10
                    || practiceStatus == 1);
            // The deadline check compares strings, today's date formatted with
            // R.string.current_date_format against replyCloseTime. That holds only if both use the
            // same zero-padded layout, so that string order matches time order.
            boolean checkReplyClose = replyClose
                    ? (DbTools.formatDate(getActivity(),
                    new Date(System.currentTimeMillis()),
                    R.string.current_date_format).compareTo(replyCloseTime) > 0)
                    : false;

            if (checkStatus || checkReplyClose || exerciseType == 0) {

                showAnswerDialog = false;

                final EdugateDialog dialog = new EdugateDialog(getActivity(), 9);

                dialog.setTitle("提醒: ");
                dialog.setContent("教师编辑了作业解析，请查看。");

                dialog.showIn(getActivity());
            }
        }

        // The send-state label is only for show_notify_from 0, and exercises hide it again just
        // below.
        if (showFrom == 0) {
            sendStateView.setVisibility(View.VISIBLE);
            sendStateView.setText(sendStateText);
        } else {
            sendStateView.setVisibility(View.GONE);
        }

        if (isPractice) {
            sendStateView.setVisibility(View.GONE);

            if (isPracticeFinish) {
                Logger.getInstance().debug("mhq onResumeView mIsPraticeFinish");
                // Statuses 7 and 4 show the answer form; every other status shows the read-only
                // answer, with 10 and 1 getting the picture handling below.
                if (practiceStatus != 7 && practiceStatus != 4) {
                    // Status 10 means answered and not yet marked. The rate shows "--", the
                    // comment is left empty and the student's pictures are listed plainly.
                    if (practiceStatus == 10) {
                        allLayout.setVisibility(View.VISIBLE);
                        finishLayout.setVisibility(View.GONE);
                        Logger.getInstance().debug("mhq onResumeView mIsPraticeFinish=" + isPracticeFinish
                                + " mPracticeStatus=WAIT_MARK");
                        timeView.setText(getString(R.string.homework_correct_rate) + ": --");
                        contentText = getString(R.string.homework_comment) + ": ";
                        int fivePixel = getResources().getDimensionPixelSize(R.dimen.picture_padding);

                        // Views are cleared before adding, so repeated redraws do not stack copies
                        // of the pictures.
                        pictureLayout1.removeAllViews();

                        if (pictureInfos != null && pictureInfos.size() > 0) {
                            int i = 0;
                            for (PictureInfo picInfo : pictureInfos) {
                                NetworkImageView networkImageView = new NetworkImageView(getActivity());
                                networkImageView.setImagePath(picInfo.getPicture_big_url());

                                networkImageView.setAdjustViewBounds(true);
                                networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                networkImageView.setPadding(fivePixel, fivePixel, fivePixel, fivePixel);
                                // The tag is the picture's index in pictureInfos, which the click
                                // listener uses to open the browser at that picture.
                                networkImageView.setTag(i);

                                networkImageView.setOnClickListener(markImageClickListener);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                pictureLayout1.addView(networkImageView, layoutParams);

                                i++;
                            }
                            pictureLayout1.setVisibility(View.VISIBLE);
                        } else {
                            pictureLayout1.setVisibility(View.GONE);
                        }
                    } else if (practiceStatus == 1) {
                        timeView.setText(getString(R.string.homework_correct_rate) + ": --");
                        int fivePixel;
                        if (getActivity() != null) {
                            fivePixel = getResources().getDimensionPixelSize(R.dimen.picture_padding);
                        } else {
                            // When detached, a fixed padding of 50 pixels replaces the dimension
                            // resource.
                            fivePixel = 50;
                        }

                        pictureLayout1.removeAllViews();

                        if (markData != null) {
                            contentText = getString(R.string.homework_comment) + ": " + markData.getComment();
                            int wrongCount = 0;
                            int halfCount = 0;
                            List<MarkPoints> marks = markData.getMarks();
                            if (marks != null && marks.size() > 0) {
                                // Emptying the cache and raising the generation happen under the
                                // same lock. Render threads queued by an earlier redraw see a
                                // different generation and skip, so their files never enter the
                                // new cache.
                                synchronized (markImageCache) {
                                    markImageCache.clear();
                                    markRenderGeneration++;
                                }
                                final int renderGeneration = markRenderGeneration;
                                int index = 0;
                                for (MarkPoints points : marks) {
                                    // A marked picture is a non-touchable ImageLayout with the
                                    // picture as background and the marks as points.
                                    final ImageLayout markLayout = new ImageLayout(getActivity());
                                    markLayout.setImageMarkBgEnabled(false);
                                    markLayout.setEnableTouch(false);
                                    // A mark group without a big picture URL adds no view and
                                    // takes no index.
                                    if (points.getPicture() != null && points.getPicture().getBig() != null) {
                                        markLayout.setImageBackageground(points.getPicture().getBig());
                                        final String urlPath = points.getPicture().getBig();
                                        markLayout.setPadding(fivePixel, fivePixel, fivePixel, fivePixel);
                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                                FrameLayout.LayoutParams.MATCH_PARENT,
                                                FrameLayout.LayoutParams.WRAP_CONTENT);
                                        pictureLayout1.addView(markLayout, layoutParams);

                                        List<Mark> pointMarks = points.getMarks();
                                        if (pointMarks != null) {
                                            ArrayList<PointSimple> simples = new ArrayList<PointSimple>();
                                            // Mark x and y become the point's width and height
                                            // scale. Type 2 counts as a half mistake and type 3 as
                                            // a full mistake.
                                            for (Mark mark : pointMarks) {
                                                PointSimple simple = new PointSimple();
                                                simple.width_scale = mark.getX();
                                                simple.height_scale = mark.getY();
                                                simple.type = mark.getMarkType();
                                                if (simple.type == 2) {
                                                    halfCount++;
                                                } else if (simple.type == 3) {
                                                    wrongCount++;
                                                }
                                                simples.add(simple);
                                            }
                                            markLayout.setMarkStatue(1);
                                            markLayout.setPoints(simples);
                                            markLayout.drawPoints();
                                        }

                                        // The tag is the layout's position among the drawn marked
                                        // pictures, which the detail listener uses as the start
                                        // position.
                                        markLayout.setTag(index);
                                        index++;
                                        markLayout.setOnClickListener(markDetailClickListener);
                                        // render the marked picture to a file once the layout has been drawn
                                        markLayout.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Each render runs on its own thread and holds the
                                                // cache lock for the whole capture and write.
                                                // Renders therefore happen one at a time, and the
                                                // file name taken from the cache size is unique.
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        super.run();
                                                        synchronized (markImageCache) {
                                                            // A stale generation or a URL that was already
                                                            // rendered is skipped, so a picture that appears
                                                            // twice is rendered once.
                                                            if (renderGeneration != markRenderGeneration
                                                                    || markImageCache.containsKey(urlPath)) {
                                                                Logger.getInstance().error(
                                                                        "create markLayout return urlPath=" + urlPath);
                                                            } else {
                                                                Bitmap bitmap = captureViewBitmap(markLayout);
                                                                // A failed capture is retried up to 3 more times,
                                                                // 100 ms apart, giving the layout time to be drawn.
                                                                for (int retry = 0; bitmap == null && retry < 3; retry++) {
                                                                    SystemClock.sleep(100L);
                                                                    bitmap = captureViewBitmap(markLayout);
                                                                }
                                                                if (bitmap == null) {
                                                                    Logger.getInstance().error(
                                                                            "create markLayout view bitmap error urlPath="
                                                                                    + urlPath);
                                                                } else {
                                                                    // The name counts the renders already stored. The
                                                                    // first file is "marked_0" and the second
                                                                    // "marked_1", inside the current work folder.
                                                                    String targetPath = CommonUtils.getPictureFile(workDirKey)
                                                                            + "/marked_" + markImageCache.size();
                                                                    Logger.getInstance().error(
                                                                            "create markLayout urlPath=" + urlPath
                                                                                    + " targetPath=" + targetPath);
                                                                    saveBitmap(targetPath, bitmap);
                                                                    if (!bitmap.isRecycled()) {
                                                                        bitmap.recycle();
                                                                    }
                                                                    // The cache maps the picture's big URL to the
                                                                    // rendered file's URL, and the detail listener looks
                                                                    // pictures up by that URL.
                                                                    markImageCache.put(urlPath,
                                                                            CommonUtils.toFileUrl(targetPath));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }.start();
                                            }
                                        }, 100L);
                                    }
                                }
                                pictureLayout1.setVisibility(View.VISIBLE);
                            }
                            // half marks count as half a mistake
                            int rate = (int) Math.ceil((1.0 - (halfCount * 0.5 + wrongCount) / totalScore) * 100.0);
                            // The rate is computed just above with half marks weighing 0.5. For
                            // example, totalScore 4 with one half and one wrong mark gives ceil((1
                            // - 1.5/4) * 100) = 63. More mistakes than the score go below 0 and
                            // are clamped here, and a totalScore of 0 also ends at 0 because the
                            // resulting infinity or NaN casts to a negative int or to 0.
                            if (rate < 0) {
                                rate = 0;
                            }
                            timeView.setText(getString(R.string.homework_correct_rate) + ": " + rate + "%");
                        } else {
                            pictureLayout1.setVisibility(View.GONE);
                        }
                    }
                    // The feedback time is shown for every status except 7 and 4, even when empty.
                    practiceSendTimeView.setVisibility(View.VISIBLE);
                    practiceSendTimeView.setText(getString(R.string.homework_feedback_time) + ": " + sendPracticeTime);
                    setTabText(1, getString(R.string.view_exercises));
                } else {
                    allLayout.setVisibility(View.GONE);
                    finishLayout.setVisibility(View.VISIBLE);

                    // The adapter is built once, with delete buttons and the add and delete
                    // handlers of actionClickListener. Later redraws only tell it that its data
                    // changed.
                    if (pendingPhotoAdapter == null) {
                        pendingPhotoAdapter = new PhotoGridAdapter(
                                getActivity(), actionClickListener, 2);

                        pendingPhotoAdapter.setDeletable(true);
                        pendingPhotoAdapter.setCounter(pendingPhotoCount);

                        if (picturePaths != null)
                            pendingPhotoAdapter.setPhotoPaths(picturePaths);

                        finishPhotoGrid.setAdapter(pendingPhotoAdapter);
                        finishPhotoGrid.setOnItemClickListener(itemClickListener);
                        finishPhotoGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                String pathAtPos = pendingPhotoAdapter.getPhotoPath(position);
                                if (pathAtPos != null && !pathAtPos.isEmpty()) {
                                    pendingDeletePos = position;
                                    showPictureMenu(position);
                                }
                                return true;
                            }
                        });
                    } else {
                        pendingPhotoAdapter.notifyDataSetChanged();
                    }

                    // The feedback listener is set again on every redraw, so it always reads the
                    // current status and deadline.
                    finishFeedbackView.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            AnalyticsReporter.reportEvent(getActivity(), "send_reback_homework_id",
                                    practiceClassId);
                            boolean check = replyClose
                                    ? (DbTools.formatDate(getActivity(),
                                    new Date(System.currentTimeMillis()),
                                    R.string.current_date_format).compareTo(replyCloseTime) > 0)
                                    : false;
                            if (check) {
                                EdugateDialog dialog = new EdugateDialog(getActivity(), 9);

                                dialog.setTitle("提交作业: ");
                                dialog.setContent("超过截止时间，您不能向老师回复作业。");

                                dialog.showIn(getActivity());
                                return;
                            }

                            // Status 10 means already submitted, so further taps do nothing.
                            if (practiceStatus != 10) {
                                if (selectedPicPaths != null && selectedPicPaths.isEmpty()) {
                                    showToastRes(R.string.pls_add_pic);
                                } else {
                                    // The reminder preference defaults to true. Ticking the
                                    // dialog's checkbox stores the inverse, so a ticked box turns
                                    // the reminder off for next time.
                                    boolean shouldRemind = CommonUtils.getBooleanPreference(
                                            getActivity(),
                                            "homework_settings", "homework_settings_reply_remind",
                                            true);
                                    if (shouldRemind) {
                                        EdugateDialog dialog = new EdugateDialog(getActivity(), 11);

                                        dialog.setTitleRes(R.string.confirm_reply_homework);
                                        dialog.setContentRes(R.string.cannot_modify_after_reply);

                                        dialog.setLeftButtonTextRes(R.string.reply);
                                        dialog.setRightButtonTextRes(R.string.cancel);

                                        dialog.setButtonListener(new EdugateDialog.OnDialogButtonListener() {
                                            @Override
                                            public void onLeftClick() {
                                                // The adapter's photos are evicted from the memory
                                                // cache before the upload starts.
                                                if (pendingPhotoAdapter != null) {
                                                    CommonUtils
                                                            .removeFromMemoryCache(pendingPhotoAdapter
                                                                    .getPhotoPaths());
                                                }

                                                // The callback code 1107 is registered just before
                                                // answerPractice uploads the selected photo paths.
                                                // The progress dialog stays until
                                                // onAnswerPracticeResponse hides it.
                                                CommunicationFacade.putCallback(
                                                        1107, NotifyDetailsFragment.this);

                                                CommunicationFacade
                                                        .answerPractice(
                                                                userId,
                                                                exercisesId,
                                                                EdugateApplication
                                                                        .getActionTarget(),
                                                                selectedPicPaths);

                                                showProgressCancelable(
                                                        getString(R.string.homework_practice_sending),
                                                        false);
                                            }

                                            @Override
                                            public void onMiddleClick() {
                                            }

                                            @Override
                                            public void onRightClick() {
                                            }
                                        });

                                        CheckBox checkBox = dialog.getCheckBox();
                                        checkBox.setVisibility(View.VISIBLE);
                                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                            @Override
                                            public void onCheckedChanged(
                                                    CompoundButton buttonView,
                                                    boolean isChecked) {
                                                CommonUtils.putBooleanPreference(getActivity(),
                                                        "homework_settings",
                                                        "homework_settings_reply_remind",
                                                        !isChecked);
                                            }
                                        });
                                        dialog.showIn(getActivity());
                                    } else {
                                        // With the reminder off, the same eviction, upload and
                                        // progress dialog run without the confirmation dialog.
                                        if (pendingPhotoAdapter != null) {
                                            CommonUtils
                                                    .removeFromMemoryCache(pendingPhotoAdapter
                                                            .getPhotoPaths());
                                        }
                                        CommunicationFacade.putCallback(
                                                1107, NotifyDetailsFragment.this);
                                        CommunicationFacade
                                                .answerPractice(
                                                        userId,
                                                        exercisesId,
                                                        EdugateApplication
                                                                .getActionTarget(),
                                                        selectedPicPaths);

                                        showProgressCancelable(getString(R.string.homework_practice_sending), false);
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                // The exercise is not finished: the question is shown with its send and close
                // times, and the answer section appears only when it is allowed.
                timeView.setText(timeText);

                timeLayout.setVisibility(View.VISIBLE);
                sendTimeView.setText(createdTime);
                finishTimeView.setText(replyCloseTime);

                int fivePixel;
                if (getActivity() != null) {
                    fivePixel = getResources().getDimensionPixelSize(
                            R.dimen.picture_padding);
                } else {
                    fivePixel = 50;
                }

                pictureLayout1.removeAllViews();

                // Null entries in the question picture list are skipped and do not use up an
                // index.
                if (pictureInfos != null && pictureInfos.size() > 0) {
                    int i = 0;
                    for (PictureInfo picInfo : pictureInfos) {
                        if (picInfo != null) {
                            NetworkImageView networkImageView = new NetworkImageView(
                                    getActivity());
                            networkImageView.setImagePath(picInfo.getPicture_big_url());

                            networkImageView.setAdjustViewBounds(true);
                            networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            networkImageView.setPadding(fivePixel, fivePixel, fivePixel, fivePixel);
                            networkImageView.setTag(i);

                            networkImageView.setOnClickListener(markImageClickListener);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            pictureLayout1.addView(networkImageView, layoutParams);

                            i++;
                        }
                    }
                    pictureLayout1.setVisibility(View.VISIBLE);
                } else {
                    pictureLayout1.setVisibility(View.GONE);
                }

                boolean isShowPicture = false;

                // The answer becomes visible when it is answered, when it is expired, or when the
                // exercise type is 0.
                boolean answered = practiceStatus == 10
                        || practiceStatus == 1;
                boolean expired = replyClose ? (DbTools.formatDate(
                        getActivity(), new Date(System.currentTimeMillis()),
                        R.string.current_date_format)
                        .compareTo(replyCloseTime) > 0) : false;

                if (answerInfo != null) {
                    boolean isShowTitle2 = false;
                    if (answerInfo.getAnswerWords() != null && !answerInfo.getAnswerWords().isEmpty()) {
                        isShowTitle2 = true;

                        // Answer words fill the second title. isShowTitle2 records that an answer
                        // exists, even when it cannot be shown yet.
                        if (answered || expired || exerciseType == 0) {
                            practiceTitleView2.setVisibility(View.VISIBLE);
                            practiceTitleView2.setText(answerInfo.getAnswerWords());
                            isShowPicture = true;
                        }
                    } else {
                        isShowTitle2 = false;

                        if (answered || expired || exerciseType == 0) {
                            practiceTitleView2.setVisibility(View.GONE);
                            practiceTitleView2.setText(answerInfo.getAnswerWords());
                        }
                    }

                    Logger.getInstance().debug("NotifyDetailsFragment 3 isShowTitle=" + isShowTitle2);

                    // The answer voice goes to the second RecordView, and playing it sets
                    // isIntroPlaying.
                    if (answerInfo.getAnswerVoice() == null) {
                        introVoiceView.setVisibility(View.GONE);
                    } else {
                        isShowTitle2 = true;

                        if (answered || expired || exerciseType == 0) {
                            introVoiceView.setVisibility(View.VISIBLE);
                            introVoiceView.setTime(answerInfo.getAnswerVoice().getVoice_second() + "");
                            isShowPicture = true;
                        }
                    }

                    Logger.getInstance().debug("NotifyDetailsFragment 2 isShowTitle=" + isShowTitle2);

                    /* whether the answer pictures were added to pictureLayout2 */
                    boolean isDanding = false;
                    pictureLayout2.removeAllViews();
                    // Answer pictures from the list come first. isDanding records that they were
                    // added, so the path checks further down do not hide the layout again.
                    if (answerPictureList != null && answerPictureList.size() > 0) {
                        if (answered || expired || exerciseType == 0) {
                            int i = 0;
                            for (PictureInfo pictureInfo : answerPictureList) {
                                NetworkImageView networkImageView = new NetworkImageView(
                                        getActivity());
                                networkImageView.setImagePath(pictureInfo.getPicture_big_url());

                                networkImageView.setAdjustViewBounds(true);
                                networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                networkImageView.setPadding(fivePixel, fivePixel, fivePixel, fivePixel);
                                networkImageView.setTag(i);

                                networkImageView.setOnClickListener(answerImageClickListener);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                pictureLayout2.addView(networkImageView, layoutParams);

                                i++;
                            }

                            isShowPicture = true;
                            pictureLayout2.setVisibility(View.VISIBLE);
                            isDanding = true;
                        }
                        isShowTitle2 = true;
                    } else {
                        pictureLayout2.setVisibility(View.GONE);
                    }

                    Logger.getInstance().debug("NotifyDetailsFragment 1 isShowTitle=" + isShowTitle2);

                    // Outside a preview, the answer's stored paths are appended as well. Web URLs
                    // are used as they are, and other paths become file URLs.
                    if (!fromPreview) {
                        String answerPicPaths = answerInfo.getAnswerPicPaths();
                        if (answerPicPaths != null && !answerPicPaths.isEmpty()) {
                            String[] paths = answerPicPaths.split(",");
                            isShowTitle2 = true;

                            if (answered || expired || exerciseType == 0) {
                                int i = 0;
                                for (String path : paths) {
                                    NetworkImageView networkImageView = new NetworkImageView(
                                            getActivity());
                                    if (CommonUtils.isWebUrl(path))
                                        networkImageView.setImagePath(path);
                                    else {
                                        networkImageView.setImagePath(CommonUtils.toFileUrl(path));
                                    }

                                    networkImageView.setAdjustViewBounds(true);
                                    networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    networkImageView.setPadding(fivePixel, fivePixel, fivePixel, fivePixel);
                                    networkImageView.setTag(i);

                                    networkImageView.setOnClickListener(answerImageClickListener);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    pictureLayout2.addView(networkImageView, layoutParams);

                                    i++;
                                }

                                isShowPicture = true;
                                pictureLayout2.setVisibility(View.VISIBLE);
                            }

                        } else if (!isDanding) {
                            pictureLayout2.setVisibility(View.GONE);
                        }
                    } else if (!isDanding) {
                        pictureLayout2.setVisibility(View.GONE);
                    }

                    Logger.getInstance().debug("NotifyDetailsFragment isShowTitle=" + isShowTitle2);

                    // When any part of the answer is visible, the intro layout is shown and the
                    // question body text is hidden.
                    if (isShowPicture) {
                        practiceIntroLayout.setVisibility(View.VISIBLE);
                        dividerHeader.setVisibility(View.GONE);

                        practiceContentView.setVisibility(View.GONE);
                    }

                    if (isShowTitle2) {
                        // An answered exercise titles the section as the answer and also hides the
                        // question body text.
                        if (answered) {
                            practiceTitleView.setText(getString(R.string.homework_answer) + ": ");
                            practiceContentView.setVisibility(View.GONE);
                        }

                        practiceIntroLayout.setVisibility(View.VISIBLE);
                        dividerHeader.setVisibility(View.GONE);
                    } else {
                        practiceIntroLayout.setVisibility(View.GONE);
                        dividerHeader.setVisibility(View.GONE);
                    }
                }

            }
        } else if (showFrom != 3) {
            timeView.setText(timeText);
            if (sentNoticeInfo != null && !sentNoticeInfo.isSent()) {
                timeView.setTextColor(getResources().getColor(R.color.app_primary_color));
            }
        } else {
            timeView.setText("");
        }

        posterIcon.setImagePath(avatarUrl);
        nameView.setText(displayName);
        postTextView.setText(contentText);

        // With no voice, the header divider becomes invisible while still taking up its space;
        // with a voice it is shown and the RecordView gets its length in seconds.
        if (!hasVoice) {
            dividerHeader.setVisibility(View.INVISIBLE);
            dividerVoice.setVisibility(View.GONE);
            voiceView.setVisibility(View.GONE);
        } else {
            dividerHeader.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.VISIBLE);
            dividerVoice.setVisibility(View.VISIBLE);
            voiceView.setTime(voiceInfo.getVoice_second() + "");
        }

        if (isPractice) {
        }
        /* set video info */
        if (hasVideo) {
            // The cover height is three quarters of the screen width in integer steps, so a
            // 1080-pixel width gives 1080 / 4 * 3 = 810.
            ViewGroup.LayoutParams params = videoCoverView.getLayoutParams();
            params.height = DisplayUtil.getScreenWidth(getActivity()) / 4 * 3;
            videoCoverView.setLayoutParams(params);
            videoContainer.setVisibility(View.VISIBLE);
            videoContainer.setOnClickListener(this);
            continuePlayView.setOnClickListener(this);
            videoCoverView.setImagePath(videoCoverUrl);
        } else {
            videoContainer.setVisibility(View.GONE);
        }

        dividerVideo.setVisibility(View.GONE);
        // hasPictures follows pictureList here, and pictureList is only replaced by non-empty
        // lists.
        if (pictureList != null && !pictureList.isEmpty()) {
            hasPictures = true;
            pictureGrid.setVisibility(View.VISIBLE);
            pictureGrid.setPictureList(pictureList);
        } else {
            pictureGrid.setVisibility(View.GONE);
            hasPictures = false;
        }

        // When there is no voice, video or picture, the header divider separates the text; it is
        // hidden again if the exercise intro layout already fills that place.
        if (!hasVoice && !hasVideo && !hasPictures) {
            dividerHeader.setVisibility(View.VISIBLE);
            if (practiceIntroLayout != null && practiceIntroLayout.getVisibility() == View.VISIBLE) {
                dividerHeader.setVisibility(View.GONE);
            }
        }

        // Exercises never show the notice video or picture grid, whatever the flags say.
        if (isPractice) {
            videoContainer.setVisibility(View.GONE);
            pictureGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100. IO errors are printed and are not reported to
     * the caller.
     */
    public void saveBitmap(String path, Bitmap mBitmap) {
        File f = new File(path);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(
                    new FileOutputStream(f));
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Captures what a view has drawn, first from its drawing cache, then by drawing it onto a new
     * ARGB_8888 bitmap when it has a size. Null comes back when there is no cache and the view has
     * a zero width or height.
     */
    private Bitmap captureViewBitmap(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        Bitmap bitmap = v.getDrawingCache(true);

        if (bitmap == null && v.getWidth() > 0 && v.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);
        }
        Logger.getInstance().error(
                "saveViewBitmap bitmap=" + bitmap + " view=" + v);
        // copy before releasing the drawing cache, which recycles its bitmap
        Bitmap mBitmap = copyBitmap(bitmap);
        // The copy is independent, so the captured bitmap can be recycled and the cache turned off
        // before the copy is returned.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        v.setDrawingCacheEnabled(false);
        return mBitmap;
    }

    /**
     * Makes a same-size ARGB_8888 copy by drawing the whole source rect onto a new canvas. A null
     * source gives null.
     */
    public static Bitmap copyBitmap(Bitmap bmpSrc) {
        Bitmap bmpDest = null;
        if (bmpSrc != null) {
            int width = bmpSrc.getWidth();
            int height = bmpSrc.getHeight();
            bmpDest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (bmpDest != null) {
                Canvas canvas = new Canvas(bmpDest);
                final Rect rect = new Rect(0, 0, width, height);
                canvas.drawBitmap(bmpSrc, rect, rect, null);
            }
            Logger.getInstance().error("duplicateBitmap bmpDest=" + bmpDest);
        }
        return bmpDest;
    }

    /**
     * Shows the remove or share list for the photo chosen by a long press. Item 1 deletes the
     * photo at pendingDeletePos.
     */
    private void showPictureMenu(int position) {
        String[] items = getResources().getStringArray(R.array.remove_share_picture_prompt);
        ArrayList<String> itemList = new ArrayList<String>();

        for (String item : items)
            itemList.add(item);

        EdugateDialog dialog = new EdugateDialog(getActivity(), 0);

        dialog.setListItems(itemList);
        dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int which) {
                if (which == 1) {
                    deletePendingPhoto();
                }
            }
        });

        dialog.showIn(getActivity());
    }

    /**
     * Reserves the adapter's next number for the camera file and moves the counter past it. For
     * example, count 3 writes "picture_3" in the work folder and sets the counter to 4, and
     * request code 1 brings the result back.
     */
    private void takePhoto() {
        int count = pendingPhotoAdapter.nextCount();
        pendingPhotoAdapter.setCounter(count + 1);

        File newFile = new File(CommonUtils.getPictureFile(workDirKey) + "/picture_" + count);
        capturePath = newFile.getAbsolutePath();
        captureUri = Uri.fromFile(newFile);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(cameraIntent, 1);
    }

    /**
     * Opens the picture picker with the current selection and its size. Request code 2 brings back
     * the chosen paths.
     */
    private void pickGalleryPhoto() {
        Intent intent = new Intent(getActivity(), PictureSelectorActivity.class);
        intent.putStringArrayListExtra("picture_alread_select_list", selectedPicPaths);
        intent.putExtra("select_size", selectedPicPaths != null ? selectedPicPaths.size() : 0);
        intent.putExtra("from_type", 1);
        intent.putExtra("select_type", 0);
        startActivityForResult(intent, 2);
    }

    /**
     * Rewrites the captured file in place, rotated by the angle CommonUtils reports for it.
     * Returns false when decoding fails twice, memory runs out or the file cannot be written. Both
     * bitmaps are recycled in
     * every case.
     */
    private boolean rotateCapturedPhoto() {
        int rotation = CommonUtils.getImageRotation(capturePath);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);

        // Decoding is tried twice before giving up.
        Bitmap source = ImageDisplayHelper.decodeSampledBitmap(getActivity(), capturePath);

        if (source == null)
            source = ImageDisplayHelper.decodeSampledBitmap(getActivity(), capturePath);

        if (source == null)
            return false;

        Bitmap created = null;

        try {
            created = Bitmap.createBitmap(source, 0, 0,
                    source.getWidth(), source.getHeight(), matrix, true);

            // The file is overwritten in place. Success means the file exists afterwards, because
            // writeBitmap deletes it on a failed write.
            writeBitmap(created, capturePath);
            return new File(capturePath).exists();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (created != null)
                created.recycle();

            if (source != null)
                source.recycle();
        }
    }

    /**
     * Appends the captured photo to the adapter (as a file Uri) and to the selection (as a path)
     * together, keeping their positions aligned.
     */
    private void addCapturedPhoto() {
        pendingPhotoAdapter.addPhoto(captureUri.toString());
        selectedPicPaths.add(capturePath);
    }

    /**
     * Copies picked pictures into the work folder as compressed JPEGs. A batch that would take the
     * selection past 9 is dropped whole: 7 selected plus 3 picked gives 10, so nothing is added.
     */
    private void addPictures(ArrayList<String> pictures) {
        if (pictures == null || pictures.isEmpty())
            return;

        if (selectedPicPaths != null && selectedPicPaths.size() >= 9) {
            return;
        }

        if (selectedPicPaths != null &&
                (selectedPicPaths.size() + pictures.size()) > 9) {
            return;
        }

        for (final String source : pictures) {
            if (source != null) {
                File file = new File(source);
                // A source is skipped when its file is missing or its path is already in the
                // selection.
                if (file != null && file.exists() && !selectedPicPaths.contains(source)) {
                    final String target = CommonUtils.getPictureFile(workDirKey)
                            + "/picture_" + pendingPhotoAdapter.nextCount();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Compression runs off the main thread. compressPicture is
                            // synchronized, so several picks are processed one after another.
                            int stat = compressPicture(source, target);

                            if (stat == 0) {
                                // On success the photo is added to the adapter on the UI thread
                                // through the grid's post. If the grid is not bound, the adapter
                                // gets nothing.
                                if (finishPhotoGrid != null) {
                                    finishPhotoGrid.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            File picTmp = new File(target);
                                            pendingPhotoAdapter.addPhoto(Uri.fromFile(picTmp).toString());
                                        }
                                    });
                                }
                            } else {
                                // On failure the target path is taken out of the selection on the
                                // main thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (selectedPicPaths.contains(target))
                                            selectedPicPaths.remove(target);
                                    }
                                });
                            }
                        }
                    }).start();

                    // The target path is recorded before the thread finishes, so the list follows
                    // the order of the picks. A failed compression removes it again on the main
                    // thread.
                    selectedPicPaths.add(target);
                }
            }
        }

        pendingPhotoAdapter.notifyDataSetChanged();
    }

    /**
     * Synchronized on the fragment, so concurrent import threads decode and write one picture at a
     * time. Returns 0 on success and -1 when decoding, rotating or writing fails. The target is written as
     * a JPEG at quality 100.
     */
    public synchronized int compressPicture(String source, String target) {
        // Decodes the source, rotating it by its stored rotation, and writes the result to target.
        Bitmap picSource = ImageDisplayHelper.decodeSampledBitmap(getActivity(), source);

        // retry once if the first decode failed
        if (picSource == null)
            picSource = ImageDisplayHelper.decodeSampledBitmap(getActivity(), source);

        if (picSource == null)
            return -1;

        Matrix matrix = new Matrix();
        matrix.postRotate(CommonUtils.getImageRotation(source));

        Bitmap created = null;

        try {
            Logger.getInstance().warn(picSource.toString());
            created = Bitmap.createBitmap(picSource, 0, 0, picSource.getWidth(),
                    picSource.getHeight(), matrix, true);
        } catch (OutOfMemoryError ex) {
            return -1;
        } catch (NullPointerException e) {
            Logger.getInstance().warn("Create fatal");
            e.printStackTrace();
            return -1;
        }

        // If no rotated copy is made, the decoded bitmap itself is written.
        if (created == null)
            created = picSource;

        // Bitmap.createBitmap can return its source when no change is needed, so the source is
        // recycled only when it is a separate object.
        if (picSource != created)
            picSource.recycle();

        writeBitmap(created, target);

        return new File(target).exists() ? 0 : -1;
    }

    /**
     * Replaces outputPath with a JPEG at quality 100. IO errors are printed, and a failed write
     * leaves no file at outputPath.
     */
    private void writeBitmap(Bitmap bitmap, String outputPath) {
        // A failed compress or stream error deletes the file, so callers can test existence to
        // learn the outcome.
        File file = new File(outputPath);
        FileOutputStream out = null;
        boolean written = false;

        try {
            // The file is created if missing, and FileOutputStream then truncates it, so an
            // existing file is replaced.
            file.createNewFile();
            out = new FileOutputStream(file);

            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
        } catch (IOException e) {
            written = false;
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    written = false;
                    e.printStackTrace();
                }
            }
            if (!written)
                file.delete();
        }
    }

    /**
     * Removes the long-pressed photo: its file on disk, its cached image, its entry in the
     * selection and its adapter slot, all at the same position. Positions outside the selection
     * are ignored.
     */
    private void deletePendingPhoto() {
        if (pendingDeletePos >= 0 && pendingDeletePos < selectedPicPaths.size()) {
            String item = selectedPicPaths.get(pendingDeletePos);
            File deleteFile = new File(item);
            if (deleteFile.exists()) {
                deleteFile.delete();
            }

            CommonUtils.removeCachedImage(pendingPhotoAdapter.getPhotoPath(pendingDeletePos));

            selectedPicPaths.remove(pendingDeletePos);
            pendingPhotoAdapter.removePhoto(pendingDeletePos);
            pendingDeletePos = -1;
        }
    }

    /**
     * Picks the menu for the current source. For source 1 the received notice must be loaded, and
     * it gets the forward option only when it has pictures.
     */
    private int[] getActionIds() {
        int[] actionIds = null;

        switch (showFrom) {
        case 0:
            actionIds = menuIdsNotice;
            break;
        case 1:
            if (receivedNoticeInfo.getPictures() != null && receivedNoticeInfo.getPictures().size() > 0) {
                actionIds = menuIdsWithForward;
            } else {
                actionIds = menuIdsDeleteOnly;
            }
            break;
        default:
            actionIds = menuIdsDeleteOnly;
            break;
        }
        return actionIds;
    }

    /**
     * The "more" action: sources 0, 1 and 10 open the action menu, while preview sources 2, 3 and
     * 5 send the exercise or the notice directly.
     */
    public void onMoreClick() {
        switch (showFrom) {
        case 0:
            showActionMenu();
            break;
        case 1:
            showActionMenu();
            break;
        case 2:
        case 3:
        case 5:
            if (fromPreview)
                sendExercises();
            else
                sendNotice();
            break;
        case 10:
            showActionMenu();
            break;
        default:
            break;
        }
    }

    /**
     * Stops any voice before opening the menu. Each action id is turned into its label, so the
     * list order follows the chosen array.
     */
    private void showActionMenu() {
        stopVoice();

        int[] actionIds = getActionIds();
        ArrayList<String> itemList = new ArrayList<String>();
        for (int actionId : actionIds) {
            itemList.add(actionLabels.get(actionId));
        }

        EdugateDialog dialog = new EdugateDialog(getActivity(), 7);
        dialog.setListItems(itemList);
        dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int which) {
                onActionSelected(which);
            }
        });

        dialog.showIn(getActivity());
    }

    /**
     * The tapped position is mapped back through getActionIds. For example, a received notice with
     * pictures uses {6, 5}, so position 0 opens the forward dialog.
     */
    private void onActionSelected(int which) {
        switch (getActionIds()[which]) {
        case 0:
            editNotice();
            break;
        case 4: {
            EdugateDialog dialog = new EdugateDialog(getActivity(), 4);
            dialog.showIn(getActivity());
            break;
        }
        case 5:
            showDeleteDialog();
            break;
        case 6:
            showForwardDialog();
            break;
        case 7: {
            Intent intent = new Intent(getActivity(), HomeworkAddAnalysis.class);
            // Opens the analysis editor with the current answer and the exercise id (-1 without
            // exercisesInfo). Request code 3 returns the edited analysis.
            intent.putExtra("have_analysis", answerInfo);
            intent.putExtra("practice_id", exercisesInfo != null ? exercisesInfo.getExercisesId() : -1);
            startActivityForResult(intent, 3);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Asks before deleting, with an exercise or a notice title. Only item 0 deletes.
     */
    private void showDeleteDialog() {
        String title = getResources().getString(
                isPractice ? R.string.delete_exercises : R.string.delete_notification);
        String[] items = getResources().getStringArray(R.array.delete_cancel_dialog);
        ArrayList<String> itemList = new ArrayList<String>();
        for (String item : items) {
            itemList.add(item);
        }
        EdugateDialog dialog = new EdugateDialog(getActivity(), 0);
        dialog.setTitle(title);
        dialog.setListItems(itemList);
        dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int which) {
                if (which == 0)
                    deleteItem();
            }
        });

        dialog.showIn(getActivity());
    }

    /**
     * A tap on the cover downloads only when Wi-Fi or a local file allows it, while continue_play
     * downloads anyway. Taps are ignored while a download runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.video_container:
            if (!isVideoLoading) {
                playVideo(false);
            }
            break;
        case R.id.continue_play:
            if (!isVideoLoading) {
                playVideo(true);
            }
            break;
        case R.id.voice_container:
            playVoice();
            break;
        default:
            break;
        }
    }

    private void playVideo(boolean playAnyway) {
        // A video without a server id is a local recording, so it plays from its path at once and
        // without the save option.
        if (videoInfo.getVideoId() <= 0) {
            startVideoPlayer(videoInfo.getVideoPath(), false);
            return;
        }
        videoPlayIcon.setVisibility(View.GONE);
        videoInfo = getDatabase().getVideoInfo(videoInfo.getVideoId());

        // Without Wi-Fi and without a local copy, the alert is shown instead of downloading,
        // unless the caller forces playback.
        if (!playAnyway && !CommonUtils.isWifiConnected(getActivity()) && TextUtils.isEmpty(videoInfo.getVideoPath())) {
            noWifiAlertView.setVisibility(View.VISIBLE);
        } else {
            showActivityLoading();
            isVideoLoading = true;
            downloadProgress.setVisibility(View.VISIBLE);
            noWifiAlertView.setVisibility(View.GONE);
            // VideoCacheTask supplies a playable path. Its callback restores the play icon, opens
            // the player with saving enabled and clears the loading flag.
            new VideoCacheTask(getActivity(), new VideoCacheTask.DownloadCallback() {

                @Override
                public void onResult(String path) {
                    videoPlayIcon.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.GONE);
                    startVideoPlayer(path, true);
                    hideActivityLoading();
                    isVideoLoading = false;
                }
            }).execute(new VideoInfo[]{videoInfo});
        }
    }

    /**
     * Empty paths and detached states are ignored, since the player is started from the host
     * activity.
     */
    private void startVideoPlayer(String videoPath, boolean enableSave) {
        if (TextUtils.isEmpty(videoPath))
            return;
        if (getActivity() == null)
            return;
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("video_show_download", enableSave);

        getActivity().startActivity(intent);
    }

    /**
     * Toggles playback. When nothing plays, it marks the matching RecordView as playing, then
     * plays the answer voice or the main voice, preferring a local file over the URL. If the voice
     * has neither, no playback starts, but the view stays marked as playing.
     */
    public void playVoice() {
        if (isVoicePlaying()) {
            stopVoice();
        } else {
            setPlayStatus(true);
            VoiceInfo voiceInfo = null;
            if (isIntroPlaying) {
                voiceInfo = answerInfo.getAnswerVoice();
            } else {
                voiceInfo = this.voiceInfo;
            }
            if (voiceInfo != null) {
                // The shared AudioCache instance is set up again with this listener and the voice
                // length before each play.
                voicePlayer = AudioCache.getInstance(getActivity(), this, 0l, voiceInfo.getVoice_second());
                voicePlayer.setup(getActivity(), this, 0l, voiceInfo.getVoice_second());
                String voiceUrl = voiceInfo.getVoice_url();
                String voicePath = voiceInfo.getVoice_path();
                Log.w(TAG, "voiceUrl = " + voiceUrl);
                Log.w(TAG, "voiceTime = " + voiceInfo.getVoice_second());
                if (!TextUtils.isEmpty(voicePath)) {
                    voicePlayer.playFile(new File(voicePath));
                } else if (voiceUrl != null && !voiceUrl.isEmpty()) {
                    voicePlayer.playUrl(voiceUrl);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops playback and resets the play icon.
        stopVoice();
    }

    /**
     * Only a playback marked as running is stopped, so repeated calls do nothing.
     */
    public void stopVoice() {
        if (isVoicePlaying()) {
            setPlayStatus(false);
            if (voicePlayer != null)
                voicePlayer.stopPlayback();
        }
    }

    @Override
    public void onBufferReady() {
        Log.w(TAG, "downloadFinish");
    }

    /**
     * Updates the flag and the RecordView that isIntroPlaying points to. Switching isIntroPlaying
     * between play and stop would update the wrong view, which is why the listeners stop first.
     */
    public void setPlayStatus(boolean isVoicePlaying) {
        this.isVoicePlaying = isVoicePlaying;
        if (isIntroPlaying) {
            introVoiceView.setPlayStatus(isVoicePlaying);
        } else {
            voiceView.setPlayStatus(isVoicePlaying);
        }

    }

    public boolean isVoicePlaying() {
        return isVoicePlaying;
    }

    /**
     * When playback ends naturally, the view drops back to its idle icon.
     */
    @Override
    public void onPlaybackComplete() {
        Log.w(TAG, "onCompletion()");
        setPlayStatus(false);

    }

    /**
     * Turns a send state into a label. Unknown states give an empty string, and getActivity() must
     * not be null.
     */
    private String getSendStateText(int sendState) {
        String text = "";
        switch (sendState) {
        case SentNoticeInfo.STATE_SEND_SUCCEED:
            text = getActivity().getResources().getString(R.string.send_successful);
            break;
        case SentNoticeInfo.STATE_WAITING_SEND:
            text = getActivity().getResources().getString(R.string.send_successful);
            break;
        case SentNoticeInfo.STATE_NOT_SEND:
            text = getActivity().getResources().getString(R.string.content_unsend);
            break;
        case SentNoticeInfo.STATE_SEND_FAILED:
            text = getActivity().getResources().getString(R.string.send_fail);
            break;
        default:
            break;
        }
        return text;
    }

    /**
     * The codes 1008 and -1 mean failure and show a toast. Result 0 closes the screen with
     * RESULT_OK and the "notify_send_in_preview" flag, and any other code only hides nothing and
     * logs.
     */
    @Override
    public void onSendNoticeResponse(int result) {
        Log.w(TAG, "sendNoticeResponse statusType = " + result);
        if (result != 1008 && result != -1) {
            if (result == 0) {
                hideProgress();

                Intent intent = new Intent();
                intent.putExtra("notify_send_in_preview", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } else {
            showToastRes(R.string.notice_send_failed);
            hideProgress();
        }
    }

    @Override
    public void onSendExercisesResponse(int result) {
        super.onSendExercisesResponse(result);
        Logger.getInstance().debug(
                TAG + " publishExercisesResponse statusType = " + result);
        hideProgress();
        // Both branches close the screen with RESULT_OK and the preview flag; a failure also shows
        // a toast first.
        if (result != 1008 && result != -1 && result == 0) {
            Intent intent = new Intent();
            intent.putExtra("notify_send_in_preview", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            showToastRes(R.string.exercises_send_failed);

            Intent intent = new Intent();
            intent.putExtra("notify_send_in_preview", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Callback 1060 is registered before the send. Sources 2 and 5 pass false and source 3 passes
     * true, and the progress dialog appears for every source.
     */
    private void sendNotice() {
        CommunicationFacade.putCallback(1060, this);
        switch (showFrom) {
        case 2:
        case 5:
            CommunicationFacade.sendNotice(userId, sentNoticeInfo, false);
            break;
        case 3:
            CommunicationFacade.sendNotice(userId, sentNoticeInfo, true);
            break;
        default:
            break;
        }
        showProgressCancelable(getResources().getString(R.string.sending), false);
    }

    /**
     * Only source 3 actually sends the previewed exercise, with the flag true.
     */
    private void sendExercises() {
        CommunicationFacade.putCallback(1101, this);
        switch (showFrom) {
        case 3:
            CommunicationFacade.sendExercises(userId, exercisesInfo, true);
            break;
        default:
            break;
        }
        showProgressCancelable(getResources().getString(R.string.sending), false);
    }

    /**
     * Deletes on the server and lets the response handler close the screen. Exercises use code
     * 1104 and show a loading indicator, sent notices use 1092, and received notices use 1009 with
     * the notice type.
     */
    private void deleteItem() {
        if (isPractice) {
            CommunicationFacade.putCallback(1104, this);
            CommunicationFacade.deleteSentExercises(userId, exercisesId, EdugateApplication.getActionTarget());
            showActivityLoading();
        } else if (showFrom == 0) {
            CommunicationFacade.putCallback(1092, this);
            CommunicationFacade.deleteSentNotice(userId, sentNoticeInfo.getNoticeId());
        } else if (showFrom == 1) {
            CommunicationFacade.putCallback(1009, this);
            CommunicationFacade.deleteReceivedNotice(userId, receivedNoticeInfo.getType());
        }

    }

    @Override
    public void onDeleteSentExercisesResponse(int result) {
        // Hides the loading indicator and closes the screen on 0; 1008 or -1 shows a delete-failed
        // toast.
        Logger.getInstance().info("deleteSentExercisesResponse " + result);
        hideActivityLoading();
        if (result != 1008 && result != -1) {
            if (result == 0) {
                getActivity().finish();
            }
        } else {
            showToastRes(R.string.delete_failed);
        }

    }

    /**
     * Opens the publish screen for editing: an exercise passes its id with source 12, and a notice
     * passes its id and parcel with source 4.
     */
    private void editNotice() {
        Intent intent = new Intent(getActivity(), PublishMessageActivity.class);
        if (isPractice) {
            intent.putExtra("exercises_id", exercisesId);
            intent.putExtra("show_notify_from", 12);
            intent.putExtra("notify_pratice", true);
        } else {
            intent.putExtra("notify_id", sentNoticeInfo.getNoticeId());
            intent.putExtra("notify_item_info", sentNoticeInfo);
            intent.putExtra("show_notify_from", 4);
        }
        getActivity().startActivity(intent);
    }

    @Override
    public void onDeleteSendNoticeResponse(int result) {
        super.onDeleteSendNoticeResponse(result);
        Logger.getInstance().info("deleteSendNoticeResponse " + result);
        hideActivityLoading();
        // Success closes the screen; 1008 or -1 shows the notice delete-failed toast.
        if (result != 1008 && result != -1) {
            if (result == 0) {
                getActivity().finish();
            }
        } else {
            showToastRes(R.string.notice_delete_failed);
        }

    }

    @Override
    public void onDeleteNotificationResult(int result) {
        super.onDeleteNotificationResult(result);
        Logger.getInstance().info("noticeDeleteNotice " + result);
        hideActivityLoading();
        // Success returns RESULT_OK with "noti_deleted" so the caller can update its list.
        if (result != 1008 && result != -1) {
            if (result == 0) {
                Intent intent = new Intent();
                intent.putExtra("noti_deleted", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } else {
            showToastRes(R.string.notice_delete_failed);
        }

    }

    /**
     * Called by the host when the page is hidden, so voice stops when the user swipes away.
     */
    public void onVisibleChanged(boolean isVisibleToUser) {
        if (!isVisibleToUser) {
            stopVoice();
        }
    }

    /**
     * Confirms forwarding a received notice to the tree house; item 1 goes ahead.
     */
    private void showForwardDialog() {
        String title = getResources().getString(R.string.forward_to_tree_house_prompt);
        String[] actions = getResources().getStringArray(R.array.forward_to_tree_house);
        ArrayList<String> actionList = new ArrayList<String>();
        for (String action : actions) {
            actionList.add(action);
        }
        EdugateDialog dialog = new EdugateDialog(getActivity(), 0);
        dialog.setTitle(title);
        dialog.setListItems(actionList);
        dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int which) {
                switch (which) {
                case 1:
                    forwardToTreeHouse();
                    break;
                default:
                    break;
                }
            }
        });

        dialog.showIn(getActivity());
    }

    /**
     * Prepares a tree-house post from the received notice's text and pictures for the current
     * child. The publish screen opens only when there are pictures.
     */
    private void forwardToTreeHouse() {
        String text = receivedNoticeInfo.getDate();
        List<PictureInfo> pictureInfos = receivedNoticeInfo.getPictures();

        int childId = EdugateApplication.getActionTargetValue();
        ChildInfo childInfo = getDatabase().loadChild(childId);
        Intent intent = new Intent();
        intent.putExtra("child_id", childId);
        intent.putExtra("child_name", childInfo == null ? "" : childInfo.getChild_name());
        if (text != null && !text.isEmpty())
            intent.putExtra("publish_text", text);
        if (pictureInfos != null && !pictureInfos.isEmpty()) {
            intent.putParcelableArrayListExtra("picture_info_list", (ArrayList) pictureInfos);
            openPublishContent(intent);
        }
    }

    /**
     * Opens the publish screen in its forward mode. Request code 264 brings the edited post back
     * to handlePublishResult.
     */
    private void openPublishContent(Intent intent) {
        intent.setClass(getActivity(), PublishContentActivity.class);
        intent.putExtra("from_type", 3);
        intent.putExtra("content_type", 2);
        startActivityForResult(intent, 264);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled results are ignored for every request code.
        if (resultCode == Activity.RESULT_CANCELED)
            return;

        switch (requestCode) {
        case 1:
            if (resultCode != Activity.RESULT_CANCELED) {
                // The camera result is rotated in place and added only when the file survives;
                // otherwise a toast is shown.
                boolean succeed = rotateCapturedPhoto();
                if (succeed) {
                    addCapturedPhoto();
                } else {
                    showToast("照片出错");
                }
            }
            break;
        case 2:
            if (resultCode != Activity.RESULT_CANCELED) {
                ArrayList<String> pictureList = intent.getStringArrayListExtra("picture_list");
                addPictures(pictureList);
            }
            break;
        case 3:
            // The edited analysis replaces answerInfo, and answerRefreshed keeps loadExercisesInfo
            // from overwriting it until the fresh detail arrives.
            answerRefreshed = true;
            answerInfo = (AnswerInfo) intent.getParcelableExtra("have_analysis");
            CommunicationFacade.putCallback(1099, this);
            CommunicationFacade.getSentExercisesDetail(userId, exercisesId, EdugateApplication.getActionTarget());
            break;
        case 264:
            handlePublishResult(intent, resultCode);
            break;
        default:
            break;
        }
    }

    /**
     * Turns the publish screen's result into an upload list. A path that exists on disk is sent as
     * a file, while other paths are matched by small URL to a known picture and sent by name only,
     * so id 42 with path p becomes "42;p". Paths that match nothing are dropped.
     */
    private void handlePublishResult(Intent intent, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {

            String publishText = intent.getStringExtra("publish_text");
            ArrayList<String> pictureList = intent.getStringArrayListExtra("picture_send_list");

            List<PictureInfo> pictureInfoList = intent.getParcelableArrayListExtra("picture_info_list");
            String position = intent.getStringExtra("publish_position");
            double longitude = intent.getDoubleExtra("publish_longitude", 0.0d);
            double latitude = intent.getDoubleExtra("publish_latitude", 0.0d);

            ArrayList<PictureSeqsInfo> pictureSeqList = new ArrayList<PictureSeqsInfo>();
            for (String picPath : pictureList) {
                PictureSeqsInfo pInfo = new PictureSeqsInfo();
                File file = new File(picPath);
                if (file.exists()) {
                    pInfo.setPictureName(file.getName());
                    pInfo.setPicture(file);
                    pictureSeqList.add(pInfo);
                } else if (pictureInfoList != null && !pictureInfoList.isEmpty()) {
                    for (PictureInfo picInfo : pictureInfoList) {
                        if (picInfo.getPicture_small_url().equals(picPath)) {
                            pInfo.setPicture(null);
                            Log.w(TAG, "picInfo.getPicture_id() = " + picInfo.getPicture_id());
                            pInfo.setPictureName(picInfo.getPicture_id() + ";" + picPath);
                            pictureSeqList.add(pInfo);
                            break;
                        }
                    }
                }
            }
            int childId = intent.getIntExtra("child_id", 0);
            // Callback 1031 is registered just before publishTree posts the text, pictures and
            // location for the child.
            CommunicationFacade.putCallback(1031, this);
            CommunicationFacade.publishTree(userId, childId, publishText, null, 0,
                    -1, pictureSeqList, position, longitude, latitude, 1);
        }
    }

    /**
     * Opens the picture browser at defaultPos in view mode 101. canEdit adds the edit flag.
     */
    private void startPictureBrowse(ArrayList<PictureBrowseItem> pictureList, int defaultPos, boolean canEdit) {
        Intent browseIntent = new Intent(getActivity(), PictureBrowseActivity.class);
        browseIntent.putExtra("picture_default_pos", defaultPos);
        if (canEdit)
            browseIntent.putExtra("picture_can_edit", 1);
        browseIntent.putExtra("picture_view_mode", 101);
        browseIntent.putParcelableArrayListExtra("picture_browse_list", pictureList);
        startActivity(browseIntent);
    }

    /**
     * Tapping a selected photo browses all selected paths from that position. Web URLs are passed
     * as they are, local paths become file URLs, and downloads are turned off.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {

            Intent browseIntent = new Intent(getActivity(),
                    PictureBrowseActivity.class);

            browseIntent.putExtra("picture_default_pos", position);
            browseIntent.putExtra("picture_can_edit", 1);
            browseIntent.putExtra("picture_view_mode", 101);

            ArrayList<PictureBrowseItem> pictureList = new ArrayList<PictureBrowseItem>();
            for (String path : selectedPicPaths) {
                PictureBrowseItem pictureItem = new PictureBrowseItem();
                if (CommonUtils.isWebUrl(path))
                    pictureItem.setPicturePath(path);
                else
                    pictureItem.setPicturePath(CommonUtils.toFileUrl(path));
                pictureItem.setCanDownload(0);
                pictureList.add(pictureItem);
            }
            browseIntent.putParcelableArrayListExtra("picture_browse_list",
                    pictureList);
            startActivity(browseIntent);
        }
    };

    /**
     * Handles the photo form's buttons: camera, gallery, per-photo delete and the add chooser.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
            case R.id.share_photo_take_picture:
                takePhoto();
                break;
            case R.id.share_photo_galary:
                pickGalleryPhoto();
                break;

            case R.id.delete_btn: {
                // The delete button's tag is the photo's position. The selection entry is removed
                // only when it exists, keeping both lists aligned.
                int position = (Integer) view.getTag();
                pendingPhotoAdapter.removePhoto(position);
                if (position < selectedPicPaths.size())
                    selectedPicPaths.remove(position);
                break;
            }
            case R.id.share_add_image: {
                ArrayList<String> itemList = new ArrayList<String>();
                itemList.add("拍照");
                itemList.add("从手机相册选择");
                EdugateDialog addPhotoDialog = new EdugateDialog(getActivity(), 8);
                addPhotoDialog.setListItems(itemList);
                addPhotoDialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int which) {
                        switch (which) {
                        case 0:
                            takePhoto();
                            break;
                        case 1:
                            pickGalleryPhoto();
                            break;
                        default:
                            break;
                        }
                    }
                });

                addPhotoDialog.showIn(getActivity());
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Browses pictureInfos from the tapped index with downloads allowed.
     */
    View.OnClickListener markImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();

            ArrayList<PictureBrowseItem> pictureList = new ArrayList<PictureBrowseItem>();
            for (PictureInfo picInfo : pictureInfos) {
                PictureBrowseItem pictureBrowseItem = new PictureBrowseItem();
                String urlPath = picInfo.getPicture_big_url();

                pictureBrowseItem.setPicturePath(urlPath);
                pictureBrowseItem.setTime(picInfo.getPicture_submit_time());

                pictureBrowseItem.setCanDownload(1);
                pictureList.add(pictureBrowseItem);
            }

            startPictureBrowse(pictureList, position, true);
        }
    };

    /**
     * Browses the rendered marked images, not the originals. A copy of the cache is taken under
     * the lock so that render threads can keep writing.
     */
    View.OnClickListener markDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();

            ArrayList<PictureBrowseItem> pictureList = new ArrayList<PictureBrowseItem>();
            Map<String, String> renderedImages;
            synchronized (markImageCache) {
                renderedImages = new HashMap<String, String>(markImageCache);
            }

            // the marked images are still being rendered
            if (renderedImages.size() < pictureInfos.size()) {
                Logger.getInstance().debug(
                        TAG + " mMarkDetailImageListener = " + renderedImages.size() + " "
                                + pictureInfos.size());
                return;
            }

            // Each picture in pictureInfos is looked up by its big URL. Pictures without a
            // rendered file are skipped, so the list keeps the order of pictureInfos.
            for (PictureInfo picInfo : pictureInfos) {

                PictureBrowseItem pictureBrowseItem = new PictureBrowseItem();

                if (!renderedImages.containsKey(picInfo.getPicture_big_url()))
                    continue;

                String urlPath = renderedImages.get(picInfo.getPicture_big_url());

                pictureBrowseItem.setPicturePath(urlPath);
                pictureBrowseItem.setTime(picInfo.getPicture_submit_time());

                pictureBrowseItem.setCanDownload(0);
                pictureList.add(pictureBrowseItem);
            }

            startPictureBrowse(pictureList, position, true);
        }
    };

    /**
     * Browses the answer pictures from the tapped index, with downloads allowed.
     */
    View.OnClickListener answerImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();

            ArrayList<PictureBrowseItem> pictureList = new ArrayList<PictureBrowseItem>();
            for (PictureInfo picInfo : answerPictureList) {
                PictureBrowseItem pictureBrowseItem = new PictureBrowseItem();
                String urlPath = picInfo.getPicture_big_url();

                pictureBrowseItem.setPicturePath(urlPath);
                pictureBrowseItem.setTime(picInfo.getPicture_submit_time());

                pictureBrowseItem.setCanDownload(1);
                pictureList.add(pictureBrowseItem);
            }

            startPictureBrowse(pictureList, position, true);
        }

    };

}
