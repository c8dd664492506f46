package com.master.djsona.run;

import android.media.AudioTrack;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * An AudioTrack whose blocking writes take the written frames' playing time, as a device's output
 * does, so that positions, fades and recordings follow the clock; Robolectric's returns at once.
 */
@Implements(AudioTrack.class)
public class ShadowPacedAudioTrack extends ShadowAudioTrack
{
	@RealObject
	AudioTrack track;

	private long playedUntil; // real time, in ns, at which the frames written so far have played

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking)
	{
		if (blocking)
		{
			long now = System.nanoTime();
			playedUntil = Math.max(playedUntil, now) + size * 1_000_000_000L / track.getChannelCount() / track.getSampleRate();
			try
			{
				Thread.sleep((playedUntil - now) / 1_000_000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		return size;
	}
}
