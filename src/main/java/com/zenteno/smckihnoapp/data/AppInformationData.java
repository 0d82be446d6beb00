package com.zenteno.smckihnoapp.data;

/**
 * Per-app settings record filled field by field; every field starts null, 0 or false until set.
 */
public class AppInformationData {
    public String albumFontURI; //클라우드에서 폰트 URI
    public String appID;

    public String appColor; //앱 지정 색
    public int appColorType; //앱 지정 색 타입

    public String appTitle; //앱 타이틀
    public String artistName; //아티스트 이름
    public String appVersion; //앱 버전

    public String appCoverURI;
    public String appNfc_CoverURI; //아티스트 앨범 이미지, 배경사진으로 사용

    /**
     * Kept as a String, so compare it with "0" or "1" as text, not as numbers.
     */
    public String tab_key; //개별어플 타입 = 0, 공용어플 = 1

    public String appType;

    public boolean addFLAG;
    public String artistInformation;
    public String search_word;
    public String mrView;
    public String gasa;
    public String main_play_view;
    // background color
    public String app_main_Color;
    public int appMainColNum;
    public String tab_nm;
    public String app_tab_Color;
    public int app_icon_num;
    public int app_icon2_num;

    public String app_detail_Color;
    public String albumFont;

    public int info_img_num;

    public String book_maintxt1;
    public String book_maintxt2;
    public String book_maintxt3;
    public String book_maintxt4;
    public String book_maintxt5;
    public String book_maintxt6;
    public String book_maintxt7;
    public String book_maintxt8;

}
