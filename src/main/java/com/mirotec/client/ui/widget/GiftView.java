/*
 * A compound view that inflates gift_view into itself and shows one GiftItem's image, name and
 * coin price. setData fills the three child views, and setClickListener puts the listener on the
 * whole view. setGiftEnabled changes the enabled state of the icon and price only, leaving the
 * name and the view's clickability untouched.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.immanager.GiftItem;

public class GiftView extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;
    private TextView priceView;

    public GiftView(Context context) {
        this(context, null);
    }

    public GiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gift_view, this);
        iconView = (ImageView) findViewById(R.id.gift_img);
        nameView = (TextView) findViewById(R.id.gift_name);
        priceView = (TextView) findViewById(R.id.gift_price);
    }

    public void setData(GiftItem data) {
        nameView.setText(data.getName());
        // The coin count is followed directly by a fixed unit label, with no space between them.
        priceView.setText(data.getCoin() + "连枝币");
        iconView.setImageResource(data.getImageRes());
    }

    public void setClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setGiftEnabled(boolean enabled) {
        iconView.setEnabled(enabled);
        priceView.setEnabled(enabled);
    }
}
