/*
 * Feeds a list of FeedItem rows, each either a blackboard entry or a growth-record entry with
 * text, submitter, date header, mark tag, picture grid and optional voice clip. getView inflates
 * one row layout that holds both forms, toggles which one is visible, and binds the record form
 * from the item and the row before it. Clicks on the delete, play and mark views go through
 * TreeHouseActionListener, which forwards them to the fragment cast to TreeHouseFragment2. For
 * playback it also updates the shared playingPosition, which getView reads to choose the play or
 * stop icon.
 */
package com.mirotec.client.framework.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.ui.home.TreeHouseFragment2;
import com.mirotec.client.ui.widget.FeedItem;
import com.mirotec.client.ui.widget.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class TreeHouseAdapter2 extends BaseAdapter {
    LayoutInflater inflater = null;
    private Activity activity;
    private ArrayList<FeedItem> items;
    /**
     * Position of the row whose voice clip is playing, or -1 when none is; written by the play
     * click handler and by setSelectedPosition.
     */
    private int playingPosition = -1;
    /**
     * Must be a TreeHouseFragment2, because every click handler casts it to that type.
     */
    private Fragment fragment;
    /**
     * Replaced with a new instance on each record-row bind, so it refers to the grid of the most
     * recently bound row.
     */
    private PictureGridAdapter2 photoAdapter;
    private DisplayImageOptions displayOptions;

    public TreeHouseAdapter2(Activity activity, ArrayList<FeedItem> items, Fragment fragment) {
        super();
        this.activity = activity;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
        this.fragment = fragment;

        // The headbg drawable is shown while loading, for an empty URI and on failure; images are
        // scaled exactly, cached in memory and on disk, follow EXIF orientation and are drawn with
        // a corner radius of 200.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headbg)
                .showImageForEmptyUri(R.drawable.headbg).showImageOnFail(R.drawable.headbg)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .build();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {

        return getItemAt(position);
    }

    public FeedItem getItemAt(int position) {
        // Returns null for a null or empty list; for any other list an out-of-range position
        // throws from the list.
        return items == null || items.size() == 0 ? null : items.get(position);
    }

    /**
     * Returns the row's month, or "" when position is outside 0 to getCount() - 1.
     */
    private String getMonthAt(int position) {
        return position >= 0 && (position < getCount()) ? items.get(position).getMonth() : "";
    }

    /**
     * Returns the row's day as its date, or "" when position is outside 0 to getCount() - 1.
     */
    private String getDateAt(int position) {
        return position >= 0 && (position < getCount()) ? items.get(position).getDay() : "";
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TreeHouseViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tree_house_list_item, parent, false);
            holder = new TreeHouseViewHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.tree_house_list_item_container);
            holder.contentText = (TextView) convertView.findViewById(R.id.tree_house_list_item_content_text);
            holder.date = (TextView) convertView.findViewById(R.id.tree_house_list_item_date);
            holder.month = (TextView) convertView.findViewById(R.id.tree_house_list_item_month);
            holder.submitTime = (TextView) convertView.findViewById(R.id.tree_house_list_item_submit_time);
            holder.submitterName = (TextView) convertView.findViewById(R.id.tree_house_list_item_submiter_name);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.tree_house_list_item_delete_record);
            holder.addMark = (TextView) convertView.findViewById(R.id.tree_house_list_item_add_mark);
            holder.addMarkType = (TextView) convertView.findViewById(R.id.tree_house_list_item_add_mark_type);
            holder.imageList = (NoScrollGridView) convertView.findViewById(R.id.tree_house_list_item_image_list);
            holder.markIcon = (ImageView) convertView.findViewById(R.id.tree_house_list_item_mark_icon);
            holder.voiceContainer = (LinearLayout) convertView.findViewById(R.id.treehouse_list_voice_container);
            holder.recordTime = (TextView) convertView.findViewById(R.id.treehouse_record_time);
            holder.playButton = (ImageView) convertView.findViewById(R.id.treehouse_record_play);
            holder.blackboardView = convertView.findViewById(R.id.tree_house_blackboard_view);
            holder.childName = (TextView) convertView.findViewById(R.id.tree_house_child_name); // 小孩名字
            holder.userPhoto = (ImageView) convertView.findViewById(R.id.tree_house_user_photo); // 小孩头像
            holder.galleryContainer = (LinearLayout) convertView.findViewById(R.id.tree_house_galary_container); // 相册按钮
            holder.galleryLogo = (ImageButton) convertView.findViewById(R.id.tree_house_galary_logo); // 相册图标

            convertView.setTag(holder);
        } else {
            holder = (TreeHouseViewHolder) convertView.getTag();
        }

        FeedItem item = getItemAt(position);

        // Both forms live in the same inflated row, so each bind sets both visibilities to avoid
        // showing the form a recycled row had before.
        if (item.getItemType() == 1) { // blackboard
            holder.container.setVisibility(View.GONE);
            holder.blackboardView.setVisibility(View.VISIBLE);
        } else {  // 成长记录
            holder.container.setVisibility(View.VISIBLE);
            holder.blackboardView.setVisibility(View.GONE);

            // Each record row gets its own picture adapter so its grid shows this item's pictures
            // and comment info.
            photoAdapter = new PictureGridAdapter2(activity, fragment);

            holder.contentText.setText(item.getContent());
            holder.submitterName.setText(item.getSubmitterName());
            holder.submitTime.setText(item.getSubmitTime());
            // A non-empty mark shows the underlined mark name with its icon. Without one, the top
            // item shows the underlined add_grow_mark prompt and other items hide the tag but keep
            // its space.
            if (item.getMarkType() != null && !item.getMarkType().isEmpty()) {
                holder.addMarkType.setVisibility(View.VISIBLE);
                holder.addMarkType.setText(Html.fromHtml("<u>" + item.getMarkType() + "</u>"));
                holder.markIcon.setVisibility(View.VISIBLE);
            } else {
                holder.markIcon.setVisibility(View.INVISIBLE);
                if (item.isTop()) {
                    holder.addMarkType.setVisibility(View.VISIBLE);
                    holder.addMarkType.setText(Html.fromHtml("<u>" + activity.getResources().getString(R.string.add_grow_mark) + "</u>"));
                } else {
                    holder.addMarkType.setVisibility(View.INVISIBLE);
                }
            }
            // Only top items get a click handler on the tag; clearing it for the others stops a
            // recycled row from keeping the handler of an earlier position.
            if (item.isTop()) {
                holder.addMarkType.setOnClickListener(new TreeHouseActionListener(position));
            } else {
                holder.addMarkType.setOnClickListener(null);
            }

            holder.imageList.setAdapter(photoAdapter);
            List<PictureInfo> list = item.getPictures();
            photoAdapter.setPictures(list);
            photoAdapter.setCommentInfo(item);

            // Hide the date header when the previous item has the same date
            if (item.getMonth() != null && item.getDay() != null
                    && getDateAt(position - 1) != null && item.getMonth().equals(getMonthAt(position - 1)) &&
                    getDateAt(position - 1).equals(item.getDay())) {
                // When rows 4 and 5 both have month 5 and day 12, row 5's labels are blanked. For
                // row 0 the previous month and day come back as "" from the range guard, so its
                // header is kept unless its own month and day are empty strings.
                holder.date.setText("");
                holder.month.setText("");
            } else {
                if (item.getDay() != null) {
                    holder.date.setText(item.getDay());
                } else {
                    holder.date.setText("");
                }

                if (item.getMonth() != null) {
                    // The month label is the month followed by the date_month string.
                    holder.month.setText(item.getMonth() + activity.getResources().getString(R.string.date_month));
                } else {
                    holder.month.setText("");
                }
            }

            // Only the top item gets a visible delete button with a handler.
            if (item.isTop()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(new TreeHouseActionListener(position));
            } else {
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }

            if (item.getVoiceId() != 0) {
                holder.voiceContainer.setVisibility(View.VISIBLE);
                // The length is shown with a trailing apostrophe; 15 becomes 15'.
                holder.recordTime.setText(item.getVoiceLength() + "'");

                // The icon reflects playingPosition at bind time, so it changes only when the row
                // is redrawn.
                if (position == playingPosition) {
                    holder.playButton.setImageResource(R.drawable.stop_btn);
                } else {
                    holder.playButton.setImageResource(R.drawable.play_btn);
                }

                holder.playButton.setOnClickListener(new TreeHouseActionListener(position));
            } else {
                holder.voiceContainer.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    public void setItems(ArrayList<FeedItem> items) {
        // Does not notify observers; the caller must refresh the list.
        this.items = items;
    }

    /**
     * Lets the host set the playing row directly; passing -1 makes every row show the play icon on
     * its next redraw.
     */
    public void setSelectedPosition(int pos) {
        playingPosition = pos;
    }

    public int getSelectedPosition() {
        return playingPosition;
    }

    /**
     * One instance is made per bound view and holds the position it was created for; onClick
     * branches on the clicked view's id, so one class serves the delete, play and mark views.
     */
    private class TreeHouseActionListener implements View.OnClickListener {
        private int position;

        public TreeHouseActionListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tree_house_list_item_delete_record:
                    ((TreeHouseFragment2) fragment).showDeleteDiaryDialog(position);
                    break;

                case R.id.treehouse_record_play:
                    // If nothing is playing, this clip starts. Clicking the playing row stops it
                    // and resets to -1, and clicking another row switches to that row. With row 2
                    // playing, clicking row 5 sets playingPosition to 5 and calls
                    // togglePlayVoice(5).
                    if (playingPosition == -1) {
                        playingPosition = position;
                        ((TreeHouseFragment2) fragment).playVoice(position);
                    } else if (playingPosition == position) {
                        playingPosition = -1;
                        ((TreeHouseFragment2) fragment).stopVoice();
                    } else {
                        playingPosition = position;
                        ((TreeHouseFragment2) fragment).togglePlayVoice(position);
                    }
                    break;

                case R.id.tree_house_list_item_add_mark_type:

                    // An existing mark opens the delete-mark dialog; otherwise the tag picker
                    // opens with 1/0 flags for pictures, text and voice.
                    if (getItemAt(position).getMarkType() != null && !getItemAt(position).getMarkType().isEmpty()) {
                        ((TreeHouseFragment2) fragment).showDeleteMarkDialog(position);
                    } else {
                        boolean hasImage = false;

                        // A row counts as having an image when its picture list is non-null with
                        // at least one entry.
                        if (getItemAt(position).getPictures() != null && getItemAt(position).getPictures().size() >= 1) {
                            hasImage = true;
                        }

                        boolean hasTextTitle = false;

                        // Only the exact empty string counts as no text, so a null content is
                        // treated as text.
                        if (!("".equals(getItemAt(position).getContent()))) {
                            hasTextTitle = true;
                        }

                        boolean hasVoice = false;

                        if (getItemAt(position).getVoiceId() != 0) {
                            hasVoice = true;
                        }

                        ((TreeHouseFragment2) fragment).showTagPicker(hasImage ? 1 : 0, hasTextTitle ? 1 : 0, hasVoice ? 1 : 0, position);
                    }

                    break;


            }
        }

    }

    /**
     * Caches the row's child views, found once per inflation, for both the record and blackboard
     * forms.
     */
    static class TreeHouseViewHolder {
        public LinearLayout container;
        public TextView contentText;
        public TextView date;
        public TextView month;
        public TextView submitTime;
        public TextView submitterName;
        public ImageView deleteButton;
        public TextView addMark;
        public TextView addMarkType;
        public ImageView markIcon;
        public NoScrollGridView imageList;
        public LinearLayout voiceContainer;
        public TextView recordTime;
        public ImageView playButton;
        public View blackboardView;
        public ImageView userPhoto;
        public TextView childName;
        public LinearLayout galleryContainer;
        public ImageButton galleryLogo;
    }

}
