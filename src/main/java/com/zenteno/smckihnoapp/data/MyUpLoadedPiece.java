/*
 * Plain holder for one uploaded piece: content ID, file name and URL, title, YouTube ID and date.
 */
package com.zenteno.smckihnoapp.data;

public class MyUpLoadedPiece {
    /**
     * 음원 아이디
     */
    public String contentid;
    public String filenm;
    public String fileurl;
    public String title;
    public String youtubeid;
    public String idate;
}
