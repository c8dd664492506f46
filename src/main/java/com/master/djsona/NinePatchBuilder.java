/*
 * Turns a plain bitmap into a stretchable nine-patch. Callers add stretch ranges along X and Y.
 * toChunkBytes packs the ranges into the serialized chunk layout that NinePatch takes, and
 * toNinePatch and toDrawable wrap the bitmap with that chunk. Each range is kept as a start and
 * end pair, so both lists always grow by two entries per range.
 */
package com.master.djsona;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;

public class NinePatchBuilder
{
	private ArrayList<Integer> stretchX = new ArrayList<Integer>();
	private ArrayList<Integer> stretchY = new ArrayList<Integer>();
	int width;
	int height;
	Bitmap bitmap;
	Resources resources;

	public NinePatchBuilder(Resources resources, Bitmap bitmap)
	{
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		this.bitmap = bitmap;
		this.resources = resources;
	}

	/**
	 * Stores the start and the end, not the length; for example, position 10 with length 5 adds 10
	 * and 15.
	 */
	public NinePatchBuilder addStretchX(int position, int length)
	{
		stretchX.add(position);
		stretchX.add(position+length);
		return this;
	}

	public NinePatchBuilder addStretchY(int position, int length)
	{
		stretchY.add(position);
		stretchY.add(position+length);
		return this;
	}

	public NinePatchBuilder addStretchYRegions(int[] regions)
	{
		if (regions != null)
		{
			// The regions array is read as (position, length) pairs and needs an even length; for
			// example, [2,4,10,3] adds the ranges 2–6 and 10–13.
			for (int i = 0; i < regions.length; i+=2)
			{
				stretchY.add(regions[i]);
				stretchY.add(regions[i] + regions[i+1]);
			}
		}
		return this;
	}

	public NinePatchBuilder addStretchXRegions(int[] regions)
	{
		if (regions != null)
		{
			for (int i = 0; i < regions.length; i+=2)
			{
				stretchX.add(regions[i]);
				stretchX.add(regions[i] + regions[i+1]);
			}
		}
		return this;
	}
	
	public byte[] toChunkBytes()
	{
		// With no ranges the whole width or height stretches. Sorting the flat list keeps each
		// start before its own end only when ranges don't overlap. These defaults are written into
		// the lists, so a later call sees them as added ranges.
		if (stretchX.size() == 0)
		{
			stretchX.add(0);
			stretchX.add(width);
		}
		else
			Collections.sort(stretchX);
		if (stretchY.size() == 0)
		{
			stretchY.add(0);
			stretchY.add(height);
		}
		else
			Collections.sort(stretchY);
			
		// The size is a 32-byte header (four count bytes plus seven ints), plus 4 bytes per X and
		// Y entry, plus 36 bytes for nine color ints. One X range and one Y range give
		// 32+8+8+36=84.
		ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * stretchX.size() + 4 * stretchY.size() + 36).order(ByteOrder.nativeOrder());
		buffer.put((byte) 0x01); // always 0x1
		// Counts are written as single bytes, so each list must stay small enough to fit in one
		// byte.
		buffer.put((byte) stretchX.size());
		buffer.put((byte) stretchY.size());
		buffer.put((byte) 9); // number of color entries
		// Seven zeroed ints complete the 32-byte header before the X and Y entry lists.
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		for (Integer pos : stretchX)
			buffer.putInt(pos);
		for (Integer pos : stretchY)
			buffer.putInt(pos);

		for (int i = 0; i < 9; i++) buffer.putInt(1);
		return buffer.array();
	}

	public NinePatch toNinePatch()
	{
		byte[] chunks = toChunkBytes();
		// Returns null without a bitmap, but the chunk is still built first, which can fill in the
		// default ranges.
		if (bitmap != null) return new NinePatch(bitmap, chunks, null);
		return null;
	}

	public NinePatchDrawable toDrawable()
	{
		NinePatch patch = toNinePatch();
		if (patch != null) return new NinePatchDrawable(resources, patch);
		return null;
	}
}
