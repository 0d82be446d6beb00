package com.zenteno.smckihnoapp.data;

/**
 * One artist image entry; imageCount is the total within the same imageType.
 */
public class AppArtistImageData {
    public String appID; //앱 아이디
    public String imageID; //이미지 아이디
    public String youtubeLink; //유투브 링크, 없으면 공백
    public int imageType; //처음 루프 이미지 / 터치했을때 이미지 , 0->first, 1 -> touch

    public String imageURI; //이미지 주소
    public int imageCount; //해당 imageType에서 총개수
    public int imageNum; //해당 번호
}
