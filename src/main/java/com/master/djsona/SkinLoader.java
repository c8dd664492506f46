/*
 * Resolves skin assets by name from Android resources: first an optional plugin package's
 * resources with the configured prefix, then the app's own resources, then the app's "def_"
 * defaults. init must run before any lookup, because it sets the prefix, both resource objects and
 * the decode options every getter uses. getDrawable reads a per-name type integer that selects a
 * color, nine-patch, drawable or tiled bitmap; scaling and tinting go through MediaUtils, and some
 * decoded bitmaps are handed to the optional BitmapRecycler. The private helpers turn a missing
 * resource into 0, -1 or null.
 */
package com.master.djsona;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

public class SkinLoader {

    Resources resources;
    /**
     * Null when no plugin is in use or its package was not found.
     */
    Resources pluginResources;
    String     prefix;
    String pluginPackage;
    BitmapFactory.Options decodeOptions;
    /**
     * Multiplier applied only where a caller asks for scaling; 1 leaves sizes as decoded.
     */
    float scale = 1.0f;
    BitmapRecycler recycler;
    /**
     * Cleared when plugin resources cannot be obtained, so later lookups skip the plugin branch.
     */
    boolean        usePlugin = false;
    Context        context;

    public SkinLoader() {}

    public void setScale(float value) {
        this.scale = value;
    }

    public void setRecycler(BitmapRecycler recycler) {
        this.recycler = recycler;
    }

    /**
     * Plugin resources are reloaded only when the flag, package or context changed, or an earlier
     * load left them null. If the package is not installed, pluginResources stays null and lookups
     * use the app's own resources.
     */
    public void init(Context context, String prefix, boolean usePlugin,
                     String pluginPackage) {
        // The prefix is replaced on every call, even when cached plugin resources are kept.
        this.prefix = prefix;
        if (usePlugin) {
            // When usePlugin is true, pluginPackage and context must be non-null, because equals
            // is called on them.
            if (usePlugin != this.usePlugin || pluginResources == null || !pluginPackage.equals(this.pluginPackage) ||
                    !context.equals(this.context)) {
                this.usePlugin = usePlugin;
                this.pluginPackage = pluginPackage;
                pluginResources = null;
                PackageManager packageManager = context.getPackageManager();
                try {
                    pluginResources = packageManager.getResourcesForApplication(pluginPackage);
                } catch (PackageManager.NameNotFoundException e) {
                    pluginResources = null;
                    this.usePlugin = false;
                    e.printStackTrace();
                }
            }
        } else this.usePlugin = false;
        this.context = context;
        resources = context.getResources();
        // Recreated on every init; equal source and target density of 160 together with inScaled
        // false make every decode keep the stored pixel size instead of being density-scaled.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        decodeOptions.inDensity = 160;
        decodeOptions.inTargetDensity = 160;
        decodeOptions.inScaled = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    /**
     * Never returns null: when every lookup fails, a ViewBackground built from 0 is returned.
     */
    public ViewBackground getDrawable(String name) {
        String pluginPrefix;
        ViewBackground res = null;
        if (usePlugin) {
            // With a plugin, the app-resource passes below use "def_" instead of the skin prefix,
            // so a plugin skin never falls back to prefixed app assets.
            pluginPrefix = "def_";
            res = loadDrawable(pluginResources, pluginPackage, prefix, name);
        } else pluginPrefix = prefix;
        if (res == null) res = loadDrawable(resources, DiscDjHelper.PACKAGE_NAME, pluginPrefix, name);
        if (res == null) res = loadDrawable(resources, DiscDjHelper.PACKAGE_NAME, "def_", name);
        if (res == null) res = new ViewBackground(0);
        return res;
    }

    /**
     * Reads the integer resource named prefix + name + "type": hundreds turn on scaling, tens read
     * a tint from prefix + name + "tint", units pick the kind. For example 113 gives scaling on,
     * tint read, kind 3. A missing type reads as -1 and returns null, so getDrawable falls back;
     * any kind outside -1 to 7, such as 150 reduced to 40, also returns null.
     */
    private ViewBackground loadDrawable(Resources resources, String pkg, String prefix, String name) {
        int t = getIntegerRes(resources, pkg, prefix + name + "type");
        boolean scale = false;
        int tint = 0;
        if (t >= 100) {
            t -= 100;
            scale = true;
        }
        if (t >= 10) {
            t -= 10;
            tint = getColorRes(resources, pkg, prefix + name + "tint");
        }
        switch (t) {
            case -1:
                return null;
            case 0:
                // Kind 0 is a plain color; a missing color resource yields 0.
                return new ViewBackground(getColorRes(resources, pkg, prefix + name));
            case 1:
                NinePatchDrawable ninePatchDrawable = buildNinePatch(resources, pkg, prefix + name, tint);
                return ninePatchDrawable != null ? new ViewBackground(ninePatchDrawable) : null;
            case 2:
                Drawable drawable = getDrawableRes(resources, pkg, prefix + name);
                return drawable != null ? new ViewBackground(drawable) : null;
            case 3:
            case 4:
            case 5:
            case 6:
                // Kinds 3 to 6 decode the same way and differ only in the tile mode set below: 3
                // none, 4 repeat horizontally, 5 vertically, 6 both.
                Bitmap bitmap = decodeBitmap(resources, pkg, prefix + name);
                if (bitmap != null) {
                    if (scale) {
                        // h holds the scaled width and w the scaled height, passed in that order;
                        // e.g. 40x20 at scale 1.5 gives 60 and 30, and a size that rounds to 0 is
                        // raised to 1.
                        int h = Math.round(bitmap.getWidth() * this.scale);
                        int w = Math.round(bitmap.getHeight() * this.scale);
                        if (h < 1) h = 1;
                        if (w < 1) w = 1;
                        // When scaling, the tint goes to createFittedBitmap, so applyColorFilter
                        // runs only for unscaled bitmaps.
                        bitmap = MediaUtils.createFittedBitmap(bitmap, h, w, true, true, true, tint);
                    } else if (tint != 0) bitmap = MediaUtils.applyColorFilter(bitmap, tint, true);
                    // Only the final scaled or tinted bitmap is registered for recycling.
                    if (recycler != null) recycler.add(bitmap);
                    BitmapDrawable drawable1 = new BitmapDrawable(resources, bitmap);
                    switch (t) {
                        case 4:
                            drawable1.setTileModeX(Shader.TileMode.REPEAT);
                            break;
                        case 5:
                            drawable1.setTileModeY(Shader.TileMode.REPEAT);
                            break;
                        case 6:
                            drawable1.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            break;
                    }
                    return new ViewBackground(drawable1);
                } else return null;
            case 7:
                // Kind 7 does not use the resources and package passed in; getNinePatch runs its
                // own plugin, app and "def_" lookup on the unprefixed name, with stretch regions
                // taken from integer arrays.
                return new ViewBackground(getNinePatch(name, tint, scale));
        }
        return null;
    }

    /**
     * With scale, it reads only the bounds, decodes at an integer subsample near the target, then
     * fits the result to the exact scaled size. For example, a 400x200 image at scale 0.5 targets
     * 200x100 and decodes with sample size 2. Without scale, or when no resource exists, it falls
     * through to loadBitmap.
     */
    public Bitmap getBitmap(String name, boolean scale) {
        if (scale) {
            ResourceBitmap resourceBitmap = getBitmapRef(name);
            if (resourceBitmap != null) {
                int h = Math.round(resourceBitmap.width * this.scale);
                int w = Math.round(resourceBitmap.height * this.scale);
                if (h < 1) h = 1;
                if (w < 1) w = 1;
                Bitmap bitmap = resourceBitmap.getScaled(h, w);
                return MediaUtils.createFittedBitmap(bitmap, h, w, true, true, true, 0);
            }
        }
        return loadBitmap(name);
    }

    /**
     * Decodes at full stored size with decodeOptions, using the same lookup order as the other
     * getters; null when no drawable exists under either name.
     */
    public Bitmap loadBitmap(String name) {
        int resId;
        if (usePlugin) {
            resId = getDrawableId(pluginResources, pluginPackage, prefix + name);
            if (resId != 0) return BitmapFactory.decodeResource(pluginResources, resId, decodeOptions);
        } else {
            resId = getDrawableId(resources, DiscDjHelper.PACKAGE_NAME, prefix + name);
            if (resId != 0) return BitmapFactory.decodeResource(resources, resId, decodeOptions);
        }
        resId = getDrawableId(resources, DiscDjHelper.PACKAGE_NAME, "def_" + name);
        if (resId != 0) return BitmapFactory.decodeResource(resources, resId, decodeOptions);
        return null;
    }

    /**
     * Returns a handle that has read only the image bounds, so the caller can size the image
     * before any pixels are decoded.
     */
    public ResourceBitmap getBitmapRef(String name) {
        int resId;
        if (usePlugin) {
            resId = getDrawableId(pluginResources, pluginPackage, prefix + name);
            if (resId != 0) return new ResourceBitmap(pluginResources, resId);
        } else {
            resId = getDrawableId(resources, DiscDjHelper.PACKAGE_NAME, prefix + name);
            if (resId != 0) return new ResourceBitmap(resources, resId);
        }
        resId = getDrawableId(resources, DiscDjHelper.PACKAGE_NAME, "def_" + name);
        if (resId != 0) return new ResourceBitmap(resources, resId);
        return null;
    }

    /**
     * Builds a nine-patch from a bitmap plus two integer arrays named name + "patchesx" and name +
     * "patchesy", read from the same resources and prefix as the bitmap that was found. The
     * builder always gets the app resources, and the resulting bitmap is not registered with the
     * recycler. Returns null when no bitmap exists under either name.
     */
    public NinePatchDrawable getNinePatch(String name, int tint, boolean scale) {
        int[] patchesx = null;
        int[] patchesy = null;
        Bitmap bitmap = null;
        int resId;
        if (usePlugin) {
            resId = getDrawableId(pluginResources, pluginPackage, prefix + name);
            if (resId != 0) {
                bitmap = BitmapFactory.decodeResource(pluginResources, resId, decodeOptions);
                patchesx = getIntArrayRes(pluginResources, pluginPackage, prefix + name + "patchesx");
                patchesy = getIntArrayRes(pluginResources, pluginPackage, prefix + name + "patchesy");
            }
        } else {
            resId = getDrawableId(resources, DiscDjHelper.PACKAGE_NAME, prefix + name);
            if (resId != 0) {
                bitmap = BitmapFactory.decodeResource(resources, resId, decodeOptions);
                patchesx = getIntArrayRes(resources, DiscDjHelper.PACKAGE_NAME, prefix + name + "patchesx");
                patchesy = getIntArrayRes(resources, DiscDjHelper.PACKAGE_NAME, prefix + name + "patchesy");
            }
        }
        // The "def_" bitmap and arrays are used only when the prefixed lookup decoded nothing.
        if (bitmap == null) {
            resId = getDrawableId(resources, DiscDjHelper.PACKAGE_NAME, "def_" + name);
            if (resId != 0) {
                BitmapFactory.decodeResource(resources, resId, decodeOptions);
                bitmap = BitmapFactory.decodeResource(resources, resId, decodeOptions);
                patchesx = getIntArrayRes(resources, DiscDjHelper.PACKAGE_NAME, "def_" + name + "patchesx");
                patchesy = getIntArrayRes(resources, DiscDjHelper.PACKAGE_NAME, "def_"+name + "patchesy");
            }
        }
        NinePatchDrawable result = null;
        if (bitmap != null) {
            // Scaling is skipped when the factor is exactly 1; then only the tint, if set, is
            // applied.
            if (scale && this.scale != 1) {
                int h = Math.round(bitmap.getWidth() * this.scale);
                int w = Math.round(bitmap.getHeight() * this.scale);
                if (h < 1) h = 1;
                if (w < 1) w = 1;
                bitmap = MediaUtils.createFittedBitmap(bitmap, h, w, true, true, true, tint);
                if (patchesx != null) {
                    // Arrays are read in pairs, so an odd length would index past the end.
                    // Compound assignment truncates each product: 5 at scale 1.5 becomes 7, and a
                    // second value of 1 at scale 0.5 becomes 0 and is then raised back to 1.
                    for (int i = 0; i < patchesx.length; i += 2) {
                        patchesx[i] *= this.scale;
                        patchesx[i + 1] *= this.scale;
                        if (patchesx[i + 1] < 1) patchesx[i + 1] = 1;
                        System.out.print(patchesx[i] + "," + patchesx[i + 1] + ",");
                    }
                }
                if (patchesy != null) {
                    for (int i = 0; i < patchesy.length; i += 2) {
                        patchesy[i] *= this.scale;
                        patchesy[i + 1] *= this.scale;
                        if (patchesy[i + 1] < 1) patchesy[i + 1] = 1;
                        System.out.print(patchesy[i] + "," + patchesy[i + 1] + ",");
                    }
                }
            } else if (tint != 0) bitmap = MediaUtils.applyColorFilter(bitmap, tint, true);
            NinePatchBuilder builder = new NinePatchBuilder(resources, bitmap);
            builder.addStretchXRegions(patchesx);
            builder.addStretchYRegions(patchesy);
            result = builder.toDrawable();
        }
        return result;
    }

    /**
     * A missing color returns 0, which callers cannot tell apart from a real fully transparent
     * color.
     */
    public int getColor(String name) {
        int resId;
        if (usePlugin) {
            resId = getColorId(pluginResources, pluginPackage, prefix + name);
            if (resId != 0) return pluginResources.getColor(resId);
        } else {
            resId = getColorId(resources, DiscDjHelper.PACKAGE_NAME, prefix + name);
            if (resId != 0) return resources.getColor(resId);
        }
        resId = getColorId(resources, DiscDjHelper.PACKAGE_NAME, "def_" + name);
        if (resId != 0) return resources.getColor(resId);
        return 0;
    }

    public int getInt(String name, boolean scale) {
        // Math.round of the float product gives an int; e.g. 10 at scale 1.5 gives 15, and a
        // missing integer gives 0 either way.
        return scale ? Math.round(getInteger(name) * this.scale) : getInteger(name);
    }

    /**
     * Missing integers return 0 here, unlike getIntegerRes, which returns -1.
     */
    public int getInteger(String name) {
        int resId;
        if (usePlugin) {
            resId = getIntegerId(pluginResources, pluginPackage, prefix + name);
            if (resId != 0) return pluginResources.getInteger(resId);
        } else {
            resId = getIntegerId(resources, DiscDjHelper.PACKAGE_NAME, prefix + name);
            if (resId != 0) return resources.getInteger(resId);
        }
        resId = getIntegerId(resources, DiscDjHelper.PACKAGE_NAME, "def_" + name);
        if (resId != 0) return resources.getInteger(resId);
        return 0;
    }

    public int[] getScaledIntArray(String name, boolean scale) {
        int[] res = getIntArray(name);
        // Scales in place and truncates rather than rounds, so 5 at 1.5 becomes 7, while getInt
        // would round the same product to 8.
        if (scale && res != null) for (int i = 0; i < res.length; i++) res[i] *= this.scale;
        return res;
    }

    public int[] getIntArray(String name) {
        int resId;
        if (usePlugin) {
            resId = getArrayId(pluginResources, pluginPackage, prefix + name);
            if (resId != 0) return pluginResources.getIntArray(resId);
        } else {
            resId = getArrayId(resources, DiscDjHelper.PACKAGE_NAME, prefix + name);
            if (resId != 0) return resources.getIntArray(resId);
        }
        resId = getArrayId(resources, DiscDjHelper.PACKAGE_NAME, "def_" + name);
        if (resId != 0) return resources.getIntArray(resId);
        return null;
    }

    /**
     * Missing booleans read as false.
     */
    public boolean getBoolean(String name) {
        int resId;
        if (usePlugin) {
            resId = getBoolId(pluginResources, pluginPackage, prefix + name);
            if (resId != 0) return pluginResources.getBoolean(resId);
        } else {
            resId = getBoolId(resources, DiscDjHelper.PACKAGE_NAME, prefix + name);
            if (resId != 0) return resources.getBoolean(resId);
        }
        resId = getBoolId(resources, DiscDjHelper.PACKAGE_NAME, "def_" + name);
        if (resId != 0) return resources.getBoolean(resId);
        return false;
    }

    /**
     * Uses the decoded bitmap's compiled nine-patch chunk when there is one; the chunk is read
     * before tinting can replace the bitmap. Without a chunk, both axes are stretched with
     * arguments 1 and size minus 2, e.g. 1 and 30 for a 32-pixel side.
     */
    private NinePatchDrawable buildNinePatch(Resources resources, String pkg, String name, int tint) {
        NinePatchDrawable ninePatchDrawable = null;
        Bitmap bitmap = decodeBitmap(resources, pkg, name);
        if (bitmap != null) {

            byte[] buffer = bitmap.getNinePatchChunk();
            if (tint != 0) bitmap = MediaUtils.applyColorFilter(bitmap, tint, true);
            // The tinted bitmap, not the decoded one, is what gets registered with the recycler.
            if (recycler != null) recycler.add(bitmap);
            if (buffer == null)
                ninePatchDrawable = new NinePatchBuilder(resources, bitmap).addStretchX(1, bitmap.getWidth() - 2).addStretchY(1, bitmap.getHeight() - 2).toDrawable();
            else {
                NinePatch ninePatch = new NinePatch(bitmap, buffer, null);
                ninePatchDrawable = new NinePatchDrawable(resources, ninePatch);
            }
        }
        return ninePatchDrawable;
    }

    private int getIntegerRes(Resources resources, String pkg, String name) {
        int resId = getIntegerId(resources, pkg, name);
        // The -1 for a missing integer is the value loadDrawable treats as an absent type.
        return resId!=0? resources.getInteger(resId) : -1;
    }

    private int getColorRes(Resources resources, String pkg, String name) {
        int resId = getColorId(resources, pkg, name);
        return resId!=0? resources.getColor(resId) : 0;
    }

    private Bitmap decodeBitmap(Resources resources, String pkg, String name) {
        int resId = getDrawableId(resources, pkg, name);
        return resId!=0? BitmapFactory.decodeResource(resources, resId, decodeOptions) : null;
    }

    private Drawable getDrawableRes(Resources resources, String pkg, String name) {
        int resId = getDrawableId(resources, pkg, name);
        return resId!=0? resources.getDrawable(resId) : null;
    }

    private int[] getIntArrayRes(Resources resources, String pkg, String name) {
        int resId = getArrayId(resources, pkg, name);
        return resId!=0? resources.getIntArray(resId) : null;
    }

    /**
     * Each id helper passes a fully qualified package:type/name string to getIdentifier, which
     * returns 0 when nothing matches; every lookup in this class treats 0 as missing.
     */
    public int getBoolId(Resources resources, String pkg, String name) {
        return resources.getIdentifier(pkg + ":bool/" + name, "bool", pkg);
    }

    public int getIntegerId(Resources resources, String pkg, String name) {
        return resources.getIdentifier(pkg + ":integer/" + name, "integer", pkg);
    }

    public int getColorId(Resources resources, String pkg, String name) {
        return resources.getIdentifier(pkg + ":color/" + name, "color", pkg);
    }

    public int getDrawableId(Resources resources, String pkg, String name) {
        return resources.getIdentifier(pkg + ":drawable/" + name, "drawable", pkg);
    }

    public int getArrayId(Resources resources, String pkg, String name) {
        return resources.getIdentifier(pkg + ":array/" + name, "array", pkg);
    }

    /**
     * Reads an image's bounds on construction and decodes its pixels at most once, on the first
     * getScaled call. A failed bounds read leaves width and height at -1, and getScaled then
     * returns null.
     */
    private class ResourceBitmap {
        private Bitmap cache;
        final int width;
        final int height;
        final int resId;
        private Resources resources;

        ResourceBitmap(Resources resources, int resId) {
            this.resources = resources;
            this.resId = resId;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resId, bounds);
            width = bounds.outWidth;
            height = bounds.outHeight;
        }

        /**
         * The first decode is cached and returned on later calls whatever sizes they pass. The
         * sample size is the smaller integer ratio of stored to requested size, or the single
         * usable ratio when one side is below 1, raised to at least 1; e.g. 300x120 asked for
         * 100x50 gives min(3, 2) = 2.
         */
        public Bitmap getScaled(int w, int h) {
            if (cache == null) {
                if (width < 2 || height < 2) return null;
                int sampleSize = h < 1 ? w > 0 ? (int) Math.floor(width / w) : 0 : w < 1 ? (int) Math.floor(height / h) : (int) Math.floor(Math.min(width / w, height / h));
                if (sampleSize < 1) sampleSize = 1;
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inScaled = false;
                decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                decodeOptions.inSampleSize = sampleSize;
                cache = BitmapFactory.decodeResource(resources, resId, decodeOptions);
            }
            return cache;
        }
    }
}
