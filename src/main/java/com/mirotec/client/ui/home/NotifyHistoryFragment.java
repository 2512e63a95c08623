/*
 * Shows the notices the user has sent, merging a database cache with pages fetched from the
 * server, and supports pull-to-refresh, load-more, forward, delete, undo and clear. Server pages
 * arrive in onSentNoticeListLoaded, are converted by cacheResponseData into SentNoticeInfo objects
 * appended to sentNotices, then buildListItems derives the parallel display rows in items and
 * updateList pushes them to the adapter. isGetting keeps a single list request in flight, and
 * deleteInProgress lets a page that shrank from 20 to 19 rows after a delete still allow loading
 * more. Pages are 20 notices long, and the load-more offset is the number of rows already held.
 */
package com.mirotec.client.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.UnsentNoticeDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.NotifyHistoryAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.MySentNoticeData;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.SentNoticeInfo;
import com.mirotec.client.framework.object.VoiceData;
import com.mirotec.client.framework.object.response.MySentNoticeListResponseData;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.object.ClassesReceiver;
import com.mirotec.client.ui.object.GroupReceiver;
import com.mirotec.client.ui.object.NotifyListItem;
import com.mirotec.client.ui.operation.PublishMessageActivity;
import com.mirotec.client.ui.util.DisplayUtil;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.alibaba.fastjson.JSON;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;
import com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.util.RefreshTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotifyHistoryFragment extends NetworkCallbackFragment implements View.OnClickListener,	AdapterView.OnItemClickListener, IXListViewListener {
    private static final String TAG = NotifyHistoryFragment.class.getSimpleName();

    private PullToRefreshSwipeMenuListView listView = null;

    private NotifyHistoryAdapter adapter = null;

    /**
     * list items to be displayed
     */
    private ArrayList<NotifyListItem> items = null;

    /**
     * raw data where items generate from
     */
    private List<SentNoticeInfo> sentNotices = null;

    private View sendNoticeView = null;

    private View emptyView = null;

    /**
     * True while a list request is outstanding; set in requestHistory and cleared when
     * onSentNoticeListLoaded runs.
     */
    private boolean isGetting = false;

    /**
     * indicate is a delete action which will cause history items in a new page less than 20.
     */
    boolean deleteInProgress = false;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast carrying noti_deleted true is handled locally by reloading from the
            // database; any other refresh broadcast triggers a fresh first page from the server.
            boolean isDeleted = intent.getBooleanExtra("noti_deleted", false);
            if(isDeleted) {
                loadHistoryFromDb();
                buildListItems();
                updateList();
            } else {
                requestHistory(true);
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Loads from the database at creation; when that yields nothing, the first page is
        // requested from the server and the activity's loading indicator is shown.
        onLoadData();
		registerRefreshReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// As in the draft list, the view is inflated once and detached from its previous parent
		// when reused.
		if(null == rootView) {
			
			rootView = inflater.inflate(R.layout.fragment_notify_history, container, false);

			onRefreshView();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
            	parent.removeView(rootView);
            }
		} 
		return rootView;
	}

    @Override
    public void onLoadData() {
        super.onLoadData();

        loadHistoryFromDb();
        buildListItems();

        if(isListEmpty()) {
            requestHistory(true);
            showActivityLoading();
        }

    }

    @Override
    public void onRefreshView() {
        super.onRefreshView();

        if(rootView != null) {

            listView = (PullToRefreshSwipeMenuListView) rootView.findViewById (R.id.notify_list);

            Drawable divider = getResources().getDrawable(R.drawable.list_divider_drawable);
            listView.setDivider(divider);
            listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));
            listView.setOnItemClickListener(this);

            // Both pull gestures start enabled; updateList and canLoadMore turn load-more off
            // later when a short page shows the end was reached.
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
            listView.setXListViewListener(this);

            // Every row gets the same two 80dp menu buttons, id 0 for forward and id 1 for delete,
            // which the click listener below matches by id.
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @SuppressLint("NewApi")
				@Override
                public void create(SwipeMenu menu) {
                    // create "forward" item
                    SwipeMenuItem forwardItem = new SwipeMenuItem(getActivity());
                    forwardItem.setId(0);
                    // The background is only set while the fragment is attached, since
                    // getActivity() is null otherwise.
                    if (getActivity() != null) {
                        forwardItem.setBackground(getActivity().getResources().getDrawable(R.drawable.list_swipe_btn_bg_green));
                    }
                    forwardItem.setWidth(DisplayUtil.dip2px(getActivity(), 80.0F));
                    forwardItem.setTitle(R.string.forward);
                    forwardItem.setTitleSize(18);
                    forwardItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(forwardItem);

                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                    deleteItem.setId(1);
                    if (getActivity() != null) {
                        deleteItem.setBackground(getActivity().getResources().getDrawable(R.drawable.list_swipe_btn_bg_red));
                    }
                    deleteItem.setWidth(DisplayUtil.dip2px(getActivity(), 80.0F));
                    deleteItem.setTitle(R.string.delete);
                    deleteItem.setTitleSize(18);
                    deleteItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(deleteItem);
                }
            };
            // set creator
            listView.setMenuCreator(creator);

            listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Buttons are told apart by the id set in the creator, not by their index in
                    // the menu.
                    switch (menu.getMenuItem(index).getId()) {
                        case 0:
						{
                            // forward
                            forwardNotice(position);
                        }
                            break;
                        case 1:
						{
                            // delete
                            confirmDelete(position);
                        }
                            break;
                    }
                }
            });

            sendNoticeView = rootView.findViewById(R.id.send_notification);
            sendNoticeView.setOnClickListener(this);
            
            emptyView = rootView.findViewById(android.R.id.empty);
            listView.setEmptyView(emptyView);
        }
    }

    private void confirmDelete(final int position) {
		String title = getResources().getString(R.string.delete_notification);
		String[] itemsToString = getResources().getStringArray(R.array.delete_cancel_dialog);
		ArrayList<String> items = new ArrayList<String>();
		for (String string : itemsToString) {
			items.add(string);
		}
		
		EdugateDialog dialog = new EdugateDialog(getActivity(), 0);
		dialog.setTitle(title);

		dialog.setListItems(items);
		dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(int which) {
				// Choice 0 of the delete_cancel_dialog array deletes; any other choice just closes
				// the dialog.
				switch (which) {
				case 0:
					deleteNotice(position);
					break;
				default:
					break;
				}
			}
		});
		
		dialog.showIn(getActivity());
		
	}

	private void deleteNotice(int position) {
        // Sends a server delete for the notice at this position and sets deleteInProgress so the
        // next page-size check treats a 19-row page as possibly incomplete; rows are not removed
        // from the lists here.
        int notificationId = items.get(position).getItemId();

        deleteInProgress = true;

        CommunicationFacade.putCallback(1092, this);
        CommunicationFacade.deleteSendNotice(userId, notificationId);
	}

	private void forwardNotice(int position) {
        int notificationId = items.get(position).getItemId();

        // open publish activity
		Intent i = new Intent(getActivity(), PublishMessageActivity.class);

		i.putExtra("notify_id", notificationId);
        // items and sentNotices share positions, so the full notice is forwarded along with its
        // id; show_notify_from is 4 here and 2 in the draft list.
        i.putExtra("notify_item_info", sentNotices.get(position));
		i.putExtra("show_notify_from", 4);
		getActivity().startActivity(i);
	}


    /**
     * Update Adapter after loading data
     */
    private void updateList() {

        // Nothing is shown until sentNotices has been loaded at least once.
        if(sentNotices != null) {
            if(null == adapter) {

                adapter = new NotifyHistoryAdapter(getActivity(), items);
                listView.setAdapter(adapter);
                adapter.setClickListener(this);
            } else {

                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
            // Pages hold 20 rows, so fewer than 20 normally means the end; after a delete, exactly
            // 19 rows means one row left a full page and load-more stays on, while fewer than 19
            // turns it off. Example: 20 rows, one deleted, 19 left with deleteInProgress true, so
            // load-more stays enabled.
            if(adapter.getCount()<20){
                if(!deleteInProgress)
                    listView.setPullLoadEnable(false);
                else if(deleteInProgress && adapter.getCount() == 19)
                    listView.setPullLoadEnable(true);
                else if(deleteInProgress && adapter.getCount() < 19)
                    listView.setPullLoadEnable(false);
            }else
                listView.setPullLoadEnable(true);
        }
    }

    @Override
	public void onResume() {
		super.onResume();
        // Each resume asks the server for a fresh first page, while the adapter is updated right
        // away with whatever is cached now.
        requestHistory(true);
        updateList();
	}
    
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this exact action reach refreshReceiver; it is registered in
        // onCreate and removed in onDestroy.
        filter.addAction("com.edugate.client.action.noti.refresh.history");
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {

        getActivity().unregisterReceiver(refreshReceiver);
    }



    private boolean isListEmpty() {

        return (null == items) || (items.isEmpty());
    }


	/**
	 * Load sent notices from DB.
	 */
	private void loadHistoryFromDb() {
		// Replaces sentNotices with the notices stored for the current action target rather than
		// merging with server data.
		sentNotices = getDatabase().getSentNotices(EdugateApplication.getActionTargetValue());
	}

	private void cacheResponseData(MySentNoticeListResponseData responseData) {

        // get data and save in field member
		if(null != responseData && null != responseData.getList() && !responseData.getList().isEmpty()) {

			if(null == sentNotices) {
				sentNotices = new ArrayList<SentNoticeInfo>();
			}

			List<MySentNoticeData> mySentNoticeDatas = responseData.getList();
			int userId = EdugateApplication.getUserId(getActivity());

			// sort by id, newest first
			Collections.sort(mySentNoticeDatas, new Comparator<MySentNoticeData>() {
				@Override
				public int compare(MySentNoticeData lhs, MySentNoticeData rhs) {
					// The difference is reduced to its sign and reversed, so larger ids sort
					// first: ids 5 and 9 give 5 - 9 = -4, which returns 1 and places 9 ahead of 5.
					int diff = lhs.getId() - rhs.getId();
					return diff < 0 ? 1 : diff > 0 ? -1 : 0;
				}
			});

			for(MySentNoticeData mySentNoticeData : mySentNoticeDatas) {

				SentNoticeInfo sentNoticeInfo = new SentNoticeInfo();
				sentNoticeInfo.setUserId(userId);
				sentNoticeInfo.setNoticeId(mySentNoticeData.getId());
				sentNoticeInfo.setWords(mySentNoticeData.getWords());
				sentNoticeInfo.setType(mySentNoticeData.getType());

				sentNoticeInfo.setSchoolId(mySentNoticeData.getTarget().getSchool_id());

				sentNoticeInfo.setSentNum(mySentNoticeData.getSent_num());
				sentNoticeInfo.setReadNum(mySentNoticeData.getRead_num());
				sentNoticeInfo.setCreatedTime(mySentNoticeData.getCreated_time());
				// Server notices get an empty id string; their pictures go into pictureList
				// instead, which getItemType checks when choosing type 4.
				sentNoticeInfo.setPictureIds("");
				sentNoticeInfo.setSendSms(mySentNoticeData.getSms() == 1);

				// voice
				VoiceData voiceData = mySentNoticeData.getVoice();
				if(voiceData != null) {

					VoiceInfo voiceInfo = new VoiceInfo();
					voiceInfo.setVoice_id(voiceData.getId());
					voiceInfo.setVoice_second(voiceData.getSecond());
					voiceInfo.setVoice_time(voiceData.getTime());
					voiceInfo.setVoice_url(voiceData.getUrl());
					
					sentNoticeInfo.setVoice(voiceInfo);
				} else {
					// Without voice data the voice id is set to -1, below the greater-than-zero
					// test used by buildListItems and getItemType.
					sentNoticeInfo.setVoiceId(-1);
				}

				List<PictureData> pictureDatas = mySentNoticeData.getPictures();

				List<PictureInfo>  pictureInfoList = new ArrayList<PictureInfo>();

				if(null != pictureDatas && !pictureDatas.isEmpty()) {
					for(PictureData pictureData : pictureDatas) {

						PictureInfo pictureInfo = new PictureInfo();
						pictureInfo.setPicture_id(pictureData.getId());
						pictureInfo.setPicture_small_url(pictureData.getSmall());
						pictureInfo.setPicture_middle_url(pictureData.getMiddle());
						pictureInfo.setPicture_big_url(pictureData.getBig());
						pictureInfo.setPicture_width(pictureData.getWidth());
						pictureInfo.setPicture_height(pictureData.getHeight());
						pictureInfo.setPicture_submit_time(pictureData.getTime());

						pictureInfoList.add(pictureInfo);

					}

					sentNoticeInfo.setPictureList(pictureInfoList);
				}

				List<ClassesReceiver> classesReceivers = mySentNoticeData.getTarget().getClasses();
				List<GroupReceiver> groupReceivers = mySentNoticeData.getTarget().getGroups();

				// Class and group receivers are stored as fastjson JSON strings, and only when the
				// list is non-empty, leaving the field unset otherwise.
				if (null != classesReceivers && !classesReceivers.isEmpty()) {
					String jsonStr = JSON.toJSONString(classesReceivers);
					sentNoticeInfo.setClasses(jsonStr);
				}

				if (null != groupReceivers && !groupReceivers.isEmpty()) {
					String jsonStr = JSON.toJSONString(groupReceivers);
					sentNoticeInfo.setGroups(jsonStr);
				}

				sentNotices.add(sentNoticeInfo);
			}
		}
	}

	private void buildListItems() {

		// Returns early when nothing was loaded, leaving items as before; otherwise the same list
		// object is cleared and refilled in sentNotices order.
		if(null == sentNotices) {
			return;
		}

		if(null == items) {
			items = new ArrayList<NotifyListItem>();
		} else {
			items.clear();
		}

        Log.w(TAG, "mHistoryRawDataList = " + sentNotices.size());

		for(SentNoticeInfo overviewData : sentNotices) {
			NotifyListItem item = new NotifyListItem();
			
			int type = getItemType(overviewData);
			item.setType(type);

			item.setWords(overviewData.getWords());

			item.setTime(overviewData.getCreatedTime());

			int notificationId = overviewData.getNoticeId();
			item.setItemId(notificationId);

			// Here a voice object only counts when its own voice id is positive, unlike
			// getItemType, which accepts any non-null voice object.
			boolean hasVoice = (overviewData.getVoiceId() > 0
					|| (overviewData.getVoice() != null && overviewData.getVoice().getVoice_id() > 0));
			item.setHasVoice(hasVoice);

			boolean hasPicture = !TextUtils.isEmpty(overviewData.getPictureIds());
			item.setHasPicture(hasPicture);

            // Any non-zero video id, including a negative one, marks the row as having video.
            boolean hasVideo = (overviewData.getVideoId() != 0);
            item.setHasVideo(hasVideo);

			int sendCount = overviewData.getSentNum();
			item.setSendCount(sendCount);

            int readCount = overviewData.getReadNum();
            item.setReadCount(readCount);

			// state 0: sent, 1: sending
			if(overviewData.isSent()) {
				item.setState(0);
			} else {
				item.setState(1);
			}
			items.add(item);
		}

        Log.w(TAG, "mAdapterDataList = " + items.size());
	}

	/** 2: voice, 4: picture, 1: text only */
	private int getItemType(SentNoticeInfo overviewData) {
		
		int type;
		
			// Voice takes priority over pictures; pictures are found by a non-empty id string or a
			// non-empty picture list.
			if(overviewData.getVoiceId() > 0 || overviewData.getVoice() != null) {
				
				type = 2;
				
			} else if(overviewData.getPictureIds() != null && !overviewData.getPictureIds().isEmpty()
					|| overviewData.getPictureList() != null && !overviewData.getPictureList().isEmpty()) {
				
				type = 4;
				
			} else {
				
				type = 1;
			}

		return type;
	}	



    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {

            case R.id.send_notification:
                deleteInProgress = false;
                openPublish();
                break;

            case R.id.undo:
                deleteInProgress = false;
                // The undo button's tag holds the row's index into sentNotices.
                deleteLocalNotice((int)v.getTag());
                break;

            default:
                break;
        }
    }

    private void deleteLocalNotice(int tag){
        // Asks the server to cancel sending, keeps a copy of the notice in the unsent-notice
        // table, and shows a loading indicator that onCancelSendNoticeResponse hides.
        CommunicationFacade.putCallback(1093, this);
        CommunicationFacade.cancelSendNotice(userId, sentNotices.get(tag).getNoticeId());

        UnsentNoticeDao unsentNoticeDao = new UnsentNoticeDao(getActivity());
        unsentNoticeDao.insertNotice(sentNotices.get(tag));

        showActivityLoading();
    }

    @Override
    public void onCancelSendNoticeResponse(int statusType) {
        super.onCancelSendNoticeResponse(statusType);

        Log.d("STMC", "cancelSendNoticeResponse " + statusType);
        hideActivityLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch(requestCode) {

            case 1:
                // Request code 1 comes from openPublish; only a successful publish refreshes the
                // first page.
                if(resultCode == Activity.RESULT_OK) {

                    requestHistory(true);
                }
                break;

            default:
                break;
        }
    }

    private void openPublish() {

        Intent i = new Intent(getActivity(), PublishMessageActivity.class);
        startActivityForResult(i, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {

        // The list position is shifted down by one so that list position 1 maps to items index 0;
        // the same index is then used for sentNotices.
        position -= 1;

        int sentNotificationId = items.get(position).getItemId();

        // Rows whose id is -1 only show the notice_sending toast instead of opening details.
        if(sentNotificationId == -1){
            showToastRes(R.string.notice_sending);
        }else {
            Intent i = new Intent(getActivity(), NotifyDeatilsActivity.class);

            i.putExtra("notify_id", sentNotificationId);
            i.putExtra("notify_item_info", sentNotices.get(position));
            getActivity().startActivity(i);
        }
    }

    private void requestHistory(boolean refresh) {
        // A request already in flight makes this call a no-op, so repeated pulls or resumes cannot
        // stack requests.
        if (isGetting) {
            Log.w(TAG, "getMySentNoticeList mIsGetting = " + isGetting);

        } else {
        	int offset = 0;
            // check is load more more action
            if (!refresh && items != null) {

            	// Load-more asks for rows after those already held: with 35 rows the offset is 35,
            	// and since 35 % 20 = 15 the last page was short, so canLoadMore decides whether
            	// to stop here; a multiple of 20 requests the next page directly.
            	offset = items.size();

                if(offset % 20 != 0) {

                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                        }
                    }, 1000);

                    // indicate no more data
                    if(!canLoadMore()) {

                        return;
                    }
                }
            }

            // Registers this fragment as callback 1059 before asking for 20 notices from offset;
            // isGetting is set only after the request call.
            CommunicationFacade.putCallback(1059, this);
            CommunicationFacade.getMySentNoticeList(userId, EdugateApplication.getActionTargetValue(), offset, 20);

            isGetting = true; 
        }
    }


    @Override
    public void onSentNoticeListLoaded(int statusCode, MySentNoticeListResponseData result) {

        // isGetting is cleared before the status check, so a failed request does not block later
        // ones.
        isGetting = false;
        Log.w(TAG, "statusType = "+ statusCode);

        hideActivityLoading();

        if(statusCode == 0) {

			// A successful reply without a body falls back to the database cache before the rows
			// are rebuilt.
			if(result != null) {

				cacheResponseData(result);

			} else {

				loadHistoryFromDb();
			}

			buildListItems();
			updateList();
		}
        // Called for its effect on the load-more switch, with the result unused; deleteInProgress
        // is reset afterwards so the 19-row allowance applies to one response only.
        canLoadMore();
        deleteInProgress = false;
    }

    /**
     * Request the history list; a load more request becomes a refresh when the list is empty.
     *
     * @param refresh Indicate refresh action if true or else load more action.
     */
    private void refreshHistory(boolean refresh) {

        boolean doFresh = refresh;

        // Load-more on an empty or missing list becomes a refresh, so the request starts at offset
        // 0.
        if(!refresh && (items == null || items.isEmpty())) {
            doFresh = true;
        }

        requestHistory(doFresh);
    }

    /** Judge is can do Load more action
     * @return indicate canLoadMore action or not*/
    private boolean canLoadMore() {

        boolean canGet = false;
        Log.w(TAG, "endRefresh()");
        // Returns false without a list view and true when the adapter is missing or holds 20 or
        // more rows. Below 20 rows it turns load-more off, unless a delete left exactly 19, in
        // which case it returns true. Example: 12 rows and no delete gives false with load-more
        // disabled.
        if(listView != null)
        {
            if(adapter!=null&&adapter.getCount()<20)
            {
                if(!deleteInProgress)
                    listView.setPullLoadEnable(false);
                else if(deleteInProgress && adapter.getCount() == 19)
                    canGet = true;
                else if(deleteInProgress && adapter.getCount() < 19){
                    listView.setPullLoadEnable(false);
                }
            }else{
                canGet = true;
            }
        }
        return canGet;
    }

	@Override
	public void onRefresh() {
		Log.w(TAG, "get new");

		// Records the current time in MM-dd HH:mm form through RefreshTime; a pull refresh also
		// ends any pending delete allowance.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
		String sTime = dateFormat.format(new Date());
		RefreshTime.setRefreshTime(getActivity(), sTime);

        deleteInProgress = false;
        refreshHistory(true);
    }

    @Override
	public void onLoadMore() {
    	Log.w(TAG, "get old");
    	
    	refreshHistory(false);
    }

    public void clearHistory() {

        // Asks the server to clear the list, then clears the database and both cached lists
        // without waiting for the reply; sentNotices and items must already exist.
        CommunicationFacade.putCallback(1091, this);
        CommunicationFacade.clearSendNoticeList(userId, EdugateApplication.getActionTargetValue());

        getDatabase().clearSentNotices();

        sentNotices.clear();
        items.clear();

        updateList();
    }

    @Override
    public void onClearSendNoticeListResponse(int statusType) {
        super.onClearSendNoticeListResponse(statusType);

        hideActivityLoading();

        Logger.getInstance().info("clearSendNoticeListResponse " + statusType);
    }

    @Override
    public void onDeleteSendNoticeResponse(int statusType) {
        super.onDeleteSendNoticeResponse(statusType);

        Logger.getInstance().info("deleteSendNoticeResponse " + statusType);

        hideActivityLoading();

        // Codes 1008 and -1 show a failure toast; in every case the adapter is only notified,
        // since this method does not change items.
        if(statusType == 1008 || statusType == -1) {

            showToastRes(R.string.notice_delete_failed);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        unregisterRefreshReceiver();
    }
}
