package com.zenteno.util;

import android.content.Context;
import android.util.Log;

import com.zenteno.smckihnoapp.data.AppInformationData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Keeps the play order of the album songs in a private text file.
 */
public class AlbumPlayList {
	ArrayList<AppInformationData> dataList;
	ArrayList<AppInformationData> dataSortList;
	Context context;
	final String songListFileName = "SongList.txt";
	
	public AlbumPlayList(Context context) {
		this.context = context;
	}
	
	
	/**
	 * @param dataList	- songs in their original order
	 */
	public void setSonglist(ArrayList<AppInformationData> dataList) {
		
		this.dataList = dataList;
	}

	
	/**
	 * @return the stored play order as song indexes
	 */
	public short[] getListStr() {

		short[] listArr = getSongList();
		
		StringBuffer listStr = new StringBuffer();
		for( int i =0; i < listArr.length; i++ ) {

			if( i != listArr.length-1) {

				listStr.append(  listArr[i] +", " );
			}else {

				listStr.append(  listArr[i] +"" );
			}
		}
		
		return listArr;
	}
	
	
	/**
	 * Returns the songs in the stored play order, or the original list if the order can't be applied.
	 */
	public ArrayList<AppInformationData> sortPlayList() {

		short[] listArr = getSongList();

		if( dataSortList ==null) dataSortList = new ArrayList<AppInformationData>();
		dataSortList.clear();		
		
		try {

			for(int i =0; i < listArr.length; i ++ ) {

				// A -1 or out-of-range index throws, and the whole original list is returned
				// instead.
				dataSortList.add( dataList.get( listArr[i]) );

			}
		}catch (Exception e) {
			e.printStackTrace();
			dataSortList = dataList;
		}
			
		return dataSortList;
	}	
	
	
	
	
	/**
	 * Writes the play order to the song list file.
	 * @param arr	- song indexes in play order
	 */
	public void setSongList(short[] arr ) {


		try {

			StringBuffer listStr = new StringBuffer();
			for( short i =0; i < arr.length; i++ ) {

				if( i == arr.length-1) {
					listStr.append("" + arr[i]);
				}else {
					listStr.append(  arr[i] +":" );
				}
			}
			Log.i("", "listStr : " + listStr.toString() );


			// Mode 0 is private and replaces any earlier order in the file.
			OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(songListFileName, 0));
			out.write(listStr.toString() );
			out.close();
		}catch(IOException e){ 
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	
	
	/**
	 * Reads the play order from the song list file, creating it with the default order if missing.
	 * Row 0 marks which songs were seen, row 1 holds each song's position and row 2 the song at each position.
	 */
	private short[] getSongList() {
		
			
			short[][] arr = null;
			
			try {
				
						
				File songFileTxt = context.getFileStreamPath(songListFileName);				
				// The size comes from dataList, so setSonglist must be called first. Every slot
				// starts at -1, meaning free or unseen.
				arr = new short[3][dataList.size()];
				
				for( int i=0;i <  3 ;i++) {

					for(int j=0;j < dataList.size() ;j++) {		

						arr[i][j] = -1; 
					}
				}	

				if(!songFileTxt.exists()) {



					StringBuffer listStr = new StringBuffer();
					for( short i =0; i < arr[2].length; i++ ) {
						arr[2][i] = i;
						if( i == arr[2].length-1) {
							listStr.append("" + arr[2][i]);
						}else {
							listStr.append(  arr[2][i] +":" );
						}
					}
					Log.i("", "!songFileTxt.exists listStr : " + listStr.toString() );


					OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(songListFileName, 0));
					out.write(listStr.toString() );
					out.close();
				}else {


					InputStream  inputStream = context.openFileInput(songListFileName);
					if ( inputStream != null ) {

						InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
						BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
						StringBuffer stringBuffer = new StringBuffer();
						String receiveString = "";
						while ( (receiveString = bufferedReader.readLine()) != null ) {
							stringBuffer.append(receiveString);
						}

						inputStream.close();

						String inputStreamStr = stringBuffer.toString();
						Log.i("", "inputStream : " + inputStreamStr);

						// The file holds colon-separated indexes. For example, "2:0:1" with three
						// songs gives row 2 {2,0,1} and row 1 {1,2,0}.
						String[] listStr = inputStreamStr.split(":");
						boolean tempAdd = false;
						for( short i =0; i < listStr.length; i++ ) {


							// An index at or beyond the list size throws here. The exception is
							// caught and the partly filled row 2 is returned.
							short cVal =  Short.parseShort(listStr[i]);  
							// Row 0 holds an index only once that song is seen. Its -1 start means
							// song 0 is not counted as seen before it appears.
							if(arr[0][cVal] == cVal) {
								// duplicate entry: leave the slot free
								arr[2][i] = -1;
								tempAdd = true;
							}else {

					

								Log.i("", "i : " + i);
								Log.i("", "cVal : " + cVal);
								arr[0][cVal] = cVal;
								arr[1][cVal] = i;
								arr[2][i] = cVal;
							}
						}	


						if( tempAdd ) {

							// put each song that wasn't listed into a free slot
							int count =0;
							for( short i =0; i < arr[0].length; i++ ) {


								if(arr[0][i] != i) { 


									// Slots below count are already filled, so the search resumes
									// from the last slot taken.
									for( short j = (short) count; j < arr[0].length; j++ ) {

										if(arr[2][j] == -1) {
											count = j;
											break;
										}
									}								

									arr[0][i] = i;
									arr[1][i] = (short) count;
									arr[2][count] = i;

								}
							}			
						}else {


				
							// This runs only without duplicates. Missing songs are then assumed to
							// be the newest, at the end.
							if(  arr[2].length !=  listStr.length && listStr.length <  arr[2].length) {


								// songs added since the file was written go to the end
								for( short i = (short) listStr.length; i < arr[2].length; i++ ) {

									arr[0][i] = i;
									arr[1][i] = i;
									arr[2][i] = i;							
								}
							}							
						}
					}
				}
					
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}


			return arr[2];
	}	
}
