/*
 * Backs a list of message search results, where each row shows the sender's name and round avatar,
 * the message text and a formatted time. The list comes from the constructor or from setData,
 * which asks the view to redraw. getView reuses rows through a view holder stored in the tag, and
 * it picks the shown party from the message's direction and chat type.
 */
package com.mirotec.client.framework.im.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.database.im.Messages;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

@SuppressLint("InflateParams")
public class SearchResultAdapter extends BaseAdapter {
	private Context context = null;
	private List<Messages> messages = null;
	private DisplayImageOptions displayOptions;
	
	/**
	 * The list is cast to Messages without a check, so a list of another type fails only when
	 * getView casts an item.
	 */
	public SearchResultAdapter(Context ctx, List<?> list) {
		context = ctx;
		messages = (List<Messages>) list;
		// Every avatar shares these options: the headbg placeholder while loading, for an empty
		// URI and on failure, memory and disk caching, and a 200 px corner radius so the image
		// looks round.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headbg)
				.showImageForEmptyUri(R.drawable.headbg)
				.showImageOnFail(R.drawable.headbg).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();
	}
	
	/**
	 * Replaces the backing list reference and triggers a redraw, and a null list shows no rows.
	 */
	public void setData(List<?> list) {
		messages = (List<Messages>) list;
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter works before any data arrives.
		if (messages != null) {
			return messages.size();
		}
		
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (messages != null) {
			return messages.get(position);
		}
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever setData reorders the list.
		return position;
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Messages message = (Messages) getItem(position);
		SearchResultViewHolder holder = null;
		// Only a freshly inflated row looks up its child views, and a recycled row reuses the
		// holder in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_item_msg_search_result, parent, false);
			holder = new SearchResultViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.txt_name);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.txt_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.txt_time);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
			convertView.setTag(holder);
		} else {
			holder = (SearchResultViewHolder) convertView.getTag();
		}
		
		if (message != null) {
			// Direction 0 rows take their name and avatar from a contact, and any other direction
			// shows the user's own label and photo.
			if (message.getDirect() == 0) {
				int from;
				// For chat type 2 the sender is the from-contact, so type 2 with from 15 shows
				// contact 15; any other type uses the opposite party's id.
				if (message.getChat_type() == 2) {
					from = message.getFrom_contact_id();
				} else {
					from = message.getOpposite_id();
				}
				
				// The teacher flag selects which registry lookup supplies both the name and the
				// avatar.
				boolean isSpecial = ContactRegistry.hasTeacher(from);
				String name = ContactRegistry.getTeacherOrParentName(from, isSpecial);
				holder.titleView.setText(name);
				ImageLoader.getInstance().displayImage(
						ContactRegistry.getAvatar(from, isSpecial),
						holder.avatarView, displayOptions);
			} else {
				holder.titleView.setText(R.string.my_own);
				ImageLoader.getInstance().displayImage(
						ContactRegistry.getMyPhoto(),
						holder.avatarView, displayOptions);
			}
			
			holder.contentView.setText(message.getContent());
			holder.timeView.setText(ChatHelper.formatMessageTime(message
					.getDate()));
		}
		
		return convertView;
	}

	/**
	 * Holds a row's four child views, so a recycled row skips findViewById.
	 */
	static final class SearchResultViewHolder {
		TextView titleView;
		TextView contentView;
		TextView timeView;
		ImageView avatarView;
	}

}
