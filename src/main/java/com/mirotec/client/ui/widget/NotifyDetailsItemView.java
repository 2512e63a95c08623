/*
 * A RelativeLayout row for one notification detail that tracks whether its voice clip is playing
 * and swaps the play icon between an animation and a still frame. A click on the voice container
 * flips that state and is then handed to the listener set with setListener.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.object.NotifyDetailsContentItem;

public class NotifyDetailsItemView extends RelativeLayout implements View.OnClickListener
{
	private boolean selected = false;

	private TextView titleView = null;
	private ImageView avatarView = null;
	private ImageView playIconView = null;
	private TextView timeView = null;
	private PictureGridView pictureGrid = null;
	private NotifyDetailsContentItem content = null;
	private View.OnClickListener clickListener = null;
	/**
	 * Mirrors the icon's state and changes only while playIconView is present.
	 */
	private boolean playing = false;

	public NotifyDetailsItemView(Context context) {
		super(context);
	}

	public NotifyDetailsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotifyDetailsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NotifyDetailsItemView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public void setPlayStatus(boolean isPlay){
		
		// With no play icon the call does nothing, and the playing flag is left unchanged as well.
		if(playIconView != null){
			playing = isPlay;

			if(isPlay){
        		playIconView.setImageResource(R.anim.voice_play_animation);
				// The image set just above is read back as an AnimationDrawable and started, since
				// the animation does not run on its own.
				AnimationDrawable drawable = (AnimationDrawable) playIconView.getDrawable();
				drawable.start();
			}
			else{
				playIconView.setImageResource(R.drawable.voice_play_1);
			}
		}
	}
	
	
	public void setListener(View.OnClickListener clickListener){

		this.clickListener = clickListener;
	}

	@Override
    public void onClick(View view) {
        

		if(view.getId() == R.id.voice_container){
			if(clickListener != null){
				// The state is flipped before the listener runs, and only when a listener is set;
				// clicks on any other id are ignored.
				setPlayStatus(playing == false);
				clickListener.onClick(view);
			}
		}
    }
	
	
}
