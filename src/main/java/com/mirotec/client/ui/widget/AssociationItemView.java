/*
 * Builds a horizontal white list row in code: a square network photo, a single-line name that
 * takes all leftover width, and a grey rounded report button at the right end. Callers fill it
 * through setPicture and setNameWithSubtitle and attach an OnReportClickListener. The row handles
 * its own clicks and forwards only report taps, after copying the row's own tag onto the tapped
 * view so the listener can tell which row was meant. The name and item type fields are plain
 * storage that callers read back.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;

public class AssociationItemView extends LinearLayout implements View.OnClickListener {

    /** photo view **/
    private NetworkImageView imageView = null;
    /** name view **/
    private TextView nameView = null;
    private TextView reportView = null;
    /**
     * Holds the raw name passed to setNameWithSubtitle or setName, possibly null. It is not the
     * displayed text, and setting it does not refresh the view.
     */
    private String name = null;
    private int itemType = 16;

    /**
     * Receives taps on the report button; the view it gets carries the row's tag.
     */
    public interface OnReportClickListener {
        abstract public void onReportClick(View v);
    }

    private OnReportClickListener listener = null;

    public AssociationItemView(Context context) {
        // Only a Context constructor exists, so the row is built in code; the attribute set passed
        // on is null and initViews does not read it.
        super(context);
        initViews(context, null);
    }

    private void initViews(Context context, AttributeSet attrs) {

        LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        Resources r = getResources();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(containerLayoutParams);
        // Horizontal padding only; the height comes from the children, since the row wraps its
        // content.
        setPadding(r.getDimensionPixelSize(R.dimen.child_asso_item_container_padding), 0, r.getDimensionPixelSize(R.dimen.child_asso_item_container_padding), 0);
        setBackgroundColor(0xffffffff);

        // init photo view
        imageView = new NetworkImageView(context);
        // Width and height both use the same dimension, so the photo is square.
        LayoutParams imageViewLayoutParmas = new LayoutParams(r.getDimensionPixelSize(R.dimen.contact_item_photo_height), r.getDimensionPixelSize(R.dimen.contact_item_photo_height));
        imageViewLayoutParmas.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(imageViewLayoutParmas);
        // This is set after setLayoutParams, but the view holds this same params object, so the
        // margin still applies at layout.
        imageViewLayoutParmas.rightMargin = r.getDimensionPixelSize(R.dimen.child_asso_item_photo_margin);
        imageView.setCornerType(0);
        addView(imageView);

        // init name view
        nameView = new TextView(context);
        // Zero width with weight 1 makes the name fill whatever width the photo and report button
        // leave.
        LayoutParams nameViewLayoutParams = new LayoutParams(0, r.getDimensionPixelSize(R.dimen.child_asso_item_name_height), 1);
        nameView.setLayoutParams(nameViewLayoutParams);
        nameViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        nameView.setSingleLine(true);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        // The size is given in raw pixels because getDimensionPixelSize has already converted it;
        // the default sp unit would scale it a second time.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.contact_item_name_text_size));
        nameView.setTextColor(r.getColor(R.color.contact_family_class_item_class_name_text_color));
        addView(nameView);

        // report
        reportView = new TextView(context);
        LayoutParams reportViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, r.getDimensionPixelSize(R.dimen.contact_item_indicator_container_height));
        reportViewLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        reportView.setLayoutParams(reportViewLayoutParams);
        reportView.setGravity(Gravity.CENTER_VERTICAL);
        reportView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.contact_item_indicator_text_size));
        int padding = getResources().getDimensionPixelSize(R.dimen.child_asso_item_report_padding);
        reportView.setPadding(padding, padding, padding, padding);
        reportView.setTextColor(Color.WHITE);
        reportView.setBackgroundResource(R.drawable.shape_widget_background_round_grey);
        reportView.setText(R.string.report_error);
        // The row itself handles the click; see onClick.
        reportView.setOnClickListener(this);
        addView(reportView);
    }

    /**
     * @param path image path for the photo view
     */
    public void setPicture(String path) {
        if (imageView != null) {
            imageView.setImagePath(path);
        }
    }

    /**
     * Sets the name, followed by the subtitle in parentheses if one is given.
     *
     * @param name
     * @param subtitle
     */
    public void setNameWithSubtitle(String name, String subtitle) {
        // The raw name is stored before null is replaced with an empty string, so getName can
        // return null while the view shows nothing. A null or empty subtitle shows the plain name.
        // Otherwise the subtitle is wrapped as " (subtitle)" and only that suffix is recoloured:
        // name "Room" with subtitle "A1" gives "Room (A1)", with the span from 4 to 9.
        if (nameView != null) {
            this.name = name;
            boolean hasSuffix = false;
            if (subtitle != null && !subtitle.isEmpty()) {
                subtitle = " (" + subtitle + ")";
                hasSuffix = true;
            }

            if (name == null) {
                name = "";
            }

            if (hasSuffix) {
                SpannableString string = new SpannableString(name + subtitle);
                ForegroundColorSpan numberSpan = new ForegroundColorSpan(getResources().getColor(R.color.contact_family_class_item_text_color));
                string.setSpan(numberSpan, name.length(), name.length() + subtitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameView.setText(string);
            } else {
                nameView.setText(name);
            }
        }
    }

    public OnReportClickListener getListener() {
        return listener;
    }

    public void setListener(OnReportClickListener listener) {
        this.listener = listener;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    /**
     * Updates only the stored name; the name view keeps its current text.
     */
    public void setName(String name) {
        this.name = name;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored, as are report taps when no listener is set.
        if (v == reportView) {
            if (listener != null) {
                // Copies the row's tag onto the button so the listener can read it from the view
                // it receives.
                v.setTag(getTag());
                listener.onReportClick(v);
            }
        }
    }
}
