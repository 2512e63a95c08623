/*
 * Feeds a grid of application tiles, each showing a network-loaded icon, a name and an alert
 * badge, from a list of ApplicationBoxGridViewItem. getView inflates a tile once per recycled view
 * and sizes it from the host GridView's column width through initViews and getColumnWidth. It
 * keeps the tile's child views in a holder, and bindItem then fills that holder for the requested
 * position. setApplications replaces the whole list and triggers a redraw.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.object.ApplicationBoxGridViewItem;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ApplicationBoxAdapter extends BaseContextAdapter {
    private List<ApplicationBoxGridViewItem> applications = new ArrayList<ApplicationBoxGridViewItem>();
    /**
     * Used only to read the column width for sizing; it may be null, and then tiles are sized from
     * a width of 0.
     */
    private final GridView gridView;


    /**
     * The list is used as given and must not be null when the grid asks for its count; unlike
     * setApplications, the constructor does not notify observers.
     */
    public ApplicationBoxAdapter(Context context, GridView gridView, List<ApplicationBoxGridViewItem> applications) {
        super(context);
        this.gridView = gridView;
        this.applications = applications;
    }

    public void setApplications(List<ApplicationBoxGridViewItem> applications) {
        this.applications = applications;
        // Swapping the reference alone would not redraw; the notification makes the grid query
        // getCount and getView again.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return applications.size();
    }

    @Override
    public Object getItem(int position) {
        return getApplicationAt(position);
    }

    public ApplicationBoxGridViewItem getApplicationAt(int position) {
        return applications.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApplicationBoxViewHolder viewHolder;
        // Sizing happens only here, when a tile is first inflated, so a recycled tile keeps the
        // sizes computed when it was created.
        if (convertView == null) {
            viewHolder = new ApplicationBoxViewHolder();
            convertView = inflater.inflate(R.layout.grid_view_item, parent, false);
            initViews(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ApplicationBoxViewHolder) convertView.getTag();
        }
        bindItem(viewHolder, position);
        return convertView;
    }

    private void initViews(View view, ApplicationBoxViewHolder viewHolder) {
        viewHolder.container = (RelativeLayout) view.findViewById(R.id.app_container);
        viewHolder.icon = (NetworkImageView) view.findViewById(R.id.app_icon);
        viewHolder.name = (TextView) view.findViewById(R.id.app_name);
        viewHolder.alertBadge = (TextView) view.findViewById(R.id.app_alert);

        ViewGroup.LayoutParams params = viewHolder.icon.getLayoutParams();

        // The icon is a square 45% of the column width; a 200 px column gives a 90 x 90 icon.
        params.width = (int) (getColumnWidth() * 0.45);
        params.height = params.width;
        viewHolder.icon.setLayoutParams(params);
        // The minimum tile height is text size plus icon height plus padding; with text size 30,
        // icon 90 and padding 20 this is 140.
        int height = (int)viewHolder.name.getTextSize() + params.height
                + context.getResources().getDimensionPixelSize(R.dimen.application_box_padding);
        Logger.getInstance().debug("Application height = " + height);
        Logger.getInstance().debug("Application params.height = " + params.height);
        Logger.getInstance().debug("Application textParams.height = " + viewHolder.name.getTextSize());
        Logger.getInstance().debug("Application application_box_padding = " + context.getResources().getDimensionPixelSize(R.dimen.application_box_padding));

        params = viewHolder.container.getLayoutParams();
        params.width = (int) (getColumnWidth() * 0.9);
        // The container is 90% of the column wide and at least as tall as it is wide; for the 200
        // px column it is 180 wide and max(180, 140) = 180 tall.
        params.height = params.width>height?params.width:height;
        Logger.getInstance().debug("Application containerParams.width = " + params.width);
        viewHolder.container.setLayoutParams(params);
    }

    private int getColumnWidth() {
        int width = 0;
        // Returns 0 when there is no grid or both lookups fail, which shrinks the icon and
        // container to zero size.
        if (gridView == null) {
            return width;
        }

        try {
            width = gridView.getColumnWidth();
        } catch(NoSuchMethodError e) {
            // Older platforms lack getColumnWidth(); read the private field instead
            try {
                Field mColumnWidthField = GridView.class.getDeclaredField("mColumnWidth");
                mColumnWidthField.setAccessible(true);
                // Accessibility is switched off again afterwards so the Field is left as found;
                // any reflection failure is printed and the width stays 0.
                width = (Integer)mColumnWidthField.get(gridView);
                mColumnWidthField.setAccessible(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return width;
    }

    private void bindItem(ApplicationBoxViewHolder viewHolder, int position) {
        // Each call reads the item at position again. The badge is made INVISIBLE rather than GONE
        // so it keeps its space, and tiles line up whether or not they carry an alert.
        viewHolder.icon.setImagePath(getApplicationAt(position).getIcon());
        viewHolder.name.setText(getApplicationAt(position).getName());
        viewHolder.alertBadge.setVisibility(getApplicationAt(position).isAlert() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Holds the child views found once at inflation, so later binds skip findViewById.
     */
    private class ApplicationBoxViewHolder {
        public RelativeLayout container;
        public NetworkImageView icon;
        public TextView name;
        public TextView alertBadge;
    }

}
