/*
 * Wraps every subclass layout inside a shared frame with a custom action bar, and drives that bar
 * through a numeric title mode. setContentView inflates the frame and inserts the subclass layout
 * into it. It then finds every bar view and calls applyMode with the mode stored earlier by
 * setMode, so setMode must run before setContentView to take effect at creation. A receiver for
 * the target-changed broadcast either refreshes the child photo at once or leaves a pending flag
 * that subclasses read through consumeDataRefresh. The class also hides the soft keyboard on
 * touches outside a focused EditText, relaunches the app when CommonUtils reports update data, and
 * manages one reusable progress dialog and one delayed task.
 */
package com.mirotec.client.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDbQuery;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.SettingsInfo;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.ui.home.PictureBrowseActivity;
import com.mirotec.client.ui.home.SwitchTargetActivity;
import com.mirotec.client.ui.object.PictureBrowseItem;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.NetworkImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseActivity extends FragmentActivity {
	
	final private static String TAG = BaseActivity.class.getSimpleName();
	
	/**
	 * Read by setContentView, setTitle, getTitleView and the left-button click. It defaults to 2;
	 * in that mode applyMode shows the child photo, and a left tap starts SwitchTargetActivity
	 * when EdugateApplication.getVersion() is above 1.
	 */
	private int titleMode = 2;
	private View actionBar = null;
	private TextView titleText = null;
	/**
	 * Kept so that applyMode can put the text into both title views once they are looked up, or
	 * when the mode changes.
	 */
	private String title = "";
	
	private LinearLayout newTitleLayout = null;
	private TextView newTitleText = null;
	private TextView subTitleText = null;
	private ImageView subTitleIcon = null;
	
	private ViewGroup tabContainer = null;
	private int selectedTab = 0;
	private TabListener tabListener = null;
	private TextView leftTabText = null;
	private TextView rightTabText = null;
	
	private View leftAlertView = null;
	private View rightAlertView = null;
	
	private FrameLayout leftButtonContainer = null;
	private View.OnClickListener leftClickListener = null;
	private ImageView leftButton = null;
	private TextView leftAlert = null;
	private TextView leftText = null;
	private TextView leftTextButton = null;
	private NetworkImageView childPhoto = null;
	/**
	 * Id of the child whose photo is shown, 0 until the first load. The photo is reloaded from the
	 * database only when EdugateApplication.getActionTarget() differs from it.
	 */
	private int childId = 0;
	
	private FrameLayout rightButtonContainer = null;
	private View.OnClickListener rightClickListener = null;
	private ImageView rightButton = null;
	private TextView rightAlert = null;
	private TextView rightText = null;
	/**
	 * Remembered so that mode 8 can put it into the right text view even when it was set before
	 * the bar existed.
	 */
	private String rightTextContent = "";
	
	private ProgressBar progressBar = null;
	
	/**
	 * Bound to the looper of the thread that constructs the activity, and used only for the
	 * delayed task.
	 */
	private Handler handler = new Handler();
	
	private TouchInterceptor touchInterceptor = null;

	/**
	 * One listener handles both tabs and both bar button containers, told apart by view id.
	 */
	private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.action_bar_tab_btn_left:
				// Only a change of tab reaches tabListener. Tapping the tab that is already
				// selected does nothing.
				if (selectedTab != 0){
					selectedTab = 0;
					leftTabText.setSelected(true);
					rightTabText.setSelected(false);
					tabListener.onTabSelected(selectedTab);
				}
				break;

			case R.id.action_bar_tab_btn_right:
				if (selectedTab != 1){
					selectedTab = 1;
					leftTabText.setSelected(false);
					rightTabText.setSelected(true);
					tabListener.onTabSelected(selectedTab);
				}
				break;

			// A custom left listener replaces the default. Without one, mode 2 opens
			// SwitchTargetActivity only when getVersion() is above 1 and otherwise ignores the
			// tap, while every other mode acts as Back.
			case R.id.action_bar_button_left_container:
				if (leftClickListener != null){
					leftClickListener.onClick(v);
				}else{
					if (titleMode == 2){
						if(EdugateApplication.getVersion() > 1){
							Intent intent = new Intent(BaseActivity.this, SwitchTargetActivity.class);
							startActivity(intent);
						}
						
					}else{
						onBackPressed();
					}
				}
				break;
				
			case R.id.action_bar_button_right_container:
				if (rightClickListener != null){
					rightClickListener.onClick(v);
				}
				break;
			}
		}
	};
	
	public int targetVersion = 0;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it also hears the broadcast while
	 * paused. A paused screen only records a pending refresh; a resumed one refreshes the photo
	 * and clears the flag.
	 */
	private BroadcastReceiver targetChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.getInstance().debug(TAG + " TargetChangedReceiver activity is resume(" + resumed + ")");
			String action = intent.getAction();
			if ("com.edugate.client.action.target.changed".equals(action)){
				// Reset to 0 on every target-changed broadcast, whether or not the screen is
				// resumed.
				targetVersion = 0;
				if (resumed){
					refreshChildPhoto();
					setDataRefreshPending(false);
				}else{
					setDataRefreshPending(true);
				}
			}
		}
		
	};
	
	/**
	 * Applies only while the photo view is visible, so the call is dropped in modes where
	 * applyMode hides it.
	 */
	public void setChildPhoto (String filename){
		if (childPhoto != null && childPhoto.getVisibility() == View.VISIBLE)
			childPhoto.setImagePath(filename);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Both checks are switched on before any subclass onCreate code after super runs, so a
		// subclass can switch them off.
		enableImeCheck(true);
		enableUpdateDataCheck(true);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.edugate.client.action.target.changed");
		registerReceiver(targetChangedReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		// Runs before super.onResume, so the relaunch intent is started before the rest of the
		// resume work.
		checkUpdateData();	// Restart for update
		super.onResume();
		MobclickAgent.onResume(this);
		// resumed decides whether the target-change receiver acts now or defers. refreshAppData
		// then reloads settings on every resume.
		resumed = true;
		refreshAppData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		resumed = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from staying attached to a destroyed window.
		dismissProgress();
		if (progressDialog != null)
			progressDialog = null;
		unregisterReceiver(targetChangedReceiver);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// The requested layout never becomes the content directly. The base frame does, and the
		// subclass layout is added to content_view at index 1, after the child at index 0. The bar
		// is then wired for the current titleMode.
		super.setContentView(R.layout.activity_base);
		ViewGroup parent = (ViewGroup) findViewById(R.id.content_view);
		// attachToRoot is false so that the next line can add the view at a chosen index.
		View content = LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) findViewById(R.id.content_view), false);
		parent.addView(content, 1);
		initActionBar(titleMode);
	}
	
	public FamilyDbQuery getDatabase(){
		return EdugateApplication.getDatabase(this);
	}
	
	public View getActionBarView(){
		return actionBar;
	}
	
	public View getTitleView(){
		// Mode 32 uses the separate title layout, so callers get whichever title view the stored
		// mode shows.
		return titleMode != 32 ? titleText : newTitleText;
	}
	
	public void setTitleRes(int resId){
		setTitle(getString(resId));
	}
	
	/**
	 * The text is stored even before setContentView, while the views are still null, so applyMode
	 * can show it later.
	 */
	public void setTitle(String title){
		this.title = title;
		if (titleMode != 32){
			if (titleText != null){
				titleText.setText(title);
				titleText.setVisibility(View.VISIBLE);
			}
		}else{
			if (newTitleText != null){
				newTitleText.setText(title);
				newTitleText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void setTitleClickListener (View.OnClickListener listener){
		if (newTitleLayout != null){
			newTitleLayout.setOnClickListener(listener);
		}
	}
	
	public void setSubTitle (String text){
		if (subTitleText != null)
			subTitleText.setText(text);
	}
	
	public void setSubTitleIconResource (int resId){
		if (subTitleIcon != null)
			subTitleIcon.setBackgroundResource(resId);
	}
	
	public void setSubTitleIconVisibility (int visibility){
		if (subTitleIcon != null)
			subTitleIcon.setVisibility(visibility);
	}
	
	/**
	 * Before setContentView the tabs are untouched, but the plain title is still hidden if it
	 * exists.
	 */
	public void setTabs(int leftTextResId, int rightTextResId, TabListener listener, int selectedTabIndex){
		if (tabContainer != null){
			leftTabText.setText(leftTextResId);
			rightTabText.setText(rightTextResId);
			selectedTab = selectedTabIndex;
			
			leftTabText.setSelected(selectedTabIndex == 0);
			rightTabText.setSelected(selectedTabIndex == 1);
			
			tabListener = listener;
			
			// Measured after the new texts are set, so both buttons are sized to the longer label.
			equalizeTabWidths();
			
			tabContainer.setVisibility(View.VISIBLE);
		}
		if (titleText != null){
			titleText.setVisibility(View.GONE);
		}
		
	}
	
	// Gives both tab buttons the width of the wider one
	private void equalizeTabWidths(){
		// UNSPECIFIED lets each text report its natural width. For example, widths of 120 and 90
		// pixels make the right tab 120 wide; equal widths change nothing.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		leftTabText.measure(spec, spec);
		rightTabText.measure(spec, spec);
		int left = leftTabText.getMeasuredWidth();
		int right = rightTabText.getMeasuredWidth();
		if (left > right){
			rightTabText.setWidth(left);
		}else if (left < right){
			leftTabText.setWidth(right);
		}
	}
	
	/**
	 * Clears the listener together with hiding the tabs, and shows the plain title again that
	 * setTabs hid.
	 */
	public void hideTabs(){
		if (tabContainer != null){
			tabContainer.setVisibility(View.GONE);
			tabListener = null;
		}
		if (titleText != null){
			titleText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A tab index other than 0 or 1 changes no text, but the widths are still equalized again.
	 */
	public void setTabText(int tab, String text){
		if (tab == 0){
			if (leftTabText != null)
				leftTabText.setText(text);
		}else if (tab == 1){
			if (rightTabText != null)
				rightTabText.setText(text);
		}
		
		equalizeTabWidths();
	}
	
	public void setAlertVisibility(int tab, int visibility){
		if (tab == 0){
			if (leftAlertView != null)
				leftAlertView.setVisibility(visibility);
		}else if (tab == 1){
			if (rightAlertView != null)
				rightAlertView.setVisibility(visibility);
		}
	}
	
	public void setLeftClickListener(View.OnClickListener listener){
		leftClickListener = listener;
	}
	
	public int getLeftAlertVisibility(){
		// Reports INVISIBLE before the bar has been built.
		return leftAlert != null ? leftAlert.getVisibility() : View.INVISIBLE;
	}
	
	public void setLeftAlertVisibility(int visibility){
		if (leftAlert != null)
			leftAlert.setVisibility(visibility);
	}
	
	public void setRightText(String text){
		if (rightText != null){
			rightText.setText(text);
			rightText.setVisibility(View.VISIBLE);
		}
	}
	
	public void setRightEnabled(boolean enabled){
		if (rightButtonContainer != null)
			rightButtonContainer.setEnabled(enabled);
	}
	
	public void setRightClickListener(View.OnClickListener listener){
		rightClickListener = listener;
	}

	public void setRightIconResource(int resId){
		// Setting an icon also forces the whole bar visible.
		if (rightButton != null && actionBar != null){
			rightButton.setImageResource(resId);
			actionBar.setVisibility(View.VISIBLE);
		}
	}
	
	public void setRightIconVisibility(int visibility){
		if (rightButton != null)
			rightButton.setVisibility(visibility);
	}
	
	public void setRightAlertVisibility(int visibility){
		if (rightAlert != null)
			rightAlert.setVisibility(visibility);
	}
	
	public void setRightTextRes(int textResId){
		setRightTextContent(getString(textResId));
	}
	
	public void setRightTextContent(String content){
		// Kept for mode 8, which applies it again in applyMode.
		rightTextContent = content;
		if (rightText != null){
			rightText.setText(content);
			if (rightText.getVisibility() != View.VISIBLE)
				rightText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * colorId is a color resource id resolved through getResources, not a color value. Unlike
	 * setRightTextContent, this method leaves visibility unchanged.
	 */
	public void setRightTextWithColor(String content, int colorId) {
		rightTextContent = content;
		if (rightText != null) {
			rightText.setText(content);
			rightText.setTextColor(getResources().getColor(colorId));
		}
	}
	
	public void setMode(int mode){
		// Only stores the mode; it takes effect at the next setContentView. applyMode, by
		// contrast, changes the views at once without updating titleMode.
		titleMode = mode;
	}
	
	@SuppressLint("NewApi")
	public void applyMode(int mode){
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(title);
		tabContainer.setVisibility(View.GONE);
		leftButtonContainer.setVisibility(View.VISIBLE);
		leftButton.setImageResource(R.drawable.action_bar_icon_back);
		leftAlert.setVisibility(View.INVISIBLE);
		leftText.setVisibility(View.GONE);
		leftTextButton.setVisibility(View.GONE);
		childPhoto.setVisibility(View.GONE);
		rightButtonContainer.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightAlert.setVisibility(View.INVISIBLE);
		rightText.setVisibility(View.GONE);
		newTitleLayout.setVisibility(View.GONE);
		newTitleText.setText(title);
		switch(mode){
		// Mode 1 hides both buttons and clears their icons, leaving only the title.
		case 1:
			leftButtonContainer.setVisibility(View.GONE);
			leftButton.setImageResource(0);
			rightButtonContainer.setVisibility(View.GONE);
			rightButton.setImageResource(0);
			break;
			
		// Mode 2 replaces the back icon with the child photo and the switch text. The photo is
		// loaded from the database only when the action target differs from childId, so repeated
		// calls reuse the loaded image.
		case 2:
            leftTextButton.setText (R.string.bar_switch_text);
            leftButton.setVisibility(View.GONE);
            int number = EdugateApplication.getVersion();
			int child = EdugateApplication.getActionTarget();
			if (child != childId) {
				childId = child;
				ChildInfo childInfo = getDatabase().loadChild(childId);
				childPhoto.setImagePath(childInfo.getChild_logo());
			}
			childPhoto.setVisibility(View.VISIBLE);
			rightButton.setImageResource(R.drawable.action_bar_icon_me);
			
			// When getVersion() is 1 or less, the left alert and switch text are hidden and the
			// photo gets the left margin from resources. Above 1, the switch text is shown. The
			// two if blocks are independent.
			if (number <= 1){
				leftAlert.setVisibility(View.GONE);
				
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) childPhoto.getLayoutParams();
				lp.setMargins(getResources().getDimensionPixelSize(R.dimen.action_bar_child_photo_margin), 0, 0, 0);
				childPhoto.setLayoutParams(lp);
			}if(number > 1){
				leftTextButton.setText (R.string.bar_switch_text);
			}else{
				
				leftTextButton.setText ("");
			}
			
			leftTextButton.setVisibility(number > 1 ? View.VISIBLE : View.GONE);
			break;
			
		// Mode 8 swaps the right icon for the stored right text.
		case 8:
			rightButton.setVisibility(View.GONE);
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(rightTextContent);
			
			break;
			
		// Mode 4 hides the right button and keeps the back button.
		case 4:
			rightButtonContainer.setVisibility(View.GONE);
			break;
			
		// Mode 32 shows the title layout that also holds the subtitle views, in place of the plain
		// title.
		case 32:
			titleText.setVisibility(View.GONE);
			newTitleLayout.setVisibility(View.VISIBLE);
			newTitleText.setText(title);
			break;
		}
	}
	
	/**
	 * Looks up every bar view and attaches the shared click listener to both tabs and both button
	 * containers. Every id must exist in activity_base, because these views are used afterwards
	 * without null checks.
	 */
	private void initActionBar(int mode){
		actionBar = findViewById(R.id.action_bar);
		titleText = (TextView) findViewById(R.id.action_bar_title);
		tabContainer = (ViewGroup) findViewById(R.id.action_bar_button_tab_container);
		leftTabText = (TextView) findViewById(R.id.action_bar_tab_btn_left);
		leftTabText.setOnClickListener(actionBarClickListener);
		rightTabText = (TextView) findViewById(R.id.action_bar_tab_btn_right);
		rightTabText.setOnClickListener(actionBarClickListener);
		leftButtonContainer = (FrameLayout) findViewById(R.id.action_bar_button_left_container);
		leftButtonContainer.setOnClickListener(actionBarClickListener);
		leftButton = (ImageView) findViewById(R.id.action_bar_button_left);
		leftAlert = (TextView) findViewById(R.id.action_bar_alert_left);
		leftText = (TextView) findViewById(R.id.action_bar_text_left);
		leftTextButton = (TextView) findViewById(R.id.action_bar_text_left_btn);
		childPhoto = (NetworkImageView) findViewById(R.id.action_bar_child_photo);
		rightButtonContainer = (FrameLayout) findViewById(R.id.action_bar_button_right_container);
		rightButtonContainer.setOnClickListener(actionBarClickListener);
		rightButton = (ImageView) findViewById(R.id.action_bar_button_right);
		rightAlert = (TextView) findViewById(R.id.action_bar_alert_right);
		rightText = (TextView) findViewById(R.id.action_bar_text_right);
		leftAlertView = findViewById(R.id.alert_view_left);
		rightAlertView = findViewById(R.id.alert_view_right);
		progressBar = (ProgressBar) findViewById(R.id.action_bar_progress);
		newTitleLayout = (LinearLayout) findViewById(R.id.action_bar_new_title_layout);
		newTitleText = (TextView) findViewById(R.id.action_bar_title_new);
		subTitleText = (TextView) findViewById(R.id.action_bar_title_sub);
		subTitleIcon = (ImageView) findViewById(R.id.action_bar_title_sub_icon);
		
		applyMode(mode);
	}
	
	/**
	 * Unlike applyMode, this acts only in titleMode 2 and only when the action target has changed.
	 * It then reloads that child's logo and shows the photo.
	 */
	public void refreshChildPhoto() {
		if (titleMode == 2) {
			int child = EdugateApplication.getActionTarget();
			if (child != childId) {
				childId = child;
				ChildInfo childInfo = getDatabase().loadChild(childId);
				childPhoto.setImagePath(childInfo.getChild_logo());
				childPhoto.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Set by the receiver when a target change arrives while paused.
	 */
	private boolean dataRefreshPending = false;
	/**
	 * Starts true, so a broadcast that arrives before the first onResume is handled at once rather
	 * than deferred.
	 */
	private boolean resumed = true;
	
	/**
	 * Returns the flag and clears it in one call, so each pending refresh is reported once.
	 */
	public final boolean consumeDataRefresh(){
		boolean pending = dataRefreshPending;
		dataRefreshPending = false;
		return pending;
	}
	
	public final void setDataRefreshPending(boolean pending){
		dataRefreshPending = pending;
	}
	
	/**
	 * Empty hooks for subclasses; nothing in this class calls them.
	 */
	public void onInitData(){
		
	}
	
	public void onLoadData(){
		
	}
	
	public void onRefreshView(){
		
	}
	
	public void onHandleIntent(Intent intent){
	}
	
	public void onRestoreState(Bundle savedState){
		
	}
	
	
	private boolean updateDataCheckEnabled = true;
	/**
	 * Turning the check off stops checkUpdateData from relaunching the app on resume.
	 */
	public void enableUpdateDataCheck(boolean enable){
		Logger.getInstance().debug(TAG + " enableUpdateDataCheck enable=" + enable + " called=" + getClass().getSimpleName());
		updateDataCheckEnabled = enable;
	}
	
	/**
	 * Any state other than -1 starts the package's launch intent. CLEAR_TASK is added only on API
	 * 11 and above, where the flag exists.
	 */
	private void checkUpdateData(){
		if (updateDataCheckEnabled){
			int state = CommonUtils.getUpdateDataState(this);
			if (state != -1){
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());

		        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        }
		        startActivity(intent);
			}
		}
	}
	
	
	public SettingsInfo getSettings() {
		return EdugateApplication.getSettingsInfo(this);
	}
	
	public void refreshAppData(){
		EdugateApplication.loadSettingsInfo(this);
	}
	
	public void showToast(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	public void showToastRes(int resId){
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Opens the viewer with a one-item list and picture_can_edit set to 0.
	 */
	public void openPictureBrowse(String url){
		ArrayList<PictureBrowseItem> list = new ArrayList<PictureBrowseItem>();
		list.add(new PictureBrowseItem(url));
		Intent intent = new Intent(this, PictureBrowseActivity.class);
		intent.putParcelableArrayListExtra("picture_browse_list", list);
		intent.putExtra("picture_can_edit", 0);
		startActivity(intent);
	}
	
	/**
	 * Off by default, but onCreate switches it on.
	 */
	private boolean imeCheckEnabled = false;
	public void enableImeCheck(boolean enable){
		Logger.getInstance().debug(TAG + " enalbeIMECheck enable=" + enable + " called=" + getClass().getSimpleName());
		imeCheckEnabled = enable;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		if (imeCheckEnabled && isOutsideEditText(v, ev)){
			CommonUtils.toggleSoftInput((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE), v, false);
		}
		if (touchInterceptor != null)
			touchInterceptor.onInterceptTouch(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Compares the event coordinates with the view's position in the window using strict bounds,
	 * so a touch exactly on an edge counts as outside. For a field at left 10 and width 100, only
	 * x strictly between 10 and 110 is inside. A null or non-EditText focus counts as inside,
	 * which leaves the keyboard alone.
	 */
	private boolean isOutsideEditText(View v, MotionEvent ev){
		boolean outside = false;
		if (v != null && v instanceof EditText){
			int location[] = new int[2];
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom){
				// Inside EditText
				outside = false;
			}else{
				// Outside EditText
				outside = true;
			}
		}
		return outside;
	}
	
	private ProgressDialog progressDialog = null;
	
	/**
	 * Reuses one dialog per activity and reconfigures it on each call. A null or empty message
	 * keeps the previous message, and a dialog that is already showing is not shown again.
	 */
	public void showProgress(String message, boolean cancelable){
		if (progressDialog == null){
			progressDialog = new ProgressDialog(this, R.style.AppTheme_ProgressDialog);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        if (message != null && !message.isEmpty())
        	progressDialog.setMessage(message);
        if (!progressDialog.isShowing())
        	progressDialog.show();
	}
	
	public static interface DelayedTask {
		public void execute();
	}
	
	DelayedTask delayedCallback = null;
	
	/**
	 * Only one callback is kept. A new call replaces delayedCallback, so an earlier posting still
	 * in the queue also runs the newest callback.
	 */
	public void postDelayedTask(DelayedTask callback, int delayMillis){
		handler.postDelayed(delayedRunnable, delayMillis);
		delayedCallback = callback;
	}
	
	/**
	 * Removes every queued posting of the runnable, but leaves delayedCallback set.
	 */
	public void cancelDelayedTask(){
		handler.removeCallbacks(delayedRunnable);
	}
	
	/**
	 * Dismisses the progress dialog before running the callback, so every delayed task also closes
	 * a shown dialog.
	 */
	Runnable delayedRunnable = new Runnable(){

		@Override
		public void run() {
			dismissProgress();
			if (delayedCallback != null)
				delayedCallback.execute();
		}
		
	};
	
	public void showProgressMessage(String message){
		showProgress(message, true);
	}
	
	/**
	 * Keeps the dialog instance so showProgress can reuse it.
	 */
	public void dismissProgress(){
		if (progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	public void showLoadingBar(){
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
	}

	public void hideLoadingBar(){
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Receives 0 or 1 from the shared tab click handling.
	 */
	public static interface TabListener {
		public void onTabSelected(int position);
	}
	
	public static interface TouchInterceptor {
		public boolean onInterceptTouch(MotionEvent ev);
	}
	
	/**
	 * Holds one interceptor at a time; passing null removes it.
	 */
	public void setTouchInterceptor(TouchInterceptor interceptor){
		touchInterceptor = interceptor;
	}

	// The names other versions of the screens use for the members above.
	public View getTitleBar(){
		return actionBar;
	}

	public View getTitleBarView(){
		return actionBar;
	}

	public void setTitleText(String title){
		setTitle(title);
	}

	public void setTitleText(int resId){
		setTitleRes(resId);
	}

	public void setTitleBarButtons(int mode){
		setMode(mode);
	}

	public void setTitleBarMode(int mode){
		setMode(mode);
	}

	public void showProgressDialog(String message){
		showProgressMessage(message);
	}

	public void showProgressMessage(String message, boolean cancelable){
		showProgress(message, cancelable);
	}

	public void dismissProgressDialog(){
		dismissProgress();
	}

	public FamilyDbQuery getDataManager(){
		return getDatabase();
	}

	/** The "network not available" line above the screen's content. */
	// The names the attendance and evaluation screens of other versions use for the title-bar buttons.
	public void setLeftButtonVisibility(int visibility){
		if (leftButtonContainer != null)
			leftButtonContainer.setVisibility(visibility);
	}

	public void setRightButtonVisibility(int visibility){
		if (rightButtonContainer != null)
			rightButtonContainer.setVisibility(visibility);
	}

	public void setRightButtonVisible(boolean visible){
		setRightButtonVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void showHeaderButton(boolean show){
		setRightButtonVisible(show);
	}

	/**
	 * One listener receives both left and right taps and can tell them apart by the container view
	 * passed to onClick. It also replaces the default left behaviour.
	 */
	public void setActionBarClickListener(View.OnClickListener listener){
		setLeftClickListener(listener);
		setRightClickListener(listener);
	}

	/**
	 * Looked up on each call, so nothing happens when the current layout has no network_tip view.
	 */
	public void setNetworkTipVisible(boolean visible){
		View tip = findViewById(R.id.network_tip);
		if (tip != null)
			tip.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
