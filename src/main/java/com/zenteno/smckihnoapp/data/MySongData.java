/*
 * Carries one recorded song's ID, title, date, play time, URI, type, upload flag, album kind,
 * image paths, app ID and cp3 ID, and lets Android pass it between components as a Parcelable.
 * Values set by the constructor or setters are flattened by writeToParcel as twelve strings. The
 * Parcel constructor rebuilds them through readFromParcel, which reads them back in the same
 * order.
 */
package com.zenteno.smckihnoapp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MySongData implements Parcelable {
    
    String recid;
    String title;
    String rec_date;
    String rec_time;
    String song_uri;
    String type;
    String youtubeUploaded;
    String albumKind;
    String iconImagePath;
    String coverImagePath;
    String appID;
    String cp3id;
    
    
    /**
     * Sets nine of the twelve fields. albumKind, iconImagePath and coverImagePath stay null until
     * their setters run, and are written to a Parcel as null strings if still unset.
     */
    public MySongData(String recid, String title, String rec_date, String rec_time, String song_uri, String type, String youtubeUploaded, String appId, String cp3id) {
        this.recid = recid;
        this.title = title;
        this.rec_date = rec_date;
        this.rec_time = rec_time;
        this.song_uri = song_uri;
        this.type = type;
        this.youtubeUploaded = youtubeUploaded;
        this.appID = appId;
        this.cp3id = cp3id;
    }
    
    public MySongData(Parcel in){
        readFromParcel(in);
    }

    /**
     * Android uses this to rebuild MySongData objects from a Parcel. createFromParcel hands the
     * Parcel to the reading constructor, and newArray sizes typed arrays.
     */
    public static final Creator<MySongData> CREATOR = new Creator<MySongData>() {
        @Override
        public MySongData createFromParcel(Parcel in) {
            return new MySongData(in);
        }

        @Override
        public MySongData[] newArray(int size) {
            return new MySongData[size];
        }
    };

    public String getRecid(){return recid;}
    public String getTitle(){return title;}
    public String getRecDate(){return rec_date;}
    /**
     * Returns rec_time; there is no separate play-time field.
     */
    public String getPlaytime(){return rec_time;}
    public String getSongUri(){return song_uri;}
    public String getType(){return type;}
    public void setYoutubeUploaded(String youtubeUpLoaded){this.youtubeUploaded = youtubeUpLoaded;}
    public String getyoutubeUploaded(){return youtubeUploaded;}
    public void setAlbumKind(String albumKind){this.albumKind = albumKind;}
    public String getAlbumKind(){return albumKind;}
    public void setIconImagePath(String iconPath){this.iconImagePath = iconPath;}
    public String getIconImagePath(){return iconImagePath;}
    public void setCoverImagePath(String coverPath){this.coverImagePath = coverPath;}
    public String getCoverImagePath(){return coverImagePath;}
    public void setAppID(String appid){this.appID = appid;}
    public String getAppID(){return appID;}
    public String getCp3ID(){return cp3id;}


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in readFromParcel. Adding, removing or moving a
        // field in one method without the other shifts every later value into the wrong field.
        dest.writeString(recid);
        dest.writeString(title);
        dest.writeString(rec_date);
        dest.writeString(rec_time);
        dest.writeString(song_uri);
        dest.writeString(type);
        dest.writeString(youtubeUploaded);
        dest.writeString(albumKind);
        dest.writeString(iconImagePath);
        dest.writeString(coverImagePath);
        dest.writeString(appID);
        dest.writeString(cp3id);
    }
    
    private void readFromParcel(Parcel in){
        recid = in.readString();
        title = in.readString();
        rec_date = in.readString();
        rec_time = in.readString();
        song_uri = in.readString();
        type = in.readString();
        youtubeUploaded = in.readString();
        albumKind = in.readString();
        iconImagePath = in.readString();
        coverImagePath = in.readString();
        appID = in.readString();
        cp3id = in.readString();
    }
}
