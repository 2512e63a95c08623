/*
 * Shows one published homework chosen by the "homework_details_id" intent extra: its text, its
 * voice length or picture grid, the publish time, and a per-class list with a total of recipients.
 * onCreate reads the id, sets up the header, builds the views, and ends by calling requestDetails.
 * requestDetails registers callback 1076 and asks for the details of homeworkId.
 * onPracticeDetailsLoaded stores the result in practiceDetails, falling back to the local database
 * when a successful reply carries no data, and redraws the screen. The forward button and the
 * class-row clicks read practiceDetails, so their effect depends on whether a reply has arrived
 * yet.
 */
package com.mirotec.client.ui.homework;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.HomeworkClassAdapter;
import com.mirotec.client.framework.adapter.PictureGridAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.PracticeClass;
import com.mirotec.client.framework.object.PracticeGetDetailsData;
import com.mirotec.client.framework.object.PracticeGetListData;
import com.mirotec.client.network.model.MessageEvent;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.home.ContactsActivity;
import com.mirotec.client.ui.widget.PictureGridView;
import com.mirotec.client.ui.widget.RecordView;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeworkDetails extends NetworkCallbackActivity {

    /**
     * Holds the most recently loaded details. It is null before the first successful reply and
     * after onNewIntent, and the click handlers check for that.
     */
    private PracticeGetDetailsData practiceDetails = null;

    /**
     * Stays -1 when the intent lacks the extra; the value is still sent in the request and used
     * for the database fallback.
     */
    private int homeworkId = -1;
    private PictureGridAdapter pictureAdapter = null;

    /** 发布的作业主内容 */
    private TextView subjectTextView = null;
    /** 作业发布时间 */
    private TextView subjectTimeView = null;
    /** 作业已发送人数 */
    private TextView subjectCountView = null;
    /** 作业发布语音简介View */
    private RecordView subjectVoiceView = null;
    /** 作业发布图片描述View */
    private PictureGridView subjectPictureView = null;
    /** 班级情况List的View */
    private PullToRefreshListView classInfoListView = null;
    /** 班级情况List的Adapter */
    private HomeworkClassAdapter classAdapter = null;
    /** 班级情况List的列表数据 */
    private List<PracticeClass> classList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must be read before onInitData, because onInitData ends with requestDetails,
        // which sends homeworkId.
        onHandleIntent(getIntent());
        onLoadData();
        onInitData();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            homeworkId = intent.getIntExtra("homework_details_id", -1);
        }
    }

    /**
     * Updates homeworkId, drops the earlier details and requests the details for the new id.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the new one, so onHandleIntent reads
        // the new id.
        setIntent(intent);
        onHandleIntent(getIntent());
        // Clearing the old details means clicks made before the new reply arrives do not act on
        // the previous homework.
        practiceDetails = null;
        requestDetails();
    }

    @Override
    public void onLoadData() {
        setMode(8);
        setTitleRes(R.string.activity_homework_details_title);
        setRightTextRes(R.string.forward);
    }

    @Override
    public void onInitData() {
        setContentView(R.layout.activity_homework_details);

        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Passes the loaded practice object to HomeworkTeacher, or a null extra if no
                // details have loaded yet.
                intent.putExtra("homework_details",practiceDetails != null ? practiceDetails.getPractice():null);
                intent.setClass(HomeworkDetails.this,HomeworkTeacher.class);
                startActivity(intent);
            }
        });

        subjectTextView = (TextView) findViewById(R.id.subject_text);
        subjectVoiceView = (RecordView) findViewById(R.id.subject_voice);
        subjectPictureView = (PictureGridView) findViewById(R.id.subject_picture);

        subjectTimeView = (TextView) findViewById(R.id.subject_time);
        subjectCountView = (TextView) findViewById(R.id.subject_count);
        classInfoListView = (PullToRefreshListView) findViewById(R.id.class_infos);
        classInfoListView.getLoadingLayoutProxy().setPullLabel(
                getString(R.string.handbook_choose_pull_label));
        classInfoListView.getLoadingLayoutProxy().setReleaseLabel(
                getString(R.string.handbook_choose_release_label));
        classInfoListView.getLoadingLayoutProxy().setRefreshingLabel(
                getString(R.string.handbook_choose_refreshing_label));
        classInfoListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                getString(R.string.handbook_choose_last_label));
        classInfoListView.setEmptyView(findViewById(android.R.id.empty));
        classInfoListView.setDisableScrollingWhileRefreshing(true);

        // The list starts empty; the adapter is created only when none exists, otherwise the
        // existing adapter is handed the new list.
        classList = new ArrayList<PracticeClass>();
        if(classAdapter == null){
            classAdapter = new HomeworkClassAdapter(this,classList);
        }else{
            classAdapter.setClasses(classList);
        }
        classInfoListView.setAdapter(classAdapter);

        classAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's tag is cast to an Integer and used as an index into the loaded
                // classes; indexes outside the list and clicks before any details load are
                // ignored.
                int index = (Integer)view.getTag();
                if(practiceDetails != null && practiceDetails.getClasses() != null){
                    if(index>=0 && index<practiceDetails.getClasses().size()){
                        Intent intent = new Intent(HomeworkDetails.this, ContactsActivity.class);
                        intent.putExtra("contacts_type", 2);
                        intent.putExtra("class_type", 1);
                        intent.putExtra("target_id", practiceDetails.getClasses().get(index).getClass_id());
                        intent.putExtra("from_type", 2);
                        // The class's student ids go along as "select_ids", together with the
                        // class id and fixed type extras, to the contacts screen.
                        ArrayList<Integer> studentIds = (ArrayList<Integer>)practiceDetails.getClasses().get(index).getStudents();
                        Log.w("mhq", "studentIds = " + studentIds);
                        intent.putIntegerArrayListExtra("select_ids", studentIds);
                        HomeworkDetails.this.startActivity(intent);
                    }
                }
            }
        });

        // The request goes out only after the views and adapter exist, because the reply writes
        // into them.
        requestDetails();

    }

    private void requestDetails() {
        // The callback is registered again before each request, since onNewIntent also reaches
        // this method.
        CommunicationFacade.putCallback(1076, this);
        CommunicationFacade.getPracticeDetail(new MessageEvent(userId,homeworkId, EdugateApplication.getCurrentActionTarget()));
    }

    @Override
    public void onPracticeDetailsLoaded(int resultCode, PracticeGetDetailsData data) {
        // Any non-zero result code leaves the screen as it was.
        if(resultCode==0){
            if(data==null){
                Log.i("HomeworkDetails", "getPracticeDetailsResponse data==null");
                // A successful reply with no body uses the stored copy for the current action
                // target and homeworkId.
                practiceDetails = getDatabase().getPracticeDetails(EdugateApplication.getCurrentActionTarget(),homeworkId);
            }else{
                Log.i("HomeworkDetails", "getPracticeDetailsResponse data=="+data);
                practiceDetails = data;
            }
    
            // ptype selects the media view: 0 hides both voice and picture, 1 shows the picture
            // grid, and 2 shows the voice length; any other value leaves visibility unchanged.
            if(practiceDetails.getPractice().getPtype()==0){
                subjectVoiceView.setVisibility(View.GONE);
                subjectPictureView.setVisibility(View.GONE);
            }else if(practiceDetails.getPractice().getPtype()==1){
                subjectVoiceView.setVisibility(View.GONE);
                subjectPictureView.setVisibility(View.VISIBLE);
                List<PictureData> pics = practiceDetails.getPractice().getJson_str().getPics();
                // Each load creates a fresh picture adapter and attaches it before handing it the
                // picture list.
                pictureAdapter = new PictureGridAdapter(this);
                subjectPictureView.setAdapter(pictureAdapter);
                pictureAdapter.setPictureDataList(pics);
            }else if(practiceDetails.getPractice().getPtype()==2){
                subjectVoiceView.setVisibility(View.VISIBLE);
                subjectPictureView.setVisibility(View.GONE);
                subjectVoiceView.setTime(""+practiceDetails.getPractice().getJson_str().getVoice().getSecond());
            }
            subjectTextView.setText(practiceDetails.getPractice().getWords());
            SimpleDateFormat smf = new SimpleDateFormat("MM月dd日 HH:mm");
            // ctime is in seconds, so it is multiplied by 1000 for Date; the long literal keeps
            // the product from overflowing int. For example, ctime 1000 becomes 1,000,000 ms,
            // formatted in the device's default time zone.
            String timeString = smf.format(new Date(practiceDetails.getPractice().getCtime()*1000L));
            subjectTimeView.setText(timeString);
            List<PracticeClass>	classes = practiceDetails.getClasses();
            // Adds up each class's total, so classes with totals 30 and 25 show "已发送55人".
            int count = 0;
            for(PracticeClass pc:classes){
                count += pc.getTotal();
            }
            // The reply's class list replaces the empty list from onInitData, and the adapter is
            // reattached to the list view.
            classList = classes;
            subjectCountView.setText("已发送"+count+"人");
            if(classAdapter == null){
                classAdapter = new HomeworkClassAdapter(this,classList);
            }else{
                classAdapter.setClasses(classList);
            }
            classInfoListView.setAdapter(classAdapter);
        }
    }

    @Override
    public void onPracticeListUpdated(int resultCode, PracticeGetListData data) {
        if(resultCode==0){
            if(classAdapter == null){

            }
        }
    }


}
