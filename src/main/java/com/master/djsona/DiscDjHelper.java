/*
 * Holds app-wide static state and helpers for the player. init must run first: it binds
 * appContext, loads SharedPreferences into the static settings fields, and creates the database
 * helper, skin loader and library scanner. Most other methods read those fields, including the
 * playlist, menu, service-intent, album-art and sharing code. Musical keys are parsed into one
 * 0–23 index, where 0–11 are major keys from A and 12–23 are the matching minors. That index
 * addresses every parallel key table below. Playlist writes go through databaseHelper's SQLite
 * database. Service commands are sent as intents to DiscDjPlayer.
 */
package com.master.djsona;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lannedor.game.Message;
import com.lannedor.util.HitTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class DiscDjHelper
{
  /**
   * Name of the SharedPreferences file that init opens; every persisted setting in this class is
   * read from and written to it.
   */
  public static String PREFS_NAME = "discdj_prefs_1";
  
  /**
   * Set by init and used by every helper that needs resources, services or the database. Methods
   * called before init see null here.
   */
  public static Context appContext = null;
  public static SharedPreferences prefs = null;
  
  public static String PACKAGE_NAME = "com.master.djsona";
  public static String LOG_TAG = PACKAGE_NAME;
  
  public static MediaDatabase databaseHelper = null;
  public static PermissionHelper libraryScanner = null;
  
  public static DiscDjPlayer player = null;
  
  /**
   * Defaults only; init overwrites the deck size, artworkSize and most fields below with the
   * stored preference values when present.
   */
  public static int deckWidth=2845;
  public static int deckHeight=1600;
  public static float speedScale = 1.0f;
  /**
   * Pixel edge length for disc artwork. init resets a stored value below 1 to 512.
   * getBackgroundBitmap and AlbumArtCacheThread decode and scale artwork to this square size.
   */
  public static int artworkSize = 512;
  public static float textScale = 0.7f;
  public static float textSizeRatio;
  
  public static int deck1Level;
  public static int deck2Level;
  public static int viewMode=0;
  public static int bpmType=0;
  
  public static String storageType="external";
  public static int displayStyle=0;
  
  public static float deck1Tempo=1.0f;
  public static float deck2Tempo=1.0f;
  /**
   * Fixed ascending list of speed multipliers, from half speed up to ten times.
   */
  final public static float[] SPEED_STEPS = {0.50f, 0.80f, 1.0f, 1.30f, 1.50f, 2.0f, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f, 8.0f, 9.0f, 10.0f};
  
  public static float pitchOffset=1;
  
  /**
   * Loaded from preference "rt"; isTrialActive compares the current clock against it in
   * milliseconds.
   */
  public static long trialEndTime=0;
  
  public static boolean isInfiniteLoop = false;
  public static int maxRenderTime=60 * 60;
  
  public static float delaySeconds=4;
  
  public static boolean isEnhancedOn = true;
  public static long lastScanTime = 0;
  
  public static String[] reverbPresetNames = null;
  public static short[]  reverbPresetIds = null;
  
  public static BitmapRecycler trackCache;
  public static SkinLoader audioSettings;
  
  /**
   * Cache for getBackgroundBitmap, rebuilt whenever it is missing, recycled or no longer matches
   * artworkSize.
   */
  private static Bitmap cachedBackground = null;
  
  /**
   * A null context falls back to the stored appContext. A context that differs from appContext (by
   * equals) rebuilds prefs, the database helper and the skin loader. The same context only fills
   * in whichever of those is still null. The library scanner is recreated on every call. The
   * settings fields are always reloaded from prefs, so calling init again picks up stored changes.
   */
  public static void init(Context context) 
  {
    if (context == null && appContext != null) context = appContext;
    
    if (!context.equals(appContext))
    {
      appContext = context;
      prefs = context.getSharedPreferences(PREFS_NAME, 0);
      
      try 
      { 
        // Releases the previous helper's database before replacing it; the empty catch also covers
        // the first call, when databaseHelper is still null.
        databaseHelper.closeDatabase(); 
      } 
      catch (Exception e) {}
      
      databaseHelper = new MediaDatabase(context);
      
      audioSettings = new SkinLoader();
    }
    else 
    {
      if (prefs == null)
        prefs = context.getSharedPreferences(PREFS_NAME, 0);
      if (databaseHelper == null)
        databaseHelper = new MediaDatabase(context);
      if (audioSettings == null)
        audioSettings = new SkinLoader();
    }
    
    MediaUtils.initDirs(context);
    
    libraryScanner = new PermissionHelper(context);
    
    // Skin settings come from three stored values ("tp", "oa", "op"), so prefs must be assigned
    // before this line in both branches above.
    audioSettings.init(context, prefs.getString("tp", "def_"), prefs.getBoolean("oa", false),
                       prefs.getString("op", ""));
   
    if (trackCache == null)
      trackCache = new BitmapRecycler();
    
    lastScanTime = prefs.getLong("lsft2", lastScanTime);
    
    isEnhancedOn = prefs.getBoolean("he", isEnhancedOn);
    
    deckWidth = prefs.getInt("w", deckWidth);
    deckHeight = prefs.getInt("h", deckHeight);
    artworkSize = prefs.getInt("as", artworkSize);
    
    // Guards against a stored zero or negative size, which would make the square bitmaps below
    // impossible to create.
    if (artworkSize < 1)
      artworkSize = 512;
    
    deck1Level = prefs.getInt("l1", 3);
    deck2Level = prefs.getInt("l2", 3);
    
    bpmType = prefs.getInt("bt", 0);
    
    displayStyle = prefs.getInt("ds", displayStyle);
    
    deck1Tempo = prefs.getFloat("s1t", deck1Tempo);
    deck2Tempo = prefs.getFloat("s2t", deck2Tempo);
    pitchOffset = prefs.getFloat("ipo", 10);
    
    isInfiniteLoop = prefs.getBoolean("if", false);
    maxRenderTime = prefs.getInt("mrt", maxRenderTime);
    
    delaySeconds = prefs.getFloat("dsec", 4);
    
    Theme.ratio = prefs.getFloat("tr", Theme.ratio);
    
    trialEndTime = prefs.getLong("rt", 0);
    
    // The two reverb tables are parallel: reverbPresetNames[i] labels reverbPresetIds[i], so both
    // must keep the same length and order.
    reverbPresetNames = new String[] { "None", "Small Room", "Medium Room", "Large Room", "Medium Hall", "Large Hall", "Plate"};
    reverbPresetIds =  new short[] { 0, 1, 2, 3, 4, 5, 6};
    
    // Written once only, the first time the key is absent, so later calls keep the original value:
    // the current time minus 20 minutes plus 5, i.e. 15 minutes before now.
    if (!prefs.contains("ist2"))
    {
      SharedPreferences.Editor edit = prefs.edit();
      edit.putLong("ist2", System.currentTimeMillis() - (20*60*1000) + (5*60*1000));
      edit.commit();
    }
  }
  
  /**
   * The trial counts as active up to and including the exact millisecond stored in trialEndTime;
   * with the default 0 it is never active.
   */
  public static boolean isTrialActive()
  {
    return System.currentTimeMillis() <= trialEndTime;
  }
  
  /**
   * Asks the package manager for the package's info and treats NameNotFoundException as "not
   * installed". Needs appContext from init.
   */
  public static boolean isPackageInstalled(String packagename) 
  {
    PackageManager pm = appContext.getPackageManager();
    try 
    {
      pm.getPackageInfo(packagename, 0);
      return true;
    } 
    catch (PackageManager.NameNotFoundException e) 
    {
      return false;
    }
  }
  
  /**
   * Command 0 sends message 45 with the first mixer volume; any other value sends message 46 with
   * the second, and both carry the channel status for the given command. If any step throws, for
   * instance while player or its engine is still null, nothing is sent.
   */
  public static void sendDeckCommand(int command)
  {
    try
    {
      if (command == 0)
      {
        Message cmd = new Message(45, player.audioEngine.mixer.getChannelStatus(command));
        cmd.data = player.audioEngine.mixer.volume1;
        AndroidLauncher.instance.enqueue(cmd);
      }
      else
      {
        Message cmd = new Message(46, player.audioEngine.mixer.getChannelStatus(command));
        cmd.data = player.audioEngine.mixer.volume2;
        AndroidLauncher.instance.enqueue(cmd);
      }
    }
    catch (Exception e) { }
  }
  
  public static boolean isExternalStorageMounted()
  {
    String state = Environment.getExternalStorageState();
    return state.equals(Environment.MEDIA_MOUNTED);
  }
  
  public static long currentTime()
  {
    return System.currentTimeMillis();
  }
  
  /**
   * Gives each distinct text a stable file name via hashString, e.g. "ab" hashes to 37*97+98 =
   * 3687 and yields "Disc3687". Different texts with the same hash share one name.
   */
  public static String discFileNameForText(String text)
  {
    int hash = hashString(text);
    return discFileName(hash);
  }
  
  public static String discFileName(int hash)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("Disc");
    sb.append(hash);

    return sb.toString();
  }
  
  /**
   * Same scheme as discFileName with the prefix "wf", so a waveform file and a disc file for one
   * hash never share a name.
   */
  public static String waveformFileName(int hash)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("wf");
    sb.append(hash);

    return sb.toString();
  }
  
  public static void setBackgroundCompat(View view, Drawable drawable) 
  {
    // setBackground exists only from Jelly Bean on, so older devices use the older
    // setBackgroundDrawable call.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
      view.setBackgroundDrawable(drawable);
    else
      view.setBackground(drawable);
  }
  
  public static void showToast(String message, boolean longDelay)
  {
    int duration = longDelay ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    Toast.makeText(appContext, message, duration).show();
  }
  
  /**
   * Event coordinates are relative to the view, so the hit box runs from the origin to the view's
   * own width and height.
   */
  public static boolean isTouchInside(View view, MotionEvent event)
  {
    return HitTest.contains(0, 0, view.getWidth(), view.getHeight(), event.getX(), event.getY());
  }
   
  /**
   * Keeps the in-memory lastScanTime and the stored "lsft2" in step. init reads that key back on
   * the next start; the path count is stored under "lssc".
   */
  public static void saveScanState(long time, int pathCount)
  {
    SharedPreferences.Editor edit = prefs.edit();
    lastScanTime = time;
    
    edit.putLong("lsft2", lastScanTime);
    edit.putInt("lssc", pathCount);
    
    edit.commit();
  }
   
  public static void setBpmType(int type)
  {
    // Writes to preferences only when the value actually changes, avoiding a synchronous commit on
    // every repeated call.
    if (bpmType != type)
    {
      bpmType = type;
      
      SharedPreferences.Editor edit = prefs.edit();
      edit.putInt("bt", bpmType);
      edit.commit();
    }
  }
  
  /**
   * Folds a tempo into the 80–160 range by octave doubling or halving: 45 becomes 90, and 340
   * becomes 170 and then 85. Values of 1 or less, such as 0 for an unknown tempo, are returned
   * unchanged; doubling 0 would never reach 80.
   */
  public static float normalizeBpm(float bpm)
  {
    if (bpm > 1.0f)
    {
      while(bpm < 80) bpm *= 2;
      while(bpm > 160) bpm /= 2;
    }
    return bpm;
  }
  
  /**
   * Polynomial string hash with multiplier 37 in int arithmetic, so long strings wrap around and
   * may give negative results. A null string hashes to 0, as does the empty string. Playlist ids
   * and cache file names depend on this exact formula, so changing it orphans existing data.
   */
  public static int hashString(String str)
  {
    int hash = 0;
    if (str != null)
    {
      final int len = str.length();
      for (int n = 0; n < len; n++)
        hash = 37 * hash + (int) str.charAt(n);
    }
    return hash;
  }
  
  public static Bitmap getBackgroundBitmap()
  {
    if (cachedBackground == null || cachedBackground.isRecycled() || cachedBackground.getWidth() != DiscDjHelper.artworkSize)
    {
      if (cachedBackground != null) cachedBackground.recycle();
      cachedBackground = null;
      
      BitmapSource source = new BitmapSource(appContext, R.drawable.cdbaseshade, DiscDjHelper.artworkSize, DiscDjHelper.artworkSize);
    
      Bitmap loadedBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.cdbaseshade, source.options);
    
      loadedBitmap = MediaUtils.createScaledBitmap(loadedBitmap, DiscDjHelper.artworkSize, DiscDjHelper.artworkSize, true);
    
      cachedBackground = MediaUtils.createDiscArt(loadedBitmap, true);
    }
    
    return cachedBackground;
  }

  /**
   * Fills the two parallel lookup lists: KEY_NAME_LIST holds lower-case names, and the same
   * position in KEY_INDEX_LIST holds the 0–23 key index. Sharp and flat spellings of one pitch,
   * such as "a#" and "bb", map to the same index.
   */
  private static void buildKeyLookup()
  {
    KEY_NAME_LIST = new ArrayList<String>();
    KEY_INDEX_LIST = new ArrayList<Integer>();
   
    KEY_NAME_LIST.add("a");     KEY_INDEX_LIST.add( 0 );
    KEY_NAME_LIST.add("a#");    KEY_INDEX_LIST.add( 1 );
    KEY_NAME_LIST.add("bb");    KEY_INDEX_LIST.add( 1 );
    KEY_NAME_LIST.add("b");     KEY_INDEX_LIST.add( 2 );
    KEY_NAME_LIST.add("cb");    KEY_INDEX_LIST.add( 2 );
    KEY_NAME_LIST.add("c");     KEY_INDEX_LIST.add( 3 );
    KEY_NAME_LIST.add("b#");    KEY_INDEX_LIST.add( 3 );
    KEY_NAME_LIST.add("c#");    KEY_INDEX_LIST.add( 4 );
    KEY_NAME_LIST.add("db");    KEY_INDEX_LIST.add( 4 );  
    KEY_NAME_LIST.add("d");     KEY_INDEX_LIST.add( 5 );
    KEY_NAME_LIST.add("d#");    KEY_INDEX_LIST.add( 6 );
    KEY_NAME_LIST.add("eb");    KEY_INDEX_LIST.add( 6 );
    KEY_NAME_LIST.add("e");     KEY_INDEX_LIST.add( 7 );
    KEY_NAME_LIST.add("fb");    KEY_INDEX_LIST.add( 7 );
    KEY_NAME_LIST.add("f");     KEY_INDEX_LIST.add( 8 );
    KEY_NAME_LIST.add("e#");    KEY_INDEX_LIST.add( 8 );
    KEY_NAME_LIST.add("f#");    KEY_INDEX_LIST.add( 9 );
    KEY_NAME_LIST.add("gb");    KEY_INDEX_LIST.add( 9 );
    KEY_NAME_LIST.add("g");     KEY_INDEX_LIST.add( 10 );
    KEY_NAME_LIST.add("g#");    KEY_INDEX_LIST.add( 11 );
    KEY_NAME_LIST.add("ab");    KEY_INDEX_LIST.add( 11 );
    KEY_NAME_LIST.add("am");    KEY_INDEX_LIST.add( 12 );
    KEY_NAME_LIST.add("a#m");   KEY_INDEX_LIST.add( 13 );
    KEY_NAME_LIST.add("bbm");   KEY_INDEX_LIST.add( 13 );
    KEY_NAME_LIST.add("bm");    KEY_INDEX_LIST.add( 14 );
    KEY_NAME_LIST.add("cbm");   KEY_INDEX_LIST.add( 14 );
    KEY_NAME_LIST.add("cm");    KEY_INDEX_LIST.add( 15 );
    KEY_NAME_LIST.add("b#m");   KEY_INDEX_LIST.add( 15 );
    KEY_NAME_LIST.add("c#m");   KEY_INDEX_LIST.add( 16 );
    KEY_NAME_LIST.add("dbm");   KEY_INDEX_LIST.add( 16 );
    KEY_NAME_LIST.add("dm");    KEY_INDEX_LIST.add( 17 );
    KEY_NAME_LIST.add("d#m");   KEY_INDEX_LIST.add( 18 );
    KEY_NAME_LIST.add("ebm");   KEY_INDEX_LIST.add( 18 );
    KEY_NAME_LIST.add("em");    KEY_INDEX_LIST.add( 19 );
    KEY_NAME_LIST.add("fbm");   KEY_INDEX_LIST.add( 19 );
    KEY_NAME_LIST.add("fm");    KEY_INDEX_LIST.add( 20 );
    KEY_NAME_LIST.add("e#m");   KEY_INDEX_LIST.add( 20 );
    KEY_NAME_LIST.add("f#m");   KEY_INDEX_LIST.add( 21 );
    KEY_NAME_LIST.add("gbm");   KEY_INDEX_LIST.add( 21 );
    KEY_NAME_LIST.add("gm");    KEY_INDEX_LIST.add( 22 );   
    KEY_NAME_LIST.add("g#m");   KEY_INDEX_LIST.add( 23 );
    KEY_NAME_LIST.add("abm");   KEY_INDEX_LIST.add( 23 );
  }

  /**
   * Returns a copy of s with every occurrence of c dropped, e.g. removing '-' from "C-m" gives
   * "Cm"; null stays null.
   */
  public static String removeChar(String s, char c)
  {
    if (s==null) 
        return null;

    StringBuilder sb = new StringBuilder();

    for(int n = 0; n < s.length(); n++) 
    {
      char msg = s.charAt(n);
      if(msg != c) 
        sb.append(msg);
    }

    return sb.toString();
  }

  /**
   * Returns the 0–23 key index, or -1 when nothing matches or the key is null. The lookup list is
   * built lazily on first use. Plain names are matched case-insensitively; Camelot and Open Key
   * codes are matched case-sensitively against the truncated text. "8A" gives 12 (A minor) and
   * "4d" gives 0 (A major).
   */
  public static int keyToIndex(String key)
  {
    int idx = -1;

    if (KEY_NAME_LIST == null)
      buildKeyLookup();
    
    if (key != null)
    {
      // Leading spaces are stripped here; removeChar below then drops any remaining spaces and
      // dashes.
      if (key.length() > 0 && key.charAt(0) == ' ')
      {
        while(key.length() > 0 && key.charAt(0) == ' ')
          key = key.substring(1,key.length());
      }

      // Spaces and dashes are removed before truncation to three characters, so "Eb minor"
      // becomes "Ebm" (index 18) and "C - m" becomes "Cm" (index 15).
      key = removeChar(key, ' ');
      key = removeChar(key, '-');
      // Three characters cover the longest table entries, such as "c#m", "12A" or "10m", so
      // trailing words like "major" are cut off before matching.
      if (key.length() > 3) key = key.substring(0,3);

      String checkKey = key.toLowerCase();

      // The list position is not the key index, because several spellings share one key; a hit is
      // translated through KEY_INDEX_LIST in the else branch.
      idx = KEY_NAME_LIST.indexOf(checkKey);

      if (idx == -1)
      {
        idx = -1;

        // A position in CAMELOT_KEYS or OPEN_KEYS is itself the key index, since both tables
        // follow the KEY_NAMES order.
        for(int n = 0; n < CAMELOT_KEYS.length; n++)
        {
          if (key.equals(CAMELOT_KEYS[n]))
          {
            idx = n;
            break;
          }
        }

        if (idx == -1)
        {
          for(int n = 0; n < OPEN_KEYS.length; n++)
          {
            if (key.equals(OPEN_KEYS[n]))
            {
              idx = n;
              break;
            }
          }
        }
      }
      else
        idx = KEY_INDEX_LIST.get(idx);
    }

    return idx;
  }
  
  
  /**
   * Display names indexed by key index: entries 0–11 are majors and 12–23 the minors with the same
   * root. Every table below uses this order.
   */
  public final static String[] KEY_NAMES =
  {
    "A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#",
    "Am", "A#m", "Bm", "Cm", "C#m", "Dm", "D#m", "Em", "Fm", "F#m", "Gm", "G#m"
  };

  /**
   * Camelot code for each key index, e.g. index 3 (C) is "8B" and index 15 (Cm) is "5A".
   */
  public final static String[] CAMELOT_KEYS = 
  {
    "11B", "6B",  "1B",  "8B",  "3B",  "10B", "5B",  "12B", "7B",  "2B",  "9B",  "4B",
    "8A",  "3A",  "10A", "5A",  "12A", "7A",  "2A",  "9A",  "4A",  "11A", "6A",  "1A"
  };

  public final static String[] OPEN_KEYS = 
  {
    "4d",  "11d", "6d",  "1d",  "8d",  "3d",  "10d", "5d",  "12d", "7d",  "2d",  "9d",
    "1m",  "8m",  "3m",  "10m", "5m",  "12m", "7m",  "2m",  "9m",  "4m",  "11m", "6m"
  };
  
  /**
   * Position of the key's natural letter counting from C (C=0 … B=6); sharps share their base
   * letter, so C# (index 4) is 0 and A (index 0) is 5.
   */
  public final static int[] KEY_TO_CAMELOT_NUMBER =
  {
    5, 5, 6, 0, 0, 1, 1, 2, 3, 3, 4, 4,
    5, 5, 6, 0, 0, 1, 1, 2, 3, 3, 4, 4
  };

  /**
   * Pitch class in semitones above C; A at index 0 gives 9, and each minor has the same value as
   * its major 12 entries earlier.
   */
  public final static int[] KEY_TO_SEMITONE =
  {
    9, 10, 11, 0, 1, 2, 3, 4, 5, 6, 7, 8,
    9, 10, 11, 0, 1, 2, 3, 4, 5, 6, 7, 8
  };
  
  public final static int[] KEY_ORDER_DEFAULT =
  { 21, 11,  1, 15,  5, 19,  9, 23, 13,  3, 17,  7,
    14,  4, 18,  8, 22, 12,  2, 16,  6, 20, 10,  0 };
  
  /**
   * KEY_ORDER_DEFAULT with each row of twelve rotated one step right: the last entry of each row
   * moves to the front, so 7 leads the first row and 0 the second.
   */
  public final static int[] KEY_ORDER_SHIFTED =
  { 7, 21, 11,  1, 15,  5, 19,  9, 23, 13,  3, 17,
    0, 14,  4, 18,  8, 22, 12,  2, 16,  6, 20, 10 };
  
  /**
   * Filled by the static block below so that KEY_ORDER_INVERSE[k] gives the position of key k in
   * KEY_ORDER_SHIFTED. KEY_ORDER_SHIFTED contains each of 0–23 exactly once, so every entry is
   * set; e.g. SHIFTED[0] is 7, so INVERSE[7] is 0.
   */
  public static int[] KEY_ORDER_INVERSE = new int[24];
  
  // Inverse mapping of KEY_ORDER_SHIFTED
  static
  {
    for(int n = 0; n < KEY_ORDER_SHIFTED.length; n++)
    {
      KEY_ORDER_INVERSE[KEY_ORDER_SHIFTED[n]] = n;
    }
  }
   
  /**
   * Built lazily by keyToIndex on its first call; null until then.
   */
  public static ArrayList<String> KEY_NAME_LIST = null;
  public static ArrayList<Integer> KEY_INDEX_LIST = null;
  
  /**
   * Collects a menu as three parallel lists: keys, ids and labels stay the same length, and entry
   * i of each describes one item. Items appear in the order they are added.
   */
  public static class MenuBuilder
  {
    public ArrayList<String> keys = new ArrayList<String>();
    public ArrayList<Integer> ids = new ArrayList<Integer>();
    public ArrayList<String> labels = new ArrayList<String>();
    public int selectedId = -1;
    int type = -1;
    
    MenuBuilder(int type)
    {
      this.type = type;
    }

    /**
     * Each type picks a fixed item sequence: library sort options (0), single-track actions (1, 3,
     * 4, 16), multi-selection actions (2) and group actions (6, 7, 9–15). Types 4 and 7 add
     * remove-from-playlist, and 10–13 add view-albums. Types 5, 8 and unknown values return an
     * empty builder. Requires appContext.
     */
    public static MenuBuilder buildMenu(int type)
    {
      Resources resources = appContext.getResources();

      MenuBuilder builder = new MenuBuilder(type);

      switch (type)
      {
        case 0:
        {
          builder.addResource(R.string.shuffle);
          builder.addResource(R.string.title);
          builder.addResource(R.string.album);
          builder.addResource(R.string.artist);
          builder.addResource(R.string.filename);
          builder.addResource(R.string.duration);
          builder.addResource(R.string.track);
          builder.addResource(R.string.year);
          builder.addResource(R.string.reverseorder);
          break;
        }
        case 1:
        {
          builder.addResource(R.string.play);
          builder.addResource(R.string.load);
          builder.addResource(R.string.playnext);
          builder.addResource(R.string.addtoqueue);
          builder.addResource(R.string.removefromqueue);
          builder.addResource(R.string.shuffle);
          builder.addResource(R.string.addtoplaylist);
          builder.addLabeledItem(R.id.menu_view_album, resources.getString(R.string.view) + " - " + resources.getString(R.string.album));
          builder.addLabeledItem(R.id.menu_view_artist, resources.getString(R.string.view) + " - " + resources.getString(R.string.artist));
          builder.addLabeledItem(R.id.menu_view_folder, resources.getString(R.string.view) + " - " + resources.getString(R.string.folder));
          builder.addResource(R.string.share);
          builder.addResource(R.string.useasringtone);
          builder.addResource(R.string.viewdetails);
          builder.addResource(R.string.search);
          break;
        }
        case 2:
        {
          builder.addResource(R.string.playnext);
          builder.addResource(R.string.addtoqueue);
          builder.addResource(R.string.removefromqueue);
          builder.addResource(R.string.shuffle);
          builder.addResource(R.string.addtoplaylist);
          builder.addResource(R.string.share);
          break;
        }
        case 3:
        case 4:
        case 16:
        {
          builder.addLabeledItem(R.id.menu_play_add_queue, resources.getString(R.string.play) + " - " + resources.getString(R.string.addtoqueue));
          builder.addResource(R.string.play);
          builder.addResource(R.string.load);
          builder.addResource(R.string.addtoqueue);
          builder.addResource(R.string.playnext);
          builder.addResource(R.string.addtoplaylist);
          if (type == 4)
            builder.addResource(R.string.removefromplaylist);
          builder.addLabeledItem(R.id.menu_view_album, resources.getString(R.string.view) + " - " + resources.getString(R.string.album));
          builder.addLabeledItem(R.id.menu_view_artist, resources.getString(R.string.view) + " - " + resources.getString(R.string.artist));
          builder.addLabeledItem(R.id.menu_view_folder, resources.getString(R.string.view) + " - " + resources.getString(R.string.folder));
          builder.addResource(R.string.share);
          builder.addResource(R.string.useasringtone);
          builder.addResource(R.string.viewdetails);
          builder.addResource(R.string.search);
          break;
        }
        case 6:
        case 7:
        {
          builder.addLabeledItem(R.id.menu_play_add_queue, resources.getString(R.string.play) + " - " + resources.getString(R.string.addtoqueue));
          builder.addResource(R.string.play);
          builder.addResource(R.string.addtoqueue);
          builder.addResource(R.string.playnext);
          builder.addLabeledItem(R.id.menu_shuffle_add_queue, resources.getString(R.string.shuffle) + " - " + resources.getString(R.string.addtoqueue));
          builder.addResource(R.string.shuffle);
          builder.addResource(R.string.addtoplaylist);
          if (type == 7)
            builder.addResource(R.string.removefromplaylist);
          builder.addResource(R.string.share);
          break;
        }
        case 9:
        case 15:
        case 10:
        case 11:
        case 12:
        case 13:
        {
          builder.addLabeledItem(R.id.menu_play_add_queue, resources.getString(R.string.play) + " - " + resources.getString(R.string.addtoqueue));
          builder.addResource(R.string.play);
          builder.addResource(R.string.addtoqueue);
          builder.addResource(R.string.playnext);
          builder.addLabeledItem(R.id.menu_shuffle_add_queue, resources.getString(R.string.shuffle) + " - " + resources.getString(R.string.addtoqueue));
          builder.addResource(R.string.shuffle);
          builder.addResource(R.string.addtoplaylist);
          if (type != 9 && type != 15)
            builder.addLabeledItem(R.id.menu_view_albums, resources.getString(R.string.view) + " - " + resources.getString(R.string.albums));
          builder.addResource(R.string.share);
          builder.addResource(R.string.search);
          break;
        }
        case 14:
        {
          builder.addLabeledItem(R.id.menu_play_add_queue, resources.getString(R.string.play) + " - " + resources.getString(R.string.addtoqueue));
          builder.addResource(R.string.play);
          builder.addResource(R.string.addtoqueue);
          builder.addResource(R.string.playnext);
          builder.addLabeledItem(R.id.menu_shuffle_add_queue, resources.getString(R.string.shuffle) + " - " + resources.getString(R.string.addtoqueue));
          builder.addResource(R.string.shuffle);
          builder.addResource(R.string.addtoplaylist);
          builder.addResource(R.string.share);
          builder.addResource(R.string.search);
          builder.addResource(R.string.delete);
          break;
        }
        case 8:
        {
          break;
        }
        case 5:
        default:
        {
          
        }
      }      

      return builder;
    }

    /**
     * Uses the string resource id itself as the item id and its resolved text as the label.
     */
    public void addResource(int resourceId)
    {
      addKeyedResource(null, resourceId);
    }

    public void addKeyedResource(String key, int resourceId)
    {
      // If the resource lookup throws, nothing is appended, so the three lists never fall out of
      // alignment.
      try
      {
        Resources resources = appContext.getResources();
        String resourceName = resources.getString(resourceId);
        
        keys.add(key);
        ids.add(resourceId);
        labels.add(resourceName);
      }
      catch (Resources.NotFoundException e)
      {
      }
    }

    public void addLabeledItem(int id, String label)
    {
      addItem(null, id, label);
    }

    public void addItem(String keyName, int id, String label)
    {
      keys.add(keyName);
      ids.add(id);
      labels.add(label);
    }
  }
  
  /**
   * Playlist ids are the name's hash, so equal names always resolve to the same playlist row.
   */
  public static int hashPlaylistName(String playlistName)
  {
    return hashString(playlistName);
  }
  
  private static void resetInsertCount(SQLiteDatabase db, int playlist_id)
  {
    try 
    { 
      String updateStr = "UPDATE playlists SET insert_count=-1 WHERE playlist_id=" + playlist_id;
      db.execSQL(updateStr);
    } 
    catch (Exception e) {}
  }
  
  /**
   * The playlist row is inserted only when no row has this name's hash as id, and only then is
   * true returned. The tracks are appended whenever the lookup succeeded, even for an existing
   * playlist. An empty or null name returns false before any database access.
   */
  public static boolean createPlaylist(String playlistName, ArrayList<Integer> playlistIds)
  {
    Cursor c = null;
    boolean result = false;
    boolean createMap = false;
    
    int newPlaylistId = hashPlaylistName(playlistName);
    
    if (playlistName == null || playlistName.length() == 0)
      return false;
    
    try 
    { 
      SQLiteDatabase db = null;
      try 
      { 
        db = databaseHelper.getDatabase(true);
        c = db.query("playlists", new String[] { "playlist_id", "playlist" },
                                             "playlist_id=" + newPlaylistId, null, null, null, null);
      
        // A new playlist row is only inserted when none exists for this id
        if (c != null && !c.moveToFirst())
        {
          ContentValues values = new ContentValues();
          values.put("playlist_id", newPlaylistId);
          values.put("playlist", playlistName);
          values.put("insert_count", -1);
          
          db.insert("playlists", null, values);
          
          result = true;
         
          showToast("Created New Playlist - " + playlistName, false);
        }
        
        // Reached only when the query and any insert did not throw; otherwise no tracks are added.
        createMap = true;
      }
      catch (Exception e) 
      {
        e.printStackTrace();
      }
    } 
    finally 
    {
      if (c != null && !c.isClosed())
      {
        c.close();
        c = null;
      }
    }
    
    if (playlistIds != null && createMap)
      insertPlaylistTracks(playlistIds, newPlaylistId);
    
    return result;
  }
  
  /**
   * Appends the audio ids, in list order, to the playlist map and returns the play order given to
   * the first of them. Numbering continues after the current maximum: with max 4 over 5 rows, new
   * tracks get 5, 6 and so on. Empty input returns 0 at once, and a failure returns 0.
   */
  public static int insertPlaylistTracks(ArrayList<Integer> playlistIds, int newPlaylistId)
  {
    Cursor c = null;
    int currentPlayOrder = 0;
    
    if (playlistIds.size() == 0)
      return currentPlayOrder;
    
    String[] projection = new String[] {"max(play_order)", "count(*)" };
    
    try 
    { 
      SQLiteDatabase db = databaseHelper.getDatabase(true);

      // Marks the playlist row with insert_count -1 before new tracks are mapped, the same value
      // createPlaylist stores for a new row.
      resetInsertCount(db, newPlaylistId);
      
      c = db.query("playlists_map", projection, "playlist_id=" + newPlaylistId, null, null, null, null);
      
      if (c.getCount() > 0)
      {
        c.moveToFirst();
        // The row count is tested instead of the maximum because max(play_order) is NULL when the
        // playlist has no rows yet; numbering then starts at 0.
        if (c.getInt(1) > 0)
          currentPlayOrder = c.getInt(0) + 1;
        else
          currentPlayOrder = 0;

        c.close();
      }
      
      // Builds one positional INSERT over every column of playlistsMapTable in order: columns a,
      // b, c yield "INSERT INTO t (a,b,c) VALUES(?,?,?);". Each row binds its values into that
      // statement.
      int size = MediaDatabase.playlistsMapTable.columns.size() - 1;
      String insertString = "INSERT INTO " + MediaDatabase.playlistsMapTable.tableName + " (";
      String values =" VALUES(";
      for(int n = 0; n < size; n++)
      {
        insertString += MediaDatabase.playlistsMapTable.columns.get(n).name + ",";
        values += "?,";
      }
      insertString += MediaDatabase.playlistsMapTable.columns.get(size).name + ")";
      values += "?);";
      insertString += values;
      
      // All inserts run inside one batch that is begun here, counted per row, committed once the
      // loop finishes and always ended in finally. An exception mid-loop skips commitPending.
      MediaDatabase.TransactionBatch batch = new MediaDatabase.TransactionBatch(db);
      batch.begin();
    
      try 
      {
        for(int n = 0; n < playlistIds.size(); n++)
        {
          MediaDatabase.RowValues rowValues = new MediaDatabase.RowValues(MediaDatabase.playlistsMapTable);
          rowValues.put(MediaDatabase.playlistsMapTable.playlistId, newPlaylistId);
          rowValues.put(MediaDatabase.playlistsMapTable.playOrder, currentPlayOrder + n);
          rowValues.put(MediaDatabase.playlistsMapTable.audioId, playlistIds.get(n));

          db.execSQL(insertString, rowValues.values);
          
          batch.recordOne();
        }

        batch.commitPending();
      }
      catch (Exception e) { }
      finally
      {
        batch.end();
      }
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
      currentPlayOrder = 0;
    }
    finally 
    {
      if (c != null && !c.isClosed())
        c.close();
    }
    
    return currentPlayOrder;
  }
  
  /**
   * Shuffles parallel lists with one shared permutation, driven by the size of the first list.
   * Each pick moves the same position from every copy back into its list, so related entries stay
   * aligned. A list shorter than the first only receives an item while the picked position is
   * still within its remaining copy.
   */
  public static void shuffleLists(ArrayList... lists)
  {
    if (lists.length == 0) return;
    ArrayList[] copyLists = new ArrayList[lists.length]; 
    
    for(int n = 0; n < lists.length; n++)
    {
      // Shallow copies serve as the source pool, letting the original lists be cleared and
      // refilled in random order.
      copyLists[n] = (ArrayList) lists[n].clone();
      lists[n].clear();
    }
    
    while(copyLists[0].size() > 0)
    {
      int random_pos = (int) Math.floor(Math.random() * copyLists[0].size());
      for(int n = 0; n < lists.length; n++)
      {
        if (random_pos < copyLists[n].size())
        {
          lists[n].add(copyLists[n].get(random_pos));
          copyLists[n].remove(random_pos);
        }
      }
    }
  }
  
  /**
   * Reverses each list in place by moving the last element to position t on each step: [a,b,c]
   * becomes [c,a,b] and then [c,b,a]. Lists of size 0 or 1 are left untouched.
   */
  public static void reverseLists(ArrayList... lists)
  {
    if (lists.length == 0) return; 
    
    for(int n = 0; n < lists.length; n++)
    {
      ArrayList list = lists[n];
      int list_last = list.size() - 1;
      for(int t = 0; t < list_last; t++)
      {
        Object value = list.get(list_last);
        list.remove(list_last);
        list.add(t, value);
      }
    }
  }
  
  public static void recreateActivity(Activity activity)
  {
    // recreate() exists only from Honeycomb on; older devices finish the activity and start it
    // again with the same intent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      activity.recreate();
    }
    else
    {
      Intent intentt = activity.getIntent();
      activity.finish();
      activity.startActivity(intentt);
    }
  }
  
  public static void setTextEllipsis(TextView view, boolean allowWordWrap)
  {
    // The true branch limits the view to one line with an end ellipsis; the false branch switches
    // it to single-line mode instead.
    if (allowWordWrap)
    {
      view.setMaxLines(1);
      view.setEllipsize(TextUtils.TruncateAt.END);
    }
    else
    {
      view.setSingleLine(true);
    }
  }

  
  /**
   * Action strings end in the package name so they are unique to this app. The send methods wrap
   * them in explicit intents for the DiscDjPlayer service, or in local broadcasts.
   */
  public static class Actions
  {
    public static final String PLAY_ORDER_DECK1 = "PLAYPLAYORDER_DECK1." + PACKAGE_NAME;
    public static final String PLAY_ORDER_DECK2 = "PLAYPLAYORDER_DECK2." + PACKAGE_NAME;
    public static final String ADD_AND_PLAY = "ADDANDPLAY." + PACKAGE_NAME;
    public static final String PLAY = "PLAY." + PACKAGE_NAME;
    public static final String LOAD_DECK1 = "LOAD_DECK1." + PACKAGE_NAME;
    public static final String LOAD_DECK2 = "LOAD_DECK2." + PACKAGE_NAME;
    public static final String LOAD = "LOAD." + PACKAGE_NAME;
    public static final String ADD_TO_QUEUE = "ADDTOQUE." + PACKAGE_NAME;
    public static final String PLAY_NEXT = "PLAYNEXT." + PACKAGE_NAME;
    public static final String ONLY_START = "ONLY_START." + PACKAGE_NAME;
    
    public static final String PLAY_PAUSE = "PLAYPAUSE." + PACKAGE_NAME;
    public static final String PLAY_PAUSE_CURRENT = "PLAYPAUSE_CUR." + PACKAGE_NAME;
    public static final String PLAY_PAUSE_DECK1 = "PLAYPAUSE_DECK1." + PACKAGE_NAME;
    public static final String PLAY_PAUSE_DECK2 = "PLAYPAUSE_DECK2." + PACKAGE_NAME;
    
    public static final String WIDGET_UPDATE = "WIDGET_UPDATE." + PACKAGE_NAME;
    
    public static final String SHUFFLE_DECK1 = "SHUFFLE_DECK1." + PACKAGE_NAME;
    public static final String SHUFFLE_DECK2 = "SHUFFLE_DECK2." + PACKAGE_NAME;
    
    public static final String REPEAT_DECK1 = "REPEAT_DECK1." + PACKAGE_NAME;
    public static final String REPEAT_DECK2 = "REPEAT_DECK2." + PACKAGE_NAME;
    
    public static final String NEXT = "NEXT." + PACKAGE_NAME;
    public static final String PREVIOUS = "PREVIOUS." + PACKAGE_NAME;
    public static final String RATING = "RATING." + PACKAGE_NAME;
    
    public static final String NEXT_DECK1 = "NEXT_DECK1." + PACKAGE_NAME;
    public static final String PREVIOUS_DECK1 = "PREVIOUS_DECK1." + PACKAGE_NAME;
    public static final String RATING_DECK1 = "RATING_DECK1." + PACKAGE_NAME;
    
    public static final String NEXT_DECK2 = "NEXT_DECK2." + PACKAGE_NAME;
    public static final String PREVIOUS_DECK2 = "PREVIOUS_DECK2." + PACKAGE_NAME;
    public static final String RATING_DECK2 = "RATING_DECK2." + PACKAGE_NAME;
    
    public static final String STOP_APP = "STOPAPP." + PACKAGE_NAME;
    
    public static final String MEDIA_ANALYSER_STOP = "MEDIA_ANALYSER_STOP." + PACKAGE_NAME;
    public static final String MEDIA_ANALYSER_BROADCAST = "MEDIA_ANALYSER_BROADCAST." + PACKAGE_NAME;
    
    public static String UPDATE_PAUSE_PLAY = "UPDATE_PAUSEPLAY." + PACKAGE_NAME;
    public static String UPDATE_TITLE_ART_1 = "UPDATE_TITLE_ART-I." + PACKAGE_NAME;
    public static String UPDATE_TITLE_ART_2 = "UPDATE_TITLE_ART-II." + PACKAGE_NAME;
    public static String REFRESH_NOW_PLAYING = "REFRESH_NOWPLAYING." + PACKAGE_NAME;
    public static String UPDATE_NOW_PLAYING = "UPDATE_NOWPLAYING." + PACKAGE_NAME;
    public static String MEDIADB_UPDATED = "MEDIADB_UPDATED." + PACKAGE_NAME;
    
    public static String SERVICE_CREATED = "SERVICE_CREATED." + PACKAGE_NAME;
    
    public static String EXTRA_VALUE = "ex1";
    public static String EXTRA_VALUE_2 = "ex2";
    
    public static void sendAction(String action)
    {
      ComponentName comp=new ComponentName(appContext, DiscDjPlayer.class);
      Intent intent1 = new Intent(action);
      intent1.setComponent(comp);
      Log.e(LOG_TAG, "Starting Service - " + action);
      appContext.startService(intent1);
    }
    
    /**
     * When the flag is set, "DONT_STOP" is prefixed to the action, e.g.
     * "DONT_STOPPLAY.com.master.djsona", so the receiver sees a different action string.
     */
    public static void sendActionMaybeDontStop(String action, boolean playWithDontStop)
    {
      ComponentName comp=new ComponentName(appContext, DiscDjPlayer.class);
      if (playWithDontStop)
        action = "DONT_STOP" + action;
      Intent intent1 = new Intent(action);
      intent1.setComponent(comp);
      Log.e(LOG_TAG, "Starting Service - " + action);
      appContext.startService(intent1);
    }
    
    public static void sendActionWithValue(String action, boolean playWithDontStop, int value)
    {
      ComponentName comp=new ComponentName(appContext, DiscDjPlayer.class);
      if (playWithDontStop)
        action = "DONT_STOP" + action;
      Intent intent1 = new Intent(action);
      intent1.setComponent(comp);
      // The integer travels under EXTRA_VALUE ("ex1"); the receiver must read that same key.
      intent1.putExtra(EXTRA_VALUE, value);
      Log.e(LOG_TAG, "Starting Service - " + action);
      appContext.startService(intent1);
    }
    
    public static void sendActionWithIds(String action, boolean playWithDontStop, ArrayList<Integer> audioIds)
    {
      ComponentName comp=new ComponentName(appContext, DiscDjPlayer.class);
      if (playWithDontStop)
        action = "DONT_STOP" + action;
      Intent intent = new Intent(action);
      intent.setComponent(comp);
      if (audioIds != null)
        intent.putIntegerArrayListExtra(EXTRA_VALUE, audioIds);
      Log.e(LOG_TAG, "Starting Service - " + action);
      appContext.startService(intent);
    }
    
    /**
     * Goes through LocalBroadcastManager, so only receivers registered inside this process get the
     * intent.
     */
    public static void sendBroadcastAction(String action)
    {
      Intent intent1 = new Intent(action);
      LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent1);
    }
  }
  
  /**
   * Converts MediaStore album art into disc-shaped PNG files under MediaUtils.albumsDir, named by
   * discFileNameForText of the album name. Albums sharing a name therefore share one file. It does
   * nothing while external storage is not mounted.
   */
  public static class AlbumArtCacheThread extends Thread
  {
    long lastCacheTime = 0;

    @Override
    public void run()
    {
      if (isExternalStorageMounted())
      {
        Context context = appContext;
        // Restricts the query to albums that have an album art path.
        String selection = Albums.ALBUM_ART + " not " + "null";
        ArrayList<String> albums = new ArrayList<String>();
        ArrayList<String> art_paths = new ArrayList<String>();
        
        Cursor c = context.getContentResolver().query(Albums.EXTERNAL_CONTENT_URI, new String[] { Albums.ALBUM, Albums.ALBUM_ART }, selection, null, null);
        if (c != null)
        {
          try
          {
            if (c.getCount() > 0)
            {
              c.moveToFirst();

              int album_col = c.getColumnIndex(Albums.ALBUM);
              int art_col = c.getColumnIndex(Albums.ALBUM_ART);
              
              for(int n = 0; n < c.getCount(); n++)
              {
                String albumName = c.getString(album_col);
                String artPath = c.getString(art_col);
                
                albums.add(albumName);
                art_paths.add(artPath);
                
                c.moveToNext();
              }
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          finally
          {
            // Names and paths are copied into lists first, so the cursor is closed before any slow
            // decoding begins.
            c.close();
          }
         
          if (albums.size() > 0)
          {
            for(int n = 0; n < albums.size(); n++)
            {
              String artPath = art_paths.get(n);
              String albumName = albums.get(n);
              
              File artFile = new File(artPath);
              if (artFile.exists())
              {
                boolean doCache = false;
                
                String discFileName = MediaUtils.albumsDir + discFileNameForText(albumName);
                File discFile = new File(discFileName);
                
                // A cached file is rebuilt when it does not exist or when the source art was
                // modified later than it.
                if (!discFile.exists())
                {
                  doCache = true;
                }
                else
                {
                  if (artFile.lastModified() > discFile.lastModified())
                    doCache = true;
                }
                
                if (doCache)
                {
                  try 
                  {
                    // Decodes at roughly artworkSize, then scales to exactly artworkSize square
                    // before shaping the disc, matching getBackgroundBitmap.
                    BitmapSource source = new BitmapSource(artPath, DiscDjHelper.artworkSize, DiscDjHelper.artworkSize);
  
                    Bitmap loadedBitmap = BitmapFactory.decodeFile(artPath, source.options);

                    loadedBitmap = MediaUtils.createScaledBitmap(loadedBitmap, DiscDjHelper.artworkSize, DiscDjHelper.artworkSize, true);

                    loadedBitmap = MediaUtils.createDiscArt(loadedBitmap, true);
                    
                    if (loadedBitmap != null)
                    {
                      discFile.createNewFile();
                      
                      FileOutputStream out = new FileOutputStream(discFile);
                                                      
                      loadedBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                      loadedBitmap.recycle();
                      out.close();
                    }
                    // Updated after every cache attempt that did not throw, including one where
                    // createDiscArt returned null.
                    lastCacheTime = System.currentTimeMillis();
                  }
                  catch (Exception e) 
                  {
                    e.printStackTrace();
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  
  public static class ShareHelper
  {
    /**
     * Turns audio ids into a "_id IN (1,2,3)" selection and reads their file paths from the local
     * "audio" table, ordered by display name ignoring case, then hands the paths to shareFiles. An
     * empty list or zero matching rows starts no share.
     */
    public void shareTrackIds(Context context, ArrayList<Integer> selected)
    {
      Cursor c = null;
      int count = selected.size() - 1;
      if (count < 0) return;
      String itemIds = AudioColumns._ID + " IN (";
      for(int n = 0; n < count; n++)
        itemIds += String.valueOf(selected.get(n)) + ",";
      itemIds += String.valueOf(selected.get(count)) + ")";
      
      ArrayList<String> paths = new ArrayList<String>();
      
      try
      {
        SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(false);
        c = db.query("audio", new String[] { AudioColumns.DATA }, itemIds, null, null, null, AudioColumns.DISPLAY_NAME + " collate nocase");

        try
        {
          count = c.getCount();
          if (count == 0)
            return;
          
          c.moveToFirst();
          
          for(int n = 0; n < count; n++)
          {
            paths.add(c.getString(0));
            c.moveToNext();
          }
          
          c.close();
          c = null;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          if (c != null && !c.isClosed())
            c.close();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      
      shareFiles(context, paths);
    }
    
    /**
     * One path sends ACTION_SEND with a single stream; several send ACTION_SEND_MULTIPLE with only
     * the files that exist. Nothing is started when no listed file exists.
     */
    public void shareFiles(Context context, ArrayList<String> selected)
    {
      if (selected.size() == 0) return;
      Intent shareIntent = new Intent();
      shareIntent.setType("audio/*");
      
      if (selected.size() == 1)
      {
        shareIntent.setAction(Intent.ACTION_SEND);
        File f = new File(selected.get(0));
        if (f.exists())
        {
          shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
          context.startActivity(shareIntent);
        }
      }
      else
      {
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> theUris = new ArrayList<Uri>();
        for(int n = 0; n < selected.size(); n++)
        {
          File f = new File(selected.get(n));
          if (f.exists())
            theUris.add(Uri.fromFile(f));
        }
        if (theUris.size() > 0)
        {
          shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, theUris);
          
          context.startActivity(shareIntent);
        }
      }
    }
  }
  
  /**
   * Fixed ascending choices for list and page sizes; SMALL_SIZE_OPTIONS is the first five entries
   * of ALL_SIZE_OPTIONS.
   */
  public static final int[] SMALL_SIZE_OPTIONS = { 10, 16, 20, 30, 50 };
  public static final int[] ALL_SIZE_OPTIONS = { 10, 16, 20, 30, 50, 75, 100 };
  public static final int[] PAGE_SIZE_OPTIONS = { 10, 20, 30, 50, 75, 100 };
}
