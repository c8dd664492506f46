/* Stand-in for the app's native audio library: an empty library built under the names that
 * DiscDjPlayer loads but that nothing here calls into (avfilter, avdevice, tag). The FFmpeg names
 * it does use are built from this file too, linked to the machine's FFmpeg. The work itself is
 * in libndk1.so. */
