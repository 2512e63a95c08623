/*
 * Backs a list view whose rows come from one of three sources, chosen by which constructor runs: a
 * list of HubInfo notices, a list of ExercisesData, or a list of NotifyThreadListData. The
 * practiceMode and threadMode flags route getCount, getItem and bindItem to the matching list.
 * getView inflates one row layout per recycled view, caches its children in a ViewHolder, and
 * bindItem fills them differently for each mode. Delete, text and container views carry their row
 * position as a tag and send taps to onClick, which hands them to the DetailActionListener set by
 * setListener.
 */
package com.mirotec.client.framework.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ExercisesData;
import com.mirotec.client.framework.object.ExercisesNotice;
import com.mirotec.client.framework.object.NotifyThreadListData;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.ui.widget.HubInfo;
import com.mirotec.client.ui.widget.NetworkImageView;
import com.mirotec.client.ui.widget.RecordView;

import java.util.ArrayList;
import java.util.List;

/**
 * Targets API 17, the level at which RelativeLayout.LayoutParams.removeRule first exists; bindItem
 * calls it to move the divider and the voice icon.
 */
@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
public class NotificationDetailAdapter extends BaseContextAdapter implements View.OnClickListener {
    /**
     * Caches the row's child views after one findViews pass, so a recycled row is rebound without
     * searching the view tree again.
     */
    private class ViewHolder {
        public NetworkImageView avatar;           //头像
        public TextView         courseIcon;       //呈现课程的第一个字符，如果没有则显示空白
        public TextView         teacherName;      //老师姓名
        public TextView         timeText;         //显示创建时间
        public TextView         stopTime;         //显示截止时间
        public TextView         dutyText;         //呈现发布者的身份信息
        public ImageView        deleteButton;     //删除按钮
        public TextView         contentText;      //内容描述
        public TextView         courseName;       //课程名称
        public TextView         stateText;        //作业发送状态
        public View             alertView;        //小红点
        public ImageView        voiceIcon;        //语音标识
        public ImageView        videoIcon;        //视频标识
        public ImageView        pictureIcon;      //图片标识
        /**
         * Attachment strip; notice mode shows it by default and hides it when the share count is
         * 1, 28 or 30.
         */
        public View             attachmentView;
        /**
         * Clickable body area tagged with the row position; in notice mode its background marks
         * rows inside the unread boundary.
         */
        public View             contentContainer;
        public View             historyView;
        /**
         * Line under the header; exercise modes anchor it below stop_time, and notice mode hides
         * it for share counts 1 and 28.
         */
        public View             divider;
        /**
         * Shown only in notice mode for share count 30, filled from getExtra.
         */
        public TextView         leaveTime;
    }

    /**
     * Callbacks for row actions: besides voice playback from RecordView.PlayVoiceListener, it gets
     * the tapped view for delete and the row position for item taps.
     */
    public interface DetailActionListener extends RecordView.PlayVoiceListener {
        void onDeleteClick(View view);

        /**
         * Receives the row position read back from the tapped view's Integer tag.
         */
        void onItemClick(int voiceTag);

        void onFw2TreehouseClick(View view);
    }

    /**
     * Starts at -1 and is only stored and returned by its setter and getter; binding does not read
     * it.
     */
    private int selectedPosition = -1;

    /* 通知列表 */
    ArrayList<HubInfo> items = null;

    private DetailActionListener listener      = null;
    /**
     * Number of leading rows drawn with the new-notice background in notice mode; the default 0
     * highlights none.
     */
    private int                  unreadBoundary = 0;

    /* 课程作业列表 */
    List<ExercisesData> exercises = null;
    /**
     * With practiceMode false the adapter reads items; with it true, threadMode chooses threads
     * over exercises.
     */
    boolean practiceMode = false;
    boolean threadMode   = false;

    /* 作业通知列表 */
    List<NotifyThreadListData> threads = null;

    /**
     * Notice mode: both flags stay false, so only items is read.
     */
    public NotificationDetailAdapter(Context context, ArrayList<HubInfo> items) {
        super(context);
        this.items = items;
    }

    /**
     * Exercise mode: practiceMode is set and threadMode stays false, so reads go to exercises.
     */
    public NotificationDetailAdapter(Context context, List<ExercisesData> exercises, boolean practiceMode) {
        super(context);
        this.exercises = exercises;
        this.practiceMode = true;
    }

    /**
     * Thread mode: both flags are set, so reads go to threads.
     */
    public NotificationDetailAdapter(Context context, List<NotifyThreadListData> threads, boolean practiceMode, boolean threadMode) {
        super(context);
        this.threads = threads;
        this.practiceMode = true;
        this.threadMode = true;
    }

    @Override
    public int getCount() {
        // Each mode counts only its own list and reports 0 when that list is null, so an adapter
        // built before data arrives shows an empty list.
        int ret = 0;
        if (practiceMode) {
            if (threadMode) {
                ret = threads != null ? threads.size() : ret;
            } else {
                ret = exercises != null ? exercises.size() : ret;
            }
        } else {
            ret = items != null ? items.size() : ret;
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        // Uses the same flag routing as getCount; in the two exercise modes a null list yields
        // null, which bindItem checks for.
        Object ret = null;
        if (practiceMode) {
            if (threadMode) {
                ret = threads != null ? threads.get(position) : ret;
            } else {
                ret = exercises != null ? exercises.get(position) : ret;
            }
        } else {
            // When items is null getCount is 0, so the list view asks for no position and this
            // read is not reached.
            ret = items.get(position);
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids do not stay with an item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A fresh row is inflated only when there is no view to recycle; a recycled row keeps its
        // holder in the view tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.notificaton_detail_list_item, viewGroup, false);
            findViews(view, holder);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Binding runs for new and recycled rows alike, so it has to overwrite what an earlier
        // position left in the views.
        bindItem(holder, position);

        return view;
    }

    /************************************************************************
     * 函数功能：获取控件引用
     ************************************************************************/

    private void findViews(View v, ViewHolder viewHolder) {
        // Each field is filled from the notificaton_detail_list_item layout inflated in getView.
        viewHolder.avatar = (NetworkImageView)v.findViewById(R.id.poster_icon);
        viewHolder.courseIcon = (TextView)v.findViewById(R.id.project_icon);
        viewHolder.teacherName = (TextView)v.findViewById(R.id.name);
        viewHolder.timeText = (TextView)v.findViewById(R.id.time);
        viewHolder.stopTime = (TextView)v.findViewById(R.id.stop_time);
        viewHolder.dutyText = (TextView)v.findViewById(R.id.duty);
        viewHolder.deleteButton = (ImageView)v.findViewById(R.id.delete);
        viewHolder.contentText = (TextView)v.findViewById(R.id.post_text);
        viewHolder.courseName = (TextView)v.findViewById(R.id.project_name);
        viewHolder.stateText = (TextView)v.findViewById(R.id.project_state);
        viewHolder.alertView = v.findViewById(R.id.project_alert);
        viewHolder.voiceIcon = (ImageView)v.findViewById(R.id.voice);
        viewHolder.videoIcon = (ImageView)v.findViewById(R.id.video);
        viewHolder.pictureIcon = (ImageView)v.findViewById(R.id.picture);
        viewHolder.attachmentView = v.findViewById(R.id.attachment_view);
        viewHolder.contentContainer = v.findViewById(R.id.notification_content_container);
        viewHolder.historyView = v.findViewById(R.id.bottom_history_view);
        viewHolder.divider = v.findViewById(R.id.divider);
        viewHolder.leaveTime = (TextView)v.findViewById(R.id.leave_time);
    }

    /************************************************************************
     * 函数功能：根据当前列表的模式刷新显示内容
     ************************************************************************/
    private void bindItem(ViewHolder holder, int position) {
        // Holds the course name so both the one-letter icon and the course title are built from
        // it.
        String courseText = null;

        if (practiceMode) {
            if (threadMode) {
                NotifyThreadListData item = (NotifyThreadListData)getItem(position);
                ExercisesNotice notice = null;
                // A null row or a null notice skips all binding for this position.
                if (item != null) {
                    notice = item.getExercises();
                }

                if (notice != null) {

                    // Exercise rows hide the avatar with INVISIBLE, which keeps its space, and
                    // show the course initial in its place.
                    holder.avatar.setVisibility(View.INVISIBLE);       //设置老师的头像不显示
                    holder.courseIcon.setVisibility(View.VISIBLE);     //设置呈现课程第一个字符的地方显示

                    courseText = notice.getCourse_name();

                    if (courseText != null && !courseText.isEmpty()) {
                        // Only the first char is taken, so a course named Math shows M; a null or
                        // empty name leaves the icon blank.
                        holder.courseIcon.setText(courseText.substring(0, 1));   //呈现课程名称的第一个字符
                    } else {
                        holder.courseIcon.setText("");  //使用空呈现课程名称（异常情况）
                    }
                    // The send time comes from the thread item, not from the notice.
                    holder.timeText.setText(context.getString(R.string.send_practice_time) + ": " + item.getTime());   //呈现发布时间

                    //判断有没有截止时间，有则呈现
                    if (notice.getReply_close() == 1) {
                        // The deadline line appears only when reply_close is 1; any other value
                        // hides it with GONE.
                        holder.stopTime.setVisibility(View.VISIBLE);  //设置呈现截止时间的地方显示
                        holder.stopTime.setText(context.getString(R.string.send_practice_stop_time) + ": " + notice.getReply_close_ctime());
                    } else {
                        //设置隐藏截止时间
                        holder.stopTime.setVisibility(View.GONE);
                    }

                    //设置分割线在截止时间的下方
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.divider.getLayoutParams();
                    // The old BELOW rule is removed before the new one is added so the divider
                    // sits under stop_time; the params are edited in place and set back so the
                    // view lays out again.
                    layoutParams.removeRule(RelativeLayout.BELOW);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.stop_time);
                    holder.divider.setLayoutParams(layoutParams);

                    //显示课程作业名称
                    holder.courseName.setVisibility(View.VISIBLE);
                    // The title is the course name followed by the fixed suffix 作业.
                    holder.courseName.setText(courseText + "作业");

                    //设置语音标识在课程作业名称的右侧
                    RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams)holder.voiceIcon.getLayoutParams();
                    // ALIGN_PARENT_LEFT is dropped so the voice icon sits right of project_name
                    // instead of at the left edge.
                    lps.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lps.addRule(RelativeLayout.RIGHT_OF, R.id.project_name);
                    holder.voiceIcon.setLayoutParams(lps);

                    // Only etype 1 shows a state label: status 10 gives send_practice_send in
                    // gray, status 1 gives already_marked in the primary color, and any other
                    // status gives send_practice_wait_send in red.
                    if (notice.getEtype() == 1) {
                        holder.stateText.setVisibility(View.VISIBLE);      //设置呈现发布状态显示
                        if (notice.getStatus() != 1 && notice.getStatus() != 10) {
                            holder.stateText.setText(context.getString(R.string.send_practice_wait_send));
                            holder.stateText.setTextColor(Color.RED);
                        } else if (notice.getStatus() == 10) {
                            holder.stateText.setText(context.getString(R.string.send_practice_send));
                            holder.stateText.setTextColor(Color.GRAY);
                        } else if (notice.getStatus() == 1) {
                            holder.stateText.setText(context.getString(R.string.already_marked));
                            holder.stateText.setTextColor(context.getResources().getColor(R.color.app_primary_color));
                        }
                    } else {
                        holder.stateText.setVisibility(View.GONE);      //设置呈现发布状态隐藏
                    }

                    // The red dot shows only when is_new is 1.
                    if (item.getIs_new() == 1) {
                        holder.alertView.setVisibility(View.VISIBLE);
                    } else {
                        holder.alertView.setVisibility(View.GONE);
                    }
                    // The notice must carry a teacher; a null teacher throws here.
                    holder.teacherName.setText(notice.getTeacher().getName());    //设置老师姓名
                    holder.dutyText.setText(context.getString(R.string.conact_type_teacher));    //吧老师发布者的身份先写死

                    //文本标识存在，可进行显示
                    if (notice.getNotice_words() != null && !notice.getNotice_words().isEmpty()) {
                        // Only non-empty text is tagged with the position and made clickable;
                        // otherwise the text is cleared.
                        holder.contentText.setText(notice.getNotice_words());
                        // The tag is the list position that onClick passes to onItemClick.
                        holder.contentText.setTag(position);
                        holder.contentText.setOnClickListener(this);
                    } else {
                        holder.contentText.setText("");
                    }

                    // 因为一次作业因有附件可能只存在音频附件，所以我们要判断附件是否存在
                    if (notice.getVoice() != 0) {
                        // The voice flag is numeric: any nonzero value shows the icon.
                        holder.voiceIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.voiceIcon.setVisibility(View.GONE);
                    }
                    // 因为一次作业因有附件可能只存在图片附件，所以我们要判断附件是否存在
                    if (notice.getPics() != 0) {
                        // Likewise any nonzero pics value shows the picture icon.
                        holder.pictureIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.pictureIcon.setVisibility(View.GONE);
                    }

                    // Exercise rows never show the video icon.
                    holder.videoIcon.setVisibility(View.GONE);

                    // The delete button and the container carry the row position as a tag, which
                    // onClick reads back.
                    holder.deleteButton.setTag(position);
                    holder.deleteButton.setOnClickListener(this);

                    holder.contentContainer.setTag(position);
                    holder.contentContainer.setOnClickListener(this);
                    // Exercise rows always use the dashed background; the unread highlight applies
                    // only in notice mode.
                    holder.contentContainer.setBackgroundResource(R.drawable.shape_dashed_line_corner_background);

                    // 隐藏底部历史记录
                    holder.historyView.setVisibility(View.GONE);
                    // Body text is cut to three lines ending in an ellipsis.
                    holder.contentText.setMaxLines(3);
                    holder.contentText.setEllipsize(TextUtils.TruncateAt.END);
                }
            } else {
                // Binds an ExercisesData the same way as the thread branch, but takes the time
                // from getCtime, the red dot from unread_s, and the text, voice and pictures from
                // the nested question, each guarded against a null question.
                ExercisesData item = (ExercisesData)getItem(position);
                if (item != null) {

                    holder.avatar.setVisibility(View.INVISIBLE);       //设置老师的头像不显示
                    holder.courseIcon.setVisibility(View.VISIBLE);     //设置呈现课程第一个字符的地方显示

                    courseText = item.getCourse_name();

                    if (courseText != null && !courseText.isEmpty()) {
                        holder.courseIcon.setText(courseText.substring(0, 1));   //呈现课程名称的第一个字符
                    } else {
                        holder.courseIcon.setText("");  //使用空呈现课程名称（异常情况）
                    }
                    holder.timeText.setText(context.getString(R.string.send_practice_time) + ": " + item.getCtime());   //呈现发布时间

                    //判断有没有截止时间，有则呈现
                    if (item.getReply_close() == 1) {
                        holder.stopTime.setVisibility(View.VISIBLE);  //设置呈现截止时间的地方显示
                        holder.stopTime.setText(context.getString(R.string.send_practice_stop_time) + ": " + item.getReply_close_ctime());
                    } else {
                        //设置隐藏截止时间
                        holder.stopTime.setVisibility(View.GONE);
                    }

                    //设置分割线在截止时间的下方
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.divider.getLayoutParams();
                    layoutParams.removeRule(RelativeLayout.BELOW);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.stop_time);
                    holder.divider.setLayoutParams(layoutParams);

                    //显示课程作业名称
                    holder.courseName.setVisibility(View.VISIBLE);
                    holder.courseName.setText(courseText + "作业");

                    //设置语音标识在课程作业名称的右侧
                    RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams)holder.voiceIcon.getLayoutParams();
                    lps.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lps.addRule(RelativeLayout.RIGHT_OF, R.id.project_name);
                    holder.voiceIcon.setLayoutParams(lps);

                    if (item.getEtype() == 1) {
                        holder.stateText.setVisibility(View.VISIBLE);      //设置呈现发布状态显示
                        if (item.getStatus() != 1 && item.getStatus() != 10) {
                            holder.stateText.setText(context.getString(R.string.send_practice_wait_send));
                            holder.stateText.setTextColor(Color.RED);
                        } else if (item.getStatus() == 10) {
                            holder.stateText.setText(context.getString(R.string.send_practice_send));
                            holder.stateText.setTextColor(Color.GRAY);
                        } else if (item.getStatus() == 1) {
                            holder.stateText.setText(context.getString(R.string.already_marked));
                            holder.stateText.setTextColor(context.getResources().getColor(R.color.app_primary_color));
                        }
                    } else {
                        holder.stateText.setVisibility(View.GONE);      //设置呈现发布状态隐藏
                    }

                    // 设置是否有查看过作业啊
                    if (item.getUnread_s() == 1) {
                        // The red dot shows only when unread_s is 1.
                        holder.alertView.setVisibility(View.VISIBLE);
                    } else {
                        holder.alertView.setVisibility(View.GONE);
                    }
                    // As in the thread branch, a null teacher throws here.
                    holder.teacherName.setText(item.getTeacher().getName());    //设置老师姓名
                    holder.dutyText.setText(context.getString(R.string.conact_type_teacher));    //吧老师发布者的身份先写死

                    // 设置问题类文字显示
                    if (item.getQuestion() != null && item.getQuestion().getWords() != null && !item.getQuestion().getWords().isEmpty()) {
                        holder.contentText.setText(item.getQuestion().getWords());
                        holder.contentText.setTag(position);
                        holder.contentText.setOnClickListener(this);
                    } else {
                        holder.contentText.setText("");
                    }

                    // 因为一次作业因有附件可能只存在音频附件，所以我们要判断附件是否存在
                    if (item.getQuestion() != null && item.getQuestion().getVoice() != null) {
                        // Here the voice marker is an object: any non-null question voice shows
                        // the icon.
                        holder.voiceIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.voiceIcon.setVisibility(View.GONE);
                    }

                    // 因为一次作业因有附件可能只存在图片附件，所以我们要判断附件是否存在
                    if (item.getQuestion() != null) {
                        // Pictures show only for a non-null, non-empty list; a null question hides
                        // the icon too.
                        List<PictureData> pictureDatas = item.getQuestion().getPics();
                        if (pictureDatas != null && !pictureDatas.isEmpty()) {
                            holder.pictureIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.pictureIcon.setVisibility(View.GONE);
                        }
                    } else {
                        holder.pictureIcon.setVisibility(View.GONE);
                    }

                    holder.videoIcon.setVisibility(View.GONE);

                    holder.deleteButton.setTag(position);
                    holder.deleteButton.setOnClickListener(this);

                    holder.contentContainer.setTag(position);
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setBackgroundResource(R.drawable.shape_dashed_line_corner_background);

                    // 隐藏底部历史记录
                    holder.historyView.setVisibility(View.GONE);
                    holder.contentText.setMaxLines(3);
                    holder.contentText.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        } else {
            // Notice mode reads HubInfo fields by their role in this row: getTitle gives the
            // avatar image path, getContent the name, getAddress the duty text and getDate the
            // body. The item must be non-null.
            final HubInfo item = (HubInfo)getItem(position);
            holder.avatar.setImagePath(item.getTitle());
            holder.timeText.setText(item.getStartTime());   //呈现发布时间
            holder.teacherName.setText(item.getContent());  //老师名称
            holder.dutyText.setText(item.getAddress());     //老师身份
            // A null or empty date clears the body; only a non-empty one becomes clickable text
            // tagged with the position.
            if (item.getDate() != null && !"".equals(item.getDate())) {
                holder.contentText.setText(item.getDate());
                holder.contentText.setTag(position);
                holder.contentText.setOnClickListener(this);
            } else {
                holder.contentText.setText("");
            }
            // 因为一次作业因有附件可能只存在音频附件，所以我们要判断附件是否存在
            if (item.getCommentCount() != 0) {
                // Any nonzero comment count shows the voice icon.
                holder.voiceIcon.setVisibility(View.VISIBLE);
            } else {
                holder.voiceIcon.setVisibility(View.GONE);
            }
            // 因为一次作业因有附件可能只存在图片附件，所以我们要判断附件是否存在
            List<PictureInfo> pi = item.getPictures();
            if (pi != null && !pi.isEmpty()) {
                holder.pictureIcon.setVisibility(View.VISIBLE);
            } else {
                holder.pictureIcon.setVisibility(View.GONE);
            }

            if (item.getFlag() > 0) {
                // A flag above 0 shows the video icon; 0 or a negative value hides it.
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }

            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(this);

            holder.contentContainer.setTag(position);
            holder.contentContainer.setOnClickListener(this);
            // Rows before the boundary get the new-notice background: with a boundary of 2,
            // positions 0 and 1 pass the test (1 <= 2, 2 <= 2) and position 2 fails (3 > 2).
            if (position + 1 <= unreadBoundary) {
                holder.contentContainer.setBackgroundResource(R.drawable.shape_new_notice_background);
            } else {
                holder.contentContainer.setBackgroundResource(R.drawable.shape_dashed_line_corner_background);
            }

            // 隐藏底部历史记录
            holder.historyView.setVisibility(View.GONE);

            // Attachment and divider are shown and leave time hidden first, so the share-count
            // branch below only changes what differs from that default.
            holder.attachmentView.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.leaveTime.setVisibility(View.GONE);

            // Share counts 1 and 28 drop the attachment and the divider, and onClick ignores item
            // taps on these rows.
            if (item.getShareCount() == 1 || item.getShareCount() == 28) {
                // 隐藏附件
                holder.attachmentView.setVisibility(View.GONE);

                // 隐藏分割线
                holder.divider.setVisibility(View.GONE);
            } else if (item.getShareCount() == 30) {
                // 隐藏附件
                holder.attachmentView.setVisibility(View.GONE);

                // 呈现请假时间
                holder.leaveTime.setVisibility(View.VISIBLE);
                // Share count 30 replaces the attachment with the leave time text from getExtra.
                holder.leaveTime.setText(item.getExtra());
            } else {
                // Only rows outside those three share counts set the three-line ellipsized body
                // here.
                holder.contentText.setMaxLines(3);
                holder.contentText.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

    }

    /**
     * Sets how many leading rows bindItem highlights; it affects rows bound after the call.
     */
    public void setUnreadBoundary(int boundary) {
        this.unreadBoundary = boundary;
    }

    /**
     * Replaces the exercise list; the adapter does not notify the list view itself.
     */
    public void setExercises(List<ExercisesData> exercises) {
        this.exercises = exercises;
    }

    /**
     * Replaces the thread list, also without notifying the list view.
     */
    public void setThreads(List<NotifyThreadListData> threads) {
        this.threads = threads;
    }

    public void setListener(DetailActionListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is set.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.delete:
                    // Delete passes the view itself so the listener can read its position tag.
                    listener.onDeleteClick(v);
                    break;
                case R.id.post_text:
                case R.id.notification_content_container:
                case R.id.attachment_view:
                    if (!practiceMode) {
                        // The tag is the Integer position set in bindItem; in notice mode, rows
                        // with share count 1 or 28 leave the switch without calling onItemClick.
                        HubInfo tag = (HubInfo)getItem((Integer)v.getTag());
                        if (tag.getShareCount() == 1 || tag.getShareCount() == 28) {
                            break;
                        }
                    }

                    // Text, container and attachment taps all report the same row position.
                    listener.onItemClick((Integer)v.getTag());

                    break;
                case R.id.forward_2_tree_house:
                    listener.onFw2TreehouseClick(v);
                    break;
                default:
                    break;
            }
        }
    }
}
