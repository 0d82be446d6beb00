package com.zenteno.smckihnoapp.data;

/**
 * One music video entry; regdate is kept as an unparsed String.
 */
public class SMCMusicVideo {
    public String id;
    public String appid;
    public String regdate; //등록 날짜
    public String title; //제목
    public String artist; //아티스트
}
