package com.master.djsona;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.badlogic.gdx.backends.android.AndroidApplication;
import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements Callbacks{

	/**
	 * DialogView builds all of its views with instance, so instance has to be set before a
	 * DialogView is created.
	 */
	public static AndroidLauncher instance;

	// misc.
	LinearLayout optionsLayout;
	Bitmap placeholderBitmap;
	OverlayView dragOverlay;
	ViewBackground checkedBackground, firstRowBackground, rowBackground, playingRowBackground, firstRowPressedBackground, rowPressedBackground, playingRowPressedBackground;
	Bitmap playlistButtonPressedBitmap, playlistButtonBitmap, starEmptyBitmap, starHalfBitmap, starFullBitmap, menuButtonBitmap, menuButtonPressedBitmap;
	ViewBackground buttonAlpha, buttonBeta;
	int buttonHeight, buttonTextSize, buttonBgColor, buttonStrokeColor, padH, btnTextColor, btnTextColorHighlight, selTextSize, sizeSeventh;
	int selectedIndex;
	RelativeLayout rootLayout, mainLayout, listLayout, menuLayout, overlayLayout, popupLayout;
	TextView statusText;
	LinearLayout toolbarLayout, bottomLayout;
	TextView headerTitle = null;
	ImageView[] starViews = new ImageView[5];
	boolean boldText;
	ArrayList<AdTask> backHandlers;

	public static class TrackInfo {
		int type, id;
		String title, subtitle, artist;
		boolean enabled = false, playing = false, hidden = false;
	}
	public static class Track {
		int position, id;
		int rating;
		String title, album, artist;
		boolean selected = false;
		boolean visible = false;
	}
	public class ItemHolder extends RecyclerView.ViewHolder {
		public MenuRowView view;

		public ItemHolder(MenuRowView view) {
			super(view);
			this.view = view;
		}
	}
	abstract class ItemBinder {
		Object tag;
		/**
		 * Returns this so the call can be chained.
		 */
		public ItemBinder setTag(Object v) { tag = v; return this; }
		public abstract void onItemSelected(View v, int index, int state, String label);
	}
	class DialogView {
		private Task callback;
		LinearLayout headerView, dialogBody, dialogCard;
		TextView titleLabel;
		LinearLayout contentFrame;
		TextButtonLayout okButton, cancelButton;
		DialogView() {
			initRoundButtons();
			ViewBackground cardBackground = AppConfig.audioSettings.getBackground("ad_bg");
			int cardSize = AppConfig.audioSettings.getInt("ad_width", true), cardPadding = AppConfig.audioSettings.getInt("ad_padding", true);
			ViewBackground outBackground = AppConfig.audioSettings.getBackground("ad_outbg"), headerBackground = AppConfig.audioSettings.getBackground("ad_headerbg");
			int headerTextSize = AppConfig.audioSettings.getInt("ad_heardertextsize", true),
					headerTextColor = AppConfig.audioSettings.getColor("ad_headertextcolor");
			headerView = new LinearLayout(instance);
			outBackground.applyTo(headerView);
			dialogBody = new LinearLayout(instance);
			// The body fills the whole deck so that its centre gravity places the card in the
			// middle of the screen.
			headerView.addView(dialogBody, new LinearLayout.LayoutParams(AppConfig.deckWidth, AppConfig.deckHeight));
			dialogCard = new LinearLayout(instance);
			cardBackground.applyTo(dialogCard);
			dialogCard.setOrientation(LinearLayout.VERTICAL);
			dialogCard.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams cardLayout = new LinearLayout.LayoutParams(cardSize, LinearLayout.LayoutParams.WRAP_CONTENT);
			cardLayout.setMargins(cardPadding, cardPadding, cardPadding, cardPadding);
			dialogBody.addView(dialogCard, cardLayout);
			LinearLayout header = new LinearLayout(instance);
			headerBackground.applyTo(header);
			header.setPadding(cardPadding, cardPadding, cardPadding, cardPadding);
			dialogCard.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			titleLabel = new TextView(instance);
			titleLabel.setTextColor(headerTextColor);
			// Sizes are applied in pixels and scaled by AppConfig.masterVolume, the same as the
			// other text in this class.
			titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize * AppConfig.masterVolume);
			titleLabel.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams headerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			header.addView(titleLabel, headerLayout);
			contentFrame = new LinearLayout(instance);
			contentFrame.setPadding(cardPadding, cardPadding, cardPadding, 0);
			LinearLayout.LayoutParams contentLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			dialogCard.addView(contentFrame, contentLayout);
			LinearLayout buttonRow = new LinearLayout(instance);
			buttonRow.setPadding(cardPadding, cardPadding, cardPadding, cardPadding);
			buttonRow.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams buttonsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			dialogCard.addView(buttonRow, buttonsLayout);
			String okText = getResources().getString(android.R.string.ok), cancelText = getResources().getString(android.R.string.cancel);
			okButton = new TextButtonLayout(instance, okText, buttonBgColor, buttonStrokeColor, buttonAlpha, buttonBeta);
			cancelButton = new TextButtonLayout(instance, cancelText, buttonBgColor, buttonStrokeColor, buttonAlpha, buttonBeta);
			okButton.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize * AppConfig.masterVolume);
			cancelButton.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize * AppConfig.masterVolume);
			// Three paddings come off the card width: the row's left and right padding plus the
			// cancel button's left margin. With cardSize 600 and cardPadding 20 each button is
			// (600 - 60) / 2 = 270 px.
			int buttonWidth = (cardSize - (cardPadding * 3)) / 2;
			LinearLayout.LayoutParams okLayout = new LinearLayout.LayoutParams(buttonWidth, buttonHeight), cancelLayout = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
			cancelLayout.leftMargin = cardPadding;
			buttonRow.addView(okButton, okLayout);
			buttonRow.addView(cancelButton, cancelLayout);
			okButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							okButton.setPressed(true);
							break;
						// The callback runs only if the finger is lifted inside the button. There
						// is no break here, so the pressed look is cleared in the ACTION_CANCEL
						// case below.
						case MotionEvent.ACTION_UP:
							if (AppConfig.isTouchInside(v, event)) {
								if (callback != null)
									callback.execute();
								tryShowAd();
							}
						case MotionEvent.ACTION_CANCEL:
							okButton.setPressed(false);
							break;
					}
					return true;
				}
			});
			cancelButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							cancelButton.setPressed(true);
							break;
						// Same pattern as OK: cancel() runs only on a release inside the button,
						// then this falls through to clear the pressed state.
						case MotionEvent.ACTION_UP:
							if (AppConfig.isTouchInside(v, event)) {
								if (callback != null)
									callback.cancel();
								tryShowAd();
							}
						case MotionEvent.ACTION_CANCEL:
							cancelButton.setPressed(false);
							break;
					}
					return true;
				}
			});
			dialogBody.setGravity(Gravity.CENTER);
		}
		DialogView setTitle2(String title) {
			titleLabel.setText(title);
			return this;
		}
		DialogView setCallback(Task callback) {
			this.callback = callback;
			return this;
		}
		/**
		 * A null view hides the content area completely (GONE), so the card shrinks to just the
		 * title and buttons.
		 */
		DialogView setContent(View view) {
			contentFrame.removeAllViews();
			if (view != null) {
				LinearLayout.LayoutParams contentLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				contentFrame.addView(view, contentLayout);
				contentFrame.setVisibility(View.VISIBLE);
			} else {
				contentFrame.setVisibility(View.GONE);
			}
			return this;
		}
		DialogView show2() {
			AlphaAnimation dialogFade = new AlphaAnimation(0, 1);
			dialogFade.setDuration(350);
			headerView.startAnimation(dialogFade);
			// Scales from half size about the centre of the deck. The centre is computed with
			// integer division.
			ScaleAnimation dialogScale = new ScaleAnimation(0.5f, 1, 0.5f, 1, AppConfig.deckWidth/2, AppConfig.deckHeight/2);
			dialogScale.setDuration(350);
			dialogScale.setInterpolator(new Interpolators.Pow2OutInterpolator());
			dialogBody.startAnimation(dialogScale);
			// The view is attached after both animations are started, so it appears already
			// animating from transparent and half size.
			rootLayout.addView(headerView, new RelativeLayout.LayoutParams(AppConfig.deckWidth, AppConfig.deckHeight));
			// The card swallows its own touches, so a tap on the card never reaches the outer
			// layer's listener.
			dialogCard.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			// The outer layer takes every touch, so nothing beneath the open dialog can be
			// touched. Only a release calls tryShowAd.
			headerView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP)
						tryShowAd();
					return true;
				}
			});
			// Back closes the dialog with a 250 ms fade and shrink. The view is removed only when
			// the animation ends, so it stays on screen while it plays.
			backHandlers.add(new AdTask() {
				@Override
				public boolean execute() {
					AlphaAnimation alphaAnimation = new AlphaAnimation (1f, 0f);
					alphaAnimation.setDuration(250L);
					headerView.startAnimation(alphaAnimation);
					ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.9f, 1, 0.9f, AppConfig.deckWidth/2, AppConfig.deckHeight/2);
					scaleAnimation.setDuration(250L);
					scaleAnimation.setInterpolator(new Interpolators.Pow2InInterpolator());
					scaleAnimation.setAnimationListener(new Animations.AnimationEndListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							contentFrame.removeAllViews();
							rootLayout.removeView(headerView);
						}
					});
					dialogBody.startAnimation(scaleAnimation);
					// Passes the same 250 ms as the closing animations.
					AdTask.setDeadline(250L);
					return true;
				}
			});
			return this;
		}
	}
	abstract class Task {
		Object tag;
		public Task setData(Object v) { tag = v; return this; }
		public abstract void execute();
		public abstract void cancel();
	}
	boolean active2 = true;
	int animationDuration = 300;
	class SongRowView extends RelativeLayout {
		Context context;
		ListCallbacks callbacks;
		RelativeLayout contentView;
		PressableImageView menuButton;
		TextView titleText, subtitleText;
		LinearLayout textColumn;
		LinearLayout headerLayout, detailLayout;
		ImageView[] starViewsArr = new ImageView[5];
		PressableImageView badgeView;
		/**
		 * state picks the background set: 0 first row, 1 other rows, 2 playing. mode is -1 until
		 * bindItem runs.
		 */
		int itemIndex = 0, mode = -1, state = 1;
		public SongRowView(Context context, final ListCallbacks callbacks) {
			super(context);
			this.context = context;
			this.callbacks = callbacks;
			contentView = new RelativeLayout(context);
			RelativeLayout.LayoutParams contentLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(contentView, contentLayout);
			titleText = new TextView(context);
			subtitleText = new TextView(context);
			AppConfig.setTextEllipsis(titleText, boldText);
			AppConfig.setTextEllipsis(subtitleText, boldText);
			titleText.setTextColor(btnTextColor);
			subtitleText.setTextColor(btnTextColor);
			titleText.setPadding(padH, 0, 0, 0);
			subtitleText.setPadding(padH, 0, 0, 0);
			menuButton = new PressableImageView(context, menuButtonBitmap, menuButtonPressedBitmap);
			textColumn = new LinearLayout(context);
			textColumn.setOrientation(LinearLayout.VERTICAL);
			textColumn.setGravity(Gravity.START);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selTextSize * AppConfig.masterVolume);
			subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeSeventh * AppConfig.masterVolume);
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textParams.addRule(CENTER_VERTICAL);
			textColumn.addView(titleText, titleParams);
			textColumn.addView(subtitleText, subtitleParams);
			contentView.addView(textColumn, textParams);
			RelativeLayout.LayoutParams overflowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			overflowParams.addRule(ALIGN_PARENT_RIGHT);
			contentView.addView(menuButton, overflowParams);
			setOnTouchListener(touchListener);
			setOnLongClickListener(longClickListener);
			menuButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							menuButton.setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
							// bindView runs on any release, inside the button or not.
							callbacks.bindView(v, itemIndex);
						case MotionEvent.ACTION_CANCEL:
							// Returning true below keeps these events away from the row's own
							// touch listener.
							menuButton.setPressed(false);
							break;
					}
					return true;
				}
			});
		}
		View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// A synthetic ACTION_CANCEL puts the row back to its normal background and
				// colours. The listener is then swapped so that the release ending this long press
				// is not handled as a tap.
				view.dispatchTouchEvent(MotionEvent.obtain(
						System.currentTimeMillis(),
						System.currentTimeMillis(),
						MotionEvent.ACTION_CANCEL,
						0, 0,
						0));
				view.setOnTouchListener(restoreTouchListener);
				// Dragging is switched on only when this long press starts the first selection.
				if (!callbacks.hasSelection())
					callbacks.setDragEnabled(true);
				callbacks.setRowChecked(itemIndex, true);
				setDetailVisible(true);
				return true;
			}

		};
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						switch (state) {
							case 0:
								firstRowPressedBackground.applyTo(contentView);
								break;
							case 1:
								rowPressedBackground.applyTo(contentView);
								break;
							case 2:
								playingRowPressedBackground.applyTo(contentView);
								break;
						}
						titleText.setTextColor(btnTextColorHighlight);
						subtitleText.setTextColor(btnTextColorHighlight);
						// A drag starts on press only in mode 2, and only when there is no
						// selection or this row's isItemVisible is true.
						if (mode == 2 && (!callbacks.hasSelection() || callbacks.isItemVisible(itemIndex))) {
							dragOverlay.contentView = v;
							dragOverlay.alignment = itemIndex;
							dragOverlay.setOrigin((int) event.getX(), (int) event.getY());
							callbacks.setActive(true);
						}
						break;
					case MotionEvent.ACTION_UP:
						boolean showMenu = true;
						// While a selection exists, a tap flips this row to the opposite of
						// isItemVisible and never calls select.
						if (callbacks.hasSelection()) {
							final boolean selected = !callbacks.isItemVisible(itemIndex);
							callbacks.setRowChecked(itemIndex, selected);
							setDetailVisible(selected);
							callbacks.refresh();
							showMenu = false;
						}
						// Mode 2 rows never call select. A release ends an active drag if
						// callbacks report busy.
						if (mode == 2) {
							if (callbacks.isBusy())
								callbacks.setActive(false);
							showMenu = false;
						}
						if (showMenu)
							callbacks.select(itemIndex);
						// falls through to restore the normal look
					case MotionEvent.ACTION_CANCEL:
						// The row whose index equals getCount2() keeps its pressed look, which
						// matches how bindItem draws it.
						boolean isLast = itemIndex == callbacks.getCount2();
						if (!isLast) {
							switch (state) {
								case 0:
									firstRowBackground.applyTo(contentView);
									break;
								case 1:
									rowBackground.applyTo(contentView);
									break;
								case 2:
									playingRowBackground.applyTo(contentView);
									break;
							}
							titleText.setTextColor(btnTextColor);
							subtitleText.setTextColor(btnTextColor);
						}
						v.requestLayout();
						break;
				}
				// Returning false lets the view's own handling run, which is what fires the
				// long-click listener.
				return false;
			}
		};
		/**
		 * The next ACTION_DOWN puts the normal listener back and re-dispatches that same event, so
		 * the new gesture is handled from its start.
		 */
		View.OnTouchListener restoreTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					view.setOnTouchListener(touchListener);
					view.dispatchTouchEvent(motionEvent);
				}
				return false;
			}
		};
		/**
		 * The overlay is created on first use. Later it is brought to front because the star strip
		 * or badge may have been added above it since.
		 */
		void setDetailVisible(boolean b) {
			if (b) {
				if (detailLayout == null) {
					detailLayout = new LinearLayout(context);
					checkedBackground.applyTo(detailLayout);
					RelativeLayout.LayoutParams buttonsLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					contentView.addView(detailLayout, buttonsLayout);
				} else {
					detailLayout.bringToFront();
					detailLayout.setVisibility(View.VISIBLE);
				}
			} else if (detailLayout != null) {
				detailLayout.setVisibility(View.GONE);
			}
		}
		public void bindItem(int index, int mode, String title, String subtitle, boolean playing, boolean checked) {
			this.itemIndex = index;

			// A null title hides the content but keeps the row's space (INVISIBLE, not GONE).
			if (title == null)
				contentView.setVisibility(INVISIBLE);
			else if (contentView.getVisibility() != VISIBLE)
				contentView.setVisibility(VISIBLE);
			this.mode = mode;
			switch (mode) {
				case 0:
					textColumn.setPadding(0, 0, menuButton.normalBitmap.getWidth(), 0);
					menuButton.setVisibility(VISIBLE);
					if (headerLayout != null)
						headerLayout.setVisibility(GONE);
					if (badgeView != null)
						badgeView.setVisibility(GONE);
					break;
				case 1: {
					// The strip is six star widths wide but holds five stars. The text column is
					// padded by the same width so it never runs under the strip.
					int width = starFullBitmap.getWidth() * 6;
					textColumn.setPadding(0, 0, width, 0);
					// The strip and its listener are built once per row. The listener reads
					// itemIndex when touched, so a reused row rates whatever item it is currently
					// bound to.
					if (headerLayout == null) {
						headerLayout = new LinearLayout(context);
						headerLayout.setOrientation(LinearLayout.HORIZONTAL);
						headerLayout.setGravity(Gravity.CENTER);
						RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
						headerParams.addRule(ALIGN_PARENT_RIGHT);
						headerParams.addRule(CENTER_VERTICAL);
						contentView.addView(headerLayout, headerParams);
						for (int i = 0; i < starViewsArr.length; i++) {
							starViewsArr[i] = new ImageView(context);
							headerLayout.addView(starViewsArr[i]);
						}
						headerLayout.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// half a star's width; the strip is six stars wide
								float step = v.getWidth() / 6 / 2.0F;
								// Touch x maps to half-stars on a 0..10 scale. With width 300 the
								// step is 300 / 6 / 2 = 25, and x = 130 gives (int)(105 / 25) + 1
								// = 5: two full stars and a half. Any x between 0 and step gives
								// 1, because the cast truncates toward zero.
								int value = (int) ((event.getX() - step) / step) + 1;
								if (value < 0)
									value = 0;
								else if (value > 10)
									value = 10;
								// An odd value adds one half star after value / 2 full ones. 9
								// gives four full and a half; 10 gives five full.
								boolean half = value % 2 == 1;
								int rating = MediaDatabase.boundOf(value);
								int count = value / 2;
								int i = 0;
								for (; i < count; i++)
									starViewsArr[i].setImageBitmap(starFullBitmap);
								if (half)
									starViewsArr[i ++].setImageBitmap(starHalfBitmap);
								for (; i < starViewsArr.length; i++)
									starViewsArr[i].setImageBitmap(starEmptyBitmap);

								// Stars are redrawn on every move. The rating is passed to
								// moveItem only on release or cancel.
								switch (event.getAction()) {
									case MotionEvent.ACTION_UP:
									case MotionEvent.ACTION_CANCEL:
										callbacks.moveItem(itemIndex, rating);
										break;
								}
								return true;
							}
						});
					}
					// The value from indexOf must fall in 0..10, or the fill loops below run past
					// the five stars.
					int value = MediaDatabase.indexOf(callbacks.getRating(itemIndex));
					boolean half = value % 2 == 1;
					int count = value / 2;
					int i = 0;
					for (; i < count; i++)
						starViewsArr[i].setImageBitmap(starFullBitmap);
					if (half)
						starViewsArr[i ++].setImageBitmap(starHalfBitmap);
					for (; i < starViewsArr.length; i++)
						starViewsArr[i].setImageBitmap(starEmptyBitmap);
					menuButton.setVisibility(GONE);
					headerLayout.setVisibility(VISIBLE);
					if (badgeView != null)
						badgeView.setVisibility(GONE);
					break;
				}
				case 2:
					textColumn.setPadding(0, 0, playlistButtonBitmap.getWidth(), 0);
					if (badgeView == null) {
						badgeView = new PressableImageView(context, playlistButtonBitmap, playlistButtonPressedBitmap);
						RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						buttonParams.addRule(ALIGN_PARENT_RIGHT);
						contentView.addView(badgeView, buttonParams);
					}
					menuButton.setVisibility(GONE);
					if (headerLayout != null)
						headerLayout.setVisibility(GONE);
					badgeView.setVisibility(VISIBLE);
					break;
			}
			setDetailVisible(checked);
			// The row at index getCount2() is drawn with the pressed backgrounds and highlight
			// text colour.
			boolean isLast = index == callbacks.getCount2();
			if (playing) {
				state = 2;
				if (isLast)
					playingRowPressedBackground.applyTo(contentView);
				else
					playingRowBackground.applyTo(contentView);
			} else if (index == 0) {
				state = 0;
				if (isLast)
					firstRowPressedBackground.applyTo(contentView);
				else
					firstRowBackground.applyTo(contentView);
			} else {
				state = 1;
				if (isLast)
					rowPressedBackground.applyTo(contentView);
				else
					rowBackground.applyTo(contentView);
			}
			if (isLast) {
				titleText.setTextColor(btnTextColorHighlight);
				subtitleText.setTextColor(btnTextColorHighlight);
			} else {
				titleText.setTextColor(btnTextColor);
				subtitleText.setTextColor(btnTextColor);
			}
			// Rows are numbered from 1: index 0 is shown as "1. " plus the title.
			titleText.setText((index + 1) + ". " + title);
			subtitleText.setText(subtitle);
		}
	}
	public class RecyclingImageView extends ImageView {

		public Bitmap bitmap;

		public RecyclingImageView(final Context context) {
			super(context);
		}

		@Override
		public void setImageBitmap(final Bitmap bitmap) {
			this.bitmap = bitmap;
			super.setImageBitmap(bitmap);
		}

		/**
		 * Only bitmaps passed through setImageBitmap are tracked here. The reference is cleared,
		 * so a second call does nothing.
		 */
		public void recycleBitmap() {
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = null;
		}

	}
	interface ListCallbacks {
		void bindView(View anchorView, int index);
		void select(int index);
		boolean hasSelection();
		boolean isItemVisible(int index);
		void setRowChecked(int index, boolean checked);
		int getCount2();
		void setActive(boolean v);
		boolean isBusy();
		void setDragEnabled(boolean v);
		void refresh();
		int getRating(int index);
		void moveItem(int index, int value);
	}
}
