// Stand-in for the app's native audio library (libndk1.so): the per-deck processing of DeckJni
// (time stretch and resample, key lock and pitch shift through SoundTouch, RBJ biquad EQs and
// low/high-pass, gain, fade-out), the SoundEffectsJni effects that it applies by the same handle
// (Delay, Flanger, Vibrato, Cutter), and AudioEngine's mix, limiter and output conversion.
#include "ndk1.h"
#include <SoundTouch.h>
#include <algorithm>
#include <cmath>
#include <vector>

static const int HOP = 512;   // frames each deck delivers per pass

struct Biquad {
	enum { PEAK, LOWSHELF, HIGHSHELF, LOWPASS, HIGHPASS };
	double b0 = 1, b1 = 0, b2 = 0, a1 = 0, a2 = 0, z1[2] = {0, 0}, z2[2] = {0, 0};

	// Robert Bristow-Johnson's cookbook formulas.
	void set(int type, double f, double q, double db) {
		double A = std::pow(10, db / 40), w = 2 * M_PI * f / RATE, cs = std::cos(w), al = std::sin(w) / (2 * q), sa = 2 * std::sqrt(A) * al;
		double n0, n1, n2, d0, d1, d2;
		switch (type) {
		case PEAK: n0 = 1 + al * A; n1 = -2 * cs; n2 = 1 - al * A; d0 = 1 + al / A; d1 = -2 * cs; d2 = 1 - al / A; break;
		case LOWSHELF:
			n0 = A * ((A + 1) - (A - 1) * cs + sa); n1 = 2 * A * ((A - 1) - (A + 1) * cs); n2 = A * ((A + 1) - (A - 1) * cs - sa);
			d0 = (A + 1) + (A - 1) * cs + sa; d1 = -2 * ((A - 1) + (A + 1) * cs); d2 = (A + 1) + (A - 1) * cs - sa; break;
		case HIGHSHELF:
			n0 = A * ((A + 1) + (A - 1) * cs + sa); n1 = -2 * A * ((A - 1) + (A + 1) * cs); n2 = A * ((A + 1) + (A - 1) * cs - sa);
			d0 = (A + 1) - (A - 1) * cs + sa; d1 = 2 * ((A - 1) - (A + 1) * cs); d2 = (A + 1) - (A - 1) * cs - sa; break;
		case LOWPASS: n0 = n2 = (1 - cs) / 2; n1 = 1 - cs; d0 = 1 + al; d1 = -2 * cs; d2 = 1 - al; break;
		default: n0 = n2 = (1 + cs) / 2; n1 = -(1 + cs); d0 = 1 + al; d1 = -2 * cs; d2 = 1 - al; break;
		}
		b0 = n0 / d0; b1 = n1 / d0; b2 = n2 / d0; a1 = d1 / d0; a2 = d2 / d0;
	}
	void run(float *buf, int frames) {
		for (int i = 0; i < frames * 2; i++) {
			int c = i & 1;
			double x = buf[i], y = b0 * x + z1[c];
			z1[c] = b1 * x - a1 * y + z2[c];
			z2[c] = b2 * x - a2 * y;
			buf[i] = (float) y;
		}
	}
};

struct Fx {
	int id = 0;
	bool on = false, fresh = true;
	double amount = .5, volume = .5, phase = 0, gate = 1;
	std::vector<float> ring = std::vector<float>(2 * RATE + 2 * 1024);   // one second of stereo
	int w = 0;

	float at(int c, double delay) {   // the sample `delay` frames back, interpolated
		int n = ring.size() / 2;
		double p = w - delay;
		while (p < 0) p += n;
		int i = (int) p;
		double f = p - i;
		return ring[2 * i + c] * (1 - f) + ring[2 * ((i + 1) % n) + c] * f;
	}

	void run(float *buf, int frames) {
		if (fresh) { std::fill(ring.begin(), ring.end(), 0.0f); fresh = false; }
		int n = ring.size() / 2;
		for (int j = 0; j < frames; j++) {
			double lfo;
			switch (id) {
			case 0: {   // Delay: 50 ms to 1 s with feedback, mixed in by volume
				double d = (.05 + .95 * amount) * RATE;
				for (int c = 0; c < 2; c++) {
					float x = buf[2 * j + c], y = at(c, d);
					ring[2 * w + c] = x + .45f * y;
					buf[2 * j + c] = x + volume * y;
				}
				break;
			}
			case 1:     // Flanger: a 0.5-5.5 ms delay swept at 0.25 Hz, with feedback
				lfo = .5 + .5 * std::sin(phase);
				phase += 2 * M_PI * .25 / RATE;
				for (int c = 0; c < 2; c++) {
					float x = buf[2 * j + c], y = at(c, RATE * (.0005 + .005 * amount * lfo));
					ring[2 * w + c] = x + .5f * y;
					buf[2 * j + c] = x + volume * y;
				}
				break;
			case 2:     // Vibrato: a delay around 5 ms swept at 5 Hz, so the pitch wobbles
				lfo = std::sin(phase);
				phase += 2 * M_PI * 5 / RATE;
				for (int c = 0; c < 2; c++) {
					float x = buf[2 * j + c];
					ring[2 * w + c] = x;
					buf[2 * j + c] = (1 - volume) * x + volume * at(c, RATE * (.005 + .004 * amount * lfo));
				}
				break;
			default: {  // Cutter: a square gate of 2-16 Hz, smoothed over a few ms
				phase += (2 + 14 * amount) / RATE;
				phase -= std::floor(phase);
				gate += ((phase < .5 ? 1 : 1 - volume) - gate) * .01;
				buf[2 * j] *= gate;
				buf[2 * j + 1] *= gate;
				break;
			}
			}
			if (++w >= n) w = 0;
		}
		if (phase > 2 * M_PI && id != 3) phase = std::fmod(phase, 2 * M_PI);
	}
};
static Fx fx[SLOTS];

static const double EQ10_HZ[10] = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

struct Deck {
	double eq3[3] = {0, 0, 0}, eq10[10] = {0}, pass = 0;
	bool eq10on = false, keyLock = false, dirty = true;
	int shift = 0;
	float gain = 1, prev[2] = {0, 0}, last[2] = {0, 0};
	Biquad b3[3], b10[10], filter;
	soundtouch::SoundTouch *st = nullptr;

	void update() {
		b3[0].set(Biquad::LOWSHELF, 250, .707, eq3[0]);
		b3[1].set(Biquad::PEAK, 1000, .7, eq3[1]);
		b3[2].set(Biquad::HIGHSHELF, 4000, .707, eq3[2]);
		for (int i = 0; i < 10; i++) b10[i].set(Biquad::PEAK, EQ10_HZ[i], 1.41, eq10[i]);
		// Below zero a low-pass closes from 20 kHz to 60 Hz; above zero a high-pass opens from 20 Hz to 8 kHz.
		double p = std::min(std::fabs(pass), 100.0) / 100;
		if (pass < 0) filter.set(Biquad::LOWPASS, 20000 * std::pow(60 / 20000.0, p), .707, 0);
		else filter.set(Biquad::HIGHPASS, 20 * std::pow(8000 / 20.0, p), .707, 0);
		dirty = false;
	}

	void stretcher() {
		if (!st) {
			st = new soundtouch::SoundTouch();
			st->setChannels(2);
			st->setSampleRate(RATE);
		}
	}

	void run(const float *in, int frames, float *out, bool contiguous) {
		double ratio = frames / (double) HOP;
		if (!contiguous) {
			prev[0] = in[0]; prev[1] = in[1];
			if (st) st->clear();
		}
		if (keyLock || shift) {
			// SoundTouch changes the tempo alone with key lock, or tempo and pitch together without;
			// either way the semitone shift is added.
			stretcher();
			st->setTempo(keyLock ? ratio : 1);
			st->setRate(keyLock ? 1 : ratio);
			st->setPitchSemiTones(shift);
			st->putSamples(in, frames);
			int ready = std::min<int>(st->numSamples(), HOP);
			std::fill(out, out + 2 * (HOP - ready), 0.0f);   // only while the stretcher fills up
			st->receiveSamples(out + 2 * (HOP - ready), ready);
		} else {
			// Linear resampling: output j lies at (j+1)*ratio-1 in the input, -1 being the last
			// frame of the previous pass. At ratio 1 the input passes unchanged.
			for (int j = 0; j < HOP; j++) {
				double p = (j + 1) * ratio - 1;
				int i = (int) std::floor(p);
				double f = p - i;
				for (int c = 0; c < 2; c++) {
					float a = i < 0 ? prev[c] : in[2 * std::min(i, frames - 1) + c];
					float b = in[2 * std::min(i + 1, frames - 1) + c];
					out[2 * j + c] = (float) (a + (b - a) * f);
				}
			}
			if (st) st->clear();
		}
		prev[0] = in[2 * frames - 2];
		prev[1] = in[2 * frames - 1];
	}

	void post(int h, float *out) {
		if (dirty) update();
		for (int i = 0; i < 3; i++) if (eq3[i] != 0) b3[i].run(out, HOP);
		if (eq10on) for (int i = 0; i < 10; i++) if (eq10[i] != 0) b10[i].run(out, HOP);
		if (pass != 0) filter.run(out, HOP);
		if (fx[h].on) fx[h].run(out, HOP);
		if (gain != 1) for (int i = 0; i < 2 * HOP; i++) out[i] *= gain;
		last[0] = out[2 * HOP - 2];
		last[1] = out[2 * HOP - 1];
	}
};
static Deck decks[SLOTS];

// DeckJni. initNative gets (handle, 1024, 512): a buffer length and the hop, which are fixed here.
J(void, DeckJni, initNative)(JNIEnv *, jobject, jint h, jint, jint) {
	Deck &d = decks[slot(h)];
	delete d.st;
	d = Deck();
}
J(void, DeckJni, disposeNative)(JNIEnv *, jobject, jint h) {
	Deck &d = decks[slot(h)];
	delete d.st;
	d.st = nullptr;
}
J(void, DeckJni, enableEqualizer10BandNative)(JNIEnv *, jobject, jint h, jboolean on) { decks[slot(h)].eq10on = on; }
J(jboolean, DeckJni, isEnabledEqualizer10BandNative)(JNIEnv *, jobject, jint h) { return decks[slot(h)].eq10on; }
// EQ gains are in dB (the presets give ±12 dB).
J(jdouble, DeckJni, getEqualizer10BandGainNative)(JNIEnv *, jobject, jint h, jint i) { return decks[slot(h)].eq10[(unsigned) i % 10]; }
J(void, DeckJni, setEqualizer10BandGainNative)(JNIEnv *, jobject, jint h, jint i, jdouble v) {
	decks[slot(h)].eq10[(unsigned) i % 10] = v;
	decks[slot(h)].dirty = true;
}
J(jdouble, DeckJni, getEqualizer3BandGainNative)(JNIEnv *, jobject, jint h, jint i) { return decks[slot(h)].eq3[(unsigned) i % 3]; }
J(void, DeckJni, setEqualizer3BandGainNative)(JNIEnv *, jobject, jint h, jint i, jdouble v) {
	decks[slot(h)].eq3[(unsigned) i % 3] = v;
	decks[slot(h)].dirty = true;
}
J(jdouble, DeckJni, getLowHighPassPercentNative)(JNIEnv *, jobject, jint h) { return decks[slot(h)].pass; }
J(void, DeckJni, setLowHighPassPercentNative)(JNIEnv *, jobject, jint h, jdouble v) {
	decks[slot(h)].pass = v;
	decks[slot(h)].dirty = true;
}
J(jboolean, DeckJni, isKeyLockedNative)(JNIEnv *, jobject, jint h) { return decks[slot(h)].keyLock; }
J(void, DeckJni, setKeyLockedNative)(JNIEnv *, jobject, jint h, jboolean on) { decks[slot(h)].keyLock = on; }
J(jint, DeckJni, getPitchShiftNative)(JNIEnv *, jobject, jint h) { return decks[slot(h)].shift; }
J(void, DeckJni, setPitchShiftNative)(JNIEnv *, jobject, jint h, jint v) { decks[slot(h)].shift = v; }
J(void, DeckJni, flushTimeStretchNative)(JNIEnv *, jobject, jint h) {
	Deck &d = decks[slot(h)];
	if (d.st) d.st->clear();
	d.prev[0] = d.prev[1] = 0;
}
J(jfloat, DeckJni, getGainNative)(JNIEnv *, jobject, jint h) { return decks[slot(h)].gain; }
J(void, DeckJni, setGainNative)(JNIEnv *, jobject, jint h, jfloat v) { decks[slot(h)].gain = v; }

// in: `frames` interleaved samples read at rate×512 frames; out: exactly 512 stereo frames. The
// stretch ratio is taken from the input length, since the rate passed leaves out the tempo.
J(void, DeckJni, processNative)(JNIEnv *env, jobject, jint h, jfloatArray in, jint n, jfloatArray out, jboolean contiguous, jdouble) {
	Deck &d = decks[slot(h)];
	float *o = env->GetFloatArrayElements(out, nullptr);
	int frames = std::min<jint>(n, env->GetArrayLength(in)) / 2;
	if (frames < 1) {
		std::fill(o, o + 2 * HOP, 0.0f);
	} else {
		float *i = env->GetFloatArrayElements(in, nullptr);
		d.run(i, frames, o, contiguous);
		env->ReleaseFloatArrayElements(in, i, JNI_ABORT);
		d.post(slot(h), o);
	}
	env->ReleaseFloatArrayElements(out, o, 0);
}

// After the deck's data stops: what the stretcher still holds, then the last value held, faded to zero.
J(void, DeckJni, processFadeOutNative)(JNIEnv *env, jobject, jint h, jfloatArray out, jint n) {
	Deck &d = decks[slot(h)];
	float *o = env->GetFloatArrayElements(out, nullptr);
	int frames = std::min<jint>(n, env->GetArrayLength(out)) / 2, got = 0;
	if (d.st && (d.keyLock || d.shift)) got = d.st->receiveSamples(o, frames);
	float hold[2] = {got ? o[2 * got - 2] : d.last[0], got ? o[2 * got - 1] : d.last[1]};
	for (int j = 0; j < frames; j++) {
		float g = 1 - (j + 1) / (float) frames;
		for (int c = 0; c < 2; c++) o[2 * j + c] = (j < got ? o[2 * j + c] : hold[c]) * g;
	}
	if (d.st) d.st->clear();
	d.last[0] = d.last[1] = 0;
	env->ReleaseFloatArrayElements(out, o, 0);
}

// SoundEffectsJni: the effect state that DeckJni applies for the same handle.
J(void, SoundEffectsJni, initNative)(JNIEnv *, jobject, jint h, jint, jint, jint) { fx[slot(h)] = Fx(); }
J(void, SoundEffectsJni, disposeNative)(JNIEnv *, jobject, jint h) { fx[slot(h)].on = false; }
J(void, SoundEffectsJni, selectEffectNative)(JNIEnv *, jobject, jint h, jint id) {
	if (id >= 0 && id <= 3) { fx[slot(h)].id = id; fx[slot(h)].fresh = true; }
}
J(jint, SoundEffectsJni, getEffectIdNative)(JNIEnv *, jobject, jint h) { return fx[slot(h)].id; }
J(void, SoundEffectsJni, setEnabledNative)(JNIEnv *, jobject, jint h, jboolean on) {
	if (on && !fx[slot(h)].on) fx[slot(h)].fresh = true;
	fx[slot(h)].on = on;
}
J(jboolean, SoundEffectsJni, isEnabledNative)(JNIEnv *, jobject, jint h) { return fx[slot(h)].on; }
J(jdouble, SoundEffectsJni, getEffectValueNative)(JNIEnv *, jobject, jint h) { return fx[slot(h)].amount; }
J(jdouble, SoundEffectsJni, getVolumeValueNative)(JNIEnv *, jobject, jint h) { return fx[slot(h)].volume; }
// effectRatio (0..1) sets each effect's time or depth, volume (0..1) how much of it is heard.
J(void, SoundEffectsJni, setEffectVolumeNative)(JNIEnv *, jobject, jint h, jdouble ratio, jdouble volume) {
	fx[slot(h)].amount = std::clamp(ratio, 0.0, 1.0);
	fx[slot(h)].volume = std::clamp(volume, 0.0, 1.0);
}

// AudioEngine's mix: both decks and the pad premixes summed, limited, resampled from 512 frames at
// 44.1 kHz to the device hop, and converted to 16 bits.
static struct {
	int hop = HOP;
	float prev[2] = {0, 0}, amp[2] = {0, 0};
	double limit = 1;
	std::vector<float> mix = std::vector<float>(2 * HOP);
} mx;

J(void, AudioEngine, initNative)(JNIEnv *, jobject, jint, jint, jint, jint hop, jint) {
	mx.hop = hop > 0 ? hop : HOP;
	mx.prev[0] = mx.prev[1] = mx.amp[0] = mx.amp[1] = 0;
	mx.limit = 1;
}
J(void, AudioEngine, disposeNative)(JNIEnv *, jobject) { mx.amp[0] = mx.amp[1] = 0; }
J(jfloat, AudioEngine, getAmplitudeDeck1)(JNIEnv *, jobject) { return mx.amp[0]; }
J(jfloat, AudioEngine, getAmplitudeDeck2)(JNIEnv *, jobject) { return mx.amp[1]; }
J(void, AudioEngine, clearArrayNative)(JNIEnv *env, jclass, jfloatArray a, jint n) {
	std::vector<float> zero(std::max(0, std::min<jint>(n, env->GetArrayLength(a))));
	env->SetFloatArrayRegion(a, 0, zero.size(), zero.data());
}

// FFsmoother: nothing calls into it beyond these; starting it resets the mix's resampler and limiter.
J(void, FFsmoother, initNative)(JNIEnv *, jobject) {
	mx.prev[0] = mx.prev[1] = 0;
	mx.limit = 1;
}
J(void, FFsmoother, uninitNative)(JNIEnv *, jobject) {}

static void addIn(JNIEnv *env, jfloatArray a, float scale, float *amp) {
	if (!a) return;
	float *p = env->GetFloatArrayElements(a, nullptr);
	int n = std::min<int>(env->GetArrayLength(a), 2 * HOP);
	float peak = 0;
	for (int i = 0; i < n; i++) {
		mx.mix[i] += p[i] * scale;
		peak = std::max(peak, std::fabs(p[i] * scale));
	}
	if (amp) *amp = peak;
	env->ReleaseFloatArrayElements(a, p, JNI_ABORT);
}

J(void, AudioEngine, processMixLimitConvert)(JNIEnv *env, jobject, jfloatArray d1, jfloatArray d2, jfloatArray fOut, jshortArray sOut,
		jboolean has1, jboolean has2, jfloat vol1, jfloat vol2, jfloat fade1, jfloat fade2, jfloatArray pre1, jfloatArray pre2) {
	std::fill(mx.mix.begin(), mx.mix.end(), 0.0f);
	mx.amp[0] = mx.amp[1] = 0;
	if (has1) addIn(env, d1, vol1 * fade1, &mx.amp[0]);
	if (has2) addIn(env, d2, vol2 * fade2, &mx.amp[1]);
	addIn(env, pre1, 1, nullptr);
	addIn(env, pre2, 1, nullptr);
	// Peak limiter: the gain drops at once to keep each frame under 0.98 and recovers over ~100 ms.
	float *m = mx.mix.data();
	for (int j = 0; j < HOP; j++) {
		double peak = std::max(std::fabs(m[2 * j]), std::fabs(m[2 * j + 1]));
		double g = mx.limit + (1 - mx.limit) * .0002;
		if (peak * g > .98) g = .98 / peak;
		mx.limit = g;
		m[2 * j] *= g;
		m[2 * j + 1] *= g;
	}
	int hop = std::min<int>(mx.hop, std::min(env->GetArrayLength(fOut), env->GetArrayLength(sOut)) / 2);
	std::vector<float> f(2 * hop);
	std::vector<jshort> s(2 * hop);
	double step = HOP / (double) hop;
	for (int j = 0; j < hop; j++) {
		double p = (j + 1) * step - 1;
		int i = (int) std::floor(p);
		double fr = p - i;
		for (int c = 0; c < 2; c++) {
			float a = i < 0 ? mx.prev[c] : m[2 * std::min(i, HOP - 1) + c], b = m[2 * std::min(i + 1, HOP - 1) + c];
			f[2 * j + c] = (float) (a + (b - a) * fr);
			s[2 * j + c] = (jshort) std::lrint(std::clamp(f[2 * j + c], -1.0f, 1.0f) * 32767);
		}
	}
	mx.prev[0] = m[2 * HOP - 2];
	mx.prev[1] = m[2 * HOP - 1];
	env->SetFloatArrayRegion(fOut, 0, 2 * hop, f.data());
	env->SetShortArrayRegion(sOut, 0, 2 * hop, s.data());
}
