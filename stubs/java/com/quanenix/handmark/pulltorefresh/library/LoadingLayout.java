// Replacement for the relocated Android-PullToRefresh library: the header or footer shown while pulling and refreshing.
package com.quanenix.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Only text labels show here, with no arrow image, progress spinner or animation, which the
 * library's header and footer have.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final TextView label;
    private final TextView subLabel;
    /**
     * The labels are fixed English text here, where the library reads them from string resources.
     */
    private CharSequence pullLabel = "Pull to refresh...";
    private CharSequence releaseLabel = "Release to refresh...";
    private CharSequence refreshingLabel = "Loading...";

    public LoadingLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        label = new TextView(context);
        subLabel = new TextView(context);
        subLabel.setVisibility(GONE);
        addView(label);
        addView(subLabel);
        setVisibility(GONE);
    }

    /** Shows the pull at the given height; past the threshold it tells to release. */
    void pull(int height, boolean releaseToRefresh) {
        setVisibility(VISIBLE);
        label.setText(releaseToRefresh ? releaseLabel : pullLabel);
        setHeight(height);
    }

    void refreshing(int height) {
        setVisibility(VISIBLE);
        label.setText(refreshingLabel);
        setHeight(height);
    }

    void reset() {
        setVisibility(GONE);
        label.setText(pullLabel);
    }

    CharSequence getText() {
        return label.getText();
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    public void setLastUpdatedLabel(CharSequence text) {
        subLabel.setText(text);
        subLabel.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setPullLabel(CharSequence text) {
        pullLabel = text;
    }

    public void setRefreshingLabel(CharSequence text) {
        refreshingLabel = text;
    }

    public void setReleaseLabel(CharSequence text) {
        releaseLabel = text;
    }
}
