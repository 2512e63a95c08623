/*
 * Caches video metadata under the provider's video URI, each row holding the remote URL, local
 * path, duration, size and cover image details. Rows can be found by the video_id column or by the
 * provider's own _id. insertVideo returns the new row's URI rather than a boolean, so a caller can
 * keep that row reference, and the two queries each fill only some fields of VideoInfo.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.framework.object.VideoInfo;

import java.util.List;

public class VideoTable extends BaseTable{

    public VideoTable(Context context) {
        super(context);
    }

    // insert video, returns the uri of the new row
    public Uri insertVideo(VideoInfo item){
        ContentValues values = new ContentValues();
        values.put("video_id", item.getVideoId());
        values.put("video_second", item.getVideoSecond());
        values.put("video_url", item.getVideoUrl());
        values.put("video_path", item.getVideoPath());
        values.put("video_time", item.getVideoTime());
        values.put("video_size", item.getVideoSize());
        values.put("cover_url", item.getVideoCoverUrl());
        values.put("cover_path", item.getVideoCoverPath());
        values.put("cover_width", item.getCoverWidth());
        values.put("cover_height", item.getCoverHeight());

        Uri uri2 = Uri.parse("content://edugate.family/video");
        // Calls the resolver directly instead of BaseTable.insert, which would reduce the returned
        // URI to a boolean; a null return means the provider created no row.
        Uri uri1 = resolver.insert(uri2, values);

        return uri1;
    }

    // bulk insert videos
    public boolean insertVideos(List<VideoInfo> list){
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ContentValues value = new ContentValues();

            VideoInfo item = list.get(i);

            value.put("video_id", item.getVideoId());
            value.put("video_second", item.getVideoSecond());
            value.put("video_url", item.getVideoUrl());
            value.put("video_path", item.getVideoPath());
            value.put("video_time", item.getVideoTime());
            value.put("video_size", item.getVideoSize());
            value.put("cover_url", item.getVideoCoverUrl());
            value.put("cover_path", item.getVideoCoverPath());
            value.put("cover_width", item.getCoverWidth());
            value.put("cover_height", item.getCoverHeight());

            values[i] = value;
        }

        Uri mUri = Uri.parse("content://edugate.family/video");
        return super.bulkInsert(mUri, values);
    }

    // update video
    public boolean updateVideo(ContentValues values, String params){
        // values holds only the columns to change; false when the selection matches no row.
        Uri mUri = Uri.parse("content://edugate.family/video");
        return super.update(mUri, values, params);
    }

    // update video by id
    public void updateVideoById(ContentValues values, int video_id){
        // Builds the selection from the id, e.g. 31 gives "video_id=31", and discards
        // updateVideo's boolean, so the caller cannot tell whether any row matched.
        String params = "video_id=" + video_id;
        updateVideo(values, params);
    }

    // query video by id
    public VideoInfo queryVideoById(int video_id){
        // 参数
        String selection = "video_id=" + video_id;

        // info stays null unless a matching row is found, so an unknown video_id yields null.
        VideoInfo info = null;
        Uri uri = Uri.parse("content://edugate.family/video");

        // 返回记录集
        Cursor cursor = super.query(uri, selection);

        if(cursor != null && cursor.getCount() > 0){
            // moveToFirst is needed because a fresh cursor sits before the first row; only this
            // first row is read even if several match.
            cursor.moveToFirst();

            // Fills the id, URL, cover URL, seconds, size and local path; cover path, cover
            // dimensions and video_time stay at VideoInfo's defaults.
            info = new VideoInfo();
            info.setVideoId(cursor.getInt(cursor.getColumnIndex("video_id")));
            info.setVideoUrl(cursor.getString(cursor.getColumnIndex("video_url")));
            info.setVideoCoverUrl(cursor.getString(cursor.getColumnIndex("cover_url")));
            info.setVideoSecond(cursor.getInt(cursor.getColumnIndex("video_second")));
            info.setVideoSize(cursor.getInt(cursor.getColumnIndex("video_size")));
            info.setVideoPath(cursor.getString(cursor.getColumnIndex("video_path")));
        }

        // Closed after the if, so a cursor that came back empty is closed as well.
        if(cursor != null){
            cursor.close();
        }

        return info;
    }

    // query video by row_id
    public VideoInfo queryVideoByRowId(int row_id){
        // 参数
        String selection = "_id=" + row_id;

        // info stays null unless the _id matches a row, so an unknown row id yields null.
        VideoInfo info = null;
        Uri uri = Uri.parse("content://edugate.family/video");

        // 返回记录集
        Cursor cursor = super.query(uri, selection);

        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();

            // Fills only the row id, the local video and cover paths and the duration, which is
            // what a local playback lookup needs; the URLs and size stay unset.
            info = new VideoInfo();
            info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            info.setVideoPath(cursor.getString(cursor.getColumnIndex("video_path")));
            info.setVideoCoverPath(cursor.getString(cursor.getColumnIndex("cover_path")));
            info.setVideoSecond(cursor.getInt(cursor.getColumnIndex("video_second")));
        }

        // Closed after the if, so an empty cursor is released too.
        if(cursor != null){
            cursor.close();
        }

        return info;
    }
}
