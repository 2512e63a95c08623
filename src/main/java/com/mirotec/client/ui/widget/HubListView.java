/*
 * A ListView whose optional header depends on the hub type. Type 0 adds a blackboard header with
 * an album button, type 1 adds a tree-house header with the child's name, photo and a gallery
 * link, and any other value adds none. Header clicks go to a HubHeaderActionListener, and a
 * new-message banner can be inflated into the header on demand. Because the header takes list
 * position 0, performItemClick shifts positions so item listeners receive indexes that count data
 * rows only.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.family.R;

public class HubListView extends ListView implements View.OnClickListener {
    private int hubType = -1;
    private boolean hasHeader = false;
    private HubHeaderActionListener headerActionListener = null;

    private View headerView = null;
    private View newMessageView = null;
    private NetworkImageView newMessageIcon = null;
    private TextView newMessageText = null;
    private ImageView albumButton = null;
    private TextView blackboardText = null;
    private ImageView applicationButton = null;
    private ImageView applicationIcon = null;
    private TextView childName = null;
    private TextView galleryText = null;
    private NetworkImageView childPhoto = null;

    public HubListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the window background colour as the cache hint, so scrolling edges fade into the
        // same colour as the background.
        setCacheColorHint(getResources().getColor(R.color.window_background_color));
    }

    public int getHubType() {
        return hubType;
    }

    public void setHubType(int hubType) {
        this.hubType = hubType;
        // The header is built only on the first call that finds no header; later calls change
        // hubType but keep the existing header.
        inflateHeader(hubType);
    }

    public void inflateHeader(int hubType) {
        if (headerView != null) {
            return;
        }

        switch (hubType) {
            case 0:
                // hasHeader is set before addHeaderView, so the override below adds the header as
                // non-selectable.
                hasHeader = true;
                headerView = LayoutInflater.from(
                        getContext()).inflate(R.layout.hub_header_blackboard, null);
                blackboardText = (TextView) headerView
                        .findViewById(R.id.classzone_blackboard_text);
                albumButton = (ImageView) headerView.findViewById(R.id.classzone_class_album);
                albumButton.setOnClickListener(this);
                applicationButton = (ImageView) headerView
                        .findViewById(R.id.classzone_class_application);
                applicationButton.setVisibility(View.GONE);
                this.addHeaderView(headerView);
                break;
            case 1:
                hasHeader = true;
                headerView = LayoutInflater.from(
                        getContext()).inflate(R.layout.hub_header_tree_house, null);
                childName = (TextView) headerView.findViewById(R.id.tree_house_child_name);
                galleryText = (TextView) headerView.findViewById(R.id.tree_house_galary);
                childPhoto = (NetworkImageView) headerView.findViewById(R.id.tree_house_user_photo);
                galleryText.setOnClickListener(this);
                this.addHeaderView(headerView);
                break;
        }
    }

    public void showNewMessage(int count, String iconUrl) {

        if (newMessageView == null) {
            // Needs a type 0 or 1 header that contains the stub. A ViewStub can be inflated only
            // once, so the inflated banner and its children are cached and reused on later calls.
            ViewStub stub = (ViewStub) headerView.findViewById(R.id.new_message_view_stub);
            newMessageView = stub.inflate();
            newMessageIcon = (NetworkImageView) newMessageView.findViewById(R.id.content_icon);
            newMessageText = (TextView) newMessageView.findViewById(R.id.content_text);
        }

        newMessageView.setVisibility(View.VISIBLE);
        newMessageView.setOnClickListener(this);
        // A null URL keeps whatever icon was shown before.
        if (iconUrl != null) {
            newMessageIcon.setImagePath(iconUrl);
        }
        newMessageText.setText(getContext().getResources().getString(
                R.string.n_piece_of_new_message, count));
    }

    public void hideNewMessage() {
        if (newMessageView != null) {
            newMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * The header setters check for null because each field exists in only one header kind; for the
     * other kind, or with no header, they do nothing.
     */
    public void setBlackboardText(String text) {
        if (blackboardText != null) {
            blackboardText.setText(text);
        }
    }

    public void setChildName(String childName) {
        if (this.childName != null) {
            this.childName.setText(childName);
        }
    }

    public void setChildPhoto(String photoPath) {
        if (childPhoto != null) {
            childPhoto.setImagePath(photoPath);
        }
    }

    public HubHeaderActionListener getHeaderActionListener() {
        return headerActionListener;
    }

    public void setHeaderActionListener(HubHeaderActionListener headerActionListener) {
        this.headerActionListener = headerActionListener;
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        // Ignores the caller's isSelectable: headers added once hasHeader is set are not
        // selectable, and any added before that are.
        super.addHeaderView(v, data, !hasHeader);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // With a header, the first data row is list position 1, so it reaches item listeners as 0;
        // a click on position 4 is reported as 3.
        return super.performItemClick(view, hasHeader ? position - 1 : position, id);
    }

    @Override
    public void onClick(View v) {
        if (headerActionListener == null) {
            return;
        }

        // Album and gallery share one callback, since a given header has only one of them.
        switch (v.getId()) {
            case R.id.classzone_class_album:
            case R.id.tree_house_galary:
                headerActionListener.onAlbumClick();
                break;
            case R.id.classzone_class_application:
                headerActionListener.onApplicationClick();
                break;
        }

        // The banner is matched by identity rather than by id, after the switch.
        if (v == newMessageView) {
            headerActionListener.onNewMessageClick();
        }
    }

    public interface HubHeaderActionListener {
        public void onNewMessageClick();

        public void onAlbumClick();

        public void onApplicationClick();
    }
}
