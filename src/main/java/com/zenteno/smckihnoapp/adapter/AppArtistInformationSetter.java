/*
 * Reads one app's information record and image rows from DbAdapter on first use, caches each in a
 * field that is not reloaded afterwards, and exposes them through getters. Text getters return
 * fields of the cached appData. Image getters scan the cached appImageList in stored order:
 * single-image getters return the first row of type 0, 1 or 2, or a blank object on a miss, and
 * list getters rebuild a reused list of type 3 or type 4 rows on each call.
 */
package com.zenteno.smckihnoapp.adapter;

import android.content.Context;

import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.AppInformationData;

import java.util.ArrayList;

public class AppArtistInformationSetter
{
	String appID;
	Context context;
	AppInformationData appData;
	ArrayList<AppArtistImageData> appImageList;
	ArrayList<AppArtistImageData> appMainImageList;
	ArrayList<AppArtistImageData> appSubImageList;
	AppArtistImageData appCoverData;
	AppArtistImageData appBGdata;
	AppArtistImageData appPlayerBGdata;
	/**
	 * Stores the context and key only; the database is first touched by a getter.
	 */
	public AppArtistInformationSetter(Context context, String appID)
	{
		this.context = context;
		this.appID = appID;
	}	
	/**
	 * Opens a new DbAdapter, calls begin, reads the record for appID and closes it; the
	 * placeholder is replaced by the query result.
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
	 * Same sequence as getAPPData, replacing the empty list with every image row stored for appID.
	 */
	private void getAppImageData(String appID)
	{
		this.appImageList = new ArrayList<AppArtistImageData>();
 		DbAdapter dbAdapter = new DbAdapter(context);
		dbAdapter.open();
		dbAdapter.begin();
		this.appImageList = dbAdapter.getImageData(appID);
		dbAdapter.close();
	}
	/**
	 * Each text getter loads appData if it is still null, then returns one field.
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
	/**
	 * First type 0 row; a blank object created on the first call is returned on a miss.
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
			if(appImageList.get(n).imageType == 1)
			{
				appBGdata = appImageList.get(n);
				break;
			}
		}
		return appBGdata;
	}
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
	 * Type 3 rows in stored order; the same list instance is cleared and reused, so a list
	 * returned earlier changes on the next call.
	 */
	public ArrayList<AppArtistImageData> getAppMainImage()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appMainImageList == null)
		{
			appMainImageList = new ArrayList<AppArtistImageData>();
		}
		appMainImageList.clear();
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 3)
			{
				appMainImageList.add(appImageList.get(n));
			}
		}
		return appMainImageList;
	}
	/**
	 * Type 4 rows, rebuilt in the same reused list on every call.
	 */
	public ArrayList<AppArtistImageData> getAppSubImage()
	{
		if(appImageList == null)
		{
			getAppImageData(appID);
		}
		if(appSubImageList == null)
		{
			appSubImageList = new ArrayList<AppArtistImageData>();
		}
		appSubImageList.clear();
		for(int n = 0; n < appImageList.size(); n++)
		{
			if(appImageList.get(n).imageType == 4)
			{
				appSubImageList.add(appImageList.get(n));
			}
		}
		return appSubImageList;
	}
}
