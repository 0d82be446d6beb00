package com.zenteno.smckihnoapp.data;

/**
 * One album image, with its number, sub number, URL and local path.
 */
public class SMCAlbumAppImage {
    public String imageName; //이미지 이름
    public String imageURL; //이미지 URL
    public String imagePath; //파일 경로
    public int imageNum; //해당 이미지 번호
    public int imageSubNum; //해당 이미지 번호
}
