/*
 * Keeps the app's SQLite music library in step with the audio files on storage and with MediaStore
 * playlists. startScan launches a ScanThread that has MediaScanner list the files, then
 * scanMediaFiles looks each file up in the audio table by a hash of its path. New files go through
 * insertNewFile, files modified since they were stored go through updateModifiedFile, and rows
 * whose files are gone are gathered for removal. removeDeletedEntries then writes everything in
 * batched transactions: it subtracts the song counts held in the delta tables, adds those held in
 * the library tables, reinserts audio rows and prunes entries left with no songs. On the first
 * import the code also fills both decks and restores data from an older database file, and every
 * completed pass copies MediaStore playlists. Progress goes out through static fields that
 * getStatusText reads and through local MEDIADB_UPDATED broadcasts, and cancelScan stops the work
 * through a shared flag.
 */
package com.master.djsona;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.master.djsona.MediaDatabase.AlbumsTable;
import com.master.djsona.MediaDatabase.ArtistsTable;
import com.master.djsona.MediaDatabase.AudioTable;
import com.master.djsona.MediaDatabase.ComposersTable;
import com.master.djsona.MediaDatabase.FoldersTable;
import com.master.djsona.MediaDatabase.GenresTable;
import com.master.djsona.MediaDatabase.PlaylistsMapTable;
import com.master.djsona.MediaDatabase.PlaylistsTable;
import com.master.djsona.MediaDatabase.RowValues;
import com.master.djsona.MediaDatabase.TransactionBatch;
import com.master.djsona.MediaScanner.MediaFile;
import com.lannedor.audio.TagEditor;
import com.lannedor.game.GameUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds only static members and reads unqualified names such as lastScanTime, prefs, player,
 * hashString and keyToIndex, which come from DiscDjHelper or its supertypes.
 */
public class MediaScanner2 extends DiscDjHelper {
	/**
	 * The thread started by startScan, kept so that a second startScan while it is alive starts
	 * nothing.
	 */
	public static ScanThread scanThread;
	/**
	 * Set by cancelScan and cleared by startScan. When its cancellable argument is true,
	 * scanMediaFiles polls it before each file and again before the write phase.
	 */
	private static boolean cancelled = false;
	/** True while a rescan that was announced to the UI is in progress **/
	public static boolean rescanning = false;
	/** Indicates what phase of media scanning is currently running. State machine for UI display **/
	public static int scanPhase = 0;
	/** Progress number used by UI display during media scanning **/
	public static int scanCount = 0;


	/** Asks a running scan to stop, unless this is the first scan or a rescan announced to the UI **/
	public static void cancelScan() {
		// A lastScanTime of 0 marks the first import, which this call never cancels.
		if (lastScanTime!=0 && !rescanning)
			cancelled = true;
		else
			cancelled = false;
	}


	/** Starts the library sync unless a scan thread is already running **/
	public static void startScan() {
		// This flag is cleared even when a scan is already running, so calling startScan after
		// cancelScan withdraws the cancel request from the running thread.
		cancelled = false;
		// A finished or never-started thread is replaced by a new instance, because a Java Thread
		// cannot be started twice.
		if (scanThread==null || !scanThread.isAlive()) {
			System.out.println("JAI SAI RAM");

			scanThread = new ScanThread();
			scanThread.start();
		}
	}


	/**
	 * Runs one sync pass on its own thread while the UI polls getStatusText for progress text.
	 */
	public static class ScanThread extends Thread {
		/**
		 * Cleared at the end of run's main path.
		 */
		public boolean running = true;
		/**
		 * Points at the scanner's own file list. Its size is shown while phase 0 is set, and
		 * scanMediaFiles later empties the list as it consumes it.
		 */
		public ArrayList<MediaFile> files = null;

		@Override
		public void run() {
			// Priority is set before any work: the first import runs at audio priority, and later
			// scans run at nice value 12, which is below Android's default priority.
			if (lastScanTime==0)
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO); // higher priority for initial import
			else
				Process.setThreadPriority(12);

			// Nothing to do if the context or the database helper is not set up
			if (DiscDjHelper.appContext==null || databaseHelper == null)
				return;

			// Setup our basic scanner.
			long start = System.currentTimeMillis();
			// The start time also feeds the elapsed-seconds log line after the file pass.
			System.out.println("MediaScan- STARTED at " + start);

			// The scanner receives the shared database helper. Its storagePaths, mediaFiles and
			// found fields are read further down.
			MediaScanner scanner = new MediaScanner(appContext, DiscDjHelper.databaseHelper);
			files = scanner.mediaFiles;
			// Phase 0 covers file discovery. rescanning starts false here and is set only if the
			// storage-path check below announces a rescan.
			scanPhase = 0;
			rescanning = false;

			// More storage paths than the count stored under "lssc" (default 1) announces a rescan
			// to the UI. Setting rescanning keeps cancelScan from cancelling it. Example: 2
			// paths with nothing stored gives 1 < 2.
			if (prefs.getInt("lssc", 1) < scanner.storagePaths.size()) {
				// EXTRA_VALUE true tells listeners that a rescan has begun. Every later broadcast
				// from this thread sends false.
				Intent intent = new Intent(Actions.MEDIADB_UPDATED);
				intent.putExtra(Actions.EXTRA_VALUE, true);
				LocalBroadcastManager.getInstance(DiscDjHelper.appContext).sendBroadcast(intent);
				rescanning=true;
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO); // higher priority for initial import
			}

			// Scan for files to know what to update
			scanner.scanMedia();
			// Phase 1 with a zero count marks the per-file pass in scanMediaFiles, which adds one
			// to scanCount for each file it takes.
			scanPhase = 1;
			scanCount = 0;

			// When the scanner found nothing, listeners get MEDIADB_UPDATED with both values
			// false, and the run ends without touching the database.
			if (!scanner.found) {
				Intent intent = new Intent(Actions.MEDIADB_UPDATED);
				intent.putExtra(Actions.EXTRA_VALUE, false);
				intent.putExtra(Actions.EXTRA_VALUE_2, false);
				LocalBroadcastManager.getInstance(DiscDjHelper.appContext).sendBroadcast(intent);
				return;
			}

			int numFiles = 0;
			// This one writable handle serves the file pass, the restore and the playlist sync.
			SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(true);

			// A cancel that arrives during discovery skips all database work, yet the final
			// broadcast is still sent with numFiles at 0.
			if (!cancelled) {
				// removeUnfound and cancellable are both true here, so rows of missing files are
				// pruned and cancelScan can stop the pass.
				numFiles = scanMediaFiles(db, scanner.mediaFiles, true, true);
				long finish = System.currentTimeMillis();
				System.out.println("MediaScan- Media Finished " + finish + " in " + ((float)(finish-start)/1000) + " sec");

				// Checked again because scanMediaFiles returns 0 when cancelled. The follow-up
				// steps run only after a complete pass.
				if (!cancelled) {
					MediaUtils.createDirs();

					// restoreFromBackup runs after the audio table is filled, because it applies
					// ratings and cues with UPDATEs keyed by the new path-hash ids, and those rows
					// must already exist.
					if (lastScanTime==0)
						restoreFromBackup(db);

					// Passes the scan time and the current storage-path count. A cancelled pass
					// never reaches this call.
					DiscDjHelper.saveScanState(currentTime(), scanner.storagePaths.size());
					rescanning = false;

					// Start caching album art.
					AlbumArtCacheThread cacheThread = new AlbumArtCacheThread();
					// Album-art caching and track analysis start only once the library rows have
					// been written.
					cacheThread.start();

					// Analyse the library's tracks in the background too; the player keeps the
					// handle through which the analyser bar's stop button stops the pass.
					TrackAnalyser.startAnalyser(true);
					if (player != null) player.trackAnalyser = new TrackAnalyser();

					// Playlist sync runs at nice value 15, a lower priority than the steps before
					// it.
					Process.setThreadPriority(15);

					// Loads playlists from android's library
					syncPlaylistsFromStore(db);
				}
			}

			// numFiles is libraryAlbums.rowCount() from scanMediaFiles, so EXTRA_VALUE_2 is true
			// only when new files or changed albums produced at least one album entry.
			if (numFiles>0) {
				Intent intent = new Intent(Actions.MEDIADB_UPDATED);
				intent.putExtra(Actions.EXTRA_VALUE, false);
				intent.putExtra(Actions.EXTRA_VALUE_2, true);
				LocalBroadcastManager.getInstance(DiscDjHelper.appContext).sendBroadcast(intent);
			} else {
				Intent intent = new Intent(Actions.MEDIADB_UPDATED);
				intent.putExtra(Actions.EXTRA_VALUE, false);
				intent.putExtra(Actions.EXTRA_VALUE_2, false);
				LocalBroadcastManager.getInstance(DiscDjHelper.appContext).sendBroadcast(intent);
			}

			rescanning = false;
			running=false;
		}


		/** Indicates to UI what phase of media scanning is currently running **/
		public String getStatusText() {
			// Reads the static phase and count that the scan thread writes. 1 is the per-file
			// pass, 2 the missing-file check, 3 is set before audio rows are deleted, 4 while
			// counts are subtracted, 5 while rows are inserted, and 6 when the write phase ends.
			switch (scanPhase) {
				case 0:
					// files is null only until run assigns it.
					return (files!=null) ? (files.size()+" Files") : "Working...";
				case 1:
					return "Preparing " + scanCount;
				case 2:
					return "Detecting Junk " + scanCount;
				case 3:
					return "Removing Junk...";
				case 4:
					return "Updating " + scanCount;
				case 5:
					return "Inserting " + scanCount;
				case 6:
					return "Finishing...";
				default:
					return "Working...";
			}
		}
	}


	/** Copies the decks, playlists, ratings and cues of the old DD_MediaStore1.db into the main database,
	 *  then deletes the old database and empties the albums directory */
	@SuppressWarnings("resource")
	private static void restoreFromBackup(SQLiteDatabase mainDB) {
		SQLiteDatabase db = null;
		Cursor fileCursor = null;

		try {
			// If the old file cannot be opened, every restore section is skipped, but the albums
			// directory below is still emptied.
			db = SQLiteDatabase.openDatabase(appContext.getDatabasePath("DD_MediaStore1.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) { db = null; }

		if (db != null) {
			// Deck 1:
			try {
				fileCursor = null;
		        // Both deck inserts reuse the column and placeholder lists built from deck1Table,
		        // so the two deck tables must declare the same columns in the same order.
		        String queryStr = "INSERT INTO " + MediaDatabase.deck1Table.tableName;
		        String queryStr2 = "INSERT INTO " + MediaDatabase.deck2Table.tableName;
		        // numCol is the index of the last column. The loop writes each earlier name with a
		        // comma and a "?," placeholder, and the last one closes both lists. Example: three
		        // columns give " (c0,c1,c2)" and " VALUES(?,?,?);".
		        int numCol = MediaDatabase.deck1Table.columns.size()-1;

		        String queryCol = " (";
		        String queryVal = " VALUES(";

		        for (int x=0; x<numCol; x++) {
		        	queryCol += MediaDatabase.deck1Table.columns.get(x).name + ",";
		        	queryVal += "?,";
		        }

		        queryCol += MediaDatabase.deck1Table.columns.get(numCol).name + ")";
		        queryVal += "?);";


				// The old deck rows are joined to their audio paths, and hashing a path gives the
				// file's _id in the new database. play_order goes to playOrder and the id to
				// audioId, the same layout writeMediaFileRows writes.
				fileCursor = db.query("deck1,audio", new String[] {"play_order", "_data"}, "deck1.audio_id=audio._id", null, null, null, "play_order");

				// The deck table is emptied only when the old database has rows for it, so an
				// empty old deck leaves the current deck as the scan filled it.
				if (fileCursor.getCount()>0) {
					fileCursor.moveToFirst();
					mainDB.delete("deck1", null, null);
					// Each batch follows the same order: begin before the loop, recordOne per row,
					// commitPending after the loop, and end in finally so the transaction is
					// closed even when an insert throws.
					TransactionBatch batch = new TransactionBatch(mainDB);
					batch.begin();

					try {
					for (int i=0; i<fileCursor.getCount(); i++) {
						RowValues row = new RowValues(MediaDatabase.deck1Table);
						row.put(MediaDatabase.deck1Table.playOrder, fileCursor.getInt(0));
						// The old path is hashed because audio ids in this database are path
						// hashes. A file that was not rescanned gets an id with no matching audio
						// row.
						row.put(MediaDatabase.deck1Table.audioId, hashString(fileCursor.getString(1)));
						mainDB.execSQL(queryStr + queryCol + queryVal, row.values);
						batch.recordOne();
						fileCursor.moveToNext();
					}
					batch.commitPending();

					} finally { batch.end(); }
				}


				// Deck 2:
				fileCursor.close();
				// The deck 1 cursor was closed before the variable is reused. The finally block
				// closes only whichever cursor is current.
				fileCursor = db.query("deck2,audio", new String[] {"play_order", "_data"}, "deck2.audio_id=audio._id", null, null, null, "play_order");

				if (fileCursor.getCount()>0) {
					fileCursor.moveToFirst();
					mainDB.delete("deck2", null, null);
					TransactionBatch batch = new TransactionBatch(mainDB);
					batch.begin();

					try {
					for (int i=0; i<fileCursor.getCount(); i++) {
						RowValues row = new RowValues(MediaDatabase.deck2Table);
						row.put(MediaDatabase.deck2Table.playOrder, fileCursor.getInt(0));
						row.put(MediaDatabase.deck2Table.audioId, hashString(fileCursor.getString(1)));
						mainDB.execSQL(queryStr2 + queryCol + queryVal, row.values);
						batch.recordOne();
						fileCursor.moveToNext();
					}
					batch.commitPending();

					} finally { batch.end(); }
				}

			} catch (Exception e) {
			} finally {
				if (fileCursor!=null && !fileCursor.isClosed())
					fileCursor.close();
			}



			// Playlists:
			try {
				// Each restore section has its own try, so a failure in the deck section does not
				// stop the playlists, and a playlist failure does not stop the ratings.
				fileCursor = null;
				// oldIds and newIds are parallel lists: index k maps the old database's
				// playlist_id to the hash of that playlist's name, which is the id used in the new
				// tables.
				ArrayList<Integer> oldIds = new ArrayList<>();
				ArrayList<Integer> newIds = new ArrayList<>();

				fileCursor = db.query("playlists", new String[] {"playlist_id", "playlist", "insert_count"}, null, null, null, null, null);

				if (fileCursor.getCount()>0) {
					fileCursor.moveToFirst();

					int numCol = MediaDatabase.playlistsTable.columns.size()-1;

			        String queryStr = "INSERT INTO " + MediaDatabase.playlistsTable.tableName + " (";
			        String queryVal = " VALUES(";

			        for (int x=0; x<numCol; x++) {
			        	queryStr += MediaDatabase.playlistsTable.columns.get(x).name + ",";
			        	queryVal += "?,";
			        }

			        queryStr += MediaDatabase.playlistsTable.columns.get(numCol).name + ")";
		        	queryVal += "?);";

			        TransactionBatch batch = new TransactionBatch(mainDB);
					batch.begin();
					try {

						for (int i=0; i<fileCursor.getCount(); i++) {
							RowValues row = new RowValues(MediaDatabase.playlistsTable);
							int id = fileCursor.getInt(0);
							String name = fileCursor.getString(1);
							// Example: a playlist stored with id 7 gets hashString(name) as its
							// new id, and map rows carrying 7 are rewritten to that id below.
							int hashed = hashString(name);

							oldIds.add(id);
							newIds.add(hashed);

							row.put(MediaDatabase.playlistsTable.playlistId, hashed);
							row.put(MediaDatabase.playlistsTable.playlist, name);
							row.put(MediaDatabase.playlistsTable.insertCount, fileCursor.getInt(2));

							mainDB.execSQL(queryStr + queryVal, row.values);
							batch.recordOne();

							fileCursor.moveToNext();
						}

						batch.commitPending();
					} finally { batch.end(); }
				}


				// Now the playlists map table:
				fileCursor.close();
				// Map rows are joined to audio to get their paths, because the new audio ids have
				// to be derived again by hashing each path.
				fileCursor = db.query("playlists_map,audio", new String[] {"playlist_id", "play_order", "_data"}, "playlists_map.audio_id=audio._id", null, null, null, null);

				if (fileCursor.getCount()>0) {
					fileCursor.moveToFirst();

					int numCol = MediaDatabase.playlistsMapTable.columns.size()-1;

			        String queryStr = "INSERT INTO " + MediaDatabase.playlistsMapTable.tableName + " (";
			        String queryVal = " VALUES(";

			        for (int x=0; x<numCol; x++) {
			        	queryStr += MediaDatabase.playlistsMapTable.columns.get(x).name + ",";
			        	queryVal += "?,";
			        }

			        queryStr += MediaDatabase.playlistsMapTable.columns.get(numCol).name + ")";
		        	queryVal += "?);";

			        TransactionBatch batch = new TransactionBatch(mainDB);
					batch.begin();

					try {
						for (int i=0; i<fileCursor.getCount(); i++) {
							RowValues row = new RowValues(MediaDatabase.playlistsMapTable);
							// indexOf boxes the int and compares by equals. A map row whose
							// playlist was not copied gives -1 and is skipped.
							int idx = oldIds.indexOf(fileCursor.getInt(0));

							if (idx<0) {
								fileCursor.moveToNext();
								continue;
							}

							int id = newIds.get(idx);

							row.put(MediaDatabase.playlistsMapTable.playlistId, id);
							row.put(MediaDatabase.playlistsMapTable.playOrder, fileCursor.getInt(1));
							row.put(MediaDatabase.playlistsMapTable.audioId, hashString(fileCursor.getString(2)));

							mainDB.execSQL(queryStr + queryVal, row.values);
							batch.recordOne();

							fileCursor.moveToNext();
						}

						batch.commitPending();

					} finally { batch.end(); }
				}

			} catch (Exception e) {
			} finally {
				if (fileCursor != null && !fileCursor.isClosed())
					fileCursor.close();
			}



			// Ratings and cue file name:
			try {
				// Only rows that carry a cue value or a rating are read. Each one is applied with
				// an UPDATE to the audio row whose _id is the hash of the same path, so paths not
				// in the new library match no row.
				fileCursor = db.query("audio", new String[] {"_data", "cues", "rating"}, "cues IS NOT NULL OR rating IS NOT NULL", null, null, null, null);

				if (fileCursor.getCount()>0) {
					fileCursor.moveToFirst();
					TransactionBatch batch = new TransactionBatch(mainDB);
					batch.begin();

					try {
						for (int i=0; i<fileCursor.getCount(); i++) {
							int id = hashString(fileCursor.getString(0));
							String cues = fileCursor.getString(1);
							int rating = fileCursor.getInt(2);
							// An empty cues string is treated like null: the stored cues stay
							// untouched and only the rating is written.
							boolean hasCues = (cues!=null && cues.length() != 0);

							// The cues text is bound as an argument so quotes in it can't break the statement
							if (hasCues)
								mainDB.execSQL("UPDATE " + MediaDatabase.audioTable.tableName + " SET rating=" + rating +
										",cues=? WHERE _id=" + id, new Object[] {cues});
							else
								mainDB.execSQL("UPDATE " + MediaDatabase.audioTable.tableName + " SET rating=" + rating +
										" WHERE _id=" + id);

							batch.recordOne();
							fileCursor.moveToNext();
						}

						batch.commitPending();
					} finally { batch.end(); }
				}


			} catch (Exception e) {
			} finally {
				if (fileCursor!=null && !fileCursor.isClosed())
					fileCursor.close();
			}

			try {
			db.close();
			} catch (Exception e) {}

			try {
			// The old database file is deleted after all sections have run, whether or not they
			// succeeded.
			appContext.deleteDatabase("DD_MediaStore1.db");
			} catch (Exception e) {}
		}

		try {
		// listFiles returns null when the directory is missing. The resulting exception is
		// swallowed by the catch, and nothing is deleted.
		File[] files = new File(MediaUtils.albumsDir).listFiles();

		for (int i = 0; i < files.length; i++)
			files[i].delete();

		} catch (Exception e) {}
	}


	/** Scans the given files without allowing cancellation.
	 *  Returns the number of new or changed album entries **/
	public static int scanMedia(SQLiteDatabase mainDB, ArrayList<MediaFile> fileList, boolean removeUnfound) {
		// This is used outside ScanThread, and cancelScan has no effect on it.
		return scanMediaFiles(mainDB, fileList, removeUnfound, false);
	}

	/** Uses the given list of files to do a quick scan to see what files we need
	 *  to read info for and which files have since been removed from storage.
	 *  Returns zero if there are no files to process or scan was cancelled */
	public static int scanMediaFiles(SQLiteDatabase db, ArrayList<MediaFile> fileList, boolean removeUnfound, boolean cancellable) {
		MediaFile mFile;
		String pathCol;
		Cursor c = null;

		// mediaFiles collects rows to insert, toDelete holds the rewritten rows of modified files,
		// and toDelIds holds the ids of files gone from storage.
		AudioTable mediaFiles = new AudioTable();
		AudioTable toDelete = new AudioTable();
		ArrayList<Integer> toDelIds = new ArrayList<>();
		// The delta tables count songs leaving an album, artist, folder, genre or composer, and
		// the library tables count songs joining one. removeDeletedEntries subtracts the first set
		// and adds the second.
		AlbumsTable delta = new AlbumsTable();
		ArtistsTable deltaArtist = new ArtistsTable();
		FoldersTable deltaFolder = new FoldersTable();
		GenresTable deltaGenre = new GenresTable();
		ComposersTable deltaComposer = new ComposersTable();

		AlbumsTable libraryAlbums = new AlbumsTable();
		ArtistsTable libraryArtists = new ArtistsTable();
		FoldersTable libraryFolders = new FoldersTable();
		GenresTable libraryGenres = new GenresTable();
		ComposersTable libraryComposers = new ComposersTable();

		ArrayList<Integer> newAlbumArtIds = new ArrayList<>();

		// fullScan stays true until the first file needs its tags read. At that point the
		// album-art names are fetched from MediaStore once and reused for every later file.
		boolean fullScan = true;
		String columns[] = mediaFiles.columnNames();


		// Files are taken from the front of the caller's list, so the list is empty after a full
		// pass and is cleared on cancel.
		while (fileList.size()>0) {
			//It was cancelled -- break out!
			if (cancellable && cancelled) {
				fileList.clear();
				return 0;
			}

			mFile = fileList.remove(0);
			scanCount++;
			long foundMod = mFile.lastModified();
			// The audio _id is the hash of the path, so one lookup by id tells whether the file is
			// already stored.
			int hashedId = hashString(mFile.path);
			c = db.query("audio", columns, "_id=" + (hashedId), null, null, null, null);

			if (c==null)
				return 0;

			try {
				// A stored row is rewritten only when the file's modification time is later than
				// date_modified. An equal or older time leaves the row alone.
				if (c.moveToFirst()) { //Check the db to see if the file has been modified.
					pathCol = "date_modified";
					int col = c.getColumnIndex(pathCol);

					if (foundMod > c.getLong(col)) { // file has been modified since the database reference..
						//Insert the updated file
						if (fullScan) {
							collectAlbumArtIds(newAlbumArtIds);
							fullScan = false;
						}

						updateModifiedFile(c, mFile, newAlbumArtIds, mediaFiles, toDelete, delta, deltaArtist, deltaFolder, deltaGenre, deltaComposer, libraryAlbums, libraryArtists, libraryFolders, libraryGenres, libraryComposers);
					}
				} else if (mFile.exists()) {

					if (fullScan) {
						collectAlbumArtIds(newAlbumArtIds);
						fullScan = false;
					}

					// A path listed twice hashes to the same id. This in-memory check keeps the
					// second copy from being queued again.
					if (!mediaFiles.contains(mediaFiles.id, hashedId)) // file does not exist in the database at all.
						insertNewFile(mFile, newAlbumArtIds, mediaFiles, libraryAlbums, libraryArtists, libraryFolders, libraryGenres, libraryComposers);
				}

			} catch (Exception e) {
			} finally {
				// Exceptions while reading one file are swallowed, so only that file is skipped,
				// and its cursor is closed either way.
				c.close();
			}
		}

		System.out.println("MediaScan- Added all files for insertion");
		// Phase 2 walks every audio row looking for paths that no longer exist.
		scanPhase = 2;
		scanCount = 0;


		// The check is skipped on the first import and when external storage is not mounted. On
		// unmounted storage every file would fail the exists test below and be removed.
		if (removeUnfound && lastScanTime>0 && DiscDjHelper.isExternalStorageMounted()) {
			// Look for database entries whose files are gone
			c = db.query("audio", new String[] {"_data", "_id", "artist_id", "album_id", "folder_id", "genre_id", "composer_id"}, null, null, null, null, null);

			if (c!=null) {
				try {
					if (c.moveToFirst()) {

						// numCol holds the row count here, not a column count.
						int numCol = c.getCount();
						RowValues row;
						int aid,albumid,fid,gid,cid;

						// Positions of the requested columns
						int pathIdx = 0;
						int idIdx = 1;
						int artistIdx = 2;
						int albumIdx = 3;
						int folderIdIdx = 4;
						int genreIdx = 5;
						int composerIdx = 6;

						// The positions follow the order of the projection above. A mismatch only
						// writes a log line, and the loop still reads the fixed positions.
						if (c.getColumnIndex("artist_id") != artistIdx || c.getColumnIndex("album_id") != albumIdx)
							Log.e("MediaScan-", "MediaScan- Column Index ERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\nERROR\n");


						for (int i=0; i<numCol; i++) {
							scanCount++;
							// Each missing file adds its id for deletion and one song to each of
							// its delta counts. Example: two missing tracks of one album give a
							// single delta album row with numSongs 2, later applied as numsongs-2.
							if (!new File(c.getString(pathIdx)).exists()) { //Doesn't exist, so delete it.
								toDelIds.add(c.getInt(idIdx));

								// Artist data
								aid = c.getInt(artistIdx);
								row = deltaArtist.findRow(deltaArtist.artistId, aid);
								if (row==null) {
									row = new RowValues(deltaArtist);
									row.put(deltaArtist.artistId, aid);
									row.put(deltaArtist.numSongs, 1);
									deltaArtist.add(row);
								} else
									row.put(deltaArtist.numSongs, row.getInt(deltaArtist.numSongs)+1);

								// Albums data
								albumid = c.getInt(albumIdx);
								row = delta.findRow(delta.albumId, albumid);
								if (row==null) {
									row = new RowValues(delta);
									row.put(delta.albumId, albumid);
									row.put(delta.numSongs, (1));
									delta.add(row);
								} else
									row.put(delta.numSongs, row.getInt(delta.numSongs)+1);

								// Folders data
								fid = c.getInt(folderIdIdx);
								row = deltaFolder.findRow(deltaFolder.folderId, fid);
								if (row==null) {
									row = new RowValues(deltaFolder);
									row.put(deltaFolder.folderId, fid);
									row.put(deltaFolder.numSongs, 1);
									deltaFolder.add(row);
								} else
									row.put(deltaFolder.numSongs, row.getInt(deltaFolder.numSongs)+1);

								// Genre data
								gid = c.getInt(genreIdx);
								row = deltaGenre.findRow(deltaGenre.genreId, gid);
								if (row==null) {
									row = new RowValues(deltaGenre);
									row.put(deltaGenre.genreId, gid);
									row.put(deltaGenre.numSongs, 1);
									deltaGenre.add(row);
								} else
									row.put(deltaGenre.numSongs, row.getInt(deltaGenre.numSongs)+1);

								// Composer data
								cid = c.getInt(composerIdx);
								row = deltaComposer.findRow(deltaComposer.composerId, cid);
								if (row==null) {
									row = new RowValues(deltaComposer);
									row.put(deltaComposer.composerId, cid);
									row.put(deltaComposer.numSongs, 1);
									deltaComposer.add(row);
								} else
									row.put(deltaComposer.numSongs, row.getInt(deltaComposer.numSongs)+1);
							}

							c.moveToNext();
						}
					}

				} catch (Exception e) {
				} finally {
					c.close();
				}
			}
		}

		if (c!=null && !c.isClosed())
			c.close();


		System.out.println("MediaScan- added all files for removal");
		scanPhase = 3;
		scanCount = 0;

		// A cancel during the missing-file check skips every write, so none of the collected
		// changes reach the database.
		if (cancellable && cancelled)
			return 0;

		// Every change collected above is written by this one call.
		removeDeletedEntries(db, mediaFiles, toDelete, toDelIds, delta, deltaArtist, deltaFolder, deltaGenre, deltaComposer, libraryAlbums, libraryArtists, libraryFolders, libraryGenres, libraryComposers);

		// Only the first import seeds the two decks, using the rows just queued for insertion.
		if (lastScanTime==0)
			writeMediaFileRows(db, mediaFiles);

		// Counts distinct album ids in libraryAlbums, not files. Example: ten new tracks from two
		// albums return 2.
		return libraryAlbums.rowCount();
	}


	/** Copies MediaStore playlists that are new or whose size changed into the playlist tables */
	private static void syncPlaylistsFromStore(SQLiteDatabase mainDB) {
		try {
			// All MediaStore playlists are read into memory first, and that cursor is closed
			// before the per-playlist queries.
			ContentResolver resolver = DiscDjHelper.appContext.getContentResolver();
			PlaylistsTable libraryPlaylists = new PlaylistsTable();
			Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
			int playlistCol, nameCol;
			RowValues resRow;
			Cursor c = resolver.query(uri, new String[] {"_id", "name"}, null, null, null);

			if (c!=null) {
				if (c.getCount()>0) {
					playlistCol = c.getColumnIndex("_id");
					nameCol = c.getColumnIndex("name");
					c.moveToFirst();

					for (int i=0; i<c.getCount(); i++) {
						resRow = new RowValues(libraryPlaylists);
						resRow.put(libraryPlaylists.playlistId, c.getInt(playlistCol));
						resRow.put(libraryPlaylists.playlist, c.getString(nameCol));
						libraryPlaylists.add(resRow);
						c.moveToNext();
					}
				}

				c.close();
			}

			PlaylistsTable newPlaylists = new PlaylistsTable();
			PlaylistsMapTable newPlaylistsMap = new PlaylistsMapTable();
			int pos, id, count, pathCol, numCol, audioId;
			String name;
			TransactionBatch batch;
			Cursor pCursor;
			boolean isNew;

			for (int i=0; i<libraryPlaylists.rows.size(); i++) {
				resRow = libraryPlaylists.rows.get(i);
				name = resRow.getString(libraryPlaylists.playlist);
				// The main database keys a playlist by the hash of its name. The MediaStore _id is
				// used only to build the members URI.
				id = hashString(name);
				uri = MediaStore.Audio.Playlists.Members.getContentUri("external", resRow.getInt(libraryPlaylists.playlistId));
				// The stored insert_count from the previous sync is compared below with the
				// current member count.
				c = mainDB.query("playlists",new String[] {"insert_count"}, "playlist_id=" + id, null, null, null, null);
				isNew = true;
				count = 0;


				if (c==null)
					isNew = true;
				else
					if (c.getCount()==0) {
						isNew = true;
						c.close();
					} else {
						c.moveToFirst();
						count = c.getInt(0);
						c.close();
						isNew = false;
					}

				pCursor = resolver.query(uri, new String[] {"play_order", "audio_id", "_data"}, null, null, "play_order");

				if (pCursor!=null) {
					try {
						numCol = pCursor.getCount();

						// A playlist is resynced when it is new or its member count changed. A
						// negative stored count keeps an existing playlist as it is.
						if (isNew || (count>=0 && count!=numCol)) {
							// Row for this playlist; written to the playlist table after all playlists are read
							RowValues pRow = new RowValues(newPlaylists);

							pRow.put(newPlaylists.playlistId, id);
							pRow.put(newPlaylists.playlist, name);
							// insert_count records every member, including the non-audio ones
							// skipped below, so the next sync compares against the same total.
							pRow.put(newPlaylists.insertCount, numCol);

							if (isNew)
								pRow.primaryFlag = true; // The insert case

							newPlaylists.add(pRow);

							// Begin adding the files
							pathCol = pCursor.getColumnIndex("_data");
							pCursor.moveToFirst();
							// pos counts only accepted members. Example: three members where the
							// second fails the audio check give play orders 0 and 1, while
							// insert_count is 3.
							pos = 0;

							for (int x=0; x<numCol; x++) {
								if (MediaScanner.isAudioFile(MediaScanner.getExtension(pCursor.getString(pathCol)))) {
									audioId = hashString(pCursor.getString(pathCol));
									pRow = new RowValues(newPlaylistsMap);
									pRow.put(newPlaylistsMap.playlistId, id);
									pRow.put(newPlaylistsMap.playOrder, pos);
									pRow.put(newPlaylistsMap.audioId, audioId);
									newPlaylistsMap.add(pRow);

									pos++;
								}

								pCursor.moveToNext();
							}
						}

					} catch (Exception e) {
					} finally {
						pCursor.close();
					}

				}
			}

			if (newPlaylists.rowCount()>0) {
				batch = new TransactionBatch(mainDB);
				numCol = newPlaylists.columns.size()-1;

				String playlistFile, playlistVal, playlistMapFile, playlistMapVal;

				playlistFile = "INSERT INTO " + newPlaylists.tableName + " (";
		        playlistVal = " VALUES(";

		        for (int x=0; x<numCol; x++) {
		        	playlistFile += newPlaylists.columns.get(x).name + ",";
		        	playlistVal += "?,";
		        }

		        playlistFile += newPlaylists.columns.get(numCol).name + ")";
		        playlistVal += "?);";

		        batch.begin();

				try {
					for (int i=0; i<newPlaylists.rows.size(); i++) {
						RowValues row = newPlaylists.rows.get(i);

						// An updated playlist keeps its stored name and only has insert_count
						// changed. A new one is inserted with all of its columns.
						if (!row.primaryFlag) {
							// Don't REPLACE playlist name or insert_count for updated playlists
							mainDB.execSQL("UPDATE " + row.table.tableName + " SET insert_count=" + row.getInt(newPlaylists.insertCount) +
									" WHERE playlist_id=" + row.getInt(newPlaylists.playlistId));
						} else
							mainDB.execSQL(playlistFile + playlistVal, row.values);
						System.out.println("Inserting playlists created:" + row.primaryFlag +  " " + row.getString(newPlaylists.playlist));
						// Existing map rows for the playlist are deleted inside the same
						// transaction, so the inserts below replace its membership instead of
						// appending to it.
						mainDB.delete(newPlaylistsMap.tableName, "playlist_id=" + row.getInt(newPlaylists.playlistId), null);
						batch.recordOne();
					}

					batch.commitPending();
				} catch (Exception e) {
				} finally { batch.end(); }

				numCol = newPlaylistsMap.columns.size()-1;
		        playlistMapFile = "INSERT INTO " + newPlaylistsMap.tableName + " (";
		        playlistMapVal = " VALUES(";

		        for (int x=0; x<numCol; x++) {
		        	playlistMapFile += newPlaylistsMap.columns.get(x).name + ",";
		        	playlistMapVal += "?,";
		        }

		        playlistMapFile += newPlaylistsMap.columns.get(numCol).name + ")";
		        playlistMapVal += "?);";
		        // The same batch object is begun a second time for the map inserts, after the
		        // first transaction was ended in finally.
		        batch.begin();


				try {
					for (int i=0; i<newPlaylistsMap.rows.size(); i++) {
						RowValues row = newPlaylistsMap.rows.get(i);

						mainDB.execSQL(playlistMapFile + playlistMapVal, row.values);

						batch.recordOne();
					}

					batch.commitPending();
				} catch (Exception e) {
				} finally { batch.end(); }
			}

		} catch (Exception e) {
		}
	}



	/** Fills deck 1 and deck 2 alternately with the scanned files, up to 1000 entries each */
	private static void writeMediaFileRows(SQLiteDatabase mainDB, AudioTable mediaFiles) {
		// foldCount is the play order shared by each pair of rows, and it caps each deck at 1000
		// entries.
		int foldCount = 0;
		TransactionBatch batch = new TransactionBatch(mainDB);
		String hashInsert = "INSERT INTO " + MediaDatabase.deck1Table.tableName;
		RowValues fRow;

		String hashInsert2 = "INSERT INTO " + MediaDatabase.deck2Table.tableName;
		RowValues gRow;

		int numCol = MediaDatabase.deck1Table.columns.size()-1;
        // The deck 2 inserts reuse this column list built from deck1Table.
        String queryCol = " (";
        String queryVal = " VALUES(";

        for (int x=0; x<numCol; x++) {
        	queryCol += MediaDatabase.deck1Table.columns.get(x).name + ",";
        	queryVal += "?,";
        }

        queryCol += MediaDatabase.deck1Table.columns.get(numCol).name + ")";
        queryVal += "?);";

        batch.begin();

		try {
			// Each pass takes two rows: row i goes to deck 1, i is advanced, the next row goes to
			// deck 2 with the same play order, and the loop header then advances i again. Example:
			// five rows put rows 0, 2 and 4 in deck 1 at orders 0, 1 and 2, and rows 1 and 3 in
			// deck 2 at orders 0 and 1.
			for (int i=0; i<mediaFiles.rows.size() && foldCount<1000; i++, foldCount++) {
				fRow = new RowValues(MediaDatabase.deck1Table);
				fRow.put(MediaDatabase.deck1Table.playOrder, foldCount);
				fRow.put(MediaDatabase.deck1Table.audioId, mediaFiles.rows.get(i).getInt(mediaFiles.id));

				mainDB.execSQL(hashInsert + queryCol + queryVal, fRow.values);
				batch.recordOne();
				i++;

				// Stops when an odd row count leaves deck 1's last row without a partner for deck
				// 2.
				if (i>=mediaFiles.rows.size() || foldCount>=1000)
					break;

				gRow = new RowValues(MediaDatabase.deck2Table);
				gRow.put(MediaDatabase.deck2Table.playOrder, foldCount);
				gRow.put(MediaDatabase.deck2Table.audioId, mediaFiles.rows.get(i).getInt(mediaFiles.id));
				mainDB.execSQL(hashInsert2 + queryCol + queryVal, gRow.values);
				batch.recordOne();
			}

			batch.commitPending();
		} finally { batch.end(); }
	}


	/** Adds the hashed names of the albums that MediaStore has album art for */
	private static void collectAlbumArtIds(ArrayList<Integer> existingAlbumArt) {
		Cursor c = null;

		try {
			ContentResolver resolver = DiscDjHelper.appContext.getContentResolver();
			Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
			int artAlbumId;

			// Only albums that MediaStore has art for are returned. Their names are hashed the
			// same way audio album ids are, so the list can be matched against albumId values.
			c = resolver.query(uri, new String[] {"album"}, "album_art not null", null, null);

			if (c!=null) {
				if (c.getCount()>0) {
					c.moveToFirst();

					for (int i=0; i<c.getCount(); i++) {
						artAlbumId = hashString(c.getString(0));

						// Albums sharing a name hash to one id, which is stored only once.
						if (!existingAlbumArt.contains(artAlbumId))
							existingAlbumArt.add(artAlbumId);

						c.moveToNext();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c!=null)
				c.close();
		}
	}


	/** Deletes removed and modified files from the audio table and subtracts the removed songs
	 *  (<b>delta</b> tables) from the song counts. Then inserts or updates the collected
	 *  <b>library</b> rows and the audio rows, and prunes entries left without songs. */
	@SuppressWarnings("rawtypes")
	public static void removeDeletedEntries(SQLiteDatabase mainDB, AudioTable mediaFiles, AudioTable toDelete, ArrayList<Integer> toDelIds, AlbumsTable delta,
			ArtistsTable deltaArtist, FoldersTable deltaFolder, GenresTable deltaGenre, ComposersTable deltaComposer, AlbumsTable libraryAlbums, ArtistsTable libraryArtists, FoldersTable libraryFolders, GenresTable libraryGenres, ComposersTable libraryComposers) {
		// This one batch is begun twice: once for subtracting counts and once for the inserts.
		TransactionBatch batch = new TransactionBatch(mainDB);

		// Rows of modified files move into mediaFiles and their ids into toDelIds, so each old row
		// is deleted and the rewritten row is inserted whole.
		for (int i=0; i<toDelete.rowCount(); i++) {
			RowValues row = toDelete.rows.get(i);
			toDelIds.add(row.getInt(toDelete.id));
			mediaFiles.add(row);
		}

		toDelete.rows.clear();

		// Remove files from main DB
		if (toDelIds.size()>0) {
			// Builds one DELETE over a list of ids. Example: ids 5 and 9 give "_id IN(5,9)".
			String whereNot = "_id IN(";
			int last = toDelIds.size()-1;

			for (int i=0; i<last; i++)
				whereNot += String.valueOf(toDelIds.get(i)) + ",";

			whereNot += String.valueOf(toDelIds.get(last)) + ")";

			mainDB.delete(mediaFiles.tableName, whereNot, null);
		}

		scanPhase = 4;
		scanCount = 0;
		RowValues row;
		int num;

		batch.begin();

		try {
			// Delta counts are subtracted first. An entry can drop to zero here and is pruned at
			// the end.
			for (int i=0; i<delta.rows.size(); i++) {
				row = delta.rows.get(i);
				// delta is an AlbumsTable, so its tableName names the same albums table that the
				// library rows are written to.
				mainDB.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs-" + row.getInt(delta.numSongs) + " WHERE album_id=" + row.getInt(delta.albumId));
				batch.recordOne();
				scanCount++;
			}

			for (int i=0; i<deltaArtist.rows.size(); i++) {
				row = deltaArtist.rows.get(i);
				mainDB.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs-" + row.getInt(deltaArtist.numSongs) + " WHERE artist_id=" + row.getInt(deltaArtist.artistId));
				batch.recordOne();
				scanCount++;
			}

			for (int i=0; i<deltaFolder.rows.size(); i++) {
				row = deltaFolder.rows.get(i);
				mainDB.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs-" + row.getInt(deltaFolder.numSongs) + " WHERE folder_id=" + row.getInt(deltaFolder.folderId));
				batch.recordOne();
				scanCount++;
			}

			for (int i=0; i<deltaGenre.rows.size(); i++) {
				row = deltaGenre.rows.get(i);
				mainDB.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs-" + row.getInt(deltaGenre.numSongs) + " WHERE genre_id=" + row.getInt(deltaGenre.genreId));
				batch.recordOne();
				scanCount++;
			}

			for (int i=0; i<deltaComposer.rows.size(); i++) {
				row = deltaComposer.rows.get(i);
				mainDB.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs-" + row.getInt(deltaComposer.numSongs) + " WHERE composer_id=" + row.getInt(deltaComposer.composerId));
				batch.recordOne();
				scanCount++;
			}

			batch.commitPending();
		} finally { batch.end(); }

		scanPhase = 5;
		scanCount = 0;

		batch.begin();

		try {
			boolean add;
			Cursor c;
			String insertSums, insertAlbums;
			// accountedFor holds ids known to exist during the current category, so the count(*)
			// query runs once per id. It is cleared before each category.
			ArrayList<Integer> accountedFor = new ArrayList<>();

			if (libraryAlbums.rowCount()>0) {
		        insertSums = "INSERT INTO " + libraryAlbums.tableName + " (";
		        insertAlbums = " VALUES(";

		        for (int i=0; i<libraryAlbums.columns.size()-1; i++) {
		        	insertSums += (libraryAlbums.columns.get(i).name + ",");
		        	insertAlbums += "?,";
		        }

		        insertSums += (libraryAlbums.columns.get(libraryAlbums.columns.size()-1).name + ")");
		        insertAlbums += "?);";
		        accountedFor.clear();

		        for (int i=0; i<libraryAlbums.rows.size(); i++) {
		        	add=true;
		        	row = libraryAlbums.rows.get(i);


		        	num = row.getInt(libraryAlbums.albumId);
		        	if (accountedFor.contains(num))
		        		add=false;
		        	else {
		        		c = mainDB.query(libraryAlbums.tableName, new String[] {"count(*)"}, "album_id=" + num, null, null, null, null);

		        		if (c!=null) {
		        			try {
		        			if (c.getCount()>0) {
		        				c.moveToFirst();
		        				int inc = c.getInt(0);

		        				if (inc>0)   { // Album Exists
		        					accountedFor.add(num);
		        					add=false;
		        				}
		        			}
		        			} finally { c.close(); }
		        		}
		        	}

		        	// A missing id gets the whole collected row inserted. An existing id gets the
		        	// collected numSongs added. Example: an album stored with 10 songs that gains
		        	// 3 new tracks ends at 13.
		        	if (add) { // Album doesn't exist
		        		mainDB.execSQL(insertSums + insertAlbums, row.values);
		        		accountedFor.add(num);
		        	} else { // Album exists; update
		        		mainDB.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs+" + row.getInt(libraryAlbums.numSongs) +
		        				" WHERE album_id=" + num);
		        	}

					batch.recordOne();
					scanCount++;
		        }
		    }

			// Artists, folders, genres and composers follow the same insert-or-add pattern as
			// albums, each keyed by its own id column.
			if (libraryArtists.rowCount()>0) {
		        insertSums = "INSERT INTO " + libraryArtists.tableName + " (";
		        insertAlbums = " VALUES(";

		        for (int i=0; i<libraryArtists.columns.size()-1; i++) {
		        	insertSums += (libraryArtists.columns.get(i).name + ",");
		        	insertAlbums += "?,";
		        }

		        insertSums += (libraryArtists.columns.get(libraryArtists.columns.size()-1).name + ")");
		        insertAlbums += "?);";
		        accountedFor.clear();

		        for (int i=0; i<libraryArtists.rows.size(); i++) {
		        	add=true;
		        	row = libraryArtists.rows.get(i);

		        	num = row.getInt(libraryArtists.artistId);
		        	if (accountedFor.contains(num))
		        		add=false;
		        	else {
		        		c = mainDB.query(libraryArtists.tableName, new String[] {"count(*)"}, "artist_id=" + num, null, null, null, null);

		        		if (c!=null) {
		        			try {
		        			if (c.getCount()>0) {
		        				c.moveToFirst();
		        				int inc = c.getInt(0);

		        				if (inc>0)   { // Artist exists
		        					accountedFor.add(num);
		        					add=false;
		        				}
		        			}
		        			} finally { c.close(); }
		        		}
		        	}

		        	if (add) { // Artist doesn't exist
		        		mainDB.execSQL(insertSums + insertAlbums, row.values);
		        		accountedFor.add(num);
		        	} else { // Artist exists; update
		        		mainDB.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs+" + row.getInt(libraryArtists.numSongs) +
		        				" WHERE artist_id=" + num);
		        	}

					batch.recordOne();
					scanCount++;
		        }
		    }

			if (libraryFolders.rowCount()>0) {
		        insertSums = "INSERT INTO " + libraryFolders.tableName + " (";
		        insertAlbums = " VALUES(";

		        for (int i=0; i<libraryFolders.columns.size()-1; i++) {
		        	insertSums += (libraryFolders.columns.get(i).name + ",");
		        	insertAlbums += "?,";
		        }

		        insertSums += (libraryFolders.columns.get(libraryFolders.columns.size()-1).name + ")");
		        insertAlbums += "?);";
		        accountedFor.clear();

		        for (int i=0; i<libraryFolders.rows.size(); i++) {
		        	add=true;
		        	row = libraryFolders.rows.get(i);

		        	num = row.getInt(libraryFolders.folderId);
		        	if (accountedFor.contains(num))
		        		add=false;
		        	else {
		        		c = mainDB.query(libraryFolders.tableName, new String[] {"count(*)"}, "folder_id=" + num, null, null, null, null);

		        		if (c!=null) {
		        			try {
		        			if (c.getCount()>0) {
		        				c.moveToFirst();
		        				int inc = c.getInt(0);

		        				if (inc>0)   { // Folder exists
		        					accountedFor.add(num);
		        					add=false;
		        				}
		        			}
		        			} finally { c.close(); }
		        		}
		        	}

		        	if (add) { // Folder doesn't exist
		        		mainDB.execSQL(insertSums + insertAlbums, row.values);
		        		accountedFor.add(num);
		        	} else { // Folder exists; update
		        		mainDB.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs+" + row.getInt(libraryFolders.numSongs) +
		        				" WHERE folder_id=" + num);
		        	}

					batch.recordOne();
					scanCount++;
		        }
		    }

			if (libraryGenres.rowCount()>0) {
		        insertSums = "INSERT INTO " + libraryGenres.tableName + " (";
		        insertAlbums = " VALUES(";

		        for (int i=0; i<libraryGenres.columns.size()-1; i++) {
		        	insertSums += (libraryGenres.columns.get(i).name + ",");
		        	insertAlbums += "?,";
		        }

		        insertSums += (libraryGenres.columns.get(libraryGenres.columns.size()-1).name + ")");
		        insertAlbums += "?);";
		        accountedFor.clear();

		        for (int i=0; i<libraryGenres.rows.size(); i++) {
		        	add=true;
		        	row = libraryGenres.rows.get(i);

		        	num = row.getInt(libraryGenres.genreId);
		        	if (accountedFor.contains(num))
		        		add=false;
		        	else {
		        		c = mainDB.query(libraryGenres.tableName, new String[] {"count(*)"}, "genre_id=" + num, null, null, null, null);

		        		if (c!=null) {
		        			try {
		        			if (c.getCount()>0) {
		        				c.moveToFirst();
		        				int inc = c.getInt(0);

		        				if (inc>0)   { // Genre exists
		        					accountedFor.add(num);
		        					add=false;
		        				}
		        			}
		        			} finally { c.close(); }
		        		}
		        	}

		        	if (add) { // Genre doesn't exist
		        		mainDB.execSQL(insertSums + insertAlbums, row.values);
		        		accountedFor.add(num);
		        	} else { // Genre exists; update
		        		mainDB.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs+" + row.getInt(libraryGenres.numSongs) +
		        				" WHERE genre_id=" + num);
		        	}

					batch.recordOne();
					scanCount++;
		        }
		    }

			if (libraryComposers.rowCount()>0) {
		        insertSums = "INSERT INTO " + libraryComposers.tableName + " (";
		        insertAlbums = " VALUES(";

		        for (int i=0; i<libraryComposers.columns.size()-1; i++) {
		        	insertSums += (libraryComposers.columns.get(i).name + ",");
		        	insertAlbums += "?,";
		        }

		        insertSums += (libraryComposers.columns.get(libraryComposers.columns.size()-1).name + ")");
		        insertAlbums += "?);";
		        accountedFor.clear();

		        for (int i=0; i<libraryComposers.rows.size(); i++) {
		        	add=true;
		        	row = libraryComposers.rows.get(i);

		        	num = row.getInt(libraryComposers.composerId);
		        	if (accountedFor.contains(num))
		        		add=false;
		        	else {
		        		c = mainDB.query(libraryComposers.tableName, new String[] {"count(*)"}, "composer_id=" + num, null, null, null, null);

		        		if (c!=null) {
		        			try {
		        			if (c.getCount()>0) {
		        				c.moveToFirst();
		        				int inc = c.getInt(0);

		        				if (inc>0)   { // Composer exists
		        					accountedFor.add(num);
		        					add=false;
		        				}
		        			}
		        			} finally { c.close(); }
		        		}
		        	}

		        	if (add) { // Composer doesn't exist
		        		mainDB.execSQL(insertSums + insertAlbums, row.values);
		        		accountedFor.add(num);
		        	} else { // Composer exists; update
		        		mainDB.execSQL("UPDATE " + row.table.tableName + " SET numsongs=numsongs+" + row.getInt(libraryComposers.numSongs) +
		        				" WHERE composer_id=" + num);
		        	}

					batch.recordOne();
					scanCount++;
		        }
		    }


			// Audio rows
			if (mediaFiles.rowCount()>0) {
		        // Audio rows are inserted last. The old rows of modified files were deleted above,
		        // so their _id values are free again.
		        insertSums = "INSERT INTO " + mediaFiles.tableName + " (";
		        insertAlbums = " VALUES(";

		        for (int i=0; i<mediaFiles.columns.size()-1; i++) {
		        	insertSums += (mediaFiles.columns.get(i).name + ",");
		        	insertAlbums += "?,";
		        }

		        insertSums += (mediaFiles.columns.get(mediaFiles.columns.size()-1).name + ")");
		        insertAlbums += "?);";

		        for (int i=0; i<mediaFiles.rows.size(); i++) {
		        	row = mediaFiles.rows.get(i);
		        	mainDB.execSQL(insertSums + insertAlbums, row.values);

					batch.recordOne();
					scanCount++;
		        }
		    }

			// A single commit covers all category and audio writes of this second batch.
			batch.commitPending();
		} finally { batch.end(); }




		// Prune junk:
		try {
			// Entries whose numsongs fell below 1 are removed, across the same five tables. Any
			// failure here is ignored.
			mainDB.delete(delta.tableName, "numsongs<1", null);
			mainDB.delete(deltaArtist.tableName, "numsongs<1", null);
			mainDB.delete(deltaFolder.tableName, "numsongs<1", null);
			mainDB.delete(deltaGenre.tableName, "numsongs<1", null);
			mainDB.delete(deltaComposer.tableName, "numsongs<1", null);
		} catch (Exception e) {
		}

		scanPhase = 6;
		scanCount = 0;
	}


	/** Reads a new file's tags into the audio table and counts it in its album, artist, folder, genre and composer rows */
	@SuppressWarnings("resource")
	private static void insertNewFile(MediaFile mFile, ArrayList<Integer> albumArtIds, AudioTable mediaFiles, AlbumsTable libraryAlbums,
			ArtistsTable libraryArtists, FoldersTable libraryFolders, GenresTable libraryGenres, ComposersTable libraryComposers) {
		// readTags supplies the names and numbers, and fillAudioValues then adds the path fields
		// and the hashed ids that the lookups below depend on.
		RowValues row = readTags(mFile);
		// For new entries...
		row.put(mediaFiles.dateModified, mFile.lastModified()); // Saves us from having to check date_modified again during db update
		row.put(mediaFiles.excluded, false);
		row.put(mediaFiles.dateAdded, System.currentTimeMillis());
		row.put(mediaFiles.detectNo, 0);
		fillAudioValues(mFile, row);

		int id, albumId;
		boolean hasArt;

		// Album changes
		albumId = row.getInt(mediaFiles.albumId);
		// findRow searches only the rows gathered during this scan, so these counts are amounts to
		// add later, not totals.
		RowValues albumRow = libraryAlbums.findRow(libraryAlbums.albumId, albumId);

		if (albumRow==null) {
			String album = row.getString(mediaFiles.album);
			albumRow = new RowValues(libraryAlbums);
			albumRow.put(libraryAlbums.albumId, albumId);
			albumRow.put(libraryAlbums.album, album);
			albumRow.put(libraryAlbums.artistId, row.getInt(mediaFiles.artistId));
			albumRow.put(libraryAlbums.artist, row.getString(mediaFiles.artist));
			albumRow.put(libraryAlbums.numSongs, 1);
			albumRow.put(libraryAlbums.excluded, false);

			// primaryFlag marks album rows whose name MediaStore has art for.
			if (albumArtIds.contains(albumId))
				albumRow.primaryFlag = true; // Album art has been found

			libraryAlbums.add(albumRow);
		} else
			albumRow.put(libraryAlbums.numSongs, albumRow.getInt(libraryAlbums.numSongs)+1);

		// hasArt comes from the album row as it was first created, so later tracks of the same
		// album reuse that result.
		hasArt = albumRow.primaryFlag;


		// Artist changes
		id = row.getInt(mediaFiles.artistId);
		RowValues rval = libraryArtists.findRow(libraryArtists.artistId, id);

		if (rval==null) {
			String named = row.getString(mediaFiles.artist);
			rval = new RowValues(libraryArtists);
			rval.put(libraryArtists.artistId, id);
			rval.put(libraryArtists.artist, named);
			rval.put(libraryArtists.numSongs, 1);
			rval.put(libraryArtists.excluded, false);
			libraryArtists.add(rval);
		} else
			rval.put(libraryArtists.numSongs, rval.getInt(libraryArtists.numSongs)+1);

		// A zero artAlbum is replaced by this album's id when the album has art. A nonzero
		// artAlbum is kept, so the first album with art wins.
		if (rval.getInt(libraryArtists.artAlbum)==0 && hasArt)
			rval.put(libraryArtists.artAlbum, albumId);


		// Folder changes
		id = row.getInt(mediaFiles.folderId);
		rval = libraryFolders.findRow(libraryFolders.folderId, id);

		if (rval==null) {
			String named = row.getString(mediaFiles.folder);
			// Folder rows also store the parent's full path, the same string that folderId hashes.
			String fdrPath = mFile.parent.path;
			rval = new RowValues(libraryFolders);
			rval.put(libraryFolders.folderId, id);
			rval.put(libraryFolders.folder, named);
			rval.put(libraryFolders.folderPath, fdrPath);
			rval.put(libraryFolders.numSongs, 1);
			rval.put(libraryFolders.excluded, false);
			libraryFolders.add(rval);
		} else
			rval.put(libraryFolders.numSongs, rval.getInt(libraryFolders.numSongs)+1);

		if (rval.getInt(libraryFolders.artAlbum)==0 && hasArt)
			rval.put(libraryFolders.artAlbum, albumId);


		String name;
		// Genre changes
		id = row.getInt(mediaFiles.genreId);
		name = row.getString(mediaFiles.genre);

		if (name!=null) { // Don't add genre if it's not part of the file's meta data
			rval = libraryGenres.findRow(libraryGenres.genreId, id);

			if (rval==null) {
				rval = new RowValues(libraryGenres);
				rval.put(libraryGenres.genreId, id);
				rval.put(libraryGenres.genre, name);
				rval.put(libraryGenres.numSongs, 1);
				rval.put(libraryGenres.excluded, false);
				libraryGenres.add(rval);
			} else
				rval.put(libraryGenres.numSongs, rval.getInt(libraryGenres.numSongs)+1);

			if (rval.getInt(libraryGenres.artAlbum)==0 && hasArt)
				rval.put(libraryGenres.artAlbum, albumId);
		}


		// Composer changes
		id = row.getInt(mediaFiles.composerId);
		name = row.getString(mediaFiles.composer);

		if (name!=null) {  // Only if it's part of file's meta data
			rval = libraryComposers.findRow(libraryComposers.composerId, id);

			if (rval==null) {
				rval = new RowValues(libraryComposers);
				rval.put(libraryComposers.composerId, id);
				rval.put(libraryComposers.composer, name);
				rval.put(libraryComposers.numSongs, 1);
				rval.put(libraryComposers.excluded, false);
				libraryComposers.add(rval);
			} else
				rval.put(libraryComposers.numSongs, rval.getInt(libraryComposers.numSongs)+1);

			if (rval.getInt(libraryComposers.artAlbum)==0 && hasArt)
				rval.put(libraryComposers.artAlbum, albumId);
		}

		// The row is only queued here. Nothing reaches the database until removeDeletedEntries
		// runs.
		mediaFiles.add(row);
	}


	/** Re-reads the tags of a modified file into a copy of its stored row.
	 *  Replaced artists, albums, genres and composers are counted in the delta tables, new ones in the library tables. */
	private static void updateModifiedFile(Cursor c, MediaFile mFile, ArrayList<Integer> albumArtIds, AudioTable mediaFiles, AudioTable toDelete,
			AlbumsTable delta, ArtistsTable deltaArtist, FoldersTable deltaFolder, GenresTable deltaGenre, ComposersTable deltaComposer,
			AlbumsTable libraryAlbums, ArtistsTable libraryArtists, FoldersTable libraryFolders, GenresTable libraryGenres, ComposersTable libraryComposers) {
		RowValues tags = readTags(mFile);
		RowValues row = new RowValues(mediaFiles);
		// Starting from the stored row keeps every field that the lines below do not overwrite,
		// such as rating and cues.
		mediaFiles.loadRow(row, c);
		row.put(mediaFiles.dateModified, mFile.lastModified());
		row.put(mediaFiles.year, tags.getInt(mediaFiles.year));
		row.put(mediaFiles.track, tags.getInt(mediaFiles.track));
		row.put(mediaFiles.excluded, false);
		row.put(mediaFiles.title, tags.getString(mediaFiles.title));
		// readTags stores a tempo only when the tag holds one above 1, and a missing key maps to keyToIndex(null).
		if (tags.getFloat(mediaFiles.tempo) > 1)
			row.put(mediaFiles.tempo, tags.getFloat(mediaFiles.tempo));
		if (tags.getInt(mediaFiles.key) != keyToIndex(null))
			row.put(mediaFiles.key, tags.getInt(mediaFiles.key));

		String album = tags.getString(mediaFiles.album);
		// albumId is computed from the tag album even when the album has not changed, so hasArt
		// and any new category row use the current name.
		int albumId = hashString(album);
		boolean hasArt = albumArtIds.contains(albumId);
		RowValues rval;
		int id;

		// Artist changes
		String oldArtist = row.getString(mediaFiles.artist);
		String artist = tags.getString(mediaFiles.artist);

		// For each category, the old id loses one song through the delta table and the new id
		// gains one through the library table, but only when the name changed. Example: an artist
		// change from X to Y gives X numsongs-1 and Y numsongs+1.
		if (!GameUtils.equalsNullSafe(oldArtist, artist)) {
			rval = deltaArtist.findRow(deltaArtist.artistId, row.getInt(mediaFiles.artistId));

			if (rval==null) {
				rval = new RowValues(deltaArtist);
				rval.put(deltaArtist.artistId, row.getInt(mediaFiles.artistId));
				rval.put(deltaArtist.numSongs, 1);
				deltaArtist.add(rval);
			} else
				rval.put(deltaArtist.numSongs, rval.getInt(deltaArtist.numSongs)+1);

			id = hashString(artist);
			row.put(mediaFiles.artist, artist);
			row.put(mediaFiles.artistId, id);
			rval = libraryArtists.findRow(libraryArtists.artistId, id);

			if (rval==null) {
				rval = new RowValues(libraryArtists);
				rval.put(libraryArtists.artistId, id);
				rval.put(libraryArtists.artist, artist);
				rval.put(libraryArtists.numSongs, 1);
				rval.put(libraryArtists.excluded, false);
				libraryArtists.add(rval);
			} else
				rval.put(libraryArtists.numSongs, rval.getInt(libraryArtists.numSongs)+1);

			if (rval.getInt(libraryArtists.artAlbum)==0 && hasArt)
				rval.put(libraryArtists.artAlbum, albumId);
		}


		// Album changes
		if (!album.equals(row.getString(mediaFiles.album))) {
			// album is the tag value, or the folder name when the tag has none. It is compared
			// with the stored name, and an unchanged album leaves both counts untouched.
			rval = delta.findRow(delta.albumId, row.getInt(mediaFiles.albumId));

			if (rval==null) {
				rval = new RowValues(delta);
				rval.put(delta.albumId, row.getInt(mediaFiles.albumId));
				rval.put(delta.numSongs, 1);
				delta.add(rval);
			} else
				rval.put(delta.numSongs, rval.getInt(delta.numSongs)+1);

			row.put(mediaFiles.album, album);
			row.put(mediaFiles.albumId, albumId);
			rval = libraryAlbums.findRow(libraryAlbums.albumId, albumId);

			if (rval==null) {
				rval = new RowValues(libraryAlbums);
				rval.put(libraryAlbums.albumId, albumId);
				rval.put(libraryAlbums.album, album);
				rval.put(libraryAlbums.artistId, row.getInt(mediaFiles.artistId));
				// The artist stored on a new album row is the tag artist read above.
				rval.put(libraryAlbums.artist, artist);
				rval.put(libraryAlbums.numSongs, 1);
				rval.put(libraryAlbums.excluded, false);
				libraryAlbums.add(rval);
			} else
				rval.put(libraryAlbums.numSongs, rval.getInt(libraryAlbums.numSongs)+1);
		}


		// Genre changes
		String oldName = row.getString(mediaFiles.genre);
		String name = tags.getString(mediaFiles.genre);

		if (!GameUtils.equalsNullSafe(oldName, name)) {
			rval = deltaGenre.findRow(deltaGenre.genreId, row.getInt(mediaFiles.genreId));

			if (rval==null) {
				rval = new RowValues(deltaGenre);
				rval.put(deltaGenre.genreId, row.getInt(mediaFiles.genreId));
				rval.put(deltaGenre.numSongs, 1);
				deltaGenre.add(rval);
			} else
				rval.put(deltaGenre.numSongs, rval.getInt(deltaGenre.numSongs)+1);

			id = hashString(name);
			row.put(mediaFiles.genre, name);
			row.put(mediaFiles.genreId, id);

			// A removed genre tag still takes one song from the old genre but adds it to no new
			// genre.
			if (name!=null) { // Only if it's part of file's meta data
				rval = libraryGenres.findRow(libraryGenres.genreId, id);

				if (rval==null) {
					rval = new RowValues(libraryGenres);
					rval.put(libraryGenres.genreId, id);
					rval.put(libraryGenres.genre, name);
					rval.put(libraryGenres.numSongs, 1);
					rval.put(libraryGenres.excluded, false);
					libraryGenres.add(rval);
				} else
					rval.put(libraryGenres.numSongs, rval.getInt(libraryGenres.numSongs)+1);

				if (rval.getInt(libraryGenres.artAlbum)==0 && hasArt)
					rval.put(libraryGenres.artAlbum, albumId);
			}
		}


		// Composer changes
		oldName = row.getString(mediaFiles.composer);
		name = tags.getString(mediaFiles.composer);

		if (!GameUtils.equalsNullSafe(oldName, name)) {
			rval = deltaComposer.findRow(deltaComposer.composerId, row.getInt(mediaFiles.composerId));

			if (rval==null) {
				rval = new RowValues(deltaComposer);
				rval.put(deltaComposer.composerId, row.getInt(mediaFiles.composerId));
				rval.put(deltaComposer.numSongs, 1);
				deltaComposer.add(rval);
			} else
				rval.put(deltaComposer.numSongs, rval.getInt(deltaComposer.numSongs)+1);

			id = hashString(name);
			row.put(mediaFiles.composer, name);
			row.put(mediaFiles.composerId, id);

			if (name!=null) { // Only if it's part of file's meta data
				rval = libraryComposers.findRow(libraryComposers.composerId, id);

				if (rval==null) {
					rval = new RowValues(libraryComposers);
					rval.put(libraryComposers.composerId, id);
					rval.put(libraryComposers.composer, name);
					rval.put(libraryComposers.numSongs, 1);
					rval.put(libraryComposers.excluded, false);
					libraryComposers.add(rval);
				} else
					rval.put(libraryComposers.numSongs, rval.getInt(libraryComposers.numSongs)+1);

				if (rval.getInt(libraryComposers.artAlbum)==0 && hasArt)
					rval.put(libraryComposers.artAlbum, albumId);
			}
		}

		// The rewritten row goes into toDelete, which removeDeletedEntries turns into a delete of
		// the old row plus an insert of this one.
		toDelete.add(row);
	}


	/** Adds FOLDER , PATH , DISPLAY_NAME, SIZE, FOLDER_ID, _ID, ALBUM_ID, ARTIST_ID, GENRE_ID, COMPOSER_ID */
	private static void fillAudioValues(MediaFile mFile, RowValues row) {
		row.put(MediaDatabase.audioTable.folder, mFile.parent.name);
		row.put(MediaDatabase.audioTable.data, mFile.path);
		row.put(MediaDatabase.audioTable.displayName, mFile.name);
		row.put(MediaDatabase.audioTable.size, mFile.length());
		// Add new fields
		row.put(MediaDatabase.audioTable.folderId, hashString(mFile.parent.path));
		row.put(MediaDatabase.audioTable.id, hashString(mFile.path));
		// Reads the names that readTags put into the row, so this call must come after readTags.
		row.put(MediaDatabase.audioTable.albumId, hashString(row.getString(MediaDatabase.audioTable.album)));
		row.put(MediaDatabase.audioTable.artistId, hashString(row.getString(MediaDatabase.audioTable.artist)));
		row.put(MediaDatabase.audioTable.genreId, hashString(row.getString(MediaDatabase.audioTable.genre)));
		row.put(MediaDatabase.audioTable.composerId, hashString(row.getString(MediaDatabase.audioTable.composer)));
	}


	/**
	 * Builds an audio row from the file's tags, with fallbacks: the file's base name for title,
	 * the parent folder name for album, and "<unknown>" for artist. Genre and composer are left
	 * unset when the tags lack them.
	 */
	private static RowValues readTags(MediaFile mFile) {
		RowValues row = new RowValues(MediaDatabase.audioTable);
		TagEditor tags = new TagEditor(mFile.path, 0);

		String ts = tags.getTitle();

		if (ts==null)
			row.put(MediaDatabase.audioTable.title, mFile.getBaseName());
		else
			row.put(MediaDatabase.audioTable.title, ts);

		ts = tags.getAlbum();
		if (ts==null)
			row.put(MediaDatabase.audioTable.album, mFile.parent.name);
		else
			row.put(MediaDatabase.audioTable.album, ts);

		ts = tags.getArtist();
		if (ts==null)
			row.put(MediaDatabase.audioTable.artist, "<unknown>");
		else
			row.put(MediaDatabase.audioTable.artist, ts);

		ts = tags.getGenre();
		if (ts!=null)
			row.put(MediaDatabase.audioTable.genre, ts);

		ts = tags.getComposer();
		if (ts!=null)
			row.put(MediaDatabase.audioTable.composer, ts);

		row.put(MediaDatabase.audioTable.year, tags.getYear());
		row.put(MediaDatabase.audioTable.track, tags.getTrack());
		row.put(MediaDatabase.audioTable.duration, tags.getDuration());

		float bpm = tags.getBpm();

		// Tempo and its modification time are stored only for a tag value above 1, which is the
		// same test updateModifiedFile applies before copying a tempo.
		if (bpm>1) {
			row.put(MediaDatabase.audioTable.tempo, bpm);
			row.put(MediaDatabase.audioTable.tempoModified, System.currentTimeMillis());
		}

		ts = tags.getKey();

		// The key is always stored, as keyToIndex(null) when the tag has none.
		row.put(MediaDatabase.audioTable.key, keyToIndex(ts));

		return row;
	}
}
