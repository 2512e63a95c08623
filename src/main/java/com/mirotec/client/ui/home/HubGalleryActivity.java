/*
 * Shows a picture album, either a child's tree house album or a class album, as a pull-to-refresh
 * list of pictures grouped by the day they were submitted. A pull goes through refreshOrLoadMore
 * and requestPage, which ask CommunicationFacade for a page of 20. The reply arrives in
 * onAlbumLoaded or onAlbumUpdated, and updateAlbumList merges it into parallel lists of album
 * entries, PictureInfo objects and gallery items, plus the date groups that groupByDate builds. A
 * successful reply with null data rebuilds the lists from the local database instead. The adapter
 * reads these shared lists, so each change ends with notifyDataSetChanged.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ClassZoneAdapter3;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.AlbumData;
import com.mirotec.client.framework.object.AlbumPictureData;
import com.mirotec.client.framework.object.ClassZonePictureData;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.family.TreeAlbumInfo;
import com.mirotec.client.framework.object.teacher.ClassAlbumInfo;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.StringIntPair;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HubGalleryActivity extends NetworkCallbackActivity {
    private static final String TAG8 = HubGalleryActivity.class.getSimpleName();

    /**
     * -1 means no target was passed; in that case the layout is never set and no request is sent.
     */
    private int mTargetId = -1;

    /**
     * Both are reloaded from the database on each result: classInfo gives the stored count and
     * title for class albums, childInfo gives the stored count for tree albums.
     */
    private ClassInfo classInfo = null;
    private ChildInfo childInfo = null;

    private TextView emptyView = null;

    private PullToRefreshListView pullListView = null;
    private ListView listView = null;

    private ClassZoneAdapter3 adapter = null;

    /**
     * The album entries, pictureInfos and galleryItems are parallel lists, so one position points
     * to the same picture in each; deletePicture depends on this.
     */
    private ArrayList<ClassAlbumInfo> classAlbums = null;
    private ArrayList<TreeAlbumInfo> treeAlbums = null;

    private ArrayList<PictureInfo> pictureInfos = null;
    /**
     * The adapter is built over this list, and later code only clears it or adds to it and never
     * replaces it, so the adapter always sees the current groups.
     */
    private List<ClassZonePictureData> zonePictures = null;

    /**
     * This is the open date group. groupByDate adds a group to zonePictures only when a later
     * picture starts a new group, so the caller has to add the last group itself.
     */
    private ClassZonePictureData currentGroup = null;

    private List<PictureInfo> pictureInfoGroup = null;

    /**
     * Each item holds the URL to show and a number, which is the picture's position across all
     * loaded pages.
     */
    private ArrayList<StringIntPair> galleryItems = null;
    private ArrayList<StringIntPair> galleryItemGroup = null;

    /**
     * This is the count shown as the right-hand text. It starts from the intent and is then
     * replaced by the server total or the database total.
     */
    private int totalCount = 0;
    // 1: tree house, 2: class zone
    private int mAlbumType = 1;

    /**
     * Set to true by requestPage and back to false by endRefresh, so a second pull sends nothing
     * while a request is running.
     */
    private boolean loading = false;
    private int offset = 0;
    /**
     * This is the number of pictures loaded before the current batch; new gallery items are
     * numbered from it.
     */
    private int pageBase = 0;

    /**
     * These are the year and day labels of the open group. An empty value means groupByDate is at
     * the start of a batch and must compare against the last finished group.
     */
    private String lastYear = "";
    private String lastDate = "";

    /**
     * Makes sure the title is set only on the first result.
     */
    private boolean isFirstLoad = true;

    /**
     * Pulling down starts again from the first page; pulling up asks for the next page.
     */
    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshOrLoadMore(true);
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshOrLoadMore(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is read first so the album type and target are known. onInitData then builds
        // the list and adapter before onRefreshView sends the first request, and that request's
        // result updates them.
        onHandleIntent(getIntent());
        onLoadData();
        onInitData();
        onRefreshView();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A missing album_type is treated as 1, the tree album. album_count is only shown until
        // the first result arrives.
        mAlbumType = intent.getIntExtra("album_type", 1);
        mTargetId = intent.getIntExtra("target_id", -1);
        totalCount = intent.getIntExtra("album_count", 0);

        Log.w(TAG8, "mTargetId == " + mTargetId);
    }

    @Override
    public void onLoadData() {
        setRightTextContent("");
        setMode(8);
    }

    @Override
    public void onRefreshView() {
        // Both album types start with the same refresh; any other type loads nothing.
        if (mTargetId != -1) {
            switch (mAlbumType) {
                case 1:
                    refreshOrLoadMore(true);
                    break;
                case 2:
                    refreshOrLoadMore(true);
                    break;
            }
        }
    }

    @Override
    public void onInitData() {
        if (mTargetId != -1) {
            setContentView(R.layout.activity_hub_gallery);
            emptyView = (TextView) findViewById(R.id.empty_view);

            pullListView = (PullToRefreshListView) findViewById(R.id.galary_list_view_classzone);
            pullListView.setOnRefreshListener(refreshListener);

            zonePictures = new ArrayList<ClassZonePictureData>();
            listView = pullListView.getRefreshableView();

            adapter = new ClassZoneAdapter3(this, zonePictures);
            adapter.setSourceType(mAlbumType);
            listView.setAdapter(adapter);

            // When the intent count is 0, the right text is left empty instead of showing 0.
            if ( totalCount != 0 ) {
                setRightTextContent(totalCount + getResources().getString(R.string.unit_piece));
            } else {
                setRightTextContent("");
            }
        }
    }

    /**
     * Merges a class album result into the shared lists. A null result rebuilds everything from
     * the database cache, a result with pictures appends a server page, and a result whose picture
     * list is null changes nothing.
     */
    private void onClassAlbumLoaded(AlbumData result) {
        // The lists may still be null if no earlier load has run, so they are created when first
        // needed.
        if (pictureInfos == null) {
            pictureInfos = new ArrayList<PictureInfo>();
        }

        if (galleryItems == null) {
            galleryItems = new ArrayList<StringIntPair>();
        }

        if (zonePictures == null) {
            zonePictures = new ArrayList<ClassZonePictureData>();
        }

        // The class row is reloaded each time so that its stored count and name are current.
        classInfo = getDatabase().loadClassById(mTargetId);

        // In the database path, the lists are emptied and rebuilt from the cached albums in their
        // stored order, with numbering starting at 0.
        if (result == null) {
            galleryItems.clear();
            zonePictures.clear();

            classAlbums = null;
            classAlbums = getDatabase().loadClassAlbums(mTargetId);

            // The stored count is a string that Integer.valueOf parses. A missing value gives 0,
            // and a 0 then falls back to the number of cached albums.
            if (classInfo != null && classInfo.getClass_album_num() != null) {
                totalCount = Integer.valueOf(classInfo.getClass_album_num());
            } else {
                totalCount = 0;
            }

            if (totalCount == 0 && classAlbums != null) {
                totalCount = classAlbums.size();
            }

            if (classAlbums != null && !classAlbums.isEmpty()) {
                pictureInfos.clear();
                pageBase = 0;
                resetGrouping();

                int size = classAlbums.size();

                for (int i = 0; i < size; i++) {
                    ClassAlbumInfo classAlbum = classAlbums.get(i);
                    PictureInfo pictureInfo = new PictureInfo();
                    // The new PictureInfo is thrown away and replaced by the database copy for
                    // this album's image id.
                    pictureInfo = getDatabase().loadPicture(classAlbum.getClassalbum_image_id());

                    pictureInfos.add(pictureInfo);

                    StringIntPair item = new StringIntPair();

                    // Small URLs are used when the save-data setting is 1 and
                    // CommonUtils.getNetworkType returns 1; in every other case the middle URL is
                    // used.
                    if (1 == getSettings().getIsSaveData() && CommonUtils.getNetworkType(this) == 1) {
                        item.text = pictureInfo.getPicture_small_url();
                    } else {
                        item.text = pictureInfo.getPicture_middle_url();
                    }

                    item.number = pageBase + i;
                    galleryItems.add(item);

                    groupByDate(pictureInfo, item);

                    // groupByDate leaves the last group open, so it is closed and added after the
                    // final picture.
                    if (i == size - 1) {
                        currentGroup.setPictureInfos(pictureInfoGroup);
                        currentGroup.setGalleryListItem(galleryItemGroup);
                        zonePictures.add(currentGroup);
                    }
                }

                // Numbering for the next page carries on after the pictures loaded so far.
                pageBase = pictureInfos.size();
            }
        } else if (result.getPictures() != null) {
            if (null != classInfo) {
                // The server total is written onto the loaded class object, replacing its stored
                // count string.
                classInfo.setClass_album_num(String.valueOf(result.getTotal()));
            }

            totalCount = result.getTotal();

            // newest pictures first
            Collections.sort(result.getPictures(), new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    AlbumPictureData pictureData1 = (AlbumPictureData) lhs;
                    AlbumPictureData pictureData2 = (AlbumPictureData) rhs;
                    return compareAlbumPictures(pictureData1, pictureData2);
                }

                public int compareAlbumPictures(AlbumPictureData pictureData1, AlbumPictureData pictureData2) {
                    // Example: ids 9 and 5 give a difference of 4, so the method returns -1 and 9
                    // sorts first. Equal ids return 0 and keep their order, because
                    // Collections.sort is stable.
                    int diff = pictureData1.getId() - pictureData2.getId();
                    if (diff < 0) {
                        return 1;
                    } else if (diff > 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            // Grouping restarts for this batch. groupByDate then checks the last group already in
            // zonePictures, so a day that is split across two pages stays in one group.
            resetGrouping();

            List<AlbumPictureData> albumPictures = result.getPictures();
            int size = albumPictures.size();

            for (int i = 0; i < size; i++) {
                AlbumPictureData albumPictureData = albumPictures.get(i);
                // Each server picture becomes an album entry (submitter, time, comment, edit flag)
                // and a PictureInfo with three URL sizes. Both are appended in the same order,
                // which keeps the lists parallel.
                ClassAlbumInfo classAlbumInfo = new ClassAlbumInfo();

                classAlbumInfo.setClassalbum_can_edit(albumPictureData.getCan_edit());
                classAlbumInfo.setClassalbum_time_str(albumPictureData.getTime_str());
                classAlbumInfo.setClassalbum_submit_time(albumPictureData.getTime());
                classAlbumInfo.setClassalbum_submiter_name(albumPictureData.getUser().getName());
                classAlbumInfo.setClassAlbumComment(albumPictureData.getWords());

                classAlbums.add(classAlbumInfo);

                PictureInfo pictureInfo = new PictureInfo();

                pictureInfo.setPicture_id(albumPictureData.getId());
                pictureInfo.setPicture_small_url(albumPictureData.getSmall());
                pictureInfo.setPicture_middle_url(albumPictureData.getMiddle());
                pictureInfo.setPicture_big_url(albumPictureData.getBig());
                pictureInfo.setPicture_submit_time(albumPictureData.getTime());

                pictureInfos.add(pictureInfo);

                StringIntPair item = new StringIntPair();

                if (1 == getSettings().getIsSaveData() && CommonUtils.getNetworkType(this) == 1) {
                    item.text = pictureInfo.getPicture_small_url();
                } else {
                    item.text = pictureInfo.getPicture_middle_url();
                }

                // Example: after a first page of 20, pageBase is 20, so the third picture of the
                // next page gets the number 22.
                item.number = pageBase + i;
                galleryItems.add(item);

                groupByDate(pictureInfo, item);

                if (i == size - 1) {
                    currentGroup.setPictureInfos(pictureInfoGroup);
                    currentGroup.setGalleryListItem(galleryItemGroup);
                    zonePictures.add(currentGroup);
                }
            }

            // When the server reports a total of 0, the count falls back to the number of entries
            // held.
            if (totalCount == 0) {
                totalCount = classAlbums.size();
            }

            pageBase = pictureInfos.size();
        }
    }

    /**
     * Follows the same flow as onClassAlbumLoaded, but for a child's tree album. Here the stored
     * count is an int on ChildInfo, and each entry also carries the picture's tag.
     */
    private void onTreeAlbumLoaded(AlbumData result) {
        if (pictureInfos == null) {
            pictureInfos = new ArrayList<PictureInfo>();
        }

        if (galleryItems == null) {
            galleryItems = new ArrayList<StringIntPair>();
        }

        if (zonePictures == null) {
            zonePictures = new ArrayList<ClassZonePictureData>();
        }

        childInfo = getDatabase().loadChild(mTargetId);

        if (result == null) {
            galleryItems.clear();
            zonePictures.clear();

            treeAlbums = null;
            treeAlbums = getDatabase().loadTreeAlbums(mTargetId);

            if (childInfo != null) {
                // If no child row is found, totalCount keeps its earlier value until the size
                // fallback below.
                totalCount = childInfo.getChild_tree_album_count();
            }

            if (totalCount == 0 && treeAlbums != null) {
                totalCount = treeAlbums.size();
            }

            if (treeAlbums != null && !treeAlbums.isEmpty()) {
                pictureInfos.clear();
                pageBase = 0;
                resetGrouping();

                int size = treeAlbums.size();

                for (int i = 0; i < size; i++) {
                    TreeAlbumInfo treeAlbum = treeAlbums.get(i);
                    PictureInfo pictureInfo = new PictureInfo();
                    pictureInfo = getDatabase().loadPicture(treeAlbum.getTreealbum_image_id());

                    pictureInfos.add(pictureInfo);

                    StringIntPair item = new StringIntPair();

                    if (1 == getSettings().getIsSaveData() && CommonUtils.getNetworkType(this) == 1) {
                        item.text = pictureInfo.getPicture_small_url();
                    } else {
                        item.text = pictureInfo.getPicture_middle_url();
                    }

                    item.number = pageBase + i;
                    galleryItems.add(item);

                    groupByDate(pictureInfo, item);

                    if (i == size - 1) {
                        currentGroup.setPictureInfos(pictureInfoGroup);
                        currentGroup.setGalleryListItem(galleryItemGroup);
                        zonePictures.add(currentGroup);
                    }
                }

                pageBase = pictureInfos.size();
            }
        } else if (result.getPictures() != null) {
            if (childInfo != null) {
                childInfo.setChild_tree_album_count(result.getTotal());
            }

            totalCount = result.getTotal();

            // newest pictures first
            Collections.sort(result.getPictures(), new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    AlbumPictureData pictureData1 = (AlbumPictureData) lhs;
                    AlbumPictureData pictureData2 = (AlbumPictureData) rhs;

                    return compareAlbumPictures(pictureData1, pictureData2);
                }

                public int compareAlbumPictures(AlbumPictureData pictureData1, AlbumPictureData pictureData2) {
                    int diff = pictureData1.getId() - pictureData2.getId();
                    if (diff < 0) {
                        return 1;
                    } else if (diff > 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            resetGrouping();

            List<AlbumPictureData> albumPictures = result.getPictures();
            int size = albumPictures.size();

            for (int i = 0; i < size; i++) {
                AlbumPictureData albumPictureData = albumPictures.get(i);
                TreeAlbumInfo treeAlbumInfo = new TreeAlbumInfo();

                treeAlbumInfo.setTreealbum_can_edit(albumPictureData.getCan_edit());
                treeAlbumInfo.setTreealbum_time_str(albumPictureData.getTime_str());
                treeAlbumInfo.setTreealbum_submiter_time(albumPictureData.getTime());
                treeAlbumInfo.setTreealbum_submiter_name(albumPictureData.getUser().getName());
                treeAlbumInfo.setTreealbum_comment(albumPictureData.getWords());
                treeAlbumInfo.setTreealbum_mark(albumPictureData.getTag());

                treeAlbums.add(treeAlbumInfo);

                PictureInfo pictureInfo = new PictureInfo();

                pictureInfo.setPicture_id(albumPictureData.getId());
                pictureInfo.setPicture_small_url(albumPictureData.getSmall());
                pictureInfo.setPicture_middle_url(albumPictureData.getMiddle());
                pictureInfo.setPicture_big_url(albumPictureData.getBig());
                pictureInfo.setPicture_submit_time(albumPictureData.getTime());

                pictureInfos.add(pictureInfo);

                StringIntPair item = new StringIntPair();

                if (1 == getSettings().getIsSaveData() && CommonUtils.getNetworkType(this) == 1) {
                    item.text = pictureInfo.getPicture_small_url();
                } else {
                    item.text = pictureInfo.getPicture_middle_url();
                }

                item.number = pageBase + i;
                galleryItems.add(item);

                groupByDate(pictureInfo, item);

                if (i == size - 1) {
                    currentGroup.setPictureInfos(pictureInfoGroup);
                    currentGroup.setGalleryListItem(galleryItemGroup);
                    zonePictures.add(currentGroup);
                }
            }

            if (totalCount == 0) {
                totalCount = treeAlbums.size();
            }

            pageBase = pictureInfos.size();
        }
    }

    /**
     * Starts a new batch with a fresh open group and fresh lists. The labels are cleared so the
     * next groupByDate call compares against the last finished group.
     */
    private void resetGrouping() {
        pictureInfoGroup = new ArrayList<PictureInfo>();
        galleryItemGroup = new ArrayList<StringIntPair>();

        currentGroup = new ClassZonePictureData();

        lastYear = "";
        lastDate = "";
    }

    // Groups pictures by year and day of submission
    private void groupByDate(PictureInfo pictureInfo, StringIntPair item) {
        // submitTime is read at fixed positions: characters 0-3 are the year, 5-6 the month and
        // 8-9 the day. parseInt drops leading zeros, so a month of 03 becomes 3.
        String submitTime = pictureInfo.getPicture_submit_time();

        // This branch handles the first picture of a batch and decides whether to continue the
        // last finished group or to start a new one.
        if ("".equals(lastYear) || lastYear == null) {
            if (!zonePictures.isEmpty()) {
                ClassZonePictureData lastGroup = zonePictures.get(zonePictures.size() - 1);
                lastYear = lastGroup.getSubYear();
                lastDate = lastGroup.getSubDate();

                String mYear = submitTime.substring(0, 4) + "年";
                String mDate = String.valueOf(Integer.parseInt(submitTime.substring(5, 7))) + "月" +
                               String.valueOf(Integer.parseInt(submitTime.substring(8, 10))) + "日";

                if (mYear.equals(lastYear)) {
                    // Same year but a different day: a new group is started without a year header,
                    // because an earlier group already shows this year.
                    if (!mDate.equals(lastDate)) {
                        lastDate = mDate;
                        currentGroup.setShowYear(false);
                    } else {
                        // Same day: the last group is taken off the list and reopened, and its
                        // pictures are copied into the open lists ahead of this one. The caller
                        // adds it back when the batch ends.
                        currentGroup = lastGroup;
                        pictureInfoGroup.addAll(lastGroup.getPictureInfos());
                        galleryItemGroup.addAll(lastGroup.getGalleryListItem());
                        zonePictures.remove(zonePictures.size() - 1);
                    }
                } else {
                    lastYear = mYear;
                    lastDate = mDate;
                    currentGroup.setShowYear(true);
                }
            } else {
                // When no groups exist yet, the first group shows its year.
                lastYear = submitTime.substring(0, 4) + "年";
                lastDate = String.valueOf(Integer.parseInt(submitTime.substring(5, 7))) + "月" +
                           String.valueOf(Integer.parseInt(submitTime.substring(8, 10))) + "日";
                currentGroup.setShowYear(true);
            }

            // The labels are set on the open group in each of the first-picture cases above.
            currentGroup.setSubYear(lastYear);
            currentGroup.setSubDate(lastDate);
            pictureInfoGroup.add(pictureInfo);
            galleryItemGroup.add(item);
        } else {
            // For later pictures, the same day extends the open group. A new day or a new year
            // closes the open group into zonePictures and opens another.
            String mYear = submitTime.substring(0, 4) + "年";
            String mDate = String.valueOf(Integer.parseInt(submitTime.substring(5, 7))) + "月" +
                           String.valueOf(Integer.parseInt(submitTime.substring(8, 10))) + "日";

            if (mYear.equals(lastYear)) {
                if (mDate.equals(lastDate)) {
                    pictureInfoGroup.add(pictureInfo);
                    galleryItemGroup.add(item);
                } else {
                    // A new day in the same year closes the open group. The new group gets no year
                    // header set here.
                    currentGroup.setPictureInfos(pictureInfoGroup);
                    currentGroup.setGalleryListItem(galleryItemGroup);
                    zonePictures.add(currentGroup);

                    lastDate = mDate;

                    pictureInfoGroup = new ArrayList<PictureInfo>();
                    galleryItemGroup = new ArrayList<StringIntPair>();
                    currentGroup = new ClassZonePictureData();

                    currentGroup.setSubYear(lastYear);
                    currentGroup.setSubDate(lastDate);

                    pictureInfoGroup.add(pictureInfo);
                    galleryItemGroup.add(item);
                }
            } else {
                // A new year closes the open group and opens one that shows the year.
                currentGroup.setPictureInfos(pictureInfoGroup);
                currentGroup.setGalleryListItem(galleryItemGroup);
                zonePictures.add(currentGroup);

                lastYear = mYear;
                lastDate = mDate;

                pictureInfoGroup = new ArrayList<PictureInfo>();
                galleryItemGroup = new ArrayList<StringIntPair>();

                currentGroup = new ClassZonePictureData();
                currentGroup.setSubYear(lastYear);
                currentGroup.setSubDate(lastDate);
                currentGroup.setShowYear(true);

                pictureInfoGroup.add(pictureInfo);
                galleryItemGroup.add(item);
            }
        }
    }

    /**
     * Merges a result for the current album type, then passes the lists to the adapter, updates
     * the count text, sets the title once and shows or hides the empty view.
     */
    private void updateAlbumList(AlbumData result) {
        switch (mAlbumType) {
            case 1:
                onTreeAlbumLoaded(result);
                break;
            case 2:
                onClassAlbumLoaded(result);
                break;
        }

        setRightTextContent(totalCount + getString(R.string.unit_piece));

        if (adapter != null) {
            if (mAlbumType == 2) {
                adapter.setClassAlbums(classAlbums);
            } else if (mAlbumType == 1) {
                adapter.setTreeAlbums(treeAlbums);
            }

            adapter.setPictures(pictureInfos);
            adapter.notifyDataSetChanged();
        }

        if (isFirstLoad) {
            if (mAlbumType == 2) {
                // A class album is titled with the class name, or with an empty title if the class
                // is not in the database.
                setTitle(classInfo == null ? "" : classInfo.getClassName());
            } else {
                setTitleRes(R.string.browse_galary);
            }

            isFirstLoad = false;
        }

        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    // Requests one page of 20 pictures, unless a request is already running
    private void requestPage(int offset, int sourceType) {
        if (!loading) {
            loading = true;

            // A class album registers callback 1020 and sends the class id from EdugateApplication
            // together with mTargetId. A tree album registers 1033 and sends only mTargetId. Both
            // send the field offset as the start and 20 as the page size.
            if (sourceType == 2) {
                CommunicationFacade.putCallback(1020, this);

                int classId = EdugateApplication.getActionTargetValue();
                CommunicationFacade.getClassAlbum(userId, classId, mTargetId,
                        this.offset, 20);
            } else if (sourceType == 1) {
                CommunicationFacade.putCallback(1033, this);
                CommunicationFacade.getTreeAlbum(userId, mTargetId, this.offset,
                        20);
            }
        }
    }

    @Override
    public void onAlbumUpdated(int code, AlbumData info) {
        super.onAlbumUpdated(code, info);

        endRefresh();

        if (code == 0) {
            if (info != null && info.getPictures() != null && info.getPictures().isEmpty()) {
                // An offset of 0 is never lowered, so it cannot go below 0.
                if (offset != 0) {
                    offset -= 20;
                }
            }
            // A null info with code 0 leads to the database rebuild path.
            updateAlbumList(info);
        } else {
            if (offset != 0) {
                offset -= 20;
            }
        }
    }

    @Override
    public void onAlbumLoaded(int code, AlbumData info) {
        endRefresh();

        if (code == 0) {
            if (info != null && info.getPictures() != null && info.getPictures().isEmpty()) {
                if (offset != 0) {
                    offset -= 20;
                }
            }
            updateAlbumList(info);
        } else {
            if (offset != 0) {
                offset -= 20;
            }
        }
    }

    private void handleResult(Intent data, int resultCode) {
        // Any result other than RESULT_CANCELED is checked for a position extra; -1, the default,
        // means there is nothing to delete.
        if (resultCode != RESULT_CANCELED) {
            int delPosition = data.getIntExtra("position", -1);
            if (delPosition != -1) {
                deletePicture(delPosition);
            }
        }
    }

    /**
     * Sends a delete request for the picture's id under callback 1034, then removes the picture
     * locally straight away without waiting for the reply.
     */
    private void deletePicture(int delPosition) {
        CommunicationFacade.putCallback(1034, this);

        int familyId = EdugateApplication.getActionTargetValue();
        int albumId = pictureInfos.get(delPosition).getPicture_id();
        CommunicationFacade.deleteTreeAlbumPicture(userId, familyId, albumId);
        StringIntPair delItem = galleryItems.get(delPosition);
        PictureInfo delPicture = pictureInfos.get(delPosition);
        // The same position is removed from the tree album list, the gallery items and the
        // pictures, so these lists must still be parallel.
        treeAlbums.remove(delPosition);
        galleryItems.remove(delPosition);
        removeFromSections(delItem, delPicture);

        adapter.notifyDataSetChanged();
        pictureInfos.remove(delPosition);
        // pageBase and the count follow the shorter list. Example: a count of 21 is shown as 20
        // afterwards.
        pageBase = pictureInfos.size();
        totalCount--;
        setRightTextContent(totalCount + getResources().getString(R.string.unit_piece));
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the picture from the first group that holds its item and drops that group if it
     * becomes empty. It then shifts every later number down by one so the numbers stay in order;
     * for example, deleting number 5 turns 6 into 5.
     */
    private void removeFromSections(StringIntPair delItem, PictureInfo delPicture) {
        for (int i = 0; i < zonePictures.size(); i++) {
            ClassZonePictureData group = zonePictures.get(i);
            if (group.getGalleryListItem().remove(delItem)) {
                group.getPictureInfos().remove(delPicture);
                if (group.getGalleryListItem().isEmpty()) {
                    zonePictures.remove(i);
                }
                break;
            }
        }
        for (StringIntPair item : galleryItems) {
            if (item.number > delItem.number) {
                item.number--;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 is handled here.
        switch (requestCode) {
            case 100:
                handleResult(data, resultCode);
                break;
        }
    }

    /**
     * A refresh, or a pull-up when nothing is loaded yet, restarts offset and numbering at 0.
     * Otherwise offset moves forward by one page; for example, 20 becomes 40.
     */
    private void refreshOrLoadMore(boolean isRefresh) {
        boolean isClearController = isRefresh ||
                ((pictureInfos == null || pictureInfos.isEmpty()) ? true : false);

        if (isClearController) {
            offset = pageBase = 0;
        } else {
            offset += 20;
        }

        requestPage(offset, mAlbumType);
    }

    /**
     * Clears the loading flag and stops the pull-to-refresh spinner. The list view is null when
     * onInitData skipped the layout.
     */
    public void endRefresh() {
        Log.w(TAG8, "endRefresh()");

        loading = false;

        if (pullListView != null) {
            pullListView.onRefreshComplete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
