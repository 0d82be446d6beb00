package com.zenteno.smckihnoapp.data;

/**
 * Describes one download job: source url, target path and a name.
 */
public class DownloadInfo {
    /**
     * download name
     */
    public String name;
    /**
     * 파일이 저장될 경로
     */
    public String outPath;
    /**
     * 다운로드 url
     */
    public String url;
}
