package com.master.djsona;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.badlogic.gdx.backends.android.AndroidApplication;
import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements EventHandler
{
	public static AndroidLauncher instance;
	boolean active2 = true;
	int animationDuration = 300;
	ImageView deck1Covers[] = new ImageView[5];
	ImageView deck2Covers[] = new ImageView[5];
	ImageView iconViews[] = new ImageView[5];
	TextView deck2Count;
	TextView titleText;
	TextView subtitleText;

	RelativeLayout headerLayout, footerLayout, panelLayout;
	
	LinearLayout bottomBar, menuLayout, contentLayout;
	int selectedIndex;
	int deckIndex;
	int btnGap, btnPadding, itemHeight;
	String searchQuery;
	ArrayList<Task> backHandlers;

	Bitmap bitmapCo, bitmapDefault;

	public static class EntryInfo
	{
		int position;
		int id;
		String name;
		String details;
		String extra;
		boolean expanded = false;
		boolean selected = false;
		boolean marked = false;
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder
	{
		public GridItemView row;

		public ItemViewHolder (GridItemView row) {
			super(row);
			this.row = row;
		}
	}

	// ImageView that remembers its bitmap so it can be recycled later
	public class RecyclableImageView extends ImageView
	{
		public Bitmap bitmap;

		public RecyclableImageView (Context context) {
			super(context);
		}

		@Override
		public void setImageBitmap (Bitmap bitmap) {
			this.bitmap = bitmap;
			super.setImageBitmap(bitmap);
		}

		public void recycleBitmap() {
			if (bitmap != null)
				bitmap.recycle();
			bitmap = null;
		}
	}

	public static class Track
	{
		int position;
		int id;
		int rating;
		String title;
		String album;
		String artist;
		boolean selected = false;
		boolean marked = false;
	}

	interface ListCallbacks
	{
		boolean isItemVisible (int position);
		void setRowChecked (int position, boolean selected);
		void select (int position);
		int getRating(int position);
		void moveItem (int from, int to);
		int getCount2();
		boolean isBusy();
		void setActive (boolean active);
		void refresh();
		boolean hasSelection();
		void setDragEnabled (boolean selecting);

		public abstract void bindView (View anchorView, int position);
	}

	abstract class DialogCallback
	{
		Object data;

		public DialogCallback setData (Object data) {
			this.data = data;
			return this;
		}

		public abstract void onPositive();

		public abstract void onNegative();
	}

	abstract class ItemBinder
	{
		Object tag;

		public ItemBinder setTag (Object tag) {
			this.tag = tag;
			return this;
		}

		public abstract void onItemSelected (View view, int type, int idx, String name);
	}
	
	class SongAdapter2 extends BaseAdapter implements ListCallbacks
	{
		int mode = 0;
		private int deckId = 1;
		public ArrayList<Track> songs = new ArrayList<Track>();
		boolean playing = false, selecting = false;
	    /**
	     * Returns the ids in current list order, which is the deck order after any shuffle or
	     * removal.
	     */
	    public ArrayList<Integer> getSongIds() {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (Track song: songs)
				ids.add(song.id);
	    	return ids;
	    }
	    /**
	     * Keeps the given list itself rather than a copy, and decides whether later actions go to
	     * deck 1 or deck 2.
	     */
	    public void setSongs (ArrayList<Track> songs, int deckId) {
	    	this.songs = songs;
	    	this.deckId = deckId;
	    }
		@Override
		public int getCount() {
			return songs.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView (int position, View view, ViewGroup parent)
		{
			// Recycled rows are reused as they are; every field shown is rebound below, so a
			// reused row carries nothing over from its old item.
			SongRowView row = (view == null) ? new SongRowView(DiscDjHelper.appContext, this)
				: (SongRowView)view;
			// Only the final row gets last = true, so a row moved to the end must be rebound to
			// update it.
			final boolean last = (position == songs.size()-1);
			Track song = songs.get(position);
			row.bindItem(position, mode, song.title, song.artist, last, song.selected);
    		row.setLayoutParams(new AbsListView.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
			return row;
		}

		public int getRating (int index) {
			return songs.get(index).rating;
		}
		/**
		 * Despite the name, this stores the second argument as the track's rating in the audio
		 * table. The in-memory rating changes only if the update does not throw.
		 */
		public void moveItem (int fromIndex, int rating) {
			Track song = songs.get(fromIndex);
			int sid = song.id;
            try {
                SQLiteDatabase sdb = DiscDjHelper.databaseHelper.getDatabase(true);
                ContentValues values = new ContentValues();
                values.put("rating", rating);
                sdb.update("audio", values, "_id="+sid, null);
                song.rating = rating;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		}
		public void setActive (boolean active) {
			playing = active;
		}
		public boolean isBusy() {
			return playing;
		}
		Task backHandler;
		/**
		 * The back handler is made once and reused; running it leaves selection mode and returns
		 * true.
		 */
		public void setDragEnabled (final boolean selecting) {
			if (backHandler == null)
				backHandler = new Task()
				{
					public boolean execute() {
						setDragEnabled(false);
						return true; 
					}
				};
			// Leaving selection clears every selected flag and hides the bar for this deck: the
			// header for deck 1, the footer for any other id.
			this.selecting = selecting;
			if (!this.selecting) {
				for (Track song: songs)
					song.selected = false;
				notifyDataSetChanged();
				if (deckId == 1)
					headerLayout.setVisibility(View.GONE);
				else
					footerLayout.setVisibility(View.GONE);
			}
			else {
				if (deckId == 1) {
					headerLayout.setVisibility(View.VISIBLE);
					for (ImageView btn: deck1Covers)
						btn.setImageBitmap(bitmapCo);
					titleText.setText("1");
				}
				else {
					footerLayout.setVisibility(View.VISIBLE);
					for (ImageView btn: deck2Covers)
						btn.setImageBitmap(bitmapCo);
					deck2Count.setText("1");
				}
				backHandlers.add(backHandler);
			}
		}
		public boolean hasSelection() {
			return selecting;
		}
		/**
		 * Only acts in selection mode. With no row left selected it unregisters the back handler
		 * and leaves selection; otherwise it shows the count in the deck's bar.
		 */
		public void refresh() {
			if (selecting) {
				int count = 0;
				for (Track song: songs)
					if (song.selected)
						count++;
				if (count == 0) {
					backHandlers.remove(backHandler);
					setDragEnabled(false);
				}
				else {
					if (deckId == 1)
						titleText.setText(""+count);
					else
						deck2Count.setText(""+count);
				}
			}
		}
		@Override
		public boolean isItemVisible (int position) {
			return songs.get(position).selected;
		}
		@Override
		public void setRowChecked (int position, boolean selected) {
			Track song = songs.get(position);
			song.selected = selected;
		}
		@Override
		public void select (int position) {
			// Sends the track's stored position, not the list index; both match only while
			// positions are renumbered after each reorder.
			Track song = songs.get(position);
			if (deckId == 1)
				DiscDjHelper.Actions.sendActionWithValue(DiscDjHelper.Actions.PLAY_ORDER_DECK1, true,song.position);
			else
				DiscDjHelper.Actions.sendActionWithValue(DiscDjHelper.Actions.PLAY_ORDER_DECK2, true,song.position);
		}
		@Override
		public int getCount2() {
			// Reports the deck's current play position, or -1 if the player or deck cannot be
			// read.
			try {
				return (deckId == 1) ? DiscDjHelper.player.deck1.position : DiscDjHelper.player.deck2.position;
			} catch (Exception ex) {
				ex.printStackTrace();
				return -1;
			}
		}
		@Override
		public void bindView (View anchorView, int position) {
			showContextMenu (anchorView, DiscDjHelper.MenuBuilder.buildMenu(1), new ItemBinder()
		    {
		    	public void onItemSelected (View view, int type, int idx, String name) {
		        	// Actions that already call tryShowAd clear this flag so the ad is tried only
		        	// once per selection.
		        	boolean ad = true;
		        	// The row index captured by setTag when the menu opened; it may no longer
		        	// match if the list changed since.
		        	int position = (int)tag;
		    		Track song = songs.get(position);
		    		ArrayList<Integer> ids = new ArrayList<Integer>();
		    		ids.add(song.id);
			        switch (type) {
			        case -33030111:
			            tryShowAd();
			            showRelatedSongs(song.id, 1);
			            ad = false;
			            break;
			        case -33030053:
			            tryShowAd();
			            showRelatedSongs(song.id, 0);
			            ad = false;
			            break;
			        case -33030044:
			            tryShowAd();
			            showRelatedSongs(song.id, 2);
			            ad = false;
			            break;
			        case R.string.useasringtone:
			            setRingtone(song.id);
			            break;
			        case R.string.playnext:
			            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.PLAY_NEXT, true,ids);
			            break;
			        case R.string.addtoqueue:
			        	DiscDjHelper.Actions.sendActionWithIds (DiscDjHelper.Actions.ADD_TO_QUEUE, true, ids);
			            break;
			        case R.string.addtoplaylist:
			            if (showPlaylistMenu (view, ids))
					    	ad = false;
			            break;
			        case R.string.shuffle: {
			        	// With n songs this picks 0..n-1. After the removal the list holds n-1, so
			        	// index n-1 appends: for n = 5, new_pos in 0..4 is always valid.
			        	int new_pos = (int)Math.floor(Math.random() *songs.size());
			        	songs.remove(position);
			        	songs.add(new_pos, song);
			        	ArrayList<Integer> ids2 = new ArrayList<Integer>();
			        	// Renumbers every track so Track.position matches the new order before the
			        	// deck table is rewritten.
			        	for (int i=0; i < songs.size(); ++i) {
			        		song = songs.get(i);
			        		song.position = i;
			        		ids2.add(song.id);
			        	}
			            // The in-memory order has already changed; if the rewrite throws, the list
			            // and the deck table disagree.
			            try {
			                SQLiteDatabase sdb = DiscDjHelper.databaseHelper.getDatabase(true);
			                if (deckId == 1) {
			                    // The whole deck table is cleared and refilled from ids2, starting
			                    // at 0.
			                    sdb.delete("deck1", null, null);
			                    DiscDjHelper.player.deck1.insertTracks(ids2, 0);
			                }
			                else {
			                    sdb.delete("deck2", null, null);
			                    DiscDjHelper.player.deck2.insertTracks(ids2, 0);
			                }
			                notifyDataSetChanged();
			            } catch (Exception ex) {
			                ex.printStackTrace();
			            }
			        	break;
			        }
			        case R.string.removefromqueue: {
			        	ArrayList<Track> songs2 = new ArrayList<Track>();
			        	ArrayList<Integer> ids2 = new ArrayList<Integer>();
			        	// Builds the remaining tracks without touching the live list.
			        	for (int i=0; i < songs.size(); ++i)
			        		if (i != position) {
			        			Track song2 = songs.get(i);
				        		songs2.add(song2);
				        		ids2.add(song2.id);
			        		}
			            try {
			                SQLiteDatabase sdb = DiscDjHelper.databaseHelper.getDatabase(true);
			                if (deckId == 1) {
			                    sdb.delete("deck1", null, null);
			                    DiscDjHelper.player.deck1.insertTracks(ids2, 0);
			                }
			                else {
			                    sdb.delete("deck2", null, null);
			                    DiscDjHelper.player.deck2.insertTracks(ids2, 0);
			                }
			                // The live list and positions change only after the table rewrite
			                // succeeds, so a failure leaves the old list shown.
			                for (int i=0; i < songs2.size(); ++i) {
			                	song = songs2.get(i);
			                	song.position = i;
			                }
			        		songs = songs2;
			            	notifyDataSetChanged();
			            } catch (Exception ex) {
			                ex.printStackTrace();
			            }
			            break;
			        }
			        case R.string.load:
			            if (deckId == 1) {
			            	DiscDjHelper.Actions.sendActionWithValue (DiscDjHelper.Actions.LOAD_DECK1, true, song.position);
			            }
			            else {
			            	DiscDjHelper.Actions.sendActionWithValue (DiscDjHelper.Actions.LOAD_DECK2, true, song.position);
			            }
			            break;
			        case R.string.play:
			            if (deckId == 1)
			                DiscDjHelper.Actions.sendActionWithValue (DiscDjHelper.Actions.PLAY_ORDER_DECK1, true, song.position);
			            else
			                DiscDjHelper.Actions.sendActionWithValue (DiscDjHelper.Actions.PLAY_ORDER_DECK2, true, song.position);
			            break;
			        case R.string.share:
			            new DiscDjHelper.ShareHelper().shareTrackIds(instance, ids);
			            break;
			        case R.string.viewdetails:
			            tryShowAd();
			            showDetails(song.id);
			            ad = false;
			            break;
			        case R.string.edittags:
			            break;
			        case R.string.search:
			            tryShowAd();
			            // The title becomes the search text before the tab is switched.
			            searchQuery = song.title; 
			        	DiscDjHelper.setBpmType (7);
			        	showTab (DiscDjHelper.bpmType);
			        	ad = false;
			            break;
			        default:
			        	// unknown entries still count towards the ad
			        	break;
			        }
			        if (ad)
			            tryShowAd();
				}
			}.setTag(position), true
			);
		}
		public void showSelectionMenu (View anchorView) {
			showContextMenu (anchorView, DiscDjHelper.MenuBuilder.buildMenu(2), new ItemBinder()
		    {
		    	public void onItemSelected (View view, int type, int idx, String name) {
		        	boolean ad = true;
		    		ArrayList<Integer> ids = new ArrayList<Integer>();
		    		// Collects ids of selected tracks in list order; empty if nothing is selected.
		    		for (Track song: songs)
		    			if (song.selected)
		    				ids.add(song.id);
			        switch (type) {
			        case R.string.playnext:
			            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.PLAY_NEXT, true,ids);
			            break;
			        case R.string.addtoqueue:
			        	DiscDjHelper.Actions.sendActionWithIds (DiscDjHelper.Actions.ADD_TO_QUEUE, true, ids);
			            break;
			        case R.string.addtoplaylist:
			            if (showPlaylistMenu (view, ids))
					    	ad = false;
			            break;
			        case R.string.shuffle: {
			        	ArrayList<Track> songs2 = new ArrayList<Track>();
			        	for (int i=0; i < songs.size(); ++i) {
			        		Track song = songs.get(i);
			        		if (song.selected) {
				        		songs2.add(song);
				        		// Steps the index back after removing so the element that slid
				        		// into slot i is not skipped.
				        		songs.remove(i--);
			        		}
			        	}
			        	for (int i=0; i < songs2.size(); ++i) {
			        		// The list grows by one per insertion, so each pick spans 0..size
			        		// inclusive: with 3 tracks left, new_pos is in 0..3.
			        		int new_pos = (int)Math.floor(Math.random() * (songs.size()+1));
			        		Track song = songs2.get(i);
				        	songs.add(new_pos, song);
			        	}
			        	// The moved tracks are back in songs, so the temporary list is no longer
			        	// needed.
			        	songs2.clear();
			        	ArrayList<Integer> ids2 = new ArrayList<Integer>();
			        	for (int i=0; i < songs.size(); ++i) {
			        		Track song = songs.get(i);
			        		song.position = i;
			        		ids2.add(song.id);
			        	}
			            try {
			                SQLiteDatabase sdb = DiscDjHelper.databaseHelper.getDatabase(true);
			                if (deckId == 1) {
			                    sdb.delete("deck1", null, null);
			                    DiscDjHelper.player.deck1.insertTracks(ids2, 0);
			                }
			                else {
			                    sdb.delete("deck2", null, null);
			                    DiscDjHelper.player.deck2.insertTracks(ids2, 0);
			                }
			                notifyDataSetChanged();
			            } catch (Exception ex) {
			                ex.printStackTrace();
			            }
			        	break;
			        }
			        case R.string.removefromqueue: {
			        	ArrayList<Track> songs2 = new ArrayList<Track>();
			        	ArrayList<Integer> ids2 = new ArrayList<Integer>();
			        	// Keeps only unselected tracks; the table is rewritten from these before
			        	// the live list is swapped.
			        	for (Track song: songs)
			        		if (!song.selected) {
				        		songs2.add(song);
				        		ids2.add(song.id);
			        		}
			            try {
			                SQLiteDatabase sdb = DiscDjHelper.databaseHelper.getDatabase(true);
			                if (deckId == 1) {
			                    sdb.delete("deck1", null, null);
			                    DiscDjHelper.player.deck1.insertTracks(ids2, 0);
			                }
			                else {
			                    sdb.delete("deck2", null, null);
			                    DiscDjHelper.player.deck2.insertTracks(ids2, 0);
			                }
			                for (int i=0; i < songs2.size(); ++i) {
			                	Track song = songs2.get(i);
			                	song.position = i;
			                }
			        		songs = songs2;
			            	notifyDataSetChanged();
			            } catch (Exception ex) {
			                ex.printStackTrace();
			            }
			            break;
			        }
			        case R.string.share:
			            new DiscDjHelper.ShareHelper().shareTrackIds(instance, ids);
			            break;
			        case R.string.edittags:
			            break;
			        default:
			        	// unknown entries still count towards the ad
			        	break;
			        }
			        if (ad)
			            tryShowAd();
				}
			}, true
			);
		}
	}
};
