package com.master.djsona;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.lannedor.game.GameUtils;
import com.lannedor.game.MessageReceiver;
import com.lannedor.timing.TimerQueue;

public class AndroidLauncher extends AndroidApplication implements EventHandler {
	public static AndroidLauncher instance;

	TextView labelStatus;
	ImageView menuButton;
	ImageView iconView1;
	ImageView iconView2;
	ImageView imageSlotB;

	TextView subtitleText;
	TextView titleText;
	
	RelativeLayout rootLayout;
	LinearLayout footerPanel;
	LinearLayout footerPanel2;

	boolean dragging2;
	TextView analyserTitle, analyserStatus;
	RelativeLayout analyserLayout, layoutSlot;
	TextView titleView = null, emptyView = null;
	TextView labelSlot;

	Bitmap bitmap01,backgroundBitmap2;

	LinearLayout contentLayout2;

	ScrollView scrollView;
	View gameViewRoot;
	RelativeLayout layoutT;

	LayoutAction buttonR;
	LayoutAction buttonS;

	int counterFirst;
	int counterSecond;
	int counterThird;

	LinearLayout bottomBar;
	LinearLayout adContainer;
	LinearLayout adContainer3;
	RelativeLayout drawerLayout;
	RelativeLayout headerLayout;
	RelativeLayout footerLayout;
	RelativeLayout bottomPanel2;
	RelativeLayout actionBar;

	AdView adView;
	AdView bannerAd;

	Runnable analyserUpdater;

	boolean flagFirst = true;
	int intervalValue = 300;
	ImageView[] imageRow1 = new ImageView[5];
	ImageView[] imageRow2 = new ImageView[5];
	ImageView[] imageRow3 = new ImageView[5];
	TimerQueue frameTimer = new TimerQueue();

	boolean bannerPaused, adPaused;
	boolean boldText;
	long adExpiry;
	int adState;
	String scanLabel;
	long lastEventTime;

	Handler messageHandler;

	long bonusMillis;

	PressableImageView buttonExtra;

	ImageView imageSlotC;

	Bitmap bitmap03, bitmap04;

	public GameScreen bridge;

	public static class Track {
		int position;
		int id;
		String title;
		String album;
		String artist;
		boolean selected = false;
		boolean visible = false;
		boolean highlighted = false;
	}

	public static class TrackInfo {
		String title;
		String subtitle;
		int id;
		int type;
		int position;
		String artist;
		boolean enabled = false;
		boolean playing = false;
	}

	public class ItemHolder extends RecyclerView.ViewHolder {
		public MenuRowView view;

		public ItemHolder(MenuRowView v) {
			super(v);
			view = v;
		}
	}

	public class RecyclingImageView extends ImageView {
		public RecyclingImageView(Context c) {
			super(c);
		}

		public Bitmap bitmap;

		/**
		 * The last bitmap set through this method is remembered so recycleBitmap can free it.
		 * Bitmaps set by other means are not tracked.
		 */
		@Override
		public void setImageBitmap(Bitmap b) {
			this.bitmap = b;
			super.setImageBitmap(b);
		}

		public void recycleBitmap() {
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}

	interface ListCallbacks {
		int getCount2();

		void refresh();

		void bindView(View view2, int position);

		void setRowChecked(int position, boolean set);

		void select(int index);

		boolean isItemVisible(int i);

		void moveItem(int index0, int index1);

		int getRating(int i);

		void setDragEnabled(boolean drag);

		void setActive(boolean active);

		boolean isBusy();

		boolean hasSelection();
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

	abstract class ItemBinder {
		Object tag;

		public ItemBinder setTag(Object object) {
			this.tag = object;
			return this;
		}

		public abstract void onItemSelected(View v, int position, int type, String name);
	}

	Handler uiHandler = new Handler();
	public void setupLayout() {
		DiscDjHelper.Actions.sendActionMaybeDontStop(
				DiscDjHelper.Actions.ONLY_START, true);
		System.out.println("onCreate - Activity Surface Created "
				+ Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight());

		// Landscape sizes: the larger side is the width.
		int newWidth = Gdx.graphics.getHeight();
		int newHeight = Gdx.graphics.getWidth();
		if (newHeight > newWidth) {
			newWidth = Gdx.graphics.getWidth();
			newHeight = Gdx.graphics.getHeight();
		}

		// Scale factor against a 1600 px reference height. For example, a 1080 px high screen
		// gives 0.675, and the artwork size becomes 0.675 * 720 = 486.
		float newSpeed = (float) newHeight / 1600.0F;
		boolean hasChanges = false;
		SharedPreferences.Editor editor = null;
		// Sizes are written to preferences only when they differ from the stored ones and the
		// height is above 10, so a surface that is not yet measured never overwrites them.
		if (!(DiscDjHelper.deckHeight == newHeight && DiscDjHelper.deckWidth == newWidth)
				&& newHeight > 10) {
			editor = DiscDjHelper.prefs.edit();
			hasChanges = true;
			editor.putInt("w", newWidth);
			editor.putInt("h", newHeight);
			DiscDjHelper.deckWidth = newWidth;
			DiscDjHelper.deckHeight = newHeight;
		}

		DiscDjHelper.speedScale = newSpeed;
		float newSpeed2 = DiscDjHelper.speedScale
				* 720.0F;
		int a = (int) (newSpeed2);
		if (DiscDjHelper.artworkSize != a && a > 10) {
			hasChanges = true;
			if (editor == null) {
				editor = DiscDjHelper.prefs.edit();
			}
			DiscDjHelper.artworkSize = a;
			editor.putInt("as", a);
		}
		MediaScanner2.startScan();
		// One commit covers the size and artwork changes, and it happens only if something
		// changed.
		if (hasChanges) {
			editor.commit();
		}

		ViewGroup.LayoutParams params = rootLayout
				.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (gameViewRoot
				.getLayoutParams());
		layoutParams.width = DiscDjHelper.deckWidth;
		layoutParams.height = DiscDjHelper.deckHeight;

		// The root layout is twice the deck size in each direction, while the game view and the
		// splash layer keep the deck size.
		params.width = DiscDjHelper.deckWidth * 2;
		params.height = DiscDjHelper.deckHeight * 2;

		if (layoutT != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (layoutT.getLayoutParams());
			lp.width = DiscDjHelper.deckWidth;
			lp.height = DiscDjHelper.deckHeight;

		}

		rootLayout.requestLayout();
		// The flag is set before pushState so that pushState sees it.
		flagFifth = true;
		pushState();

		String a2 = DiscDjHelper.prefs.getString("drv", "0,0,0,0,0,0");

		// If the decks cannot be queried, the exception leaves locked false and the stored "drl"
		// flag decides instead.
		boolean locked = false;
		try {
			locked = DiscDjHelper.player.deckA.state.isLocked()
					|| DiscDjHelper.player.deckB.state.isLocked();
		} catch (Exception e) {

		}

		try {
			if (!locked) {
				locked = DiscDjHelper.prefs.getBoolean("drl", false);
			}
			// Stored layout strings are passed to the game with their defaults. Any failure here
			// is swallowed so the rest of the setup still runs.
			MessageReceiver receiver = bridge.getMessageReceiver();
			receiver.handleMessage(59, new Object[] { a2, locked });

			receiver.handleMessage(79, DiscDjHelper.prefs.getString("f1p", "0,0"));
			receiver.handleMessage(80, DiscDjHelper.prefs.getString("f2p", "0,0"));

			receiver.handleMessage(88, DiscDjHelper.prefs.getString("s1p", "0,0"));
			receiver.handleMessage(89, DiscDjHelper.prefs.getString("s2p", "0,0"));
		} catch (Exception e) {
			
		}

		MobileAds.initialize(this,
				"ca-app-pub-0000000000000000~0000000000");

		adContainer3 = new LinearLayout(this);
		adContainer3.setOrientation(LinearLayout.VERTICAL);
		adContainer3.setGravity(Gravity.RIGHT | Gravity.BOTTOM);

		loadInterstitialIfDue();

		bannerAd = new AdView(this);

		bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// The smart banner size is measured in pixels but AdSize takes dp, so both sides are
		// divided by the density.
		float deff = getResources().getDisplayMetrics().density;
		int w = (int) (((float) AdSize.SMART_BANNER.getWidthInPixels(this)) / deff);
		int h = (int) Math.round(
				((float) AdSize.SMART_BANNER.getHeightInPixels(this)) / deff);

		bannerAd.setAdSize(new AdSize(w, h));

		bannerAd.setBackgroundColor(Color.BLACK);

		// Viewing mode 0 is forced while the pitch offset is 50 or more or a trial is active.
		// Otherwise the saved banner height from "bah" is used, or a freshly measured one when
		// nothing is saved.
		boolean isPenaltyActive = DiscDjHelper.pitchOffset >= 50;
		if (isPenaltyActive || DiscDjHelper.isTrialActive()) {
			DiscDjHelper.viewMode = 0;
		} else {

			int viewMode1 = DiscDjHelper.prefs.getInt("bah", 0);
			DiscDjHelper.viewMode = viewMode1;
			if (viewMode1 == 0) {
				viewMode1 = this.getBannerHeight();
				DiscDjHelper.viewMode = viewMode1;

			}

		}
		adContainer3.setVisibility(View.GONE);

		bannerAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				// Height and layout are updated only while the banner container is visible, and a
				// banner that was paused is resumed first.
				if (adContainer3.getVisibility() == View.VISIBLE) {
					if (bannerPaused) {
						bannerAd.resume();
						bannerPaused = false;
					}
					messageHandler.post(new Runnable() {

						@Override
						public void run() {
							int height = getBannerHeight();
							// The height is saved only when it is positive and differs from the
							// stored one, and it becomes the view mode under the same conditions
							// as at setup.
							if (height != DiscDjHelper.prefs.getInt("bah", 0)
									&& height> 0) {
								SharedPreferences.Editor edit = DiscDjHelper.prefs.edit();
								edit.putInt("bah", height);
								edit.commit();
								boolean isPenaltyActive = DiscDjHelper.pitchOffset >= 50;
								if ((!isPenaltyActive
										&& !DiscDjHelper.isTrialActive())) {
									DiscDjHelper.viewMode = height;
								}
							}
							AndroidLauncher.this.setItemIndex(0);
						}
					});

				}
				// The loaded state and its expiry are recorded even when the container is hidden.
				adState = 2;
				adExpiry = System.currentTimeMillis() + bonusMillis;
				super.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdFailedToLoad(int i) {
				adState = 0;
				super.onAdFailedToLoad(i);
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
		});
		buildLayout();
		menuButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent p2) {
				switch (p2.getAction()) {
				// Action 0 is ACTION_DOWN, and 1 and 3 are ACTION_UP and ACTION_CANCEL. The
				// drawer's leftMargin runs from -scrollView width when fully hidden to 0 when
				// fully shown.
				case 0: {
					int leftMargin = ((RelativeLayout.LayoutParams) drawerLayout
							.getLayoutParams()).leftMargin;

					if (leftMargin > -scrollView.getWidth() / 2.0f) {
						menuButton.setImageBitmap(bitmap04);
					} else {
						menuButton.setImageBitmap(backgroundBitmap2);
					}
					buttonS.apply(footerPanel2);
					buildSideMenu();
					// counterSecond keeps the touch x offset for MOVE. counterThird keeps the
					// starting margin so UP can measure how far the drawer travelled.
					counterSecond = (int) p2.getX();
					counterThird = ((RelativeLayout.LayoutParams) drawerLayout
							.getLayoutParams()).leftMargin;
					break;
				}
				case 1:
				case 3: {

					int finalTime = ((RelativeLayout.LayoutParams) drawerLayout
							.getLayoutParams()).leftMargin;

					// counterThird now holds the absolute distance travelled during this gesture.
					counterThird = finalTime - counterThird;
					if (counterThird < 0) {
						counterThird = -counterThird;
					}

					// 0 closes the drawer, 1 opens it, -1 leaves it where it was released
					int target = -1;

					// A touch that barely moved counts as a tap and toggles the drawer from
					// whichever half it rests in. A real drag snaps to the side it was released
					// on.
					if (GameUtils.withinTolerance(counterThird, 10.0F)) {
						if (finalTime > -scrollView.getWidth() / 2.0f) {
							target = 0;
						} else {
							target = 1;
						}
					} else {
						// Released exactly fully open or fully closed, the drawer needs no slide,
						// so only the footer fades in or out.
						if (finalTime == 0
								|| finalTime == -scrollView.getWidth()) {

							target = -1;

						} else {
							if (finalTime > -scrollView.getWidth() / 2.0f) {
								target = 1;
							} else {
								target = 0;
							}
						}
					}

					slideDrawer(target);
					if (target == 0) {

						menuButton.setImageBitmap(bitmap01);
					} else if (target == 1) {

						menuButton.setImageBitmap(bitmap03);
					} else {
						if (finalTime > -scrollView.getWidth() / 2.0f) {
							menuButton.setImageBitmap(bitmap03);
							AlphaAnimation animation = new AlphaAnimation(0.0f,
									1.0f);
							animation.setDuration(250);

							footerPanel.setClickable(true);
							footerPanel.setVisibility(View.VISIBLE);
							footerPanel.startAnimation(animation);
							if (adView != null) {
								if (adPaused) {
									adView.resume();
								}
								adPaused = false;
							}

						} else {
							menuButton.setImageBitmap(bitmap01);
							AlphaAnimation animation = new AlphaAnimation(1.0f,
									0.0f);
							animation.setDuration(250);

							footerPanel.setClickable(false);
							footerPanel.startAnimation(animation);
							animation
									.setAnimationListener(new AnimationListeners.Adapter() {

										@Override
										public void onAnimationEnd(Animation p1) {
											footerPanel
													.setVisibility(View.GONE);
											if (adView != null) {
												if (!adPaused) {
													adView.pause();
												}
												adPaused = true;
											}
										}
									});

						}
					}

					buttonR.apply(footerPanel2);

					break;
				}
				case MotionEvent.ACTION_MOVE: {

					// The drawer follows the finger, clamped to [-width, 0]. For example, with
					// width 400, grab x 20 and raw x 220, the margin is 220 - 400 - 20 = -200.
					int mm = (int) (p2.getRawX() - scrollView.getWidth() - counterSecond);
					if (mm < -scrollView.getWidth()) {
						mm = -scrollView.getWidth();
					}
					if (mm > 0) {
						mm = 0;
					}
					((RelativeLayout.LayoutParams) drawerLayout.getLayoutParams()).leftMargin = mm;
					drawerLayout.requestLayout();
					break;
				}
				}

				return true;
			}

		});

		bottomBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent p2) {
				if (p2.getAction() == MotionEvent.ACTION_DOWN) {
					// A press in the lower 53% of the bar is declined, so the rest of that gesture
					// never reaches the menu button. Presses higher up drive the drawer as if on
					// the button.
					if (p2.getY() > v.getHeight() * 0.47f) {
						return false;
					}
				}
				return menuButton.dispatchTouchEvent(p2);
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DiscDjHelper.deckWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

		adContainer3.addView(bannerAd, lp);

		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(DiscDjHelper.deckWidth,
				DiscDjHelper.deckHeight);
		rootLayout.addView(adContainer3, containerParams);
		// The scanning overlay is shown when no shuffle time is recorded yet or a rescan is
		// running.
		if (DiscDjHelper.lastShuffleTime == 0 || MediaScanner2.rescanning) {
			showScanningOverlay();

		}

		if (layoutT != null) {
			layoutT.bringToFront();
			// The splash fade starts 1650 ms after lastEventTime. If that moment has already
			// passed, it fades at once.
			long d = 1650 - (System.currentTimeMillis() - lastEventTime);

			AlphaAnimation aa = new AlphaAnimation(1.0f, 0);
			if (d > 0) {
				aa.setStartOffset(d);
			}

			aa.setDuration(350);
			aa.setInterpolator(new Interpolators.Pow2InInterpolator());
			// Continuous rendering is paused during the fade and restored at the end only if it
			// was on before. The scanning overlay clears dragging2 so the fade does not turn
			// rendering back on under it.
			if (Gdx.graphics.isContinuousRendering()) {
				dragging2 = true;
				Gdx.graphics.setContinuousRendering(false);
			}
			aa.setAnimationListener(new AnimationListeners.Adapter() {

				@Override
				public void onAnimationEnd(Animation arg0) {
					rootLayout.removeView(layoutT);
					if (AndroidLauncher.this.dragging2) {
						Gdx.graphics.setContinuousRendering(true);
					}

				}
			});

			layoutT.startAnimation(aa);
		}

		// Clearing first keeps a repeated setup from registering the timers twice.
		frameTimer.clear();
		frameTimer.addWithInterval(new TimerQueue.Timer() {
			boolean isShowing = false;

			@Override
			public void run() {

				try {
					DiscDjPlayer player = DiscDjHelper.player;
					if (player.audioEngine.isPlaying()) {
						int remainingSeconds = (int) DiscDjHelper.player.audioEngine.timeSeconds;
						// For example, 3725 s shows as 1:02:05 and 125 s shows as 2:05.
						int minutes = remainingSeconds / 60;
						int seconds = remainingSeconds - minutes * 60;

						int hours = minutes / 60;
						if (hours > 0) {
							minutes = minutes - hours * 60;
							labelStatus
									.setText(hours
											+ ":"
											+ (minutes < 10 ? "0" + minutes
													: minutes)
											+ ":"
											+ (seconds < 10 ? "0" + seconds
													: seconds));
						} else {
							labelStatus.setText(minutes + ":"
									+ (seconds < 10 ? "0" + seconds : seconds));
						}
					}

				} catch (Exception e) {

				}
				long now = System.currentTimeMillis();
				
					
				// isShowing makes the reset and the "ended" toast happen once, on the first tick
				// after the trial time runs out, rather than on every tick.
				if (DiscDjHelper.trialEndTime >= now) {
					isShowing = true;
					try {
						String timeLeft = GameUtils
								.formatMillis((int) (DiscDjHelper.trialEndTime - now));
						if (AndroidLauncher.this.titleView != null) {
							AndroidLauncher.this.titleView.setText(timeLeft
									+ "\nhrs");
						}
						if (AndroidLauncher.this.emptyView != null) {
							AndroidLauncher.this.emptyView
									.setText("Free Pro Time - " + timeLeft
											+ " hrs");
						}
					} catch (Exception e) {

					}

				} else {
					if (isShowing) {
						isShowing = false;

						try {
							if (AndroidLauncher.this.titleView != null) {
								AndroidLauncher.this.titleView
										.setText(GameUtils.formatMillis(0)
												+ "\nhrs");
							}
							updateFreeTimeLabel();
						} catch (Exception e) {

						}
						Toast.makeText(AndroidLauncher.instance,
								"Free Pro Version Time Ended!", Toast.LENGTH_SHORT)
								.show();
					}
				}

			}
		}, 0.5f);
		frameTimer.addWithInterval(new TimerQueue.Timer() {

			@Override
			public void run() {
				AndroidLauncher.this.loadInterstitialIfDue();
			}
		}, 60);

	}
	boolean flagFifth = false;

	
	private void showNowPlayingBar() {
		// The bar is built only once. Later calls just restart the updater and raise the splash
		// layer.
		if (analyserLayout == null) {
			analyserLayout = new RelativeLayout(this);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.HORIZONTAL);

			DiscDjHelper.audioSettings.getBackground("ma_bg").applyTo(
					layout);

			int boxWidth = DiscDjHelper.audioSettings.getSize("ma_width",
					true);
			int actualStripHeight = DiscDjHelper.audioSettings.getSize(
					"ma_height", true);
			int topPadding = DiscDjHelper.audioSettings.getSize(
					"ma_padding", true);
			int leftSeekPadding = DiscDjHelper.audioSettings.getSize(
					"ma_textpadding", true);

			float textSize1 = DiscDjHelper.audioSettings.getSize(
					"ma_textsize1", true) * DiscDjHelper.masterVolume;
			float textSize2 = DiscDjHelper.audioSettings.getSize(
					"ma_textsize2", true) * DiscDjHelper.masterVolume;
			int textColor = DiscDjHelper.audioSettings.getColor("ma_textcolor");

			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
					boxWidth, actualStripHeight);
			listParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			listParams.bottomMargin = topPadding;
			listParams.rightMargin = topPadding;

			analyserLayout.addView(layout, listParams);
			// This local layoutT hides the field inside this block. The bringToFront after the
			// block acts on the field.
			LinearLayout layoutT = new LinearLayout(this);
			layoutT.setOrientation(LinearLayout.VERTICAL);
			layoutT.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			analyserTitle = new TextView(this);
			DiscDjHelper.setTextEllipsis(analyserTitle, boldText);
			analyserTitle.setTextColor(textColor);
			analyserTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1);
			layoutT.addView(analyserTitle);
			analyserStatus = new TextView(this);
			DiscDjHelper.setTextEllipsis(analyserStatus, boldText);
			analyserStatus.setTextColor(textColor);
			analyserStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
			layoutT.addView(analyserStatus);
			layoutT.setPadding(leftSeekPadding, 0, 0, 0);
			// Text takes the box width minus a square of strip height, and the stop button fills
			// that square.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					boxWidth - actualStripHeight, actualStripHeight);

			Bitmap a = DiscDjHelper.audioSettings.getBitmap("ma_stop", true);
			Bitmap b = DiscDjHelper.audioSettings
					.getBitmap("ma_stoph", true);
			buttonExtra = new PressableImageView(this, a, b);
			buttonExtra.setScaleType(ImageView.ScaleType.CENTER);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					actualStripHeight, actualStripHeight);
			layout.addView(layoutT, lp);
			layout.addView(buttonExtra, lp2);

			DiscDjHelper.trackCache.add(a, b);
			listParams = new RelativeLayout.LayoutParams(
					DiscDjHelper.deckWidth, DiscDjHelper.deckHeight);
			rootLayout.addView(analyserLayout,
					listParams);
			buttonExtra.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v1, MotionEvent p2) {
					switch (p2.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						buttonExtra.setPressed(true);
						break;

					}
					case MotionEvent.ACTION_UP: {
						// Stopping happens only if the finger is lifted inside the button. The bar
						// is removed and nulled so the next call builds it anew.
						if (DiscDjHelper.isTouchInside(v1, p2)) {

							rootLayout.removeView(analyserLayout);
							analyserLayout = null;

							ComponentName name = new ComponentName(instance,
									DiscDjPlayer.class);
							Intent intent = new Intent(
									DiscDjHelper.Actions.MEDIA_ANALYSER_STOP);
							intent.setComponent(name);
							startService(intent);

						}
						// falls through to clear the pressed state
					}
					case MotionEvent.ACTION_CANCEL: {
						buttonExtra.setPressed(false);
						break;
					}
					}

					return true;
				}
			});

		}
		// Removing before posting keeps only one updater chain running.
		uiHandler.removeCallbacks(analyserUpdater);
		uiHandler.post(analyserUpdater);
		if (layoutT != null) {
			layoutT.bringToFront();
		}

	}

	private void showScanningOverlay() {

		// The overlay is built only while layoutSlot is null.
		if (layoutSlot == null) {

			layoutSlot = new RelativeLayout(this);
			ImageView imageSlotA = new ImageView(this);
			labelSlot = new TextView(this);
			imageSlotB = new ImageView(this);
			imageSlotC = new ImageView(this);
			Bitmap a = DiscDjHelper.audioSettings.getBitmap("scanningsign", true);
			Bitmap b = DiscDjHelper.audioSettings.getBitmap("scanprogress",
					true);

			int oy = DiscDjHelper.audioSettings.getSize(
					"scanprogressoffsety", true);
			// The progress frame starts at twice the offset from the top and is shortened by the
			// same amount so it ends at the deck bottom.
			int oy2 = oy + oy;

			labelSlot.setTextColor(DiscDjHelper.audioSettings
					.getColor("scanningtextcolor"));


			float textSize = DiscDjHelper.audioSettings.getSize(
					"scanningtextsize", true) * DiscDjHelper.masterVolume;

			labelSlot.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			labelSlot.setGravity(Gravity.CENTER);

			layoutSlot.setBackgroundColor(DiscDjHelper.audioSettings.getColor("scanlayoutbg"));

			imageSlotA.setImageBitmap(a);

			scanLabel = getResources().getString(R.string.scanningdevice);
			labelSlot.setText(scanLabel);
			imageSlotB.setImageBitmap(b);
			imageSlotC.setImageBitmap(b);

			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutSlot.addView(imageSlotA, lp2);
			lp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Top padding of the sign height plus two text sizes puts the label below the centred
			// sign. For example, a 120 px sign with 30 px text gives 180 px.
			labelSlot.setPadding(0, (int) (a.getHeight() + textSize + textSize),
					0, 0);
			layoutSlot.addView(labelSlot, lp2);

			lp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.CENTER_IN_PARENT);

			RelativeLayout.LayoutParams a2 = new RelativeLayout.LayoutParams(
					DiscDjHelper.deckWidth,
					DiscDjHelper.deckHeight - oy2);
			a2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			a2.topMargin = oy2;
			RelativeLayout frameT = new RelativeLayout(this);
			frameT.addView(imageSlotB, lp2);
			frameT.addView(imageSlotC, lp2);
			layoutSlot.addView(frameT, a2);
			animateImage(0);
			animateImage(1);

			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
					DiscDjHelper.deckWidth,
					DiscDjHelper.deckHeight);
			rootLayout.addView(layoutSlot,
					layoutParams2);
			// Game rendering stays off while the overlay covers the deck.
			setRenderingActive(false);
			if (layoutT != null) {
				dragging2 = false;
				layoutT.bringToFront();
			}
		}
	}

	private void hideScanningOverlay() {
		if (layoutSlot != null) {
			// Animations are cleared before removal, and rendering is turned back on here.
			imageSlotB.clearAnimation();
			imageSlotC.clearAnimation();
			rootLayout.removeView(layoutSlot);
			setRenderingActive(true);
		}
	}
}
