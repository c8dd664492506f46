// Stand-in for the app's native audio library (libndk1.so): SuperpoweredAnalyser, the track
// analysis. BPM and beat start come from aubio's beat tracker, refined on aubio's onsets; the key from a chroma profile
// (aubio's FFT) matched against the Krumhansl-Kessler key profiles; loudness, gain and the
// waveform from the samples themselves. It has no handle, so there is one analysis at a time.
#include "ndk1.h"
#include <aubio/aubio.h>
#include <algorithm>
#include <cmath>
#include <vector>

static const int TEMPO_HOP = 512, KEY_FFT = 8192, WAVE_FRAMES = 2205, LOUD_FRAMES = 17640;

struct Analysis {
	aubio_tempo_t *tempo = new_aubio_tempo("default", 1024, TEMPO_HOP, RATE);
	aubio_onset_t *onset = new_aubio_onset("default", 512, TEMPO_HOP / 2, RATE);
	aubio_fft_t *fft = new_aubio_fft(KEY_FFT);
	fvec_t *hop = new_fvec(TEMPO_HOP), *half = new_fvec(TEMPO_HOP / 2), *beat = new_fvec(1), *keyIn = new_fvec(KEY_FFT);
	cvec_t *spec = new_cvec(KEY_FFT);
	uint_t lastBeat = 0;
	int hopFill = 0, keyFill = 0, waveFill = 0, loudFill = 0;
	std::vector<double> beats, onsets, blocks;   // beat and onset times (s); mean square of each 400 ms block
	double chroma[12] = {0}, waveMax = 0, loudSum = 0;
	std::vector<short> wave;             // peak of each 50 ms, 0..32767
	float bpm = NAN, beatStartMs = NAN, loudness = NAN, gain = NAN;
	int key = -1;

	Analysis() { aubio_onset_set_silence(onset, -130); }

	~Analysis() {
		del_aubio_tempo(tempo);
		del_aubio_onset(onset);
		del_fvec(half);
		del_aubio_fft(fft);
		del_fvec(hop);
		del_fvec(beat);
		del_fvec(keyIn);
		del_cvec(spec);
	}

	void chromaStep() {
		for (int i = 0; i < KEY_FFT; i++) keyIn->data[i] *= .5 - .5 * std::cos(2 * M_PI * i / KEY_FFT);
		aubio_fft_do(fft, keyIn, spec);
		for (int k = 1; k < KEY_FFT / 2; k++) {
			double f = k * (double) RATE / KEY_FFT;
			if (f < 100 || f > 5000) continue;
			int pc = ((int) std::lround(12 * std::log2(f / 440)) % 12 + 21) % 12;   // 0 = C
			chroma[pc] += spec->norm[k];
		}
	}

	void add(float mono, float peak) {
		hop->data[hopFill++] = mono;
		if (hopFill == TEMPO_HOP) {
			hopFill = 0;
			aubio_tempo_do(tempo, hop, beat);
			// A beat moves the tracker's last beat (its output can be 0 on a beat that falls on a hop).
			if (aubio_tempo_get_last(tempo) != lastBeat) beats.push_back(aubio_tempo_get_last_s(tempo));
			lastBeat = aubio_tempo_get_last(tempo);
			for (int i = 0; i < 2; i++) {
				// A -120 dB dither keeps digital silence from gating out the onset that ends it.
				for (int j = 0; j < TEMPO_HOP / 2; j++) half->data[j] = hop->data[i * TEMPO_HOP / 2 + j] + (j & 1 ? 1e-6f : -1e-6f);
				aubio_onset_do(onset, half, beat);
				if (beat->data[0] != 0) onsets.push_back(aubio_onset_get_last_s(onset));
			}
		}
		keyIn->data[keyFill++] = mono;
		if (keyFill == KEY_FFT) { keyFill = 0; chromaStep(); }
		waveMax = std::max(waveMax, (double) peak);
		if (++waveFill == WAVE_FRAMES) {
			wave.push_back((short) std::lround(std::min(waveMax, 1.0) * 32767));
			waveFill = 0;
			waveMax = 0;
		}
		loudSum += mono * mono;
		if (++loudFill == LOUD_FRAMES) {
			blocks.push_back(loudSum / LOUD_FRAMES);
			loudFill = 0;
			loudSum = 0;
		}
	}

	void results() {
		// BPM from the median beat interval, refined by the mean of the intervals near it.
		std::vector<double> d;
		for (size_t i = 1; i < beats.size(); i++) d.push_back(beats[i] - beats[i - 1]);
		if (d.size() >= 3) {
			std::vector<double> s = d;
			std::nth_element(s.begin(), s.begin() + s.size() / 2, s.end());
			double med = s[s.size() / 2], sum = 0;
			int n = 0;
			for (double v : d) if (std::fabs(v - med) < .1 * med) { sum += v; n++; }
			double period = sum / n, phase = 0;
			// Beat start: the mean phase of all beats on that grid.
			double x = 0, y = 0;
			for (double t : beats) { x += std::cos(2 * M_PI * t / period); y += std::sin(2 * M_PI * t / period); }
			phase = std::atan2(y, x) / (2 * M_PI) * period;
			// The tracker's beats fall on its hops; the onsets near the grid, fitted by least
			// squares as phase + k * period, place it more finely.
			for (int pass = 0; pass < 2; pass++) {
				double sk = 0, st = 0, skk = 0, skt = 0;
				int m = 0;
				for (double t : onsets) {
					double k = std::round((t - phase) / period);
					if (std::fabs(t - phase - k * period) > .08 * period) continue;
					sk += k; st += t; skk += k * k; skt += k * t; m++;
				}
				double den = m * skk - sk * sk;
				if (m < 8 || den <= 0) break;
				period = (m * skt - sk * st) / den;
				phase = (st - period * sk) / m;
			}
			bpm = 60 / period;
			phase = std::fmod(phase, period);
			beatStartMs = (phase < 0 ? phase + period : phase) * 1000;
		} else if (aubio_tempo_get_bpm(tempo) > 0) {
			bpm = aubio_tempo_get_bpm(tempo);
		}
		// Key: the best correlation of the chroma with each of the 24 rotated profiles, as an
		// index of DiscDjHelper.KEY_NAMES (0..11 major from A, 12..23 minor from A).
		static const double MAJ[12] = {6.35, 2.23, 3.48, 2.33, 4.38, 4.09, 2.52, 5.19, 2.39, 3.66, 2.29, 2.88};
		static const double MIN[12] = {6.33, 2.68, 3.52, 5.38, 2.60, 3.53, 2.54, 4.75, 3.98, 2.69, 3.34, 3.17};
		double best = 0;
		for (int mode = 0; mode < 2; mode++)
			for (int tonic = 0; tonic < 12; tonic++) {
				const double *p = mode ? MIN : MAJ;
				double mc = 0, mp = 0, cov = 0, vc = 0, vp = 0;
				for (int i = 0; i < 12; i++) { mc += chroma[i] / 12; mp += p[i] / 12; }
				for (int i = 0; i < 12; i++) {
					double a = chroma[(tonic + i) % 12] - mc, b = p[i] - mp;
					cov += a * b; vc += a * a; vp += b * b;
				}
				double r = vc > 0 ? cov / std::sqrt(vc * vp) : 0;
				if (r > best) { best = r; key = mode * 12 + (tonic + 3) % 12; }
			}
		// Loudness: the mean level of the 400 ms blocks above -70 dBFS; gain: the factor to -14 dB.
		double sum = 0;
		int n = 0;
		for (double e : blocks) if (e > 1e-7) { sum += e; n++; }
		if (n) {
			loudness = 10 * std::log10(sum / n);
			gain = std::pow(10, (-14 - loudness) / 20);
		}
	}
};
static Analysis *an = nullptr;

// Called as (duration s, stored BPM, a worker count); the analysis needs none of them up front.
J(void, SuperpoweredAnalyser, init)(JNIEnv *, jobject, jdouble, jfloat, jint) {
	delete an;
	an = new Analysis();
}
J(void, SuperpoweredAnalyser, dispose)(JNIEnv *, jobject) {
	delete an;
	an = nullptr;
}
// frames is the array's length, i.e. interleaved stereo samples.
J(void, SuperpoweredAnalyser, processSamples)(JNIEnv *env, jobject, jfloatArray a, jint frames, jdouble) {
	if (!an || !a) return;
	int n = std::min<jint>(frames, env->GetArrayLength(a)) / 2;
	float *p = env->GetFloatArrayElements(a, nullptr);
	for (int i = 0; i < n; i++) an->add((p[2 * i] + p[2 * i + 1]) / 2, std::max(std::fabs(p[2 * i]), std::fabs(p[2 * i + 1])));
	env->ReleaseFloatArrayElements(a, p, JNI_ABORT);
}
J(void, SuperpoweredAnalyser, calculateResults)(JNIEnv *, jobject) { if (an) an->results(); }
J(jfloat, SuperpoweredAnalyser, getLoudness)(JNIEnv *, jobject) { return an ? an->loudness : NAN; }
J(jfloat, SuperpoweredAnalyser, getGain)(JNIEnv *, jobject) { return an ? an->gain : NAN; }
J(jfloat, SuperpoweredAnalyser, getBeatStartMs)(JNIEnv *, jobject) { return an ? an->beatStartMs : NAN; }
J(jfloat, SuperpoweredAnalyser, getBPM)(JNIEnv *, jobject) { return an ? an->bpm : NAN; }
J(jint, SuperpoweredAnalyser, getKey)(JNIEnv *, jobject) { return an ? an->key : -1; }
J(jshortArray, SuperpoweredAnalyser, getWaveForm)(JNIEnv *env, jobject) {
	if (!an) return nullptr;
	jshortArray w = env->NewShortArray(an->wave.size());
	env->SetShortArrayRegion(w, 0, an->wave.size(), an->wave.data());
	return w;
}
