/*
 * Wraps a native playback and mixing engine, addressed through an int handle from Initialization,
 * together with an AudioTrack for 44.1 kHz stereo output and an AudioRecord that captures 16-bit
 * mono audio to a raw file. A recorder thread writes the voice samples and measures its start
 * delay against a time stamp taken by GetCal, storing the delay as m_fSync. onStop stops the
 * track, posts a handler message and waits for that thread to finish. ConExceptMp3Enc then has the
 * native code cut the accompaniment and mix it with the voice at the sync offset, and Mp3Enc
 * encodes the mixed WAV into a time-stamped .rec file. The file name, paths and sync value are
 * shared fields, so these steps depend on running in that order on one instance.
 */
package VelleNex.app;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.zenteno.smckihnoapp.information.SmcInfo;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CP3File {

	static {
		// If the library is missing, loading the class throws UnsatisfiedLinkError, and no native
		// method below can be called.
		System.loadLibrary("CP3File");
	}

	/**
	 * Each private native method takes the handle returned here as its first argument;
	 * DestroyCP3File sets it back to 0.
	 */
	private native int  Initialization();
	private native void Destroy(int objptr);
	private native boolean openFile(int objptr, String path, boolean bVideo);
	private native void SetPosition(int objptr, float fSecond);
	private native boolean play(int objptr);
	private native boolean stop(int objptr);
	private native void StartRecord(int objptr, boolean bStart);
	private native float GetPosion_StreamManaged(int objptr);
	private native float GetPlayLength(int objptr);
	private native void  SetPosion_StreamManaged( int objptr, float fSec);

    /**
     * Static, so every instance shares it; strext sets it and the .rec file name ends with it, and
     * a null value appears there as the text null.
     */
    public  static String cp3id;
	private Handler m_handler = null;
	/**
	 * Gain restored on unmute; setMute fills it with the track maximum.
	 */
	private float m_nMuteVolume = 0;
	private boolean m_bMute = false;

	/**
	 * Static and shared: the constructor lowers it to 11025 for one model, and that value then
	 * stays for every later instance, both for the recorder and for the rate passed to the mixer.
	 */
	public static int SAMPLING_RATE = 22050;
	private String m_strFileName;
	private Thread m_RecordThread;
	private AudioTrack m_at = null;
	private AudioRecord m_arec = null;
	NoiseSuppressor ns ;
	private Context m_context = null;

	private float m_fStartRecordTime = 0.0f;
	private float m_fEndRecordTime = 0.0f;
	/**
	 * Voice-to-music offset in milliseconds, set by the recorder thread or setConvertSync and
	 * truncated to int for the mixer.
	 */
	private float m_fSync = 0;
	/**
	 * Per-device correction in milliseconds, subtracted in setConvertSync.
	 */
	private float m_fSync_var;

	private String m_strMP3Path = SmcInfo.APPDIRPATH+"/tmp/temp_mr";
	private String m_strWavPath = SmcInfo.APPDIRPATH+"/tmp/temp_dec";
	/**
	 * Raw voice take: big-endian 16-bit mono samples with no header.
	 */
	private String m_voiceRecordedPath = SmcInfo.APPDIRPATH+"/tmp/tempRecordFile.raw";
	/**
	 * Mix output that Mp3Enc reads; both encode methods reset it to this default.
	 */
	private String m_mixoutPath = SmcInfo.APPDIRPATH+"/tmp/mixout.wav";

	private ID3v2Tag m_tag = null;
	/**
	 * Native engine handle; 0 after DestroyCP3File.
	 */
	private int objptrVal;
	public boolean isRecThdone;
	/**
	 * Seconds within the minute plus a fraction, stored by GetCal, for example 12.25.
	 */
	public float firsttime = 0;
	/**
	 * Byte size of the silent priming write in Play: four times the track's minimum buffer.
	 */
	int bufferWrite ;
	File playbackfile = null;
	/**
	 * Stores and returns the opposite of IsRecording, so it is true whenever the recorder is not
	 * in the recording state.
	 */
	public boolean getrecdone(){
		if(IsRecording()){
			isRecThdone = false;
		}else{
			isRecThdone = true;
		}
		return isRecThdone;
	}

	/**
	 * After this, every method that parses m_strFileName needs a new name first (OpenFile,
	 * setInputPath or an Mp3Enc overload). Clearing the static cp3id affects every instance.
	 */
	public void cleanVariable(){
		
		m_strFileName = null;
		m_strMP3Path = null;
		m_strWavPath = null;
		m_voiceRecordedPath = null;
		m_mixoutPath = null;
		cp3id = null;
		m_mixoutPath = null;
		

	}
    public CP3File(Context context){
    	
		// Exact model match; this lowers the shared static rate for the rest of the process.
		if (Build.MODEL.equals( "SHW-M100S" )){
			SAMPLING_RATE=11025;
		}

		// SDK levels above 10 get 100 and levels 9 and 10 get 200; anything lower keeps 300.
		m_fSync_var = 300;															//default 
		if(android.os.Build.VERSION.SDK_INT > 10){									//node가 10보다크면.
			m_fSync_var = 100;		
		}
		if(android.os.Build.VERSION.SDK_INT == 9 ||android.os.Build.VERSION.SDK_INT == 10 ){
			m_fSync_var = 200;
		}

		// The model checks run after the SDK checks and override them, comparing only the first
		// eight characters; for example, an SDK 15 device whose model starts SHV-E160 ends with
		// 250.
		if(Build.MODEL.length() >= 8){														//기기별 sync 보정값.
			if(Build.MODEL.substring(0,8).equals("SHW-M110")){
				m_fSync_var = 300;
			}
			if(Build.MODEL.substring(0,8).equals("SHW-M180")){
				m_fSync_var = 200;
			}
			if(Build.MODEL.substring(0,8).equals("SHV-E110")){
				m_fSync_var = 200;
			}

			if(Build.MODEL.substring(0,8).equals("SHV-E120")){
				m_fSync_var = 100;
			}
			
			if(Build.MODEL.substring(0,8).equals("SHW-M250")){
				m_fSync_var = 100;
			}
			
			if(Build.MODEL.substring(0,8).equals("SHV-E160")){
				m_fSync_var = 250;
			}
			
			
			
		}
		
    	
    	m_context = context;

    	// The track always runs at 44100 Hz stereo regardless of SAMPLING_RATE, which applies only
    	// to recording.
    	bufferWrite = AudioTrack.getMinBufferSize( 44100 , 															// Size of the buffer written to AudioTrack
  				AudioFormat.CHANNEL_CONFIGURATION_STEREO, 
  				AudioFormat.ENCODING_PCM_16BIT)*4;

  		m_at = new AudioTrack( AudioManager.STREAM_MUSIC,
                         44100,
                         AudioFormat.CHANNEL_CONFIGURATION_STEREO, 
                         AudioFormat.ENCODING_PCM_16BIT,
                         bufferWrite,
                         AudioTrack.MODE_STREAM);					

  		
  		

  		

		// The recorder buffer is ten times the minimum size, the same sizing RecordStart uses.
		int minBufferSize = AudioRecord.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		m_arec = new AudioRecord(AudioSource.MIC, SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO , AudioFormat.ENCODING_PCM_16BIT, minBufferSize*10);

    	// The constructor's recorder is stopped and released at once, so m_arec refers to a
    	// released object until RecordStart builds a new one. If stop throws
    	// IllegalStateException, release is skipped as well.
    	try{
    		m_arec.stop();
    		m_arec.release();
    		if(Build.VERSION.SDK_INT >= 16){
    			releaseNoiseSuppressor();
    		}
    	}catch(IllegalStateException e){
    		e.printStackTrace();
    	}
  		
  		
    	// The native handle is created last, after both audio objects exist.
    	objptrVal = Initialization();
    }

    /**
     * Frees the track, recorder, noise suppressor and native handle when the object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
    	m_at.release();
    	m_arec.release();
    	if(Build.VERSION.SDK_INT >= 16){
			releaseNoiseSuppressor();
		}
	    this.DestroyCP3File();
    	super.finalize();
    }

    /**
     * Frees the audio objects and the noise suppressor but leaves the native handle;
     * DestroyCP3File frees that separately.
     */
    public void Release(){
    	m_at.release();
    	m_arec.release();
    	
    	if(Build.VERSION.SDK_INT >= 16){
			releaseNoiseSuppressor();
		}
    	
    	
    }
    
    
    public int getstate(){
    	 
    	 m_at.getState();
    	 
    	 return m_at.getState();
    }
    public void InitialCP3File(){
    	objptrVal = Initialization();
    }

    public void Initialize(boolean bVideo){
    	
    }

    /**
     * Clearing the handle after Destroy keeps later native calls from receiving a freed value.
     */
    public void DestroyCP3File(){
    	Destroy(objptrVal);
    	objptrVal = 0;
    }

    public native void FreeMem();
    
    public boolean OpenFile(String strFileName, boolean bVideo){
    	// Playback is stopped before the native open, and m_tag is cleared so the next getID3v2Tag
    	// call reads the new file.
    	if (IsPlay()){
			Stop();
    	}

		m_strFileName = strFileName;
    	m_tag = null;
    	return openFile(objptrVal,strFileName, bVideo);
    }

    public void setInputPath(String strFileName) {
		m_strFileName = strFileName;
	}
    
    public void setRectimeEnd(float value) {
		m_fEndRecordTime = value;
	}
    
	public void SetPositionCP3File(float fSecond){
		SetPosition(objptrVal, fSecond);
	}

	public boolean Play (){

		// A zero-filled buffer is written right after the track starts, priming it with silence.
		// If the track's play throws, the native play is never reached and the method returns
		// false.
		byte[] m_writeData = new byte[bufferWrite];
		try {
			m_at.play();
			onReadBuffer(m_writeData);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		}

		return play(objptrVal);
	}
	
	public void SetRecordStatus(boolean bStart){
		StartRecord(objptrVal, bStart);
	}
	
	/**
	 * Close errors are printed and swallowed, so cleanup inside catch blocks does not throw again.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nulling after release means repeated calls do nothing, which is why many stop paths can call
	 * it freely.
	 */
	private void releaseNoiseSuppressor() {
	    if (ns!= null ) {
	        ns.release();
	        ns= null;
	    }
	}
	
	/**
	 * The suppressor is attached to the current recorder's session, so this has to run after
	 * m_arec is replaced.
	 */
	private void setNoiseSuppressor(){
		if(NoiseSuppressor.isAvailable()){
			Log.i("", "NoiseSuppressor.isAvailable()");
			ns = NoiseSuppressor.create(m_arec.getAudioSessionId());
			// create can return null; then the method returns without enabling anything.
			if (ns == null) return;
			ns.setEnableStatusListener(new AudioEffect.OnEnableStatusChangeListener() {
				
			@Override
			public void onEnableStatusChange(AudioEffect effect, boolean enabled) {
				Log.i("", "effect : "+effect.toString());
				Log.i("", "enabled : "+enabled);
				}
			});
			ns.setEnableStatusListener(new AudioEffect.OnEnableStatusChangeListener() {
				@Override
				public void onEnableStatusChange(AudioEffect effect, boolean enabled) {
					Log.i("", "effect : "+effect.toString());
					Log.i("", "enabled : "+enabled);
				}
			});
			
			ns.setEnabled(true);
		}

	}
	
	/**
	 * Captures audio on a new thread until the recorder leaves the recording state, then writes
	 * the samples to m_voiceRecordedPath.
	 */
	private void RecordStart(){
		m_RecordThread = new Thread(){
			public void run(){
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
					AudioManager am=(AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
					am.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, -1);
			
				int minBufferSize = AudioRecord.getMinBufferSize(SAMPLING_RATE,
						AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
				
				// Replaces any previous recorder, including the one released in the constructor;
				// this one uses the VOICE_RECOGNITION source instead of MIC.
				if (m_arec != null) m_arec.release();
				m_arec = new AudioRecord(AudioSource.VOICE_RECOGNITION, SAMPLING_RATE,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, minBufferSize *10);
				
				if(Build.VERSION.SDK_INT>= 16){
					setNoiseSuppressor();
				}
				
				
				// The array holds minBufferSize shorts, and each read asks for that many samples.
				short[] buffer = new short[minBufferSize];
				File voiceRecordedFile = new File(m_voiceRecordedPath);
				
				// The previous take is deleted, so every recording starts with an empty file.
				if(voiceRecordedFile.exists()){
			        voiceRecordedFile.delete();
			    }
				
				DataOutputStream dataOutputStream = null;
				try {
					voiceRecordedFile.createNewFile();
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream( new FileOutputStream( voiceRecordedFile ) );
					dataOutputStream = new DataOutputStream( bufferedOutputStream );

					m_arec.startRecording();
					
					// The clock is read after startRecording returns, so the measured delay
					// includes the recorder's start-up time.
					GregorianCalendar cal2 = new GregorianCalendar();
					// 초 + 밀리초를 초 단위 실수로 변환
					float calc = cal2.get(Calendar.SECOND) + cal2.get(Calendar.MILLISECOND) / 1000.0f - firsttime;
					
					// The delay is measured in seconds and milliseconds since GetCal stored
					// firsttime, then scaled to milliseconds. For example, firsttime 12.250 and a
					// start at 12.900 give 0.65, so m_fSync is 650. Only the second-of-minute
					// fields are compared, so a start in the next minute adds 60 s back.
					m_fSync = (calc < 0 ? calc + 60 : calc) *1000;
					
					Thread.sleep(500);
					if(m_at.getState()==AudioTrack.STATE_UNINITIALIZED){
					m_at.stop();
					}
					// The loop ends when another thread stops the recorder (RecordStop or onStop),
					// because IsRecording reads the recorder state.
					while (IsRecording()) {
						int  r = m_arec.read(buffer , 0, minBufferSize); 
						if(r >= 1){
						for(int i=0; i<r;i++){
							// DataOutputStream writes each short big-endian, as two bytes per
							// sample; for example, 0x1234 is written as 12 then 34.
							dataOutputStream.writeShort(buffer[i]);
						}
						}
						else  {																															// If EOF,
							// A result below 1 (zero samples or an error code) stops the recorder
							// and leaves the loop.
							m_arec.stop();
							if(Build.VERSION.SDK_INT>=16){
								releaseNoiseSuppressor();
							}
							break;
						}

					}
					// The streams are flushed here on the normal exit path. An exception leaves
					// the file as written so far, and the finally block closes it.
					dataOutputStream.flush();
					bufferedOutputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}catch (Exception  e){
					e.printStackTrace();
				} finally {
					// Stops the recorder if an exception left it running; closing the outer stream
					// also closes the buffered and file streams beneath it.
					if (IsRecording()) {
						m_arec.stop();
					}
					closeQuietly(dataOutputStream);
				}
			}
		};
		m_RecordThread.start();
	}

	 //현재 시각(초.밀리초)을 testing/file2.txt 에 기록한다.
		public void CreateTfile(){
			
			GregorianCalendar cal2 = new GregorianCalendar();
			int msec = cal2.get(Calendar.SECOND);
			int msc = cal2.get(Calendar.MILLISECOND);
			
			 String testfileRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();	
				File testfileroot = new File(testfileRootPath,"testing");
			    if (!testfileroot.exists()){
			    	testfileroot.mkdir();
			    	}
			    
			    File file = new File(testfileroot,"file2.txt");
				FileOutputStream rawfs = null;
				try {
					rawfs = new FileOutputStream(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					return;
				}

				// The fields are not zero-padded: 12 s and 5 ms give ".12.5".
				String v = "."+Integer.toString(msec)+"."+Integer.toString(msc);
				
			try {
				
				
				rawfs.write(v.getBytes());
				rawfs.close();
			} catch (IOException e) {
				 e.printStackTrace();
			}
			
		}
		
		public void GetCal(){
			
			GregorianCalendar cal2 = new GregorianCalendar();
			// Only the second-of-minute and millisecond fields are kept; RecordStart subtracts
			// this value to get m_fSync.
			firsttime = cal2.get(Calendar.SECOND) + cal2.get(Calendar.MILLISECOND) / 1000.0f; 
		}
	
	/**
	 * Returns false without calling the native stop when the track is not playing.
	 */
	public boolean Stop(){
		if (IsPlay() == false)
			return false;
		return stop(objptrVal);
	}

	private void onStop(int nErrorCode){

		// Captured before anything stops, so the native position at this moment becomes the end
		// time for ConExceptMp3Enc's parsing.
		m_fEndRecordTime = GetPosion_StreamManaged_CP3File();
		if (IsPlay())
			m_at.stop();
		if(m_handler != null){
			// Codes 0, 1 and 2 map to completed, pause and force stop; any other code posts no
			// playback message.
			if (nErrorCode == 0)
				m_handler.sendEmptyMessage(MSG_PLAYBACK_COMPLETED);
			else if (nErrorCode == 1)
				m_handler.sendEmptyMessage(MSG_PLAYBACK_PAUSE);
			else if (nErrorCode == 2)
				m_handler.sendEmptyMessage(MSG_PLAYBACK_FORCE_STOP);
		}

		// The join waits until the recorder thread has flushed and closed the raw file, so
		// MSG_RECORDING_COMPLETED is posted only after the take is written in full.
		if (IsRecording()){
			m_arec.stop();
			if(Build.VERSION.SDK_INT >= 16){
				releaseNoiseSuppressor();
			}
			try {
				m_RecordThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if(m_handler != null)
				m_handler.sendEmptyMessage(MSG_RECORDING_COMPLETED);
		}
	}

	public void SetHandler(Handler handler){
		m_handler = handler;
	}

	public void Pause_CP3File(){
		Pause(objptrVal);
	}
	
	private void onReadBuffer(byte[] buffer){
		m_at.write(buffer, 0, buffer.length);
		
	}

	public boolean IsPlay(){
		if (m_at.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
			return true;
		return false;
	}

	public boolean IsRecording(){
		if (m_arec.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
			return true;
		return false;
	}

	public float GetPosion_StreamManaged_CP3File(){
		return GetPosion_StreamManaged(objptrVal);
	}
	
	public void SetPosion_StreamManaged_CP3File(float fSec){
		SetPosion_StreamManaged(objptrVal,fSec);
	}

	public float GetPlayLength_StreamManaged_CP3File(){
		return GetPlayLength(objptrVal);
	}
	
	/**
	 * Returns the AudioTrack status code from setStereoVolume.
	 */
	public int SetVolume(float leftGain, float rightGain){
		return m_at.setStereoVolume(leftGain, rightGain);
	}

	public void SetVolume_Vocal_CP3File(float fVolevel){
		SetVolume_Vocal(objptrVal, fVolevel);
	}

	public float GetVolume(){
		AudioManager am = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
		// The stream volume index is divided by 100; for example, 15 becomes 0.15.
		return am.getStreamVolume(AudioManager.STREAM_MUSIC) / 100.0f;
	}

	public void setMP3Path(String strPath){
		m_strMP3Path = strPath;
	}

	public String getMP3Path(){
		return m_strMP3Path;
	}

	public void strext(String string){
	
	cp3id = string;

}

	public boolean ConExceptMp3Enc(float gvol){
		// The name needs a '.' after its last '/'; otherwise substring throws.
		int pos = m_strFileName.lastIndexOf(".");
		int pos2 = m_strFileName.lastIndexOf("/");
		m_strFileName.substring(pos2+1, pos);
		if(m_strFileName.length() < 1) return false;						//예외처리.

		Log.e("debug", "m_fStartRecordTime .." + m_fStartRecordTime);
		Log.e("debug", "m_fEndRecordTime .." + m_fEndRecordTime);
		Log.e("debug", "m_fSync .." + m_fSync);

		Log.e("debug", "m_strFileName .." + m_strFileName);
		Log.e("debug", "m_strMP3Path .." + m_strMP3Path);
		Log.e("debug", "m_strWavPath .." + m_strWavPath);
		Log.e("debug", "m_voiceRecordedPath .." + m_voiceRecordedPath);
		Log.e("debug", "m_mixoutPath .." + m_mixoutPath);
		Log.e("debug", "SAMPLING_RATE .." + SAMPLING_RATE);
		try {
			// Waits for the recorder thread so the raw voice file is complete before mixing.
			m_RecordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// m_fStartRecordTime is never changed from 0 in this class, so parsing always starts at 0
		// with sync 0 and ends at m_fEndRecordTime. The MP3 path and WAV path go in as the two
		// split paths.
		if(!ParseMusicNeeded(m_fStartRecordTime, m_fEndRecordTime, 0,			//값 파싱하는 잘라내기위한 값들을 여기서 셋해준다.
				m_strFileName, m_strMP3Path, m_strWavPath)){
			return false;
		}

		// The accompaniment is the WAV from parsing and the voice is the raw take; the (int) cast
		// truncates, so an m_fSync of 650.7 mixes at 650.
		if (!FrameMetohdMix(m_strWavPath, m_voiceRecordedPath, 
				m_mixoutPath, SAMPLING_RATE,gvol, (int)m_fSync))return false;

		return true;
	}

	// 현재 sync 값으로 다시 믹스한다.
	public boolean remixsync(float gvol){
		int pos = m_strFileName.lastIndexOf(".");
		int pos2 = m_strFileName.lastIndexOf("/");
		m_strFileName.substring(pos2+1, pos);
		if(m_strFileName.length() < 1) return false;						//예외처리.

		if (!FrameMetohdMix(m_strWavPath, m_voiceRecordedPath, 
			m_mixoutPath, SAMPLING_RATE, gvol, (int)m_fSync))return false;

		return true;
	}

	/**
	 * Stores the name and end time, then runs the no-argument encoder.
	 */
	public String Mp3Enc_done(String _fileName, float _endRecordTime){

		m_strFileName    = _fileName;
		m_fEndRecordTime = _endRecordTime;

		String uccPath = Mp3Enc_done();

		return uccPath;
	}

	public String Mp3Enc(String _fileName, float _endRecordTime){
		
		m_strFileName = _fileName;
		m_fEndRecordTime = _endRecordTime;

		String uccPath = Mp3Enc();
		
		return uccPath;
	}

	/**
	 * Encodes m_mixoutPath to MP3 in a .rec file named after the current time, the source file
	 * name and cp3id. Returns that path, or null on any exception.
	 */
	public String Mp3Enc_done(){

		DateFormat dateformat ;
		Calendar cal;
		dateformat = DateFormat.getDateTimeInstance();
		cal = Calendar.getInstance();

		String emonth;
		String eday;
		String etime;
		String eminute;
		String esecond;

		GregorianCalendar gre = new GregorianCalendar(); 
		int y = gre.get(Calendar.YEAR);							//년
		int M = gre.get(Calendar.MONTH)+1;  //주의 월+1은 +를 해줘야한다.다른것과 특성이 틀림.
		int d = gre.get(Calendar.DATE);							//일
		int am = gre.get(Calendar.HOUR_OF_DAY);					//시 간
		int i = gre.get(Calendar.MINUTE);						//분
		int s = gre.get(Calendar.SECOND);						//초
		int ss = gre.get(Calendar.MILLISECOND);					//번외로 밀리세컨.

		if(M <10){
			emonth = "0"+Integer.toString(M);}
		else
			emonth = Integer.toString(M);

		if(d <10){
			eday = "0"+Integer.toString(d);
		}
		else
			eday = Integer.toString(d);

		if(am <10){
			etime = "0"+Integer.toString(am);
		}
		else
			etime = Integer.toString(am);

		if(i <10){
			eminute = "0"+Integer.toString(i);
		}
		else
			eminute = Integer.toString(i);

		if(s <10){
			esecond = "0"+Integer.toString(s);
		}
		else
			esecond = Integer.toString(s);

		// For "/sdcard/mr/song.mp3", pos is 15 and pos2 is 10, so middlestring is "song".
		int pos = m_strFileName.lastIndexOf(".");
		int pos2 = m_strFileName.lastIndexOf("/");
		String middlestring = m_strFileName.substring(pos2+1, pos);

		// Any path given to setMixoutPath is overridden here, so the encoder always reads the
		// default mix file.
		m_mixoutPath = SmcInfo.APPDIRPATH+"/tmp/mixout.wav";

		byte[] inbuffer = new byte[4608];
		byte[] outbuffer = new byte[1536];
		int bytes_read = 0;
		int bytes_written;
		File mixoutpath = new File(m_mixoutPath);
		// Each time field is padded to two digits, for example minute 5 becomes "05"; the year is
		// left as it is.
		String recordingFileName = SmcInfo.APPDIRPATH+"/ucc/"+y+"."+emonth+"."+eday+"."+etime+"."+eminute+"."+esecond+"_"+middlestring+"_"+cp3id+".rec";
		
		
		

		File RecordingFilePath = new File(recordingFileName);
		if(RecordingFilePath.exists()){
			RecordingFilePath.delete();
		}

		FileOutputStream output = null;
		FileInputStream input = null;
		try {
			RecordingFilePath.createNewFile();
			output = new FileOutputStream(RecordingFilePath);
			input = new FileInputStream(mixoutpath);
			// Skips a canonical 44-byte WAV header, so the encoder receives only PCM data.
			input.skip(44);

			int numChannels = 2;
			int sampleRatel = 44100;
			int bitRate = 192;
			// The block size in bytes is twice the value the native initializer returns for stereo
			// at 44100 Hz and 192 kbps.
			int samplee = numChannels * Mp3EncInifromJNI(numChannels,sampleRatel, bitRate);

			do{

				bytes_read = input.read( inbuffer, 0, samplee);
				if(bytes_read > 0){
					// A short final read is padded with zeros up to a full block; for example,
					// 1000 bytes read into a 2000-byte block zero-fill bytes 1000 to 1999.
					Arrays.fill(inbuffer, bytes_read, samplee, (byte) 0);
					// The encoder returns how many bytes of outbuffer to write; the loop stops
					// when read returns -1 at end of file, or 0.
					bytes_written = Mp3EncfromJNI(inbuffer,outbuffer);
					output.write(outbuffer, 0, bytes_written); 
				}
			}while(bytes_read > 0);

			input.close();
			output.close();

		} catch (Exception e) {
			closeQuietly(input);
			closeQuietly(output);
			// Both streams are closed and null is returned; any partly written .rec file is left
			// in place.
			return null;
		}

		return recordingFileName;
	}


	/**
	 * Same encoding and naming as Mp3Enc_done().
	 */
	public String Mp3Enc(){														// Create mp3 file 
		DateFormat dateformat ;
		Calendar cal;
		dateformat = DateFormat.getDateTimeInstance();
		cal = Calendar.getInstance();

		String emonth;
		String eday;
		String etime;
		String eminute;
		String esecond;

		GregorianCalendar gre = new GregorianCalendar(); 
		int y = gre.get(Calendar.YEAR);									// UCC write time 구하는 내용임. 
		int M = gre.get(Calendar.MONTH)+1;                              //주의 월+1은 +를 해줘야한다.다른것과 특성이 틀림.
		int d = gre.get(Calendar.DATE);
		int am = gre.get(Calendar.HOUR_OF_DAY);							//시 .
		int i = gre.get(Calendar.MINUTE);								//분
		int s = gre.get(Calendar.SECOND);								//초
		int ss = gre.get(Calendar.MILLISECOND);							//밀리세컨

		if(M <10){
			emonth = "0"+Integer.toString(M);}
		else
			emonth = Integer.toString(M);

		if(d <10){
			eday = "0"+Integer.toString(d);
		}
		else
			eday = Integer.toString(d);

		if(am <10){
			etime = "0"+Integer.toString(am);
		}
		else
			etime = Integer.toString(am);

		if(i <10){
			eminute = "0"+Integer.toString(i);
		}
		else
			eminute = Integer.toString(i);

		if(s <10){
			esecond = "0"+Integer.toString(s);
		}
		else
			esecond = Integer.toString(s);


		int pos = m_strFileName.lastIndexOf(".");							//자주 사용되는 방식으로 . 을 이용해서 찾는다.
		int pos2 = m_strFileName.lastIndexOf("/");
		String middlestring = m_strFileName.substring(pos2+1, pos);			//중간 스트링 찾는거임. MR 해당 녹음본 이름

		m_mixoutPath = SmcInfo.APPDIRPATH+"/tmp/mixout.wav";				//tmp 를 생성후 insert할 녹음본
		byte[] inbuffer = new byte[4608];
		byte[] outbuffer = new byte[1536];
		int bytes_read = 0;
		int bytes_written;
		File mixoutpath = new File(m_mixoutPath);
		String recordingFileName = SmcInfo.APPDIRPATH+"/ucc/"+y+"."+emonth+"."+eday+"."+etime+"."+eminute+"."+esecond+"_"+middlestring+"_"+cp3id+".rec";
		

		File RecordingFilePath = new File(recordingFileName);			//File 생성
		if(RecordingFilePath.exists()){
			RecordingFilePath.delete();
		}

		FileOutputStream output = null;
		FileInputStream input = null;
		try {
			RecordingFilePath.createNewFile();
			output = new FileOutputStream(RecordingFilePath);
			input = new FileInputStream(mixoutpath);
			input.skip(44);

			int numChannels = 2;											//채널.
			int sampleRatel = 44100;
			int bitRate = 192;
			int samplee = numChannels * Mp3EncInifromJNI(numChannels,sampleRatel, bitRate);

			do{

				bytes_read = input.read( inbuffer, 0, samplee);
				if(bytes_read > 0){
					Arrays.fill(inbuffer, bytes_read, samplee, (byte) 0);
					bytes_written = Mp3EncfromJNI(inbuffer,outbuffer);
					output.write(outbuffer, 0, bytes_written); 
				}
			}while(bytes_read > 0);

			input.close();
			output.close();

		} catch (Exception e) {
			closeQuietly(input);
			closeQuietly(output);
			return null;
		}

		return recordingFileName;
	}
	
	public void setConvertSync(float fValue) {
		// Subtracts the device correction; for example, 650 on an SDK 15 device with no model
		// override gives 550.
		m_fSync = fValue - m_fSync_var;
	}
	
	public float getConvertSync(){
		return m_fSync;
	}
	
	/**
	 * Stops capture without joining the recorder thread, so the raw file may still be finishing
	 * when this returns.
	 */
	public void RecordStop(){
		if(IsRecording()){
			m_arec.stop();
		}
		
		if(Build.VERSION.SDK_INT>= 16){
   			releaseNoiseSuppressor();
   		}
		
	}
	
	public void setWavPath(String strValue){
		m_strWavPath = strValue;
	}

	public String getWavPath(){
		return m_strWavPath;
	}

	public void setVoiceRecordedPath(String strValue){
		m_voiceRecordedPath  = strValue;
	}

	public String geVoiceRecordedPath(){
		return m_voiceRecordedPath;
	}
	
	public void setMixoutPath(String strValue){
		m_mixoutPath = strValue;
	}
	
	public String getMixoutPath(){
		return m_mixoutPath;
	}
	
	public boolean GetThreadEndState_CP3File(){
		return GetThreadEndState(objptrVal);
	}
	
	public void Save_mr( boolean bInclude, String fileName )
	{
		SaveMR(objptrVal, bInclude, fileName);	
	}
	
	private native boolean GetThreadEndState(int objptr);
	private native void Pause(int objptr);
	private native void SetVolume_Vocal(int objptr, float fVolume);
	private native void SaveMR( int objptr, boolean bInclude, String fileName );
	
	private native int  Mp3EncInifromJNI( int numchannels, int samplingrate, int bitrate );
	private native int  Mp3EncfromJNI ( byte[] inbuffer, byte[] outbuffer);
		
	private native boolean ParseMusicNeeded(float fRecordStartTime, float fRecordEndTime,float fSync, 
				String strVoxFileName, String strVoxSplitPath, String strMusicSplitPath);	
			
	private native boolean FrameMetohdMix(String strAccompanimentFile, String strVoiceFile, 
			String strMixOutFile, int lSamplingRate, float fRecordingVolume, int nSync);
	
	/**
	 * The handler receives these from onStop: the first three for error codes 0, 1 and 2, and
	 * RECORDING_COMPLETED after the recorder thread has finished.
	 */
	public final static int MSG_PLAYBACK_COMPLETED   = 0x10010;
	public final static int MSG_PLAYBACK_PAUSE       = 0x10011;
	public final static int MSG_PLAYBACK_FORCE_STOP  = 0x10012;
	public final static int MSG_RECORDING_COMPLETED  = 0x10100;

	public void setMute(boolean bMute){
		// Repeating the current state returns early, so the saved volume is not overwritten by the
		// muted 0. Only muting changes the track's gain, so it is at its full 1.0 before a mute.
		if(m_bMute == bMute)
			return;
		m_bMute = bMute;
		
		if(m_bMute){
			m_nMuteVolume = AudioTrack.getMaxVolume();
			SetVolume(0.0f,0.0f);
		}
		else
			SetVolume(m_nMuteVolume, m_nMuteVolume);
	}
	
	public boolean getMute(){
		return m_bMute;
	}
	
	public float getendrec(){
		return m_fEndRecordTime;
	}

	public ID3v2Tag getID3v2Tag(){
		// Builds the tag lazily from m_strFileName; OpenFile clears it so that the next call reads
		// the newly opened file.
		if (m_tag == null)
			m_tag = new ID3v2Tag(m_strFileName);
		return m_tag;
	}
}
