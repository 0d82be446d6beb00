package com.zenteno.smckihnoapp.data;

/**
 * One song entry; download starts false until the song is marked downloaded.
 */
public class AppSongData {
    public String appId;
    public String songTitle; //노래 제목
    public String artistName; //아티스트 이름
    public String albumName; //앨범명
    public String playTime; //노래시간

    public String cp3Id; //노래 아이디 디비에서 Cp3Id에 들어가는 고유값
    public String cp3URI; //노래 uri
    public String assSync; //가사 싱크
    public String assURI; //가사 URi
    public String songInfo;

    public boolean download; //다운로드 여부

}
