package com.master.djsona;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.File;
import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements LauncherCallbacks {

    LinearLayout adContainer2;
    LinearLayout contentLayout2;
    Bitmap placeholderBitmap;
    boolean active2 = true;

    int itemHeight, animationDuration = 300;
    String searchQuery;

    Bitmap iconBitmap;

    DeckAdapter adapter;
    int selectedIndex, counterThird;

    RelativeLayout headerLayout, footerLayout, actionBar, panelLayout;
    TextView titleText, subtitleText;

    public static AndroidLauncher instance;
    int btnPadding, deckIndex;

    ImageView[] iconViews = new ImageView[5];
    ArrayList<BackHandler> backHandlers;


    class DeckAdapter extends BaseAdapter implements ListCallbacks {
        int playlistId, viewMode = 0, layoutStyle = 0;
        String lastPath = null;
        Bitmap defaultThumb = null;
        public ArrayList<Track> tracks = new ArrayList<>();
        boolean selectionMode = false, editing = false;
        BackHandler backHandler;

        /**
         * Ids follow the current list order.
         */
        public ArrayList<Integer> getTrackIds() {
            ArrayList<Integer> ids = new ArrayList<>();
            for (Track track : tracks) {
                ids.add(track.id);
            }
            return ids;
        }

        /**
         * Replaces the list reference without notifying observers.
         */
        public void setTracks(ArrayList<Track> tk) {
            tracks = tk;
        }

        @Override
        public int getCount() {
            return tracks.size();
        }

        /**
         * Returns the position itself, not a Track; callers read tracks directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            SongRowView rowView;

            // Recycled views are cast without a check, so this list must only hold SongRowView
            // rows.
            if (itemView == null)
                rowView = new SongRowView(AppConfig.appContext, this);
            else rowView = (SongRowView)itemView;

            boolean last = position == tracks.size()-1;
            Track track = tracks.get(position);

            rowView.bindItem(position, viewMode, track.title, track.artist, last, track.selected);
            // Height is applied on every bind, so a changed itemHeight takes effect as rows are
            // rebound.
            rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));

            return rowView;
        }

        @Override
        public int getRating(int position) {
            Track track = tracks.get(position);
            return track.rating;
        }

        /**
         * Stores the rating in the audio row of the track. The in-memory rating changes only if
         * the update did not throw; any failure is printed and ignored.
         */
        @Override
        public void moveItem(int position, int rating) {
            Track track = tracks.get(position);
            int trackId = track.id;
            try {
                SQLiteDatabase sqldb = AppConfig.databaseHelper.getDatabase(true);
                ContentValues cv = new ContentValues();
                cv.put("rating", rating);
                sqldb.update("audio", cv, "_id=" + trackId, null);
                track.rating = rating;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setActive(boolean active) {
            selectionMode = active;
        }

        @Override
        public boolean isBusy() {
            return selectionMode;
        }

        /**
         * Entering edit mode shows the action bar and pushes the back handler. Leaving it clears
         * every selection and hides the bar, but does not pop the handler.
         */
        @Override
        public void setDragEnabled(boolean enable) {
            // Created once and reused, so the same instance can later be removed from
            // backHandlers. Pressing back leaves edit mode and reports the event as handled.
            if (backHandler == null) {
                backHandler = new BackHandler() {
                    @Override
                    public boolean handle() {
                        setDragEnabled(false);
                        return true;
                    }
                };
            }

            editing = enable;
            if (editing == false) {
                for (Track track : tracks) track.selected = false;
                notifyDataSetChanged();
                actionBar.setVisibility(View.GONE);
            } else {
                actionBar.setVisibility(View.VISIBLE);
                for (ImageView view : iconViews) {
                    view.setImageBitmap(iconBitmap);
                }
                // Initial count; refresh replaces it with the real number of selected tracks.
                subtitleText.setText("1");
                // The handler is added on every enable, so enabling twice puts it in the list
                // twice.
                backHandlers.add(backHandler);
            }
        }

        @Override
        public boolean hasSelection() {
            return editing;
        }

        /**
         * Recounts the selected tracks while editing. When the count reaches zero, the back
         * handler is popped here, because setDragEnabled(false) does not pop it, and then edit
         * mode is left.
         */
        @Override
        public void refresh() {
            if (editing) {
                int itemCount = 0;
                for (Track track : tracks) if (track.selected) itemCount++;
                if (itemCount == 0) {
                    backHandlers.remove(backHandler);
                    setDragEnabled(false);
                } else subtitleText.setText(itemCount + "");
            }
        }

        @Override
        public boolean isItemVisible(int position) {
            // Positions past the end report false instead of throwing.
            return position < tracks.size() ? tracks.get(position).selected : false;
        }

        @Override
        public void setRowChecked(int position, boolean ischecked) {
            // Invalid positions are ignored silently.
            try { tracks.get(position).selected = ischecked; } catch (Exception e) {}
        }

        /**
         * Plays the single track at this position; an invalid position does nothing.
         */
        @Override
        public void select(int position) {
            try {
                Track track = tracks.get(position);
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(track.id);
                AppConfig.Actions.sendActionWithIds(AppConfig.Actions.ADD_AND_PLAY, true, ids);
            } catch (Exception e) {}
        }

        @Override
        public int getCount2() {
            return -1;
        }

        /**
         * Opens the single-track menu for a row. The row index travels in the binder's tag because
         * the position argument of onItemSelected is the menu item's position, not the row's.
         */
        @Override
        public void bindView(View view, int position) {
            if (position < tracks.size()) {
                // Menu layout depends on layoutStyle: 5 gives 4, 9 gives 5, and any other value
                // gives 3.
                int menuId = 3;
                if (layoutStyle == 5) menuId = 4;
                else if (layoutStyle == 9) menuId = 5;
                showContextMenu(view, AppConfig.MenuBuilder.buildMenu(menuId), new ItemBinder() {
                    @Override
                    public void onItemSelected(View view, int action, int position, String title) {
                        // Row index captured by setTag(position) when the menu was built; the list
                        // is read again here, so the track is looked up at selection time.
                        final int index = (int)tag;
                        final Track track = DeckAdapter.this.tracks.get(index);
                        final ArrayList<Integer> trackIds = new ArrayList<>();
                        trackIds.add(track.id);

                        // Cases that call tryShowAd themselves leave this false, so one selection
                        // tries to show an ad at most once.
                        boolean registerAd = false;

                        switch (action) {
                            case -33030133:
                                AppConfig.Actions.sendActionWithIds(AppConfig.Actions.ADD_AND_PLAY, true, trackIds);
                                registerAd = true;
                                break;
                            case -33030111: {
                                tryShowAd();
                                showItemMenu(track.id, 1);
                            }
                            break;
                            case -33030053: {
                                tryShowAd();
                                showItemMenu(track.id, 0);
                            }
                            break;
                            case -33030044: {
                                tryShowAd();
                                showItemMenu(track.id, 2);
                            }
                            break;
                            case R.string.playnext:
                                AppConfig.Actions.sendActionWithIds(AppConfig.Actions.PLAY_NEXT, true, trackIds);
                                registerAd = true;
                                break;
                            case R.string.addtoqueue:
                                AppConfig.Actions.sendActionWithIds(AppConfig.Actions.ADD_TO_QUEUE, true, trackIds);
                                registerAd = true;
                                break;
                            // An ad is only tried when showPlaylistMenu returns false; on true no
                            // ad is tried from this selection.
                            case R.string.addtoplaylist: {
                                if (showPlaylistMenu(view, trackIds) == false) registerAd = true;
                            }
                            break;
                            case R.string.useasringtone: {
                                setRingtone(track.id);
                                registerAd = true;
                            }
                            break;
                            // Rewrites the whole playlist: every mapping row for playlistId is
                            // deleted and the remaining ids are inserted again in list order. For
                            // example, removing index 1 from [A, B, C, D] stores [A, C, D].
                            case R.string.removefromplaylist: {
                                tryShowAd();
                                ArrayList<Track> tempTracks = new ArrayList<>();
                                ArrayList<Integer> ids = new ArrayList<>();
                                for (int i = 0; i < DeckAdapter.this.tracks.size(); i++) {
                                    if (i != index) {
                                        Track t = DeckAdapter.this.tracks.get(i);
                                        tempTracks.add(t);
                                        ids.add(t.id);
                                    }
                                }
                                try {
                                    SQLiteDatabase db = AppConfig.databaseHelper.getDatabase(true);
                                    db.delete("playlists_map", "playlist_id=" + playlistId, null);
                                    AppConfig.insertPlaylistTracks(ids, playlistId);
                                    // Positions are renumbered only after both writes return
                                    // without throwing; [A, C, D] gets positions 0, 1, 2. If a
                                    // write throws, the in-memory list is left unchanged.
                                    for (int j = 0; j < tempTracks.size(); j++) tempTracks.get(j).position = j;
                                    DeckAdapter.this.tracks = tempTracks;
                                    DeckAdapter.this.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                            case R.string.share:
                                new AppConfig.ShareHelper().shareTrackIds(AndroidLauncher.instance, trackIds);
                                registerAd = true;
                                break;
                            case R.string.edittags:
                                registerAd = true;
                                break;
                            case R.string.play:
                                AppConfig.Actions.sendActionWithIds(AppConfig.Actions.PLAY, true, trackIds);
                                registerAd = true;
                                break;
                            case R.string.load:
                                AppConfig.Actions.sendActionWithIds(AppConfig.Actions.LOAD, true, trackIds);
                                registerAd = true;
                                break;
                            case R.string.viewdetails: {
                                tryShowAd();
                                showDetails(track.id);
                            }
                            break;
                            case R.string.search: {
                                tryShowAd();
                                // The title is stored as the search text before the tab switch.
                                searchQuery = track.title;
                                AppConfig.setBpmType(7);
                                showTab(AppConfig.bpmType);
                            }
                            break;
                            default:
                                registerAd = true;
                                break;
                        }

                        if (registerAd) tryShowAd();
                    }
                }.setTag(position), true);
            }
        }

        /**
         * Menu for every selected track. The ids are collected when an item is picked, so they
         * reflect the selection at that moment; with nothing selected, an empty list is sent.
         */
        public void showBatchMenu(View view) {
            // Same layoutStyle mapping as the single-track menu: 5 gives 7, 9 gives 8, and any
            // other value gives 6.
            int menuId = 6;
            if (layoutStyle == 5) menuId = 7;
            else if (layoutStyle == 9) menuId = 8;
            showContextMenu(view, AppConfig.MenuBuilder.buildMenu(menuId), new ItemBinder() {
                @Override
                public void onItemSelected(View view, int action, int position, String title) {
                    boolean registerAd = false;

                    ArrayList<Integer> trackIds = new ArrayList<>();
                    for (Track track : DeckAdapter.this.tracks) {
                        if (track.selected) trackIds.add(track.id);
                    }
                    switch (action) {
                        case -33030133:
                            AppConfig.Actions.sendActionWithIds(AppConfig.Actions.ADD_AND_PLAY, true, trackIds);
                            registerAd = true;
                            break;
                        case -33030116:
                            // Shuffles trackIds in place, so the shuffled order is the one sent.
                            AppConfig.shuffleLists(new ArrayList[]{trackIds});
                            AppConfig.Actions.sendActionWithIds(AppConfig.Actions.ADD_AND_PLAY, true, trackIds);
                            registerAd = true;
                            break;
                        case R.string.playnext:
                            AppConfig.Actions.sendActionWithIds(AppConfig.Actions.PLAY_NEXT, true, trackIds);
                            registerAd = true;
                            break;
                        case R.string.addtoqueue:
                            AppConfig.Actions.sendActionWithIds(AppConfig.Actions.ADD_TO_QUEUE, true, trackIds);
                            registerAd = true;
                            break;
                        case R.string.addtoplaylist: {
                            if (showPlaylistMenu(view, trackIds) == false) registerAd = true;
                        }
                        break;
                        case R.string.removefromplaylist: {
                            // Keeps the unselected tracks in their current order, then rewrites
                            // the playlist the same way as the single-track removal.
                            tryShowAd();
                            ArrayList<Track> tempTracks = new ArrayList<>();
                            ArrayList<Integer> ids = new ArrayList<>();
                            for (int i = 0; i < DeckAdapter.this.tracks.size(); i++) {
                                Track track = DeckAdapter.this.tracks.get(i);
                                if (track.selected == false) {
                                    tempTracks.add(track);
                                    ids.add(track.id);
                                }
                            }
                            try {
                                SQLiteDatabase db = AppConfig.databaseHelper.getDatabase(true);
                                db.delete("playlists_map", "playlist_id=" + playlistId, null);
                                AppConfig.insertPlaylistTracks(ids, playlistId);
                                for (int j = 0; j < tempTracks.size(); j++) tempTracks.get(j).position = j;
                                DeckAdapter.this.tracks = tempTracks;
                                DeckAdapter.this.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        case R.string.share:
                            new AppConfig.ShareHelper().shareTrackIds(AndroidLauncher.instance, trackIds);
                            registerAd = true;
                            break;
                        case R.string.edittags:
                            registerAd = true;
                            break;
                        case R.string.shuffle: {
                            AppConfig.shuffleLists(new ArrayList[]{trackIds});
                            AppConfig.Actions.sendActionWithIds(AppConfig.Actions.PLAY, true, trackIds);
                            registerAd = true;
                        }
                        break;
                        case R.string.play:
                            AppConfig.Actions.sendActionWithIds(AppConfig.Actions.PLAY, true, trackIds);
                            registerAd = true;
                            break;
                        default:
                            registerAd = true;
                            break;
                    }

                    if (registerAd) tryShowAd();
                }
            }, true);
        }

        // Stores the first decodable album cover of the tracks on the launcher's adapter.
        public boolean findThumbnail(int thumbSize, int density) {
            for (Track track : tracks) {
                String path = MediaUtils.albumsDir + AppConfig.discFileNameForText(track.album);
                File file = new File(path);
                // Missing cover files are skipped before any decode is tried. If no cover decodes,
                // the method returns false and the earlier lastPath and defaultThumb stay as they
                // were.
                if (file.exists() == false) continue;

                BitmapSource source = new BitmapSource(path, thumbSize, density);
                Bitmap bitmap = BitmapFactory.decodeFile(path, source.options);
                if (bitmap != null) {
                    adapter.lastPath = path;
                    adapter.defaultThumb = bitmap;
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Row model: position is the index within the playlist, and selected marks membership in the
     * edit-mode selection.
     */
    public static class Track {
        int id, position, rating;
        String title, artist, album;
        boolean selected = false, visible = false;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public MenuRowView view;
        public ItemHolder(MenuRowView rowView) {
            super(rowView);
            view = rowView;
        }
    }

    interface ListCallbacks {
        void bindView(View view, int resId);
        void moveItem(int position, int rating);
        int getRating(int position);
        void setActive(boolean active);
        boolean isBusy();
        void select(int rowId);
        void setRowChecked(int id, boolean isChecked);
        void setDragEnabled(boolean enable);
        boolean hasSelection();
        boolean isItemVisible(int id);
        void refresh();
        int getCount2();
    }

    public static class TrackInfo {
        int id, type;
        String title, artist, subtitle;
        boolean enabled = false, playing = false, hidden = false;
    }

    /**
     * Remembers the last bitmap passed to setImageBitmap so recycleBitmap can free it. Images set
     * through other setters are not tracked.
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

        public void recycleBitmap() {
            if (bitmap != null) bitmap.recycle();
            bitmap = null;
        }
    }

    abstract class ItemBinder {
        Object tag;
        /**
         * Returns this so the tag can be set while the anonymous binder is being created.
         */
        public ItemBinder setTag(Object tag) {
            this.tag = tag;
            return this;
        }
        public abstract void onItemSelected(View view, int action, int position, String title);
    }

    abstract class Task {
        Object tag;
        /**
         * Returns this so the data can be attached where the task is created.
         */
        public Task setData(Object object) {
            tag = object;
            return this;
        }
        public abstract void execute();
        public abstract void cancel();
    }
}
