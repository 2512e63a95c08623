/*
 * Lists a child's homework for a parent, loading older pages on pull-to-refresh and playing a
 * homework's voice note on tap. Each load goes through loadData, which registers callback 1073 and
 * asks for items older than maxId for the current child and classId. onPracticeListLoaded ends any
 * pull refresh, appends the items from the reply (or from the database when a successful reply has
 * none), and lowers maxId to the smallest loaded id. It creates the adapter on the first reply.
 * The adapter's playing position is shared with the voice code: playVoice and stopVoice set it,
 * and onPlaybackComplete clears it.
 */
package com.mirotec.client.ui.homework;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.HomeworkAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.PracticeGetListData;
import com.mirotec.client.framework.object.PracticeGetListDataItem;
import com.mirotec.client.framework.object.VoiceDataPractice;
import com.mirotec.client.network.media.AudioCache;
import com.mirotec.client.network.media.PlaybackListener;
import com.mirotec.client.network.model.FeedEvent;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.RecordView;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/** 
 *家长作业列表的页面
 */

public class HomeworkFamily extends NetworkCallbackActivity implements PlaybackListener {

    /**
     * True while a pull-triggered load is in progress; it blocks a second pull and tells the reply
     * handler to stop the refresh indicator.
     */
    private boolean loadingMore = false;
	/**
	 * The smallest item id loaded so far, sent as the paging boundary; it is 0 until the first
	 * items arrive.
	 */
	private int maxId = 0;
    /**
     * Read from the "class_id" extra and sent with every request and database lookup; it is -1
     * when the extra is absent.
     */
    private int classId = -1;

	private PullToRefreshListView homeworkListView = null;
	private HomeworkAdapter homeworkAdapter = null;
    private List<PracticeGetListDataItem> homeworkItems = null;
    /**
     * Recreated for every played voice note and stopped before the next one starts.
     */
    public AudioCache voicePlayer = null;
    /**
     * Sent as 1 when true and as 0 otherwise.
     */
    public boolean loadOlder = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onHandleIntent(getIntent());
		onLoadData();
		onInitData();
        enableImeCheck(true);
	}

    @Override
    public void onHandleIntent(Intent intent) {
        if(intent != null){
            classId = intent.getIntExtra("class_id",-1);
        }

    }

    @Override
	public void onLoadData() {
        setMode(4);
        setTitleRes(R.string.activity_homeworkteacher_title);
	}

	@Override
	public void onInitData() {
		setContentView(R.layout.activity_homework_family);
        setRightEnabled(false);

		homeworkListView = (PullToRefreshListView) findViewById(R.id.homework_list);
		homeworkListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.handbook_choose_pull_label));
		homeworkListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.handbook_choose_release_label));
		homeworkListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.handbook_choose_refreshing_label));
		homeworkListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull during an unfinished pull-triggered load is ignored.
                if(!loadingMore){
                    loadingMore = true;
                    loadData();
                }
			}
		});
		
		homeworkListView.setEmptyView(findViewById(android.R.id.empty));
		// The list must exist before the first loadData, because replies append to it.
		homeworkItems = new ArrayList<PracticeGetListDataItem>();
		
		loadData();
        
	}

	private void loadData() {
        CommunicationFacade.putCallback(1073, HomeworkFamily.this);
        // The 0 and maxId arguments match the course id 0 and maxId printed in the debug line
        // below.
        CommunicationFacade.getChildPracticeList(new FeedEvent(userId, EdugateApplication.getActionTargetValue(), 0, maxId, classId,loadOlder==true?1:0));
        Logger.getInstance().debug("HomeworkFamily getDataFromService childId="+EdugateApplication.getActionTargetValue()+" couseId=0  maxId="+maxId+" classId="+classId);
	}

	@Override
	public void onPracticeListLoaded(int resultCode, PracticeGetListData data) {
		// Only loads started by a pull stop the refresh animation; the first load from onInitData
		// leaves loadingMore false.
		if(loadingMore){
	        loadingMore = false;
	        homeworkListView.onRefreshComplete();
        }
        
        if(resultCode==0){
        	CommonUtils.runUpgradeTask(userId);
        	// A successful reply with no data falls back to the stored list for the current child
        	// and classId.
        	if(data==null){
        		Log.i("HomeworkFamily", "getPracticeListResponse data==null");
        		List<PracticeGetListDataItem> items = getDatabase().getPracticeList(EdugateApplication.getActionTargetValue(),classId);
        		if(items!=null){
        			Log.i("HomeworkFamily", "getPracticeListResponse db get size="+items.size());
        		}
        		homeworkItems.addAll(items);
        	}else{
        		homeworkItems.addAll(data.getItems());
			}
        	// Scans every loaded item for the smallest id; ids 50, 42 and 47 give a maxId of 42
        	// for the next page.
        	if(homeworkItems.size()>0){
        		int id = homeworkItems.get(0).getId();
        		for(PracticeGetListDataItem item:homeworkItems){
        			id = id>item.getId()?item.getId():id;
        		}
        		maxId = id;
        	}
        	// The adapter and its voice listener are created once; later replies hand the grown
        	// list to the same adapter.
        	if(homeworkAdapter==null){
        		homeworkAdapter = new HomeworkAdapter(this, homeworkItems);
                homeworkAdapter.setRecordListener(new RecordView.PlayVoiceListener() {
                    @Override
                    public void onPlayVoice(View v) {
                        // The tapped view's tag is its row position. Tapping the row that is
                        // playing stops playback and resets that icon; tapping another row starts
                        // its voice.
                        int position = (Integer) v.getTag();
                        if (position == homeworkAdapter.getPlayingPosition()) {
                        	stopVoice();
                            ((ImageView) v).setImageResource(R.drawable.voice_play_1);
                        } else {
                            VoiceDataPractice voice = homeworkItems.get(position).getJson_str().getVoice();
                            if (voice != null) {
                                // playVoice returns false for a missing or empty URL, and the row
                                // highlight is then cleared with -1.
                                boolean playing = playVoice(voice);
                                if (playing) {
                                    homeworkAdapter.setPlayingPosition(position);
                                } else {
                                    homeworkAdapter.setPlayingPosition(-1);
                                }
                                homeworkAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
        		homeworkListView.setAdapter(homeworkAdapter);
        	}else{
        		homeworkAdapter.setItems(homeworkItems);
        	}
        }
	}

    private void stopVoice(){
        if (voicePlayer != null) {
        	voicePlayer.stopPlayback();
        }
        if (homeworkAdapter != null) {
            homeworkAdapter.setPlayingPosition(-1);
        }
    }

    /**
     * Stops any current voice, then plays the URL if it is non-empty. getSecond() goes through
     * Integer.parseInt, which throws if the string is not an integer.
     */
    private boolean playVoice(VoiceDataPractice voice) {
        if (voicePlayer != null) {
        	voicePlayer.stopPlayback();
        }
        String url = voice.getUrl();
        if (url != null && !url.isEmpty()) {
        	 voicePlayer = null;
        	 // The player is fetched through getInstance and then configured again by setup with
        	 // the same listener and duration.
        	 voicePlayer = AudioCache.getInstance(this, this, 0L, Integer.parseInt(voice.getSecond()));
        	 voicePlayer.setup(this, this, 0L, Integer.parseInt(voice.getSecond()));
        	 voicePlayer.playUrl(url);
        	 return true;
        } else {
        	return false;
        }

    }

	@Override
	protected void onDestroy() {
		// Playback is stopped before super.onDestroy so the player does not keep running after the
		// screen is gone.
		stopVoice();
		super.onDestroy();
	}

	@Override
	public void onBufferReady() {
		
	}

	@Override
	public void onPlaybackComplete() {
        // When a note finishes, the highlight is cleared and the rows are redrawn so no icon stays
        // in the playing state.
        homeworkAdapter.setPlayingPosition(-1);
        homeworkAdapter.notifyDataSetChanged();
	}
	

}
