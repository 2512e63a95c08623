/*
 * Shows attendance as list rows in one of two fixed modes chosen by the constructor. In all-list
 * mode, a school-wide summary row built from allListData comes first when present, followed by one
 * row per class item. In student mode there are two rows when studentData is set and none
 * otherwise: a monthly summary with the child's picture, then that day's record list. Every row
 * inflates the same item layout and shows or hides its sub-layouts. getCount also recomputes
 * hasAllItem and hasClassItems, which getItem and bindItemView read, so it must run after data
 * changes before rows are bound. Class, message and telephone clicks reach the ClickListener
 * through onClick with the class index taken from view tags.
 */
package com.mirotec.client.framework.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.AttendanceTeacherData;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.response.AttendanceAllListResponseData;
import com.mirotec.client.framework.object.response.AttendanceClassState;
import com.mirotec.client.framework.object.response.AttendanceRecode;
import com.mirotec.client.framework.object.response.AttendanceStudentResponseData;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.List;

import org.joda.time.LocalDate;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class AttendanceDetailAdapter extends BaseContextAdapter implements View.OnClickListener {

    public interface ClickListener {

        void onMessageClick(int position);

        void onTelephoneClick(int position);

        void onItemClick(int position);
    }

    /**
     * Only the constructors assign viewMode, so an adapter never switches mode; the data setters
     * keep whichever mode it was built in.
     */
    enum Mode {
        ALL_LIST_MODE,  //表示全部班级
        STUDENT_MODE    //表示每个学生
    }

    private Mode viewMode = Mode.ALL_LIST_MODE;
    private AttendanceAllListResponseData allListData = null;           //顶部全部班级的数据
    /**
     * Read only to total late and unexplained-absence counts on the summary row; the class rows
     * themselves come from allListData's items.
     */
    private AttendanceAllListResponseData classListData = null;         //每个班级的数据
    private AttendanceStudentResponseData studentData = null;


    /**
     * Both flags are written by getCount and read by getItem and bindItemView to decide whether
     * position 0 is the summary row.
     */
    private boolean hasAllItem = false;     //是否有吧全部班级放入
    private boolean hasClassItems = false;  //是否有班级的数据
    private ClickListener clickListener = null;

    private LocalDate date = null;
    /**
     * -1 means no child is selected, so bindItemView loads no child picture.
     */
    private int childIndex = -1;

    /**
     * Builds an all-list adapter; classListData may differ from allListData and only feeds the
     * summary totals.
     */
    public AttendanceDetailAdapter(Context context,
                                   AttendanceAllListResponseData allListData,
                                   AttendanceAllListResponseData classListData) {
        super(context);
        this.allListData = allListData;
        this.classListData = classListData;
        this.viewMode = Mode.ALL_LIST_MODE;
    }

    /**
     * Builds a student adapter; date chooses the month title and the day shown on the record row.
     */
    public AttendanceDetailAdapter(Context context, AttendanceStudentResponseData studentData, LocalDate date, int childIndex) {
        super(context);
        this.studentData = studentData;
        this.date = date;
        this.childIndex = childIndex;
        this.viewMode = Mode.STUDENT_MODE;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAllListData(AttendanceAllListResponseData allListData,
                               AttendanceAllListResponseData classListData) {
        this.allListData = allListData;
        this.classListData = classListData;
        this.notifyDataSetChanged();
    }

    /**
     * Changes only the late and unexplained-absence totals on the summary row, since class rows
     * read allListData.
     */
    public void setClassListData(AttendanceAllListResponseData classListData) {
        this.classListData = classListData;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the student data without changing the mode, so this has a visible effect only on a
     * student-mode adapter.
     */
    public void setStudentData(AttendanceStudentResponseData studentData, LocalDate date, int childIndex) {
        this.studentData = studentData;
        this.date = date;
        this.childIndex = childIndex;
        this.notifyDataSetChanged();
    }

    public AttendanceAllListResponseData getAllListData() {
        return allListData;
    }

    /**
     * In all-list mode the count is one for the summary plus the item count; for example, a
     * summary with 4 classes gives 5 rows, and no summary with 3 classes gives 3. In student mode
     * the count is 2 once studentData is set.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (viewMode == Mode.ALL_LIST_MODE) {
            if (allListData != null) {
                if (allListData.getData() != null) {
                    if (allListData.getData().getAll() != null) {
                        count++;
                        hasAllItem = true;
                    } else {
                        hasAllItem = false;
                    }

                    if (allListData.getData().getItems() != null) {
                        hasClassItems = true;
                        count += allListData.getData().getItems().size();
                    } else {
                        hasClassItems = false;
                    }

                }
            }
        } else if (viewMode == Mode.STUDENT_MODE) {
            if (studentData != null){
                count += 2;
            }

        }


        return count;
    }

    /**
     * With a summary row, position 0 is the summary object and position n is item n-1; without
     * one, position n is item n. In student mode this returns null.
     */
    @Override
    public Object getItem(int arg0) {
        Object object = null;
        if (viewMode == Mode.ALL_LIST_MODE) {
            if (hasAllItem) {
                if (arg0 == 0) {
                    object = allListData.getData().getAll();
                } else if (hasClassItems) {
                    object = allListData.getData().getItems().get(arg0 - 1);
                }
            } else if (hasClassItems) {
                object = allListData.getData().getItems().get(arg0);
            }
        } else if (viewMode == Mode.STUDENT_MODE) {


        }
        return object;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    /**
     * Views are recycled between summary and class rows, so bindItemView must set every visibility
     * a row depends on rather than relying on the inflated defaults.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.attendance_detail_list_item, parent, false);
            bindViews(convertView, holder);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        bindItemView(holder, position);

        return convertView;
    }

    /**
     * Looks up every sub-view once per inflated view and caches it in the holder, covering the
     * layouts of all row kinds.
     */
    private void bindViews(View convertView, ViewHolder holder) {
        holder.allClassStateLayout = (RelativeLayout) convertView.findViewById(R.id.attendance_all_class_state_layout);
        holder.attendanceRate = (TextView) convertView.findViewById(R.id.attendance_rate);
        holder.attendanceProgress = (ProgressBar) convertView.findViewById(R.id.attendance_progressbar);
        holder.absenceRate = (TextView) convertView.findViewById(R.id.absence_rate);
        holder.allClassCount = (TextView) convertView.findViewById(R.id.all_class_count);
        holder.allStudentCount = (TextView) convertView.findViewById(R.id.all_student_count);
        holder.allAttendanceCount = (TextView) convertView.findViewById(R.id.all_attendance_count);
        holder.allLateCount = (TextView) convertView.findViewById(R.id.all_late_count);
        holder.allAbsentCount = (TextView) convertView.findViewById(R.id.all_absent_count);
        holder.allAbsentNoReasonCount = (TextView) convertView.findViewById(R.id.all_absent_no_reason_count);
        holder.noSubmit = (TextView) convertView.findViewById(R.id.no_submit);

        holder.oneClassStateLayout = (RelativeLayout) convertView.findViewById(R.id.attendance_one_class_state_layout);
        holder.classIcon = (NetworkImageView) convertView.findViewById(R.id.class_icon);
        holder.className = (TextView) convertView.findViewById(R.id.class_name);
        holder.classNumber = (TextView) convertView.findViewById(R.id.class_number);
        holder.classAttendanceLayout = (LinearLayout) convertView.findViewById(R.id.class_attendance_layout);
        holder.classAttendance = (TextView) convertView.findViewById(R.id.class_attendance);
        holder.classAbsent = (TextView) convertView.findViewById(R.id.class_absent);
        holder.classAbsentNoReason = (TextView) convertView.findViewById(R.id.class_absent_no_reason);
        holder.teacherName = (TextView) convertView.findViewById(R.id.teacher_name);
        holder.course = (TextView) convertView.findViewById(R.id.course);
        holder.teacherContactLayout =(LinearLayout) convertView.findViewById(R.id.teacher_contact_layout);
        holder.messageIcon = (ImageView)convertView.findViewById(R.id.message_icon);
        holder.telephoneIcon = (ImageView)convertView.findViewById(R.id.telephone_icon);

        holder.classAttendanceLayoutOther = (LinearLayout) convertView.findViewById(R.id.class_attendance_layout_other);
        holder.classAttendanceLate = (TextView) convertView.findViewById(R.id.class_attendance_late);

        holder.titleCenter = (TextView) convertView.findViewById(R.id.title_center);
        holder.userPicture = (NetworkImageView) convertView.findViewById(R.id.user_picture);

        holder.allClassCountTitle = (TextView) convertView.findViewById(R.id.all_class_count_title);
        holder.allStudentCountTitle = (TextView) convertView.findViewById(R.id.all_student_count_title);

        holder.titleAttendanceLayout = (LinearLayout) convertView.findViewById(R.id.title_attendance_number_layout);
        holder.titleUnAttendanceLayout = (LinearLayout) convertView.findViewById(R.id.title_un_attendance_number_layout);

        holder.attendanceForStudentLayout = (RelativeLayout) convertView.findViewById(R.id.attendance_for_student);
        holder.todayDate = (TextView) convertView.findViewById(R.id.today_date);
        holder.allLayout = (LinearLayout) convertView.findViewById(R.id.all_layout);
        holder.attendanceIcon = (ImageView) convertView.findViewById(R.id.attendance_icon);

    }

    /**
     * Chooses the row kind from the mode and position, then fills and shows the matching
     * sub-layout while hiding the others.
     */
    private void bindItemView(ViewHolder holder, int position) {

        if (viewMode == Mode.STUDENT_MODE) {
            // Row 0 reuses the school-wide summary layout for the student's month, with the class
            // and student count fields relabelled as days attended and days absent.
            if (position == 0) {
                holder.allClassStateLayout.setVisibility(View.VISIBLE);
                holder.oneClassStateLayout.setVisibility(View.GONE);
                holder.attendanceForStudentLayout.setVisibility(View.GONE);

                holder.titleCenter.setVisibility(View.VISIBLE);
                holder.userPicture.setVisibility(View.VISIBLE);
                holder.titleAttendanceLayout.setVisibility(View.GONE);
                holder.titleUnAttendanceLayout.setVisibility(View.GONE);
                holder.noSubmit.setVisibility(View.GONE);
                // Joda pattern "M" gives the month number without padding, so March gives
                // "3月考勤记录".
                holder.titleCenter.setText(date.toString("M") + "月考勤记录");

                if(studentData != null && studentData.getData() != null) {
                    Log.d("mhq", "mStudentData.getData().getInfo().getAttendance_rate() = "
                            + studentData.getData().getInfo().getAttendance_rate());

                    // The attendance rate is shown both as a percentage and as the progress bar
                    // value.
                    holder.attendanceRate.setText(studentData.getData().getInfo().getAttendance_rate() + "%");
                    holder.attendanceProgress.setProgress(studentData.getData().getInfo().getAttendance_rate());
                    holder.absenceRate.setText(studentData.getData().getInfo().getAbsence_rate() + "%");
                    holder.allClassCount.setText(studentData.getData().getInfo().getAttendance() + "天");
                    holder.allStudentCount.setText(studentData.getData().getInfo().getAbsence() + "天");
                    // With no absences, the icon is shown. The months are compared as "yyyy-MM"
                    // strings, so any day in the current month picks one image, and an earlier
                    // month picks the other.
                    if(studentData.getData().getInfo().getAbsence()==0){
                        holder.attendanceIcon.setVisibility(View.VISIBLE);
                        LocalDate now = LocalDate.now();
                        String nowDate = now.toString("yyyy-MM");
                        String selectedDate = date.toString("yyyy-MM");
                        if(nowDate.equals(selectedDate)){
                            holder.attendanceIcon.setImageResource(R.drawable.icon_gl);
                        }else{
                            // before now date
                            if(date.isBefore(now)) {
                                holder.attendanceIcon.setImageResource(R.drawable.icon_qq);
                            }
                        }
                    }else{
                        holder.attendanceIcon.setVisibility(View.INVISIBLE);
                    }

                } else {
                    Log.d("mhq", "mStudentData = null");
                    // Without student data the whole summary block is hidden, but the child
                    // picture and titles below are still set.
                    holder.allClassStateLayout.setVisibility(View.GONE);
                }

                if (childIndex!=-1){
                    // The picture path comes from the child record that the application database
                    // loads for childIndex.
                    ChildInfo childInfo = EdugateApplication.getDatabase(context).loadChild(childIndex);
                    if(childInfo != null){
                        holder.userPicture.setImagePath(childInfo.getChild_logo());
                    }
                }

                holder.allClassCountTitle.setText("出勤:");
                holder.allStudentCountTitle.setText("缺勤:");
                holder.allClassCount.setTextColor(context.getResources().getColor(R.color.app_primary_color));
                holder.allStudentCount.setTextColor(context.getResources().getColor(R.color.red));

            } else if (position == 1) {
                // Row 1 lists the selected day's records inside allLayout.
                holder.allClassStateLayout.setVisibility(View.GONE);
                holder.oneClassStateLayout.setVisibility(View.VISIBLE);
                holder.attendanceForStudentLayout.setVisibility(View.VISIBLE);
                holder.todayDate.setText(date.toString("yyyy年M月d日"));
                //没有记录的，显示文本“暂无记录”，并去掉小图标
                holder.allLayout.removeAllViews();
                if(studentData != null && studentData.getData() != null && studentData.getData().getRecode() != null) {
                    for(AttendanceRecode attendanceRecode:studentData.getData().getRecode()) {
                        // Records with empty text are skipped and add no view.
                        if(!TextUtils.isEmpty(attendanceRecode.getRecode())){
                            View attendanceView = inflater.inflate(R.layout.attendance_record_layout, null);
                            TextView timeTv = (TextView) attendanceView.findViewById(R.id.time);
                            timeTv.setText(attendanceRecode.getCtime());
                            timeTv.setText(attendanceRecode.getCtime());
                            TextView message = (TextView) attendanceView.findViewById(R.id.message);
                            message.setText(attendanceRecode.getRecode());

                            // Only records with ctype 1 show a teacher read state: unread 0 shows
                            // the read string, any other value the unread one.
                            if(attendanceRecode.getCtype() == 1) {
                                TextView teacherRead = (TextView) attendanceView.findViewById(R.id.teacher_read);
                                teacherRead.setVisibility(View.VISIBLE);
                                teacherRead.setText(attendanceRecode.getUnread()==0?R.string.teacher_readed:R.string.teacher_unread);
                            }

                            ImageView icon = (ImageView) attendanceView.findViewById(R.id.icon);
                            icon.setVisibility(View.GONE);
                            holder.allLayout.addView(attendanceView);
                        }
                    }
                    // An empty record list shows a single "暂无记录" entry with the message and icon
                    // hidden.
                    if(studentData.getData().getRecode().size() == 0) {
                        View attendanceView = inflater.inflate(R.layout.attendance_record_layout, null);
                        TextView timeTv = (TextView) attendanceView.findViewById(R.id.time);
                        timeTv.setText("暂无记录");
                        TextView message = (TextView) attendanceView.findViewById(R.id.message);
                        message.setVisibility(View.GONE);
                        ImageView icon = (ImageView) attendanceView.findViewById(R.id.icon);
                        icon.setVisibility(View.GONE);
                        holder.allLayout.addView(attendanceView);
                    }
                } else {
                    // The same placeholder is used when the student data, its payload or its
                    // record list is null.
                    View attendanceView = inflater.inflate(R.layout.attendance_record_layout, null);
                    TextView timeTv = (TextView) attendanceView.findViewById(R.id.time);
                    timeTv.setText("暂无记录");
                    TextView message = (TextView) attendanceView.findViewById(R.id.message);
                    message.setVisibility(View.GONE);
                    ImageView icon = (ImageView) attendanceView.findViewById(R.id.icon);
                    icon.setVisibility(View.GONE);
                    holder.allLayout.addView(attendanceView);
                }
            }

        } else if (viewMode == Mode.ALL_LIST_MODE) {


            // The summary row is drawn only when a summary exists and this is position 0; every
            // other position is a class row.
            if (hasAllItem && position == 0) {
                holder.allClassStateLayout.setVisibility(View.VISIBLE);
                holder.oneClassStateLayout.setVisibility(View.GONE);
                holder.attendanceRate.setText(allListData.getData().getAll().getAttendance_rate() + "%");
                holder.attendanceProgress.setProgress(allListData.getData().getAll().getAttendance_rate());
                holder.absenceRate.setText(allListData.getData().getAll().getAbsence_rate() + "%");
                holder.allClassCount.setText(allListData.getData().getAll().getClass_total() + "个");
                holder.allStudentCount.setText(allListData.getData().getAll().getTotal() + "人");
                holder.allAttendanceCount.setText(allListData.getData().getAll().getAttendance() + "人");
                holder.allAbsentCount.setText(allListData.getData().getAll().getAbsence() + "人");


                // Totals count only classes that submitted (submit_leave 1). For example,
                // submitted classes with 2 and 1 late students plus an unsubmitted class with 5
                // give lateTotal 3.
                int lateTotal = 0;
                int unattendanceTotal = 0;
                if (classListData != null && classListData.getData() != null && classListData.getData().getItems() != null) {
                    for (AttendanceClassState attendanceClassState : classListData.getData().getItems()) {
                        if (attendanceClassState.getSubmit_leave() == 1) {   //有提交数据

                            lateTotal += attendanceClassState.getLate_num();
                            unattendanceTotal += attendanceClassState.getNoleave_num();
                        }
                    }
                }
                // A zero total hides the bracketed note instead of showing "0人迟到".
                if (lateTotal == 0) {  //没有迟到
                    holder.allLateCount.setVisibility(View.GONE);
                } else {
                    holder.allLateCount.setVisibility(View.VISIBLE);
                    holder.allLateCount.setText("(其中" + lateTotal + "人迟到)");
                }

                if (unattendanceTotal == 0) {  //没有无故缺勤
                    holder.allAbsentNoReasonCount.setVisibility(View.GONE);
                } else {
                    holder.allAbsentNoReasonCount.setVisibility(View.VISIBLE);
                    holder.allAbsentNoReasonCount.setText("(其中" + unattendanceTotal + "人无故缺勤)");
                }

                // no_submit counts classes that have not submitted; the notice is hidden when it
                // is zero.
                if(allListData.getData().getAll().getNo_submit() == 0){
                    holder.noSubmit.setVisibility(View.GONE);
                } else {
                    holder.noSubmit.setVisibility(View.VISIBLE);
                    holder.noSubmit.setText("目前还有" + allListData.getData().getAll().getNo_submit() + "个班级未提交考勤。");
                }


            } else if (hasClassItems) {
                holder.allClassStateLayout.setVisibility(View.GONE);
                holder.oneClassStateLayout.setVisibility(View.VISIBLE);

                // Class rows read getItems() at position - 1, with position first shifted by one
                // when there is no summary row, so class 0 follows the summary row if any. This
                // index is what the tag carries to onClick.
                if (!hasAllItem) position++;
                // The index is autoboxed to Integer, which onClick casts back, so the tag must
                // stay an Integer.
                holder.oneClassStateLayout.setTag(position - 1);
                holder.oneClassStateLayout.setOnClickListener(this);

                holder.classIcon.setImagePath(allListData.getData().getItems().get(position - 1).getClass_info().getLogo());
                holder.className.setText(allListData.getData().getItems().get(position - 1).getClass_info().getName());
                holder.classNumber.setText(allListData.getData().getItems().get(position - 1).getTotal() + "人");


                // Set when the unexplained-absence line is shown, so the late branch hides the
                // shared classAttendanceLayoutOther only when both counts are zero.
                boolean havenotNoReason = false;
                // A submitted class shows its attendance and absence counts and hides the teacher
                // contact shortcuts.
                if (allListData.getData().getItems().get(position - 1).getSubmit_leave() == 1) {   //已经提交

                    holder.teacherContactLayout.setVisibility(View.GONE);
                    //出勤
                    holder.classAttendance.setText(allListData.getData().getItems().get(position - 1).getAttendance() + "人");

                    //缺勤
                    holder.classAbsent.setText(allListData.getData().getItems().get(position - 1).getAbsence()+ "人");
                    //其中无故缺勤
                    if (allListData.getData().getItems().get(position - 1).getNoleave_num() == 0) {
                        holder.classAbsentNoReason.setVisibility(View.GONE);

                    } else {
                        holder.classAttendanceLayoutOther.setVisibility(View.VISIBLE);
                        holder.classAbsentNoReason.setVisibility(View.VISIBLE);
                        holder.classAbsentNoReason.setText(allListData.getData().getItems().get(position - 1).getNoleave_num() + "人无故缺勤");

                        havenotNoReason = true;
                    }
                    //迟到
                    if (allListData.getData().getItems().get(position - 1).getLate_num() == 0) {
                        holder.classAttendanceLate.setVisibility(View.GONE);
                        if (!havenotNoReason) {
                            holder.classAttendanceLayoutOther.setVisibility(View.GONE);
                        }

                    } else {
                        holder.classAttendanceLayoutOther.setVisibility(View.VISIBLE);
                        holder.classAttendanceLate.setVisibility(View.VISIBLE);
                        holder.classAttendanceLate.setText(allListData.getData().getItems().get(position - 1).getLate_num() + "人迟到");
                    }
                } else {

                    // An unsubmitted class shows "--人" placeholders instead of counts.
                    holder.classAttendance.setText("--人");
                    holder.classAbsent.setText("--人");
                    holder.classAbsentNoReason.setVisibility(View.GONE);
                    holder.classAttendanceLayoutOther.setVisibility(View.GONE);
                }


                List<AttendanceTeacherData> attendanceTeacherDatas = allListData.getData().getItems().get(position-1).getClass_info().getTeacherInfo();
                boolean isAdmin = (allListData.getData().getItems().get(position-1).getIs_admin() == 1);
                boolean isHeadTeacher = allListData.getData().getItems().get(position-1).getClass_info().amHeadTeacher();
                // isToday holds whether the class has submitted, and it gates the contact icons
                // below.
                boolean isToday = (allListData.getData().getItems().get(position-1).getSubmit_leave() == 1);

                //老师名字、科目
                if(attendanceTeacherDatas.size()>0) {
                    holder.teacherName.setVisibility(View.VISIBLE);
                    holder.course.setVisibility(View.VISIBLE);

                    if(isHeadTeacher) {
                        holder.teacherName.setText("我");
                        holder.course.setText(attendanceTeacherDatas.get(0).getCourse());
                    } else {
                        holder.teacherName.setText(attendanceTeacherDatas.get(0).getName());
                        holder.course.setText(attendanceTeacherDatas.get(0).getCourse());
                    }
                } else {
                    holder.teacherName.setVisibility(View.GONE);
                    holder.course.setVisibility(View.GONE);
                }


                // The message and telephone icons appear only when the class has a teacher, the
                // viewer is an admin and not its head teacher, and the class has not submitted;
                // each icon's tag carries the class index.
                if(attendanceTeacherDatas.size()>0 && isAdmin && !isHeadTeacher && !isToday) {
                    holder.teacherContactLayout.setVisibility(View.VISIBLE);
                    holder.messageIcon.setVisibility(View.VISIBLE);
                    holder.messageIcon.setTag(position - 1);
                    holder.messageIcon.setOnClickListener(this);
                    holder.telephoneIcon.setVisibility(View.VISIBLE);
                    holder.telephoneIcon.setTag(position - 1);
                    holder.telephoneIcon.setOnClickListener(this);
                } else {
                    holder.messageIcon.setVisibility(View.GONE);
                    holder.telephoneIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clicks are ignored until a listener is set; the view id picks the callback, and the tag
     * supplies the class index that bindItemView stored.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            switch (v.getId()) {
                case R.id.attendance_one_class_state_layout:

                    clickListener.onItemClick((Integer) v.getTag());
                    break;
                case R.id.message_icon:
                    clickListener.onMessageClick((Integer) v.getTag());
                    break;
                case R.id.telephone_icon:
                    clickListener.onTelephoneClick((Integer) v.getTag());
                    break;
            }
        }
    }

    /**
     * One holder type covers all three row kinds, and bindItemView switches visibility among its
     * layouts.
     */
    private class ViewHolder {

        public RelativeLayout allClassStateLayout;   //显示全部班级的布局
        public TextView attendanceRate; //出勤率
        public ProgressBar attendanceProgress;
        public TextView absenceRate; //缺勤率
        public TextView allClassCount; //班级总数
        public TextView allStudentCount; //学生总数
        public TextView allAttendanceCount; //到校人数
        public TextView allAbsentCount;   //缺勤人数
        public TextView allLateCount;   //迟到人数
        public TextView allAbsentNoReasonCount;   //无故缺勤人数

        public TextView noSubmit;   //未提交考勤的班级数

        public RelativeLayout oneClassStateLayout; //显示每个班级
        public NetworkImageView classIcon;
        public TextView className;
        public TextView classNumber;
        public LinearLayout classAttendanceLayout;   //出勤、缺勤布局
        public TextView classAttendance;  //出勤人数
        public TextView classAbsent;      //缺勤人数
        public TextView classAbsentNoReason;  //无故缺勤人数

        public TextView teacherName;
        public TextView course;
        public LinearLayout teacherContactLayout;   //老师快捷方式的布局
        public ImageView messageIcon; //短信图标
        public ImageView telephoneIcon;   //电话按钮

        public LinearLayout classAttendanceLayoutOther;
        public TextView classAttendanceLate;  //迟到人数


        public TextView titleCenter;  //标题栏的内容
        public NetworkImageView userPicture;  //学生头像

        public TextView allClassCountTitle;  //title  班级总数
        public TextView allStudentCountTitle; //title  学生总数

        public LinearLayout titleAttendanceLayout; //到校人数
        public LinearLayout titleUnAttendanceLayout;   //缺勤人数

        public RelativeLayout attendanceForStudentLayout; //学生的考勤记录
        public TextView todayDate;  //考勤记录当前的日期
        public LinearLayout allLayout;   //考勤记录全部的布局

        public ImageView attendanceIcon;  //全勤时显示的icon
    }

}
