package VelleNex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenteno.smckihnoapp.information.SmcInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

@RunWith(RobolectricTestRunner.class)
public class CP3FileTest {
	private final List<Integer> messages = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};
	private String song;

	/** The stand-in's song1.wav (2 s) as a .cp3 under the app's folder, with the tmp and ucc folders the engine writes to. */
	@Before
	public void song() throws Exception {
		new File(SmcInfo.APPDIRPATH, "tmp").mkdirs();
		new File(SmcInfo.APPDIRPATH, "ucc").mkdirs();
		song = SmcInfo.APPDIRPATH + "/tmp/song1.cp3";
		Files.copy(new File("stubs/server/data/files/song1.wav").toPath(), new File(song).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Runs the main looper while the engine's thread plays, for up to n steps of 50 ms. */
	private static boolean waitFor(BooleanSupplier condition, int n) throws InterruptedException {
		for (int i = 0; i < n && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return condition.getAsBoolean();
	}

	@Test
	public void playFeedsAudioTrackAdvancesAndReportsEnd() throws Exception {
		long[] sound = new long[1];
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			for (byte b : data) {
				sound[0] += b != 0 ? 1 : 0;
			}
		});
		CP3File cp3 = new CP3File(RuntimeEnvironment.getApplication());
		cp3.SetHandler(handler);
		assertTrue(cp3.OpenFile(song, false));
		assertEquals(2.0f, cp3.GetPlayLength_StreamManaged_CP3File(), 0.01f);
		assertTrue(cp3.Play());
		assertTrue(waitFor(() -> cp3.GetPosion_StreamManaged_CP3File() > 0.5f, 60));
		assertTrue(waitFor(() -> messages.contains(CP3File.MSG_PLAYBACK_COMPLETED), 60));
		assertTrue(sound[0] > 0);
		assertEquals(2.0f, cp3.getendrec(), 0.01f);
	}

	@Test
	public void recordingIsMixedAndEncodedToMp3() throws Exception {
		ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				Arrays.fill(a, off, off + n, (short) 8000);
				try {
					Thread.sleep(n * 1000L / CP3File.SAMPLING_RATE);
				} catch (InterruptedException e) {
					return 0;
				}
				return n;
			}
		});
		CP3File cp3 = new CP3File(RuntimeEnvironment.getApplication());
		cp3.SetHandler(handler);
		cp3.OpenFile(song, false);
		cp3.SetRecordStatus(true);
		cp3.GetCal();
		assertTrue(cp3.Play());
		assertTrue(waitFor(() -> messages.contains(CP3File.MSG_RECORDING_COMPLETED), 100));
		cp3.setConvertSync(0);
		assertTrue(cp3.ConExceptMp3Enc(0));
		byte[] dec = Files.readAllBytes(new File(cp3.getWavPath()).toPath());
		byte[] mix = Files.readAllBytes(new File(cp3.getMixoutPath()).toPath());
		assertEquals(44 + 2 * 44100 * 4, mix.length);
		assertEquals(dec.length, mix.length);
		assertFalse(Arrays.equals(dec, mix));
		byte[] mp3 = Files.readAllBytes(new File(cp3.Mp3Enc(song, cp3.getendrec())).toPath());
		assertTrue(mp3.length > 40000);
		assertEquals(0xFF, mp3[0] & 0xFF);
		assertEquals(0xE0, mp3[1] & 0xE0);
	}

	@Test
	public void attachWaveHeaderWritesReadableWav() throws Exception {
		File raw = new File(SmcInfo.APPDIRPATH, "tmp/tempRecordFile.raw");
		File wav = new File(SmcInfo.APPDIRPATH, "tmp/mixout.wav");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(raw))) {
			for (int i = 0; i < 1000; i++) {
				out.writeShort(i);
			}
		}
		NewHeader.AttachWaveHeader(raw.getPath(), wav.getPath());
		AudioInputStream in = AudioSystem.getAudioInputStream(wav);
		AudioFormat format = in.getFormat();
		assertEquals(44100f, format.getSampleRate(), 0f);
		assertEquals(2, format.getChannels());
		assertEquals(2000, in.getFrameLength());
		assertEquals(44 + 8000, wav.length());
		byte[] frames = new byte[8];
		in.skip(999 * 8);
		in.read(frames);
		assertArrayEquals(new byte[] { (byte) 0xE7, 3, (byte) 0xE7, 3, (byte) 0xE7, 3, (byte) 0xE7, 3 }, frames);
	}
}
