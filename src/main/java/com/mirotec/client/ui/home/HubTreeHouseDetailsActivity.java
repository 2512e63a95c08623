/*
 * Shows a FeedItem received in the record_data extra through HubDetailsActivity, and copies
 * mark-text edits into its link. On back, it returns the edited item in the same extra with
 * RESULT_OK.
 */
package com.mirotec.client.ui.home;

import android.app.Activity;
import android.content.Intent;

import com.mirotec.client.ui.widget.FeedItem;

public class HubTreeHouseDetailsActivity extends HubDetailsActivity<FeedItem> {

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        detailsData = intent.getParcelableExtra("record_data");
    }

    @Override
    public void onBackPressed() {
        Intent data = getIntent();
        data.putExtra("record_data", detailsData);
        setResult(Activity.RESULT_OK, data);

        super.onBackPressed();
    }

    @Override
    public void onMarkTextChanged(String markText) {
        detailsData.setLink(markText);
    }
}
