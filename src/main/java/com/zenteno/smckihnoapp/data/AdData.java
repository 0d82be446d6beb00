package com.zenteno.smckihnoapp.data;

/**
 * Holds one event banner; both URLs stay null until assigned.
 */
public class AdData {
    /**
     * 이벤트이미지 url
     */
    public String adUrl;
    /**
     * 이벤트 링크 url
     */
    public String adLinkUrl;
}
