// Stand-in for the app's native audio library (libndk1.so): FFMediaExtractor (decoding) and
// TagEditor (tag reading), handed on to FFmpeg's libavformat, libavcodec and libswresample.
//
// Pts of this extractor count frames at 44.1 kHz from the start of the track, so getPtsToSec is
// 1/44100. Blocks handed to Java hold up to BLOCK frames and start on multiples of BLOCK, so
// seeks and re-reads line up with blocks already decoded.
#include "ndk1.h"
extern "C" {
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswresample/swresample.h>
}
#include <algorithm>
#include <cmath>
#include <cstdlib>
#include <map>
#include <string>
#include <vector>

static const int BLOCK = 2048;

struct Extractor {
	AVFormatContext *fmt = nullptr;
	AVCodecContext *dec = nullptr;
	SwrContext *swr = nullptr;
	AVPacket *pkt = nullptr;
	AVFrame *frm = nullptr;
	int stream = -1;
	int64_t start = 0;            // stream start time, in stream time base
	std::vector<float> pend;      // decoded samples not yet handed out
	int64_t pendPts = 0;          // pts of pend[0]
	int64_t target = -1;          // seek target still to be reached by dropping samples
	bool anchored = true, eof = false, finished = false;
	int64_t curPts = 0, durPts = 0;
	int curLen = 0;
	std::vector<float> avg;       // envelope of the last block
};
static Extractor ex[SLOTS];

static void closeSource(Extractor &e) {
	if (e.swr) swr_free(&e.swr);
	if (e.dec) avcodec_free_context(&e.dec);
	if (e.fmt) avformat_close_input(&e.fmt);
	if (e.pkt) av_packet_free(&e.pkt);
	if (e.frm) av_frame_free(&e.frm);
	e.pend.clear();
	e.avg.clear();
	e.curPts = e.durPts = e.curLen = 0;
	e.finished = e.eof = false;
}

static int openSource(Extractor &e, const char *path) {
	closeSource(e);
	const AVCodec *codec = nullptr;
	if (avformat_open_input(&e.fmt, path, nullptr, nullptr) < 0) return -1;
	if (avformat_find_stream_info(e.fmt, nullptr) < 0
			|| (e.stream = av_find_best_stream(e.fmt, AVMEDIA_TYPE_AUDIO, -1, -1, &codec, 0)) < 0
			|| !(e.dec = avcodec_alloc_context3(codec))
			|| avcodec_parameters_to_context(e.dec, e.fmt->streams[e.stream]->codecpar) < 0
			|| avcodec_open2(e.dec, codec, nullptr) < 0) {
		closeSource(e);
		return -1;
	}
	AVStream *st = e.fmt->streams[e.stream];
	e.start = st->start_time == AV_NOPTS_VALUE ? 0 : st->start_time;
	if (st->duration != AV_NOPTS_VALUE) e.durPts = av_rescale_q(st->duration, st->time_base, AVRational{1, RATE});
	else if (e.fmt->duration != AV_NOPTS_VALUE) e.durPts = av_rescale(e.fmt->duration, RATE, AV_TIME_BASE);
	e.pkt = av_packet_alloc();
	e.frm = av_frame_alloc();
	e.pendPts = 0;
	e.target = -1;
	e.anchored = true;
	return 0;
}

// Resamples one decoded frame (or, with f null, the resampler's tail) into pend.
static void convert(Extractor &e, AVFrame *f) {
	if (!e.swr) {
		if (!f) return;
		AVChannelLayout in, out = AV_CHANNEL_LAYOUT_STEREO;
		if (f->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC) av_channel_layout_default(&in, f->ch_layout.nb_channels);
		else av_channel_layout_copy(&in, &f->ch_layout);
		swr_alloc_set_opts2(&e.swr, &out, AV_SAMPLE_FMT_FLT, RATE, &in, (AVSampleFormat) f->format, f->sample_rate, 0, nullptr);
		if (in.nb_channels == 1) {
			double m[2] = {1, 1};   // mono goes to both sides at full level
			swr_set_matrix(e.swr, m, 1);
		}
		av_channel_layout_uninit(&in);
		if (!e.swr || swr_init(e.swr) < 0) { swr_free(&e.swr); return; }
	}
	if (!e.anchored && f) {
		// The first frame after a seek tells where decoding really resumed.
		e.anchored = true;
		AVStream *st = e.fmt->streams[e.stream];
		int64_t ts = f->best_effort_timestamp;
		e.pendPts = ts == AV_NOPTS_VALUE ? e.target : av_rescale_q(ts - e.start, st->time_base, AVRational{1, RATE});
	}
	int max = swr_get_out_samples(e.swr, f ? f->nb_samples : 0);
	if (max <= 0) return;
	size_t old = e.pend.size();
	e.pend.resize(old + 2 * max);
	uint8_t *out = (uint8_t *) (e.pend.data() + old);
	int n = swr_convert(e.swr, &out, max, f ? (const uint8_t **) f->extended_data : nullptr, f ? f->nb_samples : 0);
	e.pend.resize(old + 2 * std::max(n, 0));
	if (e.target >= 0 && e.anchored) {
		// Drop what lies before the seek target. A resume past it moves on to the next block start.
		if (e.pendPts > e.target) e.target = (e.pendPts + BLOCK - 1) / BLOCK * BLOCK;
		int64_t drop = std::min<int64_t>(e.target - e.pendPts, e.pend.size() / 2);
		e.pend.erase(e.pend.begin(), e.pend.begin() + 2 * drop);
		e.pendPts += drop;
		if (e.pendPts == e.target) e.target = -1;
	}
}

// Decodes one more frame into pend; false once the stream is used up.
static bool decodeMore(Extractor &e) {
	for (;;) {
		int r = avcodec_receive_frame(e.dec, e.frm);
		if (r == 0) {
			convert(e, e.frm);
			av_frame_unref(e.frm);
			return true;
		}
		if (r == AVERROR_EOF) {
			convert(e, nullptr);
			return false;
		}
		if (e.eof) return false;
		if (av_read_frame(e.fmt, e.pkt) < 0) {
			e.eof = true;
			avcodec_send_packet(e.dec, nullptr);
			continue;
		}
		if (e.pkt->stream_index == e.stream) avcodec_send_packet(e.dec, e.pkt);
		av_packet_unref(e.pkt);
	}
}

// Hands out the next block from pend, ending on a block boundary, with its envelope.
static jfloatArray takeBlock(JNIEnv *env, Extractor &e) {
	int frames = e.pend.size() / 2;
	int n = std::min<int64_t>(BLOCK - e.pendPts % BLOCK, frames);
	if (n <= 0) return nullptr;
	jfloatArray a = env->NewFloatArray(2 * n);
	env->SetFloatArrayRegion(a, 0, 2 * n, e.pend.data());
	e.avg.assign((2 * n + 99) / 100, 0.0f);
	for (int i = 0; i < 2 * n; i++) e.avg[i / 100] = std::max(e.avg[i / 100], std::fabs(e.pend[i]));
	e.pend.erase(e.pend.begin(), e.pend.begin() + 2 * n);
	e.curPts = e.pendPts;
	e.curLen = n;
	e.pendPts += n;
	return a;
}

static void seekTo(Extractor &e, int64_t pts) {
	if (!e.fmt) return;
	if (pts < 0) pts = 0;
	AVStream *st = e.fmt->streams[e.stream];
	// Decoding starts 0.1 s early so that codecs that overlap frames (AAC, MP3) have warmed up by pts.
	int64_t from = std::max<int64_t>(pts - RATE / 10, 0);
	av_seek_frame(e.fmt, e.stream, av_rescale_q(from, AVRational{1, RATE}, st->time_base) + e.start, AVSEEK_FLAG_BACKWARD);
	avcodec_flush_buffers(e.dec);
	if (e.swr) swr_free(&e.swr);
	e.pend.clear();
	e.target = e.pendPts = e.curPts = pts;
	e.curLen = 0;
	e.anchored = e.eof = e.finished = false;
}

J(void, FFMediaExtractor, initNative)(JNIEnv *, jobject, jint h, jint) { closeSource(ex[slot(h)]); }
J(void, FFMediaExtractor, uninitNative)(JNIEnv *, jobject, jint h) { closeSource(ex[slot(h)]); }

J(jint, FFMediaExtractor, setDataSourceNative)(JNIEnv *env, jobject, jint h, jstring path) {
	if (!path) return -1;
	const char *p = env->GetStringUTFChars(path, nullptr);
	int r = openSource(ex[slot(h)], p);
	env->ReleaseStringUTFChars(path, p);
	return r;
}

J(jint, FFMediaExtractor, isFinishedReadingNative)(JNIEnv *, jobject, jint h) { return ex[slot(h)].finished ? 1 : 0; }

// The argument is the engine's direction flag; blocks are the same either way.
J(jfloatArray, FFMediaExtractor, readSamplesNative)(JNIEnv *env, jobject, jint h, jint) {
	Extractor &e = ex[slot(h)];
	if (!e.fmt || e.finished) return nullptr;
	bool more = true;
	while (more && (e.target >= 0 || (int) e.pend.size() / 2 < BLOCK)) more = decodeMore(e);
	jfloatArray a = takeBlock(env, e);
	if (!a) e.finished = !more;
	return a;
}

// Further blocks of what one read decoded, while isPartiallyDecoded says so.
J(jfloatArray, FFMediaExtractor, readSamplesPartialNative)(JNIEnv *env, jobject, jint h, jint) {
	Extractor &e = ex[slot(h)];
	return (int) e.pend.size() / 2 >= BLOCK ? takeBlock(env, e) : nullptr;
}

J(jint, FFMediaExtractor, isPartiallyDecodedNative)(JNIEnv *, jobject, jint h) {
	return (int) ex[slot(h)].pend.size() / 2 >= BLOCK ? 1 : 0;
}

J(jfloatArray, FFMediaExtractor, readAverageNative)(JNIEnv *env, jobject, jint h) {
	Extractor &e = ex[slot(h)];
	jfloatArray a = env->NewFloatArray(e.avg.size());
	env->SetFloatArrayRegion(a, 0, e.avg.size(), e.avg.data());
	return a;
}

J(jdouble, FFMediaExtractor, getCurrentPtsNative)(JNIEnv *, jobject, jint h, jint) { return ex[slot(h)].curPts; }
J(jdouble, FFMediaExtractor, getApproxFrameDurationNative)(JNIEnv *, jobject, jint h) {
	return ex[slot(h)].curLen > 0 ? ex[slot(h)].curLen : BLOCK;
}
J(jdouble, FFMediaExtractor, getCurrentPositionNative)(JNIEnv *, jobject, jint h) {
	return (ex[slot(h)].curPts + ex[slot(h)].curLen) / (double) RATE;
}
J(jdouble, FFMediaExtractor, getDurationNative)(JNIEnv *, jobject, jint h) { return ex[slot(h)].durPts / (double) RATE; }
J(jlong, FFMediaExtractor, getDurationPtsNative)(JNIEnv *, jobject, jint h) { return ex[slot(h)].durPts; }

// At or after pts: the next block starts on the first block boundary not before it.
J(void, FFMediaExtractor, seekToPtsNative)(JNIEnv *, jobject, jlong pts, jint h, jint) {
	seekTo(ex[slot(h)], (std::max<jlong>(pts, 0) + BLOCK - 1) / BLOCK * BLOCK);
}
// At or before pts: the next block holds pts.
J(void, FFMediaExtractor, seekToPtsBackNative)(JNIEnv *, jobject, jlong pts, jint h, jint) {
	seekTo(ex[slot(h)], std::max<jlong>(pts, 0) / BLOCK * BLOCK);
}
J(jdouble, FFMediaExtractor, getPtsToSecNative)(JNIEnv *, jobject, jint) { return 1.0 / RATE; }
J(jdouble, FFMediaExtractor, getSecToPtsNative)(JNIEnv *, jobject, jint) { return RATE; }

// TagEditor: each initNative reads the file's tags into the handle's table, dropping the last.
struct Tags {
	std::map<std::string, std::string> map;
	int seconds = 0;
};
static Tags tags[SLOTS];

static void collect(Tags &t, AVDictionary *d) {
	const AVDictionaryEntry *en = nullptr;
	while ((en = av_dict_get(d, "", en, AV_DICT_IGNORE_SUFFIX))) {
		std::string k = en->key;
		std::transform(k.begin(), k.end(), k.begin(), ::tolower);
		if (!t.map.count(k)) t.map[k] = en->value;
	}
}

J(jint, TagEditor, initNative)(JNIEnv *env, jobject, jint h, jstring path) {
	Tags &t = tags[slot(h)];
	t.map.clear();
	t.seconds = 0;
	if (!path) return 0;
	const char *p = env->GetStringUTFChars(path, nullptr);
	AVFormatContext *fmt = nullptr;
	int ok = avformat_open_input(&fmt, p, nullptr, nullptr) >= 0;
	env->ReleaseStringUTFChars(path, p);
	if (!ok) return 0;
	avformat_find_stream_info(fmt, nullptr);
	collect(t, fmt->metadata);
	int s = av_find_best_stream(fmt, AVMEDIA_TYPE_AUDIO, -1, -1, nullptr, 0);
	if (s >= 0) collect(t, fmt->streams[s]->metadata);   // Ogg and FLAC comments live here
	if (fmt->duration != AV_NOPTS_VALUE) t.seconds = fmt->duration / AV_TIME_BASE;
	avformat_close_input(&fmt);
	return 1;
}

// The first of the given keys that the file holds (ID3 frames without a common name keep theirs).
static const char *find(jint h, std::initializer_list<const char *> keys) {
	Tags &t = tags[slot(h)];
	for (const char *k : keys) {
		auto it = t.map.find(k);
		if (it != t.map.end() && !it->second.empty()) return it->second.c_str();
	}
	return nullptr;
}
static jstring str(JNIEnv *env, const char *s) { return s ? env->NewStringUTF(s) : nullptr; }

J(jstring, TagEditor, getTitleNative)(JNIEnv *env, jobject, jint h) { return str(env, find(h, {"title"})); }
J(jstring, TagEditor, getArtistNative)(JNIEnv *env, jobject, jint h) { return str(env, find(h, {"artist", "album_artist"})); }
J(jstring, TagEditor, getAlbumNative)(JNIEnv *env, jobject, jint h) { return str(env, find(h, {"album"})); }
J(jstring, TagEditor, getGenreNative)(JNIEnv *env, jobject, jint h) { return str(env, find(h, {"genre"})); }
J(jstring, TagEditor, getComposerNative)(JNIEnv *env, jobject, jint h) { return str(env, find(h, {"composer"})); }
J(jstring, TagEditor, getBpmNative)(JNIEnv *env, jobject, jint h) { return str(env, find(h, {"tbpm", "bpm", "tmpo"})); }
J(jstring, TagEditor, getKeyNative)(JNIEnv *env, jobject, jint h) { return str(env, find(h, {"tkey", "initialkey", "key"})); }
J(jint, TagEditor, getYearNative)(JNIEnv *, jobject, jint h) {
	const char *s = find(h, {"date", "year", "tyer"});
	return s ? atoi(s) : 0;
}
J(jint, TagEditor, getTrackNative)(JNIEnv *, jobject, jint h) {
	const char *s = find(h, {"track", "tracknumber"});
	return s ? atoi(s) : 0;
}
J(jint, TagEditor, getDurationNative)(JNIEnv *, jobject, jint h) { return tags[slot(h)].seconds; }

// FFmpeg's own log is kept to errors.
extern "C" JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *, void *) {
	av_log_set_level(AV_LOG_ERROR);
	return JNI_VERSION_1_6;
}
