/*
 * Groups an app ID with app data and lists of main and sub images. Setting the ID, either through
 * the constructor or setAPPID, runs init, which replaces the app data and both lists with fresh
 * empty objects.
 */
package com.zenteno.smckihnoapp.data;

import java.util.ArrayList;

public class SMCAlbum {

    public SMCAlbum(){

    }

    public SMCAlbum(String appid) {
        this.APPID = appid;
        setAPPID(APPID);

    }


    SMCAppData smcAppData; // 부가 데이터
    String APPID; // 앨범 아이디
    ArrayList<SMCAlbumAppImage> appMainImageList; // 메인 이미지 리스트

    ArrayList<ArrayList<SMCAlbumAppImage>> appSubImageList; // 서브이미지 리스트

    public void setAPPID(String appID) {
        this.APPID = appID;
        init();
    }

    public ArrayList<SMCAlbumAppImage> getMainImageList() {
        return appMainImageList;
    }

    public ArrayList<ArrayList<SMCAlbumAppImage>> getSubImageList() {
        return appSubImageList;
    }

    /**
     * Reads smcAppData, which is null until setAPPID or the appid constructor has run, so calling
     * this on a default-constructed album throws.
     */
    public String getAppFontPath() {
        return smcAppData.fontPath;
    }

    private void init() {
        smcAppData = new SMCAppData();
        getAppInfo();
        getAppImage();
    }


    private void getAppInfo() {

    }

    private void getAppImage() {
        appMainImageList = new ArrayList<>();
        appSubImageList = new ArrayList<>();
    }


}
