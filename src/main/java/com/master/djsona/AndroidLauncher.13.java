package com.master.djsona;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.badlogic.gdx.backends.android.AndroidApplication;

import java.io.File;
import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements Callbacks {

	int animationDuration = 300;

	boolean active2 = true;

	LinearLayout bottomPanel;
	TextView titleText;
	OverlayView dragOverlay;

	LinearLayout contentLayout2;
	ItemHeightListView centerList;
	ArrayList<Track> itemsFirst = new ArrayList<Track>();
	MenuAdapter adapter;
	int filterId;
	int filterType;
	ItemAdapter itemAdapter;



	/**
	 * Puts the dragged items (itemsFirst) back into the playlist at dragOverlay.alignment, slides
	 * their rows in from the overlay's position, then renumbers the list and rewrites it to the
	 * database.
	 */
	private void commitReorder() {
		// With nothing held, the list order is untouched, but the overlay is still hidden and the
		// playlist is still rewritten from the current entries.
		if (itemsFirst.size() > 0) {

			Rect listviewLocation = new Rect();
			centerList.getGlobalVisibleRect(listviewLocation);
			// The slot at dragOverlay.alignment is taken out first, so the held items can go back
			// from that same index, in their held order.
			adapter.entries.remove(dragOverlay.alignment);

			for (int i = 0; i < itemsFirst.size(); i++) {

				Track a = itemsFirst.get(i);
				adapter.entries.add(dragOverlay.alignment + i, a);
				// Outside selection mode the dropped items must not stay marked as selected.
				if (!adapter.isSelectionMode())
					a.selected = false;

				// Converts an adapter position to a child index, for example alignment 12, i 1 and
				// first visible 10 give child 3. getChildAt gives null for rows off screen, so
				// those rows are not animated.
				View mv = centerList.getChildAt(dragOverlay.alignment + i - centerList.getFirstVisiblePosition());
				if (null != mv) {
					// Animate the list's child views to the drop position
					// from the location of the floating item.
					Rect rv = new Rect();
					mv.getGlobalVisibleRect(rv);
					// The animation starts at the overlay's offset and ends at 0, so the row looks
					// as if it moves from the floating item into its slot. X is measured from the
					// list's left edge and Y from the row's own top.
					TranslateAnimation anim = new TranslateAnimation(dragOverlay.layoutParams.leftMargin - listviewLocation.left, 0,
							dragOverlay.layoutParams.topMargin - rv.top, 0);
					anim.setDuration(animationDuration);
					anim.setInterpolator(new DecelerateInterpolator());
					mv.startAnimation(anim);
				}

			}
			// Cleared so a later commit with nothing held does not insert these items again.
			itemsFirst.clear();
		}
		dragOverlay.setVisibility(View.GONE);

		try {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (int i = 0; i < adapter.entries.size(); i++) {
				Track track = adapter.entries.get(i);
				// Positions are renumbered 0..n-1 to match the new list order.
				track.position = i;
				ids.add(track.id);
			}
			try {
				SQLiteDatabase db = AppConfig.databaseHelper.getDatabase(true);
				// The whole mapping for this playlist is deleted and then written again in list
				// order. Errors are only printed, and the in-memory order is kept either way.
				db.delete("playlists_map", "playlist_id="+adapter.playlistId, null);
				AppConfig.insertPlaylistTracks(ids, adapter.playlistId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs last, so the list redraws after entries and positions are final.
		adapter.notifyDataSetChanged();
	}

	/**
	 * One row of the playlist being reordered. position follows its index in adapter.entries.
	 */
	public static class Track {
		int id;
		String title;
		String artist;
		String album;
		int rating;
		int position;
		boolean selected = false;
		boolean visible = false;
	}
	/**
	 * A library grid entry. In loadLibraryItems, title holds an artwork file path and subtitle
	 * holds the display name.
	 */
	public static class TrackInfo {
		boolean enabled = false;
		boolean playing = false;
		int id;
		String title;
		String subtitle;
		String artist;
		boolean hidden = false;
		int type;
	}

	/**
	 * Keeps the last bitmap it was given so recycleBitmap can free it.
	 */
	public class RecyclingImageView extends ImageView {
		public Bitmap bitmap;

		public RecyclingImageView(Context context) {
			super(context);
		}

		@Override
		public void setImageBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			super.setImageBitmap(bitmap);
		}

		public void recycleBitmap() {
			if (bitmap != null)
				bitmap.recycle();
			bitmap = null;
		}
	}

	abstract class Task {
		Object tag;

		/**
		 * Returns this so the call can be chained.
		 */
		public Task setData(Object data) {
			this.tag = data;
			return this;
		}

		public abstract void execute();

		public abstract void cancel();
	}

	/**
	 * Refills itemAdapter with one kind of library entry, chosen by type. A null database leaves
	 * the adapter untouched. An unmatched type leaves it empty.
	 */
	public void loadLibraryItems(int type){
		SQLiteDatabase db = AppConfig.databaseHelper.getDatabase(false);
		if (db != null) {
			Cursor c = null;
			itemAdapter.clearItems();
			String selection = null;
			if (AppConfig.isEnhancedOn) {
				// Only rows with excluded=0 are kept. This does not apply to playlists.
				selection = "excluded=0";
			}
			switch (type) {
				case 6:
					c = db.query("audio",
							new String[]{"_id", "title", "album_id"}, selection, null, null, null, "title collate nocase", null);
					if (c != null) {
						try {
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								int ix = c.getColumnIndex("_id");
								int is = c.getColumnIndex("title");
								int ia = c.getColumnIndex("album_id");
								for (int i = 0; i < c.getCount(); i++) {
									TrackInfo t = new TrackInfo();
									t.type = type;
									t.id = c.getInt(ix);
									String s = c.getString(is);
									t.title = StoragePaths.songThumbsDir + AppConfig.discFileNameForText(s);
									// Falls back to album art when there is no thumbnail of its
									// own. Album id 0 keeps the first path even though that file
									// is missing.
									if (!new File(t.title).exists()) {
										int a = c.getInt(ia);
										if (a != 0) {
											t.title = StoragePaths.albumsDir + AppConfig.discFileName(a);
										}
									}
									t.subtitle = s;
									itemAdapter.addItem(t);
									c.moveToNext();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (c != null)
								c.close();
						}
					}
					break;

				case 5:
					try {
						// Playlist names are listed unfiltered.
						c = db.query("playlists",
								new String[]{"playlist_id", "playlist"}, null, null, null, null, "playlist collate nocase");
						if (c != null) {
							if (c.getCount() > 0) {
								c.moveToFirst();
								int ix = c.getColumnIndex("playlist_id");
								int is = c.getColumnIndex("playlist");
								for (int i = 0; i < c.getCount(); i++) {
									TrackInfo t = new TrackInfo();
									t.type = type;
									t.id = c.getInt(ix);
									String s = c.getString(is);
									t.title = StoragePaths.playlistsDir + AppConfig.discFileNameForText(s);
									// Walks the playlist's tracks in play order and takes the
									// first album whose art file exists. aid skips repeats of the
									// album just checked. Because aid starts at 0, album id 0 is
									// never tried.
									if (!new File(t.title).exists()) {
										Cursor tmpC = null;
										try {
											tmpC = db.query("playlists_map,audio",
													new String[]{"album_id"}, "playlist_id=" + t.id + " AND audio_id=_id", null, null, null, "play_order");
											if (tmpC.getCount() > 0) {
												tmpC.moveToFirst();
												int aid = 0;
												for (int j = 0; j < tmpC.getCount(); j++) {
													int a = tmpC.getInt(0);
													if (a != aid) {
														String tmp = StoragePaths.albumsDir + AppConfig.discFileName(a);
														if (new File(tmp).exists()) {
															t.title = tmp;
															break;
														}
														aid = a;
													}
													tmpC.moveToNext();
												}
												tmpC.close();
											}
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											if (tmpC != null && !tmpC.isClosed())
												tmpC.close();
										}
									}
									t.subtitle = s;
									itemAdapter.addItem(t);
									c.moveToNext();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (c != null && !c.isClosed())
							c.close();
					}

					// Fixed lists after the playlists, keyed by negative ids
					ArrayList<String> titles = new ArrayList<String>();
					ArrayList<Integer> ids = new ArrayList<Integer>();
					Resources r = getResources();
					ids.add(-1);
					titles.add(r.getString(R.string.recentlyadded));
					ids.add(-2);
					titles.add(r.getString(R.string.toprated));

					ids.add(-6);
					titles.add(r.getString(R.string.star5));
					ids.add(-7);
					titles.add(r.getString(R.string.star4_5));
					ids.add(-8);
					titles.add(r.getString(R.string.star4));
					ids.add(-9);
					titles.add(r.getString(R.string.star3_5));
					ids.add(-10);
					titles.add(r.getString(R.string.star3));
					ids.add(-11);
					titles.add(r.getString(R.string.star2_5));
					ids.add(-12);
					titles.add(r.getString(R.string.star2));
					ids.add(-13);
					titles.add(r.getString(R.string.star1_5));
					ids.add(-14);
					titles.add(r.getString(R.string.star1));
					ids.add(-15);
					titles.add(r.getString(R.string.star0_5));
					Cursor cc = null;
					try {
						for (int i = 0; i < titles.size(); i++) {
							TrackInfo t = new TrackInfo();
							t.type = 9;
							t.id = ids.get(i);
							String s = titles.get(i);
							t.title = StoragePaths.playlistsDir + AppConfig.discFileNameForText(s);
							if (!new File(t.title).exists()) {
								try {
									String currentAlbum = null;
									// Same first-album-with-art scan, keyed by album name. A null
									// name throws at equals, and the catch keeps the default path.
									cc = queryAudio(t.id, new String[]{"album"});
									if (cc.getCount() > 0) {
										cc.moveToFirst();
										for (int y = 0; y < cc.getCount(); y++) {
											String album = cc.getString(0);
											if (!album.equals(currentAlbum)) {
												String tmp = StoragePaths.albumsDir + AppConfig.discFileNameForText(album);
												if (new File(tmp).exists()) {
													t.title = tmp;
													break;
												}
												currentAlbum = album;
											}
											cc.moveToNext();
										}
										cc.close();
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (cc != null && !cc.isClosed())
										cc.close();
								}
							}
							t.subtitle = s;
							itemAdapter.addItem(t);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (c != null && !c.isClosed())
							c.close();
					}
					break;

				case 4:
					c = db.query("genres",
							new String[]{"genre_id", "genre", "art_album"}, selection, null, null, null, "genre collate nocase", null);
					if (c != null) {
						try {
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								int ix = c.getColumnIndex("genre_id");
								int is = c.getColumnIndex("genre");
								int ia = c.getColumnIndex("art_album");
								for (int i = 0; i < c.getCount(); i++) {
									TrackInfo t = new TrackInfo();
									t.type = type;
									t.id = c.getInt(ix);
									String s = c.getString(is);
									t.title = StoragePaths.genresDir + AppConfig.discFileNameForText(s);
									if (!new File(t.title).exists()) {
										int a = c.getInt(ia);
										if (a != 0) {
											t.title = StoragePaths.albumsDir + AppConfig.discFileName(a);
										}
									}
									t.subtitle = s;
									itemAdapter.addItem(t);
									c.moveToNext();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (c != null)
								c.close();
						}
					}
					break;

				case 8:
					// Narrows albums to the chosen artist, genre, folder or composer. For example,
					// filterType 1, filterId 7 and enhanced mode give "artist_id=7 and
					// excluded=0". Any other filterType adds no filter.
					switch (filterType) {
						case 1:
							selection = "artist_id=" + filterId + (selection != null ? " and " + selection : "");
							break;
						case 4:
							selection = "genre_id=" + filterId + (selection != null ? " and " + selection : "");
							break;
						case 2:
							selection = "folder_id=" + filterId + (selection != null ? " and " + selection : "");
							break;
						case 3:
							selection = "composer_id=" + filterId + (selection != null ? " and " + selection : "");
							break;
					}
					c = db.query("audio",
							new String[]{"distinct album_id", "album", "artist"}, selection, null, null, null, "album collate nocase", null);
					if (c != null) {
						try {
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								int ix = c.getColumnIndex("album_id");
								int is = c.getColumnIndex("album");
								int ia = c.getColumnIndex("artist");
								for (int i = 0; i < c.getCount(); i++) {
									TrackInfo t = new TrackInfo();
									// Type 0 makes these entries behave like the unfiltered album
									// list.
									t.type = 0;
									t.id = c.getInt(ix);
									String s = c.getString(is);
									t.title = StoragePaths.albumsDir + AppConfig.discFileNameForText(s);
									t.subtitle = s;
									t.artist = c.getString(ia);
									itemAdapter.addItem(t);
									c.moveToNext();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							c.close();
						}
					}
					break;

				case 0:
					c = db.query("albums",
							new String[]{"album_id", "album", "artist"}, selection, null, null, null, "album collate nocase", null);
					if (c != null) {
						try {
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								int ix = c.getColumnIndex("album_id");
								int is = c.getColumnIndex("album");
								int ia = c.getColumnIndex("artist");
								for (int i = 0; i < c.getCount(); i++) {
									TrackInfo t = new TrackInfo();
									t.type = type;
									t.id = c.getInt(ix);
									String s = c.getString(is);
									// Albums have no fallback, since this path is the album art
									// itself.
									t.title = StoragePaths.albumsDir + AppConfig.discFileNameForText(s);
									t.subtitle = s;
									t.artist = c.getString(ia);
									itemAdapter.addItem(t);
									c.moveToNext();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							c.close();
						}
					}
					break;
				case 1:
					c = db.query("artists",
							new String[]{"artist_id", "artist", "art_album"}, selection, null, null, null, "artist collate nocase", null);
					if (c != null) {
						try {
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								int ix = c.getColumnIndex("artist_id");
								int is = c.getColumnIndex("artist");
								int ia = c.getColumnIndex("art_album");
								getResources().getString(R.string.albums);
								for (int i = 0; i < c.getCount(); i++) {
									TrackInfo t = new TrackInfo();
									t.type = type;
									t.id = c.getInt(ix);
									String s = c.getString(is);
									t.title = StoragePaths.artistsDir + AppConfig.discFileNameForText(s);
									if (!new File(t.title).exists()) {
										int a = c.getInt(ia);
										if (a != 0) {
											t.title = StoragePaths.albumsDir + AppConfig.discFileName(a);
										}
									}
									t.subtitle = s;
									itemAdapter.addItem(t);
									c.moveToNext();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (c != null)
								c.close();
						}
					}
					break;
				case 2:
					c = db.query("folders",
							new String[]{"folder_id", "folder", "art_album"}, selection, null, null, null, "folder collate nocase", null);
					if (c != null) {
						try {
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								int ix = c.getColumnIndex("folder_id");
								int is = c.getColumnIndex("folder");
								int ia = c.getColumnIndex("art_album");
								for (int i = 0; i < c.getCount(); i++) {
									TrackInfo t = new TrackInfo();
									t.type = type;
									t.id = c.getInt(ix);
									String s = c.getString(is);
									t.title = StoragePaths.foldersDir + AppConfig.discFileNameForText(s);
									if (!new File(t.title).exists()) {
										int a = c.getInt(ia);
										if (a != 0) {
											t.title = StoragePaths.albumsDir + AppConfig.discFileName(a);
										}
									}
									t.subtitle = s;
									itemAdapter.addItem(t);
									c.moveToNext();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (c != null)
								c.close();
						}
					}
					break;
				case 3:
					c = db.query("composers",
							new String[]{"composer_id", "composer", "art_album"}, selection, null, null, null, "composer collate nocase", null);
					if (c != null) {
						try {
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								int ix = c.getColumnIndex("composer_id");
								int is = c.getColumnIndex("composer");
								int ia = c.getColumnIndex("art_album");
								for (int i = 0; i < c.getCount(); i++) {
									TrackInfo t = new TrackInfo();
									t.type = type;
									t.id = c.getInt(ix);
									String s = c.getString(is);
									t.title = StoragePaths.composersDir + AppConfig.discFileNameForText(s);
									if (!new File(t.title).exists()) {
										int a = c.getInt(ia);
										if (a != 0) {
											t.title = StoragePaths.albumsDir + AppConfig.discFileName(a);
										}
									}
									t.subtitle = s;
									itemAdapter.addItem(t);
									c.moveToNext();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (c != null)
								c.close();
						}
					}
					break;
			}
			// Called after any branch so the view drops the cleared items even when a query
			// failed.
			itemAdapter.notifyDataSetChanged();
		}
	}
}
