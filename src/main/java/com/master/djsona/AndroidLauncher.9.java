package com.master.djsona;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.badlogic.gdx.backends.android.AndroidApplication;

import java.io.File;
import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements Callbacks {
	LinearLayout topBarLayout;
	LinearLayout bottomBarLayout;
	Bitmap frameBitmap;
	Bitmap overlayBitmap;
	ItemHeightListView centerListView;
	LinearLayout scrollTrack;
	PressableLayout scrollBar;
	PressableImageView scrollThumb;
	DragOverlay dragOverlay;
	DeckAdapter adapter;
	ViewBackground scrollBarBackground;
	ViewBackground scrollBarBackgroundPressed;
	int currentTab;
	Bitmap saveIcon;
	Bitmap saveIconPressed;
	Bitmap sortIcon;
	Bitmap sortIconPressed;
	Bitmap selectIcon;
	Bitmap selectIconPressed;
	Bitmap reorderIcon;
	Bitmap reorderIconPressed;
	Bitmap thumbIcon;
	Bitmap thumbIconPressed;
	Bitmap starEmpty;
	Bitmap starHalf;
	Bitmap starFull;
	Bitmap checkAllIcon;
	int currentSection;
	Bitmap batchIcon;
	Bitmap batchIconPressed;
	ViewBackground dividerBackground;
	int itemHeight;
	int dividerHeight;
	int selectionPadding;
	int selectionTextSize;
	Task detailCloseTask;
	LinearLayout detailOverlay;
	LinearLayout detailContent;
	ImageView imageFirst;
	ImageView discView;
	Bitmap headerIconBitmap;
	TextView displayText;
	TextView labelSecond;
	TextView countText;
	PressableImageView buttonFirst;
	PressableImageView buttonSecond;
	RelativeLayout layoutFirst;
	int pageIndex;
	EditText nameInput;
	int mode;
	RelativeLayout mainLayout;
	RelativeLayout deckLayout;
	RelativeLayout menuLayout;
	RelativeLayout libraryLayout;
	RelativeLayout selectionBar;
	RelativeLayout settingsLayout;
	RelativeLayout footerLayout;
	TextView statusText;
	TextView selectionCountText;
	LinearLayout leftPanel;
	LinearLayout rightPanel;
	Handler handler = new Handler();
	boolean enabled = true;
	int animationDuration = 300;
	TextView messageText = null;
	ImageView[] deckStars = new ImageView[5];
	ImageView[] selectionStars = new ImageView[5];
	ArrayList<Track> draggedTracks = new ArrayList<>();
	boolean useCustomFont;
	Runnable dragRunnable;
	ArrayList<Task> backTasks;

	public static class ListEntry {
		int id;
		int count;
		String name;
		String path;
		String subtitle;
		boolean selected = false;
		boolean expanded = false;
		boolean loaded = false;
	}

	public class ItemHolder extends RecyclerView.ViewHolder {
		public MenuRowView row;

		public ItemHolder(MenuRowView view) {
			super(view);
			row = view;
		}
	}

	/**
	 * Remembers the last bitmap set, so that bitmap can be recycled later.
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

		/**
		 * The view keeps showing the recycled bitmap, so a new image has to be set before it draws
		 * again.
		 */
		public void recycleBitmap() {
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}

	/**
	 * position is the playlist row index for playlist tracks, and -1 for other tracks and for drag
	 * placeholders.
	 */
	public static class Track {
		int position;
		int audioId;
		int rating;
		String title;
		String album;
		String artist;
		boolean checked = false;
		boolean playing = false;
	}

	interface ListCallbacks {
		int getRating(int position);

		void setRating(int position, int rating);

		void setRowChecked(int position, boolean checked);

		void bindView(View rowView, int position);

		void setActive(boolean active);

		void setDragEnabled(boolean enabled);

		boolean isBusy();

		boolean isRowChecked(int position);

		void select(int position);

		boolean hasSelection();

		void refresh();

		int getRowCount();
	}

	abstract class DialogCallback {
		Object data;

		/**
		 * Returns this so data can be set inline where the callback is passed.
		 */
		public DialogCallback setData(Object data) {
			this.data = data;
			return this;
		}

		public abstract void onConfirm();

		public abstract void onCancel();
	}

	abstract class ItemBinder {
		Object tag;

		/**
		 * Returns this so the tag can be set inline where the binder is passed.
		 */
		public ItemBinder setTag(Object tag) {
			this.tag = tag;
			return this;
		}

		public abstract void onItemSelected(View vClicked, int option, int position, String itemName);
	}

	private void showDetail(int detailType, int itemId, String headerTxt, String subHeaderTxt, String imagePath) {
		closePopups();
		// The overlay content and all its listeners are built on the first call only. Later calls
		// reload just the header, track list and cover.
		if (detailContent == null) {
			detailContent = new LinearLayout(this);
			detailContent.setOrientation(0);
			int padding = DiscDjHelper.audioSettings.getInt("bo_padding", true);
			int paddingLeft = DiscDjHelper.audioSettings.getInt("bo_padleft", true);
			DiscDjHelper.audioSettings.getBackground("bo_outbg").applyTo(detailOverlay);
			detailOverlay.setGravity(17);
			// The content fills the deck less padding. The left side uses its own value; the other
			// three sides share padding.
			int contentWidth = DiscDjHelper.deckWidth - padding - paddingLeft;
			int contentHeight = DiscDjHelper.deckHeight - padding - padding;
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(contentWidth, contentHeight);
			detailOverlay.setPadding(paddingLeft, padding, padding, padding);
			detailOverlay.addView(detailContent, contentParams);
			int leftWidth = DiscDjHelper.audioSettings.getInt("bo_leftwidth", true);
			float topTextSize = DiscDjHelper.audioSettings.getInt("bo_lefttoptextsize", true) * DiscDjHelper.textScale;
			int topTextColor = DiscDjHelper.audioSettings.getColor("bo_lefttoptextcolor");
			int topTextPadding = DiscDjHelper.audioSettings.getInt("bo_lefttoptextpadding", true);
			int topHeight = DiscDjHelper.audioSettings.getInt("bo_lefttopheight", true);
			float textSize = DiscDjHelper.audioSettings.getInt("bo_lefttextsize", true) * DiscDjHelper.textScale;
			int textPadding = DiscDjHelper.audioSettings.getInt("bo_lefttextpadding", true);
			int textColor = DiscDjHelper.audioSettings.getColor("bo_lefttextcolor");
			ViewBackground leftBackground = DiscDjHelper.audioSettings.getBackground("bo_leftbg");
			RelativeLayout leftLayout = new RelativeLayout(this);
			leftBackground.applyTo(leftLayout);
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(leftWidth, -1);
			detailContent.addView(leftLayout, leftParams);
			LinearLayout infoLayout = new LinearLayout(this);
			infoLayout.setOrientation(1);
			leftLayout.addView(infoLayout, new RelativeLayout.LayoutParams(-1, -2));
			ViewBackground topBackground = DiscDjHelper.audioSettings.getBackground("bo_lefttopbg");
			LinearLayout titleLayout = new LinearLayout(this);
			topBackground.applyTo(titleLayout);
			// Gravity 8388627 is start with vertical centering.
			titleLayout.setGravity(8388627);
			infoLayout.addView(titleLayout, new LinearLayout.LayoutParams(-1, topHeight));
			displayText = new TextView(this);
			displayText.setTextSize(0, topTextSize);
			displayText.setTextColor(topTextColor);
			displayText.setPadding(topTextPadding, 0, topTextPadding, 0);
			displayText.setHorizontalFadingEdgeEnabled(true);
			DiscDjHelper.applyFont(displayText, useCustomFont);
			titleLayout.addView(displayText);
			RelativeLayout labelsLayout = new RelativeLayout(this);
			infoLayout.addView(labelsLayout, new LinearLayout.LayoutParams(-1, -2));
			labelSecond = new TextView(this);
			DiscDjHelper.applyFont(labelSecond, useCustomFont);
			labelSecond.setTextSize(0, textSize);
			labelSecond.setTextColor(textColor);
			countText = new TextView(this);
			DiscDjHelper.applyFont(countText, useCustomFont);
			countText.setTextSize(0, textSize);
			countText.setTextColor(textColor);
			labelSecond.setPadding(textPadding, textPadding, textPadding, textPadding);
			countText.setPadding(textPadding, textPadding, textPadding, textPadding);
			RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(-2, -2);
			labelParams.addRule(9);
			RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(-2, -2);
			countParams.addRule(11);
			labelsLayout.addView(labelSecond, labelParams);
			labelsLayout.addView(countText, countParams);
			RelativeLayout discLayout = new RelativeLayout(this);
			infoLayout.addView(discLayout, new RelativeLayout.LayoutParams(-1, -2));
			ImageView discBack = new ImageView(this);
			Bitmap discBackBitmap = DiscDjHelper.audioSettings.getBitmap("bo_discback", true);
			discBack.setImageBitmap(discBackBitmap);
			RelativeLayout.LayoutParams discBackParams = new RelativeLayout.LayoutParams(-2, -2);
			discBackParams.addRule(13);
			discLayout.addView(discBack, discBackParams);
			discView = new ImageView(this);
			int discSize = DiscDjHelper.audioSettings.getInt("bo_discsize", true);
			discView.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams discParams = new RelativeLayout.LayoutParams(discSize, discSize);
			discParams.addRule(13);
			discLayout.addView(discView, discParams);
			LinearLayout buttonsLayout = new LinearLayout(this);
			buttonsLayout.setOrientation(1);
			RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(-1, -2);
			buttonsParams.addRule(12);
			leftLayout.addView(buttonsLayout, buttonsParams);
			ViewBackground buttonBackground = DiscDjHelper.audioSettings.getBackground("bo_leftbtnbg");
			ViewBackground buttonBackgroundHover = DiscDjHelper.audioSettings.getBackground("bo_leftbtnbgh");
			float buttonTextSize = DiscDjHelper.audioSettings.getInt("bo_leftbtntextsize", true) * DiscDjHelper.textScale;
			int buttonTextColor = DiscDjHelper.audioSettings.getColor("bo_leftbtntextcolor");
			int buttonTextColorHover = DiscDjHelper.audioSettings.getColor("bo_leftbtntextcolorh");
			int buttonHeight = DiscDjHelper.audioSettings.getInt("bo_leftbtnheight", true);
			int buttonPadding = DiscDjHelper.audioSettings.getInt("bo_leftbtnpadding", true);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, buttonHeight);
			buttonParams.leftMargin = buttonPadding;
			buttonParams.rightMargin = buttonPadding;
			buttonParams.bottomMargin = buttonPadding;
			Resources resources = getResources();
			TextButtonLayout queueButton = new TextButtonLayout(this,
					resources.getString(R.string.playall) + " - "
					+ resources.getString(R.string.addtoqueue), buttonTextColor, buttonTextColorHover,
					buttonBackground, buttonBackgroundHover);
			queueButton.label.setTextSize(0, buttonTextSize);
			buttonsLayout.addView(queueButton, buttonParams);
			TextButtonLayout playButton = new TextButtonLayout(this, resources.getString(R.string.playall),
					buttonTextColor, buttonTextColorHover, buttonBackground, buttonBackgroundHover);
			playButton.label.setTextSize(0, buttonTextSize);
			buttonsLayout.addView(playButton, buttonParams);
			TextButtonLayout shuffleButton = new TextButtonLayout(this, resources.getString(R.string.shuffleall),
					buttonTextColor, buttonTextColorHover, buttonBackground, buttonBackgroundHover);
			shuffleButton.label.setTextSize(0, buttonTextSize);
			buttonsLayout.addView(shuffleButton, buttonParams);
			LinearLayout rightLayout = new LinearLayout(this);
			rightLayout.setOrientation(1);
			// The right panel takes the width left over after the left panel and the same padding.
			int rightWidth = DiscDjHelper.deckWidth - leftWidth - padding - paddingLeft;
			int rightHeight = DiscDjHelper.deckHeight - padding - padding;
			LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(rightWidth, rightHeight);
			detailContent.addView(rightLayout, rightParams);
			DiscDjHelper.audioSettings.getBackground("bo_rightbg").applyTo(rightLayout);
			int topBarHeight = DiscDjHelper.audioSettings.getInt("fl_topbarheight", true);
			LinearLayout topBar = new LinearLayout(this);
			topBar.setOrientation(0);
			DiscDjHelper.audioSettings.getBackground("bo_righttopbg").applyTo(topBar);
			rightLayout.addView(topBar, new LinearLayout.LayoutParams(rightWidth, topBarHeight));
			RelativeLayout topBarContent = new RelativeLayout(this);
			topBar.addView(topBarContent, new LinearLayout.LayoutParams(rightWidth, -1));
			LinearLayout leftButtons = new LinearLayout(this);
			LinearLayout rightButtons = new LinearLayout(this);
			RelativeLayout.LayoutParams leftButtonsParams = new RelativeLayout.LayoutParams(-2, -2);
			RelativeLayout.LayoutParams rightButtonsParams = new RelativeLayout.LayoutParams(-2, -2);
			leftButtonsParams.addRule(9);
			rightButtonsParams.addRule(11);
			topBarContent.addView(leftButtons, leftButtonsParams);
			topBarContent.addView(rightButtons, rightButtonsParams);
			imageFirst = new ImageView(this);
			PressableImageView saveButton = new PressableImageView(this, saveIcon, saveIconPressed);
			buttonFirst = new PressableImageView(this, sortIcon, sortIconPressed);
			PressableImageView selectButton = new PressableImageView(this, selectIcon, selectIconPressed);
			buttonSecond = new PressableImageView(this, reorderIcon, reorderIconPressed);
			leftButtons.setGravity(16);
			leftButtons.addView(imageFirst);
			leftButtons.addView(saveButton);
			leftButtons.addView(buttonFirst);
			rightButtons.addView(selectButton);
			rightButtons.addView(buttonSecond);
			selectionBar = new RelativeLayout(this);
			DiscDjHelper.audioSettings.getBackground("bo_selbarbg").applyTo(selectionBar);
			RelativeLayout.LayoutParams selectionBarParams = new RelativeLayout.LayoutParams(-1, -1);
			// The selection bar stops one reorder icon short of the right edge, so that button
			// stays uncovered.
			selectionBarParams.rightMargin = reorderIcon.getWidth();
			topBarContent.addView(selectionBar, selectionBarParams);
			ImageView checkAllView = new ImageView(this);
			checkAllView.setImageBitmap(checkAllIcon);
			selectionCountText = new TextView(this);
			selectionCountText.setText("0");
			int selectionTextColor = DiscDjHelper.audioSettings.getColor("fl_seltextcolor");
			selectionCountText.setTextColor(selectionTextColor);
			selectionCountText.setTextSize(0, selectionTextSize * DiscDjHelper.textScale);
			LinearLayout checkAllLayout = new LinearLayout(this);
			checkAllLayout.setOrientation(0);
			checkAllLayout.setGravity(17);
			checkAllLayout.setPadding(selectionPadding, 0, selectionPadding, 0);
			checkAllLayout.addView(checkAllView);
			checkAllLayout.addView(selectionCountText);
			RelativeLayout.LayoutParams checkAllParams = new RelativeLayout.LayoutParams(-2, -1);
			checkAllParams.addRule(9);
			selectionBar.addView(checkAllLayout, checkAllParams);
			PressableImageView batchButton = new PressableImageView(this, batchIcon, batchIconPressed);
			RelativeLayout.LayoutParams batchParams = new RelativeLayout.LayoutParams(-2, -1);
			batchParams.addRule(11);
			selectionBar.addView(batchButton, batchParams);
			// Six star widths for five stars. The rating touch math divides the view width by six
			// to match.
			int starsWidth = starFull.getWidth() * 6;
			LinearLayout starsLayout = new LinearLayout(this);
			starsLayout.setOrientation(0);
			starsLayout.setGravity(17);
			for (int star = 0; star < selectionStars.length; star++) {
				selectionStars[star] = new ImageView(this);
				starsLayout.addView(selectionStars[star]);
			}
			selectionBar.setVisibility(View.GONE);
			// The bar consumes every touch so none reach the buttons behind it.
			selectionBar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});
			RelativeLayout.LayoutParams starsParams = new RelativeLayout.LayoutParams(starsWidth, -1);
			starsParams.addRule(14);
			selectionBar.addView(starsLayout, starsParams);
			int[] listPadding = DiscDjHelper.audioSettings.getIntArray("fl_svpadding", true);
			int[] scrollBarPadding = DiscDjHelper.audioSettings.getIntArray("fl_scrollbarpadding", true);
			int trackWidth = DiscDjHelper.audioSettings.getInt("fl_scrolltrackwidth", true);
			// listPadding is read as left, top, right, bottom. Only top and bottom come off the
			// height; left and right become list margins below.
			int listHeight = rightHeight - topBarHeight - listPadding[1] - listPadding[3];
			int listWidth = rightWidth - trackWidth;
			// The right padding keeps the top bar buttons clear of the scroll track column.
			topBarContent.setPadding(0, 0, trackWidth, 0);
			RelativeLayout listLayout = new RelativeLayout(this);
			LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(rightWidth, listHeight);
			listLayoutParams.topMargin = listPadding[1];
			listLayoutParams.bottomMargin = listPadding[3];
			rightLayout.addView(listLayout, listLayoutParams);
			centerListView = new ItemHeightListView(this, itemHeight);
			if (dividerHeight > 0) {
				if (dividerBackground.type == 0) {
					centerListView.setDivider(new ColorDrawable(dividerBackground.color));
				} else {
					centerListView.setDivider(dividerBackground.drawable);
				}
				centerListView.setDividerHeight(dividerHeight);
			}
			scrollTrack = new LinearLayout(this);
			// scrollBarPadding holds the left padding, then the right.
			scrollTrack.setPadding(scrollBarPadding[0], 0, scrollBarPadding[1], 0);
			scrollBar = new PressableLayout(this, scrollBarBackground, scrollBarBackgroundPressed);
			scrollBar.setGravity(49);
			scrollThumb = new PressableImageView(this, thumbIcon, thumbIconPressed);
			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(-1, -1);
			LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(-2, -2);
			scrollBar.addView(scrollThumb, thumbParams);
			listParams.leftMargin = listPadding[0];
			listParams.rightMargin = listPadding[2];
			RelativeLayout.LayoutParams trackParams = new RelativeLayout.LayoutParams(-2, -1);
			trackParams.addRule(11);
			LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(trackWidth, -1);
			listLayout.addView(centerListView, listParams);
			scrollTrack.addView(scrollBar, barParams);
			listLayout.addView(scrollTrack, trackParams);
			DiscDjHelper.bitmapRegistry.register(discBackBitmap);
			// Checks every track, or unchecks all when every track is already checked
			checkAllLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
						case 1: {
							// An empty list counts as all checked, so the tap changes nothing.
							boolean allChecked = true;
							for (Track track : AndroidLauncher.this.adapter.tracks) {
								if (!track.checked) {
									allChecked = false;
									break;
								}
							}
							boolean value = !allChecked;
							for (Track track : AndroidLauncher.this.adapter.tracks) {
								track.checked = value;
							}
							AndroidLauncher.this.adapter.refresh();
							AndroidLauncher.this.adapter.notifyDataSetChanged();
							break;
						}
						default:
							break;
					}
					return true;
				}
			});
			batchButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Actions 0, 1 and 3 are down, up and cancel.
					switch (event.getAction()) {
						case 0:
							((PressableImageView) view).setPressed(true);
							break;
						// Up opens the batch menu and falls through to clear the pressed state;
						// cancel only clears it.
						case 1:
							AndroidLauncher.this.adapter.showBatchMenu(view);
						case 3:
							((PressableImageView) view).setPressed(false);
							break;
						default:
							break;
					}
					return true;
				}
			});
			// Rating bar in half-star steps; the rating is applied to the checked rows on release
			starsLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					int halfStars = 10;
					float halfWidth = view.getWidth() / 6 / 2.0F;
					// Each half-star step is halfWidth wide, a twelfth of the bar, because the bar
					// is six star widths wide for five stars. The cast truncates toward zero, so a
					// touch at 0 gives 0 and any x just above 0 up to 2*halfWidth gives 1.
					// Example: width 240 gives halfWidth 20; x = 100 gives 80/20 + 1 = 5
					// half-stars, which is two full stars and a half.
					int touched = (int) ((event.getX() - halfWidth) / halfWidth) + 1;
					// Negative steps clamp to no stars. Steps above ten keep the default of ten,
					// so dragging past the right edge gives the full rating.
					if (touched < 0) {
						halfStars = 0;
					} else if (touched <= 10) {
						halfStars = touched;
					}
					boolean hasHalf = halfStars % 2 == 1;
					int rating = Ratings.fromStars(halfStars);
					int fullStars = halfStars / 2;
					int index;
					for (index = 0; index < fullStars; index++) {
						AndroidLauncher.this.selectionStars[index].setImageBitmap(AndroidLauncher.this.starFull);
					}
					if (hasHalf) {
						AndroidLauncher.this.selectionStars[index].setImageBitmap(AndroidLauncher.this.starHalf);
						index++;
					}
					for (; index < AndroidLauncher.this.selectionStars.length; index++) {
						AndroidLauncher.this.selectionStars[index].setImageBitmap(AndroidLauncher.this.starEmpty);
					}
					// The preview stars update on every event, but ratings are written only on up
					// (1) or cancel (3), and only to checked rows.
					switch (event.getAction()) {
						case 1:
						case 3:
							for (int row = 0; row < AndroidLauncher.this.adapter.getCount(); row++) {
								if (AndroidLauncher.this.adapter.isRowChecked(row)) {
									AndroidLauncher.this.adapter.setRating(row, rating);
								}
							}
							AndroidLauncher.this.adapter.notifyDataSetChanged();
							break;
						default:
							break;
					}
					return true;
				}
			});
			centerListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					boolean handled = false;
					// Touches are taken over only while the adapter reports busy. Otherwise false
					// is returned and the list handles the touch itself.
					if (AndroidLauncher.this.adapter != null && AndroidLauncher.this.adapter.isBusy()) {
						// Action 1 is up and 2 is move.
						switch (event.getAction()) {
							case 1:
								// Releasing in view mode 2 ends the drag and saves the new track
								// order.
								if (AndroidLauncher.this.adapter.viewMode == 2) {
									AndroidLauncher.this.adapter.setActive(false);
									AndroidLauncher.this.saveTrackOrder();
								}
								break;
							case 2:
								// dragSource is set elsewhere when a drag starts and is cleared
								// here, so the snapshot and list rewrite run once per drag, on the
								// first move.
								if (AndroidLauncher.this.dragOverlay.dragSource != null) {
									// The drawing cache is switched on only long enough to copy
									// the row into a new bitmap for the overlay image.
									AndroidLauncher.this.dragOverlay.dragSource.setDrawingCacheEnabled(true);
									AndroidLauncher.this.dragOverlay.image.setImageBitmap(
											Bitmap.createBitmap(AndroidLauncher.this.dragOverlay.dragSource.getDrawingCache()));
									AndroidLauncher.this.dragOverlay.dragSource.setDrawingCacheEnabled(false);
									AndroidLauncher.this.dragOverlay.dragSource = null;
									AndroidLauncher.this.dragOverlay.bringToFront();
									Rect rect = new Rect();
									view.getGlobalVisibleRect(rect);
									AndroidLauncher.this.dragOverlay.setOrigin(rect.left, rect.top);
									if (AndroidLauncher.this.adapter.hasSelection()) {
										// Collect every checked track; the dragged row's slot is kept as a placeholder
										for (int row = 0; row < AndroidLauncher.this.adapter.tracks.size(); row++) {
											Track track = AndroidLauncher.this.adapter.tracks.get(row);
											if (track.checked) {
												if (row < AndroidLauncher.this.dragOverlay.position) {
													AndroidLauncher.this.draggedTracks.add(track);
													AndroidLauncher.this.adapter.tracks.remove(row);
													AndroidLauncher.this.dragOverlay.position--;
													row--;
												} else if (row > AndroidLauncher.this.dragOverlay.position) {
													AndroidLauncher.this.draggedTracks.add(track);
													AndroidLauncher.this.adapter.tracks.remove(row);
													row--;
												} else {
													AndroidLauncher.this.draggedTracks.add(track);
												}
											}
										}
										int firstVisiblePosition = AndroidLauncher.this.centerListView.getFirstVisiblePosition();
										AndroidLauncher.this.centerListView.getChildAt(0).getGlobalVisibleRect(new Rect());
										// offsetY is the dragged row's top on screen: its distance
										// below the first visible row times the item height, plus
										// the list's top. Example: position 7, first visible 3,
										// item height 60, list top 100 gives 340.
										AndroidLauncher.this.dragOverlay.offsetY = (AndroidLauncher.this.dragOverlay.position - firstVisiblePosition)
												* AndroidLauncher.this.centerListView.getItemHeight() + rect.top;
										// The dragged row's slot is replaced by a placeholder with
										// position -1 and a null title, which keeps its place in
										// the list.
										AndroidLauncher.this.adapter.tracks.remove(AndroidLauncher.this.dragOverlay.position);
										Track placeholder = new Track();
										placeholder.position = -1;
										placeholder.title = null;
										AndroidLauncher.this.adapter.tracks.add(AndroidLauncher.this.dragOverlay.position, placeholder);
										AndroidLauncher.this.adapter.notifyDataSetChanged();
									} else {
										int firstVisiblePosition = AndroidLauncher.this.centerListView.getFirstVisiblePosition();
										AndroidLauncher.this.centerListView.getChildAt(0).getGlobalVisibleRect(new Rect());
										AndroidLauncher.this.dragOverlay.offsetY = (AndroidLauncher.this.dragOverlay.position - firstVisiblePosition)
												* AndroidLauncher.this.centerListView.getItemHeight() + rect.top;
										Track track = AndroidLauncher.this.adapter.tracks.get(AndroidLauncher.this.dragOverlay.position);
										AndroidLauncher.this.draggedTracks.add(track);
										AndroidLauncher.this.adapter.tracks.remove(AndroidLauncher.this.dragOverlay.position);
										Track placeholder = new Track();
										placeholder.position = -1;
										placeholder.title = null;
										AndroidLauncher.this.adapter.tracks.add(AndroidLauncher.this.dragOverlay.position, placeholder);
										AndroidLauncher.this.adapter.notifyDataSetChanged();
									}
									AndroidLauncher.this.handler.post(AndroidLauncher.this.dragRunnable);
								}
								AndroidLauncher.this.dragOverlay.setVisibility(View.VISIBLE);
								AndroidLauncher.this.dragOverlay.moveTo((int) event.getX(), (int) event.getY());
								break;
							default:
								break;
						}
						handled = true;
					}
					return handled;
				}
			});
			centerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					try {
						int scrollRange = AndroidLauncher.this.centerListView.getScrollContentHeight()
								- AndroidLauncher.this.centerListView.getHeight();
						// The thumb offset is the free bar height scaled by scroll position over
						// scroll range. Example: bar 500, thumb 50, scroll 300 of a 900 range
						// gives 150. When the content fits, the range is zero and the integer
						// division throws; the catch then leaves the thumb where it was.
						int thumbTop = (AndroidLauncher.this.scrollBar.getHeight() - AndroidLauncher.this.scrollThumb.image.getHeight())
								* AndroidLauncher.this.centerListView.getListScrollY() / scrollRange;
						// Before layout the bar height is zero and the computed offset is not
						// applied.
						if (AndroidLauncher.this.scrollBar.getHeight() > 0) {
							AndroidLauncher.this.scrollThumb.setPadding(0, thumbTop, 0, 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			scrollTrack.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
						// Down marks the bar and thumb pressed, then falls through so the list
						// jumps to the touched spot at once.
						case 0:
							AndroidLauncher.this.scrollBar.setPressed(true);
							AndroidLauncher.this.scrollThumb.setPressed(true);
						case 2: {
							// This range is item height times row count, not the measured content
							// height. Example: 40 rows of 60 in a 600-high list gives 1800; a
							// touch at y 250 on a 500-high bar scrolls to 900.
							int scrollRange = AndroidLauncher.this.centerListView.getItemHeight()
									* AndroidLauncher.this.adapter.getCount() - AndroidLauncher.this.centerListView.getHeight();
							// With nothing to scroll, touches only change the pressed state.
							if (scrollRange > 0) {
								int scrollY = (int) (scrollRange * event.getY() / AndroidLauncher.this.scrollBar.getHeight());
								AndroidLauncher.this.centerListView.scrollToPixel(scrollY);
							}
							break;
						}
						case 1:
						case 3:
							AndroidLauncher.this.scrollBar.setPressed(false);
							AndroidLauncher.this.scrollThumb.setPressed(false);
							break;
						default:
							break;
					}
					return true;
				}
			});
			selectButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
						case 0:
							((PressableImageView) view).setPressed(true);
							break;
						// The toggle applies only if the finger lifts inside the button. Either
						// way the case falls through to clear the pressed state. Tapping again
						// returns from mode 1 to mode 0.
						case 1:
							if (DiscDjHelper.isTouchInside(view, event)) {
								if (AndroidLauncher.this.adapter.viewMode != 1) {
									AndroidLauncher.this.adapter.viewMode = 1;
								} else {
									AndroidLauncher.this.adapter.viewMode = 0;
								}
								AndroidLauncher.this.adapter.notifyDataSetChanged();
							}
						case 3:
							((PressableImageView) view).setPressed(false);
							break;
						default:
							break;
					}
					return true;
				}
			});
			saveButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case 0:
							((PressableImageView) v).setPressed(true);
							break;
						case 1:
							if (DiscDjHelper.isTouchInside(v, event)) {
								AndroidLauncher.this.showNameDialog(new DialogCallback() {
									@Override
									public void onConfirm() {
										String name = AndroidLauncher.this.nameInput.getText().toString();
										// An empty name creates no playlist.
										if (!name.equals("")) {
											DiscDjHelper.createPlaylist(name, AndroidLauncher.this.adapter.getAudioIds());
										}
									}

									@Override
									public void onCancel() {}
								});
							}
						case 3:
							((PressableImageView) v).setPressed(false);
							break;
						default:
							break;
					}
					return true;
				}
			});
			buttonFirst.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case 0:
							((PressableImageView) v).setPressed(true);
							break;
						case 1:
							if (DiscDjHelper.isTouchInside(v, event)) {
								AndroidLauncher.this.showPopupMenu(v, DiscDjHelper.menus.getMenu(0), new ItemBinder() {
									@Override
									public void onItemSelected(View view, int option, int position, String itemName) {
										String orderBy = null;
										boolean reverse;
										boolean shuffle;
										String column;
										switch (option) {
											case R.string.artist:
												orderBy = "artist collate nocase";
												reverse = false;
												shuffle = false;
												column = "artist";
												break;
											case R.string.shuffle:
												reverse = false;
												shuffle = true;
												column = null;
												break;
											case R.string.year:
												orderBy = "year";
												reverse = false;
												shuffle = false;
												column = "year";
												break;
											case R.string.album:
												orderBy = "album collate nocase";
												reverse = false;
												shuffle = false;
												column = "album";
												break;
											case R.string.duration:
												orderBy = "duration";
												reverse = false;
												shuffle = false;
												column = "duration";
												break;
											case R.string.filename:
												orderBy = "_display_name collate nocase";
												reverse = false;
												shuffle = false;
												column = "_display_name";
												break;
											case R.string.reverseorder:
												reverse = true;
												shuffle = false;
												column = null;
												break;
											case R.string.title:
												orderBy = "title collate nocase";
												reverse = false;
												shuffle = false;
												column = "title";
												break;
											case R.string.track:
												orderBy = "track";
												reverse = false;
												shuffle = false;
												column = "track";
												break;
											default:
												reverse = false;
												shuffle = false;
												column = null;
												break;
										}
										Cursor cursor = null;
										ArrayList<Integer> playOrders = new ArrayList<>();
										ArrayList<Integer> audioIds = new ArrayList<>();
										try {
											SQLiteDatabase database = DiscDjHelper.databaseHelper.getDatabase(false);
											// Shuffle, reverse and unmatched options read only the
											// map in its current play_order. Named columns join
											// the audio table and sort in SQL, case-insensitive
											// for text.
											if (column == null) {
												cursor = database.query("playlists_map",
														new String[]{"play_order", "audio_id"},
														"playlist_id=" + AndroidLauncher.this.adapter.itemId, null, null,
														null, "play_order");
											} else {
												cursor = database.query("playlists_map,audio",
														new String[]{"play_order", "audio_id", column},
														"playlist_id=" + AndroidLauncher.this.adapter.itemId
														+ " AND audio_id=_id", null, null, null,
														orderBy);
											}
											if (cursor != null && cursor.getCount() > 0) {
												int indexOrder = cursor.getColumnIndex("play_order");
												int indexAudioId = cursor.getColumnIndex("audio_id");
												cursor.moveToFirst();
												for (int i = 0; i < cursor.getCount(); i++) {
													playOrders.add(Integer.valueOf(cursor.getInt(indexOrder)));
													audioIds.add(Integer.valueOf(cursor.getInt(indexAudioId)));
													cursor.moveToNext();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											if (cursor != null && !cursor.isClosed()) {
												cursor.close();
											}
										}
										// Rewrite the playlist in the new order
										if (playOrders.size() > 0) {
											if (shuffle) {
												DiscDjHelper.shuffle(new ArrayList[]{audioIds});
											}
											if (reverse) {
												DiscDjHelper.reverse(new ArrayList[]{audioIds});
											}
											// Reached only when rows were read, so a failed or
											// empty query leaves the playlist as it was. All map
											// rows go before the ids are added back in the new
											// order.
											DiscDjHelper.databaseHelper.getDatabase(true)
													.delete("playlists_map",
													"playlist_id=" + AndroidLauncher.this.adapter.itemId, null);
											DiscDjHelper.addToPlaylist(audioIds, AndroidLauncher.this.adapter.itemId);
										}
										// The library is reloaded and the detail reopened for the
										// same playlist, title and cover so the list shows the new
										// order. The sub header is passed as null.
										AndroidLauncher.this.reloadLibrary();
										AndroidLauncher.this.showDetail(AndroidLauncher.this.adapter.layoutStyle,
												AndroidLauncher.this.adapter.itemId,
												AndroidLauncher.this.displayText.getText().toString(), null,
												AndroidLauncher.this.adapter.coverPath);
									}
								});
							}
						case 3:
							((PressableImageView) v).setPressed(false);
							break;
						default:
							break;
					}
					return true;
				}
			});
			buttonSecond.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
						case 0:
							((PressableImageView) view).setPressed(true);
							break;
						case 1:
							if (DiscDjHelper.isTouchInside(view, event)) {
								// Tapping again returns from mode 2 to mode 0.
								if (AndroidLauncher.this.adapter.viewMode != 2) {
									AndroidLauncher.this.adapter.viewMode = 2;
								} else {
									AndroidLauncher.this.adapter.viewMode = 0;
								}
								AndroidLauncher.this.adapter.notifyDataSetChanged();
							}
						case 3:
							((PressableImageView) view).setPressed(false);
							break;
						default:
							break;
					}
					return true;
				}
			});
			queueButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
						case 0:
							((TextButtonLayout) view).setPressed(true);
							break;
						case 1:
							if (DiscDjHelper.isTouchInside(view, event)) {
								ArrayList<Integer> list = new ArrayList<>();
								// Ids are queued in the current list order, and the queue is
								// appended to, not replaced.
								for (Track track : AndroidLauncher.this.adapter.tracks) {
									list.add(Integer.valueOf(track.audioId));
								}
								DiscDjHelper.playQueue.load(DiscDjHelper.playQueue.MODE_APPEND, true, list);
								Toast.makeText(DiscDjHelper.context, ((TextButtonLayout) view).label.getText(), Toast.LENGTH_SHORT).show();
							}
						case 3:
							((TextButtonLayout) view).setPressed(false);
							break;
						default:
							break;
					}
					return true;
				}
			});
			playButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
						case 0:
							((TextButtonLayout) view).setPressed(true);
							break;
						case 1:
							if (DiscDjHelper.isTouchInside(view, event)) {
								ArrayList<Integer> list = new ArrayList<>();
								for (Track track : AndroidLauncher.this.adapter.tracks) {
									list.add(Integer.valueOf(track.audioId));
								}
								DiscDjHelper.playQueue.load(DiscDjHelper.playQueue.MODE_REPLACE, true, list);
								Toast.makeText(DiscDjHelper.context, ((TextButtonLayout) view).label.getText(), Toast.LENGTH_SHORT).show();
							}
						case 3:
							((TextButtonLayout) view).setPressed(false);
							break;
						default:
							break;
					}
					return true;
				}
			});
			shuffleButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
						case 0:
							((TextButtonLayout) view).setPressed(true);
							break;
						case 1:
							if (DiscDjHelper.isTouchInside(view, event)) {
								ArrayList<Integer> list = new ArrayList<>();
								for (Track track : AndroidLauncher.this.adapter.tracks) {
									list.add(Integer.valueOf(track.audioId));
								}
								// The ids are shuffled before they replace the queue.
								DiscDjHelper.shuffle(new ArrayList[]{list});
								DiscDjHelper.playQueue.load(DiscDjHelper.playQueue.MODE_REPLACE, true, list);
								Toast.makeText(DiscDjHelper.context, ((TextButtonLayout) view).label.getText(), Toast.LENGTH_SHORT).show();
							}
						case 3:
							((TextButtonLayout) view).setPressed(false);
							break;
						default:
							break;
					}
					return true;
				}
			});
			detailOverlay.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});
		}
		ArrayList<Track> tracks = new ArrayList<>();
		int startIndex = -1;
		DiscDjPlayer.Deck activeDeck = DiscDjHelper.player.getActiveDeck();
		int playingId = activeDeck != null ? activeDeck.audioId : -1;
		String queryString = null;
		// The previous header icon is recycled before a new one is loaded. Types 5 and 9 share the
		// playlist icon; other types leave no icon.
		if (headerIconBitmap != null) {
			headerIconBitmap.recycle();
		}
		headerIconBitmap = null;
		String sortString = "title collate nocase";
		switch (detailType) {
			case 0:
				// itemId is an int, so the selection string only ever holds a number. Albums sort
				// by track number; the other types keep the title sort.
				queryString = "album_id=" + itemId;
				sortString = "track";
				headerIconBitmap = DiscDjHelper.audioSettings.getBitmap("bo_icnalbums", true);
				break;
			case 1:
				queryString = "artist_id=" + itemId;
				headerIconBitmap = DiscDjHelper.audioSettings.getBitmap("bo_icnartists", true);
				break;
			case 2:
				queryString = "folder_id=" + itemId;
				headerIconBitmap = DiscDjHelper.audioSettings.getBitmap("bo_icnfolders", true);
				break;
			case 3:
				queryString = "composer_id=" + itemId;
				headerIconBitmap = DiscDjHelper.audioSettings.getBitmap("bo_icncomposers", true);
				break;
			case 4:
				queryString = "genre_id=" + itemId;
				headerIconBitmap = DiscDjHelper.audioSettings.getBitmap("bo_icngenres", true);
				break;
			case 5:
			case 9:
				headerIconBitmap = DiscDjHelper.audioSettings.getBitmap("bo_icnplaylists", true);
				break;
			default:
				break;
		}
		imageFirst.setImageBitmap(headerIconBitmap);
		boolean showButtons = false;
		boolean loadTracks = false;
		boolean queryAudio = false;
		switch (detailType) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				loadTracks = true;
				queryAudio = true;
				break;
			// Regular playlists are read in play_order with position set to the row index. The
			// sort and reorder buttons are shown only for this type.
			case 5: {
				Cursor cursor = null;
				try {
					cursor = DiscDjHelper.databaseHelper.getDatabase(false)
							.query("playlists_map,audio",
							new String[]{"_id", "rating", "title", "album", "artist"},
							"playlist_id=" + itemId + " AND audio_id=_id", null, null, null,
							"play_order");
					if (cursor != null && cursor.getCount() > 0) {
						int indexId = cursor.getColumnIndex("_id");
						int indexRating = cursor.getColumnIndex("rating");
						int indexTitle = cursor.getColumnIndex("title");
						int indexAlbum = cursor.getColumnIndex("album");
						int indexArtist = cursor.getColumnIndex("artist");
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							Track track = new Track();
							track.position = i;
							track.audioId = cursor.getInt(indexId);
							track.rating = cursor.getInt(indexRating);
							track.title = cursor.getString(indexTitle);
							track.album = cursor.getString(indexAlbum);
							// artist holds the album and the artist joined by " - ".
							track.artist = track.album + " - " + cursor.getString(indexArtist);
							tracks.add(track);
							cursor.moveToNext();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
				showButtons = true;
				break;
			}
			case 9:
				loadTracks = true;
				queryAudio = false;
				break;
			default:
				break;
		}
		if (loadTracks) {
			Cursor trackCursor = null;
			try {
				SQLiteDatabase database = DiscDjHelper.databaseHelper.getDatabase(false);
				String[] columns = {"_id", "rating", "title", "album", "artist"};
				if (queryAudio) {
					trackCursor = database.query("audio", columns, queryString, null, null, null, sortString);
				} else {
					// Type 9 takes its cursor from querySmartPlaylist instead of the audio table.
					trackCursor = querySmartPlaylist(itemId, columns);
				}
				if (trackCursor != null && trackCursor.getCount() > 0) {
					int indexId = trackCursor.getColumnIndex("_id");
					int indexRating = trackCursor.getColumnIndex("rating");
					int indexTitle = trackCursor.getColumnIndex("title");
					int indexAlbum = trackCursor.getColumnIndex("album");
					int indexArtist = trackCursor.getColumnIndex("artist");
					trackCursor.moveToFirst();
					startIndex = -1;
					for (int i = 0; i < trackCursor.getCount(); i++) {
						Track track = new Track();
						track.position = -1;
						track.audioId = trackCursor.getInt(indexId);
						track.rating = trackCursor.getInt(indexRating);
						track.title = trackCursor.getString(indexTitle);
						track.album = trackCursor.getString(indexAlbum);
						track.artist = track.album + " - " + trackCursor.getString(indexArtist);
						tracks.add(track);
						trackCursor.moveToNext();
						// startIndex ends at the last row matching the active deck's track, or -1
						// if none. Type 5 never sets it.
						if (playingId == track.audioId) {
							startIndex = i;
						}
					}
				} else {
					startIndex = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (trackCursor != null && !trackCursor.isClosed()) {
					trackCursor.close();
				}
			}
			// For artists the sub header defaults to the number of distinct albums among the
			// loaded tracks.
			if (detailType == 1) {
				ArrayList<String> albums = new ArrayList<>();
				for (Track track : tracks) {
					if (!albums.contains(track.album)) {
						albums.add(track.album);
					}
				}
				if (subHeaderTxt == null || subHeaderTxt.equals("")) {
					subHeaderTxt = albums.size() + " " + getResources().getString(R.string.albums);
				}
				albums.clear();
			}
		}
		if (showButtons) {
			buttonFirst.setVisibility(View.VISIBLE);
			buttonSecond.setVisibility(View.VISIBLE);
		} else {
			buttonFirst.setVisibility(View.GONE);
			buttonSecond.setVisibility(View.GONE);
		}
		displayText.setText(headerTxt);
		// With a sub header, the song count moves to the right-hand label; without one, it takes
		// the left label.
		if (subHeaderTxt != null && !subHeaderTxt.equals("")) {
			labelSecond.setText(subHeaderTxt);
			countText.setText(tracks.size() + " " + getResources().getString(R.string.songs));
		} else {
			labelSecond.setText(tracks.size() + " " + getResources().getString(R.string.songs));
			countText.setText("");
		}
		if (adapter == null) {
			adapter = new DeckAdapter();
			centerListView.setAdapter(adapter);
		}
		// Each open starts in view mode 0, dropping any select or reorder mode left from the last
		// item.
		adapter.viewMode = 0;
		adapter.layoutStyle = detailType;
		adapter.itemId = itemId;
		adapter.setTracks(tracks);
		adapter.notifyDataSetChanged();
		String coverFile = null;
		boolean foundThumb = false;
		if (imagePath != null) {
			// A cover already loaded for the same path is reused instead of being decoded again.
			if (imagePath.equals(adapter.coverPath) && adapter.cover != null) {
				foundThumb = true;
			} else if (new File(imagePath).exists()) {
				// The cover is decoded with the options BitmapSource builds for artworkSize on
				// both sides.
				Bitmap thumbnail = BitmapFactory.decodeFile(imagePath,
						new BitmapSource(imagePath, DiscDjHelper.artworkSize, DiscDjHelper.artworkSize).options);
				if (thumbnail != null) {
					adapter.coverPath = imagePath;
					adapter.cover = thumbnail;
					foundThumb = true;
				}
			}
		}
		if (!foundThumb) {
			// The background bitmap is shared and is never recycled here; any other previous cover
			// is freed before being replaced.
			if (adapter.cover != null && !adapter.cover.equals(DiscDjHelper.getBackgroundBitmap())) {
				adapter.cover.recycle();
			}
			adapter.cover = null;
			switch (detailType) {
				case 1:
					// Album details (type 0) have no per-name cover directory, so they go straight
					// to findThumbnail.
					coverFile = MediaUtils.artistsDir + DiscDjHelper.fileNameForText(headerTxt);
					break;
				case 2:
					coverFile = MediaUtils.foldersDir + DiscDjHelper.fileNameForText(headerTxt);
					break;
				case 3:
					coverFile = MediaUtils.composersDir + DiscDjHelper.fileNameForText(headerTxt);
					break;
				case 4:
					coverFile = MediaUtils.genresDir + DiscDjHelper.fileNameForText(headerTxt);
					break;
				case 5:
				case 9:
					coverFile = MediaUtils.playlistsDir + DiscDjHelper.fileNameForText(headerTxt);
					break;
				default:
					break;
			}
			if (coverFile != null && new File(coverFile).exists()) {
				Bitmap thumbnail = BitmapFactory.decodeFile(coverFile,
						new BitmapSource(coverFile, DiscDjHelper.artworkSize, DiscDjHelper.artworkSize).options);
				if (thumbnail != null) {
					adapter.coverPath = coverFile;
					adapter.cover = thumbnail;
					foundThumb = true;
				}
			} else {
				foundThumb = adapter.findThumbnail(DiscDjHelper.artworkSize, DiscDjHelper.artworkSize);
			}
		}
		// The fallback clears coverPath, so a later call with a real image path cannot match it
		// and reuse the background.
		if (!foundThumb) {
			adapter.coverPath = null;
			adapter.cover = DiscDjHelper.getBackgroundBitmap();
		}
		discView.setImageBitmap(adapter.cover);
		detailOverlay.bringToFront();
		if (startIndex != -1) {
			// Scrolls so the track playing on the active deck is the top row.
			centerListView.scrollToPixel(centerListView.getItemHeight() * startIndex);
		}
		// The opening animations run only when the overlay was hidden. Reopening over an open
		// overlay just raises layoutFirst.
		if (detailOverlay.getVisibility() != View.VISIBLE) {
			showPopup(detailOverlay.getPaddingLeft(), detailOverlay.getPaddingTop(), 0);
			detailOverlay.setVisibility(View.VISIBLE);
			AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
			alpha.setDuration(350L);
			detailOverlay.startAnimation(alpha);
			ScaleAnimation scale = new ScaleAnimation(0.9F, 1.0F, 0.9F, 1.0F, DiscDjHelper.deckWidth / 2, DiscDjHelper.deckHeight / 2);
			scale.setDuration(350L);
			scale.setInterpolator(new Interpolators.Pow2OutInterpolator());
			detailContent.startAnimation(scale);
			scale.setAnimationListener(new AnimationHelper.EndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					AndroidLauncher.this.showBanner();
				}
			});
			RelativeLayout.LayoutParams disclp = (RelativeLayout.LayoutParams) discView.getLayoutParams();
			// The disc turns once backwards to rest, pivoting on its center taken from its layout
			// size.
			RotateAnimation rotate = new RotateAnimation(-360.0F, 0.0F, disclp.width / 2.0F,
					disclp.height / 2.0F);
			rotate.setDuration(1500L);
			rotate.setInterpolator(new Interpolators.Pow3OutInterpolator());
			discView.startAnimation(rotate);
		} else {
			layoutFirst.bringToFront();
		}
		showInterstitialIfReady();
		// The close task is created once and reused, so the same object is found again in
		// backTasks.
		if (detailCloseTask == null) {
			detailCloseTask = new Task() {
				@Override
				public boolean execute() {
					AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
					fadeOut.setDuration(250L);
					AndroidLauncher.this.detailOverlay.startAnimation(fadeOut);
					ScaleAnimation shrink = new ScaleAnimation(1.0F, 0.9F, 1.0F, 0.9F, DiscDjHelper.deckWidth / 2, DiscDjHelper.deckHeight / 2);
					shrink.setDuration(250L);
					shrink.setInterpolator(new Interpolators.Pow2InInterpolator());
					shrink.setAnimationListener(new AnimationHelper.EndListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							// The overlay is hidden only when the shrink ends, so the animation
							// stays visible.
							AndroidLauncher.this.detailOverlay.setVisibility(View.GONE);
						}
					});
					AndroidLauncher.this.detailContent.startAnimation(shrink);
					Task.setDeadline(250L);
					AndroidLauncher.this.decreaseBannerCount();
					AndroidLauncher.this.clearDetailState();
					return true;
				}
			};
		}
		// Keep the close task last in the back stack
		int index = backTasks.indexOf(detailCloseTask);
		// Moving the task instead of adding it again keeps a single entry.
		if (index == -1) {
			backTasks.add(detailCloseTask);
		} else if (index != backTasks.size() - 1) {
			backTasks.remove(index);
			backTasks.add(detailCloseTask);
		}
	}
}
