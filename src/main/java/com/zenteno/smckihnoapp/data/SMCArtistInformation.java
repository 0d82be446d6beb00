package com.zenteno.smckihnoapp.data;

/**
 * Artist app summary; currentInstalled starts false until set.
 */
public class SMCArtistInformation {
    public String SMCTitle;
    public String SMCPackageName;
    public String artistName;
    public String titleSong;
    public String SMCIconImagePath; //로컬에서 있는 경로
    public String SMCCoverImagePath; //nfc용 앨범 아트
    public String SMCLogoImagePath; //로고 이미지
    public String SMCCardImagePath; //앨범 카드 이미지 아트
    public String SMCInfoImagePath; //소개 이미지
    public String SMCPlayerBGImagePath; //player 배경 이미지
    public boolean currentInstalled; //해당 app이 사용자 폰에 설치가 되어있는지에 따름

}
