/*
 * Runs a started Android service that plays two decks, A and B, on one shared audio engine and
 * crossfades between them. Each deck reads its queue from its own table (deck1 or deck2), ordered
 * by play_order, looks the track up in the audio table and loads it into an engine deck. A
 * background PlaybackThread polls both decks: it starts a crossfade as a track nears its end,
 * moves a finished deck on to its next track, and steps the tween that animates `balance`, which
 * applyVolumes turns into a volume for each deck. onStartCommand handles intent actions and then
 * refreshes the notification and media session. onCreate restores state from shared preferences
 * and onDestroy saves it back.
 */
package com.master.djsona;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.master.djsona.DiscDjHelper.Actions;
import com.lannedor.accessors.FloatArrayAccessor;
import com.lannedor.audio.AudioEngine;
import com.lannedor.tween.Tween;
import com.lannedor.tween.TweenListener;
import com.lannedor.tween.TweenManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DiscDjPlayer extends Service {
	/**
	 * Passed to audioEngine.createWakeLock in onCreate; the notification calls use the literal id
	 * 1 instead.
	 */
	final int instanceId = 1;

	NotificationCompat.Builder notificationBuilder;
	Notification notification;
	NotificationManager notificationManager;
	RemoteViews notificationViews;
	AudioManager audioManager;
	/**
	 * Id (1 or 2) of the deck treated as current by getCurrentDeck, the notification and the media
	 * session. It is static, so it outlives any one service instance, and it is saved under "cdi".
	 */
	public static int activeDeck = 1;
	/**
	 * Static, so an engine left from an earlier service instance can still exist; onCreate stops
	 * and replaces it before building the decks.
	 */
	public static AudioEngine audioEngine;
	/**
	 * autoCrossfade lets the playback thread start fades by itself. fading is true from the start
	 * of a tween until its onComplete runs, and it blocks new automatic fades. alternate is the
	 * parity that distributeTracks reads and flips, and it carries over from one call to the next.
	 */
	boolean autoCrossfade = true, fading = false, alternate = true;
	Tween activeFade;
	/**
	 * One float slot that each fade tween writes; the update listeners copy values[0] into
	 * balance.
	 */
	FloatArrayAccessor fadeTarget = new FloatArrayAccessor(1);
	TweenManager fadeManager = new TweenManager();
	PlaybackThread playbackThread;
	/**
	 * wakeThread resets lastTickMillis so that the first tick after a new fade measures time from
	 * that moment, not from the end of a long idle wait.
	 */
	long lastTickMillis = System.currentTimeMillis(), currentTimeMillis;
	/**
	 * Mixer position: 0 leaves deck A alone at full volume, 1 leaves deck B alone, and at 0.5 both
	 * are full. For example, 0.75 gives deck A 2*(1-0.75)=0.5 and deck B 1.
	 */
	float elapsedSeconds, balance = 0.5f;
	/**
	 * Tick period of the playback thread: 30 ms while a fade runs, so the tween moves smoothly,
	 * and 400 ms otherwise.
	 */
	int idleWaitMillis = 400, activeWaitMillis = 30;
	Deck deckA, deckB;
	static Handler handler;
	Transition activeTransition;
	TrackAnalyser trackAnalyser = null;
	/**
	 * Upper bound on rows loadNextTrack tries to read before it gives up.
	 */
	int maxRetries = 5;
	/**
	 * Set by skip(false, ...) so that loadNextTrack steps backwards past unreadable rows;
	 * loadNextTrack clears it once its retry loop ends.
	 */
	boolean forceSwitch = false;

	MediaSessionCompat mediaSession;
	MediaMetadataCompat.Builder metadataBuilder;
	PlaybackStateCompat.Builder playbackStateBuilder;

	/**
	 * Cleared by stopIfIdle when the service stops itself; while false, onStartCommand skips
	 * startForeground and the session updates.
	 */
	boolean serviceActive = true;
	MyMediaButtonReceiver noisyReceiver = new MyMediaButtonReceiver();

	/**
	 * Action run when a crossfade ends or is cancelled; startCrossfade builds one from its action
	 * code and stores it in activeTransition.
	 */
	public abstract class Transition {
		public abstract void onFadeComplete();

		public abstract void onFadeCancel();
	}

	static {
		// The native libraries load once, in this order, during class initialisation, so before
		// any instance method runs; if any of them is missing, UnsatisfiedLinkError makes the
		// service class unusable.
		System.loadLibrary("avutil.56.7.100");
		System.loadLibrary("swresample.3.0.101");
		System.loadLibrary("avcodec.58.9.100");
		System.loadLibrary("avformat.58.3.100");
		System.loadLibrary("avfilter.7.11.101");
		System.loadLibrary("avdevice.58.0.100");
		System.loadLibrary("tag");
		System.loadLibrary("ndk1");
	}

	/**
	 * Moves a deck on after its track ends. advance(0, true) applies the repeat rules: repeatMode
	 * 1 reloads the same row, and repeatMode 0 without shuffle returns false and leaves the deck
	 * stopped. With autoCrossfade on, the new track is loaded but not played; a later
	 * startCrossfade plays it when it fades that deck in.
	 */
	public void startDeck(int deckID) {
		switch (deckID) {
		case 1:
			// finished is set before advancing so that the playback thread and the engine's
			// onFinished listener don't restart the deck again while it has no track. Only a
			// successful loadTrack clears it.
			deckA.finished = true;
			if (deckA.advance(0, true)) {
				if (deckA.loadNextTrack()) {
					if (!autoCrossfade) {
						deckA.player.play();
					}
					Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_1);
				}
			}
			Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
			break;
		case 2:
			deckB.finished = true;
			if (deckB.advance(0, true)) {
				if (deckB.loadNextTrack()) {
					if (!autoCrossfade) {
						deckB.player.play();
					}
					Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_2);
				}
			}
			Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
			break;
		}
	}

	/**
	 * One loop per tick: measure elapsed time, check both decks for an automatic crossfade, handle
	 * ends of tracks, step the fade tweens, then sleep. Tween callbacks and their transitions
	 * therefore run on this thread.
	 */
	class PlaybackThread extends Thread {
		public boolean running = true;

		@Override
		public void run() {
			// onDestroy clears running and joins; the loop sees the change only after its current
			// wait returns, which takes up to idleWaitMillis.
			while (running) {
				currentTimeMillis = System.currentTimeMillis();
				// Seconds since the previous tick; for example, a tick 30 ms after the last one
				// gives 0.03, the amount fadeManager.update moves the tween.
				elapsedSeconds = (currentTimeMillis - lastTickMillis) / 1000f;
				lastTickMillis = currentTimeMillis;

				// Only one fade at a time: while fading is true, neither deck can trigger a new
				// automatic crossfade.
				if (autoCrossfade && !fading) {
					try {
						if (deckA.player != null && deckA.loaded && deckA.player.isPlaying()) {
							// Deck A fades out toward balance 1, so the fade length scales with
							// the distance still to cover. With fadeRange 5 and balance 0.5 this
							// is 2.5 s, and the length is capped at half of A's duration for short
							// tracks.
							double maxFadeTime = (1 - balance) * fadeRange;
							double soundLength = deckA.player.getDuration();
							if (soundLength < maxFadeTime * 2) {
								maxFadeTime = (soundLength / 2);
							}
							if (deckB.loaded) {
								try {
									// How far incoming deck B is from its midpoint. If B is
									// already partway in, the fade is shortened so it ends by the
									// time B reaches the middle; a negative gap (B past its
									// middle) leaves the length alone. Any error reading B only
									// skips this cap.
									double gap = ((deckB.player.getDuration() / 2) - deckB.player.getSamplePosition());
									if (gap < maxFadeTime && gap > 0) {
										maxFadeTime = gap;
									}
								} catch (Exception ignored) {

								}
							}
							// Deck A must start fading this many seconds before its end. For
							// example, with a 200 s track and a 2.5 s fade, the trigger is 197.5
							// s.
							double crossfadeTrigger = soundLength - maxFadeTime;
							if (deckA.player.getSamplePosition() >= crossfadeTrigger) {
								startCrossfade(deckB.deckId, 0, maxFadeTime);
							}

						}

						// The same check for deck B fading out toward deck A. The target there is
						// balance 0, so the distance to cover is balance itself, times fadeRange.
						if (deckB.player != null && deckB.loaded && deckB.player.isPlaying()) {

							double maxFadeTime = balance * fadeRange;
							double soundLength = deckB.player.getDuration();
							if (soundLength < maxFadeTime * 2) {
								maxFadeTime = (soundLength / 2);
							}
							if (deckA.loaded) {
								try {
									double gap = ((deckA.player.getDuration() / 2) - deckA.player.getSamplePosition());
									if (gap < maxFadeTime && gap > 0) {
										maxFadeTime = gap;
									}
								} catch (Exception ignored) {

								}
							}
							double crossfadeTrigger = soundLength - maxFadeTime;

							if (deckB.player.getSamplePosition() >= crossfadeTrigger) {
								startCrossfade(deckA.deckId, 0, maxFadeTime);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					// countPlay runs every tick but writes only once per loaded track. The end
					// check then stops the deck fadeLeadSeconds before its duration (for a 180 s
					// track, once past 179.7 s) and moves it on. The finished flag keeps this and
					// the engine's onFinished listener from both acting on the same track.
					deckA.countPlay();
					if (deckA.loaded && deckA.player.getSamplePosition() > (deckA.player.getDuration() - fadeLeadSeconds)) {
						if (!deckA.finished) {
							deckA.player.stop();
							startDeck(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					deckB.countPlay();
					if (deckB.loaded && deckB.player.getSamplePosition() > (deckB.player.getDuration() - fadeLeadSeconds)) {
						if (!deckB.finished) {
							deckB.player.stop();
							startDeck(2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Updated under the service's monitor, the same lock startCrossfade and cancelFade
				// hold, so tweens aren't added or removed in the middle of an update.
				synchronized (DiscDjPlayer.this) {
					fadeManager.update(elapsedSeconds);
				}
				// Timed wait on the thread object; wakeThread's notify cuts it short when a fade
				// starts.
				synchronized (this) {
					try {
						if (fading) {
							wait(activeWaitMillis);
						} else {
							wait(idleWaitMillis);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Lets a new fade begin at the 30 ms tick rate at once instead of after up to 400 ms of idle
	 * wait. notify must hold the thread's monitor, hence the synchronized block.
	 */
	private void wakeThread() {
		lastTickMillis = System.currentTimeMillis();
		if (playbackThread != null) {
			if (playbackThread.running) {
				synchronized (playbackThread) {
					playbackThread.notify();
				}
			}
		}
	}

	/**
	 * A fadeTime of 0 makes the three-argument form work out the fade length from balance and both
	 * tracks.
	 */
	public void startCrossfade(int deckToGoTo, int action) {
		startCrossfade(deckToGoTo, action, 0);
	}

	/**
	 * Deck B as target tweens balance to 1, deck A as target tweens it to 0, and any other id
	 * tweens it to 0.5. Every branch first cancels the running fade, running that fade's cancel
	 * action. The two deck branches make sure the target is loaded and install the transition for
	 * the action code. They then play the target and make it activeDeck at once, start the tween
	 * and wake the thread.
	 */
	public synchronized void startCrossfade(int deckToGoTo, int action, double fadeTime) {
		if (deckToGoTo == deckB.deckId) {
			cancelFade();
			// Worked case: balance 0.5 and fadeRange 5 give at most 2.5 s. A 4 s outgoing track
			// caps this at 2 s, and if it is already at 3 s, the remaining (4-3)/2 = 0.5 s wins.
			// The !(a < b) form also falls back to maxFadeTime when the half duration is NaN.
			double maxFadeTime = (1 - balance) * fadeRange;
			double duration;
			if (fadeTime <= 0) {
				if (deckA.loaded) {
					duration = deckA.player.getDuration() / 2;
					if (!(duration < maxFadeTime)) {
						duration = maxFadeTime;
					}
					double gap = (deckA.player.getDuration() - deckA.player.getSamplePosition()) / 2;
					if (gap < duration) {
						duration = gap;
					}
				} else {
					duration = maxFadeTime;
				}
			} else {
				duration = fadeTime;
			}

			// If the target deck has no track and none can be loaded, the method returns. The
			// earlier cancelFade still stands, so no fade is running afterwards. After a fresh
			// load, fadeTime is zeroed so the new track's length caps the fade even when the
			// caller gave a time.
			if (!deckB.loaded) {
				if (!deckB.loadNextTrack()) {
					return;
				} else {
					fadeTime = 0;
				}
			}
			// limit the fade to the incoming track as well
			if (fadeTime <= 0) {
				// Caps the fade at half of the incoming track and at half of its remaining time;
				// for example, a 10 s track at position 0 allows at most 5 s.
				double half = deckB.player.getDuration() / 2;
				if (half < duration) {
					duration = half;
				}
				double gap = (deckB.player.getDuration() - deckB.player.getSamplePosition()) / 2;
				if (gap < duration) {
					duration = gap;
				}
			}
			// Action codes: 0 runs nothing afterwards; 1 stops deck A and moves it on through
			// startDeck; 2 and 3 pause deck A if it still plays under autoCrossfade; 4 reloads
			// deck A from its current position. Any other code installs nothing.
			switch (action) {
			case 0:
				activeTransition = null;
				break;
			case 1:

				// A skip transition: the cancel path runs the same code, so a fade cut short by a
				// newer one still moves deck A on.
				activeTransition = new Transition() {

					@Override
					public void onFadeComplete() {
						if (!deckA.finished) {
							if (deckA.loaded) {
								deckA.player.stop();
							}
							startDeck(1);
						}
					}

					@Override
					public void onFadeCancel() {
						onFadeComplete();
					}
				};
				break;
			case 2:
				// The outgoing deck is paused only once it is fully faded out; a cancelled fade
				// leaves it playing.
				activeTransition = new Transition() {

					@Override
					public void onFadeComplete() {
						if (autoCrossfade && deckA.player.isPlaying()) {
							deckA.player.pause();
							Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
						}
					}

					@Override
					public void onFadeCancel() {

					}
				};
				break;
			case 4:
				// loadNextTrack reads the row at deck A's current position without advancing, so
				// callers set that position before fading. The cancel path reloads as well.
				activeTransition = new Transition() {
					@Override
					public void onFadeComplete() {
						if (deckA.loadNextTrack()) {
							Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_1);
							Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
						}

					}

					@Override
					public void onFadeCancel() {
						onFadeComplete();
					}
				};
				break;
			case 3:
				activeTransition = new Transition() {

					@Override
					public void onFadeComplete() {
						if (autoCrossfade && deckA.player.isPlaying()) {
							deckA.player.pause();
							Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
						}
					}

					@Override
					public void onFadeCancel() {

					}
				};
				break;
			default:
				activeTransition = null;
				break;
			}

			// The target starts before the tween so it can be heard as balance moves; activeDeck
			// changes now, not when the fade completes.
			if (!deckB.player.isPlaying()) {
				deckB.player.play();
			}
			activeDeck = deckB.deckId;

			fading = true;
			// The tween drives fadeTarget from the current balance to 1 over duration seconds.
			// Each update copies it into balance, sets both decks' volumes and forwards the value
			// to the current screen as message 9. Any failure there, such as a null launcher
			// instance, is ignored.
			activeFade = Tween.create(fadeTarget, 0, (float) duration).from(balance).to(1).setUpdateListener(new Tween.UpdateListener() {

				@Override
				public void onUpdate(Object data, Tween tween, float value[], float primarySpeed, float secondarySpeed) {
					balance = fadeTarget.values[0];
					applyVolumes();
					try {
						AndroidLauncher.instance.bridge.getCurrentScreen().handleMessage(9, Float.valueOf(balance));
					} catch (Exception ignored) {
					}
				}
			}).setListener(new TweenListener() {
				// fading is cleared before the transition runs, so a transition that calls
				// startDeck leaves the thread free to start later automatic fades.
				// activeTransition is read only at completion.
				@Override
				public void onComplete(Tween tween) {
					fading = false;
					if (activeTransition != null) {
						activeTransition.onFadeComplete();
					}
				}
			}).startIn(fadeManager);
			// Broadcast after the tween starts so listeners see the deck that is now playing.
			wakeThread();
			Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
		} else if (deckToGoTo == deckA.deckId) {
			cancelFade();
			// The fade toward 0 has to cover the current balance, so balance 0.8 with fadeRange 5
			// allows up to 4 s.
			double maxFadeTime = (balance) * fadeRange;
			double duration;
			if (fadeTime <= 0) {
				if (deckB.loaded) {
					duration = deckB.player.getDuration() / 2;
					if (!(duration < maxFadeTime)) {
						duration = maxFadeTime;
					}
					double gap = (deckB.player.getDuration() - deckB.player.getSamplePosition()) / 2;
					if (gap < duration) {
						duration = gap;
					}
				} else {
					duration = maxFadeTime;
				}
			} else {
				duration = fadeTime;
			}

			if (!deckA.loaded) {
				if (!deckA.loadNextTrack()) {
					return;
				} else {
					fadeTime = 0;
				}
			}
			// limit the fade to the incoming track as well
			if (fadeTime <= 0) {
				double half = deckA.player.getDuration() / 2;
				if (half < duration) {
					duration = half;
				}
				double gap = (deckA.player.getDuration() - deckA.player.getSamplePosition()) / 2;
				if (gap < duration) {
					duration = gap;
				}
			}
			switch (action) {
			case 0:
				activeTransition = null;
				break;
			case 1:

				activeTransition = new Transition() {

					@Override
					public void onFadeComplete() {
						if (!deckB.finished) {
							if (deckB.loaded) {
								deckB.player.stop();
							}
							startDeck(2);
						}
					}

					@Override
					public void onFadeCancel() {
						onFadeComplete();
					}
				};
				break;
			case 2:
				activeTransition = new Transition() {

					@Override
					public void onFadeComplete() {
						if (autoCrossfade && deckB.player.isPlaying()) {
							deckB.player.pause();
							Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
						}
					}

					@Override
					public void onFadeCancel() {

					}
				};
				break;
			case 4:
				activeTransition = new Transition() {
					@Override
					public void onFadeComplete() {
						// A reload of deck B at its current position, used when new tracks were
						// just written there; cancelling runs it too.
						if (deckB.loadNextTrack()) {
							Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_2);
							Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
						}
					}

					@Override
					public void onFadeCancel() {
						onFadeComplete();
					}
				};
				break;
			case 3:
				activeTransition = new Transition() {

					@Override
					public void onFadeComplete() {
						if (autoCrossfade && deckB.player.isPlaying()) {
							deckB.player.pause();
							Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
						}
					}

					@Override
					public void onFadeCancel() {

					}
				};
				break;
			default:
				activeTransition = null;
				break;
			}

			if (!deckA.player.isPlaying()) {
				deckA.player.play();
			}
			activeDeck = deckA.deckId;

			fading = true;
			activeFade = Tween.create(fadeTarget, 0, (float) duration).from(balance).to(0).setUpdateListener(new Tween.UpdateListener() {

				@Override
				public void onUpdate(Object data, Tween tween, float value[], float primarySpeed, float secondarySpeed) {
					balance = fadeTarget.values[0];
					applyVolumes();
					try {
						AndroidLauncher.instance.bridge.getCurrentScreen().handleMessage(9, Float.valueOf(balance));
					} catch (Exception ignored) {
					}
				}
			}).setListener(new TweenListener() {
				@Override
				public void onComplete(Tween tween) {
					fading = false;
					if (activeTransition != null) {
						activeTransition.onFadeComplete();
					}
				}
			}).startIn(fadeManager);
			wakeThread();
			Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);

		} else {
			// Centring fade: no deck is loaded or played, no transition is set and activeDeck is
			// kept. The length scales with the distance from 0.5; for example, balance 0.9 and
			// fadeRange 5 give 0.4*5 = 2 s.
			cancelFade();
			double maxFadeTime = balance < 0.5f ? (0.5f - balance) * fadeRange : (balance - 0.5f) * fadeRange;
			if (fadeTime <= 0) {
				if (deckA.loaded) {
					fadeTime = deckA.player.getDuration() / 2;
					if (!(fadeTime < maxFadeTime)) {
						fadeTime = maxFadeTime;
					}
					double gap = (deckA.player.getDuration() - deckA.player.getSamplePosition()) / 2;
					if (gap < fadeTime) {
						fadeTime = gap;
					}
				} else {
					fadeTime = maxFadeTime;
				}
				// The centring fade is also capped by deck B's half length and half of its
				// remaining time, so neither loaded track ends before the mix settles.
				if (deckB.loaded) {
					double gap = (deckB.player.getDuration() / 2);
					if (gap < fadeTime) {
						fadeTime = gap;
					}
					double gap2 = (deckB.player.getDuration() - deckB.player.getSamplePosition()) / 2;
					if (gap2 < fadeTime) {
						fadeTime = gap2;
					}
				}
			}

			activeTransition = null;

			fading = true;
			activeFade = Tween.create(fadeTarget, 0, (float) fadeTime).from(balance).to(0.5f).setUpdateListener(new Tween.UpdateListener() {

				@Override
				public void onUpdate(Object data, Tween tween, float value[], float primarySpeed, float secondarySpeed) {
					balance = fadeTarget.values[0];
					applyVolumes();
					try {
						AndroidLauncher.instance.bridge.getCurrentScreen().handleMessage(9, Float.valueOf(balance));
					} catch (Exception ignored) {
					}
				}
			}).setListener(new TweenListener() {
				@Override
				public void onComplete(Tween tween) {
					fading = false;
					if (activeTransition != null) {
						activeTransition.onFadeComplete();
					}
				}
			}).startIn(fadeManager);
			wakeThread();
		}
	}

	/**
	 * Removes an unfinished tween, which leaves balance wherever the fade had reached, runs the
	 * pending transition's cancel action and pushes that balance to the screen. It does not touch
	 * the fading flag; startCrossfade sets that flag again right after calling this.
	 */
	public synchronized void cancelFade() {
		if (activeFade != null) {
			if (!activeFade.isFinished()) {
				fadeManager.remove(activeFade);
				if (activeTransition != null) {
					activeTransition.onFadeCancel();
				}
				activeTransition = null;
				try {
					AndroidLauncher.instance.bridge.getCurrentScreen().handleMessage(9, Float.valueOf(balance));
				} catch (Exception ignored) {
				}
			}
			// Cleared even when the tween already finished, so a later call does nothing.
			activeFade = null;
		}
	}

	/**
	 * State for one deck: where it is in its queue table, its shuffle history, the loaded track's
	 * metadata, artwork and cues, and the engine deck it drives.
	 */
	class Deck {
		int deckId;
		/**
		 * currentPath is the image file artwork was last built from; loadTrack compares against it
		 * to avoid decoding the same picture twice.
		 */
		String title, album, artist, currentPath = null;
		String equalizerPreset = "Flat";
		Bitmap artwork = null;
		/**
		 * Four cue entries kept in the track's audio.cues column as a comma-joined string; each
		 * starts at -1, and one carries the selection flag.
		 */
		Theme.ScalePair[] eqBands = { new Theme.ScalePair(-1), new Theme.ScalePair(-1), new Theme.ScalePair(-1), new Theme.ScalePair(-1) };
		public AudioEngine.Deck player;
		/**
		 * loaded means the engine deck holds a track. finished means end-of-track handling has
		 * already run for it. resumePending marks a deck paused by a transient loss of audio
		 * focus.
		 */
		boolean shuffle = false, looping = false, resumePending = false, loaded = false, finished = false;
		boolean counted = false;
		/**
		 * position is the play_order value of the current row in this deck's table. repeatMode 0
		 * stops at the end when not shuffling, 1 repeats the track, and other values wrap. audioId
		 * is the audio._id of the loaded track, -1 before any load.
		 */
		int repeatMode = 2, position = 0, audioId = -1;
		/**
		 * Recent shuffle picks, oldest first; advance trims it and steers away from its entries,
		 * and rewind pops it to go back.
		 */
		ArrayList<Integer> playedOrder = new ArrayList<>();
		AudioEngine.Deck.DeckListener listener;

		/**
		 * Binds this deck to the engine's left (id 1) or right (id 2) deck, so audioEngine must
		 * already exist.
		 */
		Deck(AudioEngine.Deck.DeckListener listener, int deckID) {
			this.listener = listener;
			this.deckId = deckID;
			resetDeck();
		}

		/**
		 * Resets all four entries to -1, selects the first one, then parses up to four comma
		 * fields in order. A null string keeps every entry at -1, a three-field string leaves the
		 * fourth at -1, and fields past the fourth are ignored.
		 */
		public void setCues(String cues) {
			eqBands[0].setPrimary(-1.0);
			eqBands[1].setPrimary(-1.0);
			eqBands[2].setPrimary(-1.0);
			eqBands[3].setPrimary(-1.0);
			selectBand(0);
			if (cues != null) {
				String[] bands = cues.split(",");
				for (int i = 0; i < bands.length; i++) {
					if (i >= eqBands.length) {
						break;
					}
					eqBands[i].parse(bands[i]);
				}
			}
		}

		/**
		 * Leaves exactly one entry flagged. An index outside 0..3 throws after all flags have
		 * already been cleared.
		 */
		public void selectBand(int selectedBand) {
			for (Theme.ScalePair band : eqBands) {
				band.flag = false;
			}
			eqBands[selectedBand].flag = true;
		}

		/**
		 * Produces the four-field string that setCues parses, in the same order.
		 */
		public String getCues() {
			return eqBands[0].toKeyString() + "," + eqBands[1].toKeyString() + "," + eqBands[2].toKeyString() + "," + eqBands[3].toKeyString();
		}

		/**
		 * Writes the cues to the row of the loaded track; any failure is printed and dropped.
		 */
		public void saveCues() {
			try {
				SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(true);
				ContentValues values = new ContentValues();
				String cues = getCues();
				values.put("cues", cues);
				db.update("audio", values, "_id=" + this.audioId, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public int countTracks() {
			// Row count of this deck's table; a null or empty cursor gives 0.
			Cursor curCount = DiscDjHelper.databaseHelper.getDatabase(false).query(tableName(), new String[] { "count(*)" }, null, null, null, null, null);
			int countM = 0;
			if (curCount != null) {
				if (curCount.getCount() > 0) {
					curCount.moveToFirst();
					countM = curCount.getInt(0);
				}
				curCount.close();
			}
			return countM;
		}

		/**
		 * Acts only while no engine deck is bound; later calls from setupDecks leave an existing
		 * deck and its settings untouched.
		 */
		public void resetDeck() {
			if (this.player == null) {
				this.player = deckId == 1 ? audioEngine.leftDeck : audioEngine.rightDeck;
				this.player.setListener(listener);
				this.loaded = false;
				this.finished = false;
				this.loadSettings(false);
			}
		}

		/**
		 * Moves position to the next row and returns false only when not shuffling, repeatMode is
		 * 0 and countByDate is true. Only startDeck passes true, so manual skips ignore the repeat
		 * modes. A playlistSize of 0 means unknown: shuffle then counts the rows, and the linear
		 * step does not wrap.
		 */
		public boolean advance(int playlistSize, boolean countByDate) {
			if (repeatMode == 1 && countByDate) {
				return true;
			}
			if (shuffle) {
				if (playlistSize <= 0) {
					playlistSize = countTracks();
				}
				// Sets how much shuffle history to keep: 20 entries for 20 or more tracks,
				// otherwise the count rounded down to a multiple of 5. If that equals the count,
				// it is 5 less, and never below 0. Examples: 25 tracks give 20, 12 give 10, 10
				// give 5 and 3 give 0.
				int allowUpto = playlistSize < 20 ? (int) Math.floor(playlistSize / 5) * 5 : 20;
				if (allowUpto == playlistSize) {
					allowUpto = playlistSize - 5;
				}
				if (allowUpto < 0) {
					allowUpto = 0;
				}
				while (playedOrder.size() > allowUpto) {
					playedOrder.remove(0);
				}
				// Picks an index among the tracks not in the history, which the loop below maps to
				// a real position. For example, with 10 tracks and history {2,5}, a draw of 4
				// passes 2 (becomes 5) and 5 (becomes 6), so it lands on 6, the fifth unplayed
				// position.
				int newPosition = (int) Math.floor(Math.random() * (playlistSize - playedOrder.size()));
				if (newPosition < 0) {
					newPosition = 0;
				}
				ArrayList<Integer> sortedPlayedOrder = new ArrayList<>();
				for (int a = 0; a < playedOrder.size(); a++) {
					sortedPlayedOrder.add(playedOrder.get(a));
				}
				Collections.sort(sortedPlayedOrder);
				// skip over positions that were played recently
				for (int a = 0; a < sortedPlayedOrder.size(); a++) {
					if (sortedPlayedOrder.get(a) <= newPosition) {
						newPosition++;
					}
				}
				// With no history kept, a draw may repeat the current track, so it is moved one
				// step, down if at the end. For example, with 3 tracks, current 2 and a draw of 2,
				// the result is 1.
				if (allowUpto == 0 && this.position == newPosition && playlistSize != 1) {
					if ((newPosition + 1) >= playlistSize) {
						newPosition = newPosition - 1;
					} else {
						newPosition = newPosition + 1;
					}
				}
				// Clamped to the last index, then added to the history.
				this.position = newPosition >= playlistSize ? playlistSize - 1 : newPosition;
				playedOrder.add(this.position);
				Log.e("Shuffled", "F " + position);
			} else {
				if (repeatMode == 0 && countByDate) {
					return false;
				}
				this.position++;
				// Wraps to the first row only when the size is known; with size 0 the position can
				// run past the end, and loadNextTrack's retry then steps again with the real
				// count.
				if (playlistSize > 0 && this.position >= playlistSize) {
					this.position = 0;
				}
			}
			return true;
		}

		/**
		 * Goes back one track. With shuffle it pops the current history entry and returns to the
		 * previous one if that is still inside the playlist; otherwise it picks a random other
		 * position. Without shuffle it steps back, wrapping to the last row only when the size is
		 * known.
		 */
		public void rewind(int playlistSize) {
			if (shuffle) {
				if (playlistSize <= 0) {
					playlistSize = countTracks();
				}
				if (playlistSize == 0) {
					return;
				}
				int allowUpto = 20;
				while (playedOrder.size() > allowUpto) {
					playedOrder.remove(0);
				}
				if (playedOrder.size() > 0) {
					playedOrder.remove(playedOrder.size() - 1);
					if (playedOrder.size() > 0) {
						this.position = playedOrder.get(playedOrder.size() - 1);
						if (this.position < playlistSize) {
							return;
						}
					}
				}
				// The draw covers size-1 slots and skips over the current position, so it never
				// picks the current track. For example, with 5 tracks, current 2 and a draw of 2,
				// it lands on 3. A single-track list ends clamped at 0.
				int newPosition = (int) (Math.random() * (playlistSize - 1));
				if (position <= newPosition) {
					newPosition = newPosition + 1;
				}
				if (position == newPosition && playlistSize != 1) {
					if ((newPosition + 1) >= playlistSize) {
						newPosition = newPosition - 1;
					} else {
						newPosition = newPosition + 1;
					}
				}
				this.position = newPosition >= playlistSize ? playlistSize - 1 : newPosition;
				Log.e("Shuffled", "B " + position);
			} else {
				this.position--;
				if (playlistSize > 0 && this.position < 0) {
					this.position = playlistSize - 1;
				}
			}
		}

		public boolean loadNextTrack() {
			// Reads the row at position. When that fails, it counts the rows once, returns false
			// for an empty table, and otherwise moves one step with the real count (backwards when
			// forceSwitch is set) and tries again, up to maxRetries reads. Example: position 10 in
			// a 10-row table fails, advance wraps it to 0, and row 0 loads.
			Track t = null;
			int totalCMSize = -1;
			for (int i = 0; i < maxRetries; i++) {
				t = readTrack();
				if (t != null) {
					break;
				}
				if (totalCMSize == -1) {
					totalCMSize = countTracks();
				}
				if (totalCMSize == 0) {
					return false;
				}
				if (forceSwitch) {
					this.rewind(totalCMSize);
				} else {
					this.advance(totalCMSize, false);
				}
			}
			forceSwitch = false;
			// After the loop t can still be null, and loadTrack(null) returns false without
			// touching the deck.
			return this.loadTrack(t);
		}

		private String tableName() {
			return deckId == 1 ? "deck1" : "deck2";
		}

		/**
		 * One joined row: the audio fields the deck needs, read once per load.
		 */
		class Track {
			int id;
			String path, title, album, artist, cues;
			float tempo, beatStart;
			int detectNo;

			Track(int id, String path, String title, String album, String artist, String cues, float tempo, float beatStart, int detectNo) {
				this.id = id;
				this.path = path;
				this.title = title;
				this.album = album;
				this.artist = artist;
				this.cues = cues;
				this.tempo = tempo;
				this.beatStart = beatStart;
				this.detectNo = detectNo;
			}
		}

		/**
		 * Two queries: the audio_id at play_order = position in this deck's table, then that audio
		 * row. Returns null when either row is missing or any exception occurs; the finally block
		 * closes whichever cursor is still open.
		 */
		public Deck.Track readTrack() {
			Cursor curCount = null;
			Deck.Track track = null;
			try {
				SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(false);
				curCount = db.query(tableName(), new String[] { "audio_id" }, "play_order=" + this.position, null, null, null, null);
				if (curCount != null) {
					if (curCount.getCount() > 0) {
						curCount.moveToFirst();
						int audioid = curCount.getInt(0);
						curCount.close();
						curCount = db.query("audio", new String[] { "_id", "_data", "title", "album", "artist", "cues", "date_modified",
								"tempo", "tempo_modified", "beat_start", "detect_no" }, "_id=" + audioid, null, null, null, null);
						if (curCount != null && curCount.getCount() > 0) {
							int f_id = curCount.getColumnIndex("_id");
							int f_path = curCount.getColumnIndex("_data");
							int f_title = curCount.getColumnIndex("title");
							int f_album = curCount.getColumnIndex("album");
							int f_artist = curCount.getColumnIndex("artist");
							int f_cues = curCount.getColumnIndex("cues");
							curCount.getColumnIndex("date_modified");
							int f_tempo = curCount.getColumnIndex("tempo");
							curCount.getColumnIndex("tempo_modified");
							int f_beatStart = curCount.getColumnIndex("beat_start");
							int f_detectNo = curCount.getColumnIndex("detect_no");
							curCount.moveToFirst();
							float tempo = curCount.getFloat(f_tempo);
							// tempo != tempo is true only for NaN, so NaN and tempos below 1 are
							// stored as 0.
							if (tempo != tempo || tempo < 1) {
								tempo = 0;
							}
							float beatStart = curCount.getFloat(f_beatStart);
							track = new Deck.Track(curCount.getInt(f_id), curCount.getString(f_path), curCount.getString(f_title), curCount.getString(f_album), curCount.getString(f_artist), curCount.getString(f_cues), tempo,
									beatStart, curCount.getInt(f_detectNo));
							curCount.close();
						}
					}
				}
			} catch (Exception e) {
				return null;
			} finally {
				if (curCount != null) {
					if (!curCount.isClosed()) {
						curCount.close();
					}
				}
			}
			return track;
		}

		public int insertTracks(ArrayList<Integer> trackList) {
			return insertTracksAt(trackList, -1);
		}

		/**
		 * Returns the first play_order written, or -1 for a null or empty list or on failure.
		 * maxPosition is max(play_order)+1, or 0 for an empty table, and an index of -1 or past
		 * the end appends. A middle insert moves the following rows behind the new ones, as in the
		 * worked case at the shifting step.
		 */
		public int insertTracksAt(ArrayList<Integer> trackList, int insertIndex) {
			if (trackList == null || trackList.size() == 0) {
				return -1;
			}
			Cursor c = null;
			try {
				SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(true);
				int maxPosition = 0;
				c = db.query(tableName(), new String[] { "max(play_order)", "count(*)" }, null, null, null, null, null);
				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();
						if (c.getInt(1) > 0) {
							maxPosition = c.getInt(0) + 1;
						}
					}
					c.close();
				}
				if (insertIndex <= -1 || insertIndex >= (maxPosition)) {
					insertIndex = maxPosition;
				} else {
					// move the tracks after the insert point behind the new ones
					c = db.query(tableName(), new String[] { "audio_id" }, "play_order>=" + insertIndex, null, null, null, "play_order");
					if (c != null) {
						if (c.getCount() > 0) {
							c.moveToFirst();
							for (int i = 0; i < c.getCount(); i++) {
								trackList.add(c.getInt(0));
								c.moveToNext();
							}
							c.close();
						}
					}
					db.delete(tableName(), "play_order>=" + insertIndex, null);
				}
				writeOrder(trackList, insertIndex);
			} catch (Exception e) {
				e.printStackTrace();
				insertIndex = -1;
			} finally {
				if (c != null) {
					if (!c.isClosed()) {
						c.close();
					}
				}
			}
			return insertIndex;
		}

		/**
		 * Writes one row per list entry with play_order startFrom, startFrom+1 and so on; for
		 * example, startFrom 5 with three ids gives 5, 6 and 7. The inserts run between
		 * batch.begin() and commitPending(), and end() runs in finally even after a failure.
		 */
		public void writeOrder(ArrayList<Integer> trackList, int startFrom) {
			MediaDatabase.TransactionBatch batch = null;
			try {
				SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(true);
				batch = new MediaDatabase.TransactionBatch(db);

				String sql = "INSERT INTO " + tableName();
				// The column list of deck1Table is used for either table. For three columns a, b
				// and c the loops build "INSERT INTO deck1 (a,b,c) VALUES(?,?,?);".
				int totalFields = MediaDatabase.deck1Table.columns.size() - 1;
				sql += " (";
				String tokens = " VALUES(";
				for (int i = 0; i < totalFields; i++) {
					sql += MediaDatabase.deck1Table.columns.get(i).name + ",";
					tokens += "?,";
				}
				sql += MediaDatabase.deck1Table.columns.get(totalFields).name + ")";
				tokens += "?);";
				sql += tokens;

				batch.begin();
				for (int i = 0; i < trackList.size(); i++) {
					MediaDatabase.RowValues values = new MediaDatabase.RowValues(MediaDatabase.deck1Table);
					values.put(MediaDatabase.deck1Table.playOrder, startFrom + i);
					values.put(MediaDatabase.deck1Table.audioId, trackList.get(i).intValue());
					db.execSQL(sql, values.values);
					batch.recordOne();
				}
				batch.commitPending();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (batch != null) {
					batch.end();
				}
			}
		}

		public void setLowGain(double vigour) {
			// Low, mid and high map to bands 0, 1 and 2 of the engine's three-band equalizer;
			// setBandGain addresses the separate ten-band one.
			this.player.deckJni.setEqualizer3BandGain(0, vigour);
		}

		public void setMidGain(double vigour) {
			this.player.deckJni.setEqualizer3BandGain(1, vigour);
		}

		public void setHighGain(double vigour) {
			this.player.deckJni.setEqualizer3BandGain(2, vigour);
		}

		public void setBandGain(int band, double vigour) {
			this.player.deckJni.setEqualizer10BandGain(band, vigour);
		}

		/**
		 * Loads this deck's equalizer and key-lock settings from keys with a 1 or 2 suffix.
		 * Defaults are 0 gain, the current preset name (initially "Flat"), the ten-band equalizer
		 * off and key lock off.
		 */
		public void loadSettings(boolean alwaysGlobal) {
			if (deckId == 1) {
				setLowGain(DiscDjHelper.prefs.getFloat("b1", 0));
				setMidGain(DiscDjHelper.prefs.getFloat("m1", 0));
				setHighGain(DiscDjHelper.prefs.getFloat("t1", 0));
				equalizerPreset = DiscDjHelper.prefs.getString("e1p", equalizerPreset);
				this.player.deckJni.setEqualizer10BandEnabled(DiscDjHelper.prefs.getBoolean("e1", false));
				for (int i = 0; i < 10; i++) {
					setBandGain(i, DiscDjHelper.prefs.getFloat("e1b" + i, 0));
				}
				this.player.deckJni.setKeyLocked(DiscDjHelper.prefs.getBoolean("kl1", false));
			} else {
				setLowGain(DiscDjHelper.prefs.getFloat("b2", 0));
				setMidGain(DiscDjHelper.prefs.getFloat("m2", 0));
				setHighGain(DiscDjHelper.prefs.getFloat("t2", 0));
				equalizerPreset = DiscDjHelper.prefs.getString("e2p", equalizerPreset);
				this.player.deckJni.setEqualizer10BandEnabled(DiscDjHelper.prefs.getBoolean("e2", false));
				for (int i = 0; i < 10; i++) {
					setBandGain(i, DiscDjHelper.prefs.getFloat("e2b" + i, 0));
				}
				this.player.deckJni.setKeyLocked(DiscDjHelper.prefs.getBoolean("kl2", false));
			}
		}

		/**
		 * Once a load, when the loaded track plays: its `play_count` + 1 and `last_played` now, in
		 * ms as `date_added`.
		 */
		void countPlay() {
			if (loaded && !counted && player.isPlaying()) {
				counted = true;
				DiscDjHelper.databaseHelper.getDatabase(true).execSQL("UPDATE audio SET play_count=IFNULL(play_count,0)+1, last_played=? WHERE _id=?", new Object[] { System.currentTimeMillis(), audioId });
			}
		}

		/**
		 * Synchronized on the deck. It resets the engine deck, points it at the file and records
		 * load()'s result in loaded; the return value is that flag. Metadata, cues and artwork are
		 * replaced even when load() reports false. An exception is logged and gives false, and
		 * loaded may already be false by then.
		 */
		public synchronized boolean loadTrack(Deck.Track record) {
			boolean prepared = false;
			if (record != null) {
				try {
					player.reset();
					loaded = false;
					player.audioId = record.id;
					player.setSource(record.path);
					loaded = player.load();
					player.setBpm(DiscDjHelper.normalizeBpm(record.tempo), record.beatStart);
					// detectNo of -1 or 0 starts a track analyser, replacing any earlier one.
					if (record.detectNo >= -1 && record.detectNo < 1) {
						player.analysisRequested = false;
						TrackAnalyser.start();
						trackAnalyser = new TrackAnalyser();
					}

					// finished and counted are reset so that end-of-track handling and play
					// counting apply again to the new track.
					finished = false;
					counted = false;
					audioId = record.id;
					title = record.title;
					album = record.album;
					artist = record.artist;
					setCues(record.cues);
					// Artwork lookup tries a thumbnail named from the title first, then one named
					// from the album.
					String picturePath = MediaUtils.songThumbsDir + DiscDjHelper.discFileNameForText(title);
					File fileS = new File(picturePath);
					if (!fileS.exists()) {
						picturePath = MediaUtils.albumsDir + DiscDjHelper.discFileNameForText(album);
						fileS = new File(picturePath);
					}
					boolean reloadArtwork = true;
					// The bitmap is decoded again only when the chosen image file changed or no
					// artwork exists; the old bitmap is recycled before it is replaced.
					if (currentPath != null && artwork != null) {
						if (currentPath.equals(picturePath)) {
							reloadArtwork = false;
						}
					}
					currentPath = picturePath;
					if (reloadArtwork) {
						if (fileS.exists()) {
							Bitmap bitmap = MediaUtils.createScaledBitmap(BitmapFactory.decodeFile(picturePath, new BitmapSource(picturePath, DiscDjHelper.artworkSize, DiscDjHelper.artworkSize).options),
									DiscDjHelper.artworkSize, DiscDjHelper.artworkSize, true);
							if (artwork != null) {
								artwork.recycle();
							}
							artwork = MediaUtils.createDiscArt(bitmap, true);
						} else {
							if (artwork != null) {
								artwork.recycle();
							}
							artwork = null;
						}
					}
					prepared = loaded;
				} catch (Exception e) {
					Log.e(DiscDjHelper.LOG_TAG, "prepare failed", e);
				}
			}
			return prepared;
		}
	}

	/**
	 * The transport callbacks only log and defer to the superclass; media buttons are handled in
	 * onMediaButtonEvent.
	 */
	private final MediaSessionCompat.Callback mediaCallback = new MediaSessionCompat.Callback() {

		@Override
		public void onPlay() {
			Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback - onPlay");
			super.onPlay();
		}

		@Override
		public void onPause() {
			Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback - onPause");
			super.onPause();
		}

		@Override
		public void onSkipToNext() {
			Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback - onSkipToNext");
			super.onSkipToNext();
		}

		@Override
		public void onSkipToPrevious() {
			Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback - onSkipToPrevious");
			super.onSkipToPrevious();
		}

		@Override
		public void onFastForward() {
			Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback - onFastForward");
			super.onFastForward();
		}

		@Override
		public void onRewind() {
			Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback - onRewind");
			super.onRewind();
		}

		@Override
		public void onStop() {
			Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback - onStop");
			super.onStop();
		}

		@Override
		public void onSeekTo(long pos) {
			Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback - onSeekTo");
			super.onSeekTo(pos);
		}

		@Override
		public void onSetRating(RatingCompat rating) {
			Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback - onSetRating");
			super.onSetRating(rating);
		}

		@Override
		public void onCommand(String command, Bundle extras, ResultReceiver cb) {
			Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback onCommand- " + command);
			super.onCommand(command, extras, cb);
		}

		@Override
		public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
			// Returns false only for a media-button intent that has no KeyEvent, which skips
			// forwarding. Every other intent, including the noisy broadcast, is forwarded, and
			// true tells the session it was handled.
			String action = mediaButtonEvent.getAction();
			Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback onMediaButtonEvent - " + action);
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
				// coming from headphones
			} else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
				KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (event == null) {
					return false;
				}
				int keyCode = event.getKeyCode();

				if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_HEADSETHOOK:
						Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback - HEADSETHOOK");
						break;
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback - PLAY_PAUSE");
						break;
					case KeyEvent.KEYCODE_MEDIA_STOP:
						Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback - STOP");
						break;
					case KeyEvent.KEYCODE_MEDIA_NEXT:
						Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback - NEXT");
						break;
					case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
						Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback - PREVIOUS");
						break;
					case KeyEvent.KEYCODE_MEDIA_PLAY:
						Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback - PLAY");
						break;
					case KeyEvent.KEYCODE_MEDIA_PAUSE:
						Log.e(DiscDjHelper.LOG_TAG, "MediaSessionCompat.Callback - PAUSE");
						break;
					}
				}
			}
			// The session takes the media buttons, so they reach the receiver's actions from here.
			new MyMediaButtonReceiver().onReceive(DiscDjPlayer.this, mediaButtonEvent);
			return true;
		}
	};

	/**
	 * Any failure leaves mediaSession null, and the update methods then return early.
	 */
	public void createMediaSession() {
		try {
			mediaSession = new MediaSessionCompat(DiscDjHelper.appContext, "DiscDjSession");
			mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
			mediaSession.setCallback(mediaCallback);
			updateMetadata();
			updatePlaybackState();
			mediaSession.setActive(true);
		} catch (Exception e) {
			mediaSession = null;
		}
	}

	/**
	 * Reports playing if either deck plays, with the current deck's position converted from
	 * seconds to milliseconds; for example, 12.5 s becomes 12500.
	 */
	private void updatePlaybackState() {
		if (mediaSession == null) {
			return;
		}
		if (playbackStateBuilder == null) {
			playbackStateBuilder = new PlaybackStateCompat.Builder();
		}

		playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
				| PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_PAUSE);
		Deck deck = getCurrentDeck();
		playbackStateBuilder.setState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, deck.loaded ? (long) (deck.player.getSamplePosition() * 1000) : 0, 1.0f);
		PlaybackStateCompat state = playbackStateBuilder.build();
		mediaSession.setPlaybackState(state);
	}

	/**
	 * Skipped while the current deck has nothing loaded. A missing or recycled artwork bitmap
	 * falls back to the helper's background bitmap.
	 */
	private void updateMetadata() {
		if (mediaSession == null) {
			return;
		}
		Deck deck = getCurrentDeck();
		if (!deck.loaded) {
			return;
		}
		if (metadataBuilder == null) {
			metadataBuilder = new MediaMetadataCompat.Builder();
		}
		metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, deck.artist);
		metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, deck.album);
		metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, deck.title);
		metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, (long) (deck.player.getDuration() * 1000));

		Bitmap decodedArtwork = deck.artwork;
		if (decodedArtwork == null || decodedArtwork.isRecycled()) {
			decodedArtwork = DiscDjHelper.getBackgroundBitmap();
		}
		if (decodedArtwork != null) {
			metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, decodedArtwork);
		}
		MediaMetadataCompat metadata = metadataBuilder.build();
		mediaSession.setMetadata(metadata);
	}

	/**
	 * The builder, channel and RemoteViews are created on the first call and reused. Each call
	 * refreshes the text, the play/pause icon and the thumbnail from the current deck, then posts
	 * the notification under id 1.
	 */
	public void showNotification(String title, String icontent, boolean isPlayin) {

		Deck deck = getCurrentDeck();
		if (notificationBuilder == null) {
			// From API 26 a notification shows only on a channel.
			if (Build.VERSION.SDK_INT >= 26) {
				notificationManager.createNotificationChannel(new NotificationChannel("player", getString(R.string.notify_channel), NotificationManager.IMPORTANCE_LOW));
			}
			notificationBuilder = new NotificationCompat.Builder(this, "player");
		}
		NotificationCompat.Builder builder = notificationBuilder;
		builder.setSmallIcon(R.drawable.djicn).setContentTitle(title).setContentText(icontent);

		builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, AndroidLauncher.class), PendingIntent.FLAG_IMMUTABLE));

		if (notificationViews == null) {
			notificationViews = new RemoteViews(getPackageName(), R.layout.notificationlayout);

			ComponentName serviceComp = new ComponentName(this, DiscDjPlayer.class);
			// The button intents target this service. The "DONT_STOP" prefix makes onStartCommand
			// skip its idle stop, while the close button's STOP_APP always checks idle. The
			// actions differ, so the pending intents stay distinct despite sharing request code 0.
			Intent intent = new Intent("DONT_STOP" + Actions.PLAY_PAUSE_CURRENT);
			intent.setComponent(serviceComp);
			PendingIntent pendingButtonIntent = PendingIntent.getService(DiscDjHelper.appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			notificationViews.setOnClickPendingIntent(R.id.notifypauseplay, pendingButtonIntent);
			intent = new Intent("DONT_STOP" + Actions.NEXT);
			intent.setComponent(serviceComp);
			PendingIntent nextButtonIntent = PendingIntent.getService(DiscDjHelper.appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			notificationViews.setOnClickPendingIntent(R.id.notifynext, nextButtonIntent);
			intent = new Intent("DONT_STOP" + Actions.PREVIOUS);
			intent.setComponent(serviceComp);
			PendingIntent prevButtonIntent = PendingIntent.getService(DiscDjHelper.appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			notificationViews.setOnClickPendingIntent(R.id.notifyprev, prevButtonIntent);
			intent = new Intent(Actions.STOP_APP);
			intent.setComponent(serviceComp);
			PendingIntent closeButtonIntent = PendingIntent.getService(DiscDjHelper.appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			notificationViews.setOnClickPendingIntent(R.id.closenoti, closeButtonIntent);
		}
		try {
			if (deck.player.isPlaying()) {
				notificationViews.setImageViewResource(R.id.notifypauseplay, R.drawable.widget_pause);
			} else {
				notificationViews.setImageViewResource(R.id.notifypauseplay, R.drawable.widget_play);
			}
		} catch (Exception ns) {
		}
		try {
			// The text lines change only when a title exists, so an untitled deck leaves the
			// previous text.
			if (deck.title != null) {
				notificationViews.setTextViewText(R.id.notifytitle1, deck.artist + "-" + deck.album);
				notificationViews.setTextViewText(R.id.notifytitle2, deck.title);
			}

		} catch (Exception hy) {
		}
		// The thumbnail comes from the image file the artwork was built from, not from the decoded
		// bitmap.
		if (deck.artwork != null) {
			try {
				notificationViews.setImageViewUri(R.id.notifythumb, Uri.fromFile(new File(deck.currentPath)));
			} catch (Exception od) {
				od.printStackTrace();
			}
		} else {
			try {
				notificationViews.setImageViewResource(R.id.notifythumb, R.drawable.defaultart);
			} catch (Exception od) {
				od.printStackTrace();
			}
		}

		builder.setContent(notificationViews);
		notification = builder.build();

		if (Build.VERSION.SDK_INT >= 16) {
		}
		notification.icon = R.drawable.djicn;
		// Replaces the built flags with just the ongoing flag; id 1 matches the one given to
		// startForeground.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(1, notification);
	}

	/**
	 * skip true means next and false means previous; deck 0 works on the whole mix, while 1 and 2
	 * work on one deck. Previous sets forceSwitch so loadNextTrack retries go backwards.
	 */
	public void skip(boolean skip, int deck) {
		if (!skip) {
			forceSwitch = true;
		}
		switch (deck) {
		case 0:
			setupDecks();
			// Next crossfades to the other deck with action 1, which moves the outgoing deck on
			// afterwards. Previous first steps the other deck back, then crossfades to it with
			// action 2, which pauses the outgoing deck.
			if (activeDeck == deckA.deckId) {
				if (skip) {
					startCrossfade(deckB.deckId, 1);
				} else {
					skip(false, 2);
					startCrossfade(deckB.deckId, 2);
				}
			} else {
				if (skip) {
					startCrossfade(deckA.deckId, 1);
				} else {
					skip(false, 1);
					startCrossfade(deckA.deckId, 2);
				}
			}
			break;
		case 1:
			// A manual step uses advance with countByDate false, so repeat modes don't block it.
			// The deck resumes and becomes active only if it was playing before.
			boolean wasPlayingA = false;
			try {
				wasPlayingA = deckA.player.isPlaying();
			} catch (Exception ss) {
				ss.printStackTrace();
			}
			boolean advanced = false;
			if (skip) {
				advanced = deckA.advance(0, false);
			} else {
				deckA.rewind(0);
				advanced = true;
			}
			if (advanced) {
				if (deckA.loadNextTrack()) {
					if (wasPlayingA) {
						deckA.player.play();
						activeDeck = deckA.deckId;
					}
					Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_1);
				}
			}
			break;
		case 2:
			boolean wasPlayingB = false;
			try {
				wasPlayingB = deckB.player.isPlaying();
			} catch (Exception ss) {
				ss.printStackTrace();
			}

			advanced = false;
			if (skip) {
				advanced = deckB.advance(0, false);
			} else {
				deckB.rewind(0);
				advanced = true;
			}
			if (advanced) {
				if (deckB.loadNextTrack()) {
					if (wasPlayingB) {
						deckB.player.play();
						activeDeck = deckB.deckId;
					}
					Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_2);
				}
			}
			break;
		}
	}

	public Deck getCurrentDeck() {
		// Any value other than deck A's id selects deck B.
		return activeDeck == deckA.deckId ? deckA : deckB;
	}

	/**
	 * The parameter hides the field of the same name. 0 pauses everything if anything plays.
	 * Otherwise 0 starts both decks, loading them if needed, and makes the one further into its
	 * track active. 1 and 2 toggle a single deck and make it active when it starts.
	 */
	public void togglePlayback(int activeDeck) {
		switch (activeDeck) {
		case 0:
			boolean isCase2 = false;
			if (deckA.loaded && deckA.player.isPlaying()) {
				deckA.player.pause();
				isCase2 = true;
			}
			if (deckB.loaded && deckB.player.isPlaying()) {
				deckB.player.pause();
				isCase2 = true;
			}
			if (isCase2) {
				Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
				break;
			}
			double posA = 0, posB = 0;
			if (deckA.loaded) {
				deckA.player.play();
				posA = deckA.player.getSamplePosition();
			} else {
				if (deckA.loadNextTrack()) {
					deckA.player.play();
					Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_1);
				}
			}
			if (deckB.loaded) {
				deckB.player.play();
				posB = deckB.player.getSamplePosition();
			} else {
				if (deckB.loadNextTrack()) {
					deckB.player.play();
					Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_2);
				}
			}
			// A freshly loaded deck counts as position 0, and ties go to deck A. For example, A at
			// 30 s and B at 12 s leave A active.
			if (posB > posA) {
				this.activeDeck = deckB.deckId;
			} else {
				this.activeDeck = deckA.deckId;
			}
			Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
			break;
		case 1:
			if (deckA.loaded) {
				if (deckA.player.isPlaying()) {
					deckA.player.pause();
				} else {
					deckA.player.play();
					this.activeDeck = deckA.deckId;
				}
			} else {
				if (deckA.loadNextTrack()) {
					deckA.player.play();
					this.activeDeck = deckA.deckId;
					Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_1);
				}
			}
			Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
			break;
		case 2:
			if (deckB.loaded) {
				if (deckB.player.isPlaying()) {
					deckB.player.pause();
				} else {
					deckB.player.play();
					this.activeDeck = deckB.deckId;
				}
			} else {
				if (deckB.loadNextTrack()) {
					deckB.player.play();
					this.activeDeck = deckB.deckId;
					Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_2);
				}
			}
			Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
			break;
		}
	}

	/**
	 * Seconds a fade takes to sweep balance across its whole 0 to 1 range; saved under "ct".
	 */
	float fadeRange = 5;

	/**
	 * Creates the decks on the first call; later calls only run resetDeck, which does nothing once
	 * a deck is bound. Callers use it to make sure both decks exist.
	 */
	void setupDecks() {
		if (deckA == null) {
			deckA = new Deck(deckAListener, 1);
		} else {
			deckA.resetDeck();
		}
		if (deckB == null) {
			deckB = new Deck(deckBListener, 2);
		} else {
			deckB.resetDeck();
		}
	}

	/**
	 * Seconds before a track's end at which the playback thread treats it as finished.
	 */
	double fadeLeadSeconds = 0.3;
	/**
	 * Engine end-of-track callback for deck A; the finished flag stops it from repeating what the
	 * playback thread already did.
	 */
	AudioEngine.Deck.DeckListener deckAListener = new AudioEngine.Deck.DeckListener() {
		@Override
		public void onFinished(AudioEngine.Deck player) {
			if (!deckA.finished) {
				startDeck(1);
			}
		}
	};
	AudioEngine.Deck.DeckListener deckBListener = new AudioEngine.Deck.DeckListener() {
		@Override
		public void onFinished(AudioEngine.Deck player) {
			if (!deckB.finished) {
				startDeck(2);
			}
		}
	};

	/**
	 * True if either loaded deck is playing; any exception counts as not playing.
	 */
	public boolean isPlaying() {
		try {
			if ((deckA.loaded && deckA.player != null && deckA.player.isPlaying()) || ((deckB.loaded) && deckB.player != null && deckB.player.isPlaying())) {
				return true;
			} else {
				return false;
			}
		} catch (Exception pxl) {
			return false;
		}
	}

	/**
	 * Saves what onCreate restores, under the same keys. Playback positions, in seconds, are
	 * written only for loaded decks, so an unloaded deck keeps its previous value. commit writes
	 * synchronously.
	 */
	private void savePreferences() {
		if (DiscDjHelper.prefs == null) {
			DiscDjHelper.prefs = DiscDjHelper.appContext.getSharedPreferences(DiscDjHelper.PREFS_NAME, 0);
		}
		SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
		editor.putInt("po1", deckA.position);
		editor.putInt("po2", deckB.position);
		editor.putBoolean("s1", deckA.shuffle);
		editor.putBoolean("s2", deckB.shuffle);
		editor.putInt("r1", deckA.repeatMode);
		editor.putInt("r2", deckB.repeatMode);
		editor.putFloat("db", balance);
		editor.putInt("cdi", activeDeck);
		try {
			editor.putFloat("v1", deckA.player.volume);
			editor.putFloat("v2", deckB.player.volume);
			if (deckA.loaded) {
				editor.putFloat("p1", (float) deckA.player.getSamplePosition());
			}
			if (deckB.loaded) {
				editor.putFloat("p2", (float) deckB.player.getSamplePosition());
			}
		} catch (Exception pl) {
		}
		editor.commit();
	}

	@Override
	public void onCreate() {
		System.out.println("JAI SAI RAM");
		super.onCreate();
		// The accessor is registered before any Tween is created from a FloatArrayAccessor target.
		Tween.registerAccessor(FloatArrayAccessor.class, new FloatArrayAccessor());
		handler = new Handler();
		DiscDjHelper.init(this.getApplicationContext());
		DiscDjHelper.player = this;
		audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		int samplingRate = 0;
		int framesPerBuffer = 0;
		float latencyMs = 0;
		// The output sample rate and buffer size come from the platform on API 17+; otherwise both
		// stay 0 when passed to AudioEngine.
		if (Build.VERSION.SDK_INT >= 17) {
			String samplingRateString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			if (samplingRateString != null) {
				samplingRate = Integer.parseInt(samplingRateString);
			}
			String framesPerBufferString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
			if (framesPerBufferString != null) {
				framesPerBuffer = Integer.parseInt(framesPerBufferString);
				float thisLatency = ((float) framesPerBuffer * 1000f) / (float) samplingRate;
				latencyMs = thisLatency;
			}
		}
		audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (audioEngine != null) {
			audioEngine.stop();
			audioEngine = null;
		}
		audioEngine = new AudioEngine(samplingRate, framesPerBuffer);
		audioEngine.createWakeLock(this, instanceId);
		// Decks are set up after the engine exists, because resetDeck binds to its left and right
		// decks.
		setupDecks();
		deckA.player.volume = DiscDjHelper.prefs.getFloat("v1", 1f);
		deckB.player.volume = DiscDjHelper.prefs.getFloat("v2", 1f);
		deckA.shuffle = DiscDjHelper.prefs.getBoolean("s1", deckA.shuffle);
		deckB.shuffle = DiscDjHelper.prefs.getBoolean("s2", deckB.shuffle);
		deckA.repeatMode = DiscDjHelper.prefs.getInt("r1", deckA.repeatMode);
		deckB.repeatMode = DiscDjHelper.prefs.getInt("r2", deckB.repeatMode);
		balance = DiscDjHelper.prefs.getFloat("db", 0.5f);
		activeDeck = DiscDjHelper.prefs.getInt("cdi", 1);
		deckA.position = DiscDjHelper.prefs.getInt("po1", deckA.position);
		deckB.position = DiscDjHelper.prefs.getInt("po2", deckB.position);
		autoCrossfade = DiscDjHelper.prefs.getBoolean("ac", autoCrossfade);
		fadeRange = DiscDjHelper.prefs.getFloat("ct", fadeRange);
		deckA.player.soundFx.selectEffect(DiscDjHelper.prefs.getInt("f1id", 0));
		deckB.player.soundFx.selectEffect(DiscDjHelper.prefs.getInt("f2id", 0));

		// A saved playback time is restored only if the deck loaded at the same position it was
		// saved with, not one the retry loop moved to. A stored 0 means no seek.
		int oldPos1 = deckA.position;
		int oldPos2 = deckB.position;

		// Seeding the history with the restored position keeps shuffle from choosing it again
		// right away.
		if (deckA.shuffle) {
			deckA.playedOrder.add(deckA.position);
		}
		if (deckA.loadNextTrack() && deckA.position == oldPos1) {
			float storedPos = DiscDjHelper.prefs.getFloat("p1", 0);
			if (storedPos != 0) {
				deckA.player.seekTo(storedPos);
			}
		}
		if (deckB.shuffle) {
			deckB.playedOrder.add(deckB.position);
		}
		if (deckB.loadNextTrack() && deckB.position == oldPos2) {
			float storedPos = DiscDjHelper.prefs.getFloat("p2", 0);
			if (storedPos != 0) {
				deckB.player.seekTo(storedPos);
			}
		}
		// Volumes are set from the restored balance before the playback thread starts.
		applyVolumes();
		playbackThread = new DiscDjPlayer.PlaybackThread();
		playbackThread.start();
		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		createMediaSession();
		// Headphone unplugs reach only receivers registered at run time (API 26+).
		registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		Actions.sendBroadcastAction(Actions.SERVICE_CREATED);
		System.out.println("onCreate - Service");
	}

	/**
	 * Converts balance to volumes: the side balance moves toward stays full, and the other side
	 * falls linearly to 0 at the far end. For example, 0.25 gives deck B 0.5 and deck A 1.
	 */
	public void applyVolumes() {
		try {
			if (balance > 0.5f) {
				deckA.player.fadeVolume = 2 * (1 - balance);
				deckB.player.fadeVolume = 1;
			} else {
				deckA.player.fadeVolume = 1;
				deckB.player.fadeVolume = 2 * balance;
			}
		} catch (Exception poi) {
			poi.printStackTrace();
		}
	}

	/**
	 * A transient loss, including one that allows ducking, pauses the playing decks and marks them
	 * for resume. Gaining focus resumes only the marked decks. A permanent loss pauses without
	 * marking.
	 */
	AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int state) {
			setupDecks();
			switch (state) {
			case AudioManager.AUDIOFOCUS_GAIN:
				if (deckA.resumePending) {
					if (deckA.loaded) {
						deckA.player.play();
					}
					deckA.resumePending = false;
				}
				if (deckB.resumePending) {
					if (deckB.loaded) {
						deckB.player.play();
					}
					deckB.resumePending = false;
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				if (deckA.player.isPlaying()) {
					deckA.player.pause();
				}
				if (deckB.player.isPlaying()) {
					deckB.player.pause();
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				if (deckA.player.isPlaying()) {
					deckA.player.pause();
					deckA.resumePending = true;
				}
				if (deckB.player.isPlaying()) {
					deckB.player.pause();
					deckB.resumePending = true;
				}
				break;
			}
		}
	};

	/**
	 * Clears pending resumes, takes focus again and handles the intent's action. Unless the action
	 * carries the "DONT_STOP" prefix, the service then stops itself if nothing plays. A
	 * still-active service goes to the foreground and refreshes its media session. A null intent,
	 * as in a sticky restart, skips both the action and the idle check.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean checkIdle = true;
		DiscDjHelper.player = this;
		setupDecks();
		serviceActive = true;
		deckA.resumePending = false;
		deckB.resumePending = false;
		audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		Log.e(DiscDjHelper.LOG_TAG, "Started Service");

		if (intent != null) {
			String incomingAction = intent.getAction();
			if (incomingAction != null) {
				// actions sent with this prefix keep the service alive while idle
				if (incomingAction.indexOf("DONT_STOP") == 0) {
					checkIdle = false;
					incomingAction = incomingAction.substring("DONT_STOP".length());
				}
				Log.e(DiscDjHelper.LOG_TAG, "Started Service - " + incomingAction);
				// Loads any deck that has nothing loaded and announces the service only if at
				// least one load succeeded.
				if (incomingAction.equals(Actions.ONLY_START)) {
					boolean s1 = false;
					boolean s2 = false;
					if (!deckA.loaded) {
						if (deckA.loadNextTrack()) {
							s1 = true;
						}
					}
					if (!deckB.loaded) {
						if (deckB.loadNextTrack()) {
							s2 = true;
						}
					}
					if (s1 || s2) {
						Actions.sendBroadcastAction(Actions.SERVICE_CREATED);
					}
				} else if (incomingAction.equals(Actions.ADD_AND_PLAY)) {
					// The displayStyle values pick the decks: 0 splits tracks alternately between
					// both, 1 uses deck A only and 2 deck B only. Under style 0 with
					// autoCrossfade, the first track goes to the deck that is not active, which
					// then plays. When the old deck is the dominant side, a fade with action 4
					// reloads it at its new tracks; otherwise it is reloaded now.
					ArrayList<Integer> allTracks = intent.getIntegerArrayListExtra(Actions.EXTRA_VALUE);
					ArrayList<Integer> fordeckA = new ArrayList<>();
					ArrayList<Integer> fordeckB = new ArrayList<>();
					int savePosition = -1;

					switch (DiscDjHelper.displayStyle) {
					case 0:
						if (autoCrossfade) {
							if (activeDeck == deckA.deckId) {
								// With deck A active, alternate false sends the first track to
								// deck B; for example, [t1,t2,t3] gives B t1 and t3 and gives A
								// t2.
								alternate = false;
								distributeTracks(allTracks, fordeckA, fordeckB);
								savePosition = deckA.insertTracks(fordeckA);
								int savePosition2 = deckB.insertTracks(fordeckB);

								if (savePosition > -1) {
									deckA.position = savePosition;
									deckA.loaded = false;
									if (deckA.shuffle) {
										deckA.playedOrder.add(deckA.position);
									}
								}
								deckB.position = savePosition2;
								deckB.loaded = false;
								if (deckB.shuffle) {
									deckB.playedOrder.add(deckB.position);
								}
								togglePlayback(2);
								if (balance <= 0.5) {
									startCrossfade(deckB.deckId, 4);
								} else {
									if (!deckA.loaded) {
										if (deckA.loadNextTrack()) {
											Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_1);
										}
									}
								}

							} else {
								alternate = true;
								distributeTracks(allTracks, fordeckA, fordeckB);
								savePosition = deckA.insertTracks(fordeckA);
								int savePosition2 = deckB.insertTracks(fordeckB);

								if (savePosition2 > -1) {
									deckB.position = savePosition2;
									deckB.loaded = false;
									if (deckB.shuffle) {
										deckB.playedOrder.add(deckB.position);
									}
								}

								deckA.position = savePosition;
								deckA.loaded = false;
								if (deckA.shuffle) {
									deckA.playedOrder.add(deckA.position);
								}
								togglePlayback(1);
								if (balance >= 0.5) {
									startCrossfade(deckA.deckId, 4);
								} else {
									if (!deckB.loaded) {
										if (deckB.loadNextTrack()) {
											Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_2);
										}
									}
								}
							}

						} else {
							// Without autoCrossfade, the first track goes to the active deck,
							// which plays it, while the other deck only loads its share.
							if (activeDeck == deckA.deckId) {
								alternate = true;
								distributeTracks(allTracks, fordeckA, fordeckB);
								savePosition = deckA.insertTracks(fordeckA);
								int savePosition2 = deckB.insertTracks(fordeckB);

								deckA.position = savePosition;
								deckA.loaded = false;
								if (deckA.shuffle) {
									deckA.playedOrder.add(deckA.position);
								}
								if (savePosition2 > -1) {
									deckB.position = savePosition2;
									if (deckB.shuffle) {
										deckB.playedOrder.add(deckB.position);
									}
									if (deckB.loadNextTrack()) {
										Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_2);
									}
								}
								togglePlayback(1);
							} else {
								alternate = false;
								distributeTracks(allTracks, fordeckA, fordeckB);
								savePosition = deckA.insertTracks(fordeckA);
								int savePosition2 = deckB.insertTracks(fordeckB);

								deckB.position = savePosition2;
								deckB.loaded = false;
								if (deckB.shuffle) {
									deckB.playedOrder.add(deckB.position);
								}
								if (savePosition > -1) {
									deckA.position = savePosition;
									if (deckA.shuffle) {
										deckA.playedOrder.add(deckA.position);
									}
									if (deckA.loadNextTrack()) {
										Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_1);
									}
								}
								togglePlayback(2);
							}
						}
						break;
					case 1:
						// Style 1 plays on deck A alone; if deck B is at least as loud (balance
						// 0.5 or more), a fade to A with action 3 pauses B afterwards.
						savePosition = deckA.insertTracks(allTracks);
						if (savePosition > -1) {
							deckA.position = savePosition;
							deckA.loaded = false;
							if (deckA.shuffle) {
								deckA.playedOrder.add(deckA.position);
							}
							togglePlayback(1);
							if (autoCrossfade) {
								if (balance >= 0.5) {
									startCrossfade(deckA.deckId, 3);
								}
							}
						}

						break;
					case 2:
						savePosition = deckB.insertTracks(allTracks);
						if (savePosition > -1) {
							deckB.position = savePosition;
							deckB.loaded = false;
							if (deckB.shuffle) {
								deckB.playedOrder.add(deckB.position);
							}
							togglePlayback(2);
							if (autoCrossfade) {
								if (balance <= 0.5) {
									startCrossfade(deckB.deckId, 3);
								}
							}
						}
						break;
					}

					Actions.sendBroadcastAction(Actions.REFRESH_NOW_PLAYING);
				} else if (incomingAction.equals(Actions.PLAY)) {
					// Same layout as ADD_AND_PLAY, but the queues are emptied first and the
					// shuffle histories reset. In style 0 the table of the deck taking the first
					// track is always cleared, while the other is cleared only for more than one
					// track, so a single track leaves that deck's queue alone.
					ArrayList<Integer> allTracks = intent.getIntegerArrayListExtra(Actions.EXTRA_VALUE);
					if (allTracks.size() > 0) {
						try {
							SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(true);
							ArrayList<Integer> fordeckA = new ArrayList<>();
							ArrayList<Integer> fordeckB = new ArrayList<>();
							int savePosition = -1;

							switch (DiscDjHelper.displayStyle) {
							case 0:
								if (autoCrossfade) {
									if (activeDeck == deckA.deckId) {
										db.delete("deck2", null, null);
										if (allTracks.size() > 1) {
											db.delete("deck1", null, null);
										}
										alternate = false;
										distributeTracks(allTracks, fordeckA, fordeckB);
										savePosition = deckA.insertTracks(fordeckA);
										int savePosition2 = deckB.insertTracks(fordeckB);

										if (savePosition > -1) {
											deckA.position = savePosition;
											deckA.loaded = false;
											deckA.playedOrder.clear();
											if (deckA.shuffle) {
												deckA.playedOrder.add(deckA.position);
											}
										}
										deckB.position = savePosition2;
										deckB.loaded = false;
										deckB.playedOrder.clear();
										if (deckB.shuffle) {
											deckB.playedOrder.add(deckB.position);
										}
										togglePlayback(2);
										if (balance <= 0.5) {
											startCrossfade(deckB.deckId, 4);
										} else {
											if (!deckA.loaded) {
												if (deckA.loadNextTrack()) {
													Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_1);
												}
											}
										}

									} else {
										db.delete("deck1", null, null);
										if (allTracks.size() > 1) {
											db.delete("deck2", null, null);
										}
										alternate = true;
										distributeTracks(allTracks, fordeckA, fordeckB);
										savePosition = deckA.insertTracks(fordeckA);
										int savePosition2 = deckB.insertTracks(fordeckB);

										if (savePosition2 > -1) {
											deckB.position = savePosition2;
											deckB.loaded = false;
											deckB.playedOrder.clear();
											if (deckB.shuffle) {
												deckB.playedOrder.add(deckB.position);
											}
										}
										deckA.position = savePosition;
										deckA.loaded = false;
										deckA.playedOrder.clear();
										if (deckA.shuffle) {
											deckA.playedOrder.add(deckA.position);
										}
										togglePlayback(1);
										if (balance >= 0.5) {
											startCrossfade(deckA.deckId, 4);
										} else {
											if (!deckB.loaded) {
												if (deckB.loadNextTrack()) {
													Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_2);
												}
											}
										}
									}
								} else {
									if (activeDeck == deckA.deckId) {
										db.delete("deck1", null, null);
										if (allTracks.size() > 1) {
											db.delete("deck2", null, null);
										}
										alternate = true;
										distributeTracks(allTracks, fordeckA, fordeckB);
										savePosition = deckA.insertTracks(fordeckA);
										int savePosition2 = deckB.insertTracks(fordeckB);

										deckA.position = savePosition;
										deckA.loaded = false;
										deckA.playedOrder.clear();
										if (deckA.shuffle) {
											deckA.playedOrder.add(deckA.position);
										}
										if (savePosition2 > -1) {
											deckB.position = savePosition2;
											deckB.playedOrder.clear();
											if (deckB.shuffle) {
												deckB.playedOrder.add(deckB.position);
											}
											if (deckB.loadNextTrack()) {
												Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_2);
											}
										}
										togglePlayback(1);
									} else {
										db.delete("deck2", null, null);
										if (allTracks.size() > 1) {
											db.delete("deck1", null, null);
										}
										alternate = false;
										distributeTracks(allTracks, fordeckA, fordeckB);
										savePosition = deckA.insertTracks(fordeckA);
										int savePosition2 = deckB.insertTracks(fordeckB);

										deckB.position = savePosition2;
										deckB.loaded = false;
										deckB.playedOrder.clear();
										if (deckB.shuffle) {
											deckB.playedOrder.add(deckB.position);
										}
										if (savePosition > -1) {
											deckA.position = savePosition;
											deckA.playedOrder.clear();
											if (deckA.shuffle) {
												deckA.playedOrder.add(deckA.position);
											}
											if (deckA.loadNextTrack()) {
												Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_1);
											}
										}
										togglePlayback(2);
									}
								}
								break;
							case 1:
								// After clearing, the inserted tracks start at play_order 0, hence
								// position 0.
								db.delete("deck1", null, null);
								deckA.insertTracks(allTracks);
								deckA.position = 0;
								deckA.loaded = false;
								deckA.playedOrder.clear();
								if (deckA.shuffle) {
									deckA.playedOrder.add(deckA.position);
								}
								togglePlayback(1);
								if (autoCrossfade) {
									if (balance >= 0.5) {
										startCrossfade(deckA.deckId, 3);
									}
								}

								break;
							case 2:
								db.delete("deck2", null, null);
								deckB.insertTracks(allTracks);
								deckB.position = 0;
								deckB.loaded = false;
								deckB.playedOrder.clear();
								if (deckB.shuffle) {
									deckB.playedOrder.add(deckB.position);
								}
								togglePlayback(2);
								if (autoCrossfade) {
									if (balance <= 0.5) {
										startCrossfade(deckB.deckId, 3);
									}
								}
								break;
							}
							Actions.sendBroadcastAction(Actions.REFRESH_NOW_PLAYING);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (incomingAction.equals(Actions.LOAD_DECK1)) {
					// Jumps to the given row only if it differs from the current one; the history
					// records it only after the load succeeds.
					int orderPosition = intent.getIntExtra(Actions.EXTRA_VALUE, 0);
					if (deckA.position != orderPosition) {
						deckA.position = orderPosition;
						deckA.loaded = false;
						if (deckA.loadNextTrack()) {
							if (deckA.shuffle) {
								deckA.playedOrder.add(deckA.position);
							}
							Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_1);
							Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
							Actions.sendBroadcastAction(Actions.UPDATE_NOW_PLAYING);
						}
					}
				} else if (incomingAction.equals(Actions.LOAD_DECK2)) {
					int orderPosition = intent.getIntExtra(Actions.EXTRA_VALUE, 0);
					if (deckB.position != orderPosition) {
						deckB.position = orderPosition;
						deckB.loaded = false;
						if (deckB.loadNextTrack()) {
							if (deckB.shuffle) {
								deckB.playedOrder.add(deckB.position);
							}
							Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_2);
							Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
							Actions.sendBroadcastAction(Actions.UPDATE_NOW_PLAYING);
						}
					}
				} else if (incomingAction.equals(Actions.LOAD)) {
					// In style 0 the active deck is first matched to what is audible: a lone
					// playing deck A counts as active while balance is below 0.95, a lone deck B
					// while balance is above 0.05. The tracks are then appended to the other deck
					// and loaded there without playing. For example, A playing at balance 0.3
					// sends them to deck 2.
					ArrayList<Integer> allTracks = intent.getIntegerArrayListExtra(Actions.EXTRA_VALUE);
					int savePosition = -1;

					switch (DiscDjHelper.displayStyle) {
					case 0:
						if (deckA.player.isPlaying() && !deckB.player.isPlaying()) {
							if (balance < 0.95f) {
								activeDeck = deckA.deckId;
							}
						} else if (!deckA.player.isPlaying() && deckB.player.isPlaying()) {
							if (balance > 0.05f) {
								activeDeck = deckB.deckId;
							}
						}
						// load into the deck that is not currently heard
						if (activeDeck == deckA.deckId) {
							savePosition = deckB.insertTracks(allTracks);
							if (savePosition > -1) {
								deckB.position = savePosition;
								deckB.loaded = false;
								if (deckB.loadNextTrack()) {
									if (deckB.shuffle) {
										deckB.playedOrder.add(deckB.position);
									}
									Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_2);
									Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
								}
							}
						} else {
							savePosition = deckA.insertTracks(allTracks);
							if (savePosition > -1) {
								deckA.position = savePosition;
								deckA.loaded = false;
								if (deckA.loadNextTrack()) {
									if (deckA.shuffle) {
										deckA.playedOrder.add(deckA.position);
									}
									Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_1);
									Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
								}
							}
						}
						break;
					case 1:
						savePosition = deckA.insertTracks(allTracks);
						if (savePosition > -1) {
							deckA.position = savePosition;
							deckA.loaded = false;
							if (deckA.loadNextTrack()) {
								if (deckA.shuffle) {
									deckA.playedOrder.add(deckA.position);
								}
								Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_1);
								Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
							}
						}
						break;
					case 2:
						savePosition = deckB.insertTracks(allTracks);
						if (savePosition > -1) {
							deckB.position = savePosition;
							deckB.loaded = false;
							if (deckB.loadNextTrack()) {
								if (deckB.shuffle) {
									deckB.playedOrder.add(deckB.position);
								}
								Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_2);
								Actions.sendBroadcastAction(Actions.UPDATE_PAUSE_PLAY);
							}
						}
						break;
					}
					Actions.sendBroadcastAction(Actions.REFRESH_NOW_PLAYING);
				} else if (incomingAction.equals(Actions.ADD_TO_QUEUE)) {
					// Appends without loading anything; in style 0 the split continues the
					// alternate parity left by the previous split.
					ArrayList<Integer> allTracks = intent.getIntegerArrayListExtra(Actions.EXTRA_VALUE);
					ArrayList<Integer> fordeckA = new ArrayList<>();
					ArrayList<Integer> fordeckB = new ArrayList<>();
					switch (DiscDjHelper.displayStyle) {
					case 0:
						distributeTracks(allTracks, fordeckA, fordeckB);
						deckA.insertTracks(fordeckA);
						deckB.insertTracks(fordeckB);
						break;
					case 1:
						deckA.insertTracks(allTracks);
						break;
					case 2:
						deckB.insertTracks(allTracks);
						break;
					}
					Actions.sendBroadcastAction(Actions.REFRESH_NOW_PLAYING);
				} else if (incomingAction.equals(Actions.PLAY_ORDER_DECK1)) {
					// A new position unloads the deck so togglePlayback loads and plays it. The
					// same position simply toggles play and pause. If the deck ends up playing
					// while the other side dominates, a fade to it with action 3 pauses the other
					// deck.
					int orderPosition = intent.getIntExtra(Actions.EXTRA_VALUE, 0);
					if (deckA.position != orderPosition) {
						deckA.position = orderPosition;
						deckA.loaded = false;
						if (deckA.shuffle) {
							deckA.playedOrder.add(orderPosition);
						}
					}
					togglePlayback(1);
					if (deckA.player.isPlaying() && autoCrossfade && balance >= 0.5) {
						startCrossfade(deckA.deckId, 3);
					}
					Actions.sendBroadcastAction(Actions.UPDATE_NOW_PLAYING);
				} else if (incomingAction.equals(Actions.PLAY_ORDER_DECK2)) {
					int orderPosition = intent.getIntExtra(Actions.EXTRA_VALUE, 0);
					if (deckB.position != orderPosition) {
						deckB.position = orderPosition;
						deckB.loaded = false;
						if (deckB.shuffle) {
							deckB.playedOrder.add(orderPosition);
						}
					}
					togglePlayback(2);
					if (deckB.player.isPlaying() && autoCrossfade && balance <= 0.5) {
						startCrossfade(deckB.deckId, 3);
					}
					Actions.sendBroadcastAction(Actions.UPDATE_NOW_PLAYING);
				} else if (incomingAction.equals(Actions.PLAY_NEXT)) {
					// With autoCrossfade, the first new track goes to the inactive deck at its
					// current position, pushing that deck's current track back, and is loaded at
					// once. The active deck gets its share right after its current track. Without
					// autoCrossfade all tracks follow the active deck's current one.
					ArrayList<Integer> allTracks = intent.getIntegerArrayListExtra(Actions.EXTRA_VALUE);
					ArrayList<Integer> fordeckA = new ArrayList<>();
					ArrayList<Integer> fordeckB = new ArrayList<>();
					if (autoCrossfade) {
						if (activeDeck == deckA.deckId) {
							alternate = false;
							distributeTracks(allTracks, fordeckA, fordeckB);
							deckA.insertTracksAt(fordeckA, deckA.position + 1);
							deckB.insertTracksAt(fordeckB, deckB.position);
							if (deckB.loadNextTrack()) {
								Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_2);
							}
						} else {
							alternate = true;
							distributeTracks(allTracks, fordeckA, fordeckB);
							deckA.insertTracksAt(fordeckA, deckA.position);
							deckB.insertTracksAt(fordeckB, deckB.position + 1);
							if (deckA.loadNextTrack()) {
								Actions.sendBroadcastAction(Actions.UPDATE_TITLE_ART_1);
							}
						}
					} else {
						if (activeDeck == deckA.deckId) {
							deckA.insertTracksAt(allTracks, deckA.position + 1);
						} else {
							deckB.insertTracksAt(allTracks, deckB.position + 1);
						}
					}
					Actions.sendBroadcastAction(Actions.REFRESH_NOW_PLAYING);
				} else if (incomingAction.equals(Actions.PLAY_PAUSE)) {
					togglePlayback(0);
				} else if (incomingAction.equals(Actions.PLAY_PAUSE_CURRENT)) {
					// If the current deck plays, everything pauses; otherwise only the current
					// deck is started.
					Deck currentDeck = getCurrentDeck();
					if (currentDeck.player.isPlaying()) {
						togglePlayback(0);
					} else {
						togglePlayback(activeDeck);
					}
				} else if (incomingAction.equals(Actions.PLAY_PAUSE_DECK1)) {
					togglePlayback(1);
				} else if (incomingAction.equals(Actions.PLAY_PAUSE_DECK2)) {
					togglePlayback(2);
				} else if (incomingAction.equals(Actions.NEXT)) {
					skip(true, 0);
				} else if (incomingAction.equals(Actions.NEXT_DECK1)) {
					skip(true, 1);
				} else if (incomingAction.equals(Actions.NEXT_DECK2)) {
					skip(true, 2);
				} else if (incomingAction.equals(Actions.PREVIOUS)) {
					skip(false, 0);
				} else if (incomingAction.equals(Actions.PREVIOUS_DECK1)) {
					skip(false, 1);
				} else if (incomingAction.equals(Actions.PREVIOUS_DECK2)) {
					skip(false, 2);
				} else if (incomingAction.equals(Actions.STOP_APP)) {
					// Both decks pause and the idle check is forced, even with the prefix, so the
					// stop that follows ends the service.
					if (deckA.player.isPlaying()) {
						deckA.player.pause();
					}
					if (deckB.player.isPlaying()) {
						deckB.player.pause();
					}
					checkIdle = true;
				} else if (incomingAction.equals(Actions.MEDIA_ANALYSER_STOP)) {
					// The analyser is stopped only when it reports finished; the reference is
					// dropped either way.
					if (trackAnalyser != null) {
						if (trackAnalyser.isFinished()) {
							trackAnalyser.stop();
						}
					}
					trackAnalyser = null;
				}
				if (checkIdle) {
					stopIfIdle();
				}
			}
		}
		// stopIfIdle clears serviceActive, so a service that is stopping skips the foreground
		// call. Notification failures are swallowed so the session updates still run.
		if (serviceActive) {
			try {
				if (activeDeck == deckA.deckId) {
					showNotification(deckA.title, deckA.artist + " - " + deckA.album, false);
				} else {
					showNotification(deckB.title, deckB.artist + " - " + deckB.album, false);
				}

				startForeground(1, notification);
			} catch (Exception plmx) {
			}
			updateMetadata();
			updatePlaybackState();
			if (mediaSession != null) {
				mediaSession.setActive(true);
			}
		}
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

	/**
	 * Deals tracks in turn: to deck A while alternate is true, to deck B while false, flipping
	 * after each. Starting from true, three tracks go A, B, A and leave alternate false for the
	 * next call.
	 */
	private void distributeTracks(ArrayList<Integer> allDeck, ArrayList<Integer> fordeckA, ArrayList<Integer> fordeckB) {
		for (int a = 0; a < allDeck.size(); a++) {
			// alternate between decks
			if (alternate) {
				fordeckA.add(allDeck.get(a));
			} else {
				fordeckB.add(allDeck.get(a));
			}
			alternate = !alternate;
		}
	}

	/**
	 * Stops only when neither deck plays, and marks the service inactive first.
	 */
	private void stopIfIdle() {
		if (!isPlaying()) {
			serviceActive = false;
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		// Preferences are saved first, while the decks still report loaded and positions can be
		// read.
		savePreferences();
		handler.removeCallbacksAndMessages(null);
		if (playbackThread != null) {
			// The playback thread is stopped and joined before the decks and engine are stopped,
			// so no tick touches them afterwards; the join can wait up to one idle period.
			playbackThread.running = false;
			if (playbackThread.isAlive()) {
				try {
					playbackThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			playbackThread = null;
		}
		if (deckA.player.isPlaying()) {
			deckA.player.stop();
		}
		deckA.loaded = false;
		if (deckB.player.isPlaying()) {
			deckB.player.stop();
		}
		deckB.loaded = false;
		audioEngine.stop();
		audioEngine = null;
		notificationManager.cancel(1);
		audioManager.abandonAudioFocus(focusListener);
		if (mediaSession != null) {
			mediaSession.release();
		}
		unregisterReceiver(noisyReceiver);
		if (trackAnalyser != null) {
			if (trackAnalyser.isFinished()) {
				trackAnalyser.stop();
			}
		}
		trackAnalyser = null;
		super.onDestroy();
		System.out.println("SAI BABA");
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
