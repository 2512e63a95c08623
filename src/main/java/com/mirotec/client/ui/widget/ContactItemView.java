/*
 * A composite list-row widget for contacts: it inflates one fixed layout and switches its child
 * views on and off according to an integer indicator type. Callers first set the inputs that
 * setIndicatorType reads when it runs (indicator text, current-class flag, read state), then call
 * setIndicatorType, which resets the row and configures it for that type. setCheckMode,
 * setNameExtra, setExpanded and setHomeworkState all branch on the stored type, so they give the
 * intended result only after it. Clicks on the check views reach this class's onClick, which
 * forwards them to the external check listener and then toggles the check image.
 */
package com.mirotec.client.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ExercisesStatus;

@SuppressLint("NewApi")
public class ContactItemView extends LinearLayout implements View.OnClickListener {

	/**
	 * Type codes accepted by setIndicatorType; this class compares them only by equality, never as
	 * bit flags, so values such as 34 and 50 may share bits without conflict.
	 */
	private static final int INDICATOR_NONE = 8;
	private static final int INDICATOR_TEXT = 0x10;
	private static final int INDICATOR_EDIT = 2;
	private static final int INDICATOR_GPS = 4;
	private static final int INDICATOR_CHAT_GROUP = 34;
	private static final int INDICATOR_CHAT_SINGLE = 50;
	private static final int INDICATOR_ADD_TO_CONTACT = 40;
	private static final int INDICATOR_CLASS_NAME = 24;
	private static final int INDICATOR_COMMENT = 52;
	private static final int INDICATOR_SELECTED = 20;
	private static final int INDICATOR_SELECT_GUARDIAN_OR_TEACHER = 32;

	private static final int INDICATOR_NOTIFY = 18;
	private static final int INDICATOR_STAR_CONTACT = 38; 
	private static final int INDICATOR_PUBLIC_ACCOUT = 48;
	private static final int INDICATOR_MUTI_CHOICE = 53;
	/**
	 * Set through setPortingCheck; when true, an unchecked right-side box shows icon_xuan3 instead
	 * of the plain unchecked box. Checking the box clears it.
	 */
	private boolean portingCheck =false;

	/**
	 * Starts as INDICATOR_NONE, which matches no switch case in setIndicatorType and so falls to
	 * its default branch there.
	 */
	private int indicatorType = INDICATOR_NONE;

	private TextView categoryView = null;
	private FrameLayout photoContainer = null;
	private NetworkImageView photoView = null;
	private TextView nameExtraView = null;
	private TextView nameExtraWithBgView = null;
	private TextView indicatorView = null;
	private TextView activeView = null;
	private TextView rightTextView = null;
	private TextView readStateTextView = null;
	private ImageView leftCheckView = null;
	private ImageView rightCheckView = null;
	private View alertView = null;
	private View alertViewLeft = null;
	private RotateImageView rightGroupIndicator = null;
	private RotateImageView leftGroupIndicator = null;
	private ImageView startChatView = null;
	private ImageView makeCallView = null;
	private ImageView readStateCallIcon = null;
	private View unreadCallView = null;

	private View.OnClickListener checkListener = null;
	private View.OnClickListener callIconListener = null;
	private View.OnClickListener chatIconListener = null;
	/**
	 * Current check state, toggled by onClick and used to choose the checked or unchecked image.
	 */
	private boolean checkMode = false;

	private boolean isCurrentClass = false;
	private CharSequence indicatorText = null;

	private LinearLayout viewContainer = null;

	/**
	 * Neither is applied when set; readedState is read by setIndicatorType (single chat) and
	 * setHomeworkState, and enableReply by setHomeworkState, so both must be set before those
	 * calls.
	 */
	private boolean readedState, enableReply;

	public ContactItemView(Context context) {
		super(context);
		initViews(context, null);
	}

	public ContactItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public ContactItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	public ContactItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context, attrs);
	}

	/**
	 * Inflates contact_item_view directly into this LinearLayout and caches each child. The casts
	 * assume the layout's ids have these widget types, and a mismatch fails here with
	 * ClassCastException.
	 */
	private void initViews(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		getResources();
		inflate(context, R.layout.contact_item_view, this);
		categoryView = (TextView) this.findViewById(R.id.category);
		viewContainer = (LinearLayout) this.findViewById(R.id.view_container);
		leftGroupIndicator = (RotateImageView) this.findViewById(R.id.left_group_indicator);
		leftCheckView = (ImageView) this.findViewById(R.id.left_check_view);
		photoContainer = (FrameLayout) this.findViewById(R.id.photo_container);
		photoView = (NetworkImageView) this.findViewById(R.id.photo_view);
		photoView.setCornerType(0);
		activeView = (TextView) this.findViewById(R.id.active_view);
		nameExtraView = (TextView) this.findViewById(R.id.name_extra);
		nameExtraWithBgView = (TextView) this.findViewById(R.id.name_extra_with_bg);
		alertView = this.findViewById(R.id.alert_view);
		alertViewLeft = this.findViewById(R.id.alert_view_left);
		indicatorView = (TextView) this.findViewById(R.id.indicator_view);
		rightCheckView = (ImageView) this.findViewById(R.id.right_check_view);
		rightGroupIndicator = (RotateImageView) this.findViewById(R.id.right_group_indicator);
		startChatView = (ImageView) this.findViewById(R.id.start_chat);
		makeCallView = (ImageView) this.findViewById(R.id.make_call);
		unreadCallView = this.findViewById(R.id.unread_call);
		rightTextView = (TextView) this.findViewById(R.id.right_text);
		readStateTextView = (TextView) this.findViewById(R.id.read_state_text);
		readStateCallIcon = (ImageView) this.findViewById(R.id.read_state_call_icon);
	}

	/**
	 * Besides setting the text, forces the header visible, so a row hidden by
	 * setCategoryVisible(false) reappears.
	 */
	public void setCategory(String category) {
		if (categoryView != null) {
			categoryView.setText(category);
			categoryView.setVisibility(VISIBLE);
		}
	}

	public void setCategoryVisible(boolean visible) {
		if (categoryView != null) {
			categoryView.setVisibility(visible ? VISIBLE : GONE);
		}
	}

	public void setContactPhoto(String photo) {
		if (photoView != null) {
			photoView.setImagePath(photo);
		}
	}

	/**
	 * Chooses between two displays. In add-to-contact mode a non-empty extra goes into a separate
	 * background label. Otherwise it is appended after a space with its own color span; for text
	 * "Li" and extra "M" the string is "Li M" and the span covers 2 to 4. Depends on
	 * indicatorType, so call after setIndicatorType.
	 */
	public void setNameExtra(String text, String extra) {
		if (nameExtraView != null) {
			boolean hasExtra = extra != null && !extra.isEmpty();
			// Null text becomes empty so text.length() and the concatenation below are valid.
			if (text == null) {
				text = "";
			}
			if (hasExtra && indicatorType == INDICATOR_ADD_TO_CONTACT) {
				nameExtraWithBgView.setVisibility(VISIBLE);
				nameExtraWithBgView.setText(extra);
				nameExtraView.setText(text);
			} else {
				nameExtraWithBgView.setVisibility(GONE);
				int color = R.color.contact_family_class_item_text_color;
				if (indicatorType == INDICATOR_PUBLIC_ACCOUT) {
					color = R.color.app_primary_color;
				}
				if (hasExtra) {
					String sex = " " + extra;
					SpannableString str = new SpannableString(text + sex);
					ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(color));
					int start = text.length(), end = start + sex.length();
					str.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					nameExtraView.setText(str);
				} else {
					nameExtraView.setText(text);
				}
			}
		}
	}

	public void setIndicatorText(CharSequence text) {
		indicatorText = text;
	}

	/**
	 * Stores the type, then resets visibility, drawables, text and color of the child views before
	 * the per-type setup. Margins, paddings and the container background set in the cases below
	 * are not part of that reset, so they remain as last assigned.
	 */
	public void setIndicatorType(int type) {
		indicatorType = type;

		// Every constructor binds the child views through initViews, so this check only
		// guards against a missing indicator view.
		if (indicatorView != null) {
			alertView.setVisibility(GONE);
			alertViewLeft.setVisibility(GONE);
			leftCheckView.setVisibility(GONE);
			rightCheckView.setVisibility(GONE);
			indicatorView.setVisibility(VISIBLE);
			photoContainer.setVisibility(VISIBLE);
			indicatorView.setBackgroundDrawable(null);
			indicatorView.setCompoundDrawables(null, null, null, null);
			indicatorView.setText("");
			indicatorView.setTextColor(0xffffffff);
			leftGroupIndicator.setVisibility(GONE);
			rightGroupIndicator.setVisibility(GONE);
			unreadCallView.setVisibility(GONE);
			startChatView.setVisibility(GONE);
			makeCallView.setVisibility(GONE);
			rightTextView.setVisibility(GONE);

			Resources res = getResources();
			int indicatorSize = res.getDimensionPixelSize(R.dimen.contact_item_indicator_height);

			// Caps the name width at three times the name_extra_width dimension.
			nameExtraView.setMaxWidth(res.getDimensionPixelSize(R.dimen.contact_item_name_extra_width) * 3);

			switch (indicatorType) {
			case INDICATOR_PUBLIC_ACCOUT:
				break;
			// A literal type value with no named constant; it only sets a 20-pixel right margin on
			// the indicator.
			case 1:
				((LinearLayout.LayoutParams) indicatorView.getLayoutParams()).rightMargin = 20;
				break;
			case INDICATOR_NOTIFY:
				// isCurrentClass must be set beforehand; a current class shows a colored label,
				// any other shows a chevron.
				if (isCurrentClass) {
					((LinearLayout.LayoutParams) indicatorView.getLayoutParams()).rightMargin = 5;
					indicatorView.setText(R.string.current_classs);
					indicatorView.setTextColor(res.getColor(R.color.app_primary_color));
				} else {
					((LinearLayout.LayoutParams) indicatorView.getLayoutParams()).rightMargin = 0;
					Drawable d = res.getDrawable(R.drawable.icon_chevron_right_big_green);
					d.setBounds(0, 0, indicatorSize, indicatorSize);
					indicatorView.setCompoundDrawables(null, null, d, null);
				}
				break;
			case INDICATOR_TEXT:
				((LinearLayout.LayoutParams) indicatorView.getLayoutParams()).rightMargin = 20;
				break;
			case INDICATOR_CHAT_SINGLE:
			case INDICATOR_CHAT_GROUP:
				// Both chat types share this case and split here: group rows get a tinted
				// container, left group arrow, indicator text and an active right check box.
				// setCheckMode(false) then draws its unchecked state, which can be icon_xuan3 if
				// portingCheck is set.
				if (indicatorType == INDICATOR_CHAT_GROUP) {
					viewContainer.setPadding(0, 0, 0, 0);
					viewContainer.setBackgroundColor(0x80EBEBEB);
					leftGroupIndicator.setVisibility(VISIBLE);
					leftGroupIndicator.setImageResource(R.drawable.icon_jinru2);
					((LinearLayout.LayoutParams) indicatorView.getLayoutParams()).rightMargin = 0;
					indicatorView.setTextColor(0xff9a9a9a);
					indicatorView.setText(indicatorText);
					((LinearLayout.LayoutParams) rightCheckView.getLayoutParams()).rightMargin = 0;
					rightCheckView.setVisibility(VISIBLE);
					rightCheckView.setOnClickListener(this);
					setCheckMode(false);
				} else {
					// Single-chat rows show the unread-call view only while readedState is false,
					// and hide the indicator.
					if (readedState) {
						unreadCallView.setVisibility(GONE);
					} else {
						unreadCallView.setVisibility(VISIBLE);
					}
					indicatorView.setVisibility(GONE);
				}

				break;
			case INDICATOR_CLASS_NAME:
				indicatorView.setTextColor(res.getColor(R.color.contact_family_class_item_class_name_text_color));
				indicatorView.setText(indicatorText);
				((LinearLayout.LayoutParams) indicatorView.getLayoutParams()).rightMargin = 0;
				indicatorView.setPadding(0, 0, 0, 0);
				rightGroupIndicator.setVisibility(VISIBLE);
				rightGroupIndicator.setImageResource(R.drawable.icon_chevron_right_big_green);
				break;
			case INDICATOR_GPS: {
				((LinearLayout.LayoutParams) indicatorView.getLayoutParams()).rightMargin = 0;
				Drawable d = res.getDrawable(R.drawable.icon_chevron_right_big_green);
				d.setBounds(0, 0, indicatorSize, indicatorSize);
				indicatorView.setCompoundDrawables(null, null, d, null);
				break;
			}
			case INDICATOR_EDIT:
				// Always true here because the enclosing block already checked indicatorView.
				if (indicatorView != null) {
					Drawable d = res.getDrawable(R.drawable.checkbox_icon_uncheck);
					d.setBounds(0, 0, indicatorSize, indicatorSize);
					indicatorView.setCompoundDrawables(null, null, d, null);
					indicatorView.setOnClickListener(this);
				}
				break;
			// No break: after dropping the photo and indenting the name, selected rows fall into
			// the shared selection code and take its final else branch (chevron plus indicator
			// text, left check box).
			case INDICATOR_SELECTED:
				nameExtraView.setPadding(10, 0, 0, 0);
				photoContainer.setVisibility(GONE);
			case INDICATOR_MUTI_CHOICE:
			case INDICATOR_SELECT_GUARDIAN_OR_TEACHER:
				// Multi-choice rows indent the photo and use the right check box; the other two
				// types use the left one, chosen again further down.
				if(indicatorType==INDICATOR_MUTI_CHOICE){
					((LinearLayout.LayoutParams) photoContainer.getLayoutParams()).leftMargin = res.getDimensionPixelSize(R.dimen.contact_item_indicator_container_padding);
					((LinearLayout.LayoutParams) rightCheckView.getLayoutParams()).rightMargin = 0;
				}
				else {
				if (indicatorType == INDICATOR_SELECT_GUARDIAN_OR_TEACHER) {
					viewContainer.setPadding(0, 0, 0, 0);
					indicatorView.setVisibility(GONE);
					((LinearLayout.LayoutParams) leftCheckView.getLayoutParams()).rightMargin = 0;
				} else {
					((LinearLayout.LayoutParams) indicatorView.getLayoutParams()).rightMargin = 0;
					Drawable d = res.getDrawable(R.drawable.icon_chevron_right_big_green);
					d.setBounds(0, 0, indicatorSize, indicatorSize);
					indicatorView.setTextColor(0xff9a9a9a);
					indicatorView.setCompoundDrawables(null, null, d, null);
					indicatorView.setText(indicatorText);
				}
				}
				if(indicatorType==INDICATOR_MUTI_CHOICE)
				{
					rightCheckView.setVisibility(VISIBLE);
					rightCheckView.setOnClickListener(this);
				}else{
					leftCheckView.setVisibility(VISIBLE);
					leftCheckView.setOnClickListener(this);
				}

				// Draws the initial unchecked state for the check view just made visible;
				// setCheckMode handles all four types that reach here.
				setCheckMode(false);
				break;
			case INDICATOR_STAR_CONTACT:
				viewContainer.setBackgroundColor(0x80EBEBEB);
				startChatView.setImageResource(R.drawable.icon_qunliao2);
				startChatView.setVisibility(VISIBLE);
				indicatorView.setVisibility(GONE);
				break;
			case INDICATOR_COMMENT:
				// Comment rows pad the right side and indent the photo; their status labels are
				// filled later by setHomeworkState.
				viewContainer.setPadding(0, 0, res.getDimensionPixelSize(R.dimen.contact_item_padding_left), 0);
				((LinearLayout.LayoutParams) photoContainer.getLayoutParams()).leftMargin = res
						.getDimensionPixelSize(R.dimen.honework_class_item_indicator_width);
				break;

			default:
				indicatorView.setVisibility(GONE);
			}
		}
	}

	/**
	 * Only the types listed here react; for any other type the call changes neither checkMode nor
	 * any image. Group-chat and multi-choice rows swap the right check image, edit rows swap the
	 * indicator's compound drawable, and selected or guardian/teacher rows swap the left check
	 * image.
	 */
	public void setCheckMode(boolean check) {
		if (indicatorType == INDICATOR_EDIT || indicatorType == INDICATOR_CHAT_GROUP||indicatorType ==INDICATOR_MUTI_CHOICE) {
			final Resources res;
			if (indicatorView != null) {
				checkMode = check;
				// Checking clears portingCheck, so a later uncheck shows the plain unchecked box
				// instead of icon_xuan3.
				if(check) portingCheck=false;
				if (indicatorType == INDICATOR_CHAT_GROUP||indicatorType ==INDICATOR_MUTI_CHOICE) {
					if (check) {
						rightCheckView.setImageResource(R.drawable.checkbox_icon_check);
					} else {
						if (portingCheck) {
							rightCheckView.setImageResource(R.drawable.icon_xuan3);
						} else {
							rightCheckView.setImageResource(R.drawable.checkbox_icon_uncheck);
						}
					}
				} else {
					res = getResources();
					int indicatorSize = res.getDimensionPixelSize(R.dimen.contact_item_indicator_height);
					Drawable d;
					if (check) {
						d = res.getDrawable(R.drawable.checkbox_icon_check);
					} else {
						d = res.getDrawable(R.drawable.checkbox_icon_uncheck);
					}
					d.setBounds(0, 0, indicatorSize, indicatorSize);
					indicatorView.setCompoundDrawables(null, null, d, null);
				}
			}
		} else if (indicatorType == INDICATOR_SELECTED || indicatorType == INDICATOR_SELECT_GUARDIAN_OR_TEACHER) {
			if (leftCheckView != null) {
				checkMode = check;
				if (check) {
					leftCheckView.setImageResource(R.drawable.checkbox_icon_check);
				} else {
					leftCheckView.setImageResource(R.drawable.checkbox_icon_uncheck);
				}
			}
		}
	}


	public void setCheckListener(View.OnClickListener listener) {
		checkListener = listener;
	}

	/**
	 * The chat, call and unread-call icons take their listeners directly, so clicks on them bypass
	 * onClick; the tags let those listeners know which contact was tapped.
	 */
	public void setChatIconTag(ContactTag tag) {
		startChatView.setTag(tag);
	}

	public void setCallIconTag(ContactTag tag) {
		makeCallView.setTag(tag);
	}

	public void setChatIconListener(View.OnClickListener listener) {
		startChatView.setOnClickListener(listener);
	}

	public void setCallIconListener(View.OnClickListener listener) {
		makeCallView.setOnClickListener(listener);
	}
	
	public void setUnreadCallIconListener(View.OnClickListener listener) {
		unreadCallView.setOnClickListener(listener);
	}
	public void setUnreadCallIconIconTag(ContactTag tag) {
		unreadCallView.setTag(tag);
	}

	/**
	 * The same tag goes on all three check-capable views, since which one is clickable depends on
	 * the indicator type.
	 */
	public void setCheckTag(ContactTag tag) {
		if (indicatorView != null) {
			indicatorView.setTag(tag);
		}
		if (leftCheckView != null) {
			leftCheckView.setTag(tag);
		}
		if (rightCheckView != null) {
			rightCheckView.setTag(tag);
		}
	}

	/**
	 * The flag is inverted for activeView: an active contact hides it with INVISIBLE, keeping its
	 * space, and an inactive one shows it and also swaps the chat icon.
	 */
	public void setActive(boolean active) {
		if (activeView != null) {
			activeView.setVisibility(active ? INVISIBLE : VISIBLE);
		}
		if (!active) {
			startChatView.setImageResource(R.drawable.icon_liaotian2);
		}
	}

	public void setIsCurrentClass(boolean current) {
		isCurrentClass = current;
	}

	public void setAlert(boolean alerting) {
		if (alertView != null) {
			alertView.setVisibility(alerting ? VISIBLE : GONE);
		}
	}

	public void setAlertLeft(boolean alerting) {
		if (alertViewLeft != null) {
			alertViewLeft.setVisibility(alerting ? VISIBLE : GONE);
		}
	}

	/**
	 * Rotates the group arrows to 270 degrees when expanded and back to 0 when collapsed; other
	 * types ignore the call.
	 */
	public void setExpanded(boolean expanded) {
		switch (indicatorType) {
		case INDICATOR_CLASS_NAME:
			rightGroupIndicator.rotateTo(expanded ? 270 : 0, true);
			// falls through to the left indicator as well
		case INDICATOR_CHAT_GROUP:
			leftGroupIndicator.rotateTo(expanded ? 270 : 0, true);
			break;
		default:
			break;
		}
	}

	public void setPortingCheck(boolean result){
		portingCheck = result;
	}
	/**
	 * Reached only for views given this as listener in setIndicatorType. The toggle runs after the
	 * external listener and only if one is set, so without a listener the check image never
	 * changes on click.
	 */
	@Override
	public void onClick(View view) {
		if (view == indicatorView || view == leftCheckView || view == rightCheckView) {
			if (checkListener != null) {
				checkListener.onClick(view);
				setCheckMode(!checkMode);
			}
		}
	}

	public void setReadedState(boolean val) {
		this.readedState = val;
	}

	/**
	 * Does nothing unless the row is in comment mode. Marking states fill the right-side label and
	 * add a chevron; read states use the unread-call view and its label. Any other status falls
	 * back to readedState.
	 */
	public void setHomeworkState(int s) {
		if (indicatorType == INDICATOR_COMMENT) {
			Resources res = getResources();
			int indicatorSize = res.getDimensionPixelSize(R.dimen.contact_item_indicator_height);
			switch (s) {
			case ExercisesStatus.WAIT_MARK:
				rightTextView.setText(R.string.wait_mark);
				rightTextView.setTextColor(res.getColor(R.color.wait_mark_color));
				rightTextView.setVisibility(VISIBLE);
				((LinearLayout.LayoutParams) indicatorView.getLayoutParams()).rightMargin = 0;
				Drawable d = res.getDrawable(R.drawable.icon_chevron_right_big_green);
				d.setBounds(0, 0, indicatorSize, indicatorSize);
				indicatorView.setCompoundDrawables(null, null, d, null);
				break;
			case ExercisesStatus.MARKED:
				rightTextView.setText(R.string.already_marked);
				rightTextView.setTextColor(res.getColor(R.color.app_primary_color));
				rightTextView.setVisibility(VISIBLE);
				((LinearLayout.LayoutParams) indicatorView.getLayoutParams()).rightMargin = 0;
				Drawable d1 = res.getDrawable(R.drawable.icon_chevron_right_big_green);
				d1.setBounds(0, 0, indicatorSize, indicatorSize);
				indicatorView.setCompoundDrawables(null, null, d1, null);
				break;
			case ExercisesStatus.READED:
				unreadCallView.setVisibility(VISIBLE);
				readStateTextView.setText(R.string.readed);
				readStateTextView.setTextColor(res.getColor(R.color.text_gray));
				// When replies are disabled a read row drops the unread-call view's click listener
				// and hides the call icon while keeping its space. Re-enabling restores the icon
				// but not the listener, so setUnreadCallIconListener must be called again.
				if (!enableReply) {
					unreadCallView.setOnClickListener(null);
					readStateCallIcon.setVisibility(INVISIBLE);
				} else {
					readStateCallIcon.setVisibility(VISIBLE);
				}
				break;
			case ExercisesStatus.UNREAD:
				unreadCallView.setVisibility(VISIBLE);
				readStateTextView.setText(R.string.unread);
				readStateTextView.setTextColor(res.getColor(R.color.text_color_black1));
				readStateCallIcon.setVisibility(VISIBLE);
				break;
			default:
				if (readedState) {
					unreadCallView.setVisibility(GONE);
				} else {
					unreadCallView.setVisibility(VISIBLE);
				}
				break;
			}
		}
	}

	public void setEnableReply(boolean val) {
		this.enableReply = val;
	}

}
