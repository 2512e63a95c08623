/*
 * Reads one class zone record from the record_data parcelable extra and, on back, returns the same
 * record to the caller under that key with RESULT_OK.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;

import com.mirotec.client.ui.widget.ParcelableContentItem;

public class HubClassZoneDetailsActivity extends HubDetailsActivity<ParcelableContentItem> {
    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        detailsData = (ParcelableContentItem) intent.getParcelableExtra("record_data");
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("record_data", detailsData);
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }
}
