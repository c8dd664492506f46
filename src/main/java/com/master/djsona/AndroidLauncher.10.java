package com.master.djsona;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.badlogic.gdx.backends.android.AndroidApplication;
import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements Callbacks {
	boolean enabled = true;

	/**
	 * position holds the row's play_order from the deck table, not its index in the list.
	 */
	public static class Track {
		int position;
		int id;
		String album;
		String title;
		// album and artist joined with " - "
		String artist;
		int rating;
		boolean selected = false;
		boolean visible = false;
	}

	public static class TrackInfo {
		int id;
		String title;
		String subtitle;
		String artist;
		int type;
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


    private void loadPlaylist(boolean playlist1) {
        ArrayList<Track> tracks = new ArrayList<Track>();
        Track track;
        int pos = -1;
        if(playlist1) {
            int trackId = -1;
            try {
                // If the player or deck cannot be read, trackId stays -1, and only a row whose
                // play_order is -1 could match it.
                trackId = AppState.player.deck1.playOrder;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Cursor cursor = null;
            try {
                // Joins the deck table to audio on audio_id and sorts by play_order, so list index
                // i follows play order.
                cursor = AppState.dbHelper.getDatabase(false).query("deck1,audio", new String[]{"play_order", "_id", "rating", "title", "album", "artist"}, "deck1.audio_id=audio._id", null, null, null, "play_order");
                // An empty result leaves tracks empty. The finally block below still hands that
                // empty list to the adapter, which clears the list view.
                if (cursor != null && cursor.getCount() > 0) {
                    int playOrderColumn = cursor.getColumnIndex("play_order");
                    int idColumn = cursor.getColumnIndex("_id");
                    int ratingColumn = cursor.getColumnIndex("rating");
                    int titleColumn = cursor.getColumnIndex("title");
                    int albumColumn = cursor.getColumnIndex("album");
                    int artistColumn = cursor.getColumnIndex("artist");
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        track = new Track();
                        track.position = cursor.getInt(playOrderColumn);
                        track.id = cursor.getInt(idColumn);
                        track.rating = cursor.getInt(ratingColumn);
                        track.title = cursor.getString(titleColumn);
                        track.album = cursor.getString(albumColumn);
                        track.artist = track.album + " - " + cursor.getString(artistColumn);
                        tracks.add(track);
                        cursor.moveToNext();
                        // The match is checked after moveToNext, so i is still this row's index.
                        // If no play_order matches, pos stays -1 and no scroll happens. If
                        // play_order values repeat, the last matching row wins.
                        if(trackId==track.position) {
                            pos = i;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // This runs even when the query throws, so the adapter always gets whatever rows
                // were read before the failure. That may be a partial list, or an empty one.
                if(cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                // The adapter is created and attached only once. Later loads reuse it and only
                // replace its songs.
                if(leftAdapter==null) {
                    leftAdapter = new SongAdapter2();
                    deck1List.setAdapter(leftAdapter);
                }
                leftAdapter.mode = 0;
                leftAdapter.setSongs(tracks, 1);
                leftAdapter.notifyDataSetChanged();
                if(pos!=-1) {
                    // Scrolls by whole rows and assumes every row has the same height. For
                    // example, pos 3 with a 48 px row height scrolls to 144 px.
                    deck1List.scrollToPixel(pos * deck1List.getItemHeight());
                }
            }
        } else {
            int trackId = -1;
            try {
                trackId = AppState.player.deck2.playOrder;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Cursor cursor = null;
            try {
                cursor = AppState.dbHelper.getDatabase(false).query("deck2,audio", new String[]{"play_order", "_id", "rating", "title", "album", "artist"}, "deck2.audio_id=audio._id", null, null, null, "play_order");
                if (cursor != null && cursor.getCount() > 0) {
                    int playOrderColumn = cursor.getColumnIndex("play_order");
                    int idColumn = cursor.getColumnIndex("_id");
                    int ratingColumn = cursor.getColumnIndex("rating");
                    int titleColumn = cursor.getColumnIndex("title");
                    int albumColumn = cursor.getColumnIndex("album");
                    int artistColumn = cursor.getColumnIndex("artist");
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        track = new Track();
                        track.position = cursor.getInt(playOrderColumn);
                        track.id = cursor.getInt(idColumn);
                        track.rating = cursor.getInt(ratingColumn);
                        track.title = cursor.getString(titleColumn);
                        track.album = cursor.getString(albumColumn);
                        track.artist = track.album + " - " + cursor.getString(artistColumn);
                        tracks.add(track);
                        cursor.moveToNext();
                        if(trackId==track.position) {
                            pos = i;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if(cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if(rightAdapter==null) {
                    rightAdapter = new SongAdapter2();
                    deck2List.setAdapter(rightAdapter);
                }
                rightAdapter.mode = 0;
                rightAdapter.setSongs(tracks, 2);
                rightAdapter.notifyDataSetChanged();
                if(pos!=-1) {
                    deck2List.scrollToPixel(pos * deck2List.getItemHeight());
                }
            }
        }
    }


    private void selectDeck(int deck) {
        // The choice is written to prefs under "ds" only when it changes. commit writes it
        // synchronously.
        if(AppState.deckMode!=deck) {
            AppState.deckMode = deck;
            SharedPreferences.Editor editor = AppState.prefs.edit();
            editor.putInt("ds", deck);
            editor.commit();
        }
        // This runs even when the mode is unchanged, so the touch handlers can call it with the
        // current mode to reset the pressed states. A mode outside 0 to 2 leaves all three buttons
        // as they are.
        switch (AppState.deckMode) {
            case 0:
                buttonLeft.setPressed(true);
                buttonRight.setPressed(false);
                buttonCenter.setPressed(false);
                break;
            case 1:
                buttonLeft.setPressed(false);
                buttonRight.setPressed(true);
                buttonCenter.setPressed(false);
                break;
            case 2:
                buttonLeft.setPressed(false);
                buttonRight.setPressed(false);
                buttonCenter.setPressed(true);
                break;
        }
    }

    RelativeLayout layoutFirst;
    RelativeLayout layoutSecond;
    DeckPanel buttonLeft;
    DeckPanel buttonRight;
    DeckPanel buttonCenter;
    int gap;
    int indexSecond;

    ItemHeightListView deck1List;
    ItemHeightListView deck2List;
    SongAdapter2 leftAdapter;
    SongAdapter2 rightAdapter;
    LinearLayout buttonColumn;

    private void showPopup(int xLeft, int yBottom, int width) {
        // The panel and its listeners are built only on the first call. Later calls only refresh
        // the highlights and move the panel.
        if(layoutFirst==null) {
            layoutFirst = new RelativeLayout(AndroidLauncher.this);
            layoutSecond = new RelativeLayout(AndroidLauncher.this);
            buttonColumn = new LinearLayout(AndroidLauncher.this);
            buttonColumn.setOrientation(LinearLayout.VERTICAL);
            AppState.skin.getStyle("ds_bg").applyTo(layoutSecond);
            gap = AppState.skin.getDimension("ds_gap", true);
            indexSecond = AppState.skin.getDimension("ds_padding", true);
            buttonColumn.setPadding(indexSecond, indexSecond, indexSecond, indexSecond);
            layoutSecond.setPadding(indexSecond, indexSecond, indexSecond, indexSecond);
            buttonLeft = new DeckPanel(AndroidLauncher.this, AppState.skin.getImage("ds_deck12", true), AppState.skin.getImage("ds_deck12h", true));
            buttonRight = new DeckPanel(AndroidLauncher.this, AppState.skin.getImage("ds_deck1", true), AppState.skin.getImage("ds_deck1h", true));
            buttonCenter = new DeckPanel(AndroidLauncher.this, AppState.skin.getImage("ds_deck2", true), AppState.skin.getImage("ds_deck2h", true));
            LinearLayout.LayoutParams layoutParamsV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsV.bottomMargin = indexSecond;
            LinearLayout.LayoutParams layoutParamsV2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsV2.bottomMargin = indexSecond;
            LinearLayout.LayoutParams layoutParamsV3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonColumn.addView(buttonLeft, layoutParamsV);
            buttonColumn.addView(buttonRight, layoutParamsV2);
            buttonColumn.addView(buttonCenter, layoutParamsV3);
            // These settings let the buttons draw outside the column's bounds and padding.
            buttonColumn.setClipToPadding(false);
            buttonColumn.setClipChildren(false);
            RelativeLayout.LayoutParams p;

            p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The background layout is added first, so it is drawn beneath the button column.
            // MATCH_PARENT makes it fill the panel.
            layoutFirst.addView(layoutSecond, p);

            p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutFirst.addView(buttonColumn, p);

            // The width is one label plus padding on both sides. The height is three labels plus
            // four padding steps: top padding, two bottom margins and bottom padding. With a
            // 100x40 label and padding 8, the panel is 116 by 152.
            int width_ = buttonLeft.labelView.getWidth() + indexSecond + indexSecond;
            int height_ = (buttonLeft.labelView.getHeight()) * 3 + indexSecond * 4;
            p = new RelativeLayout.LayoutParams(width_, height_);

            rootLayout.addView(layoutFirst, p);
            layoutFirst.setClipChildren(false);
            layoutFirst.setClipToPadding(false);
            layoutFirst.setVisibility(View.INVISIBLE);
            buttonLeft.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            buttonLeft.setPressed(true);
                            break;
                        // When the tap is not allowed, this case falls through to ACTION_CANCEL.
                        // That restores the highlights of the current mode and undoes the press
                        // shown on ACTION_DOWN.
                        case MotionEvent.ACTION_UP:
                            if(AppState.isTapAllowed(view, event)) {
                                selectDeck(0);
                                break;
                            }
                        case MotionEvent.ACTION_CANCEL:
                            selectDeck(AppState.deckMode);
                            break;
                    }
                    // Returning true consumes ACTION_DOWN, so this view keeps receiving the UP or
                    // CANCEL for the same gesture.
                    return true;
                }
            });
            buttonRight.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            buttonRight.setPressed(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            if(AppState.isTapAllowed(view, event)) {
                                selectDeck(1);
                                break;
                            }
                        case MotionEvent.ACTION_CANCEL:
                            selectDeck(AppState.deckMode);
                            break;
                    }
                    return true;
                }
            });
            buttonCenter.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            buttonCenter.setPressed(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            if(AppState.isTapAllowed(view, event)) {
                                selectDeck(2);
                                break;
                            }
                        case MotionEvent.ACTION_CANCEL:
                            selectDeck(AppState.deckMode);
                            break;
                    }
                    return true;
                }
            });


        }
        switch (AppState.deckMode) {
            case 0:
                buttonLeft.setPressed(true);
                buttonRight.setPressed(false);
                buttonCenter.setPressed(false);
                break;
            case 1:
                buttonLeft.setPressed(false);
                buttonRight.setPressed(true);
                buttonCenter.setPressed(false);
                break;
            case 2:
                buttonLeft.setPressed(false);
                buttonRight.setPressed(false);
                buttonCenter.setPressed(true);
                break;
        }
        // Raises the panel above the other children of rootLayout.
        layoutFirst.bringToFront();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutFirst.getLayoutParams();
        // place the panel left of the anchor, or right of it when there is no room
        if (xLeft - lp.width - gap < 0) {
            // For example, with xLeft 50, a panel width of 116 and a gap of 10, 50 - 116 - 10 < 0.
            // The panel then starts at 50 + width + 10, past the anchor's right edge.
            xLeft = xLeft + width + gap;
        } else {
            xLeft = xLeft - lp.width - gap;
        }
        // keep the panel inside the screen height
        if (yBottom + lp.height > AppState.screenHeight) {
            yBottom = AppState.screenHeight - lp.height;
        }
        positionPanel(xLeft, yBottom, true);
    }


    RelativeLayout rootLayout;
    RelativeLayout drawerLayout;

    RelativeLayout actionBar;
    LinearLayout bottomBar;
    TextView titleText;
    LinearLayout contentLayout2;

    abstract class Task {
        Object tag;
        public abstract void execute();
        public abstract void cancel();
        /**
         * Returns this so a call can be chained right after construction.
         */
        public Task setData(Object object) {
            this.tag = object;
            return this;
        }
    }


}
