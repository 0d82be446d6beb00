/*
 * Logs headset broadcasts and keeps earPhoneOn in step with the wired headset plug state; the
 * Bluetooth headset action is only logged. The two action checks run independently, and an action
 * matching neither does nothing.
 */
package com.zenteno.smckihnoapp.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MusicIntentReceiver extends BroadcastReceiver {
	
	private final String bluetoothState = "android.bluetooth.headset.action.STATE_CHANGED";
	private final String EXTRA_STATE = "android.bluetooth.headset.extra.STATE";
	/**
	 * Set only by a wired plug broadcast with state 0 or 1; any other state leaves it unchanged.
	 */
	public static boolean earPhoneOn = false;
	@Override
	public void onReceive(Context ctx, Intent intent) {
	if (intent.getAction().equals(bluetoothState)) {

		int extraData = intent.getExtras().getInt(EXTRA_STATE);

		Log.i("", "extraData  :" + extraData);

		switch (extraData) {

		case 0:

		Log.d("", "bluetooth Headset is unplugged");
		
		break;

		case 1:

		Log.d("", "bluetooth Headset is ??");

		break;

		case 2:

		Log.d("", "bluetooth Headset is plugged");

		break;

		default:

		Log.d("", "I have no idea what the headset state is");

		}
		

		}
	if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
		// A missing state extra reads as -1 and falls to the default case.
		int state = intent.getIntExtra("state", -1);
		switch (state) {
		    case 0:
		    	earPhoneOn = false;
		        Log.d("", "Headset is unplugged");
		        break;
		    case 1:
		    	earPhoneOn = true;
		        Log.d("", "Headset is plugged");
		        break;
		    default:
		        Log.d("", "I have no idea what the headset state is");
		}
	}}
}
