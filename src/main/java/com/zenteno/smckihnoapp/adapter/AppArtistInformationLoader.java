/*
 * Lazily reads one app's information record and its image rows through DbAdapter, keyed by the
 * appID given at construction, and serves them through getters. The text and number getters share
 * the appData cache, and the image getters share the appImageList cache; each cache is filled by
 * the first getter that finds it null and is not reloaded afterwards. Single-image getters return
 * the first row whose imageType equals a fixed code, or a blank AppArtistImageData when none
 * matches. List getters filter by type into their own reused list, which is cleared and refilled
 * on every call.
 */
package com.zenteno.smckihnoapp.adapter;

import android.content.Context;
import android.util.Log;

import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.AppInformationData;

import java.util.ArrayList;

public class AppArtistInformationLoader
{
	/**
	 * Key for both DbAdapter queries; getAppID returns the appID field of the loaded record, not
	 * this value.
	 */
	String appID;
	/**
	 * Needed only to construct a new DbAdapter for each load.
	 */
	Context context;
	/**
	 * Cached information record; null until the first information getter calls getAPPData.
	 */
	AppInformationData appData;
	/**
	 * Cached image rows for appID, scanned in stored order by every image getter.
	 */
	ArrayList<AppArtistImageData> appImageList;
	/**
	 * Result lists, one per list getter: each getter clears and refills its own instance, so a
	 * list returned earlier changes when that getter runs again.
	 */
	ArrayList<AppArtistImageData> appThumbImageList;
	ArrayList<AppArtistImageData> appDetailImageList;
 	/**
 	 * Single-image results: a matching row replaces the field, and on a miss the blank object
 	 * created on the first call is returned each time.
 	 */
 	AppArtistImageData appCoverData;
    AppArtistImageData appPlayerBGdata;
	AppArtistImageData appInfoImgdata;
	AppArtistImageData appIconImgdata;
	AppArtistImageData appIcon2Imgdata;
	AppArtistImageData appMainImgdata;
	AppArtistImageData appBGdata;
	AppArtistImageData appBGdata2;
	AppArtistImageData appBGdata3;
	AppArtistImageData appBGdata4;
	AppArtistImageData appPlayerCDdata;
	ArrayList<AppArtistImageData> appThumbImageETCList;
	ArrayList<AppArtistImageData> appDetailPosterImageList;
	ArrayList<AppArtistImageData> img_info_bgImageList;
	ArrayList<AppArtistImageData> img_nfc_coverImageList;
	ArrayList<AppArtistImageData> img_bookmarkImageList;
	ArrayList<AppArtistImageData> img_bookview_bgImageList;
	ArrayList<AppArtistImageData> img_full_screenImageList;
	ArrayList<AppArtistImageData> img_main_bgImageList;
	ArrayList<AppArtistImageData> img_mark_bgImageList;
	ArrayList<AppArtistImageData> img_getImageList;
	ArrayList<AppArtistImageData> appMainThumbImageList;
	ArrayList<AppArtistImageData> appDetailGasaImageList;
	/**
	 * Stores the context and key only; no database work happens until a getter needs data.
	 */
	public AppArtistInformationLoader(Context context, String appID)
	{
		this.context = context;
		this.appID = appID;
	}	
	/**
	 * Opens a fresh DbAdapter, calls begin, reads the record for appID and closes the adapter; the
	 * placeholder created first is replaced by whatever getInformationData returns.
	 */
	private void getAPPData(String appID)
	{
		this.appData = new AppInformationData();
 		DbAdapter dbAdapter = new DbAdapter(context);
		dbAdapter.open();
		dbAdapter.begin();
		this.appData = dbAdapter.getInformationData(appID);
		dbAdapter.close();
	}
	/**
	 * Same open, begin, read, close sequence as getAPPData, but fetches all image rows for appID.
	 */
	private void getAppImageData(String appID)
	{
		this.appImageList = new ArrayList<AppArtistImageData>();
 		DbAdapter dbAdapter = new DbAdapter(context);
		dbAdapter.open();
		dbAdapter.begin();
		this.appImageList = dbAdapter.getImageData(appID);
		dbAdapter.close();
		// Calls size on the returned list, so getImageData must return a non-null list here.
		Log.i("","appImageList size : "+this.appImageList.size());
	}
	/**
	 * Every information getter follows this pattern: load appData on first use, then return one of
	 * its fields.
	 */
	public String getAppID()
	{
		if(appData == null)
		{
			getAPPData(appID);
		}
		return appData.appID;
	}
	public String getAppType()
	{
		if(appData == null)
		{
			getAPPData(appID);
		}
		return appData.appType;
	}
	public String getMrView()
	{
		if(appData == null)
		{
			getAPPData(appID);
		}
		return appData.mrView;
	}
	public String getAppVersion()
	{
		if(appData == null)
		{
			getAPPData(appID);
		}
		return appData.appVersion;
	}
	public String getArtistName()
	{
		if(appData == null)
		{
			getAPPData(appID);
		}
		return appData.artistName;
	}
	public String getAppTitle()
	{
		if(appData == null)
		{
			getAPPData(appID);
		}
		return appData.appTitle;
	}
	public String getAppInformation()
	{
		if(appData == null)
		{
			getAPPData(appID);
		}
		return appData.artistInformation;
	}
	public String getAppColor()
	{
		if(appData == null)
		{
			getAPPData(appID);
		}
		return appData.appColor;
	}
	public String getAppMainBGColor()
	{
		if(appData == null)
		{
			getAPPData(appID);
		}
		return appData.app_main_Color;
	}
	public String getAppTabColor()
	{
		if(appData == null)
		{
			getAPPData(appID);
		}
		return appData.app_tab_Color;
	}	
	public int getAppColorType()
	{
		if(appData == null)
		{
			getAPPData(appID);
		}
		return appData.appColorType;
	}
	public String getAppDetailColor()
	{
		if(appData == null)
		{
			getAPPData(appID);
		}
		return appData.app_detail_Color;
	}
	public int getAppMainColNum()
	{
		if(appData == null)
		{
			getAPPData(appID);
		}
		return appData.appMainColNum;
	}
	/**
	 * Returns the first row with imageType 0.
	 */
	public AppArtistImageData getAppAlbumCover()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appCoverData == null)
		{
			appCoverData = new AppArtistImageData();
		}
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 0)
			{
				appCoverData = appImageList.get(n);
				break;
			}
		}
		return appCoverData;
	}	
	/**
	 * Returns the first type 1 row and logs each imageURI it scans; getImageinfo_bg collects all
	 * type 1 rows instead.
	 */
	public AppArtistImageData getAppBG()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appBGdata == null)
		{
			appBGdata = new AppArtistImageData();
		}
		for(int n = 0; n < appImageList.size(); n++)
		{
			Log.i("","appimage : "+appImageList.get(n).imageURI);
			if(appImageList.get(n).imageType == 1)
			{
				Log.i("","appBGdata : "+appImageList.get(n).imageURI);
				appBGdata = appImageList.get(n);
				break;
			}
		}
		return appBGdata;
	}
	/**
	 * First type 5 row; getImagebookmark returns every type 5 row. The logs reuse the appBGdata
	 * label.
	 */
	public AppArtistImageData getAppBG2()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appBGdata2 == null)
		{
			appBGdata2 = new AppArtistImageData();
		}
		for(int n = 0; n < appImageList.size(); n++)
		{
			Log.i("","appimage : "+appImageList.get(n).imageURI);
			if(appImageList.get(n).imageType == 5)
			{
				Log.i("","appBGdata : "+appImageList.get(n).imageURI);
				appBGdata2 = appImageList.get(n);
				break;
			}
		}
		return appBGdata2;
	}
	/**
	 * First type 9 row; getImagemark_bg returns every type 9 row.
	 */
	public AppArtistImageData getAppBG3()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appBGdata3 == null)
		{
			appBGdata3 = new AppArtistImageData();
		}
		for(int n = 0; n < appImageList.size(); n++)
		{
			Log.i("","appimage : "+appImageList.get(n).imageURI);
			if(appImageList.get(n).imageType == 9)
			{
				Log.i("","appBGdata : "+appImageList.get(n).imageURI);
				appBGdata3 = appImageList.get(n);
				break;
			}
		}
		return appBGdata3;
	}
	/**
	 * First type 10 row.
	 */
	public AppArtistImageData getAppBG4()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appBGdata4 == null)
		{
			appBGdata4 = new AppArtistImageData();
		}
		for(int n = 0; n < appImageList.size(); n++)
		{
			Log.i("","appimage : "+appImageList.get(n).imageURI);
			if(appImageList.get(n).imageType == 10)
			{
				Log.i("","appBGdata : "+appImageList.get(n).imageURI);
				appBGdata4 = appImageList.get(n);
				break;
			}
		}
		return appBGdata4;
	}
	/**
	 * First type 2 row; getImagenfc_cover returns every type 2 row.
	 */
	public AppArtistImageData getAppPlayerBG()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appPlayerBGdata == null)
		{
			appPlayerBGdata = new AppArtistImageData();
		}
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 2)
			{
				appPlayerBGdata = appImageList.get(n);
				break;
			}
		}
		return appPlayerBGdata;
	}
	/**
	 * First type 11 row.
	 */
	public AppArtistImageData getAppPlayerCD()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appPlayerCDdata == null)
		{
			appPlayerCDdata = new AppArtistImageData();
		}
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 11)
			{
				appPlayerCDdata = appImageList.get(n);
				break;
			}
		}
		return appPlayerCDdata;
	}
	/**
	 * First type 32 row.
	 */
	public AppArtistImageData getAppInfoImg()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appInfoImgdata == null)
		{
			appInfoImgdata = new AppArtistImageData();
		}
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 32)
			{
				appInfoImgdata = appImageList.get(n);
				break;
			}
		}
		return appInfoImgdata;
	}
	/**
	 * First type 33 row.
	 */
	public AppArtistImageData getAppIconImg()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appIconImgdata == null)
		{
			appIconImgdata = new AppArtistImageData();
		}
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 33)
			{
				appIconImgdata = appImageList.get(n);
				break;
			}
		}
		return appIconImgdata;
	}
	/**
	 * First type 34 row.
	 */
	public AppArtistImageData getAppIcon2Img()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appIcon2Imgdata == null)
		{
			appIcon2Imgdata = new AppArtistImageData();
		}
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 34)
			{
				appIcon2Imgdata = appImageList.get(n);
				break;
			}
		}
		return appIcon2Imgdata;
	}
	/**
	 * First type 36 row.
	 */
	public AppArtistImageData getAppMainImg()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appMainImgdata == null)
		{
			appMainImgdata = new AppArtistImageData();
		}
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 36)
			{
				appMainImgdata = appImageList.get(n);
				break;
			}
		}
		return appMainImgdata;
	}
	/**
	 * Every type 3 row, in stored order.
	 */
	public ArrayList<AppArtistImageData> getAppThumbImage()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appThumbImageList == null)
		{
			appThumbImageList = new ArrayList<AppArtistImageData>();
		}
		appThumbImageList.clear();
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 3)
			{
				appThumbImageList.add(appImageList.get(n));
			}
		}
		return appThumbImageList;
	}
	public ArrayList<AppArtistImageData> getAppThumbImageETC()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appThumbImageETCList == null)
		{
			appThumbImageETCList = new ArrayList<AppArtistImageData>();
		}
		// t counts the rows added, so it always equals the list size, and add(t, ...) appends;
		// only type 6 rows are inserted at index 0. For stored rows 7a, 6a, 21a, 6b the list
		// becomes [7a], then [6a, 7a], then [6a, 7a, 21a], then [6b, 6a, 7a, 21a], so type 6 rows
		// come out in reverse stored order.
		int t = 0;
		appThumbImageETCList.clear();
		// type 6 images go to the front, types 7, 21 and 31 are appended
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 6)
			{
				appThumbImageETCList.add(0,appImageList.get(n));
				t++;
			}
			else if(appImageList.get(n).imageType == 7)
			{
				appThumbImageETCList.add(t,appImageList.get(n));
				t++;
			}
			else if(appImageList.get(n).imageType == 21)
			{
				appThumbImageETCList.add(t,appImageList.get(n));
				t++;
			}
			else if(appImageList.get(n).imageType == 31)
			{
				appThumbImageETCList.add(t,appImageList.get(n));
				t++;
			}

		}
		return appThumbImageETCList;
	}
	/**
	 * Type 35 rows, each inserted at index 0, so stored rows A then B come out as [B, A].
	 */
	public ArrayList<AppArtistImageData> getAppMainThumbImage()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appMainThumbImageList == null)
		{
			appMainThumbImageList = new ArrayList<AppArtistImageData>();
		}
		appMainThumbImageList.clear();
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 35)
			{
				appMainThumbImageList.add(0,appImageList.get(n));
			}
		}
		return appMainThumbImageList;
	}
	/**
	 * Every type 8 row; getImagemain_bg uses the same code but fills its own list.
	 */
	public ArrayList<AppArtistImageData> getAppDetailPosterImage()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appDetailPosterImageList == null)
		{
			appDetailPosterImageList = new ArrayList<AppArtistImageData>();
		}
		appDetailPosterImageList.clear();
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 8)
			{
				appDetailPosterImageList.add(appImageList.get(n));
			}
		}
		return appDetailPosterImageList;
	}
	/**
	 * Every type 22 row, in stored order.
	 */
	public ArrayList<AppArtistImageData> getAppDetailGasaImage()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appDetailGasaImageList == null)
		{
			appDetailGasaImageList = new ArrayList<AppArtistImageData>();
		}
		appDetailGasaImageList.clear();
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 22)
			{
				appDetailGasaImageList.add(appImageList.get(n));
			}
		}
		return appDetailGasaImageList;
	}

	/**
	 * Collects every type 4 row.
	 */
	public ArrayList<AppArtistImageData> getAppDetailImage()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appDetailImageList == null)
		{
			appDetailImageList = new ArrayList<AppArtistImageData>();
		}
		appDetailImageList.clear();
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 4)
			{
				// Adding at index size is the same as a plain add, so both branches append and the
				// rows keep their stored order whatever imageNum holds.
				if(appImageList.get(n).imageNum > 0)
				{
					appDetailImageList.add(appDetailImageList.size(),appImageList.get(n));
				}
				else
				{
					appDetailImageList.add(appImageList.get(n));
				}
				
			}
		}
		return appDetailImageList;
	}
	/**
	 * Every type 1 row, where getAppBG returns only the first.
	 */
	public ArrayList<AppArtistImageData> getImageinfo_bg()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(img_info_bgImageList == null)
		{
			img_info_bgImageList = new ArrayList<AppArtistImageData>();
		}
		img_info_bgImageList.clear();
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 1)
			{
				img_info_bgImageList.add(appImageList.get(n));
			}
		}
		return img_info_bgImageList;
	}
	/**
	 * Every type 2 row.
	 */
	public ArrayList<AppArtistImageData> getImagenfc_cover()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(img_nfc_coverImageList == null)
		{
			img_nfc_coverImageList = new ArrayList<AppArtistImageData>();
		}
		img_nfc_coverImageList.clear();
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 2)
			{
				img_nfc_coverImageList.add(appImageList.get(n));
			}
		}
		return img_nfc_coverImageList;
	}
	/**
	 * Every type 5 row.
	 */
	public ArrayList<AppArtistImageData> getImagebookmark()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(img_bookmarkImageList == null)
		{
			img_bookmarkImageList = new ArrayList<AppArtistImageData>();
		}
		img_bookmarkImageList.clear();
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 5)
			{
				img_bookmarkImageList.add(appImageList.get(n));
			}
		}
		return img_bookmarkImageList;
	}
	
	/**
	 * Every type 6 row; getAppThumbImageETC also takes these rows.
	 */
	public ArrayList<AppArtistImageData> getImagebookview_bg()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(img_bookview_bgImageList == null)
		{
			img_bookview_bgImageList = new ArrayList<AppArtistImageData>();
		}
		img_bookview_bgImageList.clear();
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 6)
			{
				img_bookview_bgImageList.add(appImageList.get(n));
			}
		}
		return img_bookview_bgImageList;
	}
	
	/**
	 * Every type 7 row; getAppThumbImageETC also takes these rows.
	 */
	public ArrayList<AppArtistImageData> getImagefull_screen()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(img_full_screenImageList == null)
		{
			img_full_screenImageList = new ArrayList<AppArtistImageData>();
		}
		img_full_screenImageList.clear();
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 7)
			{
				img_full_screenImageList.add(appImageList.get(n));
			}
		}
		return img_full_screenImageList;
	}
	
	/**
	 * Every type 8 row.
	 */
	public ArrayList<AppArtistImageData> getImagemain_bg()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(img_main_bgImageList == null)
		{
			img_main_bgImageList = new ArrayList<AppArtistImageData>();
		}
		img_main_bgImageList.clear();
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 8)
			{
				img_main_bgImageList.add(appImageList.get(n));
			}
		}
		return img_main_bgImageList;
	}
	
	/**
	 * Every type 9 row.
	 */
	public ArrayList<AppArtistImageData> getImagemark_bg()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(img_mark_bgImageList == null)
		{
			img_mark_bgImageList = new ArrayList<AppArtistImageData>();
		}
		img_mark_bgImageList.clear();
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 9)
			{
				img_mark_bgImageList.add(appImageList.get(n));
			}
		}
		return img_mark_bgImageList;
	}
	/**
	 * Filters by any type code, but one list serves every code: after getImage(3) and then
	 * getImage(5), the list returned by the first call holds the type 5 rows.
	 */
	public ArrayList<AppArtistImageData> getImage(int image_TYPE)
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(img_getImageList == null)
		{
			img_getImageList = new ArrayList<AppArtistImageData>();
		}
		img_getImageList.clear();
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == image_TYPE)
			{
				img_getImageList.add(appImageList.get(n));
			}
		}
		return img_getImageList;
	}
}
