// Stand-in for the app's native audio library (libndk1.so): FFAudioRecorder, which writes the
// mix to a file through FFmpeg: AAC in an .m4a from floats, or 16-bit PCM in a .wav from shorts.
#include "ndk1.h"
extern "C" {
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswresample/swresample.h>
#include <libavutil/audio_fifo.h>
}
#include <algorithm>

struct Recorder {
	AVFormatContext *oc = nullptr;
	AVCodecContext *enc = nullptr;
	AVStream *st = nullptr;
	SwrContext *swr = nullptr;
	AVAudioFifo *fifo = nullptr;
	AVFrame *frame = nullptr;
	AVPacket *pkt = nullptr;
	int frameSize = 0;
	int64_t pts = 0;
	bool started = false;
};
static Recorder rec[SLOTS];

static void drain(Recorder &r) {
	while (avcodec_receive_packet(r.enc, r.pkt) == 0) {
		av_packet_rescale_ts(r.pkt, r.enc->time_base, r.st->time_base);
		r.pkt->stream_index = r.st->index;
		av_interleaved_write_frame(r.oc, r.pkt);
	}
}

// Encodes whole frames from the FIFO; with all set, the rest too.
static void encode(Recorder &r, bool all) {
	while (av_audio_fifo_size(r.fifo) >= r.frameSize || (all && av_audio_fifo_size(r.fifo) > 0)) {
		int n = std::min(av_audio_fifo_size(r.fifo), r.frameSize);
		av_frame_make_writable(r.frame);
		r.frame->nb_samples = n;
		av_audio_fifo_read(r.fifo, (void **) r.frame->data, n);
		r.frame->pts = r.pts;
		r.pts += n;
		if (avcodec_send_frame(r.enc, r.frame) == 0) drain(r);
	}
}

static void closeRecorder(Recorder &r) {
	if (r.started) {
		encode(r, true);
		avcodec_send_frame(r.enc, nullptr);
		drain(r);
		av_write_trailer(r.oc);
	}
	if (r.oc && r.oc->pb) avio_closep(&r.oc->pb);
	if (r.oc) avformat_free_context(r.oc);
	if (r.enc) avcodec_free_context(&r.enc);
	if (r.swr) swr_free(&r.swr);
	if (r.fifo) av_audio_fifo_free(r.fifo);
	if (r.frame) av_frame_free(&r.frame);
	if (r.pkt) av_packet_free(&r.pkt);
	r = Recorder();
}

static int open(Recorder &r, const char *path, int rate, bool wav, int kbps) {
	const AVCodec *codec = avcodec_find_encoder(wav ? AV_CODEC_ID_PCM_S16LE : AV_CODEC_ID_AAC);
	if (!codec || avformat_alloc_output_context2(&r.oc, nullptr, wav ? "wav" : "ipod", path) < 0) return 0;
	r.st = avformat_new_stream(r.oc, nullptr);
	r.enc = avcodec_alloc_context3(codec);
	AVChannelLayout stereo = AV_CHANNEL_LAYOUT_STEREO;
	av_channel_layout_copy(&r.enc->ch_layout, &stereo);
	r.enc->sample_rate = rate;
	r.enc->sample_fmt = codec->sample_fmts ? codec->sample_fmts[0] : AV_SAMPLE_FMT_S16;
	r.enc->time_base = AVRational{1, rate};
	if (!wav) r.enc->bit_rate = (int64_t) kbps * 1000;
	if (r.oc->oformat->flags & AVFMT_GLOBALHEADER) r.enc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
	if (avcodec_open2(r.enc, codec, nullptr) < 0 || avcodec_parameters_from_context(r.st->codecpar, r.enc) < 0) return 0;
	r.st->time_base = r.enc->time_base;
	if (avio_open(&r.oc->pb, path, AVIO_FLAG_WRITE) < 0) return 0;
	if (avformat_write_header(r.oc, nullptr) < 0) return 0;
	// The input is interleaved, float for .m4a and shorts for .wav, at the encoder's rate.
	swr_alloc_set_opts2(&r.swr, &stereo, r.enc->sample_fmt, rate, &stereo, wav ? AV_SAMPLE_FMT_S16 : AV_SAMPLE_FMT_FLT, rate, 0, nullptr);
	if (!r.swr || swr_init(r.swr) < 0) return 0;
	r.frameSize = r.enc->frame_size > 0 ? r.enc->frame_size : 1024;
	r.fifo = av_audio_fifo_alloc(r.enc->sample_fmt, 2, r.frameSize);
	r.frame = av_frame_alloc();
	r.frame->format = r.enc->sample_fmt;
	r.frame->sample_rate = rate;
	av_channel_layout_copy(&r.frame->ch_layout, &stereo);
	r.frame->nb_samples = r.frameSize;
	r.pkt = av_packet_alloc();
	r.started = true;
	return av_frame_get_buffer(r.frame, 0) == 0 ? 1 : 0;
}

static int write(Recorder &r, const void *in, int frames) {
	if (!r.fifo || frames <= 0) return 0;
	uint8_t *tmp[2] = {nullptr, nullptr};
	if (av_samples_alloc(tmp, nullptr, 2, frames, r.enc->sample_fmt, 0) < 0) return 0;
	const uint8_t *src[1] = {(const uint8_t *) in};
	int n = swr_convert(r.swr, tmp, frames, src, frames);
	if (n > 0) av_audio_fifo_write(r.fifo, (void **) tmp, n);
	av_freep(&tmp[0]);
	encode(r, false);
	return n > 0 ? 1 : 0;
}

J(void, FFAudioRecorder, initNative)(JNIEnv *, jobject, jint h) { closeRecorder(rec[slot(h)]); }
J(void, FFAudioRecorder, uninitNative)(JNIEnv *, jobject, jint h) { closeRecorder(rec[slot(h)]); }

// AudioEngine calls this as (hop, path, device rate, output format 0 = m4a | 1 = wav, kbps), so
// the parameters are read in that order whatever their names. Returns 1 once the file is open.
J(jint, FFAudioRecorder, startRecordingNative)(JNIEnv *env, jobject, jint h, jint, jstring path, jint rate, jint format, jint kbps) {
	Recorder &r = rec[slot(h)];
	closeRecorder(r);
	if (!path) return 0;
	const char *p = env->GetStringUTFChars(path, nullptr);
	int ok = open(r, p, rate > 0 ? rate : RATE, format != 0, kbps > 0 ? kbps : 160);
	env->ReleaseStringUTFChars(path, p);
	if (!ok) closeRecorder(r);
	return ok;
}

J(jint, FFAudioRecorder, writesamplesNative)(JNIEnv *env, jobject, jint h, jshortArray a) {
	if (!a) return 0;
	jshort *p = env->GetShortArrayElements(a, nullptr);
	int ok = write(rec[slot(h)], p, env->GetArrayLength(a) / 2);
	env->ReleaseShortArrayElements(a, p, JNI_ABORT);
	return ok;
}

J(jint, FFAudioRecorder, writesamplesFloatNative)(JNIEnv *env, jobject, jint h, jfloatArray a) {
	if (!a) return 0;
	jfloat *p = env->GetFloatArrayElements(a, nullptr);
	int ok = write(rec[slot(h)], p, env->GetArrayLength(a) / 2);
	env->ReleaseFloatArrayElements(a, p, JNI_ABORT);
	return ok;
}

J(void, FFAudioRecorder, stopRecordingNative)(JNIEnv *, jobject, jint h) { closeRecorder(rec[slot(h)]); }
