// Stand-in for the app's native audio library (libndk1.so): shared declarations of this
// replacement, which hands the real work on to FFmpeg, SoundTouch and aubio.
#pragma once
#include <jni.h>

// Every native method of com.lannedor.audio is bound by name.
#define J(ret, cls, fn) extern "C" JNIEXPORT ret JNICALL Java_com_lannedor_audio_##cls##_##fn

// Per-handle state: Java picks small int handles (0..2), so each kind keeps a fixed table.
#define SLOTS 8
static inline int slot(jint h) { return (unsigned) h % SLOTS; }

// Everything runs at the engine's source rate: 44.1 kHz interleaved stereo float.
static const int RATE = 44100;
