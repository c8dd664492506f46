/*
 * Turns audio-becoming-noisy broadcasts and media key presses into player commands sent through
 * DiscDjHelper.Actions. An ordered broadcast is aborted before its action is even examined, so
 * lower-priority receivers never get it, whether or not this receiver acts on it. Only key
 * releases are handled. Play, pause and stop check the player's playing state first, so play acts
 * only when stopped, and pause or stop act only while playing. Every command is wrapped so that
 * any exception from the player or the dispatch is swallowed.
 */
package com.master.djsona;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

public class MyMediaButtonReceiver extends BroadcastReceiver {

    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
        String action = intent.getAction();
        Log.e(DiscDjHelper.LOG_TAG,"MyMediaButtonReceiver - "+action);
        // Playback is toggled only if it is running, so a player that is already paused stays
        // paused when the audio output becomes noisy.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            try {
                if(DiscDjHelper.player.isPlaying()) {
                    DiscDjHelper.Actions.sendActionMaybeDontStop(DiscDjHelper.Actions.PLAY_PAUSE, true);
                }
            } catch(Exception ex) {
                //Swallowed
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = (KeyEvent) intent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null) {
                int keyCode = event.getKeyCode();
                int action2 = event.getAction();
                // Key-down events are ignored, so each press produces exactly one command.
                if (action2 == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        // Stop and Pause behave the same: each sends PLAY_PAUSE only while the
                        // player is playing.
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            Log.e(DiscDjHelper.LOG_TAG, "MyMediaButtonReceiver - STOP");
                            try {
                                if (DiscDjHelper.player.isPlaying()) {
                                    DiscDjHelper.Actions.sendActionMaybeDontStop(DiscDjHelper.Actions.PLAY_PAUSE, true);
                                }
                            } catch (Exception ex) {
                                //Swallowed
                            }
                            break;

                        // The hook key is only logged; it sends no command.
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            Log.e(DiscDjHelper.LOG_TAG, "MyMediaButtonReceiver - HEADSETHOOK");
                            break;

                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            Log.e(DiscDjHelper.LOG_TAG, "MyMediaButtonReceiver - NEXT");
                            try {
                                DiscDjHelper.Actions.sendActionMaybeDontStop(DiscDjHelper.Actions.NEXT, true);
                            } catch (Exception ex) {
                                //Swallowed
                            }
                            break;

                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            Log.e(DiscDjHelper.LOG_TAG, "MyMediaButtonReceiver - PREVIOUS");
                            try {
                                DiscDjHelper.Actions.sendActionMaybeDontStop(DiscDjHelper.Actions.PREVIOUS, true);
                            } catch (Exception ex) {
                                //Swallowed
                            }
                            break;

                        // Play uses PLAY_PAUSE_CURRENT instead of PLAY_PAUSE, and only when the
                        // player is not already playing.
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            Log.e(DiscDjHelper.LOG_TAG, "MyMediaButtonReceiver - PLAY");
                            try {
                                if (!DiscDjHelper.player.isPlaying()) {
                                    DiscDjHelper.Actions.sendActionMaybeDontStop(DiscDjHelper.Actions.PLAY_PAUSE_CURRENT, true);
                                }
                            } catch (Exception ex) {
                                //Swallowed
                            }
                            break;

                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            Log.e(DiscDjHelper.LOG_TAG, "MyMediaButtonReceiver - PAUSE");
                            try {
                                if (DiscDjHelper.player.isPlaying()) {
                                    DiscDjHelper.Actions.sendActionMaybeDontStop(DiscDjHelper.Actions.PLAY_PAUSE, true);
                                }
                            } catch (Exception ex) {
                                //Swallowed
                            }
                            break;
                            
                        // The combined key sends PLAY_PAUSE_CURRENT every time, without checking
                        // the player state and without a log line.
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            try {
                                DiscDjHelper.Actions.sendActionMaybeDontStop(DiscDjHelper.Actions.PLAY_PAUSE_CURRENT, true);
                            } catch (Exception ex) {
                                //Swallowed
                            }
                            break;

                    }
                }
            }
        }
    } 
}
