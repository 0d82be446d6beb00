package com.zenteno.smckihnoapp.data;

/**
 * Holds only the font file path, which stays null until assigned.
 */
public class SMCAppData {
    public String fontPath; //폰트 파일 패스
}
