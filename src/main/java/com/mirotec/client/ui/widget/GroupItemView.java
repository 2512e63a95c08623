/*
 * A list row that can take one of two layouts: a group row or a homework-class row with colored
 * counts. setType inflates the chosen layout into this view and keeps references to its children.
 * Each setter then writes to its child, and most skip quietly when the current layout lacks that
 * child. setType must run before the other setters, or every reference is still null.
 */
package com.mirotec.client.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;

/**
 * The four-argument constructor uses a View constructor from API 21, and this annotation
 * suppresses the lint check for it.
 */
@SuppressLint("NewApi")
public class GroupItemView extends LinearLayout{

    private Context context;
    // 0: group item layout; 1: homework class item layout
    private int type;
    
    private NetworkImageView photoView = null;
    private TextView className = null;
    private TextView schoolName = null;
    private TextView summary = null;
    private TextView sendCountView = null;
    private TextView replyCountView = null;
    private TextView markCountView = null;
    private TextView readCountView = null;
    private ImageView chatIcon = null;
    private ImageView remindIcon = null;
    private View alertView = null;
    private RotateImageView groupIndicator = null;
    private boolean enableReply = false;
    
    public GroupItemView(Context context) {
        super(context);
        this.context = context;
    }

    public GroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GroupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public GroupItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }
    
    public void setType(int type) {
        this.type = type;
        // The layout is added into this view on each call, so the rest of the code expects a
        // single call per view.
        inflateItems();
    }
    
    private void inflateItems() {
        switch(type) {
            case 0:
                // Type 0 has no count views, remind icon, alert view or indicator; setters for
                // those do nothing on this layout.
                inflate(context, R.layout.group_item_view, this);
                
                photoView = (NetworkImageView) findViewById(R.id.photo_view);
                photoView.setCornerType(0);
                className = (TextView) findViewById(R.id.class_name);
                schoolName = (TextView) findViewById(R.id.school_name);
                summary = (TextView) findViewById(R.id.summary);
                chatIcon = (ImageView) findViewById(R.id.start_chat);
                
                break;
            case 1:
                inflate(context, R.layout.homework_class_item_view, this);
                photoView = (NetworkImageView) findViewById(R.id.photo_view);
                photoView.setCornerType(0);
                className = (TextView) findViewById(R.id.class_name);
                sendCountView = (TextView) findViewById(R.id.txt_send_count);
                replyCountView = (TextView) findViewById(R.id.txt_reply_count);
                markCountView = (TextView) findViewById(R.id.txt_mark_count);
                readCountView = (TextView) findViewById(R.id.txt_read_count);
                remindIcon = (ImageView) findViewById(R.id.send_remind);
                alertView = findViewById(R.id.alert_view);
                groupIndicator = (RotateImageView) findViewById(R.id.left_group_indicator);
                break;
        }
    }
    
    public void setGroupPhoto(String photoPath) {
        // A null or empty path leaves whatever image the view already shows.
        if(photoView != null && !TextUtils.isEmpty(photoPath)) {
            photoView.setImagePath(photoPath);
        }
    }
    
    public void setClassName(String theClassName) {
        if(className != null) {
            className.setText(theClassName);
        }
    }
    
    public void setSchoolName(String txt) {
        if(schoolName != null) {
            schoolName.setText(txt);
        }
    }
    
    public void setSummary(String txt) {
        if(summary != null) {
            summary.setText(txt);
        }
    }
    
    public void setChatIconClickListener(OnClickListener listener) {
        if(chatIcon != null) {
            chatIcon.setOnClickListener(listener);
        }
    }
    
    public void setChatIconTag(Object tag) {
        if(chatIcon != null) {
            chatIcon.setTag(tag);
        }
    }
    
    public void setRemindIconClickListener(OnClickListener listener) {
        if(remindIcon != null) {
            remindIcon.setOnClickListener(listener);
        }
    }
    
    public void setRemindIconTag(Object tag) {
        if(remindIcon != null) {
            remindIcon.setTag(tag);
        }
    }
    
    public void setSendCount(int count) {
        if(sendCountView != null) {
            setCountText(sendCountView, R.string.send_count, count);
        }
    }
    
    public void setReplyCount(int count) {
        if(replyCountView != null) {
            setCountText(replyCountView, R.string.reply_count, count);
        }
    }
    
    public void setMarkCount(int count) {
        if(markCountView != null) {
            setCountText(markCountView, R.string.mark_count, count);
        }
    }
    
    public void setReadCount(int count) {
        if(readCountView != null) {
            setCountText(readCountView, R.string.read_count, count);
        }
    }
    
    public void setAlert(boolean alert) {
        if(alertView != null) {
            alertView.setVisibility(alert ? VISIBLE : GONE);
        }
    }
    
    /**
     * This colors only the number inside the formatted string. The begin index is where "%d" sits,
     * and the end index adds the length of the count's decimal text. For example, a count of 125
     * adds 3, so the span covers those 3 digits; -7 adds 2, which includes the sign. The string
     * must contain "%d", and no other format argument may come before it, or the offsets miss the
     * number.
     */
    private void setCountText(TextView textView, int stringId, int count) {
        String tmp = context.getResources().getString(stringId);
        int begin = tmp.indexOf("%d");
        int end = begin + (tmp + count).length() - tmp.length();
        
        SpannableString span = new SpannableString(context.getResources().getString(stringId, count));
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_primary_color)), begin, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(span);
    }
    
    public void setExpanded(boolean expand) {
        // Only type 1 has an indicator. It turns to 270 when expanded and back to 0 when
        // collapsed; other types ignore the call.
        switch(type){
            case 1:
                groupIndicator.rotateTo(expand?270:0, true);
                break;
        }
    }
    

    /**
     * Unlike the other setters, this has no null checks, so it needs the type 1 layout. It only
     * hides views: enabling reply hides the read count, and disabling it hides the remind icon,
     * reply count and mark count. Nothing here makes those views visible again.
     */
    public void setEnableReply(boolean enableReply) {
        this.enableReply=enableReply;
        if(this.enableReply){
            readCountView.setVisibility(View.GONE);
        }else{
            remindIcon.setVisibility(View.GONE);
            replyCountView.setVisibility(View.GONE);
            markCountView.setVisibility(View.GONE);
        }
    }

    public void setCanRemind(boolean canRemind) {
        if(remindIcon != null) {
            // Half alpha only dims the icon. Its click listener still fires, so callers must check
            // whether reminding is allowed.
            remindIcon.setAlpha(canRemind ? 1.f : 0.5f);
        }
    }
    
}
