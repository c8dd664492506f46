/*
 * Plays short 16-bit PCM samples from raw resources of a fixed external application package on two
 * decks of six channels each, mixing them into interleaved stereo float buffers. load() reads the
 * JSON sample and group index, restores each channel's sample id and mode from DiscDjHelper.prefs,
 * and starts a LoaderThread that opens streams for the samples in use. triggerChannel() starts,
 * restarts or asks channels to stop. renderGroup() pulls each playing sample's next chunk from its
 * stream with readChunk() and mixes it. The rendering flag and the shared LOCK keep mixing from
 * running while the loader opens or closes streams.
 */
package com.lannedor.audio;

import android.content.res.Resources;

import com.master.djsona.DiscDjHelper;
import com.master.djsona.Theme;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class SampleBank {
    /**
     * Static, so every SampleBank instance shares this one monitor for mixing and loading.
     */
    static final Object LOCK = new Object();
    /**
     * openStream compares the first bytes of each sample resource with these values and rejects
     * the resource on any mismatch.
     */
    private final int[] headerMagic = {68, 105, 115, 99, 68, 106};  // expected leading bytes of a sample resource
    Resources resources;
    private boolean loaded = false;
    boolean pending1 = false;
    boolean pending2 = false;
    int bufferSize = 0;
    /**
     * Fade-out decrement per stereo frame: starting from 1, a stopping channel reaches silence
     * after about 100 frames.
     */
    double fadeStep = 1 / 100d;
    int half;
    /**
     * Direct buffer of the same length as byteArray, used to reinterpret the raw bytes as 16-bit
     * values in readChunk.
     */
    ByteBuffer byteBuffer = null;
    byte[] byteArray = null;
    public ArrayList<Sample> samples = new ArrayList<>();
    public ArrayList<SampleGroup> sampleGroups = new ArrayList<>();
    public Channel[] channels1 = new Channel[6];
    public Channel[] channels2 = new Channel[6];
    float[] mixBuffer1;
    float[] mixBuffer2;
    public float volume1;
    public float volume2;
    /**
     * True while a LoaderThread is opening or closing streams; renderGroup returns null while it
     * is set.
     */
    volatile boolean rendering = false;
    LoaderThread loaderThread = null;

    /**
     * bufSize is the float count of each mix buffer, which holds interleaved left and right
     * values, so bufSize 1024 means 512 stereo frames; byteArray gets 2 bytes per value.
     */
    public SampleBank(int bufSize) {
        channels1[0] = new Channel(0);
        channels1[1] = new Channel(1);
        channels1[2] = new Channel(2);
        channels1[3] = new Channel(3);
        channels1[4] = new Channel(4);
        channels1[5] = new Channel(5);
        channels2[0] = new Channel(0);
        channels2[1] = new Channel(1);
        channels2[2] = new Channel(2);
        channels2[3] = new Channel(3);
        channels2[4] = new Channel(4);
        channels2[5] = new Channel(5);
        mixBuffer1 = new float[bufSize];
        mixBuffer2 = new float[bufSize];
        half = bufSize / 2;
        bufferSize = bufSize;
        byteArray = new byte[bufSize * 2];
        byteBuffer = ByteBuffer.allocateDirect(byteArray.length);
    }

    /**
     * Runs once per instance. The order matters: assignSamples sets each channel's mode from its
     * sample, and only afterwards are the stored modes applied, where a stored 0 keeps the
     * sample's mode.
     */
    public void load() {
        if (!loaded) {
            loadIndex();
            if (DiscDjHelper.prefs.contains("s1i")) {
                String arr = DiscDjHelper.prefs.getString("s1i", null);
                // Without this stored list, channel i keeps the sample id i set by its
                // constructor.
                int[] si = parseIntList(arr, channels1.length);
                for (int i = 0; i < channels1.length; i++) {
                    channels1[i].index = si[i];
                }
            }
            if (DiscDjHelper.prefs.contains("s2i")) {
                String arr = DiscDjHelper.prefs.getString("s2i", null);
                int[] si = parseIntList(arr, channels2.length);
                for (int i = 0; i < channels1.length; i++) {
                    channels2[i].index = si[i];
                }
            }
            assignSamples(0);
            assignSamples(1);
            int[] s1m = parseIntList(DiscDjHelper.prefs.getString("s1m", null), channels1.length);
            int[] s2m = parseIntList(DiscDjHelper.prefs.getString("s2m", null), channels2.length);
            for (int i = 0; i < channels1.length; i++) {
                if (s1m[i] != 0) {
                    channels1[i].mode = s1m[i];
                }
                if (s2m[i] != 0) {
                    channels2[i].mode = s2m[i];
                }
            }
            // Called after the samples are assigned because it marks only assigned samples as
            // needed.
            startLoader();
            volume1 = DiscDjHelper.prefs.getFloat("s1v", 0.5f);
            volume2 = DiscDjHelper.prefs.getFloat("s2v", 0.5f);
            loaded = true;
        }
    }

    /**
     * An active channel in mode 1 restarts from its first value, and one in mode 2 or 3 gets a
     * stop request that renderGroup turns into a fade. An idle channel starts from position 0. The
     * pending flag tells the caller that this deck has audio to pull; renderGroup clears it again
     * once nothing is left to play.
     */
    public void triggerChannel(int deck, int channel) {
        if (deck == 0) {
            if (channels1[channel].active) {
                switch (channels1[channel].mode) {
                    case 1:
                        channels1[channel].position = 0;
                        channels1[channel].stopRequested = false;
                        break;
                    case 2:
                    case 3:
                        channels1[channel].stopRequested = true;
                        break;
                }
            } else if (channels1[channel].sample != null) {
                channels1[channel].position = 0;
                channels1[channel].stopRequested = false;
                channels1[channel].active = true;
            }
            pending1 = true;
        } else {
            if (channels2[channel].active) {
                switch (channels2[channel].mode) {
                    case 1:
                        channels2[channel].position = 0;
                        channels2[channel].stopRequested = false;
                        break;
                    case 2:
                    case 3:
                        channels2[channel].stopRequested = true;
                        break;
                }
            } else {
                channels2[channel].position = 0;
                channels2[channel].active = true;
                channels2[channel].stopRequested = false;
            }
            pending2 = true;
        }
    }

    /**
     * Returns the deck's shared mix buffer, which is overwritten on the next call, or null while
     * loading or when no channel produced output. The flag is checked before and again inside
     * LOCK, so a call that arrives while the loader holds the lock returns null instead of mixing
     * half-opened samples.
     */
    public float[] renderGroup(int deck) {
        if (rendering) return null;
        synchronized (LOCK) {
        if (rendering) return null;
        boolean rendered = false;
        Channel[] channel = deck == 0 ? channels1 : channels2;
        float[] mixBuffer = deck == 0 ? mixBuffer1 : mixBuffer2;
        float volume = deck == 0 ? volume1 : volume2;
        for (int i = 0; i < (deck == 0 ? channels1.length : channels2.length); i++) {
            if (channel[i].active) {
                if (channel[i].sample == null) {
                    channel[i].active = false;
                    continue;
                }
                // Appends the next chunk from the stream to samplesData before this pass mixes
                // from it.
                channel[i].sample.readChunk();
                if (channel[i].sample.samplesData == null) {
                    channel[i].active = false;
                    continue;
                }
                // The buffer is cleared only when the first live channel is found, so a silent
                // pass skips the clear and returns null.
                if (!rendered) {
                    AudioEngine.clearArrayNative(mixBuffer, mixBuffer.length);
                    rendered = true;
                }
                Sample s = channel[i].sample;
                // A stopping channel fades linearly from full level, decreasing the level by
                // fadeStep after each frame mixed in this call.
                if (channel[i].stopRequested) {
                    double fadeAmount = 1;
                    // Mode 2 loops, so the fade wraps to the start of the sample and ends only
                    // when the level reaches zero.
                    if (channel[i].mode == 2) {
                        // A mono sample feeds the same value to the left and right slots, so one
                        // value is used per frame. A stereo sample uses two values per frame.
                        if (channel[i].sample.channels == 1) {
                            for (int j = 0; j < mixBuffer.length; j+=2) {
                                if (channel[i].position >= s.samplesData.length) {
                                    channel[i].position = 0;
                                }
                                mixBuffer[j] += s.samplesData[channel[i].position] * fadeAmount * volume;
                                mixBuffer[j + 1] += s.samplesData[channel[i].position] * fadeAmount * volume;
                                channel[i].position++;
                                fadeAmount -= fadeStep;
                                if (fadeAmount <= 0) {
                                    channel[i].active = false;
                                    channel[i].stopRequested = false;
                                    // Reports the channel's end so the deck can refresh its
                                    // display.
                                    DiscDjHelper.sendDeckCommand(deck);
                                    break;
                                }
                            }
                        } else {
                            for (int j = 0; j < mixBuffer.length; j+=2) {
                                if (channel[i].position >= s.samplesData.length) {
                                    channel[i].position = 0;
                                }
                                mixBuffer[j] += s.samplesData[channel[i].position++] * fadeAmount * volume;
                                mixBuffer[j + 1] += s.samplesData[channel[i].position++] * fadeAmount * volume;
                                fadeAmount -= fadeStep;
                                if (fadeAmount <= 0) {
                                    channel[i].active = false;
                                    channel[i].stopRequested = false;
                                    DiscDjHelper.sendDeckCommand(deck);
                                    break;
                                }
                            }
                        }
                    } else {
                        // A non-looping channel stops at whichever comes first, the fade's end or
                        // the sample's end, and it rewinds to 0.
                        if (channel[i].sample.channels == 1) {
                            for (int j = 0; j < mixBuffer.length; j+=2) {
                                if (channel[i].position >= s.samplesData.length || fadeAmount <= 0) {
                                    channel[i].active = false;
                                    channel[i].stopRequested = false;
                                    channel[i].position = 0;
                                    DiscDjHelper.sendDeckCommand(deck);
                                    break;
                                }
                                mixBuffer[j] += s.samplesData[channel[i].position] * fadeAmount * volume;
                                mixBuffer[j + 1] += s.samplesData[channel[i].position] * fadeAmount * volume;
                                channel[i].position++;
                                fadeAmount -= fadeStep;
                            }
                        } else {
                            for (int j = 0; j < mixBuffer.length; j+=2) {
                                if (channel[i].position >= s.samplesData.length || fadeAmount <= 0) {
                                    channel[i].active = false;
                                    channel[i].stopRequested = false;
                                    channel[i].position = 0;
                                    DiscDjHelper.sendDeckCommand(deck);
                                    break;
                                }
                                mixBuffer[j] += s.samplesData[channel[i].position++] * fadeAmount * volume;
                                mixBuffer[j + 1] += s.samplesData[channel[i].position++] * fadeAmount * volume;
                                fadeAmount -= fadeStep;
                            }
                        }
                    }
                } else if (channel[i].mode == 2) {
                    if (channel[i].sample.channels == 1) {
                        for (int j = 0; j < mixBuffer.length; j+=2) {
                            if (channel[i].position >= s.samplesData.length) {
                                channel[i].position = 0;
                            }
                            mixBuffer[j] += s.samplesData[channel[i].position] * volume;
                            mixBuffer[j + 1] += s.samplesData[channel[i].position] * volume;
                            channel[i].position++;
                        }
                    } else {
                        for (int j = 0; j < mixBuffer.length; j+=2) {
                            if (channel[i].position >= s.samplesData.length) {
                                channel[i].position = 0;
                            }
                            mixBuffer[j] += s.samplesData[channel[i].position++] * volume;
                            mixBuffer[j + 1] += s.samplesData[channel[i].position++] * volume;
                        }
                    }
                } else {
                    if (channel[i].sample.channels == 1) {
                        for (int j = 0; j < mixBuffer.length; j+=2) {
                            if (channel[i].position >= s.samplesData.length) {
                                channel[i].active = false;
                                channel[i].stopRequested = false;
                                channel[i].position = 0;
                                DiscDjHelper.sendDeckCommand(deck);
                                break;
                            }
                            mixBuffer[j] += s.samplesData[channel[i].position] * volume;
                            mixBuffer[j + 1] += s.samplesData[channel[i].position] * volume;
                            channel[i].position++;
                        }
                    } else {
                        // For stereo, each value read goes to the next slot, so left and right
                        // values alternate exactly as they are stored.
                        for (int j = 0; j < mixBuffer.length; j++) {
                            if (channel[i].position >= s.samplesData.length) {
                                channel[i].active = false;
                                channel[i].stopRequested = false;
                                channel[i].position = 0;
                                DiscDjHelper.sendDeckCommand(deck);
                                break;
                            }
                            mixBuffer[j] += s.samplesData[channel[i].position++] * volume;
                        }
                    }
                }
            }
        }
        // With no channel mixed, the pending flag is cleared and null is returned, which signals
        // silence.
        if (!rendered) {
            if (deck == 0) {
                pending1 = false;
            } else {
                pending2 = false;
            }
            mixBuffer = null;
        }
        return mixBuffer;
        }
    }

    /**
     * Links each channel to the first sample whose id equals the channel's index and copies that
     * sample's mode. A channel whose id matches no sample gets a null sample and keeps its old
     * mode.
     */
    public void assignSamples(int deck) {
        if (deck == 0) {
            for (int i = 0; i < channels1.length; i++) {
                channels1[i].sample = null;
                for (int j = 0; j < samples.size(); j++) {
                    Sample s = samples.get(j);
                    if (s.id == channels1[i].index) {
                        channels1[i].sample = s;
                        channels1[i].mode = s.mode;
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < channels2.length; i++) {
                channels2[i].sample = null;
                for (int j = 0; j < samples.size(); j++) {
                    Sample s = samples.get(j);
                    if (s.id == channels2[i].index) {
                        channels2[i].sample = s;
                        channels2[i].mode = s.mode;
                        break;
                    }
                }
            }
        }
    }

    /**
     * name stays "-" for an empty channel. index shows the channel's mode, or the sample's mode
     * when the channel mode is 0. selected reflects whether the channel is playing.
     */
    public Theme.NamedIndex[] getChannelStatus(int deck) {
        Theme.NamedIndex[] ret = new Theme.NamedIndex[channels1.length];
        if (deck == 0) {
            for (int i = 0; i < channels1.length; i++) {
                ret[i] = new Theme.NamedIndex("-", channels1[i].mode);
                if (channels1[i].sample != null) {
                    ret[i].name = channels1[i].sample.name;
                    if (ret[i].index == 0) ret[i].index = channels1[i].sample.mode;
                    ret[i].selected = channels1[i].active;
                }
            }
        } else {
            for (int i = 0; i < channels2.length; i++) {
                ret[i] = new Theme.NamedIndex("-", channels2[i].mode);
                if (channels2[i].sample != null) {
                    ret[i].name = channels2[i].sample.name;
                    if (ret[i].index == 0) ret[i].index = channels2[i].sample.mode;
                    ret[i].selected = channels2[i].active;
                }
            }
        }
        return ret;
    }

    public void unloadAll() {
        for (Sample s : samples) {
            s.unload();
        }
    }

    /**
     * Sets rendering before anything else so mixing stops at once. It marks exactly the samples
     * assigned to some channel as needed, tells any previous loader it has been superseded, and
     * starts a new one.
     */
    public void startLoader() {
        rendering = true;
        for (Sample s : samples) {
            s.needed = false;
        }
        for (int i = 0; i < channels1.length; i++) {
            if (channels1[i].sample != null) {
                channels1[i].sample.needed = true;
            }
            if (channels2[i].sample != null) {
                channels2[i].sample.needed = true;
            }
        }
        if (loaderThread != null) {
            // A superseded thread still finishes its pass but will not clear rendering, so an
            // older loader cannot restart mixing while a newer one is working.
            loaderThread.running = false;
        }
        loaderThread = new LoaderThread();
        loaderThread.start();
    }

    /**
     * Under LOCK, opens a stream and allocates a data array for each needed sample and releases
     * every other sample. Rendering is cleared only if this thread was not superseded in the
     * meantime.
     */
    class LoaderThread extends Thread {
        public volatile boolean running = true;
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            rendering = true;
            synchronized (LOCK) {
                for (int i = 0; i < samples.size(); i++) {
                    Sample s = samples.get(i);
                    if (s.needed) {
                        s.ensureLoaded();
                    } else {
                        s.unload();
                    }
                }
            }
            if (running) {
                rendering = false;
            }
            running = false;
        }
    }

    /**
     * Returns exactly n ints. Missing entries and entries that fail to parse become 0, so "3,7,x"
     * with n 6 gives [3,7,0,0,0,0]. A null string gives all zeros.
     */
    private int[] parseIntList(String arr, int n) {
        int[] si = new int[n];
        for (int i = 0; i < si.length; i++) {
            si[i] = 0;
        }
        if (arr != null) {
            String[] s = arr.split(",");
            for (int i = 0; i < si.length && i < s.length; i++) {
                try {
                    si[i] = Integer.parseInt(s[i]);
                } catch (Exception ignored) {
                    si[i] = 0;
                }
            }
        }
        return si;
    }

    /**
     * Reads two JSON arrays from the external package's raw resources. The first is the samples
     * list, whose objects carry id, name, res, size and optionally channels and mode. The second
     * is the groups list, whose objects carry name and a comma-separated sampleids string that
     * defaults to "0,1,2,3".
     */
    private void loadIndex() {
        // This local hides the field and only records whether both lists were read.
        boolean loaded = false;
        InputStream in_s = null;
        InputStream groupsIn = null;
        try {
            samples.clear();
            resources = DiscDjHelper.appContext.getPackageManager().getResourcesForApplication("com.gameg.samplerdd");
            int id = getRawResourceId(resources, "com.gameg.samplerdd", "sampleslist");
            in_s = resources.openRawResource(id);
            BufferedReader br = new BufferedReader(new InputStreamReader(in_s));
            String line;
            StringBuilder s = new StringBuilder();
            while ((line = br.readLine()) != null) {
                s.append(line);
            }
            JSONArray json = new JSONArray(s.toString());
            for (int i = 0; i < json.length(); i++) {
                JSONObject j = json.getJSONObject(i);
                samples.add(new Sample(j));
            }
            sampleGroups.clear();
            int groupsId = getRawResourceId(resources, "com.gameg.samplerdd", "samplegroups");
            groupsIn = resources.openRawResource(groupsId);
            BufferedReader groupsReader = new BufferedReader(new InputStreamReader(groupsIn));
            s = new StringBuilder();
            while ((line = groupsReader.readLine()) != null) {
                s.append(line);
            }
            json = new JSONArray(s.toString());
            for (int i = 0; i < json.length(); i++) {
                JSONObject j = json.getJSONObject(i);
                String[] arr = j.optString("sampleids", "0,1,2,3").split(",");
                int[] intArr = new int[arr.length];
                for (int k = 0; k < intArr.length; k++) {
                    intArr[k] = Integer.parseInt(arr[k]);
                }
                sampleGroups.add(new SampleGroup(j.getString("name"), intArr));
            }
            loaded = true;
            br.close();
            groupsReader.close();
            in_s.close();
            groupsIn.close();
        } catch (Exception e) {
            // Dropping resources makes openStream return null for every sample, so no sample can
            // be loaded after a failed index read.
            if (!loaded) resources = null;
            e.printStackTrace();
        } finally {
            // Streams are closed again here to cover the exception path. Closing quietly ignores
            // the second close on the success path.
            closeQuietly(in_s);
            closeQuietly(groupsIn);
        }
    }

    private void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * getIdentifier returns 0 when the resource does not exist; openStream checks for that value.
     */
    public int getRawResourceId(Resources resources, String packageName, String name) {
        return resources.getIdentifier(packageName + ":raw/" + name, "raw", packageName);
    }

    public class SampleGroup {
        public int[] sampleIds;
        public String name;

        public SampleGroup(String name, int[] ids) {
            this.name = name;
            sampleIds = ids;
        }
    }

    /**
     * Holds one sample's index entry and its playback data. samplesData is allocated up front, but
     * it is filled gradually by readChunk as rendering proceeds, and the stream stays open until
     * it is exhausted.
     */
    public class Sample {
        public int id;
        public String name;
        public String res;
        public int channels;
        public int mode;
        /**
         * Count of 16-bit values in the resource, covering both channels for stereo.
         */
        public int frames;
        private int readPos = 0;
        public float[] samplesData = null;
        public boolean needed = false;
        InputStream stream = null;

        public Sample(JSONObject j) throws JSONException {
            parseFields(j);
        }

        /**
         * Does nothing when the data array already exists. Otherwise it discards any leftover
         * stream, opens a new one and allocates an array for frames values, which stays empty
         * until readChunk runs.
         */
        public void ensureLoaded() {
            if (samplesData == null) {
                if (stream != null) {
                    unload();
                }
                stream = openStream();
                if (stream != null) {
                    samplesData = new float[frames];
                    readPos = 0;
                }
            }
        }

        /**
         * Closing under the stream's monitor keeps it from being closed in the middle of a read in
         * readChunk.
         */
        public void unload() {
            if (stream != null) {
                synchronized (stream) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                stream = null;
            }
            samplesData = null;
            readPos = 0;
        }

        /**
         * Reads up to bufferSize times channels bytes. ByteBuffer uses big-endian order by
         * default, so each byte pair becomes one short, which is scaled by 1/32767 into about -1
         * to 1. For example, 2048 bytes read give 1024 values appended at readPos. A read of 0 or
         * -1 bytes means the stream is exhausted: the stream is closed and the data already read
         * is kept.
         */
        public void readChunk() {
            if (stream != null) {
                try {
                    int bytes;
                    synchronized (stream) {
                        bytes = stream.read(byteArray, 0, bufferSize * channels);
                    }
                    ((Buffer) byteBuffer).position(0);
                    byteBuffer.put(byteArray);
                    ((Buffer) byteBuffer).position(0);
                    int remaining = bytes / 2;
                    if (remaining > 0) {
                        ShortBuffer sb = byteBuffer.asShortBuffer();
                        for (int i = 0; i < remaining; i++) {
                            samplesData[readPos] = (float) sb.get() * (1 / 32767f);
                            readPos++;
                        }
                    } else {
                        try {
                            stream.close();
                        } catch (Exception ignored) {
                        }
                        stream = null;
                    }
                } catch (Exception e) {
                    samplesData = null;
                    readPos = 0;
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                    stream = null;
                }
            }
        }

        /**
         * Returns a stream positioned just after the 12-byte header: the magic bytes plus 6
         * skipped bytes. A missing resource, an open failure or a wrong magic byte all yield null.
         */
        private InputStream openStream() {
            InputStream stream;
            if (resources != null) {
                int resId = getRawResourceId(resources, "com.gameg.samplerdd", res);
                if (resId != 0) {
                    try {
                        stream = resources.openRawResource(resId);
                    } catch (Exception ignored) {
                        return null;
                    }
                    try {
                        for (int i = 0; i < headerMagic.length; i++) {
                            if (stream.read() != headerMagic[i]) {
                                stream.close();
                                return null;
                            }
                        }
                        // skip the remaining header bytes
                        for (int i = 0; i < 6; i++) {
                            stream.read();
                        }
                        return stream;
                    } catch (Exception ignored) {
                    }
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        public void parseFields(JSONObject j) throws JSONException {
            id = j.getInt("id");
            name = j.getString("name");
            res = j.getString("res");
            channels = j.optInt("channels", 1);
            mode = j.optInt("mode", 1);
            // Subtracts the 12 header bytes and divides by 2 bytes per value, so a size of 44112
            // gives 22050 values.
            frames = (j.getInt("size") - 12) / 2;
        }
    }

    /**
     * index is the id of the sample to assign, not the channel's slot. Mode 0 means no mode is
     * set, and getChannelStatus then falls back to the sample's mode.
     */
    public class Channel {
        public Sample sample = null;
        public int mode = 0;
        public int index;
        int position = 0;
        boolean active = false;
        boolean stopRequested = false;

        public Channel(int index) {
            this.index = index;
        }

        /**
         * Clears the sample, mode and playback state but keeps index, so a later assignSamples
         * call can relink the same sample id.
         */
        public void reset() {
            sample = null;
            mode = 0;
            position = 0;
            active = false;
            stopRequested = false;
        }
    }
}
