package com.master.djsona;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.lannedor.timing.Timer;

import java.io.File;
import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements EventHandler {
	Bitmap coverBitmap;
	Bitmap backgroundBitmap;
	Bitmap iconBitmap;

	/**
	 * Type identifies the source section: 0 albums, 1 artists, 2 folders, 3 composers, 4 genres, 6
	 * songs, and -1 for the albums header. The title holds an image path, and the subtitle holds
	 * the display text.
	 */
	public static class TrackInfo {
		int type;
		int id;
		String title;
		String subtitle;
		String artist;
		boolean enabled = false;
		boolean playing = false;
		boolean hidden = false;
	}

	public class ItemHolder extends RecyclerView.ViewHolder {
		public MenuRowView view;

		public ItemHolder(MenuRowView view) {
			super(view);
			this.view = view;
		}

	}

	abstract class Task {
		Object tag;

		/**
		 * Returns this so the call can be chained.
		 */
		public Task setData(Object tag) {
			this.tag = tag;
			return this;
		}

		public abstract void execute();

		public abstract void cancel();
	}

	/**
	 * Background search over the albums, artists, folders, composers, genres and audio tables. It
	 * fills items and posts the shared timer to the UI thread after each section with hits, so
	 * results show up section by section. It returns only after a pass ends with finished still
	 * false. If finished becomes true mid-pass, the pass starts over with the current input.
	 */
	class MediaLoader extends Thread {
		boolean finished = false;
		ArrayList<TrackInfo> items = new ArrayList<TrackInfo>();

		@Override
		public void run() {
			// Lowers the priority so the search competes less with the UI thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			 Timer timer = new Timer() {
				@Override
				public void run() {
					// Tag 0 shows the loading bar on this run only. The tag is then cleared so
					// later posts of the same timer only refresh the list.
					if (tag != null) {
						switch((Integer) tag)  {
							case 0: loadingBar.setVisibility(View.VISIBLE); break;
						}
					}
					tag = null;

					// The adapter is rebuilt from the whole items list on every post, not only
					// from the newest section.
					itemAdapter.clearEntries();
					try {
						for (int i = 0; i < items.size(); i++) {
							itemAdapter.addEntry(items.get(i));
						}
					} catch (Exception exc) {
					}
					itemAdapter.notifyDataSetChanged();
				}
			};

			// Declared outside the loop so the finally block can close a cursor that was left open
			// by an exception.
			Cursor cursor = null;
			while (true) {
				items.clear();
				try {
					SQLiteDatabase db = AppConfig.databaseHelper.getDatabase(false);

					finished = false;
					uiHandler.post(timer.setTag(0));

					// Builds a LIKE pattern that needs every word, in order: each non-empty word
					// gets a leading %, and one % closes the pattern. For example, "a_b  c"
					// becomes "%a!_b%c%". Empty or all-space input gives "%", which matches every
					// row.
					String[] parts = stripArticle(inputField.getText().toString()).split(" ");
					String parStr = "";
					for (int i = 0; i < parts.length; i++) {
						// "!" must be doubled before "%" and "_" are escaped; otherwise the "!"
						// added for them would be doubled again. A single quote is doubled because
						// the pattern sits inside a quoted SQL literal.
						if (!parts[i].equals(""))
							parStr += "%" + parts[i].replace("'", "''")
									.replace("!", "!!")
									.replace("%", "!%")
									.replace("_", "!_");
					}
					parStr += "%";
					String selection = " like " + "'" + parStr + "'" + " escape '!'";
					String selection2 = "";
					// In enhanced mode, rows marked as excluded are left out of every section.
					if (AppConfig.isEnhancedOn) {
						selection2 = " and excluded=0";
					}

					// a set finished flag during the search makes it start over
					if (!finished) {
						Resources res = getResources();

						// albums

						cursor = db.query("albums",
								new String[]{"album_id", "album", "artist"}, "album" + selection + selection2,
								null, null, null, null, null);
						if (cursor != null) {
							if (cursor.getCount() > 0) {
								TrackInfo item = new TrackInfo();
								// The albums header is built inline, with type -1 and id -100. The
								// albums section is always first, so no padding is needed before
								// it.
								item.type = -1;
								item.id = -100;
								item.enabled = true;
								item.title = null;
								item.subtitle = res.getString(R.string.albums);
								items.add(item);

								cursor.moveToFirst();
								int album_idColumn = cursor.getColumnIndex("album_id");
								int albumColumn = cursor.getColumnIndex("album");
								int artistColumn = cursor.getColumnIndex("artist");
								for (int i = 0; i < cursor.getCount(); i++) {
									item = new TrackInfo();
									item.type = 0;
									item.id = cursor.getInt(album_idColumn);
									String album = cursor.getString(albumColumn);
									item.title = MediaUtils.albumsDir + AppConfig.discFileNameForText(album);
									item.subtitle = album;
									item.artist = cursor.getString(artistColumn);
									items.add(item);
									cursor.moveToNext();
								}
								uiHandler.post(timer);
							}
							cursor.close();
						}
						if (finished) continue;

						// artists

						cursor = db.query("artists",
								new String[]{"artist_id", "artist", "art_album"}, "artist" + selection + selection2,
								null, null, null, null, null);
						if (cursor != null) {
							if (cursor.getCount() > 0) {
								// Pads with a filler entry when the count is odd, so every section
								// header lands at an even index. For example, with 5 entries one
								// filler is added and the header goes to index 6.
								if (items.size() % 2 != 0)
									items.add(createDefaultState());
								TrackInfo item = createDefaultState();
								item.subtitle = res.getString(R.string.artists);
								items.add(item);

								cursor.moveToFirst();
								int artist_idColumn = cursor.getColumnIndex("artist_id");
								int artistColumn = cursor.getColumnIndex("artist");
								int album_idColumn = cursor.getColumnIndex("art_album");
								getResources().getString(R.string.albums);
								for (int i = 0; i < cursor.getCount(); i++) {
									item = new TrackInfo();
									item.type = 1;
									item.id = cursor.getInt(artist_idColumn);
									String artist = cursor.getString(artistColumn);
									item.title = MediaUtils.artistsDir + AppConfig.discFileNameForText(artist);
									// Falls back to the album image when this entry has no image
									// file of its own. An art_album of 0 keeps the original path.
									if (!new File(item.title).exists()) {
										int albumId = cursor.getInt(album_idColumn);
										if (albumId != 0)
											item.title = MediaUtils.albumsDir + AppConfig.discFileName(albumId);
									}
									item.subtitle = artist;
									items.add(item);
									cursor.moveToNext();
								}
								uiHandler.post(timer);
							}
							cursor.close();
						}
						if (finished) continue;

						// folders

						cursor = db.query("folders",
								new String[]{"folder_id", "folder", "art_album"}, "folder" + selection + selection2,
								null, null, null, null, null);
						if (cursor != null) {
							if (cursor.getCount() > 0) {
								if (items.size() % 2 != 0)
									items.add(createDefaultState());
								TrackInfo item = createDefaultState();
								item.subtitle = res.getString(R.string.folders);
								items.add(item);

								cursor.moveToFirst();
								int folder_idColumn = cursor.getColumnIndex("folder_id");
								int folderColumn = cursor.getColumnIndex("folder");
								int album_idColumn = cursor.getColumnIndex("art_album");
								for (int i = 0; i < cursor.getCount(); i++) {
									item = new TrackInfo();
									item.type = 2;
									item.id = cursor.getInt(folder_idColumn);
									String folder = cursor.getString(folderColumn);
									item.title = MediaUtils.foldersDir + AppConfig.discFileNameForText(folder);
									if (!new File(item.title).exists()) {
										int albumId = cursor.getInt(album_idColumn);
										if (albumId != 0)
											item.title = MediaUtils.albumsDir + AppConfig.discFileName(albumId);
									}
									item.subtitle = folder;
									items.add(item);
									cursor.moveToNext();
								}
								uiHandler.post(timer);
							}
							cursor.close();
						}
						if (finished) continue;

						// composers

						cursor = db.query("composers",
								new String[]{"composer_id", "composer", "art_album"}, "composer" + selection + selection2,
								null, null, null, null, null);
						if (cursor != null) {
							if (cursor.getCount() > 0) {
								if (items.size() % 2 != 0)
									items.add(createDefaultState());
								TrackInfo item = createDefaultState();
								item.subtitle = res.getString(R.string.composers);
								items.add(item);

								cursor.moveToFirst();
								int composer_idColumn = cursor.getColumnIndex("composer_id");
								int composerColumn = cursor.getColumnIndex("composer");
								int album_idColumn = cursor.getColumnIndex("art_album");
								for (int i = 0; i < cursor.getCount(); i++) {
									item = new TrackInfo();
									item.type = 3;
									item.id = cursor.getInt(composer_idColumn);
									String composer = cursor.getString(composerColumn);
									item.title = MediaUtils.composersDir + AppConfig.discFileNameForText(composer);
									if (!new File(item.title).exists()) {
										int albumId = cursor.getInt(album_idColumn);
										if (albumId != 0)
											item.title = MediaUtils.albumsDir + AppConfig.discFileName(albumId);
									}
									item.subtitle = composer;
									items.add(item);
									cursor.moveToNext();
								}
								uiHandler.post(timer);
							}
							cursor.close();
						}
						if (finished) continue;

						// genres

						cursor = db.query("genres",
								new String[]{"genre_id", "genre", "art_album"}, "genre" + selection + selection2,
								null, null, null, null, null);
						if (cursor != null) {
							if (cursor.getCount() > 0) {
								if (items.size() % 2 != 0)
									items.add(createDefaultState());
								TrackInfo item = createDefaultState();
								item.subtitle = res.getString(R.string.genres);
								items.add(item);

								cursor.moveToFirst();
								int genre_idColumn = cursor.getColumnIndex("genre_id");
								int genreColumn = cursor.getColumnIndex("genre");
								int album_idColumn = cursor.getColumnIndex("art_album");
								for (int i = 0; i < cursor.getCount(); i++) {
									item = new TrackInfo();
									item.type = 4;
									item.id = cursor.getInt(genre_idColumn);
									String genre = cursor.getString(genreColumn);
									item.title = MediaUtils.genresDir + AppConfig.discFileNameForText(genre);
									if (!new File(item.title).exists()) {
										int albumId = cursor.getInt(album_idColumn);
										if (albumId != 0)
											item.title = MediaUtils.albumsDir + AppConfig.discFileName(albumId);
									}
									item.subtitle = genre;
									items.add(item);
									cursor.moveToNext();
								}
								uiHandler.post(timer);
							}
							cursor.close();
						}
						if (finished) continue;

						// songs

						cursor = db.query("audio",
								new String[]{"_id", "title", "album_id"}, "title" + selection + selection2,
								null, null, null, null, null);
						if (cursor != null) {
							if (cursor.getCount() > 0) {
								if (items.size() % 2 != 0)
									items.add(createDefaultState());
								TrackInfo item = createDefaultState();
								item.subtitle = res.getString(R.string.songs);
								items.add(item);

								cursor.moveToFirst();
								int song_idColumn = cursor.getColumnIndex("_id");
								int songColumn = cursor.getColumnIndex("title");
								int album_idColumn = cursor.getColumnIndex("album_id");
								for (int i = 0; i < cursor.getCount(); i++) {
									item = new TrackInfo();
									item.type = 6;
									item.id = cursor.getInt(song_idColumn);
									String song = cursor.getString(songColumn);
									item.title = MediaUtils.songThumbsDir + AppConfig.discFileNameForText(song);
									if (!new File(item.title).exists()) {
										int albumId = cursor.getInt(album_idColumn);
										if (albumId != 0)
											item.title = MediaUtils.albumsDir + AppConfig.discFileName(albumId);
									}
									item.subtitle = song;
									items.add(item);
									cursor.moveToNext();
								}
								uiHandler.post(timer);
							}
							cursor.close();
						}
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				} finally {
					// Closes the cursor when a query or row read threw before the section's own
					// close.
					if (cursor != null && !cursor.isClosed())
						cursor.close();
				}

				// Restart when the flag was set during this pass, including a pass cut short by an
				// exception.
				if (finished)
					continue;

				// Marks the search done before hiding the loading bar and leaving the thread.
				finished = true;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						loadingBar.setVisibility(View.GONE);
					}
				});
				return;
			}
		}
	}

	SongAdapter itemAdapter;

	ProgressBar loadingBar;

	EditText inputField;
	Handler uiHandler = new Handler();
	RelativeLayout panelLayout;
	LinearLayout contentLayout;
	int selectedIndex;
	int deckIndex;

	boolean active2 = true;
}
