/*
 * Collects every picture into one list first, then lets a ViewPager with a plain adapter show
 * them, creating a zoomable image view for each page and removing it when the page is destroyed.
 * The selection list, the cap and the current page feed showPosition, which redraws the counter,
 * the check box and the done label after each page change or tap. Select mode is marked only by
 * the check box being visible, and onBackPressed reads that mark.
 */
package com.mirotec.client.ui.home;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.ui.object.PictureBrowseItem;
import com.mirotec.client.ui.widget.PictureBrowserImageView;

/**
 * Pages through pictures ("picture_browse_list", an album's "picture_info_list", or the URIs of "picture_uri_list" in view mode 102) from
 * "picture_default_pos". In browse mode 1 a picture can be (un)selected; the selection ("picture_list") goes
 * back with RESULT_OK on done and with RESULT_CANCELED on back.
 */
public class PictureBrowseActivity extends Activity {
	/**
	 * Replaced by picture_browse_list when that extra is present; album pictures and URIs are
	 * appended after it, so pager positions follow that order.
	 */
	private ArrayList<PictureBrowseItem> pictures = new ArrayList<PictureBrowseItem>();
	private ArrayList<String> selectList;
	private int maxSelect;
	private ViewPager pager;
	private TextView indexText;
	private CheckBox checkBox;
	private Button doneButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_browse);
		Intent intent = getIntent();
		ArrayList<PictureBrowseItem> list = intent.getParcelableArrayListExtra("picture_browse_list");
		if (list != null)
			pictures = list;
		ArrayList<PictureInfo> infos = intent.getParcelableArrayListExtra("picture_info_list");	// the albums' pictures
		for (int i = 0; infos != null && i < infos.size(); i++)
			pictures.add(new PictureBrowseItem(infos.get(i).getPicture_big_url()));
		// View mode defaults to 101; only 102 adds the URI list.
		if (intent.getIntExtra("picture_view_mode", 101) == 102) {
			ArrayList<String> uris = intent.getStringArrayListExtra("picture_uri_list");
			for (int i = 0; uris != null && i < uris.size(); i++)
				pictures.add(new PictureBrowseItem(uris.get(i)));
		}
		boolean selectMode = intent.getIntExtra("picture_browse_mode", 0) == 1;
		selectList = intent.getStringArrayListExtra("picture_select_list");
		if (selectList == null)
			selectList = new ArrayList<String>();
		// Nine pictures in all, less those already chosen elsewhere, e.g. select_size 3 leaves
		// room for 6.
		maxSelect = 9 - intent.getIntExtra("select_size", 0);
		indexText = (TextView) findViewById(R.id.picture_browse_index);
		checkBox = (CheckBox) findViewById(R.id.picture_browse_check);
		doneButton = (Button) findViewById(R.id.picture_browse_done);
		pager = (ViewPager) findViewById(R.id.picture_browse_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pictures.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PictureBrowserImageView image = new PictureBrowserImageView(PictureBrowseActivity.this);
				image.setImagePath(pictures.get(position).getPicturePath());
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
		if (selectMode) {
			checkBox.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.VISIBLE);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = localPath(pager.getCurrentItem());
					// The click has already toggled the box, so unchecked here means the user just
					// cleared it.
					if (!checkBox.isChecked()) {
						selectList.remove(path);
					} else if (selectList.size() >= maxSelect) {
						checkBox.setChecked(false);
						Toast.makeText(PictureBrowseActivity.this,
								getString(R.string.picture_browse_limit, maxSelect), Toast.LENGTH_SHORT).show();
					} else {
						selectList.add(path);
					}
					showPosition(pager.getCurrentItem());
				}
			});
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWith(RESULT_OK);
				}
			});
		}
		// showPosition is called directly so the counter and check state of the first page are
		// filled without waiting for a page change.
		int position = intent.getIntExtra("picture_default_pos", 0);
		pager.setCurrentItem(position);
		showPosition(position);
	}

	private String localPath(int position) {
		String path = pictures.get(position).getPicturePath();
		return path != null && path.startsWith("file://") ? path.substring(7) : path;
	}

	private void showPosition(int position) {
		// One-based for display, e.g. position 2 of 5 shows "3/5"; an empty list shows nothing.
		indexText.setText(pictures.isEmpty() ? "" : (position + 1) + "/" + pictures.size());
		if (!pictures.isEmpty())
			checkBox.setChecked(selectList.contains(localPath(position)));
		doneButton.setText(getString(R.string.picture_browse_done, selectList.size(), maxSelect));
	}

	private void finishWith(int resultCode) {
		Intent data = new Intent();
		// The current selection goes back with either result code.
		data.putStringArrayListExtra("picture_list", selectList);
		setResult(resultCode, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (checkBox.getVisibility() == View.VISIBLE)
			finishWith(RESULT_CANCELED);
		else
			super.onBackPressed();
	}
}
