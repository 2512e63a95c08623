/*
 * Shows one of thirteen popup layouts, chosen by the type code passed to the constructor: bottom,
 * centre and white lists, centred prompts with buttons or a checkbox, a two-wheel picker, a
 * new-post menu, a share grid, an avatar view and an upgrade notice. The constructor calls
 * setupLayout, which inflates that type's layout and caches only the widgets it contains, so each
 * setter has effect only for the types whose layout holds its widget. Callers set text, items and
 * listeners, then call showIn, which installs the view and anchors it at the bottom or centre of
 * the activity's decor view. Nearly every click, list selection and finished share ends in
 * dismiss. Sharing reads either the feed data or the separate URI, title and picture fields, then
 * hands off to a ShareSDK platform, the clipboard or a system chooser; the two Wechat entries may
 * first download an image through CommunicationFacade, which answers in onMessageResult.
 */
package com.mirotec.client.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.DialogListAdapter;
import com.mirotec.client.framework.adapter.ShareItemAdapter;
import com.mirotec.client.framework.adapter.WheelAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.AlbumData;
import com.mirotec.client.framework.object.AppListData;
import com.mirotec.client.framework.object.ClassLeaveDetailData;
import com.mirotec.client.framework.object.CommentListResponseData;
import com.mirotec.client.framework.object.ExercisesClassesData;
import com.mirotec.client.framework.object.ExercisesData;
import com.mirotec.client.framework.object.LeaveRecordData;
import com.mirotec.client.framework.object.NotifyRange;
import com.mirotec.client.framework.object.NotifyThreadData;
import com.mirotec.client.framework.object.PracticeGetDetailsData;
import com.mirotec.client.framework.object.PracticeGetListData;
import com.mirotec.client.framework.object.RecordData;
import com.mirotec.client.framework.object.SpaceData;
import com.mirotec.client.framework.object.SpaceItem;
import com.mirotec.client.framework.object.TreeData;
import com.mirotec.client.framework.object.TreeListData;
import com.mirotec.client.framework.object.UpdateClassInfoData;
import com.mirotec.client.framework.object.UserCoinData;
import com.mirotec.client.framework.object.WeatherData;
import com.mirotec.client.framework.object.family.LeaveGetChildLeaveData;
import com.mirotec.client.framework.object.response.AddCommentResponseData;
import com.mirotec.client.framework.object.response.AddFavoriteResponseData;
import com.mirotec.client.framework.object.response.AttendanceAllListResponseData;
import com.mirotec.client.framework.object.response.AttendanceClassListResponseData;
import com.mirotec.client.framework.object.response.AttendanceMonthListResponseData;
import com.mirotec.client.framework.object.response.AttendanceStartResponseData;
import com.mirotec.client.framework.object.response.AttendanceStudentResponseData;
import com.mirotec.client.framework.object.response.ClassContactResponseData;
import com.mirotec.client.framework.object.response.DeleteCommentResponseData;
import com.mirotec.client.framework.object.response.HubLogListResponseData;
import com.mirotec.client.framework.object.response.MySentNoticeDetailResponseData;
import com.mirotec.client.framework.object.response.MySentNoticeListResponseData;
import com.mirotec.client.framework.object.response.ParentInfoResponseData;
import com.mirotec.client.framework.object.response.SentExercisesListResponseData;
import com.mirotec.client.framework.object.response.SituationDataResponseData;
import com.mirotec.client.framework.object.response.TeacherInfoResponseData;
import com.mirotec.client.framework.object.response.family.ExercisesListResponseData;
import com.mirotec.client.framework.object.response.family.MonthUnreadResponseData;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.network.callback.ApiCallback;
import com.mirotec.client.network.model.TaggedRequest;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.object.ShareItem;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.SafeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ApiCallback so the dialog itself can be passed to CommunicationFacade.downloadImage;
 * the two wheel listener interfaces are registered on the first wheel by setSecondWheelItems.
 */
public class EdugateDialog extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener,
		ApiCallback, WheelChangeListener, WheelScrollListener {

	/**
	 * Share codes in grid order: the item at grid position p dispatches on SHARE_TYPES[p] in
	 * handleShareSelection, and setupShareGrid loops over this array's length to index the icon
	 * and title arrays, so all three must keep the same length and order.
	 */
	private static final int[] SHARE_TYPES = { 1, 2, 3, 4, 5, 6, 7 };
	private static final int[] SHARE_ICONS = {
		R.drawable.share_weixin,
		R.drawable.share_weixin_hub,
		R.drawable.share_qq_zone,
		R.drawable.share_qq,
		R.drawable.share_weibo,
		R.drawable.share_copy_link,
		R.drawable.share_others
	};
	/**
	 * -1 marks an entry with no title resource; setupShareGrid gives that item an empty name
	 * instead of looking up a string.
	 */
	private static final int[] SHARE_TITLES = {
		R.string.share_weixin,
		R.string.share_weixin_hub,
		R.string.share_qq_zone,
		R.string.share_qq,
		R.string.share_weibo,
		R.string.share_copy_link,
		-1
	};

	/** 上下文 */
	private Context context = null;
	/** 对话框类型 */
	private int dialogType = 0;
	/** 复选框 */
	private CheckBox checkBox = null;
	/** 整体布局 */
	private LinearLayout bodyLayout = null;
	/** 对话框视图 */
	private View dialogView = null;
	/** 标题 */
	private TextView titleView = null;
	/**
	 * Looked up only in the white list layout (type 8); setTitle makes it visible together with
	 * the title.
	 */
	private View titleDivider = null;
	/** 列表 */
	private ListView listView = null;
	/** 列表数据适配器 */
	private DialogListAdapter listAdapter = null;
	/** 列表数据项 */
	private ArrayList<String> listItems = null;
	/** 列表项选择监听器 */
	private OnItemSelectListener itemSelectListener = null;
	/** 内容容器 */
	private ViewGroup contentContainer = null;
	/** 内容 */
	private TextView contentView = null;
	/** 左侧按钮 */
	private Button leftButton = null;
	/**
	 * Looked up alongside the buttons in types 1, 10 and 11, and shown or hidden by the button
	 * setters together with the button beside it.
	 */
	private View middleDivider = null;
	/** 中间按钮 */
	private Button middleButton = null;
	/**
	 * Shown by setRightButtonText and hidden by the single-button and exclusive-middle setters.
	 */
	private View rightDivider = null;
	/** 右侧按钮 */
	private Button rightButton = null;
	/** 按钮监听器 */
	private OnDialogButtonListener buttonListener = null;
	/** 取消按钮 */
	private Button cancelButton = null;
	/** 确定按钮 */
	private Button confirmButton = null;
	/** 第一个滚轮 */
	private WheelView firstWheel = null;
	/** 第一个适配器 */
	private StringWheelAdapter2 firstAdapter = null;
	/** 第一个拖轮选中项序号 */
	private int firstSelectedIndex = 0;
	/** 第一个拖轮数据项 */
	private ArrayList<String> firstWheelItems = null;
	/** 第二个滚轮 */
	private WheelView secondWheel = null;
	/** 第二个拖轮选中项序号 */
	private int secondSelectedIndex = 0;
	/** 第二个适配器 */
	private StringWheelAdapter2 secondAdapter = null;
	/** 第二个拖轮数据项 */
	private HashMap<Integer, ArrayList<String>> secondWheelItemsMap = null;
	/** 滚轮确定监听器 */
	private OnWheelConfirmListener wheelConfirmListener = null;
	/** 滚轮是否滑动 */
	private boolean wheelScrolling = false;
	/** 编辑与发送文字 */
	private TextView sendTextView = null;
	/** 编辑与发送图片 */
	private TextView sendPicturesView = null;
	/** 编辑与发送语音 */
	private TextView sendVoiceView = null;
	/** 按键监听器 */
	private android.view.View.OnClickListener extraClickListener = null;
	/** 关闭回调 */
	private OnDismissCallback dismissCallback = null;
	/** 分享 */
	private GridView shareGrid = null;
	/** 分享项列表 */
	private ArrayList<ShareItem> shareItems = null;
	/** 分享项适配器 */
	private ShareItemAdapter shareAdapter = null;
	/** 分享取消按钮 */
	private TextView shareCancelView = null;
	/** 分享类型 */
	private int shareType = -1;
	/** 分享完成状态，空闲状态 */
	private boolean shareIdle = true;
	/** 班级Hub数据 */
	private HubInfo feedData = null;
	/** 头像 */
	private NetworkImageView headImage = null;
	/** 升级版本号 */
	private TextView upgradeVersionView = null;
	/** 升级内容 */
	private TextView upgradeContentView = null;
	/** 立即升级 */
	private TextView upgradeNowButton = null;
	/** 稍后再说 */
	private TextView upgradeLaterView = null;
	/** 分享出错时关闭对话框并提示内容过多 */
	private SafeHandler tooLongHandler = new SafeHandler(new Handler.Callback() {

		// Every platform error reported through setPlatformListener reaches here by a message on
		// tooLongHandler, whatever its cause, so the dialog closes and the same fixed toast
		// appears; posting a message rather than acting inside onError runs this on the thread the
		// handler is bound to.
		@Override
		public boolean handleMessage(Message msg) {
			dismiss();
			Toast.makeText(context, "内容过多无法分享", Toast.LENGTH_SHORT).show();
			return false;
		}
	});
	/** 分享URL地址 */
	private String shareUri = "";
	/** 分享标题 */
	private String shareTitle = "";
	/** 分享图片URL地址 */
	private String sharePictureUrl = "";

	/**
	 * 构造函数 
	 */
	@SuppressWarnings("deprecation")
	public EdugateDialog(Context context, int type) {
		// Full width and height, so the popup spans the window; a tap on the root view itself, not
		// taken by a child, goes to onClick, which closes the dialog.
		super(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		this.context = context;
		this.dialogType = type;

		// Fills dialogView and the widget fields for this type only; every later setter depends on
		// which fields this left non-null.
		setupLayout(this.dialogType);

		// A background drawable is set so that, with focusable and outside-touchable on, the popup
		// reacts to outside touches and the back key; the layout's own views supply the visible
		// background.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/**
	 * 设置列表中默认选中的项
	 */
	public void setSelectedItem(String selectedItem) {
		// Only the list types 0, 7, 8 and 12 create listAdapter, so for other types this call does
		// nothing.
		if (listAdapter != null) {
			listAdapter.setSelectedItem(selectedItem);
		}
	}

	/**
	 * 设置布局
	 */
	private void setupLayout(int type) {
		// Each case inflates its own layout and caches its widgets; a type outside 0 to 12 matches
		// no case, leaves dialogView null, and showIn then shows nothing.
		switch (type) {
		// Type 0 falls through into the code for 12; the two share everything except the inflated
		// layout, and the type itself is passed on to DialogListAdapter.
		case 0:
			// 底部列表
		case 12:
			// 底部选择列表
			if (type == 0) {
				dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_list, null);
			} else {
				dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_list_choice, null);
			}
			titleView = (TextView) dialogView.findViewById(R.id.dialog_custom_title);
			listView = (ListView) dialogView.findViewById(R.id.dialog_custom_list);
			listView.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.bottom_list_dialog_divider_height));
			// Starts empty; setListItems later swaps in the caller's list.
			listItems = new ArrayList<String>();
			listAdapter = new DialogListAdapter(context, listItems, type);
			listView.setAdapter(listAdapter);
			// Row taps go to onItemClick, which reports the position and closes the dialog.
			listView.setOnItemClickListener(this);
			break;
		case 1:
			// 居中对话框
			dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_center, null);
			// Type 1 also looks up a checkbox, which callers reach through getCheckBox.
			checkBox = (CheckBox) dialogView.findViewById(R.id.dialog_custom_checkbox);
			titleView = (TextView) dialogView.findViewById(R.id.dialog_custom_title);
			contentView = (TextView) dialogView.findViewById(R.id.dialog_custom_content);
			leftButton = (Button) dialogView.findViewById(R.id.dialog_left_button);
			leftButton.setOnClickListener(this);
			middleDivider = dialogView.findViewById(R.id.middle_divider);
			middleButton = (Button) dialogView.findViewById(R.id.dialog_middle_button);
			middleButton.setOnClickListener(this);
			rightDivider = dialogView.findViewById(R.id.right_divider);
			rightButton = (Button) dialogView.findViewById(R.id.dialog_right_button);
			rightButton.setOnClickListener(this);
			break;
		case 2:
			// 对话框滚轮选择框
			dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_list, null);
			cancelButton = (Button) dialogView.findViewById(R.id.wheel_dialog_cancel);
			cancelButton.setOnClickListener(this);
			confirmButton = (Button) dialogView.findViewById(R.id.wheel_dialog_confirm);
			confirmButton.setOnClickListener(this);
			firstWheel = (WheelView) dialogView.findViewById(R.id.wheel_first);
			secondWheel = (WheelView) dialogView.findViewById(R.id.wheel_second);
			break;
		case 3:
			// 添加新主题
			dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_new, null);
			sendTextView = (TextView) dialogView.findViewById(R.id.hub_send_text);
			// Each of the three views is null-checked, so a layout lacking one of them leaves that
			// option without a click handler instead of failing.
			if (sendTextView != null) {
				sendTextView.setOnClickListener(this);
			}
			sendPicturesView = (TextView) dialogView.findViewById(R.id.hub_send_pictures);
			if (sendPicturesView != null) {
				sendPicturesView.setOnClickListener(this);
			}
			sendVoiceView = (TextView) dialogView.findViewById(R.id.hub_send_voice);
			if (sendVoiceView != null) {
				sendVoiceView.setOnClickListener(this);
			}
			// For this type only, closing by any route, including the dismiss at the end of
			// onClick, notifies dismissCallback.
			setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					if (dismissCallback != null) {
						dismissCallback.onDismissed();
					}
				}
			});
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			break;
		case 4:
			// 分享对话框
			dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
			shareGrid = (GridView) dialogView.findViewById(R.id.share_grid);
			shareGrid.setOnItemClickListener(this);
			shareCancelView = (TextView) dialogView.findViewById(R.id.share_cancel);
			shareCancelView.setOnClickListener(this);
			// Builds the seven share entries now, so the grid is filled before showIn is called.
			setupShareGrid();
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			break;
		case 5:
			// 头像显示
			dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
			// The avatar view shows nothing until setHeadImage supplies a URL.
			headImage = (NetworkImageView) dialogView.findViewById(R.id.head);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			break;
		case 6:
			// 升级对话框
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade, null);
			upgradeVersionView = (TextView) dialogView.findViewById(R.id.upgrade_version);
			upgradeContentView = (TextView) dialogView.findViewById(R.id.upgrade_content);
			upgradeNowButton = (TextView) dialogView.findViewById(R.id.upgrade_now_button);
			upgradeNowButton.setOnClickListener(this);
			upgradeLaterView = (TextView) dialogView.findViewById(R.id.upgrade_later);
			// The later-option text is wrapped in an HTML underline tag and rendered through
			// Html.fromHtml so it reads as a link; onClick closes the dialog for this id.
			upgradeLaterView.setText(Html.fromHtml("<u>" + context.getResources().getString(R.string.upgrade_later) + "</u>"));
			upgradeLaterView.setOnClickListener(this);
			break;
		case 7:
			// 居中列表
			dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_center_list, null);
			titleView = (TextView) dialogView.findViewById(R.id.dialog_custom_title);
			listView = (ListView) dialogView.findViewById(R.id.dialog_custom_list);
			listView.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.list_divider_height));
			listItems = new ArrayList<String>();
			// Same list wiring as types 0 and 12 but with the centred layout and the standard list
			// divider height.
			listAdapter = new DialogListAdapter(context, listItems, 7);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(this);
			break;
		case 8:
			// 白色底色列表
			dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_list_white, null);
			titleView = (TextView) dialogView.findViewById(R.id.dialog_custom_title);
			titleDivider = dialogView.findViewById(R.id.title_divider);
			listView = (ListView) dialogView.findViewById(R.id.dialog_custom_list);
			listView.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.list_divider_height));
			listItems = new ArrayList<String>();
			listAdapter = new DialogListAdapter(context, listItems, 8);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(this);
			break;
		case 9:
			// 警告居中对话框
			dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_center_prompt, null);
			titleView = (TextView) dialogView.findViewById(R.id.dialog_custom_title);
			contentView = (TextView) dialogView.findViewById(R.id.dialog_custom_content);
			contentContainer = (ViewGroup) dialogView.findViewById(R.id.dialog_content_container);
			break;
		case 10:
			// 有确定或取消按钮的对话框
			dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_center_prompt, null);
			contentContainer = (ViewGroup) dialogView.findViewById(R.id.dialog_content_container);
			titleView = (TextView) dialogView.findViewById(R.id.dialog_custom_title);
			contentView = (TextView) dialogView.findViewById(R.id.dialog_custom_content);
			dialogView.findViewById(R.id.button_view).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.button_view_divider).setVisibility(View.VISIBLE);
			leftButton = (Button) dialogView.findViewById(R.id.dialog_left_button);
			leftButton.setOnClickListener(this);
			middleDivider = dialogView.findViewById(R.id.middle_divider);
			middleButton = (Button) dialogView.findViewById(R.id.dialog_middle_button);
			middleButton.setOnClickListener(this);
			rightDivider = dialogView.findViewById(R.id.right_divider);
			rightButton = (Button) dialogView.findViewById(R.id.dialog_right_button);
			rightButton.setOnClickListener(this);
			break;
		case 11:
			// 带复选框的居中对话框
			dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_center_checkbox, null);
			checkBox = (CheckBox) dialogView.findViewById(R.id.dialog_custom_checkbox);
			// Type 11 recolours the checkbox and content text from the action bar title colour,
			// and gives both dividers an explicit colour below.
			checkBox.setTextColor(context.getResources().getColor(R.color.action_bar_title_text_color));
			titleView = (TextView) dialogView.findViewById(R.id.dialog_custom_title);
			contentView = (TextView) dialogView.findViewById(R.id.dialog_custom_content);
			contentView.setTextColor(context.getResources().getColor(R.color.action_bar_title_text_color));
			leftButton = (Button) dialogView.findViewById(R.id.dialog_left_button);
			leftButton.setOnClickListener(this);
			middleDivider = dialogView.findViewById(R.id.middle_divider);
			middleDivider.setBackgroundColor(0x99000000);
			middleButton = (Button) dialogView.findViewById(R.id.dialog_middle_button);
			middleButton.setOnClickListener(this);
			rightDivider = dialogView.findViewById(R.id.right_divider);
			rightDivider.setBackgroundColor(0x99000000);
			rightButton = (Button) dialogView.findViewById(R.id.dialog_right_button);
			rightButton.setOnClickListener(this);
			break;
		}

		// The root view is the tap target for closing: onClick compares the clicked view against
		// dialogView to notify dismissCallback and dismiss.
		if (dialogView != null) {
			dialogView.setOnClickListener(this);
		}
	}

	/**
	 * 获取复选框
	 */
	public CheckBox getCheckBox() {
		return checkBox;
	}

	/**
	 * 设置标题资源
	 */
	public void setTitleRes(int resId) {
		// Resolves the string resource and delegates, so the visibility handling in setTitle
		// applies here too.
		setTitle(context.getResources().getString(resId));
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		// Does nothing for types without a title view; otherwise forces the title visible, and in
		// type 8 its divider as well.
		if (titleView != null) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
			if (titleDivider != null) {
				titleDivider.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 设置标题Gravity
	 */
	public void setTitleGravity(int gravity) {
		if (titleView != null) {
			titleView.setGravity(gravity);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both the share grid and the list views report here; a grid tap enters the share flow,
		// which decides itself when to close, while a list row is reported by position and the
		// dialog closes at once.
		if (parent == shareGrid) {
			handleShareSelection(parent, view, position, id);
		} else {
			if (itemSelectListener != null) {
				itemSelectListener.onItemSelected(position);
			}
			dismiss();
		}
	}

	/**
	 * 设置列表项选择监听器
	 */
	public void setItemSelectListener(OnItemSelectListener listener) {
		itemSelectListener = listener;
	}

	/**
	 * 设置列表项数据
	 */
	public void setListItems(ArrayList<String> items) {
		// A null adapter means this type has no list, so the items are ignored rather than stored.
		if (null == listAdapter) {
			return;
		}

		listItems = items;
		listAdapter.setItems(listItems);
	}

	/**
	 * 有字体颜色的列表 设置列表项数据
	 */
	public void setListItemsWithColors(ArrayList<String> items, Map<Integer, Integer> colors) {
		if (null == listAdapter) {
			return;
		}

		listItems = items;
		// Passes the colour map along with the items; how its keys match rows is left to
		// DialogListAdapter.
		listAdapter.setItemsWithColors(listItems, colors);
	}

	/**
	 * 设置内容资源ID
	 */
	public void setContentRes(int resId) {
		setContent(context.getResources().getString(resId));
	}

	/**
	 * 设置内容
	 */
	public void setContent(String content) {
		// Only types 1, 9, 10 and 11 have a content view; for others the text is dropped.
		if (contentView != null) {
			contentView.setText(content);
		}
	}

	public void setContentGravity(int gravity) {
		if (contentView != null) {
			contentView.setGravity(gravity);
		}
	}

	@Override
	public void onClick(View view) {
		// 公共按钮
		if (view == dialogView) {
			// 点击空白区域自动隐藏
			if (dismissCallback != null) {
				dismissCallback.onDismissed();
			}
			dismiss();
		}

		// 特殊按钮
		switch (view.getId()) {
		// The upgrade-later link needs no listener; it only closes the dialog.
		case R.id.upgrade_later:
			// 升级稍后再说
			dismiss();
			break;
		}

		// 常规按钮
		if (buttonListener != null) {
			switch (view.getId()) {
			case R.id.dialog_left_button:
				buttonListener.onLeftClick();
				break;
			case R.id.dialog_middle_button:
				buttonListener.onMiddleClick();
				break;
			case R.id.dialog_right_button:
				buttonListener.onRightClick();
				break;
			}
		}

		// 滚轮按钮
		if (wheelConfirmListener != null) {
			switch (view.getId()) {
			case R.id.wheel_dialog_confirm:
				// Reports the first wheel's current index and, once setSecondWheelItems has
				// supplied a map, the second wheel's; with the first wheel alone the second index
				// is 0. Example: first wheel on 2, no map, gives (2, 0).
				wheelConfirmListener.onWheelConfirmed(firstWheel.getCurrentItem(), secondWheelItemsMap == null ? 0 : secondWheel.getCurrentItem());
				break;
			}
		}

		// 按键监听器
		if (extraClickListener != null) {
			// Receives every click that gets this far, root view and buttons alike, after the
			// specific listeners above.
			extraClickListener.onClick(view);
		}

		// Every click handled here closes the dialog, whichever branch ran.
		dismiss();
	}

	/**
	 * 设置按钮监听器
	 * 
	 * @param l
	 */
	public void setButtonListener(OnDialogButtonListener l) {
		buttonListener = l;
	}

	/**
	 * 设置底部单个按钮
	 */
	public void setSingleLeftButton(String title) {
		// Makes the left button the only one, giving it the bottom-corner background and hiding
		// the middle and right buttons with their dividers; types 1, 10 and 11 set all of these
		// fields together with leftButton.
		if (leftButton != null) {
			setLeftButtonText(title);
			leftButton.setBackgroundResource(R.drawable.shape_widget_background_bottom_corner_white);
			middleDivider.setVisibility(View.GONE);
			middleButton.setVisibility(View.GONE);
			rightDivider.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置左侧按钮文本资源ID
	 */
	public void setLeftButtonTextRes(int resId) {
		setLeftButtonText(context.getResources().getString(resId));
	}

	/**
	 * 设置左侧按钮文本
	 */
	public void setLeftButtonText(String text) {
		if (leftButton != null) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText(text);
		}
	}

	/**
	 * 设置中间按钮文本资源ID
	 */
	public void setMiddleButtonTextRes(int resId) {
		setMiddleButtonText(context.getResources().getString(resId));
	}

	/**
	 * 设置中间按钮文本
	 */
	public void setMiddleButtonText(String text) {
		// Non-exclusive form: the other buttons keep their state and the middle divider is shown.
		setMiddleButtonTextExclusive(text, false);
	}

	/**
	 * 设置只有中间按钮文本资源ID
	 */
	public void setMiddleButtonTextResExclusive(int resId, boolean exclusive) {
		setMiddleButtonTextExclusive(context.getResources().getString(resId), exclusive);
	}

	/**
	 * 设置只有中间按钮文本
	 * 
	 * @param exclusive
	 *            是否独占
	 */
	public void setMiddleButtonTextExclusive(String text, boolean exclusive) {
		// Shows the middle button; exclusive hides the left and right buttons and the right
		// divider, otherwise the middle divider is made visible beside it.
		if (middleButton != null) {
			middleButton.setText(text);
			middleButton.setVisibility(View.VISIBLE);

			if (exclusive) {
				leftButton.setVisibility(View.GONE);
				rightButton.setVisibility(View.GONE);
				rightDivider.setVisibility(View.GONE);
			} else {
				middleDivider.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 设置右侧按钮文本资源ID
	 */
	public void setRightButtonTextRes(int resId) {
		setRightButtonText(context.getResources().getString(resId));
	}

	/**
	 * 设置右侧按钮文本
	 */
	public void setRightButtonText(String text) {
		if (rightButton != null) {
			// The right divider is shown with the button so it stays separated from its neighbour.
			rightButton.setVisibility(View.VISIBLE);
			rightDivider.setVisibility(View.VISIBLE);
			rightButton.setText(text);
		}
	}

	/**
	 * 设置自定义内容
	 */
	public void setCustomContent(View view) {
		// Only types 9 and 10 have this container; its current children are removed and replaced
		// by the given view.
		if (contentContainer != null) {
			contentContainer.removeAllViews();
			contentContainer.addView(view);
		}
	}

	/**
	 * 设置滚轮选择确定监听器
	 */
	public void setWheelConfirmListener(OnWheelConfirmListener listener) {
		wheelConfirmListener = listener;
	}

	/**
	 * 设置第一个拖轮选择项序号
	 */
	public void setFirstSelectedIndex(int index) {
		// Read only when setFirstWheelItems and setSecondWheelItems create their adapters, so it
		// must be set before those calls to take effect.
		firstSelectedIndex = index;
	}

	/**
	 * 设置第一个滚轮列表项
	 */
	public void setFirstWheelItems(ArrayList<String> items) {
		// Adapter and starting index are applied on the first call only; later calls replace this
		// field while the wheel keeps the adapter built from the first list. firstWheel exists
		// only in type 2.
		firstWheelItems = items;
		if (firstAdapter == null) {
			firstAdapter = new StringWheelAdapter2(context, firstWheelItems);
			firstWheel.setViewAdapter(firstAdapter);
			firstWheel.setCurrentItem(firstSelectedIndex);
		}
	}

	/**
	 * 设置第二个拖轮选择项序号
	 */
	public void setSecondSelectedIndex(int index) {
		secondSelectedIndex = index;
	}

	/**
	 * 设置第二个拖轮列表项数据
	 */
	public void setSecondWheelItems(HashMap<Integer, ArrayList<String>> itemsMap) {
		// The map is keyed by first-wheel index, each value being the second wheel's list for that
		// entry. Example: {0: [A, B], 1: [C, D, E]} with firstSelectedIndex 1 shows C, D, E. The
		// first wheel's change and scroll listeners are added only when this adapter is first
		// made, so the second wheel follows the first only after this call.
		secondWheelItemsMap = itemsMap;
		if (secondAdapter == null) {
			secondAdapter = new StringWheelAdapter2(context, secondWheelItemsMap.get(firstSelectedIndex));
			secondWheel.setViewAdapter(secondAdapter);
			secondWheel.setCurrentItem(secondSelectedIndex);
			firstWheel.addChangingListener(this);
			firstWheel.addScrollingListener(this);
		}
		// Made visible on every call, after the adapter exists.
		secondWheel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFirstWheelChanged(WheelView wheel, int oldIndex, int newIndex) {
		// Change events during a drag are skipped so the second list is not rebuilt at each step;
		// onWheelScrollEnded does one rebuild at the final position.
		if (!wheelScrolling) {
			refreshSecondWheel(newIndex);
		}
	}

	/**
	 * 刷新第二个滚轮数据
	 * 
	 * @param firstSelectedIndex
	 *            第一个滚轮选中项序号
	 */
	private void refreshSecondWheel(int firstSelectedIndex) {
		// Builds a fresh adapter from the map entry for the given index and resets the second
		// wheel to its top item, so an old index is never reused against a different list.
		// Example: moving from 1 to 0 in the map above shows A, B with A selected. A missing key
		// gives a null list, which the adapter counts as zero items. The parameter shadows the
		// field, which keeps its initial value.
		secondAdapter = new StringWheelAdapter2(context, secondWheelItemsMap.get(firstSelectedIndex));
		secondWheel.setViewAdapter(secondAdapter);
		secondWheel.setCurrentItem(0);
	}

	@Override
	public void onWheelScrollStarted(WheelView wheel) {
		// Marks a drag in progress so onFirstWheelChanged holds off rebuilding.
		wheelScrolling = true;
	}

	@Override
	public void onWheelScrollEnded(WheelView wheel) {
		// Clears the flag and rebuilds once from where the first wheel came to rest.
		wheelScrolling = false;
		refreshSecondWheel(firstWheel.getCurrentItem());
	}

	/**
	 * 设置按键监听器
	 * 
	 * @param l
	 */
	public void setExtraClickListener(android.view.View.OnClickListener l) {
		extraClickListener = l;
	}

	/**
	 * 设置关闭回调
	 */
	public void setDismissCallback(OnDismissCallback callback) {
		dismissCallback = callback;
	}

	/**
	 * 处理分享选择
	 */
	private void handleShareSelection(AdapterView<?> parent, View view, int position, long id) {
		// The grid position indexes SHARE_TYPES directly. shareIdle goes false to mark a share in
		// progress; codes 1 to 5 return early, leaving it false and the dialog open until a
		// platform callback or the download result finishes, while 6 and 7 complete synchronously
		// and fall through to reset the flag and close.
		shareType = SHARE_TYPES[position];
		shareIdle = false;

		switch (shareType) {
		case 1:
			shareWechat();
			return;
		case 2:
			shareWechatMoments();
			return;
		case 3:
			shareQZone();
			return;
		case 4:
			shareQQ();
			return;
		case 5:
			shareSinaWeibo();
			return;
		case 6:
			copyShareLink();
			break;
		case 7:
			shareBySystem();
			break;
		default:
			break;
		}
		shareIdle = true;
		dismiss();
	}

	/**
	 * 分享微信
	 */
	private void shareWechat() {
		// With no picture the link is shared at once; otherwise the image is downloaded first and
		// onMessageResult completes the share with the local file path.
		String pictureUrl = getSharePictureUrl();
		if (pictureUrl == null || pictureUrl.isEmpty()) {
			shareWechatWithImage(null);
		} else {
			downloadAndShare(pictureUrl);
		}
	}

	/**
	 * 微信分享，带图片
	 */
	private void shareWechatWithImage(String picturePath) {
		// Shares a web-page card with title and link; the image path is attached only when
		// non-empty, so a null or empty path still shares the link alone.
		String shareUrl = getShareUrl();
		String shareTitle = getShareTitle();

		Wechat.ShareParams params = new Wechat.ShareParams();
		params.setShareType(Platform.SHARE_WEBPAGE);
		params.setTitle(shareTitle);
		params.setUrl(shareUrl);
		if (picturePath != null && !picturePath.isEmpty()) {
			params.setImagePath(picturePath);
		}

		// initSDK runs before every getPlatform lookup in each platform path of this class.
		ShareSDK.initSDK(context);
		Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
		setPlatformListener(weChat);
		weChat.share(params);
	}

	/**
	 * 微信朋友圈
	 */
	private void shareWechatMoments() {
		String pictureUrl = getSharePictureUrl();
		// Same decision as shareWechat, but the no-picture share is built inline; with a picture,
		// the download result is routed to shareWechatMomentsWithImage by shareType 2.
		if (pictureUrl == null || pictureUrl.isEmpty()) {
			String shareUrl = getShareUrl();
			String shareTitle = getShareTitle();

			WechatMoments.ShareParams params = new WechatMoments.ShareParams();
			params.setShareType(Platform.SHARE_WEBPAGE);
			params.setUrl(shareUrl);
			params.setTitle(shareTitle);
			
			ShareSDK.initSDK(context);
			Platform weChatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
			setPlatformListener(weChatMoments);
			weChatMoments.share(params);
		} else {
			downloadAndShare(pictureUrl);
		}
	}

	/**
	 * 微信朋友圈，带图片
	 */
	private void shareWechatMomentsWithImage(String picturePath) {
		String shareUrl = getShareUrl();
		String shareTitle = getShareTitle();
		
		WechatMoments.ShareParams params = new WechatMoments.ShareParams();
		params.setShareType(Platform.SHARE_WEBPAGE);
		params.setUrl(shareUrl);
		params.setTitle(shareTitle);
		// The downloaded file path is set here without the emptiness check used in
		// shareWechatWithImage.
		params.setImagePath(picturePath);
		
		ShareSDK.initSDK(context);
		Platform weChatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
		setPlatformListener(weChatMoments);
		weChatMoments.share(params);
	}

	/**
	 * 分享QQ空间
	 */
	private void shareQZone() {
		String shareUrl = getShareUrl();
		String shareTitle = getShareTitle();
		String pictureUrl = getSharePictureUrl();

		Platform.ShareParams params = new Platform.ShareParams();
		// The picture goes as a remote URL, so no download step is needed; the app name serves as
		// title and site name, the share URL as the title link, and the share title becomes the
		// body text.
		params.setTitle(context.getString(R.string.app_name));
		params.setTitleUrl(shareUrl);
		params.setText(shareTitle);
		params.setSite(context.getString(R.string.app_name));
		params.setSiteUrl("Campus client");
		if (pictureUrl != null && !pictureUrl.isEmpty()) {
			params.setImageUrl(pictureUrl);
		}

		ShareSDK.initSDK(context);
		Platform qZone = ShareSDK.getPlatform(QZone.NAME);
		setPlatformListener(qZone);
		qZone.share(params);
	}

	/**
	 * 分享QQ
	 */
	private void shareQQ() {
		String shareUrl = getShareUrl();
		String shareTitle = getShareTitle();
		String pictureUrl = getSharePictureUrl();

		// QQ takes the share title as title, the share URL as its link and, when present, the
		// picture as a remote URL.
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(shareTitle);
		params.setTitleUrl(shareUrl);
		if (pictureUrl != null && !pictureUrl.isEmpty()) {
			params.setImageUrl(pictureUrl);
		}
		
		ShareSDK.initSDK(context);
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		setPlatformListener(qq);
		qq.share(params);
	}

	/**
	 * 分享新浪微博
	 */
	private void shareSinaWeibo() {
		String shareUrl = getShareUrl();
		String shareTitle = getShareTitle();

		Platform.ShareParams params = new Platform.ShareParams();
		// Text only: title and link joined by a newline, so a title T and link L give "T\nL"; no
		// image is sent.
		params.setText(shareTitle + "\n" + shareUrl);

		ShareSDK.initSDK(context);
		Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		setPlatformListener(sinaWeibo);
		sinaWeibo.share(params);
	}

	/**
	 * 复制分享链接
	 */
	@SuppressLint("NewApi")
	private void copyShareLink() {
		// Copies only the share URL and confirms with a toast; the dialog is closed afterwards by
		// handleShareSelection.
		if (context != null) {
			ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setText(getShareUrl());
			Toast.makeText(context, R.string.content_copied, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 使用系统程序分享
	 */
	private void shareBySystem() {
		if (context != null) {
			// A plain-text send intent carrying only the share URL, offered through a chooser
			// titled "Share".
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, getShareUrl());
			context.startActivity(Intent.createChooser(shareIntent, "Share"));
		}
	}

	/**
	 * 设置分享平台监听器
	 * 
	 * @param platform
	 *            分享平台
	 */
	private void setPlatformListener(Platform platform) {
		// 设置分享监听器
		if (platform != null) {
			// Installed on each platform before share is called; for codes 1 to 5 it is what
			// eventually resets shareIdle and closes the dialog.
			platform.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform pf, int arg1, Throwable arg2) {
					Logger.getInstance().error("EdugateDialog setPlatformListener onError");
					shareIdle = true;
					tooLongHandler.sendEmptyMessage(1);
				}

				@Override
				public void onComplete(Platform pf, int actionType, HashMap<String, Object> arg2) {
					// onShareComplete runs while shareIdle is still false, so the share is
					// reported; setting it true afterwards keeps a later call from reporting
					// again.
					onShareComplete(EdugateApplication.getVerify(context));
					shareIdle = true;
					dismiss();
				}

				@Override
				public void onCancel(Platform pf, int arg1) {
					Logger.getInstance().warn("EdugateDialog setPlatformListener onCancel");
					shareIdle = true;
					dismiss();
				}
			});
		}
	}

	/**
	 * 分享完成
	 */
	public void onShareComplete(String verify) {
		// Reports the share to the server only while one is in progress, then marks idle, so a
		// second call for the same share sends nothing.
		if (shareIdle == false) {
			Logger.getInstance().warn("EdugateDialog onShareComplete onComplete");
			CommunicationFacade.share(new TaggedRequest(verify));
		}

		shareIdle = true;
	}

	/**
	 * 获取分享的URL地址
	 */
	private String getShareUrl() {
		// Feed data with positive id and type wins: type 17 or 16 picks one of two fixed page
		// templates with user and feed ids appended, e.g. user 12 and feed 345 give
		// uid=12&feed_id=345, and any other positive type yields an empty string. Without usable
		// feed data the caller's shareUri is used, else the empty string.
		String preRecordUri = "";
		int userId = EdugateApplication.getUserId(context);
		int feedId = getFeedId();
		int resource = getFeedType();
		if (feedId > 0 && resource > 0) {
			if (resource == 17) {
				preRecordUri = "http://m.parent-share.example/share/parent/index.html?uid=" + userId + "&feed_id=" + feedId;
			} else if (resource == 16) {
				preRecordUri = "http://m.teacher-share.example/share/teacher/index.html?uid=" + userId + "&feed_id=" + feedId;
			}
			Logger.getInstance().warn("EdugateDialog getShareUrl from mHubShareItem uri=" + preRecordUri);
		} else if (shareUri != null && !shareUri.isEmpty()) {
			preRecordUri = shareUri;
			Logger.getInstance().warn("EdugateDialog getShareUrl mShareUri from uri=" + preRecordUri);
		}
		return preRecordUri;
	}

	/**
	 * 设置分享的URL地址
	 */
	public void setShareUri(String uri) {
		shareUri = uri;
	}

	/**
	 * 获取分享标题
	 */
	private String getShareTitle() {
		String preRecordContent = "";
		// When feed data is set its date string is the title, even if empty, and shareTitle is
		// ignored.
		if (feedData != null) {
			preRecordContent = feedData.getDate();
		} else if (shareTitle != null && !shareTitle.isEmpty()) {
			preRecordContent = shareTitle;
		}
		return preRecordContent;
	}

	/**
	 * 设置分享结果标题
	 */
	public void setShareTitle(String title) {
		shareTitle = title;
	}

	/**
	 * 获取Hub ID
	 */
	private int getFeedId() {
		// -1 when no feed is set, which fails the positive check in getShareUrl and sends it to
		// shareUri.
		return feedData == null ? -1 : feedData.getHubId();
	}

	/**
	 * 获取Hub类型
	 */
	private int getFeedType() {
		return feedData == null ? -1 : feedData.getType();
	}

	/**
	 * 获取分享图片URL地址
	 */
	private String getSharePictureUrl() {
		String preRecordPicturePath = "";
		// With feed data, the first picture's small URL or an empty string when it has no
		// pictures; sharePictureUrl counts only when no feed data is set.
		if (feedData != null) {
			List<PictureInfo> pictureInfos = feedData.getPictures();
			if (pictureInfos != null && !pictureInfos.isEmpty()) {
				preRecordPicturePath = pictureInfos.get(0).getPicture_small_url();
			}
		} else if (sharePictureUrl != null && !sharePictureUrl.isEmpty()) {
			preRecordPicturePath = sharePictureUrl;
		}
		return preRecordPicturePath;
	}

	/**
	 * 设置分享图片URL地址
	 */
	public void setSharePictureUrl(String url) {
		sharePictureUrl = url;
	}

	/**
	 * 下载并分享
	 */
	private void downloadAndShare(String path) {
		// Passes this dialog as the ApiCallback, so the result arrives in onMessageResult; the
		// progress message stays up until then.
		CommunicationFacade.downloadImage(EdugateDialog.this, path, false);
		showHandling();
	}

	@Override
	public void onMessageResult(int flag, final String localPath) {
		// flag is only logged; the share proceeds with whatever path arrives. shareType still
		// holds the last grid choice, and only codes 1 and 2 are continued here, while any other
		// code just hides the progress.
		Logger.getInstance().debug("EdugateDialog downloadAlbumToLocal statusType=" + flag + " path=" + localPath);
		dismissHandling();
		if (shareType != -1) {
			switch (shareType) {
			case 1:
				shareWechatWithImage(localPath);
				break;
			case 2:
				shareWechatMomentsWithImage(localPath);
				break;
			}
		}
	}

	/**
	 * 数据
	 */
	public void setFeedData(HubInfo data) {
		// Once set, feed data takes precedence over the URI, title and picture given through the
		// separate setters.
		feedData = data;
	}

	/**
	 * 显示操作
	 */
	private void showHandling() {
		// Shows progress only when the context is a BaseActivity.
		BaseActivity activity = getHostActivity();
		if (activity != null) {
			activity.showProgressMessage(activity.getString(R.string.handling));
		}
	}

	/**
	 * 隐藏操作
	 */
	private void dismissHandling() {
		BaseActivity activity = getHostActivity();
		if (activity != null) {
			activity.dismissProgress();
		}
	}

	/**
	 * 获取宿主Activity
	 */
	private BaseActivity getHostActivity() {
		BaseActivity activity = null;
		// A context that is not a BaseActivity makes the cast throw ClassCastException, which is
		// caught and printed, leaving null so callers skip the progress UI; a null context passes
		// the cast as null.
		try {
			activity = (BaseActivity) context;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return activity;
	}

	/**
	 * 设置分享选项
	 */
	private void setupShareGrid() {
		if (shareGrid != null) {
			// Reuses the existing list so repeated calls rebuild it instead of appending a second
			// set.
			if (shareItems == null) {
				shareItems = new ArrayList<ShareItem>();
			} else {
				shareItems.clear();
			}

			ShareItem item = null;
			// One item per share code, icon and title taken from the same index, e.g. index 5
			// pairs the copy-link icon with its title.
			for (int index = 0; index < SHARE_TYPES.length; index++) {
				item = new ShareItem();
				item.setIcon(SHARE_ICONS[index]);
				if (SHARE_TITLES[index] != -1) {
					item.setName(context.getString(SHARE_TITLES[index]));
				} else {
					item.setName("");
				}

				shareItems.add(item);
			}

			// The adapter is created once and fed the rebuilt list on later calls.
			if (shareAdapter == null) {
				shareAdapter = new ShareItemAdapter(context, shareItems);
				shareGrid.setAdapter(shareAdapter);
			} else {
				shareAdapter.setShareItems(shareItems);
			}
		}
	}

	/**
	 * 显示头像
	 */
	public void setHeadImage(String headImageUrl) {
		// Only type 5 has the avatar view; for other types the URL is ignored.
		if (headImage != null) {
			headImage.setImagePath(headImageUrl);
		}
	}

	/**
	 * 显示对话框于Activity中
	 */
	public void showIn(Activity activity) {
		// Does nothing unless setupLayout produced a view. The view is installed here rather than
		// in the constructor and anchored to the decor view: bottom for types 0, 12, 2, 3, 4 and
		// 8, centre for 1, 5, 6, 7, 9, 10 and 11.
		if (dialogView != null) {
			setContentView(dialogView);
			switch (dialogType) {
			case 0:
			case 12:
				// 底部列表
				showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case 1:
				// 居中对话框
				showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				break;
			case 2:
				// 对话框滚轮选择框
				showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case 3:
				// 添加新主题
				showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case 4:
				// 分享
				showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case 5:
				// 头像显示
				showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				break;
			case 6:
				// 升级
				showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				break;
			case 7:
				// 居中列表
				showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				break;
			case 8:
				// 白色底部列表
				showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case 9:
				// 警告居中对话框
				showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				break;
			case 10:
				// 有确定或取消按钮的对话框
				showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				break;
			case 11:
				// 带复选框的居中对话框
				showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				break;
			}
		}
	}

	/**
	 * 列表项选择监听器
	 */
	public interface OnItemSelectListener {

		/**
		 * 列表项已选中
		 * 
		 * @param position
		 *            选中的列表项序号
		 */
		public void onItemSelected(int position);
	}

	/**
	 * 滚轮选择器确定监听器
	 */
	public interface OnWheelConfirmListener {

		/**
		 * 滚轮选择确认
		 * 
		 * @param firstSelectedIndex
		 *            第一个滚轮选中项序号
		 * @param secondSelectedIndex
		 *            第二个滚轮选中项序号
		 */
		public void onWheelConfirmed(int firstSelectedIndex, int secondSelectedIndex);
	}

	/**
	 * 对话框按钮监听器
	 */
	public interface OnDialogButtonListener {

		/**
		 * 左侧按钮点击
		 */
		public void onLeftClick();

		/**
		 * 中间按钮点击
		 */
		public void onMiddleClick();

		/**
		 * 右侧按钮点击
		 */
		public void onRightClick();
	}

	/**
	 * 关闭回调
	 */
	public interface OnDismissCallback {

		/**
		 * 关闭回调
		 */
		public void onDismissed();
	}

	/**
	 * Wheel adapter over a string list; a null list counts as zero items, and getItemText indexes
	 * the list directly, so indices must stay below getItemCount.
	 */
	private class StringWheelAdapter2 extends WheelAdapter {

		private ArrayList<String> items;

		/**
		 * Constructor
		 * 
		 * @param context
		 *            the current context
		 * @param items
		 *            the list of items
		 */
		protected StringWheelAdapter2(Context context, ArrayList<String> items) {
			// Every wheel row is inflated from the same item layout, with the text placed in its
			// text view.
			super(context, R.layout.wheel_item, R.id.wheel_text);
			this.items = items;
		}

		@Override
		public int getItemCount() {
			if (items != null) {
				return items.size();
			} else {
				return 0;
			}
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items.get(index);
		}
	}
	
	/**
	 * Every ApiCallback method from here to the end has an empty body; of this dialog's
	 * ApiCallback results only the download result is acted on, in onMessageResult.
	 */
	@Override
	public void onLoginResponse(int type) {

	}

	@Override
	public void onVerificationCodeResponse(int type) {

	}

	@Override
	public void onStringResult(int type, String str) {

	}

	@Override
	public void onSetPasswordResponse(int type) {

	}

	@Override
	public void onLoadResult(int type) {

	}

	@Override
	public void onRelatedInfoResult(int type) {

	}

	@Override
	public void onNoticeIndexResponse(int type) {

	}

	@Override
	public void onLoadNotificationsResult(int type) {

	}

	@Override
	public void onDeleteNoticeThreadResponse(int type) {

	}

	@Override
	public void onDeleteNotificationResult(int type) {

	}

	@Override
	public void onSetNoticeThreadResponse(int type) {

	}

	@Override
	public void onPublishNoticeResponse(int type) {

	}

	@Override
	public void onRequestResponse(int type) {

	}

	@Override
	public void onApplicationResponse(int type) {

	}

	@Override
	public void onDeleteResult(int type) {

	}

	@Override
	public void onResponseD2(int type) {

	}

	@Override
	public void onResponseE2(int type) {

	}

	@Override
	public void onSendRecordResponse(int type) {

	}

	@Override
	public void onSpaceLoaded(int type, SpaceData response) {

	}

	@Override
	public void onPublishResult(int type) {

	}

	@Override
	public void onResendClasszoneResponse(int type) {

	}

	@Override
	public void onAnswerPracticeResponse(int type) {

	}

	@Override
	public void onBlackboardResult(int type) {

	}

	@Override
	public void onAlbumLoaded(int type, AlbumData response) {

	}

	@Override
	public void onResponseV2(int type) {

	}

	@Override
	public void onAppListLoaded(int type, AppListData response) {

	}

	@Override
	public void onSetUserInfoResponse(int type) {

	}

	@Override
	public void onGetSettingsResult(int type) {

	}

	@Override
	public void onSetPersonalSettingsResponse(int type) {

	}

	@Override
	public void onNetworkResponse(int type) {

	}

	@Override
	public void onNotifyRangeLoaded(int type, NotifyRange notifyRange) {

	}

	@Override
	public void onChangePasswordResult(int type) {

	}

	@Override
	public void onAddMemberResponse(int type) {

	}

	@Override
	public void onTreeListLoaded(int type, TreeListData response) {

	}

	@Override
	public void onDeleteTreeResponse(int type) {

	}

	@Override
	public void onAlbumUpdated(int type, AlbumData response) {

	}

	@Override
	public void onClassInfoResponse(int type) {

	}

	@Override
	public void onDeleteTreePictureResponse(int type) {

	}

	@Override
	public void onMarkTreeResponse(int type) {

	}

	@Override
	public void onPublishTreeResponse(int type) {

	}

	@Override
	public void onResendTreeResponse(int type) {

	}

	@Override
	public void onRecordLoaded(int type, RecordData record) {

	}

	@Override
	public void onSendFeedbackResponse(int type) {

	}

	@Override
	public void onLatestVersionResponse(int type) {

	}

	@Override
	public void onSetReadInfoResponse(int type) {

	}

	@Override
	public void onLogoutResponse(int type) {

	}

	@Override
	public void onSetClientIdResponse(int type) {

	}

	@Override
	public void onUnsentClasszoneDeleted(int type) {

	}

	@Override
	public void onClearTreeMarkResponse(int type) {

	}

	@Override
	public void onTreehouseGalleryDownloadResponse(int type) {

	}

	@Override
	public void onResponseO(int type) {

	}

	@Override
	public void onCommentAdded(int type, AddCommentResponseData response) {

	}

	@Override
	public void onCommentDeleted(int type, DeleteCommentResponseData response) {

	}

	@Override
	public void onFavoriteAdded(int type, AddFavoriteResponseData response) {

	}

	@Override
	public void onFavoriteDeleted(int type, int result) {

	}

	@Override
	public void onAppListAllResponse(int type) {

	}

	@Override
	public void onCommentListLoaded(int type, CommentListResponseData response) {

	}

	@Override
	public void onSentNoticeListLoaded(int type, MySentNoticeListResponseData response) {

	}

	@Override
	public void onSendNoticeResponse(int type) {

	}

	@Override
	public void onChildClassesResponse(int type) {

	}

	@Override
	public void onRelatedInfoResponse(int type) {

	}

	@Override
	public void onAddBlacklistResult(int type, int result) {

	}

	@Override
	public void onDeleteBlacklistResult(int type, int result) {

	}

	@Override
	public void onHubLogListLoaded(int type, HubLogListResponseData response) {

	}

	@Override
	public void onChatGroupListResponse(int type) {

	}

	@Override
	public void onClearHubLogResult(int type) {

	}

	@Override
	public void onClassContactLoaded(int type, ClassContactResponseData response) {

	}

	@Override
	public void onSpaceItemsLoaded(int type, List<SpaceItem> spaceItems) {

	}

	@Override
	public void onTreesLoaded(int type, List<TreeData> trees) {

	}

	@Override
	public void onResultD(int type, int result) {

	}

	@Override
	public void onDiscoveryResult(int type, int result) {

	}

	@Override
	public void onPublishPracticeResponse(int type) {

	}

	@Override
	public void onPracticeListLoaded(int type, PracticeGetListData response) {

	}

	@Override
	public void onFavoriteResult(int type) {

	}

	@Override
	public void onPracticeListUpdated(int type, PracticeGetListData response) {

	}

	@Override
	public void onPracticeDetailsLoaded(int type, PracticeGetDetailsData response) {

	}

	@Override
	public void onLeaveRecordLoaded(int type, LeaveRecordData response) {

	}

	@Override
	public void onClassLeaveDetailLoaded(int type, ClassLeaveDetailData data) {

	}

	@Override
	public void onResponseZ(int type) {

	}

	@Override
	public void onChildLeaveLoaded(int type, LeaveGetChildLeaveData data) {

	}

	@Override
	public void onRequestLeaveResponse(int type) {

	}

	@Override
	public void onUserCoinLoaded(int type, UserCoinData response) {

	}

	@Override
	public void onSentNoticeDetailLoaded(int type, MySentNoticeDetailResponseData data) {

	}

	@Override
	public void onClearSendNoticeListResponse(int type) {

	}

	@Override
	public void onDeleteSendNoticeResponse(int type) {

	}

	@Override
	public void onCancelSendNoticeResponse(int type) {

	}

	@Override
	public void onTeacherInfoLoaded(int type, TeacherInfoResponseData response) {

	}

	@Override
	public void onClassInfoUpdated(int type, UpdateClassInfoData response) {

	}

	@Override
	public void onParentInfoLoaded(int type, ParentInfoResponseData response) {

	}

	@Override
	public void onWeatherLoaded(int type, List<WeatherData> weathers) {

	}

	@Override
	public void onSendExercisesResponse(int type) {

	}

	@Override
	public void onAnswerExercisesResponse(int type) {

	}

	@Override
	public void onResponseAg(int type) {

	}

	@Override
	public void onSentExercisesListLoaded(int type, SentExercisesListResponseData data) {

	}

	@Override
	public void onExercisesLoaded(int type, ExercisesData data) {

	}

	@Override
	public void onExercisesClassesLoaded(int type, ExercisesClassesData data) {

	}

	@Override
	public void onDeleteSentExercisesResponse(int type) {

	}

	@Override
	public void onExercisesRemindResponse(int type) {

	}

	@Override
	public void onSituationDataLoaded(int type, SituationDataResponseData data) {

	}

	@Override
	public void onFamilyExercisesListLoaded(int type, ExercisesListResponseData data) {

	}

	@Override
	public void onClearSentExercisesResponse(int type) {

	}

	@Override
	public void onNotifyThreadLoaded(int type, NotifyThreadData data) {
		
	}

	@Override
	public void onClearExercisesResponse(int type) {

	}

	@Override
	public void onMonthUnreadLoaded(int type, MonthUnreadResponseData data) {
		
	}

	@Override
	public void onSendExercisesMarkingBulkResponse(int type) {

	}

	@Override
	public void onSendExercisesHomeworkResponse(int type) {
		
	}

	/**
	 * The attendance and leave callbacks that close the class are empty like the rest.
	 */
	@Override
	public void onAttendanceAllLoaded(int type, AttendanceAllListResponseData response) {
		
	}

	@Override
	public void onAttendanceClassLoaded(int type, AttendanceClassListResponseData response) {
		
	}

	@Override
	public void onAttendanceStarted(int type, AttendanceStartResponseData response) {
		
	}

	@Override
	public void onSubmitAttendanceResponse(int type) {
		
	}

	@Override
	public void onAttendanceStudentLoaded(int type, AttendanceStudentResponseData response) {
		
	}

	@Override
	public void onAttendanceMonthLoaded(int type, AttendanceMonthListResponseData response) {
		
	}

	@Override
	public void onCancelLeaveResponse(int type) {
		
	}

	@Override
	public void onUnlockAttendanceResponse(int type) {
		
	}

}
