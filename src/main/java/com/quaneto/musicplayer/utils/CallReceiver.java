/*
 * Pauses the stream when a phone call rings and reacts again once the phone goes idle. It reads
 * the call state from each phone-state broadcast. On ringing, if StreamService.stream is playing,
 * it sets PlayerMainActivity.status, sends ACTION_PAUSE to StreamService and records this in
 * callRinging. On idle after such a ring, it sends ACTION_PAUSE again if the stream exists and
 * status still holds "play_pause", then clears the flag. The off-hook state does nothing.
 */
package com.quaneto.musicplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.quaneto.musicplayer.activities.PlayerMainActivity;
import com.quaneto.musicplayer.service.StreamService;

public class CallReceiver extends BroadcastReceiver {

    Context context;
    TelephonyManager telManager;
    /**
     * Static, so every instance of the receiver shares it; the ringing and idle states arrive in
     * separate onReceive calls.
     */
    static boolean callRinging = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        System.out.println("Call state " + state);

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            System.out.println("Incomming Number :...."
                    + bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER));
        }

        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

            System.out.println("Ringing statte");
            if (StreamService.stream != null
                    && StreamService.stream.isPlaying()) {

                // Set only when this receiver paused a stream that was playing, so an idle state
                // after a call that interrupted nothing is ignored.
                callRinging = true;
                PlayerMainActivity.status = "play_pause";
                Intent in = new Intent(context, StreamService.class);
                in.putExtra("cmd", StreamService.ACTION_PAUSE);
                context.startService(in);
            }

        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

            if (callRinging) {

                System.out.println("call idel state");
                if (StreamService.stream != null
                        && PlayerMainActivity.status == "play_pause") {

                    PlayerMainActivity.status = "play_pause";
                    Intent in = new Intent(context, StreamService.class);
                    in.putExtra("cmd", StreamService.ACTION_PAUSE);
                    context.startService(in);
                }
                // Cleared whether or not a command was sent, so the next idle state does nothing
                // until another ring pauses playback.
                callRinging = false;
            }
        }
    }
}
