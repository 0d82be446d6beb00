package com.zenteno.smckihnoapp.data;

/**
 * songNum is a String, so it compares as text unless parsed.
 */
public class SMCArtistSongData {
    public String songTitle; //노래 타이블
    public String songSinger; //노래 가수
    public String songNum;
}
