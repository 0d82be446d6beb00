/*
 * Holds app-wide constants: numeric request codes, the shared-preferences name, server endpoint
 * URLs and local storage paths. Static fields are set once when the class loads, while the two
 * methods resolve per-app directories from a Context on each call.
 */
package com.zenteno.smckihnoapp.information;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * SmcInfo 전역적으로 쓰이는 값들을 모아두었음 그리고 필요할때마다 바꾸기 쉬움
 */

public class SmcInfo {
    // 이미지 Request
    public final static int SCALEPICREQ = 6580;
    public final static int CAMERAREQ = 8;
    public final static int GALLERYREQ = 7289;
    public final static int UPLOADREQ = 574628;

    public final static String SHARED_PREFERENCES = "NewSMCKihnoZenteno";
    public static final String APPTitle = "SMCKihno";

    public final static String TEMPCAMERARESULT = "temp.jpg";
    /**
     * The host comes from the smc.upload.host system property, with a fixed fallback; it is read
     * at class load, so setting the property afterwards has no effect.
     */
    public final static String mp3_mp4_file_act = "http://" + System.getProperty("smc.upload.host", "203.0.113.10") + ":8090/kihno_app498547823ruyfiwydj/kihno_mp3mp4_mix_Ok.jsp";

    private static final String serverpath = "http://appserver.example:8030/kihno_app498547823ruyfiwydj/";
    public static final String JspAppType = "A_KihnoSmc";

    /**
     * Each endpoint is serverpath plus a JSP name, so editing serverpath moves them all, but not
     * mp3_mp4_file_act or filepath.
     */
    public final static String kihno_album_Info = serverpath + "kihno_album_Info.jsp";

    public final static String kihno_faq_List = serverpath + "kihno_faq_List.jsp";

    public final static String kihno_faq_View = serverpath + "kihno_faq_View.jsp";


    public final static String filepath = "http://appserver.example:8030";

    public final static String Smc_KIHNO_TagID_Chk = serverpath + "Smc_TagID_Chk2.jsp";

    public final static String Smc_YouTube_List = serverpath + "Smc_YouTube_List.jsp";


    public final static String YouTube_List = serverpath + "YouTube_List.jsp";

    public final static String YouTube_OK = serverpath + "YouTube_OK.jsp";


    public static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";

    /**
     * APPDIRPATH and ARTISTAPPDIR are derived from sdPATH at class load, so reassigning sdPATH
     * later leaves them unchanged.
     */
    public static String sdPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    final public static String APPDIRPATH = sdPATH + "/" + APPTitle;
    public static File ARTISTAPPDIR = new File(sdPATH, APPTitle);

    public static String getMainIMAGEDIR(Context c) {
        // Returns the app-specific pictures directory under external storage.
        File folder = new File(c.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath());
        return folder.getAbsolutePath();

    }

    public static String getMainSongDIR(Context c) {
        // Same pattern as getMainIMAGEDIR, but for the music directory.
        File folder = new File(c.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath());
        return folder.getAbsolutePath();
    }
}
