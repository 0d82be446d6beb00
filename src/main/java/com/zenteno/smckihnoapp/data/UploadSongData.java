/*
 * Holds an uploaded song's title, YouTube ID, update date and an optional bitmap, with getters and
 * setters for the three strings.
 */
package com.zenteno.smckihnoapp.data;

import android.graphics.Bitmap;

public class UploadSongData {
    String upLoadSongtitle; //제목
    String upLoadSongYouTubeID; //유투브 아이디
    String upLoadSongUpdate; //업데이트 날찌
    /**
     * Public and without accessors. The three-argument and no-argument constructors leave it null,
     * so readers must check it before drawing.
     */
    public Bitmap upLoadSongBitMap;

    /**
     * Leaves every field null until the setters run.
     */
    public UploadSongData() {

    }

    public UploadSongData(String upLoadSongtitle, String upLoadSongYouTubeID, String upLoadSongUpdate,Bitmap bitmap) {
        this.upLoadSongtitle = upLoadSongtitle;
        this.upLoadSongYouTubeID = upLoadSongYouTubeID;
        this.upLoadSongUpdate = upLoadSongUpdate;
        this.upLoadSongBitMap = bitmap;
    }
    /**
     * Same as the four-argument constructor but without a bitmap, for entries that have only text
     * data.
     */
    public UploadSongData(String upLoadSongtitle, String upLoadSongYouTubeID, String upLoadSongUpdate) {
        this.upLoadSongtitle = upLoadSongtitle;
        this.upLoadSongYouTubeID = upLoadSongYouTubeID;
        this.upLoadSongUpdate = upLoadSongUpdate;
    }

    public String getUpLoadSongtitle() {
        return upLoadSongtitle;
    }

    public void setUpLoadSongtitle(String upLoadSongtitle) {
        this.upLoadSongtitle = upLoadSongtitle;
    }

    public String getUpLoadSongYouTubeID() {
        return upLoadSongYouTubeID;
    }

    public void setUpLoadSongYouTubeID(String upLoadSongYouTubeID) {
        this.upLoadSongYouTubeID = upLoadSongYouTubeID;
    }

    public String getUpLoadSongUpdate() {
        return upLoadSongUpdate;
    }

    public void setUpLoadSongUpdate(String upLoadSongUpdate) {
        this.upLoadSongUpdate = upLoadSongUpdate;
    }
}
