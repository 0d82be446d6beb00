package com.zenteno.smckihnoapp.Receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicIntentReceiverTest {

	@Test
	public void headsetPlugSetsEarphoneState() {
		MusicIntentReceiver.earPhoneOn = false;
		Context ctx = RuntimeEnvironment.getApplication();
		// registered as the players register it
		IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
		filter.addAction("android.bluetooth.headset.action.STATE_CHANGED");
		ctx.registerReceiver(new MusicIntentReceiver(), filter);
		ctx.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MusicIntentReceiver.earPhoneOn);
		ctx.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MusicIntentReceiver.earPhoneOn);
	}
}
