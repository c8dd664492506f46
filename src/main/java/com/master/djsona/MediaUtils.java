/*
 * Static helpers for the app's media storage paths and bitmap work. initDirs has to run before
 * createDirs, because createDirs builds File objects from path fields that stay null until
 * initDirs fills them. Recording paths are named from the current clock time. The bitmap helpers
 * draw into new ARGB_8888 bitmaps and may recycle their input, so the caller gives up the input
 * whenever it asks for recycling or calls createScaledBitmap.
 */
package com.master.djsona;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

import java.io.File;
import java.util.Calendar;

public class MediaUtils
{


    /**
     * Holds the app-specific external files directory plus a slash; if getExternalFilesDir returns
     * null, string concatenation makes it "null/".
     */
    public static String baseDir;

    public static String albumsDir = null;
    public static String artistsDir = null;
    public static String playlistsDir = null;
    public static String genresDir = null;
    public static String composersDir = null;
    public static String foldersDir = null;
    public static String songThumbsDir = null;
    public static String waveFormsDir = null;
    public static String storageSuffix = "/rA/rT";
    public static int counter = 0;

    /**
     * Android's media scanner skips any directory that holds a file with this name.
     */
    public static String noMediaFileName = ".nomedia";

    public static void initDirs(Context context)
    {
        baseDir = context.getExternalFilesDir(null) + "/";


        albumsDir = baseDir + "Albums/";
        artistsDir = baseDir + "Artists/" ;
        playlistsDir = baseDir + "Playlists/" ;
        genresDir = baseDir + "Genres/" ;
        composersDir = baseDir + "Composers/";
        foldersDir = baseDir + "Folders/";
        songThumbsDir = baseDir + "Songthumbs/";
        waveFormsDir = baseDir + "WaveForms/";
    }

    public static void createDirs()
    {
        // mkdirs creates missing parents and returns false when the folder already exists; the
        // results are not checked. Called before initDirs, the first new File(null) throws, the
        // catch swallows it, and no folder is made.
        try
        {
            // Set up local storage
            File newFile = new File(albumsDir);
            newFile.mkdirs();

            newFile = new File(artistsDir);
            newFile.mkdirs();

            newFile = new File(playlistsDir);
            newFile.mkdirs();

            newFile = new File(genresDir);
            newFile.mkdirs();

            newFile = new File(composersDir);
            newFile.mkdirs();

            newFile = new File(foldersDir);
            newFile.mkdirs();

            newFile = new File(songThumbsDir);
            newFile.mkdirs();

            newFile = new File(waveFormsDir);
            newFile.mkdirs();

        }
        catch (Exception ex)
        {

        }
    }

    public static String newRecordingPath()
    {
        // This uses the shared external storage root, not the app-specific baseDir.
        String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/DiscDjRecordings/";
        File folder = new File(path);

        folder.mkdirs();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        // Calendar.MONTH counts from zero, so one is added; month and day get two-digit padding
        // below, while hour, minute and second are not padded.
        int month = c.get(Calendar.MONTH)+1;
        int date = c.get(Calendar.DAY_OF_MONTH);


            // The name ends in a time such as "9h5m7s" for 09:05:07 and carries no file extension.
            path+= "DiscDj_Rec_";
            path+= c.get(Calendar.YEAR);
            path+= "-";
            path+= (month<10 ? "0"+month : month);
            path+= "-";
            path+= (date<10 ? "0"+date : date);
            path+= "_";
            path+= c.get(Calendar.HOUR_OF_DAY);
            path+= "h";
            path+= c.get(Calendar.MINUTE);
            path+= "m";
            path+= c.get(Calendar.SECOND);
            path+= "s";

        return path;
    }

    // Returns a bitmap with rounded edges
    // Optional shader parameter to use as the texture
    public static Bitmap createRoundedBitmap(int width ,int height ,int radius, int solidColor, Shader shader, int edges)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        final Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);

        // With a shader, solidColor is ignored and the shader is painted fully opaque.
        if (shader==null)
        {
            paint.setColor(solidColor);
        }
        else
        {
            paint.setAlpha(255);
            paint.setShader(shader);
        }


        switch(edges)
        {
            case 0:
                canvas.drawRoundRect(new RectF(0,0,width,height), radius, radius, paint);
                break;
            case 1:
                canvas.drawRoundRect(new RectF(-width,0,width,height), radius, radius, paint);
                break;
            case 2:
                canvas.drawRoundRect(new RectF(0,0,width*2,height), radius, radius, paint);
                break;
            case 3:
                canvas.drawRoundRect(new RectF(0,0,width,height*2), radius, radius, paint);
                break;
            case 4:
                canvas.drawRoundRect(new RectF(0,-height,width,height), radius, radius, paint);
                break;
            case 5:
                canvas. drawRoundRect(new RectF(-width, 0, width, height * 2), radius, radius, paint);
                break;
            case 6:
                canvas.drawRoundRect(new RectF(-width,-height,width,height), radius, radius, paint);
                break;
            case 7:
                canvas.drawRoundRect(new RectF(0,0,width*2,height*2), radius, radius, paint);
                break;
            case 8:
                canvas.drawRoundRect(new RectF(0,-height,width*2,height), radius, radius, paint);
                break;
        }


        return bitmap;
    }

    // Properly crops a Bitmap from a larger one ...
    public static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height, boolean filter)
    {
        Bitmap scaledBitmap = null;

        try
        {
            // A null source, or one 10 pixels or smaller on either side, gives null, and such a
            // source is not recycled.
            if (bitmap!=null && bitmap.getWidth() > 10 && bitmap.getHeight() > 10)
            {
                Matrix matrix = new Matrix();
                float scale;
                if (bitmap.getWidth()>bitmap.getHeight())
                {
                    scale = ((float)height) / bitmap.getHeight();
                }
                else
                {
                    scale = ((float)width) / bitmap.getWidth();
                }

                float translateX = (width - (bitmap.getWidth() * scale))/2;
                matrix.setScale(scale, scale);
                matrix.postTranslate(translateX, 0);

                scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(scaledBitmap);

                final Paint paint = new Paint();
                paint.setDither(true);
                paint.setFilterBitmap(filter);
                paint.setAntiAlias(true);
                canvas.drawBitmap(bitmap, matrix, paint);

                // The source is recycled whenever scaling succeeds, and also in the catch below,
                // so the caller must not use it afterwards.
                bitmap.recycle();
            }
            else
            {
                scaledBitmap = null;
            }

        }
        catch (Exception ex)
        {
            Log.e("Scaling Error", "in function CreateScaledBitmap()");
            ex.printStackTrace();
            if (scaledBitmap!=null) scaledBitmap.recycle();
            if (bitmap!=null) bitmap.recycle();

            scaledBitmap = null;
        }

        return scaledBitmap;
    }

    /**
     * Like createScaledBitmap, but the source is recycled only when recycle is true, and a zero
     * width or height is derived from the source's aspect ratio. stretch scales each axis on its
     * own, and a nonzero lightColor tints the result. A null source, or width and height both
     * zero, throws inside the try, so the method returns null.
     */
    public static Bitmap createFittedBitmap(Bitmap bitmap, int width, int height, boolean stretch,  boolean filter, boolean recycle, int lightColor )
    {
        Bitmap scaledBitmap = null;

        try
        {
            if (width==0)
            {
                if (height!=0)
                {
                    // Example: a 400x200 source with width 0 and height 100 gives width
                    // 400*100/200 = 200.
                    width = bitmap.getWidth()*height/bitmap.getHeight();
                }
            }
            else if (height==0)
            {
                if (width!=0)
                {
                    height = bitmap.getHeight()*width/bitmap.getWidth();
                }
            }

            Matrix matrix = new Matrix();

            float scaleX;
            float scaleY;
            float translateX=0;

            // Stretch may distort the image; otherwise one scale keeps the aspect ratio, cropped
            // the same way as in createScaledBitmap.
            if (stretch)
            {
                scaleX = ((float) width) / bitmap.getWidth();
                scaleY = ((float) height) / bitmap.getHeight();
            }
            else if (bitmap.getWidth()>bitmap.getHeight())
            {
                scaleY = ((float) height) / bitmap.getHeight();

                translateX = (width - (bitmap.getWidth() * scaleY))/2;

                scaleX = scaleY;
            }
            else
            {
                scaleX = scaleY = ((float) width) / bitmap.getWidth();
            }

            matrix.setScale(scaleX, scaleY);
            if (translateX!=0) matrix.postTranslate(translateX,0);


            scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaledBitmap);

            final Paint paint = new Paint();
            paint.setDither(true);
            paint.setFilterBitmap(filter);
            paint.setAntiAlias(true);
            // LightingColorFilter multiplies each RGB channel by the matching channel of
            // lightColor / 255 and leaves alpha alone, so 0xFF808080 about halves the brightness.
            // 0 means no filter here, because multiplying by it would turn the image black.
            if (lightColor!=0)
            {
                paint.setColorFilter(new LightingColorFilter(lightColor,0));
            }
            canvas.drawBitmap(bitmap, matrix, paint);

            if (recycle) bitmap.recycle();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (scaledBitmap!=null) scaledBitmap.recycle();
            if (bitmap!=null && recycle) bitmap.recycle();

            scaledBitmap = null;
        }

        return scaledBitmap;
    }

    /**
     * A null src is returned as null; otherwise a same-size copy is tinted by multiplying its RGB
     * channels, with alpha kept.
     */
    public static Bitmap applyColorFilter(Bitmap src, int filterColor, boolean recycle)
    {
        Bitmap destBitmap = src;

        if (src!=null)
        {
            destBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(destBitmap);

            final Paint paint = new Paint();
            paint.setColorFilter(new LightingColorFilter(filterColor, 0));
            canvas.drawBitmap(src, 0, 0, paint);

            if (recycle) src.recycle();
        }

        return destBitmap;
    }

    /**
     * Draws a disc look over a square of the source: an outer ring, the artwork, translucent bands
     * and thin shadow lines. A null input returns null; otherwise a new bitmap is returned and the
     * input is recycled when recycle is true.
     */
    public static Bitmap createDiscArt(Bitmap bitmap, boolean recycle)
    {
        // Read only to log how long the drawing took.
        long timestamp = DiscDjHelper.currentTime();

        if (bitmap!=null)
        {
            float imgWidth;
            float offsetX = 0;

            // A centred square is cut out of landscape sources; for example 300x200 gives a 200
            // square and offsetX -50. Portrait sources keep their top square.
            if (bitmap.getWidth()>bitmap.getHeight())
            {
                imgWidth = bitmap.getHeight();
                offsetX = -(bitmap.getWidth()-bitmap.getHeight())/2f;
            }
            else
            {
                imgWidth = bitmap.getWidth();
            }


            Matrix matrix = new Matrix();
            matrix.setTranslate(offsetX, 0);

            // The size is truncated to int, and every later radius derives from it.
            Bitmap destBitmap = Bitmap.createBitmap((int)imgWidth, (int)imgWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(destBitmap);

            float centerX = imgWidth/2;
            float centerY = centerX;
            // All radii are fractions of the disc radius centerX: hole 0.15, label 0.35, shadow
            // band 0.36 to 0.375, artwork edge 0.98. For a 200 pixel output that is 15, 35, 36 to
            // 37.5 and 98.
            float innerRadius = 0.09f*centerX + 0.06f*centerX;

            float labelRadius = 0.35f*centerX;
            float shadowInnerRadius = labelRadius+0.01f*centerX;
            float shadowOuterRadius = shadowInnerRadius+0.015f*centerX;

            float coverRadius = centerX - 0.02f*centerX;

            Paint whiteRingPaint = new Paint();
            whiteRingPaint.setAntiAlias(true);
            whiteRingPaint.setDither(true);

            // Two circles wound in opposite directions fill only the area between them under the
            // default winding rule, giving a ring; this one is a translucent white rim from 0.98
            // to 1.0 of the radius.
            Path whitePath = new Path();
            whitePath.addCircle(centerX,centerY,coverRadius, Path.Direction.CW);
            whitePath.addCircle(centerX,centerY,centerX, Path.Direction.CCW);
            whiteRingPaint.setColor(Color.argb(150,255,255,255));
            canvas.drawPath(whitePath,whiteRingPaint);


            Paint scaledPaint = new Paint();
            scaledPaint.setAntiAlias(true);
            scaledPaint.setDither(true);

            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);

            scaledPaint.setShader(shader);

            // The artwork fills the ring from the hole to the rim, so the centre hole stays
            // transparent.
            Path coverPath = new Path();
            coverPath.addCircle(centerX, centerY, innerRadius, Path.Direction.CW);
            coverPath.addCircle(centerX,centerY,coverRadius, Path.Direction.CCW);

            canvas.drawPath(coverPath,scaledPaint);

            Paint memBandPaint = new Paint();
            memBandPaint.setAntiAlias(true);
            memBandPaint.setDither(true);

            // Two translucent white bands are drawn over the artwork, from the hole edge to the
            // label radius and across the thin shadow band.
            Path memBandRingPath = new Path();
            memBandRingPath.addCircle(centerX,centerY,innerRadius, Path.Direction.CW);
            memBandRingPath.addCircle(centerX,centerY,labelRadius, Path.Direction.CCW);
            memBandRingPath.addCircle(centerX,centerY,shadowInnerRadius, Path.Direction.CW);
            memBandRingPath.addCircle(centerX,centerY,shadowOuterRadius, Path.Direction.CCW);
            memBandPaint.setColor(Color.argb(110,255,255,255));
            canvas.drawPath(memBandRingPath,memBandPaint);


            Paint labelPaint = new Paint();
            labelPaint.setAntiAlias(true);
            labelPaint.setDither(true);

            // A dark ring fills the small gap between the label radius and the shadow band.
            Path labelRingPath = new Path();
            labelRingPath.addCircle(centerX,centerY,labelRadius, Path.Direction.CW);
            labelRingPath.addCircle(centerX,centerY,shadowInnerRadius, Path.Direction.CCW);
            labelPaint.setColor(Color.argb(90,0,0,0));
            canvas.drawPath(labelRingPath,labelPaint);


            Paint lineShadowPaint = new Paint();
            lineShadowPaint.setAntiAlias(true);
            lineShadowPaint.setDither(true);

            // Three thin dark lines trace the hole edge, the artwork's outer edge and the outside
            // of the shadow band.
            Path lineShadowPath = new Path();
            lineShadowPath.addCircle(centerX,centerY,innerRadius - 0.02f*centerX, Path.Direction.CW);
            lineShadowPath.addCircle(centerX,centerY,innerRadius, Path.Direction.CCW);
            lineShadowPath.addCircle(centerX,centerY,coverRadius - 0.01f*centerX, Path.Direction.CW);
            lineShadowPath.addCircle(centerX,centerY,coverRadius, Path.Direction.CCW);

            lineShadowPath.addCircle(centerX,centerY,shadowOuterRadius, Path.Direction.CW);
            lineShadowPath.addCircle(centerX,centerY,shadowOuterRadius+.005f*centerX, Path.Direction.CCW);
            lineShadowPaint.setColor(Color.argb(70,0,0,0));
            canvas.drawPath(lineShadowPath,lineShadowPaint);

            // Recycling waits until all drawing is done, because the shader reads from the source
            // bitmap during drawPath.
            if (recycle) bitmap.recycle();

            Log.e(DiscDjHelper.LOG_TAG, "Disc Art created in "+(DiscDjHelper.currentTime()-timestamp)+" millisec");

            bitmap = destBitmap;
        }

        return bitmap;
    }




}
