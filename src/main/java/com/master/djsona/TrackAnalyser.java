/*
 * Finds library tracks that still need tempo, key and waveform analysis, decodes each through an
 * FFMediaExtractor into a SuperpoweredAnalyser, and saves the results to the audio table and a
 * waveform file. startAnalyser runs at most one AnalyserThread at a time. The thread first serves
 * tracks newly loaded on the left and then the right deck, and only when prioritized goes on to
 * the library: unanalysed rows first, then failed rows last tried over 15 minutes ago. The static
 * stopped, prioritized and analyserThread fields are shared by the service-facing instance, the
 * launcher and the running thread. An analysed row's detect_no is set to -2 while it decodes, then
 * to 1 on success or skip, or -1 on failure.
 */
package com.master.djsona;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lannedor.audio.FFMediaExtractor;
import com.lannedor.audio.SuperpoweredAnalyser;
import com.lannedor.game.GameUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TrackAnalyser extends DiscDjHelper {

    /**
     * Used only by stop(), to cancel the notification with id 2.
     */
    NotificationManager notificationManager;

    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Set by startAnalyser and cleared by stop. When true, the thread goes past deck tracks into
     * library scanning and sends the start broadcast. The loop reads it once per track, so a
     * change takes effect at the next track.
     */
    private static boolean prioritized = false;
    /**
     * Read only at the top of each track iteration, so after stop() the current track still
     * finishes and is saved before the thread exits.
     */
    public static boolean stopped = false;
    private boolean finished;

    /**
     * The single live worker, or null. The thread clears it itself when it ends or when scanning
     * is disabled.
     */
    static TrackAnalyser.AnalyserThread analyserThread = null;

    /**
     * A handle through which the service stops the analyser: it holds the notification manager
     * and reports isFinished() true until stop has run.
     */
    public TrackAnalyser() {
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        finished = true;
    }

    /**
     * Clearing prioritized means that a later start() which reaches a still-running thread does
     * not turn library scanning back on.
     */
    public void stop() {
        stopped = true;
        prioritized = false;
        finished = false;
        notificationManager.cancel(2);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Without priority, a fresh thread only analyses tracks waiting on the decks and exits when
     * none remain.
     */
    public static void start() {
        startAnalyser(false);
    }

    // The scan and both decks' loads may call this at once: only one thread may use the extractor handle 2.
    static synchronized void startAnalyser(boolean isPrioritized) {

        stopped = false;

        // While a thread is running, a call can only raise priority, never lower it. stopped has
        // already been cleared, which cancels a pending stop. A thread already leaving is awaited.
        TrackAnalyser.AnalyserThread oldThread = analyserThread;
        if (oldThread != null && oldThread.isAlive()) {
            if (oldThread.running) {
                if (isPrioritized) prioritized = isPrioritized;
                return;
            }
            // The old thread has left its loop and is cleaning up. Waiting lets it release its
            // extractor before the new thread creates one.
            try {
                oldThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The new thread is still started afterwards.
                Thread.currentThread().interrupt();
            }
        }
        System.out.println("JAI SAI RAM");
        // Unlike the reuse path above, a new thread takes exactly the requested priority, so it
        // may start unprioritized.
        prioritized = isPrioritized;
        analyserThread = new TrackAnalyser.AnalyserThread();
        analyserThread.start();
    }


    /**
     * Stores the waveform as raw 16-bit big-endian values, two bytes per sample and no header, so
     * 1000 samples give a 2000-byte file. An existing file is overwritten.
     */
    public static void writeWaveForm(String filename, short[] waveForm) {

        DataOutputStream dos = null;

        // Null or empty input returns before any file is created or truncated.
        if (waveForm == null || waveForm.length == 0) return;

        try {
            File f = new File(filename);
            f.createNewFile();
            dos = new DataOutputStream(new FileOutputStream(f));
            for (int i = 0; i < waveForm.length; i++) {
                dos.writeShort(waveForm[i]);
            }
        } catch (Exception e) {

        }finally {
            // Runs even after a failed write, so the stream is released.
            if(dos !=null){
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Does the scan itself: each loop iteration picks one track, analyses it and saves its
     * results. The loop repeats until no track is found, stopped is set, or running is cleared.
     */
    public static class AnalyserThread extends Thread {

        /**
         * Volatile because startAnalyser reads it from another thread. It is true while the loop
         * may still pick tracks and false once the thread is leaving, which tells startAnalyser to
         * join the thread rather than reuse it.
         */
        public volatile boolean running;


        public AnalyserThread() {
            running = true;
        }

        /**
         * displayName and progress describe the current track to readers outside the thread.
         * progress is a percent string such as "50%".
         */
        String displayName = "";
        String progress = "";
        /**
         * Number of library rows not yet marked done, fetched once while prioritized; -1 means it
         * has not been fetched. processedCount counts the tracks this thread has started, and
         * totalCount is raised to match it, so the shown total never falls below the number done.
         */
        int totalCount = -1;
        int processedCount = 0;

        /**
         * Uses the partial read when the extractor reports partial decoding. The caller treats a
         * null or one-value result as a bad frame.
         */
        float[] readSamples(FFMediaExtractor mE) {
            return mE.isPartiallyDecoded() ? mE.readSamplesPartial(0) : mE.readSamples(0);
        }

        @Override
        public void run() {

            android.os.Process.setThreadPriority(9);

            int workers;
            // An "aw" value below 10 disables scanning. Otherwise half is passed to the analyser,
            // e.g. 16 gives 8.
            if ((workers = prefs.getInt("aw", 16)) < 10) {
                running = false; //Exit Scan - worker setting below 10
                // Returns before the extractor is created, so there is nothing to release.
                analyserThread = null;
                return;
            } else {
                workers = workers / 2;
            }
            FFMediaExtractor audioExtractor = new FFMediaExtractor(2, 1);

            totalCount = -1;
            processedCount = 0;

            String fileName;
            int audioId;
            long startTime;
            long processTime;
            double currentPosition;
            float beatStartMs, bpm, gain, loudness;
            int keyText;
            int oldKey;
            float oldBpm;
            boolean isSkip;
            boolean updateKey;
            int currentDeck;
            int detectStatus;
            float[] samples;

            short waveForm[] = null;

            // Keeps the start broadcast to one per thread, sent on the first readable file found
            // while prioritized.
            boolean isFirstTime = true;
            Log.e("MediaAnalyser:", "Started");
            int plm;
            boolean bpmMatch;
            while (running && !stopped) {
                SQLiteDatabase db;
                Cursor cursor = null;

                startTime = System.currentTimeMillis();

                db = databaseHelper.getDatabase(true);
                // Per-track state is reset here so values from the previous file never reach this
                // track's UPDATE. The skip and failure paths rely on bpmMatch staying false.
                oldBpm = 0;
                oldKey = -1;
                bpmMatch = false;
                updateKey = false;
                fileName = null;
                // Counts rows whose detect_no is not 1, which includes failed and in-progress
                // rows. An empty result or a query error leaves 0, so the count is not fetched
                // again.
                if (prioritized && totalCount < 0) {
                    try {
                        cursor = db.query("audio", new String[]{"count(*)"}, "detect_no!=1", null, null, null, null);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            totalCount = cursor.getInt(0);
                        } else {
                            totalCount = 0;
                        }
                    } catch (Exception e) {
                        totalCount = 0;
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }

                // Decks are served before the library, left deck first. Setting analysisRequested
                // means each loaded track is claimed only once. A deck whose track has no audioId
                // is still claimed but not analysed, and any error falls back to no deck.
                currentDeck = 0;
                try {
                    if (DiscDjPlayer.audioEngine.leftDeck.isLoaded() && !DiscDjPlayer.audioEngine.leftDeck.analysisRequested) {
                        DiscDjPlayer.audioEngine.leftDeck.analysisRequested = true;
                        if (DiscDjPlayer.audioEngine.leftDeck.audioId != -1) {
                            audioId = DiscDjPlayer.audioEngine.leftDeck.audioId;
                            currentDeck = 1;
                        } else {
                            audioId = -1;
                        }
                    } else if (DiscDjPlayer.audioEngine.rightDeck.isLoaded() && !DiscDjPlayer.audioEngine.rightDeck.analysisRequested) {
                        DiscDjPlayer.audioEngine.rightDeck.analysisRequested = true;
                        if (DiscDjPlayer.audioEngine.rightDeck.audioId != -1) {
                            audioId = DiscDjPlayer.audioEngine.rightDeck.audioId;
                            currentDeck = 2;
                        } else {
                            audioId = -1;
                        }
                    } else {
                        audioId = -1;
                    }
                } catch (Exception e) {
                    audioId = -1;
                }

                // Marks the chosen deck as analysing and pushes its playback setting. Errors are
                // ignored so the scan goes on.
                try {
                    switch (currentDeck) {
                        case 1:
                            DiscDjPlayer.audioEngine.leftDeck.analysing = true;
                            AndroidLauncher.sendPlaybackSetting(0);
                            break;
                        case 2:
                            DiscDjPlayer.audioEngine.rightDeck.analysing = true;
                            AndroidLauncher.sendPlaybackSetting(1);
                            break;
                    }
                } catch (Exception e) {
                }

                // plm picks the library query: 0 for rows never analysed, 1 for the retry of
                // failed rows.
                plm = 0;
                cursor = null;
                // Tries queries in turn until one yields a row or none are left: the deck's track,
                // then, if prioritized, a pending row and then a failed row. Each pass closes its
                // cursor in finally.
                while (true) {
                    try {
                        String whereClause;
                        String[] selectArgs;
                        String limit;

                        String[] projection = new String[]{
                                "_id",
                                "_data",
                                "_display_name",
                                "tempo",
                                "key"
                        };


                        if (audioId != -1) {
                            // Accepts detect_no from -1 up to below 1. A failed deck track is
                            // therefore analysed again at once, without the 15-minute wait, while
                            // rows that are done (1) or in progress (-2) are skipped.
                            whereClause = "_id=" + audioId + " AND detect_no>=-1 AND detect_no<1";
                            selectArgs = null;

                            cursor = db.query(
                                    "audio",
                                    projection,
                                    whereClause,
                                    selectArgs,
                                    null,
                                    null,
                                    null
                            );
                        } else if (prioritized) {

                            if (plm == 0) {
                                // Rows at -2 match neither library query, so a track left
                                // mid-analysis is not picked again by this loop.
                                whereClause = "detect_no>=0 AND detect_no<1";
                                selectArgs = null;
                                limit = "1";
                                cursor = db.query(
                                        "audio",
                                        projection,
                                        whereClause,
                                        selectArgs,
                                        null,
                                        null,
                                        null,
                                        limit
                                );
                            } else {
                                // Retry failed tracks last attempted over 15 minutes ago
                                whereClause = "detect_no=-1 AND tempo_modified<" + (System.currentTimeMillis() - 15 * 60 * 1000);
                                // The cutoff is 900000 ms before now. A row that failed 20 minutes
                                // ago is retried, while one that failed 10 minutes ago waits.
                                // tempo_modified holds the time of the last attempt.
                                selectArgs = null;
                                limit = "1";
                                cursor = db.query(
                                        "audio",
                                        projection,
                                        whereClause,
                                        selectArgs,
                                        null,
                                        null,
                                        null,
                                        limit
                                );
                            }
                        } else {
                            // With no priority and no deck track, the search ends with fileName
                            // null, and that ends the thread.
                            break;
                        }


                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();

                            audioId = cursor.getInt(0);
                            fileName = cursor.getString(1);
                            displayName = cursor.getString(2);
                            oldBpm = cursor.getFloat(3);
                            // A stored tempo under 10 counts as none, which later makes any
                            // detected tempo acceptable.
                            if (oldBpm < 10)
                                oldBpm = 0;
                            oldKey = cursor.getInt(4);
                            progress = "0" + "%";
                            break;
                        } else if (audioId != -1) {
                            audioId = -1;
                            currentDeck = 0;
                        } else if (plm == 0) {
                            plm = 1;
                        } else {
                            fileName = null;
                            oldKey = -1;
                            oldBpm = 0;
                            break;
                        }
                    } catch (Exception e) {
                        // A query error also ends the search. If no row was read, fileName is
                        // still null and the thread stops.
                        break;
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }

                if (fileName != null) {
                    processedCount++;
                    if(totalCount < processedCount)
                        totalCount = processedCount;
                    isSkip = false;
                    Log.e("MediaAnalyser:", "Analysing File - " + fileName);
                    boolean isValid = true;
                    db = databaseHelper.getDatabase(true);
                    // Marks the row as in progress before decoding, so the library queries skip it
                    // while it is analysed.
                    db.execSQL("UPDATE audio SET detect_no=-2 WHERE _id=" + audioId + ";");

                    try {
                        audioExtractor.setDataSource(fileName);
                        isValid = true;
                    } catch (Exception e) {
                        isValid = false;
                    }

                    if (isValid) {
                        if (isFirstTime && prioritized) {
                            isFirstTime = false;
                            try {
                                Intent i = new Intent(Actions.MEDIA_ANALYSER_BROADCAST);
                                LocalBroadcastManager.getInstance(appContext).sendBroadcast(i);
                            } catch (Exception e) {

                            }
                        }

                        double totalDuration = audioExtractor.getDuration();

                        // A duration under 1 skips analysis but still marks the row done (1) with
                        // zeroed values, so it is not picked again.
                        if (totalDuration < 1)
                            isSkip = true;

                        if (!isSkip) {

                            keyText = -1;
                            loudness = 0;
                            gain = 0;
                            beatStartMs = 0;
                            bpm = 0;
                            SuperpoweredAnalyser aS = null;
                            try {
                                currentPosition = 0;

                                int positiveNullCount = 0;
                                aS = new SuperpoweredAnalyser(totalDuration, oldBpm, workers);
                                // Only positions up to 900 are read, and stopAt caps the progress
                                // denominator to match. For a duration of 1800, position 450 shows
                                // 50%; for a duration of 300, position 150 shows 50%.
                                double stopAt = totalDuration > 900 ? 900 : totalDuration;


                                while (!audioExtractor.isFinishedReading() && currentPosition <= 900) {
                                    samples = readSamples(audioExtractor);
                                    currentPosition = audioExtractor.getCurrentPosition();
                                    if (samples != null && samples.length > 1) {
                                        aS.processSamples(samples, samples.length, currentPosition);
                                    } else {
                                        // Counts bad reads over the whole track, not just
                                        // consecutive ones. The eleventh bad read throws and marks
                                        // the track failed.
                                        positiveNullCount++;
                                        if (positiveNullCount > 10)
                                            throw new Exception("Got too many null frames");
                                    }
                                    progress = ((int) (100 * currentPosition / stopAt)) + "" + "%";
                                }

                                aS.calculateResults();
                                bpm = aS.getBPM();

                                processTime = System.currentTimeMillis();
                                keyText = aS.getKey();
                                beatStartMs = aS.getBeatStartMs();
                                gain = aS.getGain();
                                loudness = aS.getLoudness();

                                // A NaN would otherwise be written into the SQL text, so each
                                // result falls back to its empty default.
                                if (Float.isNaN(loudness)) loudness = 0;
                                if (Float.isNaN(gain)) gain = 0;
                                if (Float.isNaN(beatStartMs)) beatStartMs = 0;
                                if (keyText != keyText) keyText = -1;
                                if (Float.isNaN(bpm)) bpm = 0;


                                waveForm = aS.getWaveForm();
                                TrackAnalyser.writeWaveForm(MediaUtils.waveFormsDir + waveformFileName(audioId), waveForm);

                                aS.dispose();
                                aS = null;

                                long elapsed = System.currentTimeMillis() - startTime;

                                Log.e("MediaAnalyser:", fileName
                                        + "\n tempo=" + bpm
                                        + " key=" + keyText
                                        + " beatstart=" + beatStartMs
                                        + " processTime=" + elapsed);

                                // Only fill in the key when none is stored yet
                                updateKey = oldKey < 0;
                                // A stored tempo is overwritten only by a close result. With
                                // oldBpm 120, a result of 120.6 is saved but 128 is not. The
                                // second range also accepts results within 1 of
                                // normalizeBpm(oldBpm).
                                if (oldBpm != 0) {
                                    float factoredBpm = normalizeBpm(oldBpm);
                                    if (GameUtils.inRange(bpm, oldBpm - 1, oldBpm + 1)
                                            || GameUtils.inRange(bpm, factoredBpm - 1, factoredBpm + 1)) {
                                        bpmMatch = true;
                                    } else
                                        bpmMatch = false;
                                }else
                                    bpmMatch = true;
                                detectStatus = 1;

                            } catch (Exception e) {
                                // Disposes the analyser if the failure came before its normal
                                // dispose. Setting -1 makes the row a candidate for the 15-minute
                                // retry query.
                                if (aS != null) aS.dispose();
                                processTime = System.currentTimeMillis();
                                detectStatus = -1;
                                Log.e("MediaAnalyser:", "Failed During detection - " + fileName);
                            }
                        } else {
                            processTime = System.currentTimeMillis();
                            keyText = -1;
                            loudness = 0;
                            gain = 0;
                            beatStartMs = 0;
                            bpm = 0;
                            updateKey = false;
                            detectStatus = 1;
                        }
                    } else {
                        // An unreadable file is marked -1 with zeroed values, so it also becomes a
                        // candidate for the retry.
                        processTime = System.currentTimeMillis();
                        detectStatus = -1;
                        Log.e("MediaAnalyser:", "Failed Set Data Source File - " + fileName);
                        keyText = -1;
                        loudness = 0;
                        gain = 0;
                        beatStartMs = 0;
                        bpm = 0;
                    }
                    db = databaseHelper.getDatabase(true);
                    // Builds one UPDATE. tempo and key are written only when bpmMatch and
                    // updateKey allow, and gain and loudness only when nonzero. beat_start,
                    // tempo_modified and detect_no are always set. Each optional part ends in a
                    // comma so that detect_no can close the list.
                    db.execSQL("UPDATE audio SET tempo_modified=" + processTime + " ,"
                            + (bpmMatch ? "tempo=" + bpm + " ," : "")
                            + (updateKey ? "key=" + keyText + " ," : "")
                            + "beat_start=" + beatStartMs + " ,"
                            + (gain != 0 ? "gain=" + gain + " ," : "")
                            + (loudness != 0 ? "loudness=" + loudness + " ," : "")
                            + "detect_no=" + detectStatus
                            + " WHERE _id=" + audioId + ";");
                    // Results reach a deck only if it still holds the analysed track. Otherwise
                    // its analysing flag is left as set. A deck that loaded the track while the
                    // library pass analysed it gets them too.
                    try {
                        // A track found through the library is matched against deck A first, then
                        // deck B.
                        if (currentDeck == 0)
                            currentDeck = DiscDjHelper.player.deckA.player.audioId == audioId ? 1 : DiscDjHelper.player.deckB.player.audioId == audioId ? 2 : 0;
                    } catch (Exception e) {
                    }
                    switch (currentDeck) {
                        case 1:
                            try {
                                if (DiscDjHelper.player.deckA.player.audioId == audioId && DiscDjHelper.player.deckA.player.isLoaded()) {
                                    // Only a successful analysis sets the deck's tempo and beat
                                    // start. A failed one still clears the analysing flag.
                                    if (detectStatus == 1) DiscDjHelper.player.deckA.player.setBpm(bpm, beatStartMs);
                                    DiscDjPlayer.audioEngine.leftDeck.analysing = false;
                                    AndroidLauncher.sendPlaybackSetting(0);
                                }
                            } catch (Exception e) {

                            }
                            break;
                        case 2:
                            try {
                                if (DiscDjHelper.player.deckB.player.audioId == audioId && DiscDjHelper.player.deckB.player.isLoaded()) {
                                    if (detectStatus == 1) DiscDjHelper.player.deckB.player.setBpm(bpm, beatStartMs);
                                    DiscDjPlayer.audioEngine.rightDeck.analysing = false;
                                    AndroidLauncher.sendPlaybackSetting(1);
                                }
                            } catch (Exception e) {

                            }
                            break;
                    }
                } else {
                    // Clearing running before the break lets startAnalyser see the thread as
                    // leaving and join it instead of reusing it.
                    running = false;
                    Log.e("MediaAnalyser:", "Exiting No File Found to Scan");
                    break;
                }
            }
            // Reached on stop, when no track remains, or when running is cleared. The extractor is
            // released before analyserThread is cleared.
            running = false;

            //Cleanup
            audioExtractor.release();

            //Cleanup
            analyserThread = null;
            Log.e("MediaAnalyser:", "Ended");
        }
    }
}
