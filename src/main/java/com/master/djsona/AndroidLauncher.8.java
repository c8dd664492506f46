package com.master.djsona;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.badlogic.gdx.backends.android.AndroidApplication;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Activity hosting the two deck lists in a floating panel; both lists share one drag overlay so
 * rows can be dragged within a list or across to the other one.
 */
public class AndroidLauncher extends AndroidApplication implements EventHandler {
	boolean active2 = true, dragging;
	int animationDuration = 300;
	ArrayList<BackAction> backHandlers;
	Bitmap background;
	Bitmap bitmapHeader;
	LinearLayout bottomBar;
	LinearLayout adContainer2;
	LinearLayout bottomPanel;
	LinearLayout contentLayout;
	LinearLayout contentLayout2;
	LinearLayout pLeft, pRight;
	RelativeLayout layoutMenu, layoutGame;
	RelativeLayout rootLayout, drawerLayout, actionBar, bottomPanel2, panelLayout;
	TextView titleText;
	TextView deck2Count;
	TextView subtitleText;
	PressableLinearLayout canvasMain;
	PressableLinearLayout canvasOverlay;
	PressableImageView buttonPlay;
	PressableImageView buttonPause;
	OverlayView dragOverlay;
	EditText inputSecond;
	int itemHeight, dividerHeight, padH, selTextSize;
	ItemHeightListView deck1List, deck2List;
	int deckIndex, selectedIndex;
	ImageView[] deck1Covers = new ImageView[5];
	ImageView[] deck2Covers = new ImageView[5];
	ImageView menuButton;
	SongAdapter2 leftAdapter;
	SongAdapter2 rightAdapter;
	ViewBackground buttonP, buttonQ;
	// sprites
	Bitmap deck1LabelBitmap, deck2LabelBitmap, saveBitmap, savePressedBitmap, sortBitmap, sortPressedBitmap, selectModeBitmap, selectModePressedBitmap, dragModeBitmap, dragModePressedBitmap, scrollThumbBitmap, scrollThumbPressedBitmap, starEmptyBitmap, starHalfBitmap, starFullBitmap, selectAllBitmap, menuBitmap, menuPressedBitmap;
	ViewBackground buttonHint;

	Handler uiHandler = new Handler();
	ImageView[] iconViews = new ImageView[5];
	ArrayList<Track> itemsFirst = new ArrayList<Track>();

	Runnable runnableThird;

	public static class TrackInfo {
		boolean enabled = false;
		int id;
		String title;
		String artist;
		String subtitle;
		int type;
		boolean playing = false;
		boolean hidden = false;

	}

	public class ItemHolder extends RecyclerView.ViewHolder {
		public MenuRowView view;

		public ItemHolder(MenuRowView itemView) {
			super(itemView);
			view = itemView;
		}
	}

	/**
	 * ImageView that remembers the last bitmap given to it so recycleBitmap can free it.
	 */
	public class RecyclingImageView extends ImageView {
		public Bitmap bitmap;

		public RecyclingImageView(Context paramContext) {
			super(paramContext);
		}

		@Override
		public void setImageBitmap(Bitmap bm) {
			this.bitmap = bm;
			super.setImageBitmap(bm);
		}

		/**
		 * After this call the field is null, so a second call does nothing.
		 */
		public void recycleBitmap() {
			if (this.bitmap != null)
				this.bitmap.recycle();
			this.bitmap = null;
		}
	}

	/**
	 * A Track with position -1 and a null title is the drag placeholder row.
	 */
	public static class Track {
		int id;
		int rating;
		String title;
		String album;
		String artist;
		boolean selected = false;
		boolean visible = false;
		int position;
	}

	interface ListCallbacks {
		int getRating(int paramInt);

		void moveItem(int paramInt1, int paramInt2);

		void setRowChecked(int paramInt, boolean paramBoolean);

		void bindView(View paramView, int paramInt);

		void setActive(boolean paramBoolean);

		void setDragEnabled(boolean paramBoolean);

		boolean isBusy();

		boolean isItemVisible(int paramInt);

		void select(int paramInt);

		boolean hasSelection();

		void refresh();

		int getCount2();
	}

	/**
	 * A unit of work handed to runTask. setData returns this so it can be chained.
	 */
	abstract class Task {
		Object tag;

		public abstract void execute();

		public abstract void cancel();

		public Task setData(Object tag0) {
			this.tag = tag0;
			return this;
		}
	}

	/**
	 * Callback for showChoiceMenu. setTag returns this so it can be chained.
	 */
	abstract class ItemBinder {
		Object tag;

		public abstract void onItemSelected(View paramView, int paramInt1, int paramInt2, String text2);

		public ItemBinder setTag(Object tag) {
			this.tag = tag;
			return this;
		}
	}

	/**
	 * Shows the deck panel, building it on the first call only. Each call with true pushes one
	 * more back handler that closes it, and pauses rendering until that handler's animation ends.
	 */
	private void setPanelVisible(final boolean active) {
		// Runs before the build because the bitmaps read below come from it.
		loadAssets();
		if (active) {
			if (bottomPanel == null) {
				// create
				adContainer2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				bottomPanel = new LinearLayout(this);
				bottomPanel.setOrientation(LinearLayout.VERTICAL);
				int fl_padding = DiscDjHelper.audioSettings.getInt("fl_padding", true);
				ViewBackground fl_actionbarbg = DiscDjHelper.audioSettings.getDrawable("fl_outbg");
				fl_actionbarbg.applyTo(adContainer2);
				int p = fl_padding + fl_padding;
				// Panel width is the deck width minus the padding on both sides. Example: 800 with
				// padding 10 gives 780.
				int search = DiscDjHelper.deckWidth - p;
				// Height loses the top padding plus either viewMode and padding, or just padding.
				// Example: deck height 1000, padding 10 and viewMode 100 give 880 when the first
				// branch applies.
				int screenHeight = DiscDjHelper.deckHeight - fl_padding - (!(DiscDjHelper.pitchOffset >= 50.0F) && !DiscDjHelper.isTrialActive() ? DiscDjHelper.viewMode + fl_padding : fl_padding);
				LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(search, screenHeight);

				adContainer2.setPadding(0, fl_padding, 0, 0);
				adContainer2.addView(bottomPanel, panelParams);

				ViewBackground fl_bg = DiscDjHelper.audioSettings.getDrawable("fl_bg");
				fl_bg.applyTo(bottomPanel);

				int fl_topbarheight = DiscDjHelper.audioSettings.getInt("fl_topbarheight", true);
				LinearLayout topbar = new LinearLayout(this);
				topbar.setOrientation(LinearLayout.HORIZONTAL);
				DiscDjHelper.audioSettings.getDrawable("fl_topbarbg").applyTo(topbar);
				LinearLayout.LayoutParams topbarParams = new LinearLayout.LayoutParams(search, fl_topbarheight);
				bottomPanel.addView(topbar, topbarParams);

				RelativeLayout layoutD = new RelativeLayout(this);
				RelativeLayout layoutR = new RelativeLayout(this);
				// The top bar splits into two equal halves, one per deck. Each half has a
				// left-aligned group and a right-aligned group.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(search / 2, -1);
				topbar.addView(layoutD, layoutParams);
				topbar.addView(layoutR, layoutParams);
				LinearLayout llL = new LinearLayout(this);
				LinearLayout llR = new LinearLayout(this);
				LinearLayout llLend = new LinearLayout(this);
				LinearLayout llRend = new LinearLayout(this);
				RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(-2, -2);
				RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(-2, -2);
				RelativeLayout.LayoutParams lparamsEnd = new RelativeLayout.LayoutParams(-2, -2);
				RelativeLayout.LayoutParams rparamsEnd = new RelativeLayout.LayoutParams(-2, -2);

				lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lparamsEnd.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rparamsEnd.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutD.addView(llL, lParams);
				layoutD.addView(llLend, lparamsEnd);
				layoutR.addView(llR, rParams);
				layoutR.addView(llRend, rparamsEnd);

				ImageView imgA = new ImageView(this);
				ImageView imgB = new ImageView(this);
				imgA.setImageBitmap(this.deck1LabelBitmap);
				imgB.setImageBitmap(this.deck2LabelBitmap);
				PressableImageView btnRecPlaylist = new PressableImageView(this, this.saveBitmap, this.savePressedBitmap);
				PressableImageView btnRecPlaylist2 = new PressableImageView(this, btnRecPlaylist.normalBitmap, btnRecPlaylist.pressedBitmap);
				PressableImageView pauseBtn = new PressableImageView(this, this.sortBitmap, this.sortPressedBitmap);
				PressableImageView pauseBtn2 = new PressableImageView(this, pauseBtn.normalBitmap, pauseBtn.pressedBitmap);
				PressableImageView btnAutoPlay = new PressableImageView(this, this.selectModeBitmap, this.selectModePressedBitmap);
				PressableImageView btnAutoPlay2 = new PressableImageView(this, btnAutoPlay.normalBitmap, btnAutoPlay.pressedBitmap);
				PressableImageView btnAutoFill = new PressableImageView(this, this.dragModeBitmap, this.dragModePressedBitmap);
				PressableImageView btnAutoFill2 = new PressableImageView(this, btnAutoFill.normalBitmap, btnAutoFill.pressedBitmap);
				llL.addView(imgA);
				llL.addView(btnRecPlaylist);
				llL.addView(pauseBtn);
				llLend.addView(btnAutoPlay);
				llLend.addView(btnAutoFill);
				llR.addView(imgB);
				llR.addView(btnRecPlaylist2);
				llR.addView(pauseBtn2);
				llRend.addView(btnAutoPlay2);
				llRend.addView(btnAutoFill2);
				// selection bars over the left and right top bars
				this.layoutMenu = new RelativeLayout(this);
				this.layoutGame = new RelativeLayout(this);
				ViewBackground selBarBg = DiscDjHelper.audioSettings.getDrawable("fl_selbarbg");
				selBarBg.applyTo(this.layoutMenu);
				selBarBg.applyTo(this.layoutGame);
				RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(-1, -1);
				// The right margin of one drag-mode button width leaves the last button of each
				// half uncovered.
				menuParams.rightMargin = this.dragModeBitmap.getWidth();
				layoutD.addView(this.layoutMenu, menuParams);
				RelativeLayout.LayoutParams gameParams = new RelativeLayout.LayoutParams(-1, -1);
				gameParams.rightMargin = this.dragModeBitmap.getWidth();
				layoutR.addView(this.layoutGame, gameParams);
				ImageView deleteIcon1 = new ImageView(this);
				deleteIcon1.setImageBitmap(this.selectAllBitmap);
				ImageView deleteIcon2 = new ImageView(this);
				deleteIcon2.setImageBitmap(this.selectAllBitmap);

				this.titleText = new TextView(this);
				this.titleText.setText("0");
				this.deck2Count = new TextView(this);
				this.deck2Count.setText("0");
				int fl_seltextcolor = DiscDjHelper.audioSettings.getColor("fl_seltextcolor");
				this.titleText.setTextColor(fl_seltextcolor);
				this.titleText.setTextSize(0, this.selTextSize * DiscDjHelper.masterVolume);
				this.deck2Count.setTextColor(fl_seltextcolor);
				this.deck2Count.setTextSize(0, this.selTextSize * DiscDjHelper.masterVolume);

				LinearLayout layout1 = new LinearLayout(this);
				layout1.setOrientation(LinearLayout.HORIZONTAL);
				layout1.setGravity(Gravity.CENTER);
				LinearLayout layout2 = new LinearLayout(this);
				layout2.setOrientation(LinearLayout.HORIZONTAL);
				layout2.setGravity(Gravity.CENTER);
				layout1.setPadding(this.padH, 0, this.padH, 0);
				layout2.setPadding(this.padH, 0, this.padH, 0);
				layout1.addView(deleteIcon1);
				layout1.addView(this.titleText);
				layout2.addView(deleteIcon2);
				layout2.addView(this.deck2Count);
				RelativeLayout.LayoutParams titleParams1 = new RelativeLayout.LayoutParams(-2, -1);
				titleParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				this.layoutMenu.addView(layout1, titleParams1);
				RelativeLayout.LayoutParams titleParams2 = new RelativeLayout.LayoutParams(-2, -1);
				titleParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				this.layoutGame.addView(layout2, titleParams2);

				PressableImageView btnFCL = new PressableImageView(this, this.menuBitmap, this.menuPressedBitmap);
				PressableImageView btnFCR = new PressableImageView(this, this.menuBitmap, this.menuPressedBitmap);
				RelativeLayout.LayoutParams lParamsF = new RelativeLayout.LayoutParams(-2, -1);
				lParamsF.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				this.layoutMenu.addView(btnFCL, lParamsF);
				RelativeLayout.LayoutParams rParamsF = new RelativeLayout.LayoutParams(-2, -1);
				rParamsF.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				this.layoutGame.addView(btnFCR, rParamsF);
				// Rating
				int totalWidth = this.starFullBitmap.getWidth() * 6;
				LinearLayout layoutL = new LinearLayout(this);
				LinearLayout layoutRecordingArc = new LinearLayout(this);
				layoutL.setOrientation(LinearLayout.HORIZONTAL);
				layoutL.setGravity(Gravity.CENTER);
				layoutRecordingArc.setOrientation(LinearLayout.HORIZONTAL);
				layoutRecordingArc.setGravity(Gravity.CENTER);
				for (int i = 0; i < deck1Covers.length; i++) {
					this.deck1Covers[i] = new ImageView(this);
					layoutL.addView(deck1Covers[i]);
					this.deck2Covers[i] = new ImageView(this);
					layoutRecordingArc.addView(deck2Covers[i]);
				}
				// The bars start hidden. While shown, they consume every touch so the buttons
				// beneath cannot be pressed through them.
				this.layoutMenu.setVisibility(View.GONE);
				this.layoutGame.setVisibility(View.GONE);
				this.layoutMenu.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						return true;
					}
				});
				this.layoutGame.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						return true;
					}
				});
				RelativeLayout.LayoutParams layoutLParams = new RelativeLayout.LayoutParams(totalWidth, -1);
				layoutLParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				this.layoutMenu.addView(layoutL, layoutLParams);
				RelativeLayout.LayoutParams layoutRecordingParams = new RelativeLayout.LayoutParams(totalWidth, -1);
				layoutRecordingParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				this.layoutGame.addView(layoutRecordingArc, layoutRecordingParams);

				int[] fl_svpadding = DiscDjHelper.audioSettings.getScaledIntArray("fl_svpadding", true);
				int[] fl_scrollbarpadding = DiscDjHelper.audioSettings.getScaledIntArray("fl_scrollbarpadding", true);
				int fl_scrolltrackwidth = DiscDjHelper.audioSettings.getInt("fl_scrolltrackwidth", true);
				// List area height is the panel minus the top bar and the top and bottom scroll
				// padding. Example: 880 - 60 - 10 - 10 gives 800.
				int heightBottomGrid = screenHeight - fl_topbarheight - fl_svpadding[1] - fl_svpadding[3];
				int lpartwidth = search / 2;
				layoutD.setPadding(0, 0, fl_svpadding[3], 0);
				layoutR.setPadding(0, 0, fl_svpadding[3], 0);
				LinearLayout layoutRecording2 = new LinearLayout(this);
				layoutRecording2.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(search, heightBottomGrid);
				layoutParams2.topMargin = fl_svpadding[1];
				layoutParams2.bottomMargin = fl_svpadding[3];
				bottomPanel.addView(layoutRecording2, layoutParams2);
				RelativeLayout layoutRecordingData = new RelativeLayout(this);
				RelativeLayout layoutRecordingScroll = new RelativeLayout(this);
				LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(lpartwidth, -1);
				LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(-1, -1);
				layoutRecording2.addView(layoutRecordingData, lp6);
				layoutRecording2.addView(layoutRecordingScroll, lp7);

				this.deck1List = new ItemHeightListView(this, this.itemHeight);
				this.deck2List = new ItemHeightListView(this, this.itemHeight);
				// Dividers are set only for a positive height. Hint kind 0 gives a solid colour;
				// any other kind uses its drawable.
				if (this.dividerHeight > 0) {
					if (buttonHint.kind == 0) {
						deck1List.setDivider(new ColorDrawable(this.buttonHint.color));
						deck2List.setDivider(new ColorDrawable(this.buttonHint.color));
					} else {
						deck1List.setDivider(this.buttonHint.drawable);
						deck2List.setDivider(this.buttonHint.drawable);
					}
					deck1List.setDividerHeight(this.dividerHeight);
					deck2List.setDividerHeight(this.dividerHeight);
				}

				// scroll tracks beside the lists
				pLeft = new LinearLayout(this);
				pRight = new LinearLayout(this);
				pLeft.setPadding(fl_scrollbarpadding[0], 0, fl_scrollbarpadding[1], 0);
				pRight.setPadding(fl_scrollbarpadding[0], 0, fl_scrollbarpadding[1], 0);

				canvasMain = new PressableLinearLayout(this, buttonP, buttonQ);
				canvasMain.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				canvasOverlay = new PressableLinearLayout(this, buttonP, buttonQ);
				canvasOverlay.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

				buttonPlay = new PressableImageView(this, scrollThumbBitmap, scrollThumbPressedBitmap);
				buttonPause = new PressableImageView(this, buttonPlay.normalBitmap, buttonPlay.pressedBitmap);

				RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(-1, -1);
				RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(-1, -1);
				LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(-2, -2);
				LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(-2, -2);

				canvasMain.addView(buttonPlay, lp12);
				canvasOverlay.addView(buttonPause, lp13);

				lp10.leftMargin = fl_svpadding[0];
				lp10.rightMargin = fl_svpadding[2];

				lp11.leftMargin = fl_svpadding[0];
				lp11.rightMargin = fl_svpadding[2];

				RelativeLayout.LayoutParams lp14 = new RelativeLayout.LayoutParams(-2, -1);
				RelativeLayout.LayoutParams lp15 = new RelativeLayout.LayoutParams(-2, -1);
				lp14.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp15.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				LinearLayout.LayoutParams lpPleft = new LinearLayout.LayoutParams(fl_scrolltrackwidth, -1);
				LinearLayout.LayoutParams lpPright = new LinearLayout.LayoutParams(fl_scrolltrackwidth, -1);

				layoutRecordingData.addView(deck1List, lp10);
				layoutRecordingScroll.addView(deck2List, lp11);
				pLeft.addView(canvasMain, lpPleft);
				pRight.addView(canvasOverlay, lpPright);

				layoutRecordingData.addView(pLeft, lp14);
				layoutRecordingScroll.addView(pRight, lp15);

				// tapping the count selects all, or clears the selection when all are selected
				layout1.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						switch (paramAnonymousMotionEvent.getAction()) {
						default:
							return true;
						case MotionEvent.ACTION_UP:
							boolean bool = true;
							// The flag stays true only when every track is selected. An empty list
							// also counts as all selected, so a tap then clears an empty set.
							Iterator<Track> i = leftAdapter.songs.iterator();
							while (true) {
								if (!i.hasNext())
									break;
								if (((Track) i.next()).selected)
									continue;
								bool = false;

							}

							// If any track was unselected, all are selected; if all were selected,
							// all are cleared.
							if (!bool) {
								Iterator<Track> i2 = leftAdapter.songs.iterator();
								while (i2.hasNext()) {
									Track t = (Track) i2.next();
									t.selected = true;
								}

							} else {
								Iterator<Track> i2 = leftAdapter.songs.iterator();
								while (i2.hasNext()) {
									Track t = (Track) i2.next();
									t.selected = false;
								}
							}
							leftAdapter.refresh();
							leftAdapter.notifyDataSetChanged();
							return true;
						}

					}
				});
				layout2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						switch (paramAnonymousMotionEvent.getAction()) {
						default:
							return true;
						case MotionEvent.ACTION_UP:
							boolean bool = true;
							Iterator<Track> i = AndroidLauncher.this.rightAdapter.songs.iterator();
							while (true) {
								if (!i.hasNext())
									break;
								if (((Track) i.next()).selected)
									continue;
								bool = false;
							}
							if (!bool) {
								Iterator<Track> i2 = AndroidLauncher.this.rightAdapter.songs.iterator();
								while (i2.hasNext()) {
									Track t = (Track) i2.next();
									t.selected = true;
								}
							} else {
								Iterator<Track> i2 = AndroidLauncher.this.rightAdapter.songs.iterator();
								while (i2.hasNext()) {
									Track t = (Track) i2.next();
									t.selected = false;
								}
							}
							AndroidLauncher.this.rightAdapter.refresh();
							AndroidLauncher.this.rightAdapter.notifyDataSetChanged();
							return true;
						}
					}
				});
				btnFCL.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) v).setPressed(true);
							break;
						// UP falls through to CANCEL, so the button is released after the menu
						// opens.
						case MotionEvent.ACTION_UP:
							leftAdapter.showSelectionMenu(v);
						case MotionEvent.ACTION_CANCEL:
							((PressableImageView) v).setPressed(false);
						}
						return true;
					}
				});
				btnFCR.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) v).setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
							rightAdapter.showSelectionMenu(v);
						case MotionEvent.ACTION_CANCEL:
							((PressableImageView) v).setPressed(false);
						}
						return true;
					}
				});
				// the bar holds six star widths; each half star is a rating step from 0 to 10
				layoutL.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						// The bar is six star widths wide while five star images fill it. width /
						// 6 divides in ints before the halving, so a 600 px bar gives a half step
						// of 50.0.
						float halfStep = paramAnonymousView.getWidth() / 6 / 2.0F;
						// This counts half steps past the first one, plus one. The cast truncates
						// toward zero, so any x between 0 and one half step still yields 1.
						// Example: x 175 gives (175 - 50) / 50 = 2.5, truncated to 2, so s is 3:
						// one full star and one half star.
						int s = (int) ((paramAnonymousMotionEvent.getX() - halfStep) / halfStep) + 1;
						if (s < 0)
							s = 0;
						// Clamping to 0..10 keeps the star index inside the five cover images; 10
						// gives five full stars and no half star.
						if (s > 10)
							s = 10;
						boolean bool = s % 2 == 1;
						int i = MediaDatabase.boundOf(s);
						int j = s / 2;
						int k;
						for (k = 0; k < j; k++) {
							deck1Covers[k].setImageBitmap(AndroidLauncher.this.starFullBitmap);
						}
						if (bool) {
							deck1Covers[k].setImageBitmap(AndroidLauncher.this.starHalfBitmap);
							k++;
						}
						for (; k < deck1Covers.length; k++) {
							deck1Covers[k].setImageBitmap(AndroidLauncher.this.starEmptyBitmap);
						}
						// The stars follow the finger on every event. The value is applied only on
						// release or cancel, and then to every row the adapter reports visible.
						switch (paramAnonymousMotionEvent.getAction()) {
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							for (int n = 0; n < leftAdapter.getCount(); n++) {
								if (leftAdapter.isItemVisible(n))
									leftAdapter.moveItem(n, i);
							}
							leftAdapter.notifyDataSetChanged();
							break;
						default:
							break;
						}
						return true;
					}
				});
				layoutRecordingArc.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						float halfStep = paramAnonymousView.getWidth() / 6 / 2.0F;
						int s = (int) ((paramAnonymousMotionEvent.getX() - halfStep) / halfStep) + 1;
						if (s < 0)
							s = 0;
						if (s > 10)
							s = 10;
						boolean bool = s % 2 == 1;
						int i = MediaDatabase.boundOf(s);
						int j = s / 2;
						int k;
						for (k = 0; k < j; k++) {
							deck2Covers[k].setImageBitmap(AndroidLauncher.this.starFullBitmap);
						}
						if (bool) {
							deck2Covers[k].setImageBitmap(AndroidLauncher.this.starHalfBitmap);
							k++;
						}
						for (; k < deck2Covers.length; k++) {
							deck2Covers[k].setImageBitmap(AndroidLauncher.this.starEmptyBitmap);
						}
						switch (paramAnonymousMotionEvent.getAction()) {
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							for (int n = 0; n < rightAdapter.getCount(); n++) {
								if (rightAdapter.isItemVisible(n))
									rightAdapter.moveItem(n, i);
							}
							rightAdapter.notifyDataSetChanged();
							break;
						default:
							break;
						}
						return true;
					}
				});
				deck1List.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						boolean bool = false;
						// Touches are consumed only while the adapter reports busy; otherwise
						// returning false lets the list scroll and click as usual.
						if ((leftAdapter != null) && (leftAdapter.isBusy())) {
							switch (paramAnonymousMotionEvent.getAction()) {
							case MotionEvent.ACTION_UP:
								// Only a drag in mode 2 ends on release here, switching the
								// adapter off and saving the new order.
								if (leftAdapter.mode == 2) {
									leftAdapter.setActive(false);
									AndroidLauncher.this.saveQueueOrder();
								}
								break;
							case MotionEvent.ACTION_MOVE:
								// contentView is non-null only until the first move of a drag, so
								// the snapshot and placeholder set-up run once per drag.
								if (AndroidLauncher.this.dragOverlay.contentView != null) {
									// first move of a drag: take a snapshot of the row and leave a placeholder
									AndroidLauncher.this.dragOverlay.contentView.setDrawingCacheEnabled(true);
									AndroidLauncher.this.dragOverlay.imageView.setImageBitmap(Bitmap.createBitmap(AndroidLauncher.this.dragOverlay.contentView.getDrawingCache()));
									AndroidLauncher.this.dragOverlay.contentView.setDrawingCacheEnabled(false);
									AndroidLauncher.this.dragOverlay.contentView = null;
									AndroidLauncher.this.dragOverlay.bringToFront();
									Rect fl = new Rect();
									paramAnonymousView.getGlobalVisibleRect(fl);
									AndroidLauncher.this.dragOverlay.setExtraOffset(fl.left, fl.top);
									AndroidLauncher.this.dragging = true;
									if (leftAdapter.hasSelection()) {
										// With a selection, every selected row except the one
										// under the finger is pulled into itemsFirst in list
										// order. Removing a row before the anchor shifts the
										// anchor index down by one, and i steps back so the row
										// that slid into slot i is checked too. Example: [A,B,C,D]
										// with A, C and D selected and C at alignment 2 ends with
										// itemsFirst [A,C,D], songs [B,C] and alignment 1.
										for (int i = 0; i < leftAdapter.songs.size(); i++) {
											Track localObject1 = leftAdapter.songs.get(i);
											if (localObject1.selected) {
												if (i < AndroidLauncher.this.dragOverlay.alignment) {
													AndroidLauncher.this.itemsFirst.add(localObject1);
													leftAdapter.songs.remove(i);
													dragOverlay.alignment -= 1;
													i -= 1;
												} else if (i > AndroidLauncher.this.dragOverlay.alignment) {
													AndroidLauncher.this.itemsFirst.add(localObject1);
													leftAdapter.songs.remove(i);
													i -= 1;
												} else {
													AndroidLauncher.this.itemsFirst.add(localObject1);
												}

											}

										}

										int firstVisiblePosition = deck1List.getFirstVisiblePosition();
										deck1List.getChildAt(0).getGlobalVisibleRect(new Rect());
										// Screen top of the anchor row: rows from the first
										// visible one to the anchor, times the row height, plus
										// the list's top. Example: anchor 7, first visible 4, row
										// height 60 and list top 200 give 380.
										AndroidLauncher.this.dragOverlay.radius = (AndroidLauncher.this.dragOverlay.alignment - firstVisiblePosition) * deck1List.getItemHeight() + fl.top;
										// The anchor row is swapped for a placeholder Track with
										// position -1 and a null title. That placeholder is what
										// moves between the lists during the drag, while the real
										// tracks wait in itemsFirst.
										leftAdapter.songs.remove(AndroidLauncher.this.dragOverlay.alignment);
										Track Track6 = new Track();
										Track6.position = -1;
										Track6.title = null;
										leftAdapter.songs.add(AndroidLauncher.this.dragOverlay.alignment, Track6);
										leftAdapter.notifyDataSetChanged();

									} else {
										int firstVisiblePosition = deck1List.getFirstVisiblePosition();
										deck1List.getChildAt(0).getGlobalVisibleRect(new Rect());
										dragOverlay.radius = (dragOverlay.alignment - firstVisiblePosition) * deck1List.getItemHeight() + fl.top;
										Track localObject1 = leftAdapter.songs.get(AndroidLauncher.this.dragOverlay.alignment);
										itemsFirst.add(localObject1);
										leftAdapter.songs.remove(AndroidLauncher.this.dragOverlay.alignment);
										Track placeholder = new Track();
										placeholder.position = -1;
										placeholder.title = null;
										leftAdapter.songs.add(AndroidLauncher.this.dragOverlay.alignment, placeholder);
										leftAdapter.notifyDataSetChanged();
									}

									uiHandler.post(runnableThird);

								}
								AndroidLauncher.this.dragOverlay.setVisibility(View.VISIBLE);
								AndroidLauncher.this.dragOverlay.moveTo((int) paramAnonymousMotionEvent.getX(), (int) paramAnonymousMotionEvent.getY());
								// dragging is true while the placeholder sits in the left list and
								// false while it sits in the right one; both list handlers flip it
								// whenever the placeholder crosses.
								if (AndroidLauncher.this.dragging) {
									// dragged over into the right list
									if (paramAnonymousMotionEvent.getX() > paramAnonymousView.getWidth() + AndroidLauncher.this.canvasMain.getWidth()) {
										int dropY = dragOverlay.layoutParams.topMargin + dragOverlay.originY;
										dragOverlay.radius = dragOverlay.extraY;
										int tmp = 0;
										if (rightAdapter.getCount() > 0) {
											int firstVisible = deck2List.getFirstVisiblePosition();
											View firstChild = deck2List.getChildAt(0);
											Rect childRect = new Rect();
											firstChild.getGlobalVisibleRect(childRect);
											// Insert index under the finger is the whole rows
											// below the first visible child plus that child's
											// position. It is clamped to 0..count so that
											// inserting at the end is allowed. Example: drop y
											// 430, child top 200, row height 60 and first visible
											// 4 give 7. An empty target list always takes index 0
											// and keeps radius at extraY.
											tmp = (dropY - childRect.top) / deck2List.getItemHeight() + firstVisible;
											if (tmp > rightAdapter.getCount()) {
												tmp = rightAdapter.getCount();
											} else if (tmp < 0) {
												tmp = 0;
											}
											dragOverlay.radius = (tmp - firstVisible) * deck2List.getItemHeight() + childRect.top;
											// Rows from the insert point on start one row higher
											// and settle, so they appear to slide down to make
											// room. The loop stops at the first position with no
											// on-screen child.
											int j = tmp;
											while (true) {
												View child = deck2List.getChildAt(j - deck2List.getFirstVisiblePosition());
												if (child == null) {
													break;
												}
												TranslateAnimation trans = new TranslateAnimation(0.0F, 0.0F, -deck1List.getItemHeight(), 0.0F);
												trans.setDuration(AndroidLauncher.this.animationDuration);
												trans.setInterpolator(new DecelerateInterpolator());
												child.startAnimation(trans);
												j += 1;
											}

										}
										// Rows of the source list from the vacated slot on start
										// one row lower and slide up to close the gap.
										int k = dragOverlay.alignment;
										while (true) {
											View child = deck1List.getChildAt(k - deck1List.getFirstVisiblePosition());
											if (child == null) {
												break;
											}
											TranslateAnimation trans = new TranslateAnimation(0.0F, 0.0F, deck1List.getItemHeight(), 0.0F);
											trans.setDuration(AndroidLauncher.this.animationDuration);
											trans.setInterpolator(new DecelerateInterpolator());
											child.startAnimation(trans);
											k += 1;
										}
										// This moves the placeholder, not a real track; alignment
										// then follows it to its new index in the target list.
										Track t2 = leftAdapter.songs.get(dragOverlay.alignment);
										rightAdapter.songs.add(tmp, t2);
										leftAdapter.songs.remove(dragOverlay.alignment);
										dragOverlay.alignment = tmp;
										dragging = false;
										leftAdapter.notifyDataSetChanged();
										rightAdapter.notifyDataSetChanged();
									}
									// For this move the handler stops here whether or not a
									// crossing happened. The move-back check below runs only while
									// the placeholder is in the right list.
									break;
								}
								// dragged back into the left list
								if (paramAnonymousMotionEvent.getX() < paramAnonymousView.getWidth()) {
									int dropY = dragOverlay.layoutParams.topMargin + dragOverlay.originY;
									dragOverlay.radius = dragOverlay.extraY;

									int tmp = 0;
									if (leftAdapter.getCount() > 0) {
										int firstVisible = deck1List.getFirstVisiblePosition();
										View firstChild = deck1List.getChildAt(0);
										Rect childRect = new Rect();
										firstChild.getGlobalVisibleRect(childRect);

										tmp = (dropY - childRect.top) / deck1List.getItemHeight() + firstVisible;
										if (tmp > leftAdapter.getCount()) {
											tmp = leftAdapter.getCount();
										} else if (tmp < 0) {
											tmp = 0;
										}
										dragOverlay.radius = (tmp - firstVisible) * deck1List.getItemHeight() + childRect.top;
										int j = tmp;
										while (true) {
											View child = deck1List.getChildAt(j - deck1List.getFirstVisiblePosition());
											if (child == null) {
												break;
											}
											TranslateAnimation trans = new TranslateAnimation(0.0F, 0.0F, -deck1List.getItemHeight(), 0.0F);
											trans.setDuration(animationDuration);
											trans.setInterpolator(new DecelerateInterpolator());
											child.startAnimation(trans);
											j += 1;

										}

									}
									int k = dragOverlay.alignment;
									while (true) {
										View child = deck2List.getChildAt(k - deck2List.getFirstVisiblePosition());
										if (child == null) {
											break;
										}
										TranslateAnimation trans = new TranslateAnimation(0.0F, 0.0F, deck2List.getItemHeight(), 0.0F);
										trans.setDuration(animationDuration);
										trans.setInterpolator(new DecelerateInterpolator());
										child.startAnimation(trans);
										k += 1;
									}

									Track t2 = rightAdapter.songs.get(dragOverlay.alignment);
									leftAdapter.songs.add(tmp, t2);
									rightAdapter.songs.remove(dragOverlay.alignment);
									dragOverlay.alignment = tmp;
									dragging = true;
									leftAdapter.notifyDataSetChanged();
									rightAdapter.notifyDataSetChanged();

								}
								break;
							default:
								break;
							}
							bool = true;
						}
						return bool;
					}
				});
				deck2List.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						boolean bool = false;
						if ((rightAdapter != null) && (rightAdapter.isBusy())) {
							switch (paramAnonymousMotionEvent.getAction()) {
							default:
								break;
							case MotionEvent.ACTION_UP:
								if (rightAdapter.mode == 2) {
									rightAdapter.setActive(false);
									AndroidLauncher.this.saveQueueOrder();
								}
								break;
							case MotionEvent.ACTION_MOVE:
								if (AndroidLauncher.this.dragOverlay.contentView != null) {
									// first move of a drag: take a snapshot of the row and leave a placeholder
									AndroidLauncher.this.dragOverlay.contentView.setDrawingCacheEnabled(true);
									AndroidLauncher.this.dragOverlay.imageView.setImageBitmap(Bitmap.createBitmap(AndroidLauncher.this.dragOverlay.contentView.getDrawingCache()));
									AndroidLauncher.this.dragOverlay.contentView.setDrawingCacheEnabled(false);
									AndroidLauncher.this.dragOverlay.contentView = null;
									AndroidLauncher.this.dragOverlay.bringToFront();
									Rect fl = new Rect();
									paramAnonymousView.getGlobalVisibleRect(fl);
									dragOverlay.setExtraOffset(fl.left, fl.top);
									// The drag starts in the right list, so the placeholder is
									// marked as being on the right.
									dragging = false;
									if (rightAdapter.hasSelection()) {
										for (int i = 0; i < rightAdapter.songs.size(); i++) {
											Track localObject1 = rightAdapter.songs.get(i);
											if (localObject1.selected) {
												if (i < AndroidLauncher.this.dragOverlay.alignment) {
													AndroidLauncher.this.itemsFirst.add(localObject1);
													rightAdapter.songs.remove(i);
													dragOverlay.alignment -= 1;
													i -= 1;
												} else if (i > AndroidLauncher.this.dragOverlay.alignment) {
													AndroidLauncher.this.itemsFirst.add(localObject1);
													rightAdapter.songs.remove(i);
													i -= 1;
												} else {
													AndroidLauncher.this.itemsFirst.add(localObject1);
												}

											}

										}

										int firstVisiblePosition = deck2List.getFirstVisiblePosition();
										deck2List.getChildAt(0).getGlobalVisibleRect(new Rect());
										dragOverlay.radius = (dragOverlay.alignment - firstVisiblePosition) * deck2List.getItemHeight() + fl.top;
										rightAdapter.songs.remove(dragOverlay.alignment);
										Track Track6 = new Track();
										Track6.position = -1;
										Track6.title = null;
										AndroidLauncher.this.rightAdapter.songs.add(AndroidLauncher.this.dragOverlay.alignment, Track6);
										rightAdapter.notifyDataSetChanged();

									} else {
										int firstVisiblePosition = deck2List.getFirstVisiblePosition();
										deck2List.getChildAt(0).getGlobalVisibleRect(new Rect());
										dragOverlay.radius = (dragOverlay.alignment - firstVisiblePosition) * deck2List.getItemHeight() + fl.top;
										Track Track = rightAdapter.songs.get(dragOverlay.alignment);
										itemsFirst.add(Track);
										rightAdapter.songs.remove(dragOverlay.alignment);
										Track Track_ = new Track();
										Track_.position = -1;
										Track_.title = null;
										rightAdapter.songs.add(dragOverlay.alignment, Track_);
										rightAdapter.notifyDataSetChanged();
									}

									uiHandler.post(runnableThird);

								}
								AndroidLauncher.this.dragOverlay.setVisibility(View.VISIBLE);
								AndroidLauncher.this.dragOverlay.moveTo((int) paramAnonymousMotionEvent.getX(), (int) paramAnonymousMotionEvent.getY());
								// Here x is relative to the right list. The placeholder returns as
								// soon as x is positive, and it leaves only when x is left of the
								// list by more than one scroll track width.
								if (dragging) {
									// dragged back into the right list
									if (paramAnonymousMotionEvent.getX() > 0.0F) {
										int dropY = dragOverlay.layoutParams.topMargin + dragOverlay.originY;
										dragOverlay.radius = dragOverlay.extraY;
										int tmp = 0;
										if (rightAdapter.getCount() > 0) {
											int firstVisible = deck2List.getFirstVisiblePosition();
											View firstChild = deck2List.getChildAt(0);
											Rect childRect = new Rect();
											firstChild.getGlobalVisibleRect(childRect);

											tmp = (dropY - childRect.top) / deck2List.getItemHeight() + firstVisible;
											if (tmp > rightAdapter.getCount()) {
												tmp = rightAdapter.getCount();
											} else if (tmp < 0) {
												tmp = 0;
											}
											dragOverlay.radius = (tmp - firstVisible) * deck2List.getItemHeight() + childRect.top;
											int i = tmp;
											while (true) {
												View child = deck2List.getChildAt(i - deck2List.getFirstVisiblePosition());
												if (child == null) {
													break;
												}
												TranslateAnimation trans = new TranslateAnimation(0.0F, 0.0F, -deck1List.getItemHeight(), 0.0F);
												trans.setDuration(animationDuration);
												trans.setInterpolator(new DecelerateInterpolator());
												child.startAnimation(trans);
												i += 1;
											}
										}

										int k = dragOverlay.alignment;
										while (true) {
											View aView = deck1List.getChildAt(k - deck1List.getFirstVisiblePosition());
											if (aView == null) {
												break;
											}
											TranslateAnimation trans = new TranslateAnimation(0.0F, 0.0F, deck1List.getItemHeight(), 0.0F);
											trans.setDuration(animationDuration);
											trans.setInterpolator(new DecelerateInterpolator());
											aView.startAnimation(trans);
											k += 1;

										}

										Track t2 = leftAdapter.songs.get(dragOverlay.alignment);
										rightAdapter.songs.add(tmp, t2);
										leftAdapter.songs.remove(dragOverlay.alignment);
										dragOverlay.alignment = tmp;
										dragging = false;
										leftAdapter.notifyDataSetChanged();
										rightAdapter.notifyDataSetChanged();

									}
								} else if (paramAnonymousMotionEvent.getX() < -AndroidLauncher.this.canvasMain.getWidth()) {
									// dragged over into the left list
									int dropY = dragOverlay.layoutParams.topMargin + dragOverlay.originY;
									dragOverlay.radius = dragOverlay.extraY;

									int tmp = 0;
									if (leftAdapter.getCount() > 0) {
										int firstVisible = deck1List.getFirstVisiblePosition();
										View firstChild = deck1List.getChildAt(0);
										Rect childRect = new Rect();
										firstChild.getGlobalVisibleRect(childRect);
										tmp = (dropY - childRect.top) / deck1List.getItemHeight() + firstVisible;
										if (tmp > leftAdapter.getCount()) {
											tmp = leftAdapter.getCount();
										} else if (tmp < 0) {
											tmp = 0;
										}
										dragOverlay.radius = (tmp - firstVisible) * deck1List.getItemHeight() + childRect.top;
										int j = tmp;
										while (true) {
											View child = deck1List.getChildAt(j - deck1List.getFirstVisiblePosition());
											if (child == null) {
												break;
											}
											TranslateAnimation trans = new TranslateAnimation(0.0F, 0.0F, -deck1List.getItemHeight(), 0.0F);
											trans.setDuration(animationDuration);
											trans.setInterpolator(new DecelerateInterpolator());
											child.startAnimation(trans);
											j += 1;
										}

									}
									int k = dragOverlay.alignment;
									while (true) {
										View aView = deck2List.getChildAt(k - deck2List.getFirstVisiblePosition());
										if (aView == null) {
											break;
										}
										TranslateAnimation trans = new TranslateAnimation(0.0F, 0.0F, deck2List.getItemHeight(), 0.0F);
										trans.setDuration(animationDuration);
										trans.setInterpolator(new DecelerateInterpolator());
										aView.startAnimation(trans);
										k += 1;

									}

									Track t2 = rightAdapter.songs.get(dragOverlay.alignment);
									leftAdapter.songs.add(tmp, t2);
									rightAdapter.songs.remove(dragOverlay.alignment);
									dragOverlay.alignment = tmp;
									dragging = true;
									leftAdapter.notifyDataSetChanged();
									rightAdapter.notifyDataSetChanged();
								}
								break;
							}
							bool = true;
						}
						return bool;
					}
				});
				deck1List.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView paramAnonymousAbsListView, int scrollState) {
					}

					public void onScroll(AbsListView paramAnonymousAbsListView, int first, int visible, int total) {
						try {
							int totalHeight = deck1List.getScrollContentHeight() - deck1List.getHeight();
							int dragHeight = canvasMain.getHeight() - buttonPlay.normalBitmap.getHeight();
							// The thumb offset is the scrolled share of the scrollable height.
							// Example: track 400 and thumb 40 give 360; content 3000 in a 600 list
							// gives 2400; scroll 1200 puts the thumb 180 px down. When the content
							// fits, totalHeight can be 0, and the int division throws into the
							// empty catch, so the thumb stays put.
							int heightScroll = dragHeight * deck1List.getListScrollY() / totalHeight;
							// Before layout the track height is 0; the thumb then keeps its
							// previous padding.
							if (canvasMain.getHeight() != 0) {
								buttonPlay.setPadding(0, heightScroll, 0, 0);
							}
						} catch (Exception ex) {
						}
					}
				});

				deck2List.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView paramAnonymousAbsListView, int scrollState) {
					}

					public void onScroll(AbsListView paramAnonymousAbsListView, int first, int visible, int total) {
						try {
							int totalHeight = deck2List.getScrollContentHeight() - deck2List.getHeight();
							int dragHeight = canvasOverlay.getHeight() - buttonPause.normalBitmap.getHeight();
							int heightScroll = dragHeight * deck2List.getListScrollY() / totalHeight;
							if (canvasOverlay.getHeight() != 0)
								buttonPause.setPadding(0, heightScroll, 0, 0);
						} catch (Exception localException) {

						}
					}
				});

				pLeft.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						int actionMasked = paramAnonymousMotionEvent.getAction();
						switch (actionMasked) {
						case MotionEvent.ACTION_DOWN:
							canvasMain.setPressed(true);
							buttonPlay.setPressed(true);
						// DOWN falls through into MOVE, so a tap on the track jumps the list at
						// once.
						case MotionEvent.ACTION_MOVE:
							// Scrollable height counts rows only. A list no taller than its view
							// gives 0 or less, and then the track does nothing.
							int totalY = deck1List.getItemHeight() * leftAdapter.getCount() - deck1List.getHeight();
							if (totalY > 0) {
								// The finger's share of the track height maps onto the scrollable
								// height. Example: 50 rows of 60 in a 600 list give 2400; y 100 on
								// a 400 track scrolls to 600.
								int wheel = (int) (totalY * paramAnonymousMotionEvent.getY() / canvasMain.getHeight());
								deck1List.scrollToPixel(wheel);
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							canvasMain.setPressed(false);
							buttonPlay.setPressed(false);
							break;
						}
						return true;
					}
				});

				pRight.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						int actionMasked = paramAnonymousMotionEvent.getAction();
						switch (actionMasked) {
						case MotionEvent.ACTION_DOWN:
							canvasOverlay.setPressed(true);
							buttonPause.setPressed(true);
						case MotionEvent.ACTION_MOVE:
							int totalY = deck2List.getItemHeight() * rightAdapter.getCount() - deck2List.getHeight();
							if (totalY > 0) {
								int wheel = (int) (totalY * paramAnonymousMotionEvent.getY() / canvasOverlay.getHeight());
								deck2List.scrollToPixel(wheel);
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							canvasOverlay.setPressed(false);
							buttonPause.setPressed(false);
							break;
						}
						return true;
					}
				});

				btnRecPlaylist.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						switch (paramAnonymousMotionEvent.getAction()) {
						default:
							return true;
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) paramAnonymousView).setPressed(true);
							return true;
						// A release inside the button names a playlist with the current text of
						// inputSecond and this deck's song ids; an empty name creates nothing. The
						// case falls through to release the pressed state.
						case MotionEvent.ACTION_UP:
							if (DiscDjHelper.isTouchInside(paramAnonymousView, paramAnonymousMotionEvent)) {
								AndroidLauncher.this.runTask(new Task() {
									public void cancel() {
									}

									public void execute() {
										String newPlaylistname = inputSecond.getText().toString();
										if (!newPlaylistname.equals(""))
											DiscDjHelper.createPlaylist(newPlaylistname, leftAdapter.getSongIds());
									}
								});
							}
						case MotionEvent.ACTION_CANCEL:
							((PressableImageView) paramAnonymousView).setPressed(false);
						}
						return true;
					}
				});
				btnRecPlaylist2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						switch (paramAnonymousMotionEvent.getAction()) {
						default:
							return true;
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) paramAnonymousView).setPressed(true);
							return true;
						case MotionEvent.ACTION_UP:
							if (DiscDjHelper.isTouchInside(paramAnonymousView, paramAnonymousMotionEvent)) {
								AndroidLauncher.this.runTask(new Task() {
									public void cancel() {
									}

									public void execute() {
										String newPlaylistname = inputSecond.getText().toString();
										if (!newPlaylistname.equals(""))
											DiscDjHelper.createPlaylist(newPlaylistname, rightAdapter.getSongIds());
									}
								});
							}
						case MotionEvent.ACTION_CANCEL:
							((PressableImageView) paramAnonymousView).setPressed(false);
						}
						return true;
					}
				});
				pauseBtn.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						switch (paramAnonymousMotionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) paramAnonymousView).setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
							if (DiscDjHelper.isTouchInside(paramAnonymousView, paramAnonymousMotionEvent)) {
								// Same sort menu for both decks; only the table and the helper
								// differ.
								showChoiceMenu(paramAnonymousView, DiscDjHelper.MenuBuilder.buildMenu(0), new ItemBinder() {
									public void onItemSelected(View view, int menuItemId, int paramAnonymousInt2, String paramAnonymousString) {
										String str = null;
										boolean reverseorder = false;
										boolean shuffle = false;
										// str becomes the ORDER BY clause. Reverse order, shuffle
										// and any other item leave it null, and SQLite then
										// returns rows in no guaranteed order.
										switch (menuItemId) {
										case R.string.artist:
											str = "artist collate nocase";
											break;
										case R.string.year:
											str = "year";
											break;
										case R.string.album:
											str = "album collate nocase";
											break;
										case R.string.duration:
											str = "duration";
											break;
										case R.string.filename:
											str = MediaStore.MediaColumns.DISPLAY_NAME + " collate nocase";
											break;
										case R.string.reverseorder:
											reverseorder = true;
											break;
										case R.string.shuffle:
											shuffle = true;
											break;
										case R.string.title:
											str = "title collate nocase";
											break;
										case R.string.track:
											str = "track";
										}
										ArrayList<Integer> playorders = new ArrayList<Integer>();
										ArrayList<Integer> audioids = new ArrayList<Integer>();
										Cursor c = null;
										SQLiteDatabase localSQLiteDatabase = null;
										try {
											localSQLiteDatabase = DiscDjHelper.databaseHelper.getDatabase(true);
											// This is an inner join, so deck rows whose audio_id
											// has no audio row are not read.
											c = localSQLiteDatabase.query("deck1,audio", new String[] { "play_order", "audio_id" }, "deck1.audio_id=audio._id", null, null, null, str);
											if ((c != null) && (c.getCount() > 0)) {
												int orderIndex = c.getColumnIndex("play_order");
												int idIndex = c.getColumnIndex("audio_id");
												c.moveToFirst();
												for (int i = 0; i < c.getCount(); i++) {
													playorders.add(Integer.valueOf(c.getInt(orderIndex)));
													audioids.add(Integer.valueOf(c.getInt(idIndex)));
													c.moveToNext();
												}
											}

										} catch (Exception ex) {
											ex.printStackTrace();

										} finally {
											if ((c != null) && (!c.isClosed())) {
												c.close();
											}
										}
										// The deck table is rewritten only when rows were read and
										// the database was obtained. A failed or empty query
										// leaves the table as it was, but the list is reloaded
										// either way.
										if ((playorders.size() > 0) && (localSQLiteDatabase != null)) {
											if (shuffle)
												DiscDjHelper.shuffleLists(new ArrayList[] { audioids });
											if (reverseorder)
												DiscDjHelper.reverseLists(new ArrayList[] { audioids });
											// The deck is wiped and rebuilt from the ids in their
											// new order; rows the join skipped are not put back.
											localSQLiteDatabase.delete("deck1", null, null);
											DiscDjHelper.player.deck1Helper.addTracks(audioids, 0);
										}
										loadPlaylist(true);
										tryShowAd();
									}
								});
							}
						case MotionEvent.ACTION_CANCEL:
							((PressableImageView) paramAnonymousView).setPressed(false);
							break;
						}

						return true;
					}
				});
				pauseBtn2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						switch (paramAnonymousMotionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) paramAnonymousView).setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
							if (DiscDjHelper.isTouchInside(paramAnonymousView, paramAnonymousMotionEvent)) {
								showChoiceMenu(paramAnonymousView, DiscDjHelper.MenuBuilder.buildMenu(0), new ItemBinder() {
									public void onItemSelected(View view, int menuItemId, int paramAnonymousInt2, String paramAnonymousString) {
										String str = null;
										boolean reverseorder = false;
										boolean shuffle = false;
										switch (menuItemId) {
										case R.string.artist:
											str = "artist collate nocase";
											break;
										case R.string.year:
											str = "year";
											break;
										case R.string.album:
											str = "album collate nocase";
											break;
										case R.string.duration:
											str = "duration";
											break;
										case R.string.filename:
											str = MediaStore.MediaColumns.DISPLAY_NAME + " collate nocase";
											break;
										case R.string.reverseorder:
											reverseorder = true;
											break;
										case R.string.shuffle:
											shuffle = true;
											break;
										case R.string.title:
											str = "title collate nocase";
											break;
										case R.string.track:
											str = "track";
										}
										ArrayList<Integer> playorders = new ArrayList<Integer>();
										ArrayList<Integer> audioids = new ArrayList<Integer>();
										Cursor c = null;
										SQLiteDatabase localSQLiteDatabase = null;
										try {
											localSQLiteDatabase = DiscDjHelper.databaseHelper.getDatabase(true);
											c = localSQLiteDatabase.query("deck2,audio", new String[] { "play_order", "audio_id" }, "deck2.audio_id=audio._id", null, null, null, str);
											if ((c != null) && (c.getCount() > 0)) {
												int orderIndex = c.getColumnIndex("play_order");
												int idIndex = c.getColumnIndex("audio_id");
												c.moveToFirst();
												for (int i = 0; i < c.getCount(); i++) {
													playorders.add(Integer.valueOf(c.getInt(orderIndex)));
													audioids.add(Integer.valueOf(c.getInt(idIndex)));
													c.moveToNext();
												}
											}

										} catch (Exception ex) {
											ex.printStackTrace();

										} finally {
											if ((c != null) && (!c.isClosed())) {
												c.close();
											}
										}
										if ((playorders.size() > 0) && (localSQLiteDatabase != null)) {
											if (shuffle)
												DiscDjHelper.shuffleLists(new ArrayList[] { audioids });
											if (reverseorder)
												DiscDjHelper.reverseLists(new ArrayList[] { audioids });
											localSQLiteDatabase.delete("deck2", null, null);
											DiscDjHelper.player.deck2Helper.addTracks(audioids, 0);
										}
										loadPlaylist(false);
										tryShowAd();
									}
								});
							}
						case MotionEvent.ACTION_CANCEL:
							((PressableImageView) paramAnonymousView).setPressed(false);
							break;
						}

						return true;
					}
				});
				btnAutoPlay.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						switch (paramAnonymousMotionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) paramAnonymousView).setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
							if (DiscDjHelper.isTouchInside(paramAnonymousView, paramAnonymousMotionEvent)) {
								// Toggles between mode 1 and 0. A press while in mode 2 goes
								// straight to 1.
								if (leftAdapter.mode != 1) {
									leftAdapter.mode = 1;
								} else {
									leftAdapter.mode = 0;
								}
								leftAdapter.notifyDataSetChanged();
							}
						case MotionEvent.ACTION_CANCEL:
							((PressableImageView) paramAnonymousView).setPressed(false);
							break;
						}
						return true;
					}
				});

				btnAutoPlay2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						switch (paramAnonymousMotionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) paramAnonymousView).setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
							if (DiscDjHelper.isTouchInside(paramAnonymousView, paramAnonymousMotionEvent)) {
								if (rightAdapter.mode != 1) {
									rightAdapter.mode = 1;
								} else {
									rightAdapter.mode = 0;
								}
								rightAdapter.notifyDataSetChanged();
							}
						case MotionEvent.ACTION_CANCEL:
							((PressableImageView) paramAnonymousView).setPressed(false);
							break;
						}

						return true;
					}

				});

				btnAutoFill.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						switch (paramAnonymousMotionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) paramAnonymousView).setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
							if (DiscDjHelper.isTouchInside(paramAnonymousView, paramAnonymousMotionEvent)) {
								// Toggles between mode 2 and 0. A press while in mode 1 goes
								// straight to 2. Mode 2 is the one whose drag release saves the
								// queue order.
								if (leftAdapter.mode != 2) {
									leftAdapter.mode = 2;
								} else {
									leftAdapter.mode = 0;
								}

								leftAdapter.notifyDataSetChanged();
							}
						case MotionEvent.ACTION_CANCEL:
							((PressableImageView) paramAnonymousView).setPressed(false);
							break;
						}

						return true;
					}
				});

				btnAutoFill2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						switch (paramAnonymousMotionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) paramAnonymousView).setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
							if (DiscDjHelper.isTouchInside(paramAnonymousView, paramAnonymousMotionEvent)) {
								if (rightAdapter.mode != 2) {
									rightAdapter.mode = 2;
								} else {
									rightAdapter.mode = 0;
								}

								rightAdapter.notifyDataSetChanged();
							}
						case MotionEvent.ACTION_CANCEL:
							((PressableImageView) paramAnonymousView).setPressed(false);
							break;
						}
						return true;
					}

				});
				// The outer container swallows all touches, so nothing behind the panel reacts
				// while it is up.
				adContainer2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
						return true;
					}
				});

			}
			// The show animation runs only when the panel was hidden, so a repeated call does not
			// replay it.
			if (adContainer2.getVisibility() != View.VISIBLE) {
				AlphaAnimation anim = new AlphaAnimation(0.0F, 1.0F);
				anim.setDuration(350L);
				adContainer2.startAnimation(anim);
				ScaleAnimation scale = new ScaleAnimation(0.9F, 1.0F, 0.9F, 1.0F,
						DiscDjHelper.deckWidth / 2, DiscDjHelper.deckHeight / 2);
				scale.setDuration(350L);
				scale.setInterpolator(new Interpolators.Pow2OutInterpolator());
				bottomPanel.startAnimation(scale);
				// The banner and interstitial steps wait until the scale-in has finished.
				scale.setAnimationListener(new AnimationAdapter.AnimationEndListener() {
					public void onAnimationEnd(Animation arg0) {
						showBanner();
						loadInterstitialIfDue();
					}
				});
			}

			adContainer2.setVisibility(View.VISIBLE);
			adContainer2.bringToFront();
			// Both deck lists are reloaded each time the panel is shown.
			loadPlaylist(true);
			loadPlaylist(false);
			showInterstitialIfReady();
			// Back reverses the show animation, hides the panel and resumes rendering when the
			// animation ends. Returning true consumes the back press.
			this.backHandlers.add(new BackAction() {
				public boolean handleBack() {
					AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
					anim.setDuration(250L);
					AndroidLauncher.this.adContainer2.startAnimation(anim);
					ScaleAnimation scale = new ScaleAnimation(1.0F, 0.9F, 1.0F, 0.9F,
							DiscDjHelper.deckWidth / 2, DiscDjHelper.deckHeight / 2);
					scale.setDuration(250L);
					scale.setInterpolator(new Interpolators.Pow2InInterpolator());
					scale.setAnimationListener(new AnimationAdapter.AnimationEndListener() {
						public void onAnimationEnd(Animation arg0) {
							adContainer2.setVisibility(View.GONE);
							AndroidLauncher.this.setRenderingActive(true);
						}

					});
					bottomPanel.startAnimation(scale);

					BackAction.setDeadline(250L);
					decreaseBannerCount();
					return true;
				}

			});

			// Rendering stays paused while the panel covers the screen.
			setRenderingActive(false);

		} else {
			// With false, only tryShowAd runs; the panel is not hidden here.
			tryShowAd();
		}
	}

}
