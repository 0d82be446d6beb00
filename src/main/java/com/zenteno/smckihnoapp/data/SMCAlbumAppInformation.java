package com.zenteno.smckihnoapp.data;

/**
 * Holds an album's title and local paths for its logo, album and info images.
 */
public class SMCAlbumAppInformation {
    public String appID;
    public String title; //앨범 타이틀
    public String logoImagePath; //로고 이미지 파일 패스
    public String albumImagePath; //앨범 이미지 파일 패스
    public String infoImagePath; //앨범 정보 이미지 파일 패스
}
