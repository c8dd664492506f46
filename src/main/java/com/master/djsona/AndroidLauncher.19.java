package com.master.djsona;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.badlogic.gdx.backends.android.AndroidApplication;

import java.io.File;
import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements Callbacks {

    LinearLayout contentLayout2;

    interface ListCallbacks {

        void moveItem(int oldPosition, int newPosition);

        void setActive(boolean val);

        boolean isBusy();

        void bindView(View row, int position);

        void refresh();

        boolean hasSelection();

        void setDragEnabled(boolean val);

        boolean isItemVisible(int position);

        void select(int position);

        void setRowChecked(int position, boolean val);

        int getCount2();

        int getRating(int position);

    }

    Bitmap bitmapDc;
    int countNinth;
    int countTenth;
    Bitmap arrowBitmapPressed;
    Bitmap arrowBitmap2;
    ViewBackground buttonFooter;
    ViewBackground buttonMiddle;
    ViewBackground buttonBottom;
    ViewBackground buttonTop;

    abstract class Task {

        Object tag;

        public abstract void cancel();

        public abstract void execute();


        public Task setData(Object tag) {

            this.tag = tag;

            return this;
        }
    }

    SongAdapter itemAdapter;
    LinearLayout bottomBar;
    TextView subtitleText;
    RelativeLayout panelLayout;
    RelativeLayout actionBar;
    RelativeLayout footerLayout;
    RelativeLayout headerLayout;

    int selectedIndex;
    int deckIndex;
    Bitmap background;

    boolean active2 = true;
    boolean boldText;

    int filterId;
    int filterType;
    String searchQuery;
    int animationDuration = 300;
    TextView emptyView = null;
    int countEleventh;
    float itemBotTextSize;
    Bitmap bitmapDd;
    int countFifth;
    int countSeventh;
    int countFourth;
    int countSixth;
    int countThird;
    int countSecond;
    int btnPadding;
    int btnGap;
   LinearLayout adContainer2;
    Bitmap arrowBitmap;


    public static AndroidLauncher instance;







    /**
     * Adapter that lays out entries two per row: each row shows one entry from leftEntries and,
     * where there is one, the entry at the same index in rightEntries.
     */
    class SongAdapter extends RecyclerView.Adapter {


        SongAdapter(Context context, AndroidLauncher owner) {
            leftEntries = new ArrayList<>();
            rightEntries = new ArrayList<>();
            this.context = context;
            this.owner = owner;
        }

        /**
         * Handles a tap on a cell. left picks the list and index is the position in it. Type 6
         * entries are sent as a single id; other entries open the detail view only when their
         * enabled flag is false, so enabled non-type-6 entries do nothing. Any exception,
         * including an index outside the list, is swallowed.
         */
        public void playEntry(boolean left, int index) {

            try {

                TrackInfo track = left ? leftEntries.get(index) : rightEntries.get(index);

                if (track.type == 6) {

                    ArrayList<Integer> ids = new ArrayList<>();
                    ids.add(track.id);

                    Globals.Actions.sendActionWithIds(
                            Globals.Actions.PLAY_PAUSE_CURRENT, true, ids);

                } else if (!track.enabled) {

                    owner.showDetail(track.type, track.id, track.subtitle, track.artist, track.coverPath);
                }

            } catch (Exception e) {

            }

        }

        /**
         * Fills the left list first and then alternates, so leftEntries is always equal in size to
         * rightEntries or one longer. For example, five entries give left 3 and right 2, so the
         * third row has no right entry.
         */
        public void addEntry(final TrackInfo item) {

            if (rightEntries.size() < leftEntries.size()) {
                rightEntries.add(item);
            } else {
                leftEntries.add(item);
            }

        }

        public void clearEntries() {

            leftEntries.clear();
            rightEntries.clear();

        }

        /**
         * position receives the view type from onCreateViewHolder and is not used; every holder
         * gets a fresh two-cell row.
         */
        public ItemHolder inflateHolder(ViewGroup parent, int position) {

            MenuRowView view = new MenuRowView(context);


            return new ItemHolder(view);

        }

        public void bindHolder(ItemHolder holder, int position) {

            // The row count comes from leftEntries, so a left entry always exists for a bound
            // position.
            TrackInfo entry = leftEntries.get(position);

            MenuRowView row = holder.view;
            MenuRowView.CellView leftView = row.leftCell;
            MenuRowView.CellView rightView = row.rightCell;

            // The enabled flag is passed as bindEntry's showLoading argument, so enabled entries
            // render as a text-only cell instead of a cover.
            if (entry.enabled) {

                leftView.bindEntry(position, true,
                        entry.coverPath, entry.subtitle, true);

            } else {

                leftView.bindEntry(position, true,
                        entry.coverPath, entry.subtitle, false);
            }

            // The last row has no right entry when the total is odd, so its right cell is hidden
            // but keeps its space.
            if (position < rightEntries.size()) {

                TrackInfo entry2 = rightEntries.get(position);

                if (entry2.enabled) {

                    rightView.bindEntry(position, false,
                            entry2.coverPath, entry2.subtitle, true);

                } else {

                    rightView.bindEntry(position, false,
                            entry2.coverPath, entry2.subtitle, false);

                }

                // A recycled row may have had its right cell hidden, so visibility is restored
                // before reuse.
                if (rightView.getVisibility() != View.VISIBLE) {
                    rightView.setVisibility(View.VISIBLE);
                }

            } else {

                rightView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type is passed where inflateHolder expects a position; it is ignored there.
            return inflateHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // One row per left entry; right entries are paired by index and never exceed this
            // count.
            return leftEntries.size();
        }


        /**
         * Opens the popup menu for the entry at index in the left or right list. The entry is
         * attached as the binder's tag and read back when an item is picked.
         */
        public void showMenu(View anchor, boolean left, final int index) {

            int menuId = -1;

            final TrackInfo track = left ? leftEntries.get(index) : rightEntries.get(index);

            // Maps the entry type to a menu id; any type not listed here, such as 7 or 8, passes
            // -1 to buildMenu.
            switch (track.type) {

                case 0:
                    menuId = 9;
                    break;
                case 1:
                    menuId = 10;
                    break;
                case 2:
                    menuId = 11;
                    break;
                case 3:
                    menuId = 12;
                    break;
                case 4:
                    menuId = 13;
                    break;
                case 5:
                    menuId = 14;
                    break;
                case 6:
                    menuId = 16;
                    break;
                case 9:
                    menuId = 15;
                    break;
            }

            showPopupMenu(anchor, Globals.MenuBuilder
                    .buildMenu(menuId), new ItemBinder() {

                @Override
                public void onItemSelected(View anchorView, int menuItemId, int itemIndex, String itemText) {

                    // This is the track given to setTag below, not the outer local, so the handler
                    // works from the tag alone.
                    TrackInfo clickedTrack = (TrackInfo) tag;

                    ArrayList<Integer> trackIds = new ArrayList<Integer>();
                    Cursor cursor = null;
                    String where = null;
                    String order = null;

                    // Builds the audio-table filter and sort order for group types 0 to 4. Type 6
                    // is a single track, so its own id is the whole list. Types 5 and 9 query
                    // elsewhere and need no where clause.
                    switch (clickedTrack.type) {
                        case 0:

                            where = "album_id=" + clickedTrack.id;
                            order = "track";

                            break;
                        case 1:
                            where = "artist_id=" + clickedTrack.id;
                            order = "artist collate nocase";

                            break;
                        case 2:
                            where = "folder_id=" + clickedTrack.id;
                            order = "folder collate nocase";

                            break;
                        case 3:
                            where = "composer_id=" + clickedTrack.id;
                            order = "composer collate nocase";

                            break;
                        case 4:
                            where = "genre_id=" + clickedTrack.id;
                            order = "genre collate nocase";

                            break;

                        case 6:

                            trackIds.add(clickedTrack.id);
                            break;

                    }

                    // Collect the ids of all tracks belonging to the clicked entry
                    switch (clickedTrack.type) {

                        case 9:
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            try {
                                SQLiteDatabase db = Globals.databaseHelper.getDatabase(false);

                                String[] cols = new String[]{"_id"};

                                // Type 9 has no where clause, so its ids come from queryTracksById
                                // instead of the audio table.
                                if (clickedTrack.type != 9) {
                                    cursor = db.query("audio", cols, where, null, null, null, order);
                                } else {

                                    cursor = queryTracksById(clickedTrack.id, cols);

                                }

                                // On an empty result or any exception, trackIds stays empty or
                                // partly filled and the chosen action still runs with it.
                                if (cursor != null && cursor.getCount() > 0) {

                                    cursor.moveToFirst();

                                    for (int i = 0; i < cursor.getCount(); i++) {
                                        trackIds.add(cursor.getInt(0));
                                        cursor.moveToNext();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null && !cursor.isClosed())
                                    cursor.close();
                            }
                            break;
                        case 5:
                            try {

                                where = "playlist_id=" + clickedTrack.id;
                                // Playlist members come from playlists_map in play_order, so
                                // actions keep the playlist's own order.
                                cursor = Globals.databaseHelper.getDatabase(false).query("playlists_map", new String[]{"audio_id"}, where, null, null, null, "play_order");

                                if (cursor != null && cursor.getCount() > 0) {

                                    cursor.moveToFirst();

                                    for (int i = 0; i < cursor.getCount(); i++) {
                                        trackIds.add(cursor.getInt(0));
                                        cursor.moveToNext();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null && !cursor.isClosed())
                                    cursor.close();
                            }
                            break;
                    }

                    // Items that navigate call tryShowAd themselves before switching screens and
                    // clear this flag, so the ad call at the end runs at most once per selection.
                    boolean closeMenu2 = true;

                    switch (menuItemId) {

                        case -33030133:
                            Globals.Actions.sendActionWithIds(Globals.Actions.PLAY_PAUSE_CURRENT,
                                    true, trackIds);
                            break;
                        case -33030116:
                            Globals.shuffleLists(trackIds);
                            Globals.Actions.sendActionWithIds(Globals.Actions.PLAY_PAUSE_CURRENT,
                                    true, trackIds);
                            break;
                        case -33030111:
                            tryShowAd();
                            closeMenu2 = false;

                            showItemView(clickedTrack.id, 1);

                            break;
                        case -33030053:
                            tryShowAd();
                            closeMenu2 = false;

                            showItemView(clickedTrack.id, 0);

                            break;
                        case -33030052:
                            tryShowAd();
                            closeMenu2 = false;

                            filterId = clickedTrack.id;
                            filterType = clickedTrack.type;
                            showTab(8);

                            break;
                        case -33030044:
                            tryShowAd();
                            closeMenu2 = false;

                            showItemView(clickedTrack.id, 2);

                            break;
                        case R.string.share:
                            new Globals.ShareHelper().shareTrackIds(instance, trackIds);
                            break;
                        case R.string.load:
                            Globals.Actions.sendActionWithIds(Globals.Actions.LOAD,
                                    true, trackIds);
                            break;
                        case R.string.play:
                            Globals.Actions.sendActionWithIds(Globals.Actions.PLAY,
                                    true, trackIds);
                            break;
                        case R.string.playnext:
                            Globals.Actions.sendActionWithIds(Globals.Actions.PLAY_NEXT,
                                    true, trackIds);
                            break;
                        case R.string.shuffle:
                            Globals.shuffleLists(trackIds);
                            Globals.Actions.sendActionWithIds(Globals.Actions.PLAY,
                                    true, trackIds);
                            break;

                        case R.string.addtoqueue:
                            Globals.Actions.sendActionWithIds(Globals.Actions.ADD_TO_QUEUE,
                                    true, trackIds);
                            break;
                        case R.string.addtoplaylist:

                            // When a playlist submenu is shown, the trailing ad call is skipped.
                            if (showPlaylistMenu(anchorView, trackIds))
                                closeMenu2 = false;

                            break;
                        case R.string.edittags:


                            break;
                        case R.string.viewdetails:
                            tryShowAd();
                            closeMenu2 = false;

                            showDetails(clickedTrack.id);

                            break;
                        case R.string.useasringtone:

                            setRingtone(clickedTrack.id);

                            break;
                        case R.string.delete:

                            // Deletion only acts when the current library type is 5; otherwise
                            // this item does nothing.
                            if (Globals.bpmType == 5) {

                                Cursor playlistCursor = null;
                                try {
                                    SQLiteDatabase db = Globals.databaseHelper.getDatabase(true);

                                    String playlistName = null;

                                    // The playlist name must be read before the local rows are
                                    // deleted, because the matching MediaStore playlist is found
                                    // by name, not by id.
                                    playlistCursor = db.query("playlists", new String[]{"playlist"}, "playlist_id=" + clickedTrack.id, null, null, null, null);

                                    // If no row matches, getString throws and the catch below
                                    // silently skips the rest, so nothing is deleted.
                                    playlistCursor.moveToFirst();
                                    playlistName = playlistCursor.getString(0);
                                    playlistCursor.close();

                                    // The membership rows go first, then the playlist row itself.
                                    db.delete("playlists_map", "playlist_id=" + clickedTrack.id, null);
                                    db.delete("playlists", "playlist_id=" + clickedTrack.id, null);

                                    playlistCursor = getContentResolver()
                                            .query(
                                                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                                                    new String[]{
                                                            MediaStore.Audio.Playlists._ID,
                                                            MediaStore.Audio.Playlists.NAME}, MediaStore.Audio.Playlists.NAME + "=?", new String[]{playlistName}, null);

                                    // If no MediaStore playlist has this name, only the local
                                    // tables are changed.
                                    if (playlistCursor.getCount() > 0) {
                                        playlistCursor.moveToFirst();
                                        int playlistId = playlistCursor.getInt(playlistCursor.getColumnIndex(MediaStore.Audio.Playlists._ID));

                                        Uri uri = MediaStore.Audio.Playlists.Members
                                                .getContentUri("external", playlistId);

                                        // The MediaStore members are removed before the playlist
                                        // entry itself, mirroring the local order above.
                                        getContentResolver().delete(uri, null, null);
                                        getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "_id=" + playlistId, null);
                                    }

                                    // Reloads the current library type so the deleted playlist
                                    // leaves the grid.
                                    instance.loadLibraryItems(Globals.bpmType);

                                } catch (Exception e) {
                                } finally {
                                    if (playlistCursor != null && !playlistCursor.isClosed())
                                        playlistCursor.close();
                                }

                            }

                            break;

                        case R.string.search:

                            tryShowAd();
                            closeMenu2 = false;

                            // The query must be set before the tab switch so the search tab can
                            // read it when it opens.
                            searchQuery = clickedTrack.subtitle;

                            Globals.setBpmType(7);
                            showTab(Globals.bpmType);

                            break;
                    }

                    if (closeMenu2)
                        tryShowAd();
                }
            }
                    .setTag(track), true);
        }

        Context context;

        ArrayList<TrackInfo> leftEntries;
        ArrayList<TrackInfo> rightEntries;
        AndroidLauncher owner;
    }

    /**
     * Holds the two-cell row so binding needs no view lookups.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(MenuRowView view) {
            super(view);
            this.view = view;
        }

        public MenuRowView view;

    }


    /**
     * One grid entry. Type codes used here are 0 to 6 and 9. id is the database key for that type.
     * enabled selects the text-only cell.
     */
    public static class TrackInfo {

        int type;
        String coverPath;
        String subtitle;
        int id;
        boolean enabled = false;
        boolean playing = false;
        String artist;
        boolean hidden = false;
    }

    /**
     * Menu item callback. tag carries the entry the menu was opened for; setTag returns this so it
     * can be chained at creation.
     */
    abstract class ItemBinder {
        public abstract void onItemSelected(View paramView, int paramInt1,
                                            int paramInt2, String paramString);


        public ItemBinder setTag(Object tag) {
            this.tag = tag;

            return this;
        }

        Object tag;
    }


    /**
     * One adapter row. The orientation is vertical, so the left cell sits above the right cell,
     * each countEleventh wide and countThird tall.
     */
    public class MenuRowView extends LinearLayout {


        /**
         * One entry's view: a centered cover between two edge images, plus a bottom label row that
         * opens the entry menu.
         */
        class CellView extends SelectableLayout {


            SelectableLayout selfCell;
            public CellView(Context context, ViewBackground backgroundDrawable, ViewBackground selectedBackgroundDrawable) {
                super(context, backgroundDrawable, selectedBackgroundDrawable);

                this.context = context;

                this.selfCell = this;

                this.setPadding(countFourth, countFourth, countFourth, countFourth);

                contentLayout = new RelativeLayout(context);

                RelativeLayout.LayoutParams relativeId = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                this.addView(contentLayout, relativeId);

                edgeLeft = new ImageView(context);
                edgeLeft.setImageBitmap(bitmapDd);

                RelativeLayout.LayoutParams id1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                coverImage = new RecyclingImageView(context);
                coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams id2 = new RelativeLayout.LayoutParams(countSecond, countSecond);
                id2.addRule(RelativeLayout.CENTER_IN_PARENT);

                edgeRight = new ImageView(context);
                edgeRight.setImageBitmap(bitmapDc);

                RelativeLayout.LayoutParams id3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                contentLayout.addView(edgeLeft, id1);
                contentLayout.addView(coverImage, id2);
                contentLayout.addView(edgeRight, id3);

                labelRow = new SelectableLayout(context, buttonTop, buttonMiddle);
                labelRow.setPadding(countSeventh, 0, 0, 0);

                RelativeLayout.LayoutParams id4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, countSixth);
                id4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                this.addView(labelRow, id4);

                titleText = new ColorToggleTextView(context, countNinth, countTenth);


                Globals.setTextEllipsis(titleText, boldText);
                titleText.setHorizontalFadingEdgeEnabled(true);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (itemBotTextSize));
                // Right padding equal to the arrow width keeps the title text from running under
                // the arrow aligned to the right edge.
                titleText.setPadding(0, 0, arrowBitmap2.getWidth(), 0);

                stateView = new PressableImageView(context, arrowBitmap2, arrowBitmapPressed);

                RelativeLayout.LayoutParams labelLayout1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                labelLayout1.addRule(RelativeLayout.CENTER_VERTICAL);


                RelativeLayout.LayoutParams labelLayout2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                labelLayout2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                labelLayout2.addRule(RelativeLayout.CENTER_VERTICAL);

                labelRow.addView(titleText, labelLayout1);
                labelRow.addView(stateView, labelLayout2);


                // Taps on the cell body play the entry; taps on the label row are handled
                // separately below and open the menu.
                setOnTouchListener(touchListener);

                labelRow.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Returning true consumes every event, so ACTION_UP always reaches this
                        // listener after ACTION_DOWN.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:

                                // No break: after opening the menu, control falls into the
                                // ACTION_CANCEL branch to clear the pressed state.
                                itemAdapter.showMenu(v, current, index);

                            case MotionEvent.ACTION_CANCEL:

                                labelRow.setPressed(false);
                                titleText.setPressed(false);
                                stateView.setPressed(false);

                                // The same left inset is applied in both pressed and released
                                // states.
                                labelRow.setPadding(countSeventh, 0, 0, 0);

                                break;

                            case MotionEvent.ACTION_DOWN:

                                labelRow.setPressed(true);
                                titleText.setPressed(true);
                                stateView.setPressed(true);

                                labelRow.setPadding(countSeventh, 0, 0, 0);

                                break;
                        }

                        return true;
                    }

                });

            }

            /**
             * Binds one entry. current is true for the left list and i is the index in that list;
             * both are kept for the touch handlers. When showLoading is true, only albumName is
             * shown as centered text and the cover and label row are hidden.
             */
            public void bindEntry(int i, boolean current, String fileName, String albumName, boolean showLoading) {
                this.index = i;
                this.current = current;

                // The default cover is shared by every cell, so it must never be recycled; only a
                // bitmap decoded for this cell is freed. With no bitmap set, equals is false and
                // recycleBitmap does nothing.
                if (!Globals.getDefaultCover().equals(coverImage.bitmap)) {
                    coverImage.recycleBitmap();
                }

                if (!showLoading) {

                    boolean customArt = false;

                    if (new File(fileName).exists()) {
                        // Decode options come from BitmapSource for the countSecond by countSecond
                        // cover slot.
                        BitmapFactory.Options options = new BitmapSource(fileName, countSecond, countSecond).options;
                        Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);

                        if (bitmap != null) {
                            customArt = true;
                            coverImage.setImageBitmap(bitmap);
                        }
                    }

                    // A missing file or a failed decode falls back to the shared default cover.
                    if (!customArt) {

                        coverImage.setImageBitmap(Globals.getDefaultCover());
                    }

                    titleText.setText(albumName);

                    if (searchText != null) {
                        searchText.setVisibility(View.GONE);
                    }

                    contentLayout.setVisibility(View.VISIBLE);
                    labelRow.setVisibility(View.VISIBLE);

                } else {
                    // Dropping the cover here means a later bind will not try to recycle a bitmap
                    // that was already freed.
                    coverImage.setImageBitmap(null);


                    // The text view is created once per cell on first use and reused on later
                    // binds.
                    if (searchText == null) {

                        float textSize = Globals.audioSettings.getDimension("bl_searchviewtextsize", true) * Globals.masterVolume;
                        int color = Globals.audioSettings.getColor("bl_searchviewtextcolor");

                        searchText = new TextView(context);
                        searchText.setTextColor(color);
                        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        searchText.setSingleLine(true);

                        RelativeLayout.LayoutParams textId = new RelativeLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        textId.addRule(RelativeLayout.CENTER_IN_PARENT);

                        this.addView(searchText, textId);

                    }

                    searchText.setVisibility(View.VISIBLE);

                    searchText.setText(albumName);

                    contentLayout.setVisibility(View.GONE);
                    labelRow.setVisibility(View.GONE);
                }
            }

            TextView searchText;
            Context context;
            ColorToggleTextView titleText;
            RecyclingImageView coverImage;
            PressableImageView stateView;
            ImageView edgeLeft;
            ImageView edgeRight;
            RelativeLayout contentLayout;
            int index;
            boolean current = true;
            SelectableLayout labelRow;

            OnTouchListener touchListener = new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {

                        // The ACTION_UP branch has no break, so after starting playback it also
                        // runs ACTION_CANCEL and clears the pressed state.
                        case MotionEvent.ACTION_UP:

                            itemAdapter.playEntry(current, index);

                        case MotionEvent.ACTION_CANCEL:

                            selfCell.setPressed(false);
                            break;
                        case MotionEvent.ACTION_DOWN:

                            selfCell.setPressed(true);
                            break;
                    }

                    return true;

                }
            };

        }

        public MenuRowView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.TOP);

            leftCell = new CellView(context, buttonBottom, buttonFooter);
            rightCell = new CellView(context, buttonBottom, buttonFooter);

            LinearLayout.LayoutParams id1 = new LinearLayout.LayoutParams(countEleventh, countThird);
            LinearLayout.LayoutParams id2 = new LinearLayout.LayoutParams(countEleventh, countThird);

            addView(leftCell, id1);
            addView(rightCell, id2);

            // Row height is countFifth minus countFourth, independent of the two cells' countThird
            // heights.
            setLayoutParams(new RecyclerView.LayoutParams(countEleventh, countFifth - countFourth));
        }

        public CellView leftCell;
        public CellView rightCell;
    }

    /**
     * ImageView that remembers the last bitmap passed to setImageBitmap so the caller can recycle
     * it. Images set by other means are not tracked.
     */
    public class RecyclingImageView extends ImageView {

        public RecyclingImageView(Context context) {
            super(context);
        }

        /**
         * Recycles and forgets the tracked bitmap. The caller must make sure no other view still
         * shows it.
         */
        public void recycleBitmap() {
            if (bitmap != null) bitmap.recycle();

            bitmap = null;
        }

        public Bitmap bitmap;

        @Override
        public void setImageBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            super.setImageBitmap(bitmap);
        }
    }
}
