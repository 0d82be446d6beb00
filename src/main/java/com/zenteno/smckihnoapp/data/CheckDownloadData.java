package com.zenteno.smckihnoapp.data;

/**
 * Pairs a song's download id with the path the file was saved to.
 */
public class CheckDownloadData {

    /**
     * 다운받은 노래의 다운로드id
     */
    public String downloadID;

    /**
     * 다운로드 받은 경로.
     */
    public String outPath;
}
