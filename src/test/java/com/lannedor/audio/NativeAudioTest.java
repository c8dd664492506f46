/*
 * Exercises the native audio wrappers end to end on synthetic signals. Sines and click tracks are
 * built in Java and written as WAV files, some with ID3 tags. They are then decoded, analysed,
 * processed by decks and effects, recorded and read for tags, and checked against the known input.
 * Every helper uses interleaved stereo floats at 44100 Hz, frame i holding left at 2i and right at
 * 2i+1. The native libraries are loaded once in class setup before any test runs.
 */
package com.lannedor.audio;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The JNI wrappers of com.lannedor.audio on the native library built from stubs/native. */
public class NativeAudioTest {
	/**
	 * Each test gets a fresh directory for its WAV and recording files.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass public static void loadLibraries() throws IOException {
		// The same loads as DiscDjPlayer's static block, from copies under their own names: a library
		// file binds to one class loader, and the service's Robolectric tests load the originals.
		File dir = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]);
		for (String lib : new String[] { "avutil.56.7.100", "swresample.3.0.101", "avcodec.58.9.100", "avformat.58.3.100",
				"avfilter.7.11.101", "avdevice.58.0.100", "tag", "ndk1" }) {
			File copy = File.createTempFile(lib, ".so");
			// The temporary copy is removed when the JVM exits, while the library stays loaded
			// until then.
			copy.deleteOnExit();
			// mapLibraryName turns a bare name into the platform file name, such as libtag.so on
			// Linux, looked up in the first java.library.path entry.
			Files.copy(new File(dir, System.mapLibraryName(lib)).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.load(copy.getPath());
		}
	}

	/**
	 * Left is a 0.5-amplitude sine and right is minus half of it, so swapped or mixed channels
	 * would show. For example, at 441 Hz, frame 25 has phase π/2, giving left 0.5 and right -0.25.
	 */
	static float[] sine(double hz, int frames) {
		float[] s = new float[frames * 2];
		for (int i = 0; i < frames; i++) {
			s[2 * i] = (float) (.5 * Math.sin(2 * Math.PI * hz * i / 44100));
			s[2 * i + 1] = -s[2 * i] / 2;
		}
		return s;
	}

	/** A 44.1 kHz stereo 16-bit WAV, with an "id3 " chunk when tags are given. */
	File wav(float[] s, byte[] id3) throws IOException {
		// For example, a 31-byte tag adds 8 + 32 = 40 bytes.
		int extra = id3 == null ? 0 : 8 + (id3.length + 1) / 2 * 2;   // chunks are padded to even sizes
		ByteBuffer b = ByteBuffer.allocate(44 + extra + s.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its 8-byte header: 4 for WAVE, 24 for the fmt
		// chunk, extra, 8 for the data header, then the data. The fmt fields are PCM, 2 channels,
		// 44100 Hz, byte rate 44100·4, block align 4 and 16 bits.
		b.put("RIFF".getBytes()).putInt(36 + extra + s.length * 2).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16);
		// The chunk size records the unpadded length, and position() jumps to the padded end,
		// leaving any pad byte zero.
		if (id3 != null) b.put("id3 ".getBytes()).putInt(id3.length).put(id3).position(44 + extra - 8);
		b.put("data".getBytes()).putInt(s.length * 2);
		// Samples in -1..1 scale by 32767, so 0.5 becomes 16383.5, which rounds to 16384.
		for (float v : s) b.putShort((short) Math.round(v * 32767));
		File f = tmp.newFile();
		try (FileOutputStream o = new FileOutputStream(f)) { o.write(b.array()); }
		return f;
	}

	/** An ID3v2.3 tag of text frames, given as id, value pairs. */
	static byte[] id3(String... kv) {
		// The whole tag must fit in 1024 bytes, or put throws BufferOverflowException.
		ByteBuffer b = ByteBuffer.allocate(1024);
		// The 10-byte header is ID3, version 3.0, no flags, and a size placeholder that is patched
		// after the frames.
		b.put("ID3".getBytes()).put((byte) 3).put((byte) 0).put((byte) 0).putInt(0);
		for (int i = 0; i < kv.length; i += 2) {
			byte[] v = kv[i + 1].getBytes(StandardCharsets.ISO_8859_1);
			// Each frame is a 4-byte id, a size covering the encoding byte plus the text, two zero
			// flag bytes, encoding 0 (ISO-8859-1), and the text without a terminator.
			b.put(kv[i].getBytes()).putInt(v.length + 1).putShort((short) 0).put((byte) 0).put(v);
		}
		int size = b.position() - 10;
		// ID3v2 sizes are synchsafe, seven bits per byte with the high byte first, so a size of
		// 200 is stored as 0, 0, 1, 72.
		b.put(6, (byte) (size >> 21 & 127)).put(7, (byte) (size >> 14 & 127)).put(8, (byte) (size >> 7 & 127)).put(9, (byte) (size & 127));
		byte[] out = new byte[b.position()];
		b.rewind();
		b.get(out);
		return out;
	}

	/**
	 * Reads stream 0 to its end, calling readSamplesPartial whenever the extractor reports a
	 * partially decoded block, and joins the blocks. A null block ends the loop, and the extractor
	 * must then report that it has finished.
	 */
	static float[] decodeAll(FFMediaExtractor e) {
		float[] all = new float[0];
		float[] s;
		while ((s = e.isPartiallyDecoded() ? e.readSamplesPartial(0) : e.readSamples(0)) != null) {
			// Pts counts frames, so each block must start at the number of frames already joined,
			// which catches any gap or overlap.
			assertEquals("blocks follow each other", all.length / 2, e.getCurrentPts(0), 0);
			float[] joined = java.util.Arrays.copyOf(all, all.length + s.length);
			System.arraycopy(s, 0, joined, all.length, s.length);
			all = joined;
		}
		assertTrue(e.isFinishedReading());
		return all;
	}

	/** Frequency of the left channel from its rising zero crossings, over frames from..end. */
	static double frequency(float[] s, int from) {
		// Periods are counted between the first and last rising crossings. At 441 Hz the crossings
		// are 100 frames apart, so n periods over 100n frames give 441. With fewer than two
		// crossings the result is 0.0/0, which is NaN.
		int first = -1, last = -1, n = 0;
		for (int i = from + 1; i < s.length / 2; i++)
			if (s[2 * i - 2] < 0 && s[2 * i] >= 0) {
				if (first < 0) first = i; else n++;
				last = i;
			}
		return n * 44100.0 / (last - first);
	}

	/** Energy of the left channel at hz (Goertzel). */
	static double energy(float[] s, double hz) {
		// Goertzel recurrence with k = 2cos(ω). The final power is a² + b² − k·a·b and is only
		// compared between runs.
		double k = 2 * Math.cos(2 * Math.PI * hz / 44100), a = 0, b = 0;
		for (int i = 0; i < s.length / 2; i++) { double c = s[2 * i] + k * a - b; b = a; a = c; }
		return a * a + b * b - k * a * b;
	}

	/** Runs a deck over src at the given rate, for `passes` passes of 512 frames, as the mix loop does. */
	static float[] play(DeckJni deck, float[] src, double rate, int passes) {
		// Each pass feeds (int)(rate·512) frames of input, so at 1.25 that is 640 frames, n = 1280
		// floats. src must hold passes·n floats or arraycopy throws.
		int n = (int) (rate * 512.0) * 2, pos = 0;
		float[] out = new float[passes * 1024], buf = new float[n], hop = new float[1024];
		for (int p = 0; p < passes; p++, pos += n) {
			System.arraycopy(src, pos, buf, 0, n);
			// The fourth argument is false only on the first pass, and every pass yields 512
			// frames.
			deck.process(buf, n, hop, p > 0, rate);
			System.arraycopy(hop, 0, out, p * 1024, 1024);
		}
		return out;
	}

	@Test public void decodesWholeFileWithItsLengthAndSamples() throws IOException {
		float[] src = sine(440, 44100 * 2 + 300);
		FFMediaExtractor e = new FFMediaExtractor(0, 0);
		e.setDataSource(wav(src, null).getPath());
		// Duration pts are frames: 2·44100 + 300 = 88500.
		assertEquals(88500, e.getDurationPts());
		assertEquals(88500 / 44100.0, e.getDuration(), 1e-3);
		assertEquals(1 / 44100.0, e.getPtsToSec(), 1e-12);
		float[] s = e.readSamples(0);
		float[] avg = e.readAverage();
		// The envelope has one value per 100 samples, rounded up.
		assertEquals((s.length + 99) / 100, avg.length);
		assertEquals(.5, avg[1], 1e-3);   // the envelope holds the peak of each 100 samples
		// Rewinds to the start, since readSamples has already consumed the first block.
		e.seekToPtsBack(0, 0);
		float[] all = decodeAll(e);
		assertEquals(src.length, all.length);
		for (int i = 0; i < src.length; i++) assertEquals(src[i], all[i], 1e-4);
		e.release();
	}

	@Test public void seekLandsWhereAsked() throws IOException {
		float[] src = sine(300, 44100);
		FFMediaExtractor e = new FFMediaExtractor(1, 0);
		e.setDataSource(wav(src, null).getPath());
		e.seekToPtsBack(30000, 0);   // at or before
		float[] s = e.readSamples(1);
		int start = (int) e.getCurrentPts(1);
		assertTrue(start <= 30000 && start + s.length / 2 > 30000);
		// Frame 30000 sits at offset 2·(30000 − start) in the block, and its left sample is
		// src[60000].
		assertEquals(src[60000], s[2 * (30000 - start)], 1e-4);
		e.seekToPts(30000, 0);   // at or after
		s = e.readSamples(0);
		start = (int) e.getCurrentPts(0);
		assertTrue(start >= 30000 && start < 30000 + e.getApproxFrameDuration());
		// s[1] is the right sample of frame start.
		assertEquals(src[2 * start + 1], s[1], 1e-4);
		// 50000 lies past the file's 44100 frames.
		e.seekToPts(50000, 0);   // past the end: nothing more to read
		assertNull(e.readSamples(0));
		assertTrue(e.isFinishedReading());
		e.release();
	}

	@Test(expected = IOException.class) public void badPathThrows() throws IOException {
		new FFMediaExtractor(2, 1).setDataSource(new File(tmp.getRoot(), "missing.mp3").getPath());
	}

	@Test public void rateConsumesMoreInputAndKeyLockKeepsPitch() {
		float[] src = sine(441, 44100);
		DeckJni deck = new DeckJni(0, 1024, 512);
		// At rate 1 the first 2048 frames come out equal to the input.
		assertArrayEquals(java.util.Arrays.copyOf(src, 4096), java.util.Arrays.copyOf(play(deck, src, 1, 4), 4096), 0);
		// At 1.25, 640 input frames make each 512-frame pass: the pitch rises with them...
		assertEquals(551, frequency(play(deck, src, 1.25, 40), 10240), 3);
		// ...unless key lock holds it.
		deck.setKeyLocked(true);
		assertEquals(441, frequency(play(deck, src, 1.25, 40), 10240), 3);
		deck.setPitchShift(12);
		// A 12-semitone shift is an octave, so 441 doubles to 882, with a wider tolerance.
		assertEquals(882, frequency(play(deck, src, 1.25, 40), 10240), 6);
		deck.dispose();
	}

	@Test public void eqCutLowersThatBandOnly() {
		// One low tone and one high tone, so a low-band cut can be told apart from a change to the
		// high band.
		float[] src = sine(80, 44100), high = sine(3000, 44100);
		for (int i = 0; i < src.length; i++) src[i] += high[i];
		DeckJni deck = new DeckJni(1, 1024, 512);
		float[] flat = play(deck, src, 1, 40);
		deck.setEqualizer3BandGain(0, -24);
		float[] cut = play(deck, src, 1, 40);
		assertTrue(energy(cut, 80) < energy(flat, 80) / 50);
		assertEquals(1, energy(cut, 3000) / energy(flat, 3000), .2);
		deck.setEqualizer3BandGain(0, 0);
		deck.setEqualizer10BandGain(9, -12);   // 16 kHz: off until the 10-band EQ is enabled
		// Exact equality shows that a gain on a disabled 10-band EQ changes nothing.
		assertArrayEquals(flat, play(deck, src, 1, 40), 0);
		deck.setEqualizer10BandGain(6, -12);   // 2 kHz
		deck.setEqualizer10BandEnabled(true);
		assertTrue(energy(play(deck, src, 1, 40), 3000) < energy(flat, 3000) / 2);
		deck.setEqualizer10BandEnabled(false);
		deck.setLowHighPassPercent(60);       // high-pass
		assertTrue(energy(play(deck, src, 1, 40), 80) < energy(flat, 80) / 50);
		deck.dispose();
	}

	@Test public void effectChangesSignalOnlyWhenEnabled() {
		float[] src = sine(200, 44100);
		DeckJni deck = new DeckJni(2, 1024, 512);
		SoundEffectsJni fx = new SoundEffectsJni(2, 0, 44100, 2);
		fx.selectEffect(3);
		fx.setEffectVolume(.5, 1);
		assertEquals("Cutter", fx.getCurrentEffectName());
		float[] plain = play(deck, src, 1, 20);
		// Before setEnabled the selected effect leaves the signal unchanged.
		assertArrayEquals(java.util.Arrays.copyOf(src, plain.length), plain, 0);
		fx.setEnabled(true);
		float[] cut = play(deck, src, 1, 20);
		assertTrue(energy(cut, 200) < energy(plain, 200) * .8);
		fx.selectEffect(0);   // Delay adds an echo instead
		assertFalse(java.util.Arrays.equals(plain, play(deck, src, 1, 20)));
		fx.setEnabled(false);
		assertArrayEquals(plain, play(deck, src, 1, 20), 0);
		fx.dispose();
		deck.dispose();
	}

	@Test public void analyserFindsBpmOfClickTrack() throws IOException {
		float[] src = new float[44100 * 30 * 2];
		// A 30-second track with a 200-frame decaying click every 0.5 s.
		for (double t = .1; t < 30; t += .5)   // 120 BPM, first beat at 100 ms
			for (int i = 0; i < 200; i++) src[2 * (int) (t * 44100) + 2 * i] = src[2 * (int) (t * 44100) + 2 * i + 1] = (float) (.8 * Math.exp(-i / 40.0));
		FFMediaExtractor e = new FFMediaExtractor(2, 1);
		e.setDataSource(wav(src, null).getPath());
		SuperpoweredAnalyser a = new SuperpoweredAnalyser(e.getDuration(), 0, 8);
		float[] s;
		while (!e.isFinishedReading())
			if ((s = e.readSamples(0)) != null) a.processSamples(s, s.length, e.getCurrentPosition());
		a.calculateResults();
		assertEquals(120, a.getBPM(), .2);
		// The offset from the true first beat is taken modulo the 500 ms beat, with +1000 keeping
		// it non-negative. A start of 95 ms gives 995 % 500 = 495, which passes as 5 ms early.
		double phase = (a.getBeatStartMs() - 100 + 1000) % 500;
		assertTrue("beat start " + a.getBeatStartMs(), phase < 20 || phase > 480);
		assertEquals(600, a.getWaveForm().length);
		assertTrue(a.getLoudness() < 0 && a.getGain() > 1);
		a.dispose();
	}

	@Test public void analyserFindsKeyOfChord() {
		SuperpoweredAnalyser a = new SuperpoweredAnalyser(10, 0, 8);
		// 441000 frames are 10 seconds, the duration given to the analyser.
		float[] s = sine(185, 441000), c = sine(220, 441000), e = sine(277.18, 441000);   // F# A C#
		for (int i = 0; i < s.length; i++) s[i] += c[i] + e[i];
		a.processSamples(s, s.length, 0);
		a.calculateResults();
		assertEquals(21, a.getKey());   // "F#m" in DiscDjHelper.KEY_NAMES
		a.dispose();
	}

	@Test public void recorderWritesFilesThatDecodeBack() throws IOException {
		for (int format = 0; format < 2; format++) {
			File f = new File(tmp.getRoot(), format == 0 ? "rec.m4a" : "rec.wav");
			FFAudioRecorder r = new FFAudioRecorder(0);
			// A positive return means recording started.
			assertTrue(r.startRecording(512, f.getPath(), 44100, format, 128) > 0);
			float[] src = sine(440, 512 * 200);
			for (int p = 0; p < 200; p++) {
				// Each hop is 512 frames, which is 1024 floats.
				float[] hop = java.util.Arrays.copyOfRange(src, p * 1024, p * 1024 + 1024);
				short[] shorts = new short[1024];
				for (int i = 0; i < 1024; i++) shorts[i] = (short) Math.round(hop[i] * 32767);
				// The m4a run feeds floats, and the wav run feeds the same samples scaled to
				// 16-bit.
				assertTrue(format == 0 ? r.writeSamplesFloat(hop) : r.writeSamples(shorts));
			}
			r.stopRecording();
			r.release();
			FFMediaExtractor e = new FFMediaExtractor(0, 0);
			e.setDataSource(f.getPath());
			// 200·512 = 102400 frames ≈ 2.32 s, within 50 ms.
			assertEquals(512 * 200 / 44100.0, e.getDuration(), .05);
			float[] back = decodeAll(e);
			assertEquals(440, frequency(back, 4096), 2);
			e.release();
		}
	}

	@Test public void tagsWrittenIntoFileAreReadBack() throws IOException {
		File f = wav(sine(440, 44100 * 3), id3("TIT2", "Song", "TPE1", "Band", "TALB", "Record", "TCON", "House",
				"TCOM", "Writer", "TBPM", "124.5", "TKEY", "Am", "TYER", "2019", "TRCK", "3/12"));
		TagEditor t = new TagEditor(f.getPath(), 0);
		assertTrue(t.valid);
		assertEquals("Song", t.getTitle());
		assertEquals("Band", t.getArtist());
		assertEquals("Record", t.getAlbum());
		assertEquals("House", t.getGenre());
		assertEquals("Writer", t.getComposer());
		assertEquals(124.5f, t.getBpm(), 0);
		assertEquals("Am", t.getKey());
		assertEquals(2019, t.getYear());
		assertEquals(3, t.getTrack());
		// Duration reads as 3 whole seconds for 3·44100 frames.
		assertEquals(3, t.getDuration());
		// The same handle opens the next file afresh: no tags left over.
		assertTrue(t.open(wav(sine(440, 4410), null).getPath()));
		assertNull(t.getTitle());
		assertEquals(0, t.getBpm(), 0);
		// A BPM tag that is no plain number reads as none.
		assertTrue(t.open(wav(sine(440, 4410), id3("TBPM", "128 BPM")).getPath()));
		assertEquals(0, t.getBpm(), 0);
		// open returns false for a missing file instead of throwing.
		assertFalse(t.open(new File(tmp.getRoot(), "missing.mp3").getPath()));
	}
}
