/*
 * Holds the child views of one chat list row so an adapter can reuse them, and offers
 * findViewCached, which remembers findViewById results per row view.
 */
package com.mirotec.client.framework.im.chat;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirotec.client.ui.widget.ImageProgressView;

public class ViewHolder {
	
	public TextView text;// 文字、时长或百分比
	public LinearLayout giftContent; // 礼物布局
	public ImageProgressView uploadProgress;// 图片上传进度
	public ProgressBar progressBar; //上传进度
	public ImageView image;
	public ImageView avatar;
	public ImageView statusIcon;
	public ImageView expression;
	public ImageView unreadVoice; //语音未读标示
	public TextView  userName;		//发送者名字
	
	
    /**
     * Caches lookups in a SparseArray stored as the row view's tag and keyed by view id: the first
     * call for an id searches the view tree, later calls read the cache. The tag must be unset or
     * already hold this array, or the cast fails.
     */
    @SuppressWarnings("unchecked")
	public static <T extends View> T findViewCached(View view, int i) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }

        View childView = viewHolder.get(i);
        if (childView == null) {
            childView = view.findViewById(i);
            viewHolder.put(i, childView);
        }

        return (T) childView;
    }
}
