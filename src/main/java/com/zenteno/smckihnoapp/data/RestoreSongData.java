/*
 * Holds one song's metadata, URIs, lyrics and sync data, player-display artist and images, a
 * downloaded-file flag, app ID and lyric font, and moves it between Android components as a
 * Parcelable. The long constructor fills most fields and derives fileExists from a status string.
 * Setters then fill or change the player fields, song URI, ass file URL, flag, app ID and font.
 * writeToParcel flattens the fields in a fixed order, and the Parcel constructor rebuilds them
 * through readFromParcel, which must read in that same order.
 */
package com.zenteno.smckihnoapp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RestoreSongData implements Parcelable {

    String cp3id;
    String title;
    String singer;
    String album;
    String play_time;
    String image_uri;
    String song_uri;
    String type;
    String lyrics;
    String lyricist;
    String composer;
    String ass_file_yn;
    String ass_file;
    String ass_sync;
    String artist; // 랜던 재생 달력뮤직 player
    String playerBG; //랜덤 재생 달력뮤직 player
    String playerArtistImage; //랜덤 재생 달력뮤직 player
    /**
     * Set by the constructor's status check or by setFileExists.
     */
    boolean fileExists; // 다운로드 된 파일 있는지 체크
    String APPID;
    String songFont; // 앱별로 곡에 적용되는 가사 폰트
    

    /**
     * download_complete must not be null, or equalsIgnoreCase throws. Only "download_complete", in
     * any letter case, sets fileExists; any other value clears it. artist, playerBG and
     * playerArtistImage are not set here and stay null until their setters run.
     */
    public RestoreSongData(String cp3id, String title, String singer, String album, String play_time, String image_uri
                           ,String song_uri, String type, String lyrics, String lyricist,String composer, String ass_file_yn, String ass_file, String ass_sync,String download_complete,String appId ,String songFont) {
        this.cp3id = cp3id;
        this.title = title;
        this.singer = singer;
        this.album = album;
        this.play_time = play_time;
        this.image_uri = image_uri;
        this.song_uri = song_uri;
        this.type = type;
        this.lyrics = lyrics;
        this.lyricist = lyricist;
        this.composer = composer;
        this.ass_file_yn = ass_file_yn;
        this.ass_file = ass_file;
        this.ass_sync = ass_sync;
        if(download_complete.equalsIgnoreCase("download_complete"))
        {
            this.fileExists = true;
        }
        else
        {
            this.fileExists = false;
        }
        
        // The appId argument is stored in APPID and read back through getAPPID.
        this.APPID = appId;
        this.songFont = songFont;
    }

    /**
     * Rebuilds an object from a Parcel through readFromParcel; CREATOR calls this.
     */
    public RestoreSongData(Parcel in){
        readFromParcel(in);
    }

    /**
     * Android uses this to create RestoreSongData from a Parcel and to size typed arrays of it.
     */
    public static final Creator<RestoreSongData> CREATOR = new Creator<RestoreSongData>() {
        @Override
        public RestoreSongData createFromParcel(Parcel in) {
            return new RestoreSongData(in);
        }

        @Override
        public RestoreSongData[] newArray(int size) {
            return new RestoreSongData[size];
        }
    };

    /**
     * The String getters return the stored references as they are and supply no defaults, so any
     * field never set comes back null.
     */
    public String getCp3id(){return cp3id;}
    public String getTitle(){return title;}
    public String getSinger(){return singer;}
    public String getAlbum(){return album;}
    public String getPlaytime(){return play_time;}
    public String getImageUri(){return image_uri;}
    /**
     * Overwrites the song_uri passed to the constructor; it is one of the few constructor fields
     * that also has a setter.
     */
    public void setSongUri(String song_uri){this.song_uri = song_uri;}
    public String getSongUri(){return song_uri;}
    public String getType(){return type;}
    public String getLyrics(){return lyrics;}
    public String getLyricist(){return lyricist;}
    public String getComposer(){return composer;}
    public String getAssFileYn(){return ass_file_yn;}
    /**
     * ass_file is stored and returned under the name AssFileUrl.
     */
    public void setAssFileUrl(String ass_file){this.ass_file = ass_file;}
    public String getAssFileUrl(){return ass_file;}
    public String getAssSync(){return ass_sync;}
    public String getArtist(){return artist;}
    public void setArtist(String artist){this.artist = artist;}
    public String getplayerBG(){return playerBG;}
    public void setplayerBG(String playerBG){this.playerBG = playerBG;}
    public String getplayerArtistImage(){return playerArtistImage;};
    public void setplayerArtistImage(String playerArtistImage){this.playerArtistImage = playerArtistImage;}
    /**
     * Overrides the flag the constructor derived from its status string.
     */
    public void setFileExists(boolean exists){this.fileExists = exists;}
    public boolean getFileExists(){return fileExists;}
    public String getAPPID(){return APPID;}
    public void setAPPID(String APPID){this.APPID = APPID;}
    public String getSongFont(){return songFont;}
    public void setSongFont(String songFont){this.songFont = songFont;}
    

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seventeen strings are written before the fileExists byte and two after it. Any change to
        // this order must also be made in readFromParcel, or every later field is read into the
        // wrong slot.
        dest.writeString(cp3id);
        dest.writeString(title);
        dest.writeString(singer);
        dest.writeString(album);
        dest.writeString(play_time);
        dest.writeString(image_uri);
        dest.writeString(song_uri);
        dest.writeString(type);
        dest.writeString(lyrics);
        dest.writeString(lyricist);
        dest.writeString(composer);
        dest.writeString(ass_file_yn);
        dest.writeString(ass_file);
        dest.writeString(ass_sync);
        dest.writeString(artist);
        dest.writeString(playerBG);
        dest.writeString(playerArtistImage);
        dest.writeByte((byte)(fileExists ? 1 : 0));
        dest.writeString(APPID);
        dest.writeString(songFont);
    }

    /**
     * Reads the strings back in writeToParcel's order. Because of this, artist, playerBG and
     * playerArtistImage arrive set here even though the long constructor never sets them.
     */
    private void readFromParcel(Parcel in){
        cp3id = in.readString();
        title = in.readString();
        singer = in.readString();
        album = in.readString();
        play_time = in.readString();
        image_uri = in.readString();
        song_uri = in.readString();
        type = in.readString();
        lyrics = in.readString();
        lyricist = in.readString();
        composer = in.readString();
        ass_file_yn = in.readString();
        ass_file = in.readString();
        ass_sync = in.readString();
        artist = in.readString();
        playerBG = in.readString();
        playerArtistImage = in.readString();
        fileExists = in.readInt() != 0;
        APPID = in.readString();
        songFont = in.readString();
    }

}
