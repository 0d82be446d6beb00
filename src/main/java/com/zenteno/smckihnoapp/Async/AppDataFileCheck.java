package com.zenteno.smckihnoapp.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.AppInformationData;
import com.zenteno.smckihnoapp.data.CheckDownloadData;
import com.zenteno.smckihnoapp.information.SmcInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Checks that the font, images and downloaded songs recorded in the database for one app exist on
 * disk. It reports whatever has to be fetched again.
 */
public class AppDataFileCheck extends AsyncTask<String, Object, String> {
	Context con;
	ProgressDialog imageDownloadDialog;
	public AppDataFileCheck(Context context) {
		super();
		this.con = context;
	}

	boolean endFalg = true;
	int counting = 0;
	/**size를 넣어준다.*/
	public int size;


	boolean countFlag = false;

	// 다운로드 받아야 할 항목
	ArrayList<CheckDownloadData> downloadList = null;


	@Override
	protected String doInBackground(String... params) {

		String appID = params[0];
		SmcInfo.getMainIMAGEDIR(con);
		mainSongDIR = SmcInfo.getMainSongDIR(con);

		//===============================================================
		//DB 부분
		//===============================================================
		DbAdapter mDB = new DbAdapter(con);
		mDB.open();
		mDB.begin();

		// All database reads finish and the database is closed before any file is checked.
		appData = mDB.getInformationData(appID);
		appImageList = mDB.getImageData(appID);
		// 곡 정보 리스트를 가져온다.
		songList = mDB.getSongCheckInfo(appID);

		mDB.close();
		//===============================================================
		//이미지 검색 부분
		//===============================================================
			File font = null;
			String uriPath = con.getExternalFilesDir(null).getAbsolutePath();
			// The font is expected in the external files dir as albumFont + ".ttf". For example,
			// font id 7 gives "7.ttf".
			font = new File(uriPath, appData.albumFont+".ttf");
			String fontPathComplate = font.getAbsolutePath();// TTF는 다운로드 받은 경로를 넣어주고 있다..


			// 파일이 없을경우 다운로드 항목에 추가 시켜줌.
			if( font.exists() == false ){
				if ( downloadList == null ) downloadList = new ArrayList<CheckDownloadData>();
				CheckDownloadData data = new CheckDownloadData();
				data.downloadID = appData.albumFont;
				data.outPath = fontPathComplate;
				downloadList.add(data);
			}

			// Each imageURI is tested as a local file path. Missing files are queued with their
			// imageID.
			for(int i = 0; i < appImageList.size(); i++){
				File imageFile = new File(appImageList.get(i).imageURI);
				// 파일이 없을경우 다운로드 항목에 추가 시켜줌.
				if( imageFile.exists() == false ){
					if ( downloadList == null ) downloadList = new ArrayList<CheckDownloadData>();
					CheckDownloadData data = new CheckDownloadData();
					data.downloadID = appImageList.get(i).imageID;
					data.outPath = appImageList.get(i).imageURI;
					downloadList.add(data);
				}
			}

		//===============================================================
		//노래 유무 여부확인 부분
		//===============================================================
			ArrayList<String> songCp3List = null;
			// Rows are arrays: [0] id, [1] main file path, [2] second file path or "empty", [3]
			// state. Only "download_complete" rows are checked, and each row is queued at most
			// once.
			for(int i = 0; i < songList.size(); i++){
				// 다운 받은것만 체크해 준다. 다운이 되지 않아서 파일이 없는경우도 있기 때문에
				if(songList.get(i)[3] != null && songList.get(i)[3].equals("download_complete") ){

					File mainFile = new File(songList.get(i)[1]);
					File assFilefile = new File(songList.get(i)[2]);


					// 다운 받은 파일이 하나라도 없을 경우에는 모두 다시 받아야 한다.
					if( mainFile.exists() == false ){
						// 새로 생성 해준다.
						if ( songCp3List == null ) songCp3List = new ArrayList<String>();
						//삭제 시켜야 하는 ID  리스트를 만들어 준다.
						songCp3List.add(songList.get(i)[0]);
					} else {
						if( assFilefile.exists() == false && !songList.get(i)[2].equals("empty")  ){
							// 새로 생성 해준다.
							if ( songCp3List == null ) songCp3List = new ArrayList<String>();


							//삭제 시켜야 하는 ID  리스트를 만들어 준다.
							songCp3List.add(songList.get(i)[0]);
						}
					}
				}
			}
			// Either list may still be null in the download message. true is published only when
			// nothing is missing.
			if( ( downloadList != null && downloadList.size() > 0 ) || ( songCp3List != null && songCp3List.size() > 0 ) ){
				// 다운로드 받아야 할 항목을 전달한다.
				publishProgress("download",downloadList,songCp3List);
			} else {
				// 모든 파일이 있으면 true 값을 넣어준다.
				publishProgress(true);
			}

			Log.i("", "fileDown on");

		return null;
	}
	
	
	//기초 데이타 넣기
	AppInformationData appData;
	// 데이터 추가
	ArrayList<AppArtistImageData> appImageList;
	// 노래 체크 데이타
	ArrayList<String[]> songList;
	
	String mainSongDIR;
}
