package com.master.djsona;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.lannedor.game.Message;

/**
 * Activity hosting the libGDX app. consumeEvent maps numbered UI events to actions on deck A and
 * deck B of AppConfig.player and stores the chosen settings in AppConfig.prefs.
 */
public class AndroidLauncher extends AndroidApplication implements Callbacks {
	public GameScreen bridge;

	LinearLayout contentLayout2;

	boolean active2 = true;
	int animationDuration = 300;

	/**
	 * Set by event 17 when deck A's loop start is captured and consumed by event 18 to close the
	 * loop. Events 15 and 16 clear it.
	 */
	boolean flagEleventh;
	/**
	 * Deck B counterpart of flagEleventh: set by event 22, consumed by event 23, and cleared by
	 * events 20 and 21.
	 */
	boolean destroyed;

	/**
	 * Keeps the last bitmap passed to setImageBitmap so that recycleBitmap can free it. Images set
	 * by any other setter are not tracked. The view still holds a recycled bitmap, and Android
	 * throws when a recycled bitmap is drawn, so a new image has to be set before the view draws
	 * again.
	 */
	public class RecyclingImageView extends ImageView {
		public Bitmap bitmap;
		public RecyclingImageView (Context c) { super(c); }
		@Override
		public void setImageBitmap (Bitmap b) {
			bitmap = b;
			super.setImageBitmap(b);
		}
		/**
		 * A second call does nothing, because the field is nulled after the first.
		 */
		public void recycleBitmap () {
			if (bitmap != null) bitmap.recycle();
			bitmap = null;
		}
	}

	/** Handles a command sent by the UI; returns false when it failed or changed nothing. */
	@Override
	public boolean consumeEvent(int type, Object data) {
		// Each case casts data to exact boxed types: Double for deck volume, speed, positions and
		// filter ranges, Float for gains, balance, levels and equalizer values, Integer for
		// levels, keys and modes, and Boolean for flags. A wrong type, a short array, a null or an
		// out-of-range key throws. The exception is printed, the case breaks, and the event
		// returns false, as unknown types do. Most cases return true even when the deck is not
		// loaded and nothing happened. Only events 15 and 20 return false for an unchanged loop.
		switch (type) {
			case 3:
				try {
					if(AppConfig.player.deckA.transport.isPlaying()) AppConfig.player.deckA.transport.pause();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					if(AppConfig.player.deckB.transport.isPlaying()) AppConfig.player.deckB.transport.pause();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					if(!AppConfig.player.deckA.transport.isPlaying()) AppConfig.player.deckA.transport.play();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				try {
					if(!AppConfig.player.deckB.transport.isPlaying()) AppConfig.player.deckB.transport.play();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 7:
				try {
					Object[] value = (Object[]) data;
					if((Boolean)value[1]) {
						// The second argument is always the negation of value[1].
						AppConfig.player.deckA.transport.setVolume((Double)value[0], false);
					} else {
						AppConfig.player.deckA.transport.setVolume((Double)value[0], true);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 8:
				try {
					Object[] value = (Object[]) data;
					if((Boolean)value[1]) {
						AppConfig.player.deckB.transport.setVolume((Double)value[0], false);
					} else {
						AppConfig.player.deckB.transport.setVolume((Double)value[0], true);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 9:
				try {
					Object[] value = (Object[]) data;
					AppConfig.player.balance = (Float)value[0];
					AppConfig.player.cancelFade();
					if((Boolean)value[1]) {
						// value[1] decides whether the new balance is also stored under "db".
						// commit() writes synchronously on the calling thread.
						SharedPreferences.Editor editor = AppConfig.prefs.edit();
						editor.putFloat("db", AppConfig.player.balance);
						editor.commit();
					}
					AppConfig.player.applyVolumes();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 13:
				try {
					Object[] value = (Object[]) data;
					AppConfig.player.deckA.transport.gain = (Float)value[0];
					// When prefs is null, only saving is skipped; the gain is still applied.
					if((Boolean)value[1] && AppConfig.prefs != null) {
						SharedPreferences.Editor editor = AppConfig.prefs.edit();
						editor.putFloat("v1", AppConfig.player.deckA.transport.gain);
						editor.commit();
					}
					AppConfig.player.applyVolumes();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 14:
				try {
					Object[] value = (Object[]) data;
					AppConfig.player.deckB.transport.gain = (Float)value[0];
					if((Boolean)value[1]) {
						SharedPreferences.Editor editor = AppConfig.prefs.edit();
						editor.putFloat("v2", AppConfig.player.deckB.transport.gain);
						editor.commit();
					}
					AppConfig.player.applyVolumes();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 15:
				try {
					Object[] value = (Object[]) data;
					AppConfig.deck1Level = (Integer)value[0];
					if((Boolean)value[1]) {
						SharedPreferences.Editor editor = AppConfig.prefs.edit();
						editor.putInt("l1", AppConfig.deck1Level);
						editor.commit();
					}
					if(AppConfig.player.deckA.transport.isLooping()) {
						double step = Theme.scaleSteps[AppConfig.deck1Level] * AppConfig.player.deckA.transport.seekStep();
						// Both lengths are compared as float, so tiny double rounding differences
						// still count as equal. When they are equal nothing changes and the event
						// returns false. Example: a level step of 4 times a seekStep of 0.5 gives
						// 2.0, which equals a loop from 30.0 to 32.0.
						if((float)step != (float)(AppConfig.player.deckA.transport.loopEnd - AppConfig.player.deckA.transport.loopStart)) {
							AppConfig.player.deckA.transport.loopEnd = AppConfig.player.deckA.transport.loopStart + step;
							AppConfig.player.deckA.transport.setLooping(true);
							pushDeckStats(1);
						} else {
							flagEleventh = false;
							return false;
						}
					} else {
						// When not looping, a fresh loop of the chosen level's length starts at
						// the play position.
						double step = Theme.scaleSteps[AppConfig.deck1Level];
						double seekStep = step * AppConfig.player.deckA.transport.seekStep();
						// While playing, the loop starts at endPosition(); when stopped, it starts
						// at startPosition(). Every captured position in this method follows the
						// same rule.
						AppConfig.player.deckA.transport.loopStart = AppConfig.player.deckA.transport.isPlaying() ?
								AppConfig.player.deckA.transport.endPosition() : AppConfig.player.deckA.transport.startPosition();
						AppConfig.player.deckA.transport.loopEnd = (AppConfig.player.deckA.transport.loopStart + seekStep);
						AppConfig.player.deckA.transport.setLooping(true);
						pushDeckStats(1);
					}
					flagEleventh = false;
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 16:
				try {
					if(AppConfig.player.deckA.transport.isLooping()) {
						AppConfig.player.deckA.transport.setLooping(false);
						pushDeckStats(1);
						return true;
					} else if(AppConfig.player.deckA.loaded) {
						// A loopEnd of 0 or at or past the track end counts as no previous loop,
						// so a new loop of the current level's length is built from the play
						// position. Otherwise the previous loop is switched back on unchanged.
						if(AppConfig.player.deckA.transport.loopEnd > 0d && AppConfig.player.deckA.transport.loopEnd < AppConfig.player.deckA.transport.trackLength()) {
							AppConfig.player.deckA.transport.setLooping(true);
							pushDeckStats(1);
						} else {
							double step = Theme.scaleSteps[AppConfig.deck1Level];
							double seekStep = step * AppConfig.player.deckA.transport.seekStep();
							AppConfig.player.deckA.transport.loopStart = AppConfig.player.deckA.transport.isPlaying() ?
									AppConfig.player.deckA.transport.endPosition() : AppConfig.player.deckA.transport.startPosition();
							AppConfig.player.deckA.transport.loopEnd = (AppConfig.player.deckA.transport.loopStart + seekStep);
							AppConfig.player.deckA.transport.setLooping(true);
							pushDeckStats(1);
						}
					}
					flagEleventh = false;
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 17:
				try {
					if(AppConfig.player.deckA.loaded) {
						flagEleventh = true;
						// The position is read before stop(), so it comes from the playing state
						// at the moment of the event.
						AppConfig.player.deckA.transport.loopStart = AppConfig.player.deckA.transport.isPlaying() ?
								AppConfig.player.deckA.transport.endPosition() : AppConfig.player.deckA.transport.startPosition();
						AppConfig.player.deckA.transport.stop();
						pushDeckStats(1);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 18:
				try {
					if(flagEleventh) {
						flagEleventh = false;
						double end = AppConfig.player.deckA.transport.isPlaying() ?
								AppConfig.player.deckA.transport.endPosition() : AppConfig.player.deckA.transport.startPosition();
						// An end equal to the start is pushed one seekStep further, so the loop
						// never has zero length. An end before the start leaves looping off, with
						// the flag already cleared.
						if(end == AppConfig.player.deckA.transport.loopStart)
							end += AppConfig.player.deckA.transport.seekStep();
						if(end > AppConfig.player.deckA.transport.loopStart) {
							AppConfig.player.deckA.transport.loopEnd = end;
							AppConfig.player.deckA.transport.setLooping(true);
							pushDeckStats(1);
						}
					} else {
						// With no loop start pending, this event acts as the loop toggle of event
						// 16.
						consumeEvent(16, null);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 19:
				try {
					if(AppConfig.player.deckA.loaded) {
						Object[] value = (Object[]) data;
						int action = (Integer)value[0];
						double step = (Double)value[1];
						if(AppConfig.player.deckA.transport.isLooping()) {
							double start = 0;
							double end = 0;
							// Action 0 shifts the whole loop by step. Action 1 moves both edges
							// toward each other by step, so a positive step narrows the loop: 10
							// to 14 with step 1 gives 11 to 13. Action 2 moves only the end. Any
							// other action leaves start and end at 0, and the clamps below turn
							// that into a 0.046875-long loop at the track start.
							switch(action) {
								case 0:
									start = AppConfig.player.deckA.transport.loopStart + step;
									end = AppConfig.player.deckA.transport.loopEnd - AppConfig.player.deckA.transport.loopStart + start;
									break;
								case 1:
									start = AppConfig.player.deckA.transport.loopStart + step;
									end = AppConfig.player.deckA.transport.loopEnd - step;
									break;
								case 2:
									start = AppConfig.player.deckA.transport.loopStart;
									end = AppConfig.player.deckA.transport.loopEnd + step;
									break;
							}
							if(start < 0) start = 0;
							// A loop shorter than 0.046875 is widened from its start. Example:
							// 10.0 to 10.02 becomes 10.0 to 10.046875.
							if(end - start < 0.046875)
								end = start + 0.046875;
							if(end > AppConfig.player.deckA.transport.trackLength()) {
								end = AppConfig.player.deckA.transport.trackLength();
								// When the end is clamped to the track length, start is moved back
								// by the loop's old length, so the loop keeps its size and ends at
								// the track end. Example: track 120, loop 118 to 119.5, action 0
								// with step 1 gives 119 to 120.5, which becomes 118.5 to 120.
								start = end - (AppConfig.player.deckA.transport.loopEnd - AppConfig.player.deckA.transport.loopStart);
							}
							AppConfig.player.deckA.transport.loopStart = start;
							AppConfig.player.deckA.transport.loopEnd = end;
							AppConfig.player.deckA.transport.setLooping(true);
							pushDeckStats(1);
						}
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 20:
				try {
					Object[] value = (Object[]) data;
					AppConfig.deck2Level = (Integer)value[0];
					if((Boolean)value[1]) {
						SharedPreferences.Editor editor = AppConfig.prefs.edit();
						editor.putInt("l2", AppConfig.deck2Level);
						editor.commit();
					}
					if(AppConfig.player.deckB.transport.isLooping()) {
						double step = Theme.scaleSteps[AppConfig.deck2Level] * AppConfig.player.deckB.transport.seekStep();
						if((float)step != (float)(AppConfig.player.deckB.transport.loopEnd - AppConfig.player.deckB.transport.loopStart)) {
							AppConfig.player.deckB.transport.loopEnd = AppConfig.player.deckB.transport.loopStart + step;
							AppConfig.player.deckB.transport.setLooping(true);
							pushDeckStats(2);
						} else {
							destroyed = false;
							return false;
						}
					} else {
						double step = Theme.scaleSteps[AppConfig.deck2Level];
						double seekStep = step * AppConfig.player.deckB.transport.seekStep();
						AppConfig.player.deckB.transport.loopStart = AppConfig.player.deckB.transport.isPlaying() ?
								AppConfig.player.deckB.transport.endPosition() : AppConfig.player.deckB.transport.startPosition();
						AppConfig.player.deckB.transport.loopEnd = (AppConfig.player.deckB.transport.loopStart + seekStep);
						AppConfig.player.deckB.transport.setLooping(true);
						pushDeckStats(2);
					}
					destroyed = false;
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 21:
				try {
					if(AppConfig.player.deckB.transport.isLooping()) {
						AppConfig.player.deckB.transport.setLooping(false);
						pushDeckStats(2);
						return true;
					} else if(AppConfig.player.deckB.loaded) {
						if(AppConfig.player.deckB.transport.loopEnd > 0d && AppConfig.player.deckB.transport.loopEnd < AppConfig.player.deckB.transport.trackLength()) {
							AppConfig.player.deckB.transport.setLooping(true);
							pushDeckStats(2);
						} else {
							double step = Theme.scaleSteps[AppConfig.deck2Level];
							double seekStep = step * AppConfig.player.deckB.transport.seekStep();
							AppConfig.player.deckB.transport.loopStart = AppConfig.player.deckB.transport.isPlaying() ?
									AppConfig.player.deckB.transport.endPosition() : AppConfig.player.deckB.transport.startPosition();
							AppConfig.player.deckB.transport.loopEnd = (AppConfig.player.deckB.transport.loopStart + seekStep);
							AppConfig.player.deckB.transport.setLooping(true);
							pushDeckStats(2);
						}
					}
					destroyed = false;
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 22:
				try {
					if(AppConfig.player.deckB.loaded) {
						destroyed = true;
						AppConfig.player.deckB.transport.loopStart = AppConfig.player.deckB.transport.isPlaying() ?
								AppConfig.player.deckB.transport.endPosition() : AppConfig.player.deckB.transport.startPosition();
						AppConfig.player.deckB.transport.stop();
						pushDeckStats(2);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 23:
				try {
					if(destroyed) {
						destroyed = false;
						double end = AppConfig.player.deckB.transport.isPlaying() ?
								AppConfig.player.deckB.transport.endPosition() : AppConfig.player.deckB.transport.startPosition();
						if(end == AppConfig.player.deckB.transport.loopStart)
							end += AppConfig.player.deckB.transport.seekStep();
						if(end > AppConfig.player.deckB.transport.loopStart) {
							AppConfig.player.deckB.transport.loopEnd = end;
							AppConfig.player.deckB.transport.setLooping(true);
							pushDeckStats(2);
						}
					} else {
						consumeEvent(21, null);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 24:
				try {
					if(AppConfig.player.deckB.loaded) {
						Object[] value = (Object[]) data;
						int action = (Integer)value[0];
						double step = (Double)value[1];
						if(AppConfig.player.deckB.transport.isLooping()) {
							double start = 0;
							double end = 0;
							switch(action) {
								case 0:
									start = AppConfig.player.deckB.transport.loopStart + step;
									end = AppConfig.player.deckB.transport.loopEnd - AppConfig.player.deckB.transport.loopStart + start;
									break;
								case 1:
									start = AppConfig.player.deckB.transport.loopStart + step;
									end = AppConfig.player.deckB.transport.loopEnd - step;
									break;
								case 2:
									start = AppConfig.player.deckB.transport.loopStart;
									end = AppConfig.player.deckB.transport.loopEnd + step;
									break;
							}
							if(start < 0) start = 0;
							if(end - start < 0.046875)
								end = start + 0.046875;
							if(end > AppConfig.player.deckB.transport.trackLength()) {
								end = AppConfig.player.deckB.transport.trackLength();
								start = end - (AppConfig.player.deckB.transport.loopEnd - AppConfig.player.deckB.transport.loopStart);
							}
							AppConfig.player.deckB.transport.loopStart = start;
							AppConfig.player.deckB.transport.loopEnd = end;
							AppConfig.player.deckB.transport.setLooping(true);
							pushDeckStats(2);
						}
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 25:
				try {
					Object[] value = (Object[]) data;
					final int action = (Integer)value[0];
					float i = (Float)value[1];
					boolean save = (Boolean)value[2];
					boolean release = false;
					// The editor is always created, but it is committed only when a bass, mid or
					// treble value is saved. Equalizer level, intensity and preset are never
					// persisted here.
					SharedPreferences.Editor editor = AppConfig.prefs.edit();
					switch(action) {
						case 1:
							AppConfig.player.deckA.transport.equalizer.setLevel((double)i);
							break;
						case 2:
							AppConfig.player.deckB.transport.equalizer.setLevel((double)i);
							break;
						case 3:
							AppConfig.player.deckA.setBass(i);
							if(save) {
								editor.putFloat("b1", i);
								release = true;
							}
							break;
						case 4:
							AppConfig.player.deckB.setBass(i);
							if(save) {
								editor.putFloat("b2", i);
								release = true;
							}
							break;
						case 5:
							AppConfig.player.deckA.setMid(i);
							if(save) {
								editor.putFloat("m1", i);
								release = true;
							}
							break;
						case 6:
							AppConfig.player.deckB.setMid(i);
							if(save) {
								editor.putFloat("m2", i);
								release = true;
							}
							break;
						case 7:
							AppConfig.player.deckA.setTreble(i);
							if(save) {
								editor.putFloat("t1", i);
								release = true;
							}
							break;
						case 8:
							AppConfig.player.deckB.setTreble(i);
							if(save) {
								editor.putFloat("t2", i);
								release = true;
							}
							break;
						case 9:
							AppConfig.player.deckA.transport.equalizer.setIntensity(i);
							break;
						case 10:
							AppConfig.player.deckB.transport.equalizer.setIntensity(i);
							break;
						case 11:
							// The preset index is the value times 100, rounded. Example: 0.07
							// gives preset 7.
							AppConfig.player.deckA.transport.equalizer.setPreset(Math.round(100 * i));
							break;
						case 12:
							AppConfig.player.deckB.transport.equalizer.setPreset(Math.round(100 * i));
							break;
					}
					if(release) editor.commit();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 29:
				try {
					Object[] value = (Object[]) data;
					float volume = (Float)value[0];
					AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
					int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					// The value is a fraction of the device's music volume range. Example: 0.5
					// with a maximum of 15 rounds to 8. When the rounded value already matches the
					// current volume, nothing is set.
					int toSet = Math.round(volume * max);
					if(toSet != vol) {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, toSet, 0);
						// If the silent set did not take effect, it is repeated with FLAG_SHOW_UI,
						// so the system volume panel appears.
						if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != toSet)
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, toSet, AudioManager.FLAG_SHOW_UI);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 31:
				try {
					Object[] value = (Object[]) data;
					double position = (Double)value[0];
					int key = (Integer)value[1];
					AppConfig.player.deckA.setCue(key, position);
					if((Boolean)value[2] && AppConfig.prefs != null) {
						SharedPreferences.Editor editor = AppConfig.prefs.edit();
						editor.putFloat("e1b" + key, (float) position);
						editor.commit();
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 32:
				try {
					Object[] value = (Object[]) data;
					double position = (Double)value[0];
					int key = (Integer)value[1];
					AppConfig.player.deckB.setCue(key, position);
					if((Boolean)value[2] && AppConfig.prefs != null) {
						SharedPreferences.Editor editor = AppConfig.prefs.edit();
						editor.putFloat("e2b" + key, (float) position);
						editor.commit();
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 33:
				try {
					boolean help = (Boolean)data;
					AppConfig.player.deckA.transport.equalizer.setEnabled(help);
					if(AppConfig.prefs != null) {
						SharedPreferences.Editor editor = AppConfig.prefs.edit();
						editor.putBoolean("e1", help);
						editor.commit();
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 34:
				try {
					boolean help = (Boolean)data;
					AppConfig.player.deckB.transport.equalizer.setEnabled(help);
					if(AppConfig.prefs != null) {
						SharedPreferences.Editor editor = AppConfig.prefs.edit();
						editor.putBoolean("e2", help);
						editor.commit();
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 39:
				try {
					Object[] value = (Object[]) data;
					// key indexes the deck's cues array directly; a key outside it throws and the
					// event returns false.
					int key = (Integer)value[0];
					int mode = (Integer)value[1];
					switch(mode) {
						case 0:
							// In mode 0, an empty slot stores the current loop range, or the
							// current position when not looping. A set slot is jumped to: a
							// looping cue becomes the active loop, and a plain cue ends any loop
							// and seeks to its start. Either way, the slot is selected afterwards.
							if(!AppConfig.player.deckA.cues[key].isSet()) {
								if(AppConfig.player.deckA.transport.isLooping()) {
									AppConfig.player.deckA.cues[key].setRange(AppConfig.player.deckA.transport.loopStart, AppConfig.player.deckA.transport.loopEnd);
								} else
									AppConfig.player.deckA.cues[key].setStart(AppConfig.player.deckA.transport.isPlaying() ?
											AppConfig.player.deckA.transport.endPosition() : AppConfig.player.deckA.transport.startPosition());
								AppConfig.player.deckA.refreshCues();
							} else {
								// Deck A jumps only when the cue's end lies within the track. A
								// cue ending past it is still selected.
								if(AppConfig.player.deckA.cues[key].end <= AppConfig.player.deckA.transport.trackLength()) {
									if(AppConfig.player.deckA.cues[key].looping) {
										AppConfig.player.deckA.transport.loopStart = AppConfig.player.deckA.cues[key].start;
										AppConfig.player.deckA.transport.loopEnd = AppConfig.player.deckA.cues[key].end;
										AppConfig.player.deckA.transport.setLooping(true);
										pushDeckStats(1);
									} else {
										if (AppConfig.player.deckA.transport.isLooping()) {
											AppConfig.player.deckA.transport.setLooping(false);
											pushDeckStats(1);
										}
										AppConfig.player.deckA.transport.seekTo(AppConfig.player.deckA.cues[key].start);
									}
								}
							}
							AppConfig.player.deckA.selectCue(key);
							break;
						case 1:
							// Mode 1 overwrites the slot whether or not it was set.
							if(AppConfig.player.deckA.transport.isLooping()) {
								AppConfig.player.deckA.cues[key].setRange(AppConfig.player.deckA.transport.loopStart, AppConfig.player.deckA.transport.loopEnd);
							} else
								AppConfig.player.deckA.cues[key].setStart(AppConfig.player.deckA.transport.isPlaying() ?
										AppConfig.player.deckA.transport.endPosition() : AppConfig.player.deckA.transport.startPosition());
							AppConfig.player.deckA.refreshCues();
							AppConfig.player.deckA.selectCue(key);
							break;
						case 2:
							// Mode 2 clears the slot by setting its start to -1. It then selects
							// the highest-numbered slot still set, or slot 0 if none is.
							AppConfig.player.deckA.cues[key].setStart(-1);
							AppConfig.player.deckA.refreshCues();
							boolean deal = false;
							for(int i = AppConfig.player.deckA.cues.length - 1; i >= 0; i--) {
								if(AppConfig.player.deckA.cues[i].isSet()) {
									deal = true;
									AppConfig.player.deckA.selectCue(i);
									break;
								}
							}
							if(!deal) AppConfig.player.deckA.selectCue(0);
							break;
					}
					// After any mode, the UI receives deck A's full cue array as message 41.
					enqueue(new Message(41, AppConfig.player.deckA.cues));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 40:
				try {
					Object[] value = (Object[]) data;
					int key = (Integer)value[0];
					int mode = (Integer)value[1];
					switch(mode) {
						case 0:
							if(!AppConfig.player.deckB.cues[key].isSet()) {
								if(AppConfig.player.deckB.transport.isLooping()) {
									AppConfig.player.deckB.cues[key].setRange(AppConfig.player.deckB.transport.loopStart, AppConfig.player.deckB.transport.loopEnd);
								} else
									AppConfig.player.deckB.cues[key].setStart(AppConfig.player.deckB.transport.isPlaying() ?
											AppConfig.player.deckB.transport.endPosition() : AppConfig.player.deckB.transport.startPosition());
								AppConfig.player.deckB.refreshCues();
							} else {
								// Deck B jumps only when the cue's start lies before the track
								// length.
								if(AppConfig.player.deckB.cues[key].start < AppConfig.player.deckB.transport.trackLength()) {
									if(AppConfig.player.deckB.cues[key].looping) {
										AppConfig.player.deckB.transport.loopStart = AppConfig.player.deckB.cues[key].start;
										AppConfig.player.deckB.transport.loopEnd = AppConfig.player.deckB.cues[key].end;
										AppConfig.player.deckB.transport.setLooping(true);
										pushDeckStats(2);
									} else {
										if (AppConfig.player.deckB.transport.isLooping()) {
											AppConfig.player.deckB.transport.setLooping(false);
											pushDeckStats(2);
										}
										AppConfig.player.deckB.transport.seekTo(AppConfig.player.deckB.cues[key].start);
									}
								}
							}
							AppConfig.player.deckB.selectCue(key);
							break;
						case 1:
							if(AppConfig.player.deckB.transport.isLooping()) {
								AppConfig.player.deckB.cues[key].setRange(AppConfig.player.deckB.transport.loopStart, AppConfig.player.deckB.transport.loopEnd);
							} else
								AppConfig.player.deckB.cues[key].setStart(AppConfig.player.deckB.transport.isPlaying() ?
										AppConfig.player.deckB.transport.endPosition() : AppConfig.player.deckB.transport.startPosition());
							AppConfig.player.deckB.refreshCues();
							AppConfig.player.deckB.selectCue(key);
							break;
						case 2:
							AppConfig.player.deckB.cues[key].setStart(-1);
							AppConfig.player.deckB.refreshCues();
							boolean deal = false;
							for(int i = AppConfig.player.deckB.cues.length - 1; i >= 0; i--) {
								if(AppConfig.player.deckB.cues[i].isSet()) {
									deal = true;
									AppConfig.player.deckB.selectCue(i);
									break;
								}
							}
							if(!deal) AppConfig.player.deckB.selectCue(0);
							break;
					}
					enqueue(new Message(42, AppConfig.player.deckB.cues));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 47:
				try {
					AppConfig.player.autoCrossfade = (Boolean)data;
					SharedPreferences.Editor editor = AppConfig.prefs.edit();
					editor.putBoolean("ac", AppConfig.player.autoCrossfade);
					editor.commit();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 48:
				try {
					AppConfig.player.startCrossfade(1, 0);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 49:
				try {
					AppConfig.player.startCrossfade(2, 0);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 50:
				try {
					AppConfig.player.startCrossfade(0, 0);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 51:
				try {
					if(AppConfig.player.deckA.loaded) {
						int lcn = 0;
						double cue = 0;
						// The first active cue is used; if none is active, slot 0 is used. A
						// negative start, which marks a cleared slot, is treated as position 0.
						for(int i = 0; i < AppConfig.player.deckA.cues.length; i++) {
							if(AppConfig.player.deckA.cues[i].active) {
								lcn = i;
								break;
							}
						}
						cue = AppConfig.player.deckA.cues[lcn].start;
						if(AppConfig.player.deckA.cues[lcn].start < 0) cue = 0;
						// When stopped, the cue is moved to the current position, playback starts
						// there, and the cue list is sent again. When playing, playback jumps back
						// to the cue without resending.
						if(!AppConfig.player.deckA.transport.isPlaying()) {
							AppConfig.player.deckA.cues[lcn].setStart(AppConfig.player.deckA.transport.startPosition());
							AppConfig.player.deckA.transport.play();
							AppConfig.player.deckA.refreshCues();
							enqueue(new Message(41, AppConfig.player.deckA.cues));
						} else {
							AppConfig.player.deckA.transport.seekTo(cue);
						}
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 52:
				try {
					// Only a true value acts: the deck is paused if playing and parked on the
					// active cue.
					if((Boolean)data && AppConfig.player.deckA.loaded) {
						int lcn = 0;
						double cue = 0;
						for (int i = 0; i < AppConfig.player.deckA.cues.length; i++) {
							if (AppConfig.player.deckA.cues[i].active) {
								lcn = i;
								break;
							}
						}
						cue = AppConfig.player.deckA.cues[lcn].start;
						if (AppConfig.player.deckA.cues[lcn].start < 0) cue = 0;
						if (AppConfig.player.deckA.transport.isPlaying())
							AppConfig.player.deckA.transport.pause();
						AppConfig.player.deckA.transport.seekTo(cue);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 53:
				try {
					if(AppConfig.player.deckB.loaded) {
						int lcn = 0;
						double cue = 0;
						for(int i = 0; i < AppConfig.player.deckB.cues.length; i++) {
							if(AppConfig.player.deckB.cues[i].active) {
								lcn = i;
								break;
							}
						}
						cue = AppConfig.player.deckB.cues[lcn].start;
						if(AppConfig.player.deckB.cues[lcn].start < 0) cue = 0;
						if(!AppConfig.player.deckB.transport.isPlaying()) {
							AppConfig.player.deckB.cues[lcn].setStart(AppConfig.player.deckB.transport.startPosition());
							AppConfig.player.deckB.transport.play();
							AppConfig.player.deckB.refreshCues();
							enqueue(new Message(42, AppConfig.player.deckB.cues));
						} else {
							AppConfig.player.deckB.transport.seekTo(cue);
						}
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 54:
				try {
					if((Boolean)data && AppConfig.player.deckB.loaded) {
						int lcn = 0;
						double cue = 0;
						for (int i = 0; i < AppConfig.player.deckB.cues.length; i++) {
							if (AppConfig.player.deckB.cues[i].active) {
								lcn = i;
								break;
							}
						}
						cue = AppConfig.player.deckB.cues[lcn].start;
						if (AppConfig.player.deckB.cues[lcn].start < 0) cue = 0;
						if (AppConfig.player.deckB.transport.isPlaying())
							AppConfig.player.deckB.transport.pause();
						AppConfig.player.deckB.transport.seekTo(cue);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 61:
				try {
					boolean help = (Boolean)data;
					AppConfig.player.deckA.keepSelection = help;
					SharedPreferences.Editor editor = AppConfig.prefs.edit();
					editor.putBoolean("s1", AppConfig.player.deckA.keepSelection);
					editor.commit();
					// Turning keepSelection off also empties the deck's current selection.
					if(!AppConfig.player.deckA.keepSelection) AppConfig.player.deckA.selection.clear();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 62:
				try {
					boolean help = (Boolean)data;
					AppConfig.player.deckB.keepSelection = help;
					SharedPreferences.Editor editor = AppConfig.prefs.edit();
					editor.putBoolean("s2", AppConfig.player.deckB.keepSelection);
					editor.commit();
					if(!AppConfig.player.deckB.keepSelection) AppConfig.player.deckB.selection.clear();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 63:
				try {
					int repeat = (Integer)data;
					AppConfig.player.deckA.repeatMode = repeat;
					SharedPreferences.Editor editor = AppConfig.prefs.edit();
					editor.putInt("r1", AppConfig.player.deckA.repeatMode);
					editor.commit();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 64:
				try {
					int repeat = (Integer)data;
					AppConfig.player.deckB.repeatMode = repeat;
					SharedPreferences.Editor editor = AppConfig.prefs.edit();
					editor.putInt("r2", AppConfig.player.deckB.repeatMode);
					editor.commit();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 65:
				try {
					double speed = (Double)data;
					AppConfig.player.deckA.transport.setSpeed(speed);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 66:
				try {
					double speed = (Double)data;
					AppConfig.player.deckB.transport.setSpeed(speed);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 67:
				try {
					AppConfig.player.audioEngine.startDeck(0);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 68:
				try {
					AppConfig.player.audioEngine.startDeck(1);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 73:
				try {
					AppConfig.player.audioEngine.togglePlayback(0);
					// After toggling, deck A's current position is forwarded as event 65 through
					// the bridge's callbacks.
					bridge.getCallbacks().consumeEvent(65, AppConfig.player.deckA.transport.position);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 74:
				try {
					AppConfig.player.audioEngine.togglePlayback(1);
					bridge.getCallbacks().consumeEvent(66, AppConfig.player.deckB.transport.position);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 75:
				try {
					boolean help = (Boolean)data;
					AppConfig.player.audioEngine.leftDeck.filter.setEnabled(help);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 76:
				try {
					boolean help = (Boolean)data;
					AppConfig.player.audioEngine.rightDeck.filter.setEnabled(help);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 77:
				try {
					Object[] value = (Object[]) data;
					AppConfig.player.audioEngine.leftDeck.filter.setRange((Double)value[0], (Double)value[1]);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 78:
				try {
					Object[] value = (Object[]) data;
					AppConfig.player.audioEngine.rightDeck.filter.setRange((Double)value[0], (Double)value[1]);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 79:
				try {
					String value = (String) data;
					SharedPreferences.Editor editor = AppConfig.prefs.edit();
					editor.putString("f1p", value);
					// apply() writes to disk in the background, unlike the commit() used by most
					// other cases. The in-memory preferences update at once.
					editor.apply();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 80:
				try {
					String value = (String) data;
					SharedPreferences.Editor editor = AppConfig.prefs.edit();
					editor.putString("f2p", value);
					editor.apply();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 84:
				try {
					int mixPosition = (Integer)data;
					AppConfig.player.audioEngine.mixer.setMixPosition(0, mixPosition);
					// The deck command for deck 0 is sent again after its mix position changes.
					AppConfig.sendDeckCommand(0);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 85:
				try {
					int mixPosition = (Integer)data;
					AppConfig.player.audioEngine.mixer.setMixPosition(1, mixPosition);
					AppConfig.sendDeckCommand(1);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 88:
				try {
					String save = (String) data;
					SharedPreferences.Editor editor = AppConfig.prefs.edit();
					editor.putString("s1p", save);
					editor.apply();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 89:
				try {
					String save = (String) data;
					SharedPreferences.Editor editor = AppConfig.prefs.edit();
					editor.putString("s2p", save);
					editor.apply();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 90:
				try {
					Object[] value = (Object[]) data;
					AppConfig.player.audioEngine.mixer.levelA = (Float) value[0];
					if ((Boolean) value[1] && AppConfig.prefs != null) {
						SharedPreferences.Editor editor = AppConfig.prefs.edit();
						editor.putFloat("s1v", AppConfig.player.audioEngine.mixer.levelA);
						editor.apply();
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 91:
				try {
					Object[] value = (Object[]) data;
					AppConfig.player.audioEngine.mixer.levelB = (Float) value[0];
					if ((Boolean) value[1] && AppConfig.prefs != null) {
						SharedPreferences.Editor editor = AppConfig.prefs.edit();
						editor.putFloat("s2v", AppConfig.player.audioEngine.mixer.levelB);
						editor.apply();
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 92:
				try {
					boolean ebal = (Boolean)data;
					AppConfig.player.audioEngine.leftDeck.equalizer.setInverted(ebal);
					SharedPreferences.Editor editor = AppConfig.prefs.edit();
					editor.putBoolean("kl1", ebal);
					editor.commit();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 93:
				try {
					boolean ebal = (Boolean)data;
					AppConfig.player.audioEngine.rightDeck.equalizer.setInverted(ebal);
					SharedPreferences.Editor editor = AppConfig.prefs.edit();
					editor.putBoolean("kl2", ebal);
					editor.commit();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 94:
				try {
					float vol = (Float)data;
					AppConfig.player.audioEngine.leftDeck.volume = vol;
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 95:
				try {
					float vol = (Float)data;
					AppConfig.player.audioEngine.rightDeck.volume = vol;
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
		return false;
	}

}
