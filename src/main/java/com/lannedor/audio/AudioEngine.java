/*
 * Plays two decks of decoded audio through one stereo 16-bit AudioTrack and can record the mixed
 * output at the same time. The constructor sizes the track, creates the two Deck objects and
 * starts two threads. DecodeLoop keeps each deck's BlockList of decoded blocks filled around its
 * play position. MixLoop walks those lists under each deck's lock, sends the gathered samples
 * through the native per-deck and mix steps, writes the result to the track and hands copies to
 * RecordThread while recording. The threads share the running flag and the Deck fields (position,
 * blockCursor, seekPending, resyncPending, decoding). stop() must be the last call, because it
 * joins both threads before it releases anything.
 */
package com.lannedor.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.master.djsona.AndroidLauncher;
import com.master.djsona.DiscDjHelper;
import com.master.djsona.MediaUtils;
import com.lannedor.game.GameUtils;

import java.io.IOException;
import java.util.ArrayList;

public class AudioEngine {
	/**
	 * Set by the constructor. Deck.play, pause, stop, reset and onEnded call back through it to
	 * update the wake lock, so an engine must be constructed before those Deck methods run.
	 */
	static AudioEngine instance;
	public SampleBank mixer;
	
	public Deck leftDeck;
	public Deck rightDeck;	
	/**
	 * The streaming output track. MixLoop writes one buffer of hopSize stereo frames to it on each
	 * pass that has audio.
	 */
	AudioTrack start;		
	/**
	 * Size in bytes passed to the AudioTrack, at 4 bytes per 16-bit stereo frame; the constructor
	 * also derives the engine latency from it.
	 */
	int bufferBytes = 0;
	
	FFAudioRecorder recorder;
	public String outputPath;
	private int outputFormat = 0;
	private boolean recording = false;
	public double recordedSeconds = 0;
	/**
	 * Seconds of audio in each buffer handed to RecordThread, hopSize / sampleRate. At 44100 Hz
	 * that is 512 / 44100 ≈ 0.0116 s, which onBuffer adds to recordedSeconds each time.
	 */
	double secondsPerBuffer = 0;	
	private boolean running = true;
	private static PowerManager.WakeLock wakeLock;
	
	Thread decodeThread;
	Thread mixThread;
	private MixLoop mixLoop;
	
	FFsmoother smoother;
	
	/**
	 * Created when the class initialises, so posted Runnables (toasts, listener calls, dialogs)
	 * run on the looper of the thread that first loaded the class.
	 */
	private static Handler handler = new Handler();
	/**
	 * Capped in the constructor to half of the track buffer's duration in milliseconds.
	 */
	private int latencyMs = 6;
	private static int sampleRate = 44100;
	private static int frameSize = 1024;	
	/**
	 * Defaults for 44100 Hz. They are static, so a later engine built with the default rate keeps
	 * whatever an earlier engine scaled them to.
	 */
	private static int hopSize = 512;
	
	private Unused[] unusedSlots = new Unused[2];
	
	public AudioEngine(int sampleRate, int bufferSize) {
		AudioEngine.instance = this;	
		
		// Only rates above 21000 that differ from 44100 rescale the hop, so that a hop keeps its
		// length in time. For example, 48000 gives round(48000 * 512 / 44100) = round(557.28) =
		// 557 and frameSize 1114.
		if (sampleRate > 21000 && sampleRate != 44100) {
			AudioEngine.sampleRate = sampleRate;
			AudioEngine.hopSize = (int) Math.round(AudioEngine.sampleRate * 512 / 44100.0);
			AudioEngine.frameSize = AudioEngine.hopSize * 2;
		}
				
		int minBufferSize = AudioTrack.getMinBufferSize(AudioEngine.sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		// A caller-given size in frames overrides the platform minimum, at 4 bytes per frame, and
		// is floored at four hops. For example, bufferSize 256 at 44100 Hz gives 1024 bytes, which
		// rises to the floor of 512 * 16 = 8192 bytes.
		if (bufferSize > 0) {
			minBufferSize = bufferSize * 4;
			int minSamples = AudioEngine.hopSize * 4 * 4;
			if (minBufferSize < minSamples) minBufferSize = minSamples;
		}
		this.bufferBytes = minBufferSize;
				
		start = new AudioTrack(AudioManager.STREAM_MUSIC, AudioEngine.sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
							AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
		
		// Latency of the track buffer in milliseconds is bytes * 1000 / (4 * rate). 8192 bytes at
		// 44100 Hz gives about 46.4 ms, so latencyMs stays 6. 1024 bytes gives about 5.8 ms, so
		// latencyMs drops to 2. A cap that rounds to 0 is ignored.
		float engineLatency = this.bufferBytes * 1000.0f / (4.0f * AudioEngine.sampleRate);
		if (this.latencyMs > (engineLatency / 2)) {
			int limited = (int) (engineLatency / 2);
			if (limited > 0) this.latencyMs = limited;
		}				
		start.play();			
		
		// Passes fixed 1024/512 block and hop sizes, plus the frame and hop sizes scaled to the
		// rate, to the native side before any deck or thread exists.
		initNative(1024, 512, AudioEngine.frameSize, AudioEngine.hopSize, AudioEngine.sampleRate);			
		
		this.leftDeck = new Deck(0);
		this.rightDeck = new Deck(1);		
		AudioEngine.loadPresets();
		
		this.running = true;			
		this.smoother = new FFsmoother();					
		this.recorder = new FFAudioRecorder(0);			
		this.mixer = new SampleBank(1024);
		
		// mixLoop must be assigned before the decode thread starts, because notifyDecoder, called
		// from that thread, synchronises on it.
		this.mixLoop = new MixLoop();
		this.mixThread = new Thread(this.mixLoop);
		this.decodeThread = new Thread(new DecodeLoop());
		
		this.decodeThread.start();
		this.mixThread.start();
	}	
	
	/**
	 * Clearing running makes both loops leave after their current pass. The joins ensure that no
	 * thread touches the track, the decks or native state once they are released below.
	 */
	public void stop() {
		this.running = false;

		try {
			if (this.mixThread.isAlive()) {
				this.mixThread.join();
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		try {
			if (this.decodeThread.isAlive()) {
				this.decodeThread.join();
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		this.start.release();
		this.smoother.release();
		this.leftDeck.release();
		this.rightDeck.release();
		this.mixer.unloadAll();
		
		// The recording is stopped before recorder.release, so the record thread has drained its
		// queue into the recorder first.
		this.stopRecording();
		this.recorder.release();
				
		this.disposeNative();
		
		if (AudioEngine.wakeLock != null) {
			if (AudioEngine.wakeLock.isHeld()) {
				AudioEngine.wakeLock.release();
			}
		}	
	}
	
	native void initNative(int smootherBlockSize, int smootherHopSize, int fftSize, int fftHopSize, int sampleRate);
	native void disposeNative();
	public native float getAmplitudeDeck1();
	public native float getAmplitudeDeck2();
	/**
	 * MixLoop calls it on a deck's output array when that deck has no fresh audio, and before a
	 * sample-bank render on a silent side.
	 */
	public static native void clearArrayNative(float[] AudioBuffer, int Length);
	
	/**
	 * Reads the format from preference "rf" (0 gives .m4a, anything else gives .wav) and the
	 * bitrate from "rbr" (default 160). The recording state and RecordThread are set up only when
	 * the recorder returns a positive result, so a failed start leaves the engine not recording
	 * and returns false.
	 */
	public boolean startRecording() {
		this.outputFormat = DiscDjHelper.prefs.getInt("rf", 0);
		int outputBitrate = DiscDjHelper.prefs.getInt("rbr", 160);
		this.outputPath = MediaUtils.newRecordingPath() + (this.outputFormat == 0 ? ".m4a" : ".wav");
		boolean result = false;
		
		int recordFrames = AudioEngine.hopSize;
		// Each recorder write is one hop of frames, matching the buffers MixLoop produces.
		// outputFormat also decides whether RecordThread queues floats (format 0) or shorts.
		int success = this.recorder.startRecording(recordFrames, this.outputPath, AudioEngine.sampleRate, this.outputFormat, outputBitrate);
		
		if (success > 0) {		
			this.recordedSeconds = 0;
			this.secondsPerBuffer = recordFrames / (double)AudioEngine.sampleRate;
			this.recording = true;		
			this.recordThread = new RecordThread();
			this.recordThread.start();
			result = true;
		}		
		
		return result;
	}
	
	public boolean isRecording() { return this.recording; }
	
	/**
	 * recording is cleared first, so MixLoop stops queueing buffers. The record thread is then
	 * joined, and it drains its queue on the way out, before the recorder is stopped. A second
	 * call does nothing.
	 */
	public void stopRecording() {
		if (this.recording) {
			this.recording = false;
			this.stopRecordThread();
			this.recorder.stopRecording();
		}
	}
	
	/**
	 * Only flags the ramp. While the deck plays, MixLoop moves its speed 0.0005 toward 1 on each
	 * pass; while it is paused, the speed snaps to 1 on the next pass.
	 */
	public void scheduleSpeedReset(int deck) {
		if (deck == 0) {
			this.leftDeck.rampPending = true;
		} else {
			this.rightDeck.rampPending = true;
		}
	}
	
	/**
	 * receivedId 0 retunes and moves the left deck to follow the right; any other id does the
	 * reverse. Both decks need a bpm above 0, otherwise only a "Sync Failed!" toast is posted.
	 * Pending speed ramps are cancelled, so they cannot undo the new speed.
	 */
	public void syncDecks(int receivedId) {
		if (this.leftDeck.bpm > 0 && this.rightDeck.bpm > 0) {
			this.leftDeck.rampPending = false;
			this.rightDeck.rampPending = false;
			
			if (receivedId == 0) {		
				double filtered;
				// bpm is the other deck's effective tempo and half is that tempo doubled or halved
				// toward this deck's own bpm. For example, left 128 bpm and right 100 bpm, both at
				// speed 1, give half 200, ratio1 0.78125 and ratio2 1.5625. Only ratio1 lies
				// within 0.5–1.5, so the left speed becomes 0.78125 and the left deck plays at 100
				// bpm.
				double bpm = this.rightDeck.bpm * this.rightDeck.speed;			
				double baseBpm = this.leftDeck.bpm * this.leftDeck.speed;			
				double half = bpm < this.leftDeck.bpm ? bpm * 2 : bpm / 2;			

				double ratio1 = bpm / this.leftDeck.bpm;
				double ratio2 = half / this.leftDeck.bpm;
				
				// When both ratios fall in range, the one whose target tempo is closer to this
				// deck's current effective tempo wins. When ratio1 is out of range, ratio2 is
				// used: a 70 bpm partner against a 150 bpm deck gives ratio1 0.467, so the speed
				// becomes 140 / 150 ≈ 0.933.
				if (GameUtils.inRange(ratio1, .5, 1.5)) {
					if (GameUtils.inRange(ratio2, .5, 1.5)) {							
						double diff1 = baseBpm - bpm;
						double diff2 = baseBpm - half;	
						
						diff1 = diff1 < 0 ? -diff1 : diff1;
						diff2 = diff2 < 0 ? -diff2 : diff2;			
						
						filtered = diff2 < diff1 ? ratio2 : ratio1;
					}
					else {
						filtered = ratio1;
					}
				} else {
					filtered = ratio2;
				}			
				
				this.leftDeck.speed = filtered;
				// A chosen ratio that still lies outside 0.5–1.5 is folded once by a factor of
				// two; for example, 1.7 becomes 0.85.
				if (this.leftDeck.speed < .5d) this.leftDeck.speed *= 2;
				else if (this.leftDeck.speed > 1.5d) this.leftDeck.speed /= 2;						
			}
			else {				
				double filtered;
				double bpm = this.leftDeck.bpm * this.leftDeck.speed;			
				double baseBpm = this.rightDeck.bpm * this.rightDeck.speed;			
				double half = bpm < this.rightDeck.bpm ? bpm * 2 : bpm / 2;			

				double ratio1 = bpm / this.rightDeck.bpm;
				double ratio2 = half / this.rightDeck.bpm;
				
				if (GameUtils.inRange(ratio1, .5, 1.5)) {
					if (GameUtils.inRange(ratio2, .5, 1.5)) {							
						double diff1 = baseBpm - bpm;
						double diff2 = baseBpm - half;	
						
						diff1 = diff1 < 0 ? -diff1 : diff1;
						diff2 = diff2 < 0 ? -diff2 : diff2;						
						
						filtered = diff2 < diff1 ? ratio2 : ratio1;
					}
					else {
						filtered = ratio1;
					}
				} else {
					filtered = ratio2;
				}			

				
				this.rightDeck.speed = filtered;								
				if (this.rightDeck.speed < .5d) this.rightDeck.speed *= 2;
				else if (this.rightDeck.speed > 1.5d) this.rightDeck.speed /= 2;						
			}
			
			// move the synced deck to its next beat, relative to the other deck's next beat; both decks need a beat period
			if (this.leftDeck.beatPeriod > 0 && this.rightDeck.beatPeriod > 0) {
								
				// The names are crossed: rawRightSamples holds the left deck's position and
				// rawLeftSamples the right deck's, both in seconds like beatOffsetFrames and
				// beatPeriod.
				double rawRightSamples = this.leftDeck.samplePosition;
				double rawLeftSamples  = this.rightDeck.samplePosition;
				
				double relativeLeftSamples = rawRightSamples - this.leftDeck.beatOffsetFrames;
				// Rounds down to the beat grid and steps forward to the first beat at or after the
				// position. With offset 0.1, period 0.5 and position 1.32: 1.22 % 0.5 = 0.22, so
				// the grid gives 1.1, the loop lifts it to 1.6 and deltaRight is 0.28.
				double nextLeftBeat = relativeLeftSamples - (relativeLeftSamples % this.leftDeck.beatPeriod) + this.leftDeck.beatOffsetFrames;
				while (nextLeftBeat < rawRightSamples) nextLeftBeat += this.leftDeck.beatPeriod;
				
				double relativeRightSamples = rawLeftSamples - this.rightDeck.beatOffsetFrames;
				double nextRightBeat = relativeRightSamples - (relativeRightSamples % this.rightDeck.beatPeriod) + this.rightDeck.beatOffsetFrames;				
				while (nextRightBeat < rawLeftSamples) nextRightBeat += this.rightDeck.beatPeriod;			
								
				double deltaRight = nextLeftBeat - rawRightSamples;
				double deltaLeft = nextRightBeat - rawLeftSamples;								
				
				if (receivedId == 0) {
					// Places the adjusted deck so that its time to its next beat, scaled by the
					// speed ratio, equals the other deck's time to its next beat. With
					// nextLeftBeat 1.6, deltaLeft 0.2 and speeds 1 and 0.78125, the seek goes to
					// 1.44375, and 0.15625 s of track at 0.78125 speed takes 0.2 s. A target below
					// zero, or more than a tenth of a beat behind the current position, is pushed
					// one beat later instead.
					double newSeekPos = nextLeftBeat - ((deltaLeft /this.rightDeck.speed) * this.leftDeck.speed);					
					if (newSeekPos < 0 || newSeekPos < rawRightSamples - (this.leftDeck.beatPeriod * .1)) newSeekPos += this.leftDeck.beatPeriod;
					
					this.leftDeck.seekTo(newSeekPos);
					if (this.rightDeck.isPlaying() && !this.leftDeck.isPlaying()) this.leftDeck.play();							
				}
				else {
					double newSeekPos = nextRightBeat - ((deltaRight /this.leftDeck.speed) * this.rightDeck.speed);
					if (newSeekPos < 0 || newSeekPos < rawLeftSamples - (this.rightDeck.beatPeriod * .1)) newSeekPos += this.rightDeck.beatPeriod;
					
					this.rightDeck.seekTo(newSeekPos);
					if (this.leftDeck.isPlaying() && !this.rightDeck.isPlaying()) this.rightDeck.play();					
				}					
			}
		}
		else {
			// The toast is posted through the handler, so it is shown on that handler's looper
			// thread rather than on the calling thread.
			handler.post(new Runnable() {
				@Override
				public void run() {					
					Toast.makeText(DiscDjHelper.appContext, "Sync Failed!", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}	
	
	/**
	 * The wake lock is held while either deck plays.
	 */
	private void updateWakeLock() {
		if (this.leftDeck.isPlaying() || this.rightDeck.isPlaying()) {
			this.setWakeLockHeld(true);
		} else {
			this.setWakeLockHeld(false);
		}
	}	
	
	/**
	 * Each pass visits both decks. It trims blocks that have fallen behind the play direction by
	 * more than lookAheadTotal, then decodes ahead to lookAhead, or backfills or rebuilds the list
	 * after a jump. Positions here are in the extractor's pts units. When neither deck needed
	 * work, the loop sleeps up to 11 ms before the next pass.
	 */
	class DecodeLoop implements Runnable {			
		@Override
		public void run() {		
			setNormalPriority();			
			ArrayList<AudioBlock> trackedBlocks = new ArrayList<AudioBlock>();
			
			while (running) {
				int ignoredCount = 0;
				
				for (int i=0; i < 2; i++) {
					Deck deck = i == 0 ? leftDeck : rightDeck;
					
					// Snapshots the direction and position, so the whole pass works on one
					// consistent state while MixLoop keeps moving the live values.
					boolean reversed = deck.reversed;
					double position = deck.position;
					BlockList blocks = deck.blocks;			
							
					// Deck.reset spins until this flag is false, so the list is not cleared while
					// this pass still changes it.
					deck.decoding = true;
					if (deck.isLoaded()) {							
						
						// Set by seekTo when no block covers the new position, or by setTempo
						// after a reverse trim. The whole list is dropped so the fill below starts
						// again at the position.
						if (deck.resyncPending) {
							deck.resyncPending = false;							
							blocks.clear();				
						}
						
						boolean needsFill = false;
						boolean forward;
						boolean freeLocal;
						
						if (!reversed) {
							// prevSamples is the trim boundary behind the position; pageRangeEnd
							// is how far back the list should reach before the head needs a
							// backfill; nextSamples is how far ahead it should reach.
							double prevSamples = position - deck.lookAheadTotal;
							double pageRangeEnd = position - deck.lookAhead;
							if (pageRangeEnd < 0) pageRangeEnd = 0;
							
							double nextSamples = position + deck.lookAhead;
							boolean backfill = false;
							
							// chop earlier blocks
							while (blocks.head != null && (blocks.head.startTime + blocks.head.duration) <= prevSamples) {
								blocks.removeHead();
							}
							
							AudioBlock first = null;
							AudioBlock last = null;
							
							if (blocks.head != null && blocks.tail != null) {
								first = blocks.head;
								last = blocks.tail;
								
								// A position inside the list, or within one prefetch window past
								// the tail, keeps the list and only extends it. Any other jump
								// clears the list and decodes afresh from the position.
								if (position >= first.startTime && position <= last.startTime) {
									freeLocal = false;
								}
								else if (position > last.startTime && position < (last.startTime + deck.prefetchWindow)) {
									freeLocal = false; // don't locate the new position, just trickle in the next blocks
								}
								else {									
									blocks.clear();
									freeLocal = true;									
								}
							}
							else {								
								freeLocal = true;								
							}							
							
							if (!freeLocal) {								
								// Extends from the tail while the tail is short of the target and
								// is not the end marker. The extractor is seeked only if it is not
								// already at the tail's pts; the fill stops one prefetch window
								// past the tail.
								if (last.startTime < nextSamples && !last.terminator) {		
									double currentChunk = deck.extractor.getCurrentPts(0);									

									if (currentChunk != last.startTime) {										
										deck.extractor.seekToPts((long) last.startTime, 0);									
									}

									needsFill = true;
									position = last.startTime + deck.prefetchWindow;
								}
								else {
									backfill = true;
								}								
							}
							else {
								needsFill = true;								
								
								double currentChunk = deck.extractor.getCurrentPts(0);																		
								
								// If the extractor is already between one frame and one prefetch
								// window behind the position, reading simply continues. Otherwise
								// it seeks back a tenth of a window, clamped at 0. For example,
								// with 1000 pts per second, prefetchWindow is 550, so position
								// 10000 seeks to 9945 and the fill reads until a block starts at
								// or after 10495.
								if (	position >= currentChunk + deck.extractor.getApproxFrameDuration() &&
										position < currentChunk + deck.prefetchWindow) {
									// the extractor is already just behind this position
								}
								else {								
									position -= deck.prefetchWindow * .1;	
									if (position < 0) position = 0;
									
									deck.extractor.seekToPtsBack((long) position, 0);
								}								
								
								position += deck.prefetchWindow;
							}
		
							// When the list ahead is complete but the head starts after
							// pageRangeEnd, the extractor seeks one prefetch window before the
							// head in mode 1 and the blocks are read into the backward path, which
							// prepends them until they reach the head.
							if (backfill && first.startTime > pageRangeEnd) {								
								needsFill = true;								
								position = first.startTime;
								
								deck.extractor.seekToPtsBack((long) (first.startTime - deck.prefetchWindow), 1);
							}
							
							forward = !backfill;
						} else {			
							// Mirror of the forward case: blocks at or after position +
							// lookAheadTotal are dropped from the tail. During a tempo ramp, that
							// trimming marks tempoPending, so that setTempo(…, false) later forces
							// a resync.
							double prevSamples = position + deck.lookAheadTotal;
							double pageRangeEnd = position - deck.lookAhead;
							if (pageRangeEnd < 0) pageRangeEnd = 0;
							
							double nextSamples = position + deck.lookAhead;
														
							// chop later blocks
							while (blocks.tail != null && blocks.tail.startTime >= prevSamples) {
								blocks.removeTail();
								if (deck.tempoRamping) deck.tempoPending = true; 
							}
							
							AudioBlock first = null;
							AudioBlock last = null;
							
							if (blocks.head != null && blocks.tail != null) {
								first = blocks.head;
								last = blocks.tail;
								
								if (position >= first.startTime && position <= last.startTime) {
									freeLocal = false;
								}
								else if (position < first.startTime && position > (first.startTime - deck.prefetchWindow)) {
									freeLocal = false; // just queue an earlier seek, don't refresh all
								}
								else {									
									blocks.clear();
									freeLocal = true;									
								}
							}
							else {								
								freeLocal = true;								
							}						
						
							if (!freeLocal) {								
								// A head later than pageRangeEnd calls for a backward fill ending
								// at the head; otherwise the list is extended forward from the
								// tail below.
								if (first.startTime > pageRangeEnd) {
									deck.extractor.seekToPtsBack((long)(first.startTime - deck.prefetchWindow), 1);									
									needsFill = true;
									position = first.startTime;
									forward = false;
								}
								else {
									forward = true;
								}
							}
							else {		
								// After a rebuild in reverse, decoding starts one prefetch window
								// before the position and reads up to the position, which stays
								// the target.
								needsFill = true;
								deck.extractor.seekToPtsBack((long)(position - deck.prefetchWindow), 1);								
								forward = false;								
							}
							
							// last is not null here, because forward is true only when the list
							// was kept.
							if (forward && last.startTime < nextSamples) {
								double currentChunk = deck.extractor.getCurrentPts(0);
								
								if (currentChunk != last.startTime) {
									deck.extractor.seekToPts((long) last.startTime, 0);								
								}

								needsFill = true;
								position = last.startTime + deck.prefetchWindow;
							}
						}												
																	
						if (needsFill) {
							if (forward) {	
								int tries = 0;
								boolean firstBlock = true;
								int partialCount = 0;
								
								// Reads forward until a block starts at or after the target
								// position. End of stream appends a zero-length terminator at
								// lengthFrames. Five consecutive null reads give up until the next
								// pass.
								while (true) {
									AudioBlock block = new AudioBlock();							
									float[] samples = deck.extractor.readSamples(0);
									
									if (deck.extractor.isFinishedReading()) {									
										block.startTime = deck.lengthFrames;
										block.terminator = true;
										block.duration = 0;
										blocks.add(block, true);
										notifyDecoder();
										
										break;			
									}
									
									if (samples == null) {
										tries++;
										if (tries >= 5) {											
											break;												
										}
									}						
									else {
										tries = 0;
										// Each block keeps the samples just read, the extractor's
										// current pts, its approximate frame duration and the
										// value returned by readAverage.
										block.linkBefore = samples;
										block.startTime = deck.extractor.getCurrentPts(0);
										block.duration = deck.extractor.getApproxFrameDuration();
										block.linkAfter = deck.extractor.readAverage();
										
										// spread the times of the preceding partially decoded blocks evenly up to this block
										if (partialCount > 0) {
											try {
												if (blocks.tail.startTime >= block.startTime) {
													AudioBlock lastPrev = blocks.tail;
													
													for (int p=0; p < partialCount; p++) {														
														lastPrev = lastPrev.next;
													}
													
													partialCount++; // count in current block
													double totalDeltaTime = block.startTime - lastPrev.startTime;
													totalDeltaTime /= partialCount;
													
													int mul = 1;														
													AudioBlock lastPrev1 = lastPrev.prev;
													while (lastPrev1 != null) {															
														lastPrev1.startTime = lastPrev.startTime + (totalDeltaTime * mul);														
														lastPrev1 = lastPrev1.prev;
														mul++;
													}
												}
											} catch (Exception e) {
											}												
										}
										
										blocks.add(block, true);		
										
										// After a rebuild, a deck whose position lies before the
										// first decoded block is moved onto that block, so that
										// MixLoop can find a block covering the position.
										if (firstBlock && freeLocal && reversed == false && deck.position < block.startTime) {												
											deck.setPosition(block.startTime);
										}
										
										firstBlock = false;
										// Wakes MixLoop early if it is sleeping while idle.
										notifyDecoder();
										partialCount = 0;
										
										if (deck.extractor.isPartiallyDecoded()) {
											float[] partial;
											while ((partial = deck.extractor.readSamplesPartial(0)) != null) {												
												block = new AudioBlock();
												block.linkBefore = partial;
												block.startTime = deck.extractor.getCurrentPts(0);
												block.duration = deck.extractor.getApproxFrameDuration();
												block.linkAfter = deck.extractor.readAverage();
												blocks.add(block, true);												
												partialCount++;													
												notifyDecoder();
											}
										}
																					
										if (block.startTime >= position) break;
									}
								}
							}
							else {						
								// Reads in mode 1 into trackedBlocks in decode order, earliest
								// first, until a block reaches the target. Null reads retry up to
								// five times in a row; the terminator case matches the forward
								// path.
								int tries = 0;
								
								while (true) {
									AudioBlock block = new AudioBlock();							
									float[] samples = deck.extractor.readSamples(1);
									
									if (deck.extractor.isFinishedReading()) {									
										block.startTime = deck.lengthFrames;
										block.terminator = true;
										block.duration = 0;
										blocks.add(block, true);
										notifyDecoder();
										
										break;			
									}
									
									if (samples == null) {
										tries++;
										if (tries < 5) continue;
									}						
									else {
										tries = 0;
										block.linkBefore = samples;
										block.startTime = deck.extractor.getCurrentPts(1);
										block.duration = deck.extractor.getApproxFrameDuration();
										block.linkAfter = deck.extractor.readAverage();
										trackedBlocks.add(block);
										
										if (deck.extractor.isPartiallyDecoded()) {
											float[] partial;
											while ((partial = deck.extractor.readSamplesPartial(1)) != null) {												
												block = new AudioBlock();
												block.linkBefore = partial;
												block.startTime = deck.extractor.getCurrentPts(1);
												block.duration = deck.extractor.getApproxFrameDuration();
												block.linkAfter = deck.extractor.readAverage();
												trackedBlocks.add(block);											
											}
										}
																					
										if (block.startTime < position) continue;										
									}
									
									// Reached after the fifth consecutive null read, or once a
									// block starts at or after the target.
									break;
								}
								
								// Prepending from the latest block back to the earliest lets each
								// add place the block before the current head. Blocks at or after
								// the head's time are rejected by add, so the overlap with the
								// existing list is dropped.
								for (int k=trackedBlocks.size()-1; k >= 0; k--) {
									blocks.add(trackedBlocks.get(k), false);		
									notifyDecoder();
								}
								
								trackedBlocks.clear();
							}
						}
						else {						
							ignoredCount++;
						}					
						
						deck.decoding = false;
					}
					else {
						deck.decoding = false;
						ignoredCount++;
					}
				}	
				
				// Both decks idle, whether unloaded or needing no fill, sleeps up to 11 ms.
				if (ignoredCount >= 2) {
					synchronized (this) {
						try {
							this.wait(11);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			}			
		}		
	};
	
	private void ignoreEvent(int id, int event) {
	}
	
	/**
	 * Each pass handles the left deck and then the right: speed and tempo ramps, then the rate,
	 * then copying the needed input samples from the block list under deck.lock. The native code
	 * processes each deck into noData1/noData2, adds any sample-bank render, mixes and converts,
	 * and the result is written to the track. The thread runs at urgent audio priority.
	 */
	class MixLoop implements Runnable {			
		@Override
		public void run() {
			raisePriority();
			// One output write is frameSize interleaved values, which is hopSize stereo frames.
			float[] floatBuffer = new float[AudioEngine.frameSize];
			SampleBuffer buffer = new SampleBuffer(1024, 4096);
			SampleBuffer buffer1 = new SampleBuffer(1024, buffer.samples.length);			
			boolean clearedA = true, clearedB = true;
			
			float[] noData1 = new float[1024];
			float[] noData2 = new float[1024];
			
			short[] shortBuffer = new short[AudioEngine.frameSize];
			double[] amplitudesA = new double[]{ 0, 0 };
			double[] amplitudesB = new double[]{ 0, 0 };
			boolean validL = false, validR = false;
			boolean firstA = true, firstB = true;
			int skipped = 0;
						
			while (running) {		
				boolean chunkRead = false;
				
				{
					Deck deck = leftDeck;
					BlockList blocks = deck.blocks;
					
					if (deck.isLoaded()) {
						if (deck.isPlaying()) {
							chunkRead = false;
														
							// A ramp steps 0.0005 per pass and ends exactly at 1; from speed 1.05
							// it takes 100 passes. Each step is reported to the current screen as
							// message 65 (66 for the right deck), and any failure there is
							// ignored.
							if (deck.rampPending) {
								if (deck.speed > 1) {
									deck.speed -= .0005;
									if (deck.speed < 1) {
										deck.speed = 1;
										deck.rampPending = false;
									}
								}
								else if (deck.speed < 1) {
									deck.speed += .0005;
									if (deck.speed > 1) {
										deck.speed = 1;
										deck.rampPending = false;
									}
								}
								else deck.rampPending = false;
								
								try {
									AndroidLauncher.instance.bridge.getCurrentScreen().handleMessage(65, deck.speed);
								} catch (Exception e1) {							
								}
							}
							
							double frameRate;
							// A tempo gap within ±2 closes by 40% per pass, otherwise the ratio
							// jumps to the target. From 1.0 toward 1.5 it goes 1.2, 1.32, 1.392
							// and onward.
							if (deck.tempoRamping) {
								if (GameUtils.inRange(deck.targetTempo - deck.tempoRatio, -2, 2)) {
									deck.tempoRatio += (deck.targetTempo - deck.tempoRatio) * .4;
								}
								else deck.tempoRatio = deck.targetTempo;							
								
								frameRate = deck.speed * deck.tempoRatio;
							} else {							
								frameRate = deck.speed;
							}
							
							// A negative total rate plays the deck backward at the magnitude of
							// that rate.
							frameRate = frameRate + deck.beatOffset;
							
							if (frameRate < 0) {
								frameRate = -frameRate;
								deck.reversed = true;
							}
							else deck.reversed = false;
							
							// bufSize is the number of interleaved input samples used for 512
							// output frames at this rate; for example, rate 1.25 gives 640 * 2 =
							// 1280. Below six, that is three stereo frames (rate under 3 / 512 ≈
							// 0.0059), nothing is read and the deck is silent this pass.
							int bufSize = (int) (frameRate * 512.0);
							bufSize *= 2;
							
							// Times the buffer resize and logs any resize slower than 1 ms.
							long start = System.nanoTime();			
							
							buffer.setLength(bufSize);
							
							double totalTime = System.nanoTime() - start;
							totalTime = totalTime / 1000000;
							if (totalTime > 1) Log.e("Frame:", "Alloc Time " + totalTime);

							if (buffer.length >= 3 * 2) {							
								// Deck.seekTo takes the same lock, so a seek never lands halfway
								// through this cursor walk.
								synchronized (deck.lock) {
									updateBlockPointer(deck);					
									
									if (blocks.cursor != null) {
										int bufferPos = 0;
										int ptr = deck.blockCursor;							
										
										try {
											if (deck.reversed == false) {
												forwardFill:
												while (blocks.cursor != null) {
													if (blocks.cursor.terminator) {
														deck.blockCursor = 0;
														
														if (bufferPos > 0) {
															while (bufferPos < buffer.length) buffer.samples[bufferPos++] = 0.0f;
															chunkRead = true;
														}
														
														deck.setPosition(deck.lengthFrames);
														deck.onEnded();
														break;
													}
													
													// Converts the pts offset into the block into an
													// even interleaved index, so reading always starts
													// on a left-channel sample. With bytesPerSecond
													// 88.2, an offset of 10.01 pts gives 882.88 / 2 =
													// 441.44, truncated to 441, giving index 882.
													if (deck.seekPending) {
														deck.seekPending = false;
														deck.blockCursor = (int) ((deck.position - blocks.cursor.startTime) * deck.bytesPerSecond / 2.0) * 2;
													}
		
													if (deck.blockCursor < 0) deck.blockCursor = 0;							
													boolean rolledOver = false;														
													
													if (deck.blockCursor < blocks.cursor.linkBefore.length) {
														do {
															buffer.samples[bufferPos++] = blocks.cursor.linkBefore[deck.blockCursor++];
															rolledOver = deck.blockCursor >= blocks.cursor.linkBefore.length;
															
															// When the buffer is full, the position becomes the
															// block start plus the samples used times
															// chunkScale. If the block was used up exactly, the
															// position moves to the next block's start. If the
															// computed position has already reached the next
															// block's start, it is held at 98% of the gap, so
															// that updateBlockPointer keeps this block as the
															// cursor.
															if (bufferPos >= buffer.length) {										
																deck.setPosition(blocks.cursor.startTime + (deck.blockCursor * deck.chunkScale));															
																chunkRead = true;
																
																if (rolledOver) {															
																	deck.blockCursor = 0;
																	
																	if (blocks.cursor.prev != null && blocks.cursor.prev.terminator == false)
																		deck.setPosition(blocks.cursor.prev.startTime);
																}
																else if (blocks.cursor.prev != null && blocks.cursor.prev.terminator == false) {
																	if (deck.position >= blocks.cursor.prev.startTime) {
																		deck.setPosition(blocks.cursor.startTime + ((blocks.cursor.prev.startTime - blocks.cursor.startTime) * .98));
																	}
																}
																
																break forwardFill;									
															}
														} while (rolledOver == false);
														deck.blockCursor = rolledOver ? 0 : deck.blockCursor;
													} else {
														deck.blockCursor = 0;
													}
													
													
													// Forward in time follows prev links, toward the
													// tail.
													blocks.cursor = blocks.cursor.prev;
												}
											} else {
												reverseFill:
												while (blocks.cursor != null) {
													if (deck.seekPending) {
														deck.seekPending = false;
														deck.blockCursor = (int) ((deck.position - blocks.cursor.startTime) * deck.bytesPerSecond / 2.0) * 2;						
													}
													
													boolean rolledOver;
													
													// In reverse each step reads the left/right pair at
													// blockCursor and blockCursor+1 and steps back by 2.
													// The cursor is kept within the block.
													if (deck.blockCursor > (blocks.cursor.linkBefore.length- 2)) deck.blockCursor = blocks.cursor.linkBefore.length - 2;
													if (deck.blockCursor < 0) deck.blockCursor = blocks.cursor.linkBefore.length - 2;
													
													do {												
														rolledOver = false;
														
														buffer.samples[bufferPos++] = blocks.cursor.linkBefore[deck.blockCursor]; 
														buffer.samples[bufferPos++] = blocks.cursor.linkBefore[deck.blockCursor + 1];
														deck.blockCursor -= 2;
														
														// -1 marks the block as used up. On the next,
														// earlier block, the < 0 check above restarts from
														// its end.
														if (deck.blockCursor < 0) { deck.blockCursor = -1; rolledOver = true; } 
																				
														if (bufferPos >= buffer.length) {						
															deck.setPosition(blocks.cursor.startTime + (deck.blockCursor * deck.chunkScale));												
															chunkRead = true;							
															break reverseFill;									
														}
													} while (rolledOver == false);
													
													// Backward in time follows next links, toward the
													// head.
													blocks.cursor = blocks.cursor.next;
												}
											}						
										} catch (Exception e) {
											chunkRead = false;
										}														
									}
								}
							}
							
							// loopStart and loopEnd are in pts, while seekTo takes the loop-in
							// time in seconds. Leaving the range either way restarts at the loop
							// start.
							if (deck.looping && (deck.position < deck.loopStart || deck.position >= deck.loopEnd)) deck.seekTo(deck.loopInBeats);
						}						
						else {
							// A paused deck finishes any ramp by snapping to speed 1. A pending
							// seek recomputes the cursor offset; if no block covers the position,
							// the exception leaves seekPending set, so the next pass tries again.
							if (deck.rampPending) {	
								deck.speed = 1;							
								deck.rampPending = false;

								try {									
									AndroidLauncher.instance.bridge.getCurrentScreen().handleMessage(65, deck.speed);
								} catch (Exception e1) {							
								}
							}
							
							if (deck.seekPending) {
								try {
									updateBlockPointer(deck);
									
									deck.blockCursor = (int) ((deck.position - blocks.cursor.startTime) * deck.bytesPerSecond / 2.0) * 2;
									deck.seekPending = false;
								} catch (Exception e) {/**/}
							}
							
							ignoreEvent(0, -1);
						}
					}
				}
				
				boolean chunkRead1 = false;
				
				{
					// Same steps as the left deck, using buffer1, chunkRead1 and screen message
					// 66.
					Deck deck = rightDeck;
					BlockList blocks = deck.blocks;						
					
					if (deck.isLoaded()) {
						if (deck.isPlaying()) {
							chunkRead1 = false;
							
							if (deck.rampPending) {
								if (deck.speed > 1) {
									deck.speed -= .0005;
									if (deck.speed < 1) {
										deck.speed = 1;
										deck.rampPending = false;
									}
								}
								else if (deck.speed < 1) {
									deck.speed += .0005;
									if (deck.speed > 1) {
										deck.speed = 1;
										deck.rampPending = false;
									}
								}
								else deck.rampPending = false;
								
								try {
									AndroidLauncher.instance.bridge.getCurrentScreen().handleMessage(66, deck.speed);
								} catch (Exception e1) {							
								}
							}

							double frameRate;
							if (deck.tempoRamping) {
								if (GameUtils.inRange(deck.targetTempo - deck.tempoRatio, -2, 2)) {
									deck.tempoRatio += (deck.targetTempo - deck.tempoRatio) * .4;
								}
								else deck.tempoRatio = deck.targetTempo;							
								
								frameRate = deck.speed * deck.tempoRatio;
							} else {								
								frameRate = deck.speed;
							}		
							
							frameRate = frameRate + deck.beatOffset;
							
							if (frameRate < 0) {
								frameRate = -frameRate;
								deck.reversed = true;
							}
							else deck.reversed = false;
							
							int bufSize = (int) (frameRate * 512.0);
							bufSize *= 2;
							
							buffer1.setLength(bufSize);	
							
							if (buffer1.length >= 3 * 2) {							
								synchronized (deck.lock) {
									updateBlockPointer(deck);					
									
									if (blocks.cursor != null) {
										int bufferPos = 0;
										int ptr = deck.blockCursor;							
										
										try {
											if (deck.reversed == false) {
												forwardFill:
												while (blocks.cursor != null) {
													if (blocks.cursor.terminator) {
														deck.blockCursor = 0;
														
														if (bufferPos > 0) {
															while (bufferPos < buffer1.length) buffer1.samples[bufferPos++] = 0.0f;
															chunkRead1 = true;
														}
														
														deck.setPosition(deck.lengthFrames);
														deck.onEnded();
														break;
													}
													
													if (deck.seekPending) {
														deck.seekPending = false;
														deck.blockCursor = (int) ((deck.position - blocks.cursor.startTime) * deck.bytesPerSecond / 2.0) * 2;
													}
		
													if (deck.blockCursor < 0) deck.blockCursor = 0;							
													boolean rolledOver = false;														
													
													if (deck.blockCursor < blocks.cursor.linkBefore.length) {
														do {
															buffer1.samples[bufferPos++] = blocks.cursor.linkBefore[deck.blockCursor++];
															rolledOver = deck.blockCursor >= blocks.cursor.linkBefore.length;
															
															if (bufferPos >= buffer1.length) {										
																deck.setPosition(blocks.cursor.startTime + (deck.blockCursor * deck.chunkScale));															
																chunkRead1 = true;
																
																if (rolledOver) {															
																	deck.blockCursor = 0;
																	
																	if (blocks.cursor.prev != null && blocks.cursor.prev.terminator == false)
																		deck.setPosition(blocks.cursor.prev.startTime);
																}
																else if (blocks.cursor.prev != null && blocks.cursor.prev.terminator == false) {																	
																	if (deck.position >= blocks.cursor.prev.startTime) {
																		deck.setPosition(blocks.cursor.startTime + ((blocks.cursor.prev.startTime - blocks.cursor.startTime) * .98));
																	}																
																}
																
																break forwardFill;									
															}
														} while (rolledOver == false);														
														deck.blockCursor = rolledOver ? 0 : deck.blockCursor;														
													} else {
														deck.blockCursor = 0;
													}
													
													
													blocks.cursor = blocks.cursor.prev;
												}
											} else {
												reverseFill:
												while (blocks.cursor != null) {
													if (deck.seekPending) {
														deck.seekPending = false;
														deck.blockCursor = (int) ((deck.position - blocks.cursor.startTime) * deck.bytesPerSecond / 2.0) * 2;						
													}
													
													boolean rolledOver;
													
													if (deck.blockCursor > (blocks.cursor.linkBefore.length- 2)) deck.blockCursor = blocks.cursor.linkBefore.length - 2;
													if (deck.blockCursor < 0) deck.blockCursor = blocks.cursor.linkBefore.length - 2;
													
													do {												
														rolledOver = false;
														
														buffer1.samples[bufferPos++] = blocks.cursor.linkBefore[deck.blockCursor]; 
														buffer1.samples[bufferPos++] = blocks.cursor.linkBefore[deck.blockCursor + 1];
														deck.blockCursor -= 2;
														
														if (deck.blockCursor < 0) { deck.blockCursor = -1; rolledOver = true; } 
														
														if (bufferPos >= buffer1.length) {						
															deck.setPosition(blocks.cursor.startTime + (deck.blockCursor * deck.chunkScale));												
															chunkRead1 = true;							
															break reverseFill;									
														}
													} while (rolledOver == false);
													
													blocks.cursor = blocks.cursor.next;
												}
											}						
										} catch (Exception e) {
											chunkRead1 = false;
										}														
									}
								}
							}						
							
							if (deck.looping && (deck.position < deck.loopStart || deck.position >= deck.loopEnd)) deck.seekTo(deck.loopInBeats);
						}						
						else {	
							if (deck.rampPending) {	
								deck.speed = 1;							
								deck.rampPending = false;
								
								try {									
									AndroidLauncher.instance.bridge.getCurrentScreen().handleMessage(66, deck.speed);
								} catch (Exception e1) {							
								}
							}
							
							if (deck.seekPending) {
								try {
									updateBlockPointer(deck);
									
									deck.blockCursor = (int) ((deck.position - blocks.cursor.startTime) * deck.bytesPerSecond / 2.0) * 2;
									deck.seekPending = false;
								} catch (Exception e) {/**/}
							}
							
							ignoreEvent(1, -1);
						}
					}
				}			
				
				// Fresh data is processed with validL telling whether the previous pass also had
				// data. On the first pass without data after data, the deck gets a fade-out and
				// still counts as having audio. The next silent pass zeroes the array once, and
				// later silent passes leave it alone. So a run of data, none, none, none gives
				// process, fade-out, clear, nothing.
				if (chunkRead) {
					leftDeck.deckJni.process(buffer.samples, buffer.length, noData1, validL, leftDeck.speed + leftDeck.beatOffset);
					validL = true;
					clearedA = false;
				}
				else {
					if (clearedA == false) {
						leftDeck.deckJni.processFadeOut(noData1, noData1.length);
						chunkRead = true;
						firstA = true;
					}
					else if (firstA) {
						firstA = false;
						clearArrayNative(noData1, noData1.length);
					}
					
					validL = false;
					clearedA = true;
				}
				
				if (chunkRead1) {
					rightDeck.deckJni.process(buffer1.samples, buffer1.length, noData2, validR, rightDeck.speed + rightDeck.beatOffset);
					validR = true;
					clearedB = false;
				}
				else {					
					if (clearedB == false) {
						rightDeck.deckJni.processFadeOut(noData2, noData2.length);
						chunkRead1 = true;
						firstB = true;
					}
					else if (firstB) {
						firstB = false;
						clearArrayNative(noData2, noData2.length);
					}
					
					validR = false;
					clearedB = true;
				}
				
				float[] left = null;
				float[] right = null;
				
				// A pending sample-bank group is rendered and passed as that side's premix. If the
				// deck gave nothing, its array is zeroed first, so only the bank sound reaches
				// that side.
				if (mixer.pending1) {
					if (chunkRead == false) {
						clearArrayNative(noData1, noData1.length);
					}
					
					left = mixer.renderGroup(0);					
					chunkRead = true;
				}
				
				if (mixer.pending2) {
					if (chunkRead1 == false) {
						clearArrayNative(noData2, noData2.length);
					}
					
					right = mixer.renderGroup(1);					
					chunkRead1 = true;
				}
				
				// After 11 passes without deck audio, bank audio or recording, the loop stops
				// writing and sleeps up to 5 ms per pass, woken early by notifyDecoder. While
				// writing, the blocking stream write paces the loop to playback.
				if (chunkRead || chunkRead1 || AudioEngine.this.recording) skipped = 0;
				else skipped++;
				
				if (skipped < 11) {				
					// The native step mixes both sides with their volume and fade volume plus the
					// premixes, and fills both the float and the short output. The shorts go to
					// the track; the recorder gets a copy of the floats or the shorts.
					AudioEngine.this.processMixLimitConvert(noData1, noData2, floatBuffer, shortBuffer, chunkRead, chunkRead1, 
							leftDeck.volume, rightDeck.volume, leftDeck.fadeVolume, rightDeck.fadeVolume, left, right);	
					
					AudioEngine.this.start.write(shortBuffer, 0, shortBuffer.length);
								
					if (AudioEngine.this.recording) {
						if (AudioEngine.this.recordThread != null) AudioEngine.this.recordThread.onBuffer(shortBuffer, floatBuffer);						
					}
				}
				else {					
					skipped = 11;				
					
					synchronized (this) {
						try {
							this.wait(5);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
	};
	
	native void processMixLimitConvert(
			float[] buffer1, float[] buffer2, float[] floatOutBuffer, short[] shortOutBuffer, 
			boolean hasData1, boolean hasData2, float volume1, float volume2, float fadeVolume1, float fadeVolume2, float[] premix1, float[] premix2);	
	
	/**
	 * Replaces the shared static wake lock and carries over whether it was held. It is not
	 * reference counted, so one release frees it however many acquires came before.
	 */
	public void createWakeLock(Context context, int levelFlags) {
		boolean wasHeld = false;
		
		if (AudioEngine.wakeLock != null) {
			if (AudioEngine.wakeLock.isHeld()) {
				wasHeld = true;
				AudioEngine.wakeLock.release();
			}
			AudioEngine.wakeLock = null;
		}
		
		AudioEngine.wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.ON_AFTER_RELEASE | levelFlags, "DiscDjPlayer");
		AudioEngine.wakeLock.setReferenceCounted(false);
		
		if (wasHeld) AudioEngine.wakeLock.acquire();
	}
	
	/**
	 * Does nothing until createWakeLock has run.
	 */
	private void setWakeLockHeld(boolean active) {
		if (wakeLock != null) {
			if (active) {
				if (wakeLock.isHeld() == false) {
					wakeLock.acquire();
				}
			}
			else {
				if (wakeLock.isHeld()) wakeLock.release();
			}
		}
	}	
	
	private void raisePriority() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
	}
	
	private void setNormalPriority() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
	}
	
	/**
	 * Keeps the cursor when the position lies between its start and the next later block's start.
	 * Otherwise it scans from the head for a block whose start is at or before the position and
	 * whose later neighbour starts after it. The tail has no later neighbour, so it never matches:
	 * with blocks at 0, 100 and 200, position 150 selects 100, while positions 200 and 250 both
	 * give null.
	 */
	public static void updateBlockPointer(Deck deck) {
		BlockList blocks = deck.blocks;
		boolean foundHit = true;
		
		if (blocks.cursor != null &&
			(deck.position >= blocks.cursor.startTime && blocks.cursor.prev != null && deck.position < blocks.cursor.prev.startTime)) {
			// the cursor still covers the position
		}
		else if (blocks.head != null) {
			AudioBlock track = blocks.head;
			AudioBlock current = track.prev;
			foundHit = false;
			
			while (current != null) {				
				if (deck.position >= track.startTime && deck.position < current.startTime) {
					blocks.cursor = track;
					foundHit = true;
					break;
				}
								
				track = current;
				current = current.prev;
			}
			
			if (foundHit == false)
				blocks.cursor = null;
		}	
		else {
			blocks.cursor = null;
		}
	}	
	
	/**
	 * Set by startRecording, read by MixLoop to queue buffers, and set back to null by the thread
	 * itself when it exits.
	 */
	RecordThread recordThread = null;
	
	/**
	 * Asks the thread to finish and waits while it drains its queue. Errors are ignored, so the
	 * call also works when no thread exists.
	 */
	public void stopRecordThread() {	
		try {
			if (this.recordThread != null && this.recordThread.isAlive()) {		
				this.recordThread.running = false;
				try {
					this.recordThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			/**/
		}
	}
	
	/**
	 * MixLoop hands it buffers through onBuffer, and its own loop drains them in order to the
	 * recorder. The queues are guarded by the thread object's monitor for each add and remove.
	 */
	class RecordThread extends Thread {
		public boolean running = true;
		ArrayList<short[]> byteBuffer = new ArrayList<short[]>();
		ArrayList<float[]> floatBuffer = new ArrayList<float[]>();		
		
		public void onBuffer(short[] packet, float[] packet1) {
			if (this.running) {
				if (outputFormat == 0) {
					// Copies the buffer, because MixLoop reuses the same arrays on its next pass.
					float[] last = packet1.clone();
					synchronized (this) {
						this.floatBuffer.add(last);
					}					
				}
				else {
					short[] last = packet.clone();
					synchronized (this) {
						this.byteBuffer.add(last);
					}
				}				
				
				// Counts recorded time per buffer. Past DiscDjHelper.maxRenderTime, it stops the
				// recording from the mix thread and posts the UI state change and rename dialog to
				// the handler thread.
				recordedSeconds += secondsPerBuffer;
				if (recordedSeconds > DiscDjHelper.maxRenderTime) {
					this.running = false;		
					AudioEngine.this.stopRecording();
					
					handler.post(new Runnable() {
						@Override
						public void run() {					
							try {
								AndroidLauncher.instance.setRecordingState(false);
								AndroidLauncher.instance.showRenameDialog();									
							} catch (Exception e) {
								/**/
							}	
						}
					});
				}								
			}
		}
		
		@Override
		public void run() {
			
			boolean draining = true;
			// draining takes the value of running before each drain, so after running turns false
			// one more full drain runs. Buffers queued before the stop still reach the recorder
			// before the loop ends.
			while (draining) {
				draining = this.running;
				if (outputFormat == 0) {
					while (this.floatBuffer.size() > 0) {
						float[] last;
						synchronized (this) {
							last = this.floatBuffer.remove(0);
						}																					
						
						recorder.writeSamplesFloat(last);
					}
				}
				else {
					while (this.byteBuffer.size() > 0) {
						short[] last;
						synchronized (this) {
							last = this.byteBuffer.remove(0);
						}																				
						
						recorder.writeSamples(last);					
					}
				}
				
				if (this.running) {
					synchronized (this) {
						try {
							// Sleeps up to 11 ms between drains while running.
							this.wait(11);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}								
			AudioEngine.this.recordThread = null;
		}								
	};
	
	/**
	 * Wakes MixLoop out of its idle wait once new blocks are in a list. Any failure is ignored.
	 */
	private void notifyDecoder() {
		try {
			synchronized (this.mixLoop) {
				mixLoop.notify();
			}		
		} catch (java.lang.Exception e) {/**/}
	}
	
	public static class Unused {		
	}
	
	/**
	 * One decoded chunk. startTime is in pts, linkBefore holds the interleaved samples that
	 * MixLoop reads, and a terminator block marks the end of the stream. prev points to the next
	 * later block and next to the earlier one.
	 */
	public static class AudioBlock {
		public double startTime;
		public float[] linkBefore = null;
		public float[] linkAfter = null;
		public double duration = 0;
		public boolean terminator = false;
		
		public AudioBlock prev = null;
		public AudioBlock next = null;
		
		/**
		 * Links the given block in as the later neighbour of this block.
		 */
		public void attachBefore(AudioBlock block) {
			this.prev = block;
			this.prev.next = this;			
		}
		
		/**
		 * Links the given block in as the earlier neighbour of this block.
		 */
		public void attachAfter(AudioBlock block) {
			this.next = block;
			this.next.prev = this;			
		}
	}
	
	/**
	 * Blocks ordered by startTime: head is the earliest, tail the latest, and cursor is the block
	 * that MixLoop is reading. Nothing may follow a terminator.
	 */
	public static class BlockList {		
		AudioBlock head = null;
		AudioBlock cursor = null;
		AudioBlock tail = null;
			
		/**
		 * On an empty list, the block becomes both head and tail. Appending rejects a block that
		 * is not later than the tail, or one that would follow a terminator. A terminator is
		 * appended only once, and its start is moved to the tail's end if it is not later.
		 * Prepending rejects any block not earlier than the head.
		 */
		public void add(AudioBlock block, boolean atEnd) {			
			if (this.head == null || this.tail == null) {
				this.head = block;
				this.tail = block;				
			}
			else {
				if (atEnd) {
					if (block.terminator) {
						if (this.tail.terminator == false) {
							if (block.startTime <= this.tail.startTime) block.startTime = this.tail.startTime + this.tail.duration;
							this.tail.attachBefore(block);
							this.tail = block;
						}
					}
					else {
						if (block.startTime <= this.tail.startTime || this.tail.terminator) return;
						this.tail.attachBefore(block);
						this.tail = block;
					}
				}
				else {
					if (block.startTime >= this.head.startTime) return;
					this.head.attachAfter(block);
					this.head = block;
				}				
			}
		}
		
		/**
		 * Drops the latest block, and the earlier neighbour becomes the tail. An empty list throws
		 * internally and is left as it is.
		 */
		public void removeTail() {			
			try {
				AudioBlock trackPrev = this.tail;
				this.tail = this.tail.next;
				trackPrev.next = null;
				trackPrev.prev = null;
				if (this.tail != null) this.tail.prev = null;
			} catch (Exception e) {/**/}
		}
		
		/**
		 * Drops the earliest block, and the later neighbour becomes the head.
		 */
		public void removeHead() {			
			try {
				AudioBlock trackPrev = this.head;
				this.head = this.head.prev;
				trackPrev.next = null;
				trackPrev.prev = null;
				if (this.head != null) this.head.next = null;
			} catch (Exception e) {/**/}
		}
		
		/**
		 * Unlinks up to 500 blocks from the head, stopping at the first exception, which occurs
		 * once the head runs out. It then nulls head and tail. cursor is left untouched, so
		 * callers that need it gone must set it themselves, as Deck.reset does.
		 */
		public void clear() {
			int c = 0;
			while (c < 500) {
				try {
					AudioBlock track = head;
					this.head = this.head.prev;
					track.prev = null;
					this.head.next = null;
				} catch (Exception e) {break;}
				c++;
			}
			
			try {
				if (this.tail != null) { this.tail.next = null; this.tail.prev = null; }
				this.head = null; this.tail = null;
			} catch (Exception e) {/**/}	
		}		
	}
	
	/**
	 * Stores band gains as fractions of rangeDb. getGains scales them: Club's third band, 0.4,
	 * with range 12 gives 4.8 dB, and 2.4 dB at scale 0.5.
	 */
	public static class EqualizerPresets {
		private ArrayList<String> names = new ArrayList<String>();
		private ArrayList<double[]> gains = new ArrayList<double[]>();
		
		double rangeDb = 12;
		
		public EqualizerPresets() {			
		}
		
		public EqualizerPresets(double rangeDb) {
			this.rangeDb = rangeDb;
		}
		
		public void addPreset(String name, double[] bands) {
			this.names.add(name);
			this.gains.add(bands);
		}
		
		public int size() {
			return this.names.size();
		}
		
		public String getName(int index) {
			return this.names.get(index);
		}
		
		public double[] getScaledGains(int index) {
			return this.getGains(index, 1.0);
		}
		
		public double[] getGains(int index, double scale) {
			double[] vals = this.gains.get(index);
			double[] result = new double[vals.length];
			
			for (int i=0; i < vals.length; i++) {
				result[i] = this.rangeDb * scale * vals[i];
			}
			
			return result;
		}
	}
	
	public static EqualizerPresets presets;	
		
	/**
	 * Builds the shared list only once: 18 presets of ten band fractions each, in this order,
	 * which fixes their indices.
	 */
	public static void loadPresets() {
		if (AudioEngine.presets == null) {
			AudioEngine.presets = new EqualizerPresets(12);
			
			AudioEngine.presets.addPreset("Flat", new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
			AudioEngine.presets.addPreset("Classical", new double[] { 0, 0, 0, 0, 0, 0, -.36, -.36, -.36, -.48 });
			AudioEngine.presets.addPreset("Club", new double[] { 0, 0, .4, .28, .28, .28, .16, 0, 0, 0 });
			AudioEngine.presets.addPreset("Dance", new double[] { .48, .36, .12, 0, 0, -.28, -.36, -.36, 0, 0 });
			AudioEngine.presets.addPreset("Full Bass", new double[] { -.4, .48, .48, .28, .08, -.2, -.4, -.515, -.551, -.551 });
			AudioEngine.presets.addPreset("Full Bass & Treble", new double[] { .36, .28, 0, -.36, -.24, .08, .4, .551, .6, .6 });
			AudioEngine.presets.addPreset("Full Treble", new double[] { -.48, -.48, -.48, -.2, .12, .551, .8, .8, .8, .835 });
			AudioEngine.presets.addPreset("Headphones", new double[] { .24, .551, .28, -.16, -.12, .08, .24, .48, .64, .72 }); 
			AudioEngine.presets.addPreset("Large Hall", new double[] { .515, .515, .28, .28, 0, -.24, -.24, -.24, 0, 0 }); 
			AudioEngine.presets.addPreset("Live", new double[] { -.24, 0, .2, .28, .28, .28, .2, .12, .12, .12 });
			AudioEngine.presets.addPreset("Party", new double[] { .36, .36, 0, 0, 0, 0, 0, 0, .36, .36 });
			AudioEngine.presets.addPreset("Pop", new double[] { -.08, .24, .36, .4, .28, 0, -.12, -.12, -.08, -.08 });
			AudioEngine.presets.addPreset("Reggae", new double[] { 0, 0, 0, -.28, 0, .32, .32, 0, 0, 0 });
			AudioEngine.presets.addPreset("Rock", new double[] { .4, .24, -.28, -.4, -.16, .2, .44, .551, .551, .551 });
			AudioEngine.presets.addPreset("Ska", new double[] { -.12, -.24, -.2, 0, .2, .28, .44, .48, .551, .45 });
			AudioEngine.presets.addPreset("Soft", new double[] { .24, .08, 0, -.12, 0, .2, .4, .48, .551, .6 });
			AudioEngine.presets.addPreset("Soft Rock", new double[] { .2, .2, .12, 0, -.2, -.28, -.16, 0, .12, .44 });
			AudioEngine.presets.addPreset("Techno", new double[] { .4, .28, 0, -.28, -.24, 0, .4, .48, .48, .44 });		
		}
	}
	
	/**
	 * Units: position is in pts, while samplePosition, beatPeriod, beatOffsetFrames, loopInBeats
	 * and loopOutBeats are in seconds; the latter two are multiplied by pts per second. state is 0
	 * when stopped or ended, 1 when paused and 2 when playing.
	 */
	public static class Deck {
		public String sourcePath;
		int deckId;
		FFMediaExtractor extractor;		
		
		double loopStart, loopEnd;
		public SoundEffectsJni soundFx;
		public DeckJni deckJni;
		
		public double timeBase; // seconds per pts
		public double sampleRate; // pts per second
		public double bytesPerSecond; // interleaved samples per pts
		public double chunkScale; // pts per interleaved sample
		double bufferSpan; // pts spanned by 1024 interleaved samples
				
		/**
		 * Set by load: lookAhead spans 2.5 s and prefetchWindow 0.55 s, both in pts, and
		 * lookAheadTotal is their sum.
		 */
		double lookAhead;
		double lookAheadTotal;
		public double prefetchWindow;
		
		FilterCoefficients filterCoefficients;	
		FilterState pcmBuffer;
		
		DeckListener listener;
		BlockList blocks = new BlockList();
		int blockCursor = 0;
		public int beatIndex = -1;
		
		double position = 0;
		double samplePosition = 0;
		
		boolean reversed = false;
		boolean seekPending = false;
		
		boolean rampPending = false;
		public boolean resyncPending = false;
		public boolean tempoDirty = false;
		public boolean pitchDirty = false;
		
		double tempoRatio = 1.0;
		
		public float volume = 1.0f;	
		public float fadeVolume = 1.0f;	
		public double speed = 1.0;
		public float bpm = 0;
		public float beatOffset = 0;
		public double beatPeriod = 0;
		public double beatOffsetSamples = 0;
		public double beatPeriodSamples = 0;
		public double beatOffsetFrames = 0;
		
		double targetTempo = 1;
		boolean tempoRamping = false;
		boolean tempoPending = false;
		
		volatile boolean loaded = false;
		private int state = 0;
		public double durationSec = 0;
		public long lengthFrames = 0;
		/**
		 * Held by MixLoop while it walks the block list and by seekTo while it moves the position.
		 */
		final Object lock = new Object();
		Deck self = this;
		volatile boolean decoding = false;
		public double loopInBeats = 0;
		public double loopOutBeats = 0;
		/**
		 * The library id of the loaded track (-1 for none). analysisRequested is cleared by a load
		 * that needs analysis and set once the analyser took the deck; analysing is shown by the UI.
		 */
		public int audioId = -1;
		public boolean analysisRequested = true;
		public boolean analysing = false;
		
		/**
		 * With no beat grid it falls back to 0.46875 s, which is 60 / 128, one beat at 128 bpm.
		 */
		public double getBeatPeriod() {
			return this.beatPeriod != 0.0 ? this.beatPeriod : .46875d;
		}
		
		/**
		 * For a position past the first beat, this is the grid beat at or before it: offset 0.1,
		 * period 0.5 and position 1.32 give 1.1. A position before beatOffsetFrames gives
		 * beatOffsetFrames itself.
		 */
		public double getNearestBeat() {			
			double relativePosition = this.samplePosition - this.beatOffsetFrames;
			double offset0 = relativePosition - (relativePosition % this.getBeatPeriod()) + this.beatOffsetFrames;
			
			return offset0;
		} 
		
		Deck(int deckId) {
			this.deckId = deckId;
			this.extractor = new FFMediaExtractor(deckId, 0);
			this.filterCoefficients = new FilterCoefficients();
			this.pcmBuffer = new FilterState();
			this.soundFx = new SoundEffectsJni(deckId, 0, 44100, 2);
			this.deckJni = new DeckJni(deckId, 1024, 512);
		}
		
		boolean looping = false;
		
		public void release() {
			this.extractor.release();
			this.deckJni.dispose();
			this.blocks.clear();
			this.soundFx.dispose();
		}
		
		/**
		 * loaded is cleared first so DecodeLoop skips the deck. The method then waits in 5 ms
		 * steps until the current decode pass has left the deck before clearing the list and
		 * cursor.
		 */
		public void reset() {
			this.state = 0;
			this.loaded = false;
			
			while (decoding) {	
				synchronized (this) {
					try {
						this.wait(5);
					} catch (InterruptedException e1) {						
						e1.printStackTrace();
					}
				}
			}
			
			this.blocks.clear();
			this.blocks.cursor = null;		
			
			this.setLooping(false);			
			this.tempoDirty = false;
			this.pitchDirty = false;
			AudioEngine.instance.updateWakeLock();
		}
		
		public void setSource(String path) {
			this.sourcePath = path;
		}
		
		public boolean isLoaded() {
			return this.loaded;
		}
		
		/**
		 * On an IOException, onCancelled is posted to the listener and false is returned with the
		 * deck left unloaded. loaded is set last, so the threads only see the deck after all
		 * derived fields are ready.
		 */
		public boolean load() {
			boolean result = false;
			
			if (this.sourcePath != null) {		
				this.loaded = false;				
				
				try {
					this.extractor.setDataSource(this.sourcePath);
				} catch (IOException e) {										
					Log.e("AudioEngine", "MediaExtractor Exception - " + e.toString());
					if (this.listener != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {					
								listener.onCancelled(self);
							}
						});						
					}
					return result;
				}						
				
				this.lengthFrames = this.extractor.getDurationPts();		
				this.timeBase = this.extractor.getPtsToSec();
				this.sampleRate = this.extractor.getSecToPts();
				this.durationSec = this.lengthFrames * this.timeBase;
				
				// The constants fix the decoded stream at 88200 interleaved samples per second.
				// With a 1/44100 time base this gives 2 samples per pts, chunkScale 0.5,
				// bufferSpan 512, lookAhead 110250 and prefetchWindow 24255.
				this.bytesPerSecond = this.timeBase * 44100 * 2;
				this.chunkScale = this.sampleRate / 88200.0;
				this.bufferSpan = 1024.0 * this.sampleRate / 88200.0;
				
				if (this.bufferSpan < 1) this.bufferSpan = 1;
				this.lookAhead = 2.5 * this.sampleRate;
				this.prefetchWindow = .55 * this.sampleRate;
				this.lookAheadTotal = this.lookAhead + this.prefetchWindow;
				// The floor of 2 is applied after lookAheadTotal has been summed.
				if (this.prefetchWindow < 2) this.prefetchWindow = 2;
				
				this.blockCursor = 0;
				this.position = 0;
				this.samplePosition = 0;
				
				this.reversed = false;
				this.speed = 1.0;
				this.beatOffset = 0;
				this.rampPending = false;
				
				this.deckJni.setGain(1.0f);
				this.deckJni.setPitchShift(0);
				this.deckJni.flushTimeStretch();
				this.loaded = true;
				
				result = true;
			}
			
			return result;
		}
		
		/**
		 * A deck that is not loaded stays in its current state.
		 */
		public void play() {
			if (this.loaded) {
				this.state = 2;
			}
			
			AudioEngine.instance.updateWakeLock();
		}
		
		public void pause() {
			this.state = 1;
			
			AudioEngine.instance.updateWakeLock();
		}	
		
		public boolean isPlaying() {
			return this.state == 2;
		}	
		
		/**
		 * Takes seconds and converts them to pts. A target at or past the end ends the deck.
		 * Otherwise it moves the position under the lock, asks DecodeLoop to rebuild if no block
		 * covers it, and asks MixLoop to recompute the cursor offset. A paused deck also flushes
		 * its time stretch.
		 */
		public void seekTo(double samples) {						
			double pos = samples * sampleRate;			
			
			if (pos >= this.lengthFrames) {				
				this.setPosition(this.lengthFrames);
				this.onEnded();
			}
			else {								
				synchronized (this.lock) {			
					this.setPosition(pos);		
					AudioEngine.updateBlockPointer(this);
					
					if (blocks.cursor == null) {				
						this.resyncPending = true;
					}
					
					this.seekPending = true;
				}
			}
			
			if (!this.isPlaying()) this.deckJni.flushTimeStretch();
		}
		
		/**
		 * Clearing loaded stops both loops from using the deck. onFinished is posted to the
		 * handler thread.
		 */
		private void onEnded() {
			this.state = 0;
			this.loaded = false;			
			
			if (listener != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {					
						listener.onFinished(self);
					}
				});
			}
			
			AudioEngine.instance.updateWakeLock();
		}
		
		/**
		 * The offset comes in milliseconds and is stored in seconds. At 128 bpm, the period is 60
		 * / 128 = 0.46875 s. A bpm of 0 or below clears the whole grid. Either way, tempoDirty is
		 * raised.
		 */
		public void setBpm(float bpm, float offset) {			
			if (bpm > 0) {
				this.bpm = bpm;
				this.beatOffsetFrames = offset / 1000.0d;				
				this.beatPeriod = 60 / (double)this.bpm;
				this.beatOffsetSamples = this.beatOffsetFrames * this.sampleRate;
				this.beatPeriodSamples = this.beatPeriod * this.sampleRate;				
			}
			else {
				this.bpm = 0;			
				this.beatOffsetFrames = 0;
				this.beatPeriod = 0;
				this.beatOffsetSamples = 0;
				this.beatPeriodSamples = 0;
			}
			
			this.tempoDirty = true;
		}		
		
		public AudioBlock getCurrentBlock() {
			// The cursor is refreshed only when it is null, so a non-null cursor is returned as it
			// stands.
			if (this.blocks.cursor == null) AudioEngine.updateBlockPointer(this);			
			return this.blocks.cursor;
		}
		
		public double getDuration() {
			return this.durationSec;
		}	
		
		/**
		 * Keeps samplePosition in seconds, matching position through timeBase.
		 */
		public void setPosition(double position) {
			this.position = position;
			this.samplePosition = this.timeBase * position;
		}		
		
		public double getPosition() {
			return this.position;
		}	
		
		public double getSamplePosition() {
			return this.samplePosition;
		}
		
		/**
		 * Rewinds only the position; the block list and cursor stay, and no seek is flagged.
		 */
		public void stop() {
			this.state = 0;			
			this.position = 0;
			this.samplePosition = 0;
			
			AudioEngine.instance.updateWakeLock();
		}
		
		public void setListener(DeckListener listener) {
			this.listener = listener;
		}
		
		public boolean isLooping() {
			return this.looping;
		}
		
		/**
		 * A loop never spans less than bufferSpan. With a 1/44100 time base, an in point of 10 s
		 * and an out point of 10.005 s give 441000 and 441220.5, so the end is raised to 441512.
		 */
		public void updateLoopBounds() {
			this.loopStart = this.loopInBeats * this.sampleRate;
			this.loopEnd = this.loopOutBeats * this.sampleRate;
			
			if (this.loopStart + this.bufferSpan > this.loopEnd) this.loopEnd = this.loopStart + this.bufferSpan;
		}
		
		/**
		 * Looping turns on only for a valid range inside the track. The deck is moved into the
		 * range if it is outside, and started if it is not playing.
		 */
		public void setLooping(boolean looping) {
			if (looping) {						
				this.updateLoopBounds();
				
				if (this.loopEnd > this.loopStart && this.loopEnd <= this.lengthFrames) {
					if (this.position < this.loopStart || this.position > this.loopEnd) this.seekTo(this.loopInBeats);
					if (!this.isPlaying()) this.play();
					this.looping = true;
				}
				else this.looping = false;
			}
			else this.looping = false;
		}
		
		/**
		 * With buffer set, the tempo ramps toward the target in MixLoop; a deck that is not
		 * playing and not already ramping jumps to the target at once. Without buffer, the ramp
		 * stops, the tempo returns to 1, and a reverse trim made during the ramp forces a resync.
		 */
		public void setTempo(double tempoRatio, boolean buffer) {
			if (buffer) {
				this.targetTempo = tempoRatio;
				
				if (!this.tempoRamping) {
					if (this.state != 2) this.tempoRatio = tempoRatio;
					this.tempoPending = false;
				}
				
				this.tempoRamping = true;
			}
			else {
				this.tempoRamping = false;
				this.targetTempo = this.tempoRatio = 1.0;
				if (this.tempoPending) this.resyncPending = true;
				this.tempoPending = false;
			}
		}
		
		/**
		 * Cancels any speed ramp, so the ramp cannot pull the new speed back toward 1.
		 */
		public void setSpeed(double speed) {
			this.speed = speed;
			this.rampPending = false;
		}	
		
		/**
		 * Both callbacks run on the handler's thread. onCancelled is optional and does nothing
		 * unless it is overridden.
		 */
		public static abstract class DeckListener {
			public abstract void onFinished(Deck deck);
			public void onCancelled(Deck deck) {
				
			}
		}
	}
}
