package com.master.djsona;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdView;
import com.lannedor.game.GameUtils;
import com.lannedor.core.Message;
import java.util.ArrayList;
import java.util.Date;

public class AndroidLauncher extends AndroidApplication implements EventHandler {
	
	Handler uiHandler = new Handler();
	
	public static AndroidLauncher instance;

	boolean active2 = true;
	
	/**
	 * Holds on to the last bitmap given to setImageBitmap so it can be recycled explicitly.
	 */
	public class RecyclingImageView extends ImageView {

	    public Bitmap bitmap;

	    public RecyclingImageView(Context context) {
	       super(context);
	    }

	    @Override
	    public void setImageBitmap(Bitmap bm) {
	      this.bitmap = bm;
	      super.setImageBitmap(bm);
	    }
	    
	    // Recycle the bitmap and let go of the reference so it can be GC'ed
	    public void recycleBitmap () {
	      if( bitmap != null ) {
	    	bitmap.recycle();
	      }
	      bitmap = null;
	    }
	}
	
	abstract class Task {
		Object tag;
		/**
		 * Returns this so a tag can be set while the instance is created.
		 */
		public Task setData(Object o) {tag = o; return this;}
		public abstract void cancel();
		public abstract void execute();
	}
	
	abstract class ItemBinder {
		Object tag;
		public ItemBinder setTag(Object x) { tag = x; return this; }
		public abstract void onItemSelected(View view, int itemId, int position, String itemName);
	}

	LinearLayout adContainer;
	RelativeLayout drawerLayout, headerLayout;
	LinearLayout contentLayout;
	ScrollView scrollView;
	Bitmap background;
	
	AdView adView;
	
	Message.MessageFilter adConfig;
	
	int animationDuration = 300;
	
	Handler messageHandler;

	@Override
	public  boolean postMessage(Message m) {
		android.os.Message msg = android.os.Message.obtain();
		msg.obj = m;
		messageHandler.sendMessage(msg);
		return true;
	}
	
	public boolean enqueue(Message m) {
		return adConfig.accept(m);
	}

	
	
	/**
	 * Lowercases and trims, then drops one leading "the ", "an " or "a " and one trailing ",
	 * the"/", an"/", a". Both "The Beatles" and "Beatles, The" become "beatles". The leading
	 * checks run in order, so "the a band" becomes "band". A null argument throws.
	 */
	private String stripArticle(String str) {
		str = str.trim().toLowerCase();
		if (str.startsWith("the ")) str = str.substring(4);
		if (str.startsWith("an ")) str = str.substring(3);
		if (str.startsWith("a "))  str = str.substring(2);
		if (str.endsWith(", the") || str.endsWith(",the") || str.endsWith(", an") || str.endsWith(",an")
				|| str.endsWith(", a") || str.endsWith(",a")) str = str.substring(0,str.lastIndexOf(','));
		return str;
	}
	
    /**
     * Rule ids -15 to -6 select one exact rating, boundOf(1) to boundOf(10). -2 takes ratings
     * above boundOf(7), and -5 to -1 are recent or play-count lists. Any other id, or a failed
     * query, returns null. The caller must close the returned cursor.
     */
    private Cursor queryAudio(int ruleId, String[] cols) {
    	Cursor cursor = null;
    	try {
    		SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(true);
	    	switch (ruleId) {
	    	case -15: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(1), null, null, null, null);
	    	case -14: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(2), null, null, null, null);
	    	case -13: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(3), null, null, null, null);
	    	case -12: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(4), null, null, null, null);
	    	case -11: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(5), null, null, null, null);
	    	case -10: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(6), null, null, null, null);
	    	case -9: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(7), null, null, null, null);
	    	case -8: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(8), null, null, null, null);
	    	case -7: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(9), null, null, null, null);
	    	case -6: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(10), null, null, null, null);
	    	// Ascending play_count, so this lists the 10 least played tracks.
	    	case -5: return db.query("audio", cols, null, null, null, null, "play_count", "10");
	    	case -4: return db.query("audio", cols, "last_played>0", null, null, null, "last_played DESC", "10");
	    	case -3: return db.query("audio", cols, "play_count>0", null, null, null, "play_count DESC", "10");
	    	case -2: return db.query("audio", cols, "rating>" + MediaDatabase.boundOf(7), null, null, null, "rating DESC");
	    	case -1: return db.query("audio", cols, null, null, null, null, "date_added DESC", "50");
	    	default: return cursor;
	    	}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	return cursor;
    }
    
    /**
     * Deck 0 sends event 71 and every other deck number sends 72, each carrying tempo and locked.
     * instance must already be set.
     */
    public static void sendPlaybackSetting(int deckNumber) {
    	if (deckNumber == 0) {
    		instance.bridge.getEventHandler().consumeEvent(71,
    				new Object[] {DiscDjHelper.player.deck1.settings.tempo, DiscDjHelper.player.deck1.settings.locked});
        }
    	else {
    		instance.bridge.getEventHandler().consumeEvent(72,
    				new Object[] {DiscDjHelper.player.deck2.settings.tempo, DiscDjHelper.player.deck2.settings.locked});
        }
    }
    
    boolean adPaused;
    
    /**
     * Slides the drawer out (direction 0) or in (direction 1); any other value does nothing. The
     * move runs as a TranslateAnimation, which only shifts drawing, so the margin is set to its
     * final value when the animation ends.
     */
    private void slideDrawer(int direction) {
    	RelativeLayout.LayoutParams drawerParams = (RelativeLayout.LayoutParams) drawerLayout.getLayoutParams();
    	
    	// duration scales with the distance left to slide
    	if (direction == 0) {//HIDE
    		// Duration is proportional to the distance left, 600 ms for a full width. With width
    		// 400 and leftMargin -100: dist = -300, -300*600/400 = -450, so 450 ms once the sign
    		// is dropped. A width of 0 makes this division throw.
    		int animationDist = -scrollView.getWidth() - drawerParams.leftMargin;
    		long duration = Integer.valueOf(animationDist * 600 / scrollView.getWidth()).longValue();
        	TranslateAnimation slide = new TranslateAnimation(0, animationDist, 0, 0);
        	slide.setDuration(duration < 0 ? -duration : duration);
        	slide.setInterpolator(new Interpolators.Pow3OutInterpolator());
        	slide.setAnimationListener(new Animation.AnimationListener() {
    			@Override
    			public void onAnimationStart(Animation animation) {			}

    			@Override
    			public void onAnimationEnd(Animation animation) {
    				// Posted rather than applied in place so the layout change runs after the
    				// animation callback returns. Without the margin update the drawer would snap
    				// back once the animation is cleared.
    				uiHandler.post(new Runnable() {
    					@Override
						public void run() {
    						RelativeLayout.LayoutParams drawerParams = (RelativeLayout.LayoutParams) drawerLayout.getLayoutParams();
    			        	drawerParams.leftMargin = -scrollView.getWidth();
    						
    			        	adContainer.setVisibility(View.GONE);
    			    		if (adView != null) {
    			    			// The flag keeps pause() and resume() paired, so repeated hides or
    			    			// shows never pause or resume the ad twice.
    			    			if(!adPaused) {
    			    				adView.pause();
    			    			}
    			    			adPaused = true;
    			    		}
    			        	drawerLayout.requestLayout();
    					}
					});
    			}

    			@Override
    			public void onAnimationRepeat(Animation animation) {			}
        	});
        	
        	drawerLayout.startAnimation(slide);
        	
        	AlphaAnimation alpha = new AlphaAnimation(1, 0);
        	alpha.setDuration(slide.getDuration());
        		
        	// Clicks are turned off at the start of the fade, while the container is only made
        	// GONE at the end.
        	adContainer.setClickable(false);
        	if (adContainer.getVisibility() == View.VISIBLE) {
        		adContainer.startAnimation(alpha);
        	}
    	}
    	else if (direction == 1) {//SHOW
    		// leftMargin is 0 when fully shown and -width when hidden. From -400 with width 400
    		// this gives 400 px and 600 ms.
    		int animationDist = -drawerParams.leftMargin;
    		long duration = Integer.valueOf(animationDist * 600 / scrollView.getWidth()).longValue();
        	TranslateAnimation slide = new TranslateAnimation(0, animationDist, 0, 0);
        	slide.setDuration(duration < 0 ? -duration : duration);
        	slide.setInterpolator(new Interpolators.Pow4OutInterpolator());
        	slide.setAnimationListener(new Animation.AnimationListener() {
    			@Override
    			public void onAnimationStart(Animation animation) {			}

    			@Override
    			public void onAnimationEnd(Animation animation) {
    				uiHandler.post(new Runnable() {
    					@Override
						public void run() {
    						RelativeLayout.LayoutParams drawerParams = (RelativeLayout.LayoutParams) drawerLayout.getLayoutParams();
    			        	drawerParams.leftMargin = 0;
    			        	drawerLayout.requestLayout();
    					}
					});
    			}

    			@Override
    			public void onAnimationRepeat(Animation animation) {			}
        	});
        	
        	drawerLayout.startAnimation(slide);

        	AlphaAnimation alpha = new AlphaAnimation(0, 1);
        	alpha.setDuration(slide.getDuration());
        	
        	
        	adContainer.setClickable(true);
    		// Only fades in and resumes the ad if the container was hidden, so showing an open
    		// drawer again leaves the ad untouched.
    		if (adContainer.getVisibility() != View.VISIBLE) {
        		adContainer.setVisibility(View.VISIBLE);
            	adContainer.startAnimation(alpha);
            	
            	
            	if (adView != null) {
            		if (adPaused) {
            			adView.resume();
            		}
            		adPaused = false;
            	}
            	
        	}
    	}
    }
    
	/**
	 * Returns true only when the row exists and a content URI was found and set as the default
	 * ringtone. Errors are logged and give false.
	 */
	private boolean setRingtone(int audioId) {
    	boolean result = false;
    	Cursor cursor = null;
        try {
        	SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(false);
        	cursor = db.query("audio", new String[] {"_data"}, "_id=" + audioId, null, null, null, null);
        	if (cursor != null) {
	        	if (cursor.getCount() > 0) {
	        		cursor.moveToFirst();
	        		Uri uri = MediaStore.Audio.Media.getContentUriForPath(cursor.getString(0));
	        		if (uri != null) {
	        			RingtoneManager.setActualDefaultRingtoneUri(AndroidLauncher.instance, 
	        					RingtoneManager.TYPE_RINGTONE, uri);
	        			result = true;
	        		}
	        	}
	        	cursor.close();
        	}
        }
        catch(Exception ex) { 
        	ex.printStackTrace();
        }
        finally {
        	// Fallback close for when an exception skipped the close inside the try.
        	if (cursor != null && !cursor.isClosed())
    			cursor.close();
        }
		return result;
	}
	
	/**
	 * Lists all playlists by name, case-insensitive, then a final "new playlist" entry with id -1.
	 * The selected ids travel to the callback through the binder tag.
	 */
	private boolean showPlaylistMenu(View v, final ArrayList<Integer> audioIds) {
    	boolean result = false;
    	Cursor cursor = null;
		try { 
	    	String playlistHeader = getResources().getString(R.string.addtoplaylist);
	    	DiscDjHelper.MenuBuilder menu = new DiscDjHelper.MenuBuilder(-1);
			
			cursor = DiscDjHelper.databaseHelper.getDatabase(false)
					.query("playlists",new String[] {"playlist_id","playlist"}, 
							null, null, null, null, "playlist collate nocase");
        	if (cursor != null) {
	        	if (cursor.getCount() > 0) {
	        		int idIndex = cursor.getColumnIndex("playlist_id");
	        		int nameIndex = cursor.getColumnIndex("playlist");
	        		int size = cursor.getCount();
		        	cursor.moveToFirst();
		        	for (int i=0; i<size; i++) {
		        		menu.addLabeledItem(cursor.getInt(idIndex), cursor.getString(nameIndex));
		        		cursor.moveToNext();
		        	}
	        	}
	        	cursor.close();
        	}
        	menu.addLabeledItem(-1, getResources().getString(R.string.newplaylist));
        	
        	showMenu(v, menu, new ItemBinder() { @Override public void onItemSelected(View view, 
        			int id, int position, String name) {
    				ArrayList<Integer> ids = (ArrayList<Integer>) tag;
        			switch (id) {
        			// -1 is reserved for the "new playlist" entry, so a real playlist with that id
        			// would open the name prompt instead.
        			case -1:
        				promptForPlaylistName(ids, true);
        				break;
        			default:
        				addAudiosToPlaylist(ids, id, name);
        				break;
        			}
    			}}.setTag(audioIds), playlistHeader);
        	result = true;
        }
        catch(Exception ex) { 
        	ex.printStackTrace();
        }
        finally {
        	if (cursor != null && !cursor.isClosed())
    			cursor.close();
        }
		return result;
	}
	
	
	/**
	 * type 0 is album, 1 artist, 2 folder. Other types, or an audio id with no row, return false.
	 * Only albums get an album-art path and artist.
	 */
	private boolean showItemMenu(int id, int type) {
    	String albumArt = null;
    	String artist = null;
    	int gatewayId = -1;
    	String gatewayName = null;
 
    	Cursor cursor = null;
		try { SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(false);
	        switch(type) {
	    	case 0: //Album
	    		cursor = db.query("audio", new String[] {"album_id", "album", "artist"}, 
	        			"_id=" + id, null, null, null, "track");
	        	if (cursor != null) {
		        	if (cursor.getCount() > 0) {
		        		cursor.moveToFirst();
		        		int idIndex = cursor.getColumnIndex("album_id");
		        		int nameIndex = cursor.getColumnIndex("album");
		        		int artistIndex = cursor.getColumnIndex("artist");
		        		gatewayId = cursor.getInt(idIndex);
		        		gatewayName = cursor.getString(nameIndex);
		        		artist = cursor.getString(artistIndex);
		        		albumArt = MediaUtils.albumsDir + DiscDjHelper.discFileNameForText(gatewayName);
		        	}
		        	cursor.close();
	        	}
	    		break;
	    	case 1: //Artist
	    		cursor = db.query("audio", new String[] {"artist_id", "artist"}, 
	        			"_id=" + id, null, null, null, "title collate nocase");
	        	if (cursor != null) {
		        	if (cursor.getCount() > 0) {
		        		cursor.moveToFirst();
		        		int idIndex = cursor.getColumnIndex("artist_id");
		        		int nameIndex = cursor.getColumnIndex("artist");
		        		gatewayId = cursor.getInt(idIndex);
		        		gatewayName = cursor.getString(nameIndex);
		        	}
		        	cursor.close();
	        	}
	    		break;
	    	case 2: //Folder
	    		cursor = db.query("audio", new String[] {"folder_id", "folder"}, 
	        			"_id=" + id, null, null, null, "title collate nocase");
	        	if (cursor != null) {
		        	if (cursor.getCount() > 0) {
		        		cursor.moveToFirst();
		        		int idIndex = cursor.getColumnIndex("folder_id");
		        		int nameIndex = cursor.getColumnIndex("folder");
		        		gatewayId = cursor.getInt(idIndex);
		        		gatewayName = cursor.getString(nameIndex);
		        	}
		        	cursor.close();
	        	}
	    		break;
	    	}
	    	if (gatewayName != null) {
	    		showDetail(type, gatewayId, gatewayName, artist, albumArt);
	    		return true;
	    	}
	    	return false;
        }
        catch(Exception ex) { 
        	ex.printStackTrace();
        }
        finally {
        	if (cursor != null && !cursor.isClosed())
        		cursor.close();
        }
    	return false;
    }
	
	/**
	 * Builds a text summary of one audio row and shows it in a panel. It returns false when the
	 * row is missing or the read failed.
	 */
	private boolean showDetails(int audioId) {
    	Cursor cursor = null;
    	String details = "";
		try { SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(false);
	    	cursor = db.query("audio", null, "_id=" + audioId, 
	    			null, null, null, null);
        	if (cursor != null) {
	        	if (cursor.getCount() > 0) {
	        		cursor.moveToFirst();
	        		details = "Path: " + 
	        				cursor.getString(cursor.getColumnIndex("_data")) + "\n";
	        		details += "Title: " +
	        				cursor.getString(cursor.getColumnIndex("title")) + "\n";
	        		details += "Album: " + 
	        				cursor.getString(cursor.getColumnIndex("album")) + "\n";
	        		details += "Artist: " +
	        				cursor.getString(cursor.getColumnIndex("artist")) + "\n";
	        		details += "Genre: " +
	        				cursor.getString(cursor.getColumnIndex("genre")) + "\n";
	        		details += "Composer: " + 
	        				cursor.getString(cursor.getColumnIndex("composer")) + "\n";
	        		details += "Track: " +
	        				cursor.getInt(cursor.getColumnIndex("track")) + "\n";
	        		details += "Year: " +  
	        				cursor.getInt(cursor.getColumnIndex("year")) + "\n";
	        		details += "Duration: " +   
	        				GameUtils.formatSeconds(cursor.getInt(cursor.getColumnIndex("duration"))) + "\n";
	        		details += "Rating: " +
	        				((float) (MediaDatabase.indexOf(cursor.getInt(cursor.getColumnIndex("rating"))) / (float) 2)) + "\n";
	        		// Bytes to MB, with the tenths truncated, not rounded. 1572864 bytes shows
	        		// "1.5 MB", and 2086666 (about 1.99 MB) shows "1.9 MB".
	        		float size = ((float) cursor.getInt(cursor.getColumnIndex("_size")) / 1048576);
	        		int integerSize = (int)size;
	        		int fractionalSize = (int) ((size-integerSize) * 10);
	        		details += "Size: " + integerSize + "." + fractionalSize + " MB\n";
	        		details += "Date Modified: " +  (new Date(cursor.getInt(
	        				cursor.getColumnIndex("date_modified")))).toString() + "\n";
	        		details += "Date Added: " +  (new Date(cursor.getInt(
	        				cursor.getColumnIndex("date_added")))).toString() + "\n";
	        		details += "Last Played: " + (new Date(cursor.getInt(
	        				cursor.getColumnIndex("last_played")))).toString() + "\n";
	        		details += "Play count: " +  
	        				cursor.getInt(cursor.getColumnIndex("play_count"));
	        	}
	        	cursor.close();
        	}
        }
        catch(Exception ex) { 
        	ex.printStackTrace();
        }
	    finally {
	    	if (cursor != null && !cursor.isClosed())
	    		cursor.close();
	    }
    	if (!details.equals("")) {
    		TextView textView = new TextView(AndroidLauncher.instance);
    		// The size is given in raw pixels, not scaled by screen density.
    		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
    				DiscDjHelper.audioSettings.getFloat("viewdetails_textsize", true) *
    				DiscDjHelper.masterVolume);
    		
    		textView.setTextColor(DiscDjHelper.audioSettings.getColor("viewdetails_textcolor"));
    		
    		textView.setText(details);
    		new HeaderPanel()
    				.setTitle2(getResources().getString(R.string.viewdetails))
    				.setContent(textView)
    				.show2();
    		return true;
    	}
		return false;
	}

	
}
