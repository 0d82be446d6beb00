package com.zenteno.smckihnoapp.data;

/**
 * One uploaded video record; idx is numeric and the rest are Strings.
 */
public class SmcUccData {
    /**
     * 이동동요 인덱스
     */
    public int idx;
    /**
     * 사용자 카드 아이디
     */
    public String userid;
    /**
     * 콘텐츠 타이틀
     */
    public String title;
    /**
     * 유투브 id
     */
    public String youtubeid;
    /**
     * 등록날짜
     */
    public String idate;
}
