/*
 * Defines the app's SQLite schema and a small in-memory row model. Each static Table builds an
 * ordered list of ColumnDefs in its constructor and stores every column's position in an int
 * field; those positions index both RowValues.values and Cursor columns. DatabaseHelper issues
 * each table's CREATE TABLE statement, TransactionBatch splits long insert runs into periodic
 * commits, and bucketBounds with boundOf and indexOf maps values to one of eleven bucket indexes.
 * Column type codes are 0 int, 1 long, 2 boolean stored as 0 or 1, 3 text and 4 float.
 */
package com.master.djsona;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class MediaDatabase {
	public Context context;
	private DatabaseHelper helper;
	
	public MediaDatabase(Context context) {
		this.context = context;
		this.helper = new DatabaseHelper(context);
		// Opening once here makes SQLiteOpenHelper run onCreate or onUpgrade at construction
		// rather than on the first query.
		helper.getReadableDatabase();
	}
	
	/**
	 * Pass true before any insert, update or delete; false returns a database that may be
	 * read-only.
	 */
	public SQLiteDatabase getDatabase(boolean mutable) {
		if(mutable)
			return helper.getWritableDatabase();
		else
			return helper.getReadableDatabase();
	}
	
	public void closeDatabase() {
		helper.close();
	}
	/**
	 * Wraps a long run of inserts in a chain of transactions. Required order: begin, then
	 * recordOne after each insert, then commitPending, then end; skipping commitPending makes end
	 * roll back the last chunk.
	 */
	public static class TransactionBatch {
		SQLiteDatabase database;
		int pending = 0;
		int batchSize = 2000;
				
		TransactionBatch(SQLiteDatabase database) {
			this.database = database;
		}
		
		/**
		 * Starts a transaction; call this before you insert rows
		 */
		public void begin() {
			pending = 0;
			database.beginTransaction();
		}
		
		/**
		 * Call this after inserting a row. Once the count of pending rows exceeds the batch size, the current
		 * transaction is committed and a new one is started.
		 */
		public void recordOne() {
			pending++;
			// With batchSize 2000 the commit happens on the 2001st call, so each completed chunk
			// holds 2001 rows before a fresh transaction opens.
			if(pending > batchSize) {
				pending = 0;
				database.setTransactionSuccessful();
				database.endTransaction();
				database.beginTransaction();
			}
		}
		
		/**
		 * Called at the very end to check if there are any uncommitted changes and mark them to be committed
		 */
		public void commitPending() {
			// When pending is 0, as straight after a rollover, the open transaction is empty and
			// is left unmarked, so end rolls back nothing.
			if(pending > 0) {
				database.setTransactionSuccessful();
			}
		}
		
		/**
		 * Call this at the very end of your database operations
		 */
		public void end() {
			// Closes the transaction opened by begin or by the last rollover in recordOne; rows
			// since then commit only if commitPending marked them.
			database.endTransaction();
		}
	}
	
	/**
	 * Shared schema singletons, built once at class load; their column index fields are what
	 * callers use to address RowValues slots.
	 */
	public static final AudioTable audioTable = new AudioTable();
	public static final AlbumsTable albumsTable = new AlbumsTable();
	public static final ArtistsTable artistsTable = new ArtistsTable();
	public static final GenresTable genresTable = new GenresTable();
	public static final FoldersTable foldersTable = new FoldersTable();
	public static final ComposersTable composersTable = new ComposersTable();
	/**
	 * Both deck tables share one schema and differ only in table name.
	 */
	public static final PlayOrderTable deck1Table = new PlayOrderTable("deck1");
	public static final PlayOrderTable deck2Table = new PlayOrderTable("deck2");
	public static final PlaylistsTable playlistsTable = new PlaylistsTable();
	public static final PlaylistsMapTable playlistsMapTable = new PlaylistsMapTable();
	/**
	 * Eleven ascending bounds, indexes 0 to 10, used by boundOf and indexOf.
	 */
	public static final int[] bucketBounds = {0,13,23,54,64,118,128,186,196,242,252};
	public static int boundOf(int index) {
		// Indexes above 10 clamp to the last entry, so boundOf(15) returns 252.
		if(index > 10) index = 10;
		return bucketBounds[index];
	}
	// maps a value to the index of its bucket in bucketBounds
	public static int indexOf(int value) {
		int i;
		// An exact match returns its own index, so indexOf(23) is 2 and indexOf(0) is 0.
		for(i=0; i<bucketBounds.length; i++) {
			if (value == bucketBounds[i])
				return i;
		}
		// Special case: 1 maps to index 2 rather than the index 0 the scan below would give.
		if(value == 1) return 2;
		else if(value < 255) {
			// Scans from the top for the largest bound below the value: 100 passes 252 down to 118
			// and first exceeds 64, giving 4; 253 gives 10.
			for(i=bucketBounds.length-1; i>=0; i--) {
				if(value > bucketBounds[i])
					return i;
			}
			// Reached only for negative values, which all map to 0.
			return 0;
		}
		else return 10;
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Version 3 is passed to SQLiteOpenHelper, so a stored database at a lower version
			// triggers onUpgrade on open.
			super(context, "DD_MediaStore2.db", null, 3);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every statement uses CREATE TABLE IF NOT EXISTS, so running this again leaves
			// existing tables untouched.
			db.execSQL(audioTable.createTableSql());
			db.execSQL(albumsTable.createTableSql());
			db.execSQL(artistsTable.createTableSql());
			db.execSQL(genresTable.createTableSql());
			db.execSQL(foldersTable.createTableSql());
			db.execSQL(composersTable.createTableSql());
			db.execSQL(deck1Table.createTableSql());
			db.execSQL(deck2Table.createTableSql());
			db.execSQL(playlistsTable.createTableSql());
			db.execSQL(playlistsMapTable.createTableSql());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading just reruns onCreate: tables that already exist keep their current columns
			// and rows, and only absent tables are created.
			onCreate(db);
		}
		
	}
	
	/**
	 * One column's name, type code and constraint flags, rendered into SQL by sqlType.
	 */
	static class ColumnDef {
		String name;
		int type;
		boolean primaryKey = false;
		boolean unique = false;
		boolean notNull = false;
		String extra = null;
		public ColumnDef(String name, int type) {
			this.name = name;
			this.type = type;
		}
		public String sqlType() {
			String s = "";
			// Codes 0, 1 and 2 all become INTEGER; booleans are stored as 0 or 1.
			switch(type) {
				case 0:
					s = "INTEGER"; break;
				case 1:
					s = "INTEGER"; break;
				case 2:
					s = "INTEGER"; break;
				case 3:
					s = "TEXT"; break;
				case 4:
					s = "FLOAT"; break;
			}
			// Constraints follow the type in a fixed order, so _id renders as INTEGER PRIMARY KEY
			// and detect_no as INTEGER default 0.
			if(unique) s += " UNIQUE";
			if(notNull) s += " NOT NULL";
			if(primaryKey) s += " PRIMARY KEY";
			if(extra != null) s += " " + extra;
			return s;
		}
		public ColumnDef withPrimaryKey(boolean key) {
			this.primaryKey = key;
			return this;
		}
		public ColumnDef withExtra(String extra) {
			this.extra = extra;
			return this;
		}
	}
	
	/**
	 * Holds one row as boxed values in column order, sized from the table's column count. Each
	 * getter casts to the box matching the column's type code, so a slot holding a different box
	 * type throws ClassCastException; null slots read as 0, false or null.
	 */
	static class RowValues {
		Table table;
		public Object[] values;
		boolean primaryFlag = false;
		boolean dirty = false;
		boolean notNullFlag = false;
		
		RowValues(Table table) {
			this.table = table;
			values = new Object[table.columns.size()];
		}
		
		public int getInt(int index) {
			if(values[index] != null)
				return (Integer)values[index];
			else
				return 0;
		}
		
		public long getLong(int index) {
			if(values[index] != null)
				return (Long)values[index];
			else
				return 0;
		}
		
		public float getFloat(int index) {
			if(values[index] != null)
				return (Float)values[index];
			else
				return 0;
		}
		
		public boolean getBoolean(int index) {
			if(values[index] == null)
				return false;
			else {
				int val = (Integer)values[index];
				return val > 0;
			}
		}
		
		public String getString(int index) {
			if(values[index] != null)
				return (String)values[index];
			else
				return null;
		}
		
		public RowValues put(int index, int value) {
			// Every put marks the row dirty, including puts made by loadRow.
			dirty = true;
			values[index] = value;
			return this;
		}
		
		public RowValues put(int index, long value) {
			dirty = true;
			values[index] = value;
			return this;
		}
		
		public RowValues put(int index, float value) {
			dirty = true;
			values[index] = value;
			return this;
		}
		
		/**
		 * Booleans are stored as Integer 1 or 0, matching what getBoolean casts and what SQLite
		 * stores.
		 */
		public RowValues put(int index, boolean value) {
			dirty = true;
			if(value)
				values[index] = 1;
			else
				values[index] = 0;
			return this;
		}
		
		public RowValues put(int index, String value) {
			dirty = true;
			values[index] = value;
			return this;
		}
	}
	
	/**
	 * Base for one table: a name, an ordered column list and an in-memory list of rows.
	 */
	static abstract class Table {
		String tableName;
		String idColumn;
		ArrayList<ColumnDef> columns;
		ArrayList<RowValues> rows = new ArrayList<RowValues>(); 
		private int rowIndex = -1;
		abstract protected ArrayList<ColumnDef> buildColumns();
		
		Table(String tableName) {
			this.tableName = tableName;
			// buildColumns runs from this superclass constructor, before subclass field
			// initializers; the index fields it assigns must therefore have no initializers, or
			// those would overwrite the values set here.
			columns = buildColumns();
		}
		
		public String[] columnNames() {
			String[] names = new String[columns.size()];
			int i = 0;
			for(ColumnDef def : columns) {
				names[i++] = def.name;
			}
			return names;
		}
		
		public boolean add(RowValues values) {
			// Rows are matched by table name, so a row made for deck1 is refused by deck2 despite
			// the identical schema; a refused row is not added.
			if(values.table.tableName.equals(this.tableName)) {
				rows.add(values);
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * For deck1 this yields CREATE TABLE IF NOT EXISTS deck1(play_order INTEGER PRIMARY
		 * KEY,audio_id INTEGER); with no columns it returns an empty string.
		 */
		public String createTableSql() {
			String s = "";
			if(columns.size() > 0) {
				s = "CREATE TABLE IF NOT EXISTS " + tableName + "(";
				ColumnDef col;
				int last = columns.size() - 1;
				for(int i=0; i<columns.size(); i++) {
					col = columns.get(i);
					if(i == last)
						s += col.name + " " + col.sqlType();
					else
						s += col.name + " " + col.sqlType() +",";
				}
				s += ");";
			}
			return s;
		}
		
		public int rowCount() {
			return rows.size();
		}
		
		public boolean contains(int columnIndex, Object value) {
			return(indexOfRow(columnIndex, value) > -1);
		}
		
		/**
		 * Linear scan returning the first matching row, or null. A null value matches rows whose
		 * slot is null; any other value must be the box for the column's type code (Integer, Long,
		 * Boolean, String, Float) or the cast throws. Since getters read null slots as 0 or false,
		 * searching for 0 also matches unset slots.
		 */
		public RowValues findRow(int columnIndex, Object value) {
			int i,max;
			max = rows.size();
			RowValues row;
			if(value == null) {
				for(i=0; i<max; i++) {
					row = rows.get(i);
					if(row.values[columnIndex] == null) {
						return row;
					}
				}
			} else {
				int type = columns.get(columnIndex).type;
				switch(type) {
					case 0:
						int intval = (Integer)value;
						for(i=0; i<max; i++) {
							row = rows.get(i);
							if(intval == row.getInt(columnIndex)) {
								return row;
							}
						}
						break;
					case 1:
						long longval = (Long)value;
						for(i=0; i<max; i++) {
							row = rows.get(i);
							if(longval == row.getLong(columnIndex)) {
								return row;
							}
						}
						break;
					case 2:
						boolean boolval = (Boolean)value;
						for(i=0; i<max; i++) {
							row = rows.get(i);
							if(boolval == row.getBoolean(columnIndex)) {
								return row;
							}
						}
						break;
					case 3:
						String stringval = (String)value;
						for(i=0; i<max; i++) {
							row = rows.get(i);
							if(stringval.equals(row.getString(columnIndex))) {
								return row;
							}
						}
						break;
					case 4:
						float floatval = (Float)value;
						for(i=0; i<max; i++) {
							row = rows.get(i);
							if(floatval == row.getFloat(columnIndex)) {
								return row;
							}
						}
						break;					
				}
			}
			return null;
		}
		
		/**
		 * Same matching rules as findRow, returning the row's position in rows or -1, which
		 * contains relies on.
		 */
		public int indexOfRow(int columnIndex, Object value) {
			int i,max;
			max = rows.size();
			if(value == null) {
				for(i=0; i<max; i++) {
					RowValues row = rows.get(i);
					if(row.values[columnIndex] == null) {
						return i;
					}
				}
			} else {
				int type = columns.get(columnIndex).type;
				switch(type) {
					case 0:
						int intval = (Integer)value;
						for(i=0; i<max; i++) {
							if(intval == rows.get(i).getInt(columnIndex)) {
								return i;
							}
						}
						break;
					case 1:
						long longval = (Long)value;
						for(i=0; i<max; i++) {
							if(longval == rows.get(i).getLong(columnIndex)) {
								return i;
							}
						}
						break;
					case 2:
						boolean boolval = (Boolean)value;
						for(i=0; i<max; i++) {
							if(boolval == rows.get(i).getBoolean(columnIndex)) {
								return i;
							}
						}
						break;
					case 3:
						String stringval = (String)value;
						for(i=0; i<max; i++) {
							if(stringval.equals(rows.get(i).getString(columnIndex))) {
								return i;
							}
						}
						break;
					case 4:
						float floatval = (Float)value;
						for(i=0; i<max; i++) {
							if(floatval == rows.get(i).getFloat(columnIndex)) {
								return i;
							}
						}
						break;					
				}
			}
			return -1;
		}
		
		/**
		 * Reads cursor column i into slot i, so the cursor must have been queried with
		 * columnNames() in that order; an integer above 0 becomes true for type 2.
		 */
		public void loadRow(RowValues into, Cursor cursor) {
			for(int i=0; i<columns.size(); i++) {
				int type = columns.get(i).type;
				switch(type) {
					case 0:
						into.put(i, cursor.getInt(i));
						break;
					case 1:
						into.put(i, cursor.getLong(i));
						break;
					case 2:
						into.put(i, cursor.getInt(i) > 0);
						break;
					case 3:
						into.put(i, cursor.getString(i));
						break;
					case 4:
						into.put(i, cursor.getFloat(i));
						break;					
				}				
			}
		}
	}
	
	/**
	 * The audio schema: 33 columns at indexes 0 to 32, each field holding its column's position as
	 * assigned in buildColumns.
	 */
	static class AudioTable extends Table {
		int id;
		int data;
		int title;
		int displayName;
		int albumId;
		int album;
		int artistId;
		int artist;
		int genreId;
		int genre;
		int folderId;
		int folder;
		int composerId;
		int composer;
		int track;
		int duration;
		int cues;
		int rating;
		int dateModified;
		int dateAdded;
		int lastPlayed;
		int playCount;
		int year;
		int musicType;
		int excluded;
		int size;
		
		int tempo;
		int tempoModified;
		int beatStart;
		int key;
		int gain;
		int loudness;
		int detectNo;
		
		AudioTable() { super("audio"); }

		@Override
		protected ArrayList<ColumnDef> buildColumns() {
			this.idColumn = "_id";
			ArrayList<ColumnDef> c = new ArrayList<ColumnDef>();
			id = 0; c.add(new ColumnDef("_id", 0).withPrimaryKey(true));
			data = 1; c.add(new ColumnDef("_data", 3));
			title = 2; c.add(new ColumnDef("title", 3));
			displayName = 3; c.add(new ColumnDef("_display_name", 3));
			albumId = 4; c.add(new ColumnDef("album_id", 0));
			album = 5; c.add(new ColumnDef("album", 3));
			artistId = 6; c.add(new ColumnDef("artist_id", 0));
			artist = 7; c.add(new ColumnDef("artist", 3));
			genreId = 8; c.add(new ColumnDef("genre_id", 0));
			genre = 9; c.add(new ColumnDef("genre", 3));
			folderId = 10; c.add(new ColumnDef("folder_id", 0));
			folder = 11; c.add(new ColumnDef("folder", 3));
			composerId = 12; c.add(new ColumnDef("composer_id", 0));
			composer = 13; c.add(new ColumnDef("composer", 3));
			track = 14; c.add(new ColumnDef("track", 0));
			duration = 15; c.add(new ColumnDef("duration", 0));
			cues = 16; c.add(new ColumnDef("cues", 3));
			rating = 17; c.add(new ColumnDef("rating", 0));
			dateModified = 18; c.add(new ColumnDef("date_modified", 1));
			dateAdded = 19; c.add(new ColumnDef("date_added", 1));
			lastPlayed = 20; c.add(new ColumnDef("last_played", 1));
			playCount = 21; c.add(new ColumnDef("play_count", 0));
			year = 22; c.add(new ColumnDef("year", 0));
			musicType = 23; c.add(new ColumnDef("musictype", 3));
			excluded = 24; c.add(new ColumnDef("excluded", 2));
			size = 25; c.add(new ColumnDef("_size", 1));
			
			tempo = 26; c.add(new ColumnDef("tempo", 4));
			tempoModified = 27; c.add(new ColumnDef("tempo_modified", 1));
			beatStart = 28; c.add(new ColumnDef("beat_start", 4));
			key = 29; c.add(new ColumnDef("key", 0));
			gain = 30; c.add(new ColumnDef("gain", 4));
			loudness = 31; c.add(new ColumnDef("loudness", 4));
			// Rows inserted without detect_no get 0 from the column default.
			detectNo = 32; c.add(new ColumnDef("detect_no", 0).withExtra("default 0"));
			return c;
		}
	}
	
	/**
	 * Albums keyed by album_id; the other list tables below follow the same pattern with their own
	 * id column first.
	 */
	static class AlbumsTable extends Table {
		int albumId;
		int album;
		int artistId;
		int artist;
		int numSongs;
		int excluded;
		
		AlbumsTable() { super("albums"); }

		@Override
		protected ArrayList<ColumnDef> buildColumns() {
			this.idColumn = "album_id";
			ArrayList<ColumnDef> c = new ArrayList<ColumnDef>();
			albumId = 0; c.add(new ColumnDef("album_id", 0).withPrimaryKey(true));
			album = 1; c.add(new ColumnDef("album", 3));
			artistId = 2; c.add(new ColumnDef("artist_id", 0));
			artist = 3; c.add(new ColumnDef("artist", 3));
			numSongs = 4; c.add(new ColumnDef("numsongs", 0));
			excluded = 5; c.add(new ColumnDef("excluded", 2));
			return c;
		}
	}

	static class ArtistsTable extends Table {
		public int artistId;
		public int artist;
		public int numSongs;
		public int artAlbum;
		public int excluded;
		
		ArtistsTable() { super("artists"); }
		
		@Override
		protected ArrayList<ColumnDef> buildColumns() {
			this.idColumn = "artist_id";
			ArrayList<ColumnDef> c = new ArrayList<ColumnDef>();
			artistId = 0; c.add(new ColumnDef("artist_id", 0).withPrimaryKey(true));
			artist = 1; c.add(new ColumnDef("artist", 3));
			numSongs = 2; c.add(new ColumnDef("numsongs", 0));
			artAlbum = 3; c.add(new ColumnDef("art_album", 0));
			excluded = 4; c.add(new ColumnDef("excluded", 2));
			return c;
		}
	}
	
	static class GenresTable extends Table {
		public int genreId;
		public int genre;
		public int numSongs;
		public int artAlbum;
		public int excluded;
		
		GenresTable() { super("genres"); }

		@Override
		protected ArrayList<ColumnDef> buildColumns() {
			this.idColumn = "genre_id";
			ArrayList<ColumnDef> c = new ArrayList<ColumnDef>();
			genreId = 0; c.add(new ColumnDef("genre_id", 0).withPrimaryKey(true));
			genre = 1; c.add(new ColumnDef("genre", 3));
			numSongs = 2; c.add(new ColumnDef("numsongs", 0));
			artAlbum = 3; c.add(new ColumnDef("art_album", 0));
			excluded = 4; c.add(new ColumnDef("excluded", 2));
			return c;
		}
	}

	static class FoldersTable extends Table {
		public int folderId;
		public int folderPath;
		public int folder;
		public int numSongs;
		public int artAlbum;
		public int excluded;
		
		FoldersTable() { super("folders"); }

		@Override
		protected ArrayList<ColumnDef> buildColumns() {
			this.idColumn = "folder_id";
			ArrayList<ColumnDef> c = new ArrayList<ColumnDef>();
			folderId = 0; c.add(new ColumnDef("folder_id", 0).withPrimaryKey(true));
			folderPath = 1; c.add(new ColumnDef("folder_path", 3));
			folder = 2; c.add(new ColumnDef("folder", 3));
			numSongs = 3; c.add(new ColumnDef("numsongs", 0));
			artAlbum = 4; c.add(new ColumnDef("art_album", 0));
			excluded = 5; c.add(new ColumnDef("excluded", 2));
			return c;
		}
	}
	
	static class ComposersTable extends Table {
		public int composerId;
		public int composer;
		public int numSongs;
		public int artAlbum;
		public int excluded;
		
		ComposersTable() { super("composers"); }

		@Override
		protected ArrayList<ColumnDef> buildColumns() {
			this.idColumn = "composer_id";
			ArrayList<ColumnDef> c = new ArrayList<ColumnDef>();
			composerId = 0; c.add(new ColumnDef("composer_id", 0).withPrimaryKey(true));
			composer = 1; c.add(new ColumnDef("composer", 3));
			numSongs = 2; c.add(new ColumnDef("numsongs", 0));
			artAlbum = 3; c.add(new ColumnDef("art_album", 0));
			excluded = 4; c.add(new ColumnDef("excluded", 2));
			return c;
		}
	}
	
	/**
	 * Audio ids for one deck keyed by play_order; used for both deck1 and deck2.
	 */
	static class PlayOrderTable extends Table {
		public int playOrder;
		public int audioId;

		PlayOrderTable(String name) {
			super(name);
		}

		@Override
		protected ArrayList<ColumnDef> buildColumns() {
			this.idColumn = "play_order";
			ArrayList<ColumnDef> c = new ArrayList<ColumnDef>();
			playOrder = 0; c.add(new ColumnDef("play_order", 0).withPrimaryKey(true));
			audioId = 1; c.add(new ColumnDef("audio_id", 0));
			return c;	
		}
	}
	
	static class PlaylistsTable extends Table {
		public int playlistId;
		public int playlist;
		public int insertCount;
		
		PlaylistsTable() { super("playlists"); }

		@Override
		protected ArrayList<ColumnDef> buildColumns() {
			this.idColumn = "playlist_id";
			ArrayList<ColumnDef> c = new ArrayList<ColumnDef>();
			playlistId = 0; c.add(new ColumnDef("playlist_id", 0).withPrimaryKey(true));
			playlist = 1; c.add(new ColumnDef("playlist", 3));
			insertCount = 2; c.add(new ColumnDef("insert_count", 0));
			return c;
		}
	}
	
	/**
	 * Links playlists to audio ids; no column is a primary key, so the schema allows several rows
	 * per playlist_id.
	 */
	static class PlaylistsMapTable extends Table {
		public int playlistId;
		public int playOrder;
		public int audioId;
		
		PlaylistsMapTable() { super("playlists_map"); }

		@Override
		protected ArrayList<ColumnDef> buildColumns() {
			this.idColumn = "playlist_id";
			ArrayList<ColumnDef> c = new ArrayList<ColumnDef>();
			playlistId = 0; c.add(new ColumnDef("playlist_id", 0));
			playOrder  = 1; c.add(new ColumnDef("play_order", 0));
			audioId =  2; c.add(new ColumnDef("audio_id", 0));
			return c;
		}
	}
}
