package com.master.djsona;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lannedor.audio.AudioEngine;
import com.lannedor.audio.SoundEffectsJni;
import com.lannedor.billing.BillingBase;
import com.lannedor.game.BaseScreen;
import com.lannedor.game.GameUtils;
import com.lannedor.game.Message;
import com.lannedor.timing.TimerQueue;
import com.master.djsona.MediaScanner.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Hosts the libGDX application and lays ordinary Android views over it for the deck controls, side
 * menu and overlays.
 *
 * Activity hosting the two deck lists in a floating panel; both lists share one drag overlay so
 * rows can be dragged within a list or across to the other one.
 *
 * Activity that hosts the game screen through bridge and keeps the Android views, ads and
 * broadcast handling around it.
 *
 * Activity hosting the libGDX app. consumeEvent maps numbered UI events to actions on deck A and
 * deck B of DiscDjHelper.player and stores the chosen settings in DiscDjHelper.prefs.
 */
public class AndroidLauncher extends AndroidApplication implements EventHandler {

    /**
     * A plain holder. The numeric fields start at 0, the strings at null, and visible and selected
     * start false until they are set.
     */
    public static class Track {
        int id;
        int position;
        int rating;
        String title;
        String artist;
        String album;
        boolean visible = false;
        boolean selected = false;
    }

	public static AndroidLauncher instance;

	TextView labelStatus;
	ImageView menuButton;
	ImageView iconView1;
	ImageView iconView2;
	ImageView imageSlotB;

	TextView subtitleText;
	TextView titleText;
	
	RelativeLayout rootLayout;

	boolean dragging2;
	TextView analyserTitle, analyserStatus;
	RelativeLayout analyserLayout, layoutSlot;
	TextView titleView = null, emptyView = null;
	TextView labelSlot;

	LinearLayout contentLayout2;

	ScrollView scrollView;
	View gameViewRoot;
	RelativeLayout layoutT;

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

	// Shows the analyser's current file and progress while it runs, and takes the bar away once it ends.
	Runnable analyserUpdater = new Runnable() {
		@Override
		public void run() {
			TrackAnalyser.AnalyserThread analyser = TrackAnalyser.analyserThread;
			if (analyserLayout == null) return;
			if (analyser == null) {
				rootLayout.removeView(analyserLayout);
				analyserLayout = null;
				return;
			}
			analyserTitle.setText(analyser.displayName);
			analyserStatus.setText(analyser.processedCount + "/" + analyser.totalCount + " - " + analyser.progress);
			uiHandler.postDelayed(this, 500);
		}
	};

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
		int getPlayingIndex();

		void refresh();

		void bindView(View view, int position);

		void setRowChecked(int position, boolean set);

		void select(int index);

		boolean isItemVisible(int position);

		void moveItem(int position, int rating);

		int getRating(int position);

		void setDragEnabled(boolean drag);

		void setActive(boolean active);

		boolean isBusy();

		boolean hasSelection();
	}

	abstract class DialogCallback {
		Object tag;

		/**
		 * Returns this so the call can be chained.
		 */
		public DialogCallback setData(Object tag) {
			this.tag = tag;
			return this;
		}

		public abstract void execute();

		public abstract void cancel();
	}

	DialogCallback pendingActionCallback = new DialogCallback() {
		/**
		 * The pending action runs only on confirm. Cancelling leaves it unrun.
		 */
		@Override
		public void execute() {
			AndroidLauncher.this.confirmPendingAction();
		}

		@Override
		public void cancel() {
		}
	};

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
			locked = DiscDjHelper.player.deckA.player.isPlaying()
					|| DiscDjHelper.player.deckB.player.isPlaying();
		} catch (Exception e) {

		}

		try {
			if (!locked) {
				locked = DiscDjHelper.prefs.getBoolean("drl", false);
			}
			// Stored layout strings are passed to the game with their defaults. Any failure here
			// is swallowed so the rest of the setup still runs.
			BaseScreen receiver = bridge.getCurrentScreen();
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
		int h = Math.round(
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
						menuButton.setImageBitmap(backgroundBitmap);
					}
					buttonS.applyTo(footerPanel);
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

							adContainer.setClickable(true);
							adContainer.setVisibility(View.VISIBLE);
							adContainer.startAnimation(animation);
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

							adContainer.setClickable(false);
							adContainer.startAnimation(animation);
							animation
									.setAnimationListener(new UiWidgets.TaggedAnimationListener() {

										@Override
										public void onAnimationEnd(Animation p1) {
											adContainer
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

					buttonR.applyTo(footerPanel);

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
		// The scanning overlay is shown when no scan time is recorded yet or a rescan is
		// running.
		if (DiscDjHelper.lastScanTime == 0 || MediaScanner2.rescanning) {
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
			aa.setAnimationListener(new UiWidgets.TaggedAnimationListener() {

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
					if (player.audioEngine.isRecording()) {
						int remainingSeconds = (int) DiscDjHelper.player.audioEngine.recordedSeconds;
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

			DiscDjHelper.audioSettings.getDrawable("ma_bg").applyTo(
					layout);

			int boxWidth = DiscDjHelper.audioSettings.getInt("ma_width",
					true);
			int actualStripHeight = DiscDjHelper.audioSettings.getInt(
					"ma_height", true);
			int topPadding = DiscDjHelper.audioSettings.getInt(
					"ma_padding", true);
			int leftSeekPadding = DiscDjHelper.audioSettings.getInt(
					"ma_textpadding", true);

			float textSize1 = DiscDjHelper.audioSettings.getInt(
					"ma_textsize1", true) * DiscDjHelper.textScale;
			float textSize2 = DiscDjHelper.audioSettings.getInt(
					"ma_textsize2", true) * DiscDjHelper.textScale;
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
			buttonExtra.setContentDescription("Stop");
			buttonExtra.setScaleType(ImageView.ScaleType.CENTER);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					actualStripHeight, actualStripHeight);
			layout.addView(layoutT, lp);
			layout.addView(buttonExtra, lp2);
			// The bar is where the user views the background analysis: a tap on it explains it.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(AndroidLauncher.this, MediaAnalyserInfoDialog.class));
				}
			});

			DiscDjHelper.trackCache.addAll(a, b);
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

			int oy = DiscDjHelper.audioSettings.getInt(
					"scanprogressoffsety", true);
			// The progress frame starts at twice the offset from the top and is shortened by the
			// same amount so it ends at the deck bottom.
			int oy2 = oy + oy;

			labelSlot.setTextColor(DiscDjHelper.audioSettings
					.getColor("scanningtextcolor"));


			float textSize = DiscDjHelper.audioSettings.getInt(
					"scanningtextsize", true) * DiscDjHelper.textScale;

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

	LinearLayout layoutBar;
	RelativeLayout containerLayout;

	/**
	 * Continuous rendering is switched before the try, so it still takes effect if the render view
	 * or handler step below throws.
	 */
	private void setRenderingActive(boolean active){
		Gdx.graphics.setContinuousRendering(active);
		try{
			if(active){
				animView.animate = true;
				// Bumping the frame count and posting the action only happen when rendering
				// starts; stopping just clears the flag.
				animView.frameCount++;
				
				uiHandler.post(postAction);
			}else{
				animView.animate = false;
			}
		}catch(Exception e){
			// ignored
		}
	}
	Runnable postAction;

	boolean active2 = true;

	private void updateTitle(){
		try{
			// Any failure here is ignored, and the label keeps its previous text.
			labelSlot.setText(scanLabel+"\n"+MediaScanner2.scanThread.getStatusText());
		}catch(Exception e){
			// ignored
		}
	}
	
	int animationDuration = 300;//ms
	/** Moves, grows and fades the image at the given slot, then restarts itself. */
	private void animateImage(int index){
		if(index==0){
			// The drift is up to 10% of the deck height on each axis. For example, a height of 800
			// gives a random offset between -80 and 80.
			float dist = DiscDjHelper.deckHeight*0.1f;
			
			TranslateAnimation anim = new TranslateAnimation(
					0, com.badlogic.gdx.math.MathUtils.random(-dist, dist),
					0, com.badlogic.gdx.math.MathUtils.random(-dist, dist));
			// One random duration of 400 to 900 ms is shared by the move, scale and fade, so all
			// three end together.
			int duration = com.badlogic.gdx.math.MathUtils.random(400,900);
			anim.setDuration(duration);//ms
			anim.setInterpolator(new Interpolators.Pow2OutInterpolator());
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					// The title is refreshed once per cycle, just before the next cycle starts.
					updateTitle();
					animateImage(0);
				}
			});
			
			float bigness = com.badlogic.gdx.math.MathUtils.random(1.5f, 3f);
			ScaleAnimation scale = new ScaleAnimation(1f,bigness,1f,bigness);
			scale.setDuration(duration);//ms
			scale.setInterpolator(new Interpolators.Pow2OutInterpolator());
			
			AlphaAnimation fade = new AlphaAnimation(1f,0f);
			fade.setDuration(duration);//ms
			// The fade eases in while the move and growth ease out, so the image stays visible
			// through most of the motion.
			fade.setInterpolator(new Interpolators.Pow2InInterpolator());
			
			// false keeps each child's own interpolator instead of one shared interpolator.
			AnimationSet animationSet = new AnimationSet(false);
			animationSet.addAnimation(anim);
			animationSet.addAnimation(scale);
			animationSet.addAnimation(fade);
			imageSlotB.startAnimation(animationSet);
		}else{
			float dist = DiscDjHelper.deckHeight*0.1f;
			
			TranslateAnimation anim = new TranslateAnimation(
					0, com.badlogic.gdx.math.MathUtils.random(-dist, dist),
					0, com.badlogic.gdx.math.MathUtils.random(-dist, dist));
			int duration = com.badlogic.gdx.math.MathUtils.random(400,900);
			anim.setDuration(duration);//ms
			anim.setInterpolator(new Interpolators.Pow2OutInterpolator());
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					updateTitle();
					animateImage(1);
				}
			});
			
			float bigness = com.badlogic.gdx.math.MathUtils.random(1.5f, 3f);
			ScaleAnimation scale = new ScaleAnimation(1f,bigness,1f,bigness);
			scale.setDuration(duration);//ms
			scale.setInterpolator(new Interpolators.Pow2OutInterpolator());
			
			AlphaAnimation fade = new AlphaAnimation(1f,0f);
			fade.setDuration(duration);//ms
			fade.setInterpolator(new Interpolators.Pow2InInterpolator());
			
			AnimationSet animationSet = new AnimationSet(false);
			animationSet.addAnimation(anim);
			animationSet.addAnimation(scale);
			animationSet.addAnimation(fade);
			imageSlotC.startAnimation(animationSet);
		}
	}

	
	//---------------------------------
	// Recording
	//---------------------------------
	/** Recording state */
	public void setRecordingState(boolean active){
		// The toast shows only the file name of the record path, and it appears only when
		// recording stops.
		if(!active){
			String recordPath = DiscDjHelper.player.audioEngine.outputPath;
			java.io.File file = new java.io.File(recordPath);
			Toast.makeText(DiscDjHelper.appContext, "Stopping Recording\n"+file.getName(), Toast.LENGTH_SHORT).show();
			layoutBar.setVisibility(ViewGroup.GONE);
			recordButton.setPressed(false);
		}else{
			layoutBar.setVisibility(ViewGroup.VISIBLE);
			recordButton.setPressed(true);
		}
	}

	LinearLayout footerPanel;		// shadow strip at the edge of the side menu
	LinearLayout adContainer2;
	ImageView imageIcon;
	ImageView dmButton;
	ImageView centerIcon;
	ImageView bottomIcon;
	Bitmap bitmap01;
	Bitmap backgroundBitmap;
	Bitmap arrowBitmap;
	Bitmap arrowHoverBitmap;
	Bitmap arrowRotatedBitmap;
	Bitmap arrowRotatedHoverBitmap;
	Bitmap rotateBitmap;
	Bitmap bitmap10;
	Bitmap background;
	Bitmap bitmap12;
	Bitmap bitmap13;
	Bitmap bitmap14;
	Bitmap bitmap15;
	Bitmap bitmap16;
	OverlayView dragOverlay;
	WaveformView animView;
	PressableImageView recordButton;
	ViewBackground buttonR;
	ViewBackground buttonS;
	/**
	 * btnGap is the space between tool buttons. btnPadding is their distance from the top and
	 * right edges.
	 */
	int btnGap;
	int btnPadding;
	int withoutAudio;
	int deckIndex;
	RelativeLayout panelLayout;
	ImageView[] deck1Covers = new ImageView[5];
	ImageView[] iconViews = new ImageView[5];

	public static class TrackInfo
	{
		int id;
		int type;
		String title;
		String subtitle;
		String artist;
		/**
		 * All three flags start false for a new entry.
		 */
		boolean enabled = false;
		boolean playing = false;
		boolean hidden = false;
	}

	abstract class PendingAction
	{
		Object data;

		/**
		 * Returns this so a new instance can be built and given its data in one expression.
		 */
		public PendingAction setData(Object data)
		{
			this.data = data;
			return this;
		}

		public abstract void onConfirm();

		public abstract void onCancel();
	}

	abstract class ItemCallback
	{
		Object data;

		/**
		 * Returns this so a new instance can be built and given its data in one expression.
		 */
		public ItemCallback setData(Object data)
		{
			this.data = data;
			return this;
		}

		public abstract void onItem(View view, int position, int value, String text);
	}

	private void buildLayout()
	{
		// Applied before any lookup below that asks for a scaled bitmap or dimension.
		DiscDjHelper.audioSettings.setScale(DiscDjHelper.speedScale);
		DiscDjHelper.audioSettings.setRecycler(DiscDjHelper.trackCache);
		loadAssets();

		animView = new WaveformView(DiscDjHelper.audioSettings.getColor("graph_colorBg"), DiscDjHelper.audioSettings.getColor("graph_color1"), DiscDjHelper.audioSettings.getColor("graph_color2"), DiscDjHelper.audioSettings.getColor("graph_colorCenter"), this);
		RelativeLayout.LayoutParams analyticsLayoutParams = new RelativeLayout.LayoutParams(DiscDjHelper.deckWidth, (int) (DiscDjHelper.deckHeight * 0.1));
		analyticsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootLayout.addView(animView, analyticsLayoutParams);
		// Two half-width panels share the waveform's height. The right one is moved over by half
		// the deck. Example: deckWidth 1280 and deckHeight 720 give two 640-wide panels 72 high.
		final int separatorWidth = DiscDjHelper.deckWidth / 2;
		bottomPanel2 = new RelativeLayout(this);
		panelLayout
				= new RelativeLayout(this);
		RelativeLayout.LayoutParams leftPanelParams = new RelativeLayout.LayoutParams(separatorWidth, analyticsLayoutParams.height);
		leftPanelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftPanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootLayout.addView(bottomPanel2, leftPanelParams);
		RelativeLayout.LayoutParams rightPanelParams = new RelativeLayout.LayoutParams(separatorWidth, analyticsLayoutParams.height);
		rightPanelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rightPanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rightPanelParams.leftMargin = separatorWidth;
		rootLayout.addView(panelLayout
, rightPanelParams);

		final LinearLayout analyzerLayout = new LinearLayout(this);
		Bitmap recBitmap = DiscDjHelper.audioSettings.getBitmap("btnrec", true);
		Bitmap recPressedBitmap = DiscDjHelper.audioSettings.getBitmap("btnrech", true);
		recordButton = new PressableImageView(this, recBitmap, recPressedBitmap);
		recordButton.setContentDescription("Record");
		analyzerLayout.addView(recordButton);

		// Bottom padding of a quarter of the record bitmap's height.
		analyzerLayout.setPadding(0, 0, 0, recBitmap.getHeight() / 4);
		RelativeLayout.LayoutParams analyzerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		analyzerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		analyzerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bottomPanel2.addView(analyzerLayout, analyzerLayoutParams);

		// Any exception while asking the engine counts as not recording, so the button starts
		// unpressed.
		boolean recording = false;
		try
		{
			recording = DiscDjHelper.player.audioEngine.isRecording();
		} catch(Exception e) {}
		recordButton.setPressed(recording);
		layoutBar = new LinearLayout(this);
		labelStatus = new TextView(this);
		labelStatus.setText("0:00");
		labelStatus.setTextColor(DiscDjHelper.audioSettings.getColor("rectextcolor"));
		// The unit is pixels, so the skin dimension is used as returned and then multiplied by
		// textScale.
		labelStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, DiscDjHelper.audioSettings.getInt("rectextsize", true) * DiscDjHelper.textScale);
		labelStatus.setTypeface(labelStatus.getTypeface(), Typeface.BOLD);
		final int edgeSpaceSize = DiscDjHelper.audioSettings.getInt("rectextpadding", true);
		labelStatus.setPadding(edgeSpaceSize, 0, edgeSpaceSize, 0);
		DiscDjHelper.audioSettings.getDrawable("rectxtbg").applyTo(layoutBar);

		layoutBar.setGravity(Gravity.CENTER);
		layoutBar.addView(labelStatus);
		RelativeLayout.LayoutParams layoutBarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		panelLayout
				.addView(layoutBar, layoutBarParams);

		// The elapsed-time label is shown only while recording, so it starts hidden unless
		// recording is already running.
		if(!recording) layoutBar.setVisibility(View.GONE);

		updateFreeTimeLabel();

		DiscDjHelper.trackCache.addAll(recBitmap, recPressedBitmap);

		// starts or stops recording when released inside the record button area
		analyzerLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				// DOWN shows the pressed look, and a release inside toggles recording. Moves and
				// other actions return early and keep the pressed look. UP and CANCEL fall through
				// to the resync below.
				switch(motionEvent.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						recordButton.setPressed(true);
						return true;
					case MotionEvent.ACTION_UP:
						if(DiscDjHelper.isTouchInside(view, motionEvent))
						{
							try
							{
								if(DiscDjHelper.player.audioEngine.isRecording())
								{
									DiscDjHelper.player.audioEngine.stopRecording();
									setRecordingState(false);
									showRenameDialog();
								}
								else if(DiscDjHelper.player.audioEngine.startRecording()) setRecordingState(true);
								else Toast.makeText(DiscDjHelper.appContext, "ERROR!", Toast.LENGTH_SHORT).show();
							} catch(Exception e) {}
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					default:
						return true;
				}
				// Resyncs the pressed look from the engine, so the button shows the real recording
				// state. A failed start or any exception leaves it unpressed.
				boolean active = false;
				try
				{
					active = DiscDjHelper.player.audioEngine.isRecording();
				} catch(Exception e) {}
				recordButton.setPressed(active);
				return true;
			}
		});



		// A quarter of the deck height, with deckIndex taking the remainder. Example: 720 gives
		// 180 and 540.
		withoutAudio = (int) (DiscDjHelper.deckHeight * 0.25f);
		deckIndex = DiscDjHelper.deckHeight-withoutAudio;

		bottomBar = new LinearLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(15, DiscDjHelper.deckHeight);
		rootLayout.addView(bottomBar, layoutParams);

		drawerLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DiscDjHelper.deckHeight);
		footerPanel = new LinearLayout(this);
		buttonR=DiscDjHelper.audioSettings.getDrawable("sidemenushadow");
		buttonS=DiscDjHelper.audioSettings.getDrawable("sidemenushadowh");
		final int lineWidth = DiscDjHelper.audioSettings.getInt("sidemenushadowwidth", true);
		RelativeLayout.LayoutParams linePanelParams = new RelativeLayout.LayoutParams(lineWidth, DiscDjHelper.deckHeight);
		buttonR.applyTo(footerPanel);



		// scroll view of the side menu
		scrollView = new ScrollView(this);
		scrollView.setSmoothScrollingEnabled(true);
		scrollView.setFocusableInTouchMode(true);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setVerticalScrollBarEnabled(false);
		final int scrollViewWidth = (int) (DiscDjHelper.audioSettings.getInteger("sidesv_width") * DiscDjHelper.speedScale); // the width of the main scroll view
		RelativeLayout.LayoutParams scrollViewWrapperParams = new RelativeLayout.LayoutParams(scrollViewWidth, DiscDjHelper.deckHeight);

		linePanelParams.leftMargin=scrollViewWrapperParams.width-linePanelParams.width;


		params.leftMargin = -scrollViewWrapperParams.width; // make the menu completely hidden
		drawerLayout.addView(scrollView, scrollViewWrapperParams);
		drawerLayout.addView(footerPanel, linePanelParams);
		// load the button bitmaps and scale them to the same width
		bitmap01=DiscDjHelper.audioSettings.loadBitmap("btnmenu");
		// Every button bitmap below is fitted to this one width, taken from the scaled menu
		// button, so the row spacing can use any one of their widths.
		final int highlightDim = (int) (bitmap01.getWidth() * DiscDjHelper.speedScale);
		bitmap01 = MediaUtils.createFittedBitmap(bitmap01, highlightDim, 0, true, true, true, 0);

		backgroundBitmap=DiscDjHelper.audioSettings.loadBitmap("btnmenuh");
		backgroundBitmap = MediaUtils.createFittedBitmap(backgroundBitmap, highlightDim, 0, true, true, true, 0);

		bitmap03=DiscDjHelper.audioSettings.loadBitmap("btnmenuclose");
		bitmap03 = MediaUtils.createFittedBitmap(bitmap03, highlightDim, 0, true, true, true, 0);

		bitmap04=DiscDjHelper.audioSettings.loadBitmap("btnmenucloseh");
		bitmap04 = MediaUtils.createFittedBitmap(bitmap04, highlightDim, 0, true, true, true, 0);

		arrowBitmap=DiscDjHelper.audioSettings.loadBitmap("btnarrow");
		arrowBitmap = MediaUtils.createFittedBitmap(arrowBitmap, highlightDim, 0, true, true, true, 0);

		arrowHoverBitmap=DiscDjHelper.audioSettings.loadBitmap("btnarrowh");
		arrowHoverBitmap = MediaUtils.createFittedBitmap(arrowHoverBitmap, highlightDim, 0, true, true, true, 0);

		arrowRotatedBitmap=DiscDjHelper.audioSettings.loadBitmap("btnarrowr");
		arrowRotatedBitmap = MediaUtils.createFittedBitmap(arrowRotatedBitmap, highlightDim, 0, true, true, true, 0);

		arrowRotatedHoverBitmap=DiscDjHelper.audioSettings.loadBitmap("btnarrowrh");
		arrowRotatedHoverBitmap = MediaUtils.createFittedBitmap(arrowRotatedHoverBitmap, highlightDim, 0, true, true, true, 0);

		rotateBitmap=DiscDjHelper.audioSettings.loadBitmap("btnrotate");
		rotateBitmap = MediaUtils.createFittedBitmap(rotateBitmap, highlightDim, 0, true, true, true, 0);

		bitmap10=DiscDjHelper.audioSettings.loadBitmap("btnrotateh");
		bitmap10 = MediaUtils.createFittedBitmap(bitmap10, highlightDim, 0, true, true, true, 0);

		background=DiscDjHelper.audioSettings.loadBitmap("btndrag");
		background = MediaUtils.createFittedBitmap(background, highlightDim, 0, true, true, true, 0);

		bitmap12=DiscDjHelper.audioSettings.loadBitmap("btndragh");
		bitmap12 = MediaUtils.createFittedBitmap(bitmap12, highlightDim, 0, true, true, true, 0);

		bitmap13=DiscDjHelper.audioSettings.loadBitmap("btnresetdjview");
		bitmap13 = MediaUtils.createFittedBitmap(bitmap13, highlightDim, 0, true, true, true, 0);

		bitmap14=DiscDjHelper.audioSettings.loadBitmap("btnresetdjviewh");
		bitmap14 = MediaUtils.createFittedBitmap(bitmap14, highlightDim, 0, true, true, true, 0);

		bitmap15=DiscDjHelper.audioSettings.loadBitmap("btnlock");
		bitmap15 = MediaUtils.createFittedBitmap(bitmap15, highlightDim, 0, true, true, true, 0);

		bitmap16=DiscDjHelper.audioSettings.loadBitmap("btnlockh");
		bitmap16 = MediaUtils.createFittedBitmap(bitmap16, highlightDim, 0, true, true, true, 0);

		DiscDjHelper.trackCache
				.add(bitmap01)
				.add(backgroundBitmap)
				.add(arrowBitmap)
				.add(arrowHoverBitmap)
				.add(rotateBitmap)
				.add(bitmap10)
				.add(background)
				.add(bitmap12)
				.add(bitmap13)
				.add(bitmap14)
				.add(bitmap15)
				.add(bitmap16)
				.addAll(bitmap03,bitmap04);


		btnPadding = DiscDjHelper.audioSettings.getInt("btnslidepadding", true);
		btnGap = DiscDjHelper.audioSettings.getInt("btnslidegap", true);

		menuButton = new ImageView(this);
		menuButton.setContentDescription("Menu");
		DiscDjHelper.trackCache.add(bitmap01);
		menuButton.setImageBitmap(bitmap01);
		// the menu button sits just right of the hidden side menu
		RelativeLayout.LayoutParams menuButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		menuButtonParams.topMargin = btnPadding;
		// The drawer sits at -width, so this margin puts the button at screen x 0 while the menu
		// is closed. With the shadow cut it moves left by lineWidth to overlap the shadow strip.
		menuButtonParams.leftMargin = scrollViewWrapperParams.width;
		if(DiscDjHelper.audioSettings.getBoolean("sidemenushadowcut"))
		{
			menuButtonParams.leftMargin-=lineWidth;
		}
		adContainer = new LinearLayout(this);
		RelativeLayout.LayoutParams overContainerParams = new RelativeLayout.LayoutParams(DiscDjHelper.deckWidth, DiscDjHelper.deckHeight);
		// Starts the dimmed area where the menu ends, so it covers the rest of the deck beside the
		// open menu. It stays GONE until shown.
		overContainerParams.leftMargin = scrollViewWidth;
		DiscDjHelper.audioSettings.getDrawable("sidesv_outbg").applyTo(adContainer);
		adContainer.setVisibility(View.GONE);
		adContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				tryShowAd();
			}
		});
		drawerLayout.addView(adContainer, overContainerParams);
		drawerLayout.addView(menuButton, menuButtonParams);

		// the arrow button at the top right edge slides the three tool buttons in and out
		imageIcon = new ImageView(this);
		imageIcon.setContentDescription("Tools");
		imageIcon.setImageBitmap(arrowBitmap);
		final RelativeLayout.LayoutParams imageIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageIconParams.topMargin=btnPadding;
		// Uses rotateBitmap's width for the arrow and mixes bitmap widths in the row arithmetic.
		// This only lines up because every button bitmap was fitted to highlightDim. The arrow
		// starts at the same spot as bottomIcon, which is hidden.
		final int imageIconDefPos = DiscDjHelper.deckWidth - btnPadding-rotateBitmap.getWidth();
		imageIconParams.leftMargin = imageIconDefPos;


		bottomIcon = new ImageView(this);
		// The stored "drl" flag chooses which lock image shows first. The "dm" flag below does the
		// same for dmButton.
		boolean drl = DiscDjHelper.prefs.getBoolean("drl",false);
		bottomIcon.setImageBitmap(drl?bitmap16:bitmap15);
		final RelativeLayout.LayoutParams bottomIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomIconParams.topMargin=imageIconParams.topMargin;
		final int bottomIconDefPos = DiscDjHelper.deckWidth - btnPadding-bitmap15.getWidth();
		bottomIconParams.leftMargin = bottomIconDefPos;

		centerIcon = new ImageView(this);
		centerIcon.setImageBitmap(bitmap13);
		final RelativeLayout.LayoutParams centerIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		centerIconParams.topMargin = imageIconParams.topMargin;
		// Tool buttons are laid out right to left, one slot of width plus gap apart. Example:
		// deckWidth 1000, padding 10, width 60, gap 5 puts bottomIcon at 930, centerIcon at 865
		// and dmButton at 800.
		final int centerIconDefPos = bottomIconParams.leftMargin-btnGap-rotateBitmap.getWidth();
		centerIconParams.leftMargin = centerIconDefPos;



		dmButton = new ImageView(this);
		boolean dmValue = DiscDjHelper.prefs.getBoolean("dm",false);
		dmButton.setImageBitmap(dmValue?background:rotateBitmap);
		final RelativeLayout.LayoutParams dmButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		dmButtonParams.topMargin = imageIconParams.topMargin;
		final int dmButtonDefPos = centerIconParams.leftMargin-btnGap-rotateBitmap.getWidth();
		dmButtonParams.leftMargin = dmButtonDefPos;

		// The order of addition sets the drawing order. drawerLayout goes after the tool buttons
		// so the open side menu covers them. The full-screen layers added further below draw above
		// everything.
		rootLayout.addView(bottomIcon, bottomIconParams);
		rootLayout.addView(centerIcon, centerIconParams);
		rootLayout.addView(dmButton, dmButtonParams);
		rootLayout.addView(imageIcon, imageIconParams);
		rootLayout.addView(drawerLayout, params);
		// Only the arrow shows at first. The three tool buttons appear when the arrow is tapped.
		dmButton.setVisibility(View.GONE);
		centerIcon.setVisibility(View.GONE);
		bottomIcon.setVisibility(View.GONE);

		imageIcon.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View physicsEngine, MotionEvent event)
			{
				final int action = event.getAction();
				switch (action)
				{
					case MotionEvent.ACTION_DOWN:
					if(dmButton.getVisibility()==View.VISIBLE)
					{
						imageIcon.setImageBitmap(arrowRotatedHoverBitmap);
					}
					else
					{
						imageIcon.setImageBitmap(arrowHoverBitmap);
					}

					break;
					case MotionEvent.ACTION_UP:
					// A cancel toggles the row the same way a release does, with no check that the
					// touch ended inside the arrow.
					case MotionEvent.ACTION_CANCEL:
					OvershootInterpolator interpolator = new OvershootInterpolator(1.5f);
					// dmButton's visibility is the open or closed flag for the tool row. On
					// closing it becomes GONE only when the slide-out ends, so a tap during that
					// slide still reads as open.
					if(dmButton.getVisibility()==View.VISIBLE)
					{
						// slide the tool buttons out to the right and hide them
						imageIcon.setImageBitmap(arrowRotatedBitmap);
						// Three slots back to the right, so the arrow returns to its rightmost
						// spot. Example: (60+5)*3 = 195.
						float offset = (arrowBitmap.getWidth()+btnGap)*3;
						TranslateAnimation arrowSlide = new TranslateAnimation(0, offset, 0, 0);
						arrowSlide.setDuration(500);

						arrowSlide.setInterpolator(interpolator);
						arrowSlide.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation)
							{
								dmButton.setVisibility(View.GONE);
								centerIcon.setVisibility(View.GONE);
								bottomIcon.setVisibility(View.GONE);

								// The margin change is posted so it runs after the animation
								// callback returns. The translation ends and the margin moves the
								// view to the spot where the translation stopped, so the arrow
								// does not jump back.
								uiHandler.post(new Runnable()
								{
									RelativeLayout.LayoutParams iconParams;
									@Override
									public void run()
									{
										iconParams = (RelativeLayout.LayoutParams) imageIcon.getLayoutParams();
										iconParams.leftMargin=DiscDjHelper.deckWidth - btnPadding-arrowBitmap.getWidth();

										imageIcon.requestLayout();

										// The half turn about the bitmap centre plays as the arrow
										// image swaps, so the swap looks like the arrow flipping.
										RotateAnimation rotate = new RotateAnimation(180, 0,
												arrowBitmap.getWidth() / 2.0f, arrowBitmap.getHeight() / 2.0f);
										rotate.setDuration(250);

										rotate.setInterpolator(new OvershootInterpolator(1.5f));
										imageIcon.setImageBitmap(arrowBitmap);
										imageIcon.startAnimation(rotate);

									}
								});
							}
							@Override
							public void onAnimationRepeat(Animation animation) {}
						});
						imageIcon.startAnimation(arrowSlide);

						UiWidgets.MarginHolder dmMargins = new UiWidgets.MarginHolder(dmButton);
						// Slides each button from its own margin to the right screen edge, so each
						// travels a different distance and all finish off-screen. The slide-in
						// below runs the same offset in reverse.
						float dmOffset = DiscDjHelper.deckWidth - dmMargins.getLeftMargin();
						TranslateAnimation dmSlide = new TranslateAnimation(0, dmOffset, 0, 0);
						dmSlide.setDuration(500);

						dmSlide.setInterpolator(interpolator);
						dmButton.startAnimation(dmSlide);

						UiWidgets.MarginHolder centerMargins = new UiWidgets.MarginHolder(centerIcon);
						float centerOffset = DiscDjHelper.deckWidth - centerMargins.getLeftMargin();
						TranslateAnimation centerSlide = new TranslateAnimation(0, centerOffset, 0, 0);
						centerSlide.setDuration(500);
						centerSlide.setInterpolator(interpolator);
						centerIcon.startAnimation(centerSlide);

						UiWidgets.MarginHolder bottomMargins = new UiWidgets.MarginHolder(bottomIcon);
						float bottomOffset = DiscDjHelper.deckWidth - bottomMargins.getLeftMargin();
						TranslateAnimation bottomSlide = new TranslateAnimation(0, bottomOffset, 0, 0);
						bottomSlide.setDuration(500);
						bottomSlide.setInterpolator(interpolator);
						bottomIcon.startAnimation(bottomSlide);
					}
					else
					{
						// show the tool buttons and slide them in from the right
						imageIcon.setImageBitmap(arrowBitmap);


						float offset = -(arrowBitmap.getWidth() + btnGap) * 3;
						TranslateAnimation arrowSlide = new TranslateAnimation(0, offset, 0, 0);
						arrowSlide.setDuration(500);

						arrowSlide.setInterpolator(interpolator);
						arrowSlide.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								uiHandler.post(new Runnable() {
									RelativeLayout.LayoutParams iconParams;

									@Override
									public void run() {
										iconParams = (RelativeLayout.LayoutParams) imageIcon.getLayoutParams();
										// Parks the arrow one slot left of dmButton, which is
										// where the slide-in translation left it. Example:
										// deckWidth 1000, padding 10, width 60, gap 5 gives
										// 1000-10+5-260 = 735 = 930-195.
										iconParams.leftMargin = DiscDjHelper.deckWidth - btnPadding + btnGap - (arrowBitmap.getWidth() + btnGap) * 4;

										imageIcon.requestLayout();

										RotateAnimation rotate = new RotateAnimation(180, 0,
												arrowBitmap.getWidth() / 2.0f, arrowBitmap.getHeight() / 2.0f);
										rotate.setDuration(250);

										rotate.setInterpolator(new OvershootInterpolator(1.5f));
										imageIcon.setImageBitmap(arrowRotatedBitmap);
										imageIcon.startAnimation(rotate);
									}
								});
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
						imageIcon.startAnimation(arrowSlide);


						dmButton.setVisibility(View.VISIBLE);
						centerIcon.setVisibility(View.VISIBLE);
						bottomIcon.setVisibility(View.VISIBLE);

						UiWidgets.MarginHolder dmMargins = new UiWidgets.MarginHolder(dmButton);
						float dmOffset = DiscDjHelper.deckWidth - dmMargins.getLeftMargin();


						TranslateAnimation dmSlide = new TranslateAnimation(dmOffset, 0, 0, 0);
						dmSlide.setDuration(500);
						dmSlide.setInterpolator(interpolator);
						dmButton.startAnimation(dmSlide);

						UiWidgets.MarginHolder centerMargins = new UiWidgets.MarginHolder(centerIcon);
						float centerOffset = DiscDjHelper.deckWidth - centerMargins.getLeftMargin();
						TranslateAnimation centerSlide = new TranslateAnimation(centerOffset, 0, -centerMargins.getTopMargin(), 0);
						centerSlide.setDuration(500);
						centerSlide.setInterpolator(interpolator);
						centerIcon.startAnimation(centerSlide);

						UiWidgets.MarginHolder bottomMargins = new UiWidgets.MarginHolder(bottomIcon);
						float bottomOffset = DiscDjHelper.deckWidth - bottomMargins.getLeftMargin();
						TranslateAnimation bottomSlide = new TranslateAnimation(bottomOffset, 0, 0, 0);
						bottomSlide.setDuration(500);
						bottomSlide.setInterpolator(interpolator);
						bottomIcon.startAnimation(bottomSlide);


					}

						break;
				}
				return true;
			}
		});
		bottomIcon.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View physicsEngine, MotionEvent event)
			{
				final int action = event.getAction();
				switch (action)
				{
					case MotionEvent.ACTION_DOWN:
					bottomIcon.setImageBitmap(bitmap16);

					break;
					case MotionEvent.ACTION_UP:
					final boolean drl1 = DiscDjHelper.prefs.getBoolean("drl",false);
					boolean drl = drl1;
					// The stored flag flips only when the finger is released inside the button.
					// Otherwise the image reverts to the state already stored.
					if(DiscDjHelper.isTouchInside(physicsEngine,event))
					{
						drl = !drl1;
						SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
						editor.putBoolean("drl", drl);
						editor.commit();
						bridge.getCurrentScreen().handleMessage(57,drl);	// toggles the "drl" lock
					}
					bottomIcon.setImageBitmap(drl?bitmap16:bitmap15);
					break;
				}
				return true;
			}
		});


		dmButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View physicsEngine, MotionEvent event)
			{
				final int action = event.getAction();
				switch (action)
				{
					case MotionEvent.ACTION_DOWN:
					if(DiscDjHelper.prefs.getBoolean("dm",false))
					{
						dmButton.setImageBitmap(bitmap12);
					}
					else
					{
						dmButton.setImageBitmap(bitmap10);
					}
					break;
					case MotionEvent.ACTION_UP:
					final boolean drl1 = DiscDjHelper.prefs.getBoolean("dm",false);
					boolean drl = drl1;
					if(DiscDjHelper.isTouchInside(physicsEngine,event))
					{
						drl = !drl1;
						SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
						editor.putBoolean("dm", drl);
						editor.commit();
						bridge.getCurrentScreen().handleMessage(56,drl);	// toggles the "dm" mode
					}
					if(drl)
					{
						dmButton.setImageBitmap(background);
					}
					else
					{
						dmButton.setImageBitmap(rotateBitmap);
					}
					break;
				}
				return true;
			}
		});


		centerIcon.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View physicsEngine, MotionEvent event)
			{
				final int action = event.getAction();
				switch (action)
				{
					case MotionEvent.ACTION_DOWN:
					centerIcon.setImageBitmap(bitmap14);
					break;
					case MotionEvent.ACTION_UP:
					// Falls through to the cancel case to restore the normal image. The reset is
					// sent on any release, even one outside the button.
					bridge.getCurrentScreen().handleMessage(58,null);	// resets the DJ view
					case MotionEvent.ACTION_CANCEL:
					centerIcon.setImageBitmap(bitmap13);

					break;
				}
				return true;
			}
		});


		adContainer2 = new LinearLayout(this);
		RelativeLayout.LayoutParams overContainerParams2 = new RelativeLayout.LayoutParams( DiscDjHelper.deckWidth, DiscDjHelper.deckHeight);
		adContainer2.setVisibility(View.GONE);
		rootLayout.addView(adContainer2, overContainerParams2);


		layerBV = new LinearLayout(this);
		RelativeLayout.LayoutParams overlayLayerParams = new RelativeLayout.LayoutParams( DiscDjHelper.deckWidth, DiscDjHelper.deckHeight);
		layerBV.setVisibility(View.GONE);
		rootLayout.addView(layerBV, overlayLayerParams);


		detailOverlay = new LinearLayout(this);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams( DiscDjHelper.deckWidth, DiscDjHelper.deckHeight);
		detailOverlay.setVisibility(View.GONE);
		rootLayout.addView(detailOverlay, layoutParams2);


		dragOverlay = new OverlayView(this);
		dragOverlay.setVisibility(View.GONE);
		rootLayout.addView(dragOverlay);

	}

    LinearLayout bottomPanel;
    Message.MessageFilter adConfig;
    ViewBackground buttonB;
    ViewBackground buttonC;
    RelativeLayout layoutPanel;
    RelativeLayout.LayoutParams layoutParamsPanel;
    LinearLayout layoutInner;
    TextView headerText;
    int selectedIndex;
    ImageView[] deck2Covers = new ImageView[5];

    private RewardedVideoAd rewardedAd;

    /**
     * Shows the "Free Pro Time" label only while pitchOffset is below 50 and a trial is active,
     * and removes it otherwise. It is built once and reused; setting it to null after removal
     * makes the next active call build a fresh one.
     */
    private void updateFreeTimeLabel() {
        // At 50 or more the label is never shown, whatever the trial state.
        if(DiscDjHelper.pitchOffset < 50){
            if(DiscDjHelper.isTrialActive()) {
                if(emptyView == null) {
                    int color = DiscDjHelper.audioSettings.getColor("rwd_tl_textcolor");
                    // The text size is the configured pixel dimension scaled by
                    // DiscDjHelper.textScale, the same scaling used for every text size in this
                    // class.
                    float size = DiscDjHelper.audioSettings.getInt("rwd_tl_textsize", true) * DiscDjHelper.textScale;
                    emptyView = new TextView(this);
                    emptyView.setTextColor(color);
                    emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
                    emptyView.setText("Free Pro Time - 0:00:00 hrs");
                    emptyView.setGravity(Gravity.CENTER);
                    int [] padding = DiscDjHelper.audioSettings.getScaledIntArray("rwd_tl_textpadding",true);
                    // The "rwd_tl_textpadding" array must hold at least four entries, in left,
                    // top, right, bottom order.
                    emptyView.setPadding(padding[0],padding[1],padding[2],padding[3]);
                    DiscDjHelper.audioSettings.getDrawable("rwd_tl_bg").applyTo(emptyView);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // The label is centred at the top of bottomPanel2 and keeps its own
                    // wrap-content size.
                    bottomPanel2.addView(emptyView, layoutParams);
                }
            }else{
                // remove empty view
                if(emptyView != null){
                    // removeView failures are swallowed so that clearing the label never
                    // interrupts the caller.
                    try{
                        bottomPanel2.removeView(emptyView);
                    }catch (Exception e){
                    }
                    emptyView = null;
                }
            }
        }else{
            // remove empty view
            if(emptyView != null){
                try{
                    bottomPanel2.removeView(emptyView);
                }catch (Exception e){
                }
                emptyView = null;
            }
        }
    }
    // Ads and the ad-removal purchase. AdView, InterstitialAd, RewardedVideoAd and BillingBase are
    // stand-ins (stubs/, see README): no ad is ever served and the purchase always answers unpaid.
    int bannerCount;
    InterstitialAd interstitialAd;
    long interstitialShownTime;

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    private int getBannerHeight() {
        return AdSize.SMART_BANNER.getHeightInPixels(this);
    }

    /** Records the item index that the banner's relayout starts from. */
    private void setItemIndex(int index) {
        currentIndex = index;
    }

    /**
     * Shows the banner under an opened panel while ads are on, loading it when none is loaded or
     * loading. Each call is undone by one decreaseBannerCount.
     */
    private void showBanner() {
        bannerCount++;
        if (DiscDjHelper.pitchOffset >= 50 || DiscDjHelper.isTrialActive()) return;
        adContainer3.setVisibility(View.VISIBLE);
        adContainer3.bringToFront();
        if (bannerPaused) {
            bannerAd.resume();
            bannerPaused = false;
        }
        if (adState != 1 && System.currentTimeMillis() >= adExpiry) {
            adState = 1;
            bannerAd.loadAd(createAdRequest());
        }
    }

    /** Hides and pauses the banner when the last panel that showed it closes. */
    private void decreaseBannerCount() {
        if (bannerCount > 0 && --bannerCount == 0) {
            adContainer3.setVisibility(View.GONE);
            bannerAd.pause();
            bannerPaused = true;
        }
    }

    /** Requests an interstitial while ads are on and none is loaded. */
    private void loadInterstitialIfDue() {
        if (DiscDjHelper.pitchOffset >= 50 || DiscDjHelper.isTrialActive()) return;
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        }
        if (!interstitialAd.isLoaded()) interstitialAd.loadAd(createAdRequest());
    }

    private void showInterstitialIfReady() {
        tryShowInterstitial(true, true);
    }

    /**
     * Shows a loaded interstitial while ads are on. With waitMinute it shows only once a minute
     * (the loading timer's period) has passed since the last one; with reload the next one is
     * requested.
     */
    private void tryShowInterstitial(boolean waitMinute, boolean reload) {
        long now = System.currentTimeMillis();
        if (interstitialAd != null && interstitialAd.isLoaded() && DiscDjHelper.pitchOffset < 50 && !DiscDjHelper.isTrialActive()
                && (!waitMinute || now - interstitialShownTime >= 60000)) {
            interstitialShownTime = now;
            interstitialAd.show();
        }
        if (reload) loadInterstitialIfDue();
    }

    private void loadRewardedAd() {
        rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000000", createAdRequest());
    }

    /** Builds once the panel shown while a video ad loads: a title over a bar that grows. */
    private void createShowingAdView() {
        if (layoutPanel != null) return;
        layoutPanel = new RelativeLayout(this);
        DiscDjHelper.audioSettings.getDrawable("ad_outbg").applyTo(layoutPanel);
        layoutParamsPanel = new RelativeLayout.LayoutParams(DiscDjHelper.deckWidth, DiscDjHelper.deckHeight);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        int color = DiscDjHelper.audioSettings.getColor("ad_headertextcolor");
        headerText = new TextView(this);
        headerText.setTextColor(color);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DiscDjHelper.audioSettings.getInt("ad_heardertextsize", true) * DiscDjHelper.textScale);
        headerText.setGravity(Gravity.CENTER);
        column.addView(headerText);
        layoutInner = new LinearLayout(this);
        layoutInner.setBackgroundColor(color);
        column.addView(layoutInner, new LinearLayout.LayoutParams(DiscDjHelper.deckWidth / 2, DiscDjHelper.audioSettings.getInt("ad_padding", true)));
        RelativeLayout.LayoutParams columnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        columnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutPanel.addView(column, columnParams);
        // The panel takes every touch while it is up.
        layoutPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /** Starts the ad-removal purchase; the store's answer, if any, arrives through BillingBase. */
    private void purchaseAdRemoval() {
        if (eventBus == null) eventBus = new BillingBase(this);
        eventBus.purchase(this, "remove_ads");
    }

    Bitmap cachedBitmap;
    int adState2;

    /**
     * Builds the side menu's scroll content once, then makes sure the banner ad exists and is
     * loading. Only the banner part runs again on later calls.
     */
    private void buildSideMenu() {
        // contentLayout2 doubles as the "already built" flag. Everything inside this block must
        // run only once per launcher.
        if(contentLayout2 == null) {
            // //////// ScrollView /////////
            DiscDjHelper.audioSettings.getDrawable("sidesv_bg").applyTo(scrollView);
            contentLayout2 = new LinearLayout(this);
            contentLayout2.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollView.addView(contentLayout2,lp);
            scrollView.setVerticalFadingEdgeEnabled(true);
            // Every dimension below is read with the true flag, and every text size is multiplied
            // by textScale, so all sizes stay on one scale.
            int btnSize = DiscDjHelper.audioSettings.getInt("sidesv_btnheight",true);
            int outSize = DiscDjHelper.audioSettings.getInt("sidesv_headingoutsize",true);
            int headingColor = DiscDjHelper.audioSettings.getColor("sidesv_headingcolor");
            int textColor = DiscDjHelper.audioSettings.getColor("sidesv_btntextcolor");
            int textColor2 = DiscDjHelper.audioSettings.getColor("sidesv_btntextcolorh");
            float hFontSize = DiscDjHelper.audioSettings.getInt("sidesv_headingsize",true) * DiscDjHelper.textScale;
            float fontSize = DiscDjHelper.audioSettings.getInt("sidesv_btntextsize",true) * DiscDjHelper.textScale;
            int cols = DiscDjHelper.audioSettings.getInteger("sidesv_gridsize");
            int [] gridPadding = DiscDjHelper.audioSettings.getScaledIntArray("sidesv_gridpadding",true);
            int itemMargin = DiscDjHelper.audioSettings.getInt("sidesv_itempadding",true);
            int imgSize = DiscDjHelper.audioSettings.getInt("sidesv_icnsize",true);
            int innerMargin = DiscDjHelper.audioSettings.getInt("sidesv_iteminnerpadding",true);
            buttonB = DiscDjHelper.audioSettings.getDrawable("sidesv_itembg");
            buttonC = DiscDjHelper.audioSettings.getDrawable("sidesv_itembgh");
            ViewBackground headingBg = DiscDjHelper.audioSettings.getDrawable("sidesv_headingbg");
            boolean headingBold = DiscDjHelper.audioSettings.getBoolean("sidesv_headingbold");
            // //////// Free Time /////////
            if(DiscDjHelper.pitchOffset < 50) {
                int rfHeight = DiscDjHelper.audioSettings.getInt("rwd_height",true);
                int rfTextColor = DiscDjHelper.audioSettings.getColor("rwd_textcolor");
                float rFontSize2 = DiscDjHelper.audioSettings.getInt("rwd_timetextsize",true) * DiscDjHelper.textScale;
                float rFontSize3 = DiscDjHelper.audioSettings.getInt("rwd_textsize1",true) * DiscDjHelper.textScale;
                float rFontSize4 = DiscDjHelper.audioSettings.getInt("rwd_textsize2",true) * DiscDjHelper.textScale;
                int rtw = DiscDjHelper.audioSettings.getInt("rwd_timewidth",true);
                LinearLayout subRow = new LinearLayout(this);
                subRow.setOrientation(LinearLayout.HORIZONTAL);
                subRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        rfHeight);
                DiscDjHelper.audioSettings.getDrawable("rwd_bg").applyTo(subRow);
                // ////// Text view
                titleView = new TextView(this);
                titleView.setTextColor(rfTextColor);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rFontSize2);
                titleView.setSingleLine(false);
                // This is only the initial text; the two-line layout needs setSingleLine(false).
                titleView.setText("0:00:00\nhrs");
                titleView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(rtw, LinearLayout.LayoutParams.MATCH_PARENT);
                subRow.addView(titleView, layoutParams3);
                // /////////////// image view
                ImageView imageView = new ImageView(this);
                Bitmap b1 = DiscDjHelper.audioSettings.getBitmap("watchvideosign",true);
                // Every bitmap loaded for the menu is registered in trackCache as it is created.
                DiscDjHelper.trackCache.add(b1);
                imageView.setImageBitmap(b1);
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                subRow.addView(imageView, layoutParams4);
                // ////// button
                LinearLayout subRow2 = new LinearLayout(this);
                subRow2.setOrientation(LinearLayout.VERTICAL);
                subRow2.setGravity(Gravity.CENTER);
                subRow.addView(subRow2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                TextView textView3 = new TextView(this);
                textView3.setTextColor(rfTextColor);
                textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, rFontSize3);
                textView3.setText("Watch Video");
                TextView textView4 = new TextView(this);
                textView4.setTextColor(rfTextColor);
                textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, rFontSize4);
                textView4.setText("Free Pro Version For +15 Mins");
                subRow2.addView(textView3, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                subRow2.addView(textView4, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                contentLayout2.addView(subRow, layoutParams2);
                subRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Refuses another video while more than three hours of reward time are
                        // still banked. For example, at now = 0 and trialEndTime = 3 h + 1 ms, 0 +
                        // 3 h < trialEndTime, so the toast is shown.
                        if (System.currentTimeMillis() + (DateUtils.HOUR_IN_MILLIS * 3) < DiscDjHelper.trialEndTime)
                            Toast.makeText(AndroidLauncher.instance,"You have watched too many videos",Toast.LENGTH_SHORT).show();
                        else
                        {
                            // The order matters. Prepare the loading panel, show it, start its
                            // progress animation, then request the ad. Any of the ad callbacks
                            // below may remove the panel.
                            createShowingAdView();
                            headerText.setText("Loading\nVideo Ad...");
                            try {
                                // addView throws if layoutPanel already has a parent, for example
                                // after a second tap while loading. That is swallowed so the panel
                                // is simply left in place.
                                rootLayout.addView(layoutPanel, layoutParamsPanel);
                            } catch (Exception ex) {
                            }
                            try {
                                layoutInner.clearAnimation();
                                // Scales only the X axis from 0 to full width. With the default
                                // pivot at 0, the bar grows from the left edge.
                                ScaleAnimation a = new ScaleAnimation(0.0f,1.0f,1.0f,1.0f);
                                // After 10 s the end listener removes the panel even if the ad has
                                // not reported back, so the panel never stays up longer than this.
                                a.setDuration(10000);
                                a.setInterpolator(new Interpolators.Pow2OutInterpolator());
                                // hide the loading panel when the progress animation ends
                                a.setAnimationListener(new UiWidgets.TaggedAnimationListener() {
                                    // removeView is also called by the load and failure callbacks,
                                    // so whichever runs first hides the panel and the others do
                                    // nothing visible.
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        try {
                                            rootLayout.removeView(layoutPanel);
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                                layoutInner.startAnimation(a);
                            } catch (Exception ex) {
                            }
                            // A new listener is attached on every tap, so only the latest tap's
                            // callbacks are registered when the ad reports back.
                            rewardedAd = MobileAds.getRewardedVideoAdInstance(instance);
                            rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                @Override
                                public void onRewardedVideoAdLoaded() {
                                    try {
                                        // Hide the loading panel before showing the video so it
                                        // does not sit behind or over the ad.
                                        rootLayout.removeView(layoutPanel);
                                    } catch (Exception ex) {
                                    }
                                    rewardedAd.show();
                                }

                                @Override
                                public void onRewardedVideoAdOpened() {

                                }

                                @Override
                                public void onRewardedVideoStarted() {

                                }

                                @Override
                                public void onRewardedVideoAdClosed() {

                                }

                                @Override
                                public void onRewarded(RewardItem rewardItem){
                                    Toast.makeText(instance, "Rewarded 15 minutes", Toast.LENGTH_SHORT).show();
                                    // Each reward adds 15 min 15 s, which is 915,000 ms. If the
                                    // trial has already ended, it counts from now: now + 915,000.
                                    // Otherwise it extends the remaining time, so 10 min left
                                    // becomes 25 min 15 s.
                                    if (DiscDjHelper.trialEndTime < System.currentTimeMillis())
                                        DiscDjHelper.trialEndTime = System.currentTimeMillis() + ((1000 * 60) * 15) + (1000 * 15);
                                    else
                                        DiscDjHelper.trialEndTime += ((1000 * 60) * 15) + (1000 * 15);
                                    // Persists the new end time under "rt". commit writes
                                    // synchronously, so the reward survives an immediate exit.
                                    SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
                                    editor.putLong("rt", DiscDjHelper.trialEndTime);
                                    editor.commit();
                                    // Hides the banner once time is granted. buildSideMenu makes
                                    // it visible again on a later call if the trial has ended by
                                    // then.
                                    if(adView != null)
                                        adView.setVisibility(View.GONE);
                                    // Adds the free-time label now that a trial is active.
                                    updateFreeTimeLabel();
                                }

                                @Override
                                public void onRewardedVideoAdLeftApplication() {

                                }

                                @Override
                                public void onRewardedVideoAdFailedToLoad(int i) {
                                    try {
                                        // On failure the panel is removed at once instead of
                                        // waiting for the 10 s animation to end.
                                        rootLayout.removeView(layoutPanel);
                                    } catch (Exception ex) {
                                    }
                                    Toast.makeText(instance, "Failed to load video!", Toast.LENGTH_SHORT).show();
                                }
                            });
                            loadRewardedAd();
                        }
                    }
                });
            }
            RelativeLayout mainMenuRow = new RelativeLayout(this);
            int [] iconPadding = DiscDjHelper.audioSettings.getScaledIntArray("discdjmenuiconvpadding",true);
            ImageView imageView = new ImageView(this);
            // The menu logo's vertical padding comes from a two-entry array: top at index 0,
            // bottom at index 1.
            Bitmap b1 = DiscDjHelper.audioSettings.getBitmap("discdjmenuicon",true);
            DiscDjHelper.trackCache.add(b1);
            imageView.setPadding(0,iconPadding[0],0,iconPadding[1]);
            imageView.setImageBitmap(b1);
            RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            subParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mainMenuRow.addView(imageView, subParams);
            contentLayout2.addView(mainMenuRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            // menu buttons are told apart by their view id
            final View.OnTouchListener ontouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent nativeEvent) {
                    UiWidgets.ImageTextColumnLayout layout = (UiWidgets.ImageTextColumnLayout) view;
                    // DOWN must return true, or the view would receive no UP for this gesture.
                    // Moves and other actions return true without clearing the pressed state. UP
                    // and CANCEL fall to the setPressed(false) below.
                    switch (nativeEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            layout.setPressed(true);
                            return true;
                        case MotionEvent.ACTION_UP:
                            // An action fires only if the finger is released inside the button, so
                            // dragging off it cancels the press.
                            boolean inside = DiscDjHelper.isTouchInside(view, nativeEvent);
                            if(inside) {
                                // View ids 0–7 are the browser buttons. Ids 1–7 select bpm type id
                                // − 1, and id 0 selects 7. Ids 8 and up are the top-grid and exit
                                // actions. The ids set on the buttons below must stay in step with
                                // these cases.
                                switch (view.getId()) {
                                    case 0:
                                        DiscDjHelper.setBpmType(7);
                                        showTab(DiscDjHelper.bpmType);
                                        break;
                                    case 1:
                                        DiscDjHelper.setBpmType(0);
                                        showTab(DiscDjHelper.bpmType);
                                        break;
                                    case 2:
                                        DiscDjHelper.setBpmType(1);
                                        showTab(DiscDjHelper.bpmType);
                                        break;
                                    case 3:
                                        DiscDjHelper.setBpmType(2);
                                        showTab(DiscDjHelper.bpmType);
                                        break;
                                    case 4:
                                        DiscDjHelper.setBpmType(3);
                                        showTab(DiscDjHelper.bpmType);
                                        break;
                                    case 5:
                                        DiscDjHelper.setBpmType(4);
                                        showTab(DiscDjHelper.bpmType);
                                        break;
                                    case 6:
                                        DiscDjHelper.setBpmType(5);
                                        showTab(DiscDjHelper.bpmType);
                                        break;
                                    case 7:
                                        DiscDjHelper.setBpmType(6);
                                        showTab(DiscDjHelper.bpmType);
                                        break;
                                    case 8:
                                        // show now playing screen
                                        setPanelVisible(true);
                                        break;
                                    case 9:
                                        // play all
                                        DiscDjHelper.MenuBuilder m = new DiscDjHelper.MenuBuilder(-1);
                                        Resources res = getResources();
                                        String v = res.getString(R.string.playall);
                                        m.addLabeledItem(0,v + " - " +res.getString(R.string.shuffle));
                                        m.addLabeledItem(1, v + " - " +res.getString(R.string.title) );
                                        m.addLabeledItem(2, v + " - " +res.getString(R.string.album) );
                                        m.addLabeledItem(3, v + " - " +res.getString(R.string.artist) );
                                        m.addLabeledItem(4, v + " - " +res.getString(R.string.folder));
                                        m.addLabeledItem(5, v + " - " +res.getString(R.string.genre));
                                        m.addLabeledItem(6, v + " - " +res.getString(R.string.composer) );
                                        showOptions(view, m, new ItemBinder() {
                                            @Override
                                            public void onItemSelected(View view, int position,int itemType,String itemText) {
                                                Cursor c=null;
                                                boolean shuffle = false;
                                                String orderBy = null;
                                                // Position 0 only sets shuffle and leaves orderBy
                                                // null, so the query's row order is left to the
                                                // database before shuffling. The other positions
                                                // sort by one column, ignoring case.
                                                switch (position) {
                                                    case 0:
                                                        shuffle = true;
                                                        break;
                                                    case 1:
                                                        orderBy = "title collate nocase";
                                                        break;
                                                    case 2:
                                                        orderBy = "album collate nocase";
                                                        break;
                                                    case 3:
                                                        orderBy = "artist collate nocase";
                                                        break;
                                                    case 4:
                                                        orderBy = "folder collate nocase";
                                                        break;
                                                    case 5:
                                                        orderBy = "genre collate nocase";
                                                        break;
                                                    case 6:
                                                        orderBy = "composer collate nocase";
                                                        break;
                                                }
                                                try {
                                                    final String[] columns = new String[]{"_id"};
                                                    c = DiscDjHelper.databaseHelper.getDatabase(false).query("audio",
                                                            columns, null,
                                                            null, null, null,orderBy);
                                                    // moveToFirst is false for an empty table, so an
                                                    // empty library sends no PLAY action.
                                                    if (c != null && c.moveToFirst()) {
                                                        int len2 = c.getCount();
                                                        ArrayList<Integer> list = new ArrayList<>();
                                                        // Reads exactly getCount rows by advancing once per
                                                        // row. Only the _id column is fetched, and it is
                                                        // read at index 0.
                                                        for (int i = 0; i < len2; i++) {
                                                            int idInDb = c.getInt(0);
                                                            list.add(idInDb);
                                                            c.moveToNext();
                                                        }
                                                        if (shuffle) {
                                                            // shuffleLists takes an array of lists, so the
                                                            // single id list is wrapped.
                                                            DiscDjHelper.shuffleLists(new ArrayList[]{list});
                                                        }
                                                        DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.PLAY, true, list);
                                                    }
                                                }catch (Exception ex){
                                                }finally{
                                                    if (c != null && !c.isClosed()) {
                                                        c.close();
                                                    }
                                                }
                                                tryShowAd();
                                            }
                                        }, true);
                                        break;
                                    case 10:
                                        try {
                                            // Sends message 40 to adConfig. Any exception,
                                            // including from a null adConfig, is swallowed.
                                            adConfig.accept(new Message(40));
                                        } catch(Exception ex){
                                        }
                                        break;
                                    case 11:
                                        try {
                                            // The same pattern as case 10, with message 39.
                                            adConfig.accept(new Message(39));
                                        } catch(Exception ex){
                                        }
                                        break;
                                    case 12:
                                        Toast.makeText(instance,R.string.underdevelopment,Toast.LENGTH_SHORT).show();
                                        break;
                                    case 13:
                                        try {
                                            Intent intent = new Intent(DiscDjHelper.appContext, SettingsActivity.class);
                                            startActivity(intent);
                                        } catch (Exception ex) {
                                        }
                                        break;
                                    case 14:
                                        purchaseAdRemoval();
                                        break;
                                    case 15:
                                        // Tells the rest of the app to stop before the activity
                                        // finishes. The exit button below uses the same two steps.
                                        DiscDjHelper.Actions.sendAction(DiscDjHelper.Actions.STOP_APP);
                                        finish();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                        default:
                            return true;
                    }
                    layout.setPressed(false);
                    return true;
                }
            };

            // Cell width is the scroll view's width minus the grid's left and right padding, split
            // across cols, minus each cell's left and right margin. For example, (600 − 20 − 20) /
            // 2 − (10 + 10) = 260. This needs a fixed pixel width on scrollView and a nonzero
            // sidesv_gridsize.
            int widthOfSubLayouts = (scrollView.getLayoutParams().width - gridPadding[0] - gridPadding[2]) / cols - (itemMargin + itemMargin);
            LinearLayout menuGrid = new LinearLayout(this);
            menuGrid.setOrientation(LinearLayout.VERTICAL);
            menuGrid.setPadding(gridPadding[0], gridPadding[1], gridPadding[2], gridPadding[3]);
            menuGrid.setGravity(Gravity.LEFT);
            LinearLayout.LayoutParams menuGridParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLayout2.addView(menuGrid, menuGridParams);
            // ////////////// Now Playing
            LinearLayout linearLayoutH = addRow(menuGrid);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp2.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon1 = DiscDjHelper.audioSettings.getBitmap("icnnowplaying",true);
            Bitmap icon2 = DiscDjHelper.audioSettings.getBitmap("icnnowplayingh",true);
            DiscDjHelper.trackCache.addAll(icon1, icon2);
            ViewBackground bg3 = buttonB;
            ViewBackground bg4 = buttonC;
            UiWidgets.ImageTextColumnLayout imageView6 = new UiWidgets.ImageTextColumnLayout(this,
                    innerMargin, bg3, bg4,
                    imgSize,
                    getResources().getString(R.string.nowplaying), textColor, textColor2,
                    fontSize, icon1, icon2);
            // Ids set here select the case in the touch listener, not the button's position in the
            // grid.
            imageView6.setId(8);
            imageView6.setOnTouchListener(ontouchListener);
            linearLayoutH.addView(imageView6, lp2);
            // Starts at 1 because Now Playing already fills the first cell. A new row starts
            // whenever a row reaches cols cells.
            int sIndex = 1;
            if (sIndex >= cols) {
                linearLayoutH = addRow(menuGrid);
                sIndex=0;
            }
            // ////////////// Play All
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp3.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon3 = DiscDjHelper.audioSettings.getBitmap("icnplayall",true);
            Bitmap icon4 = DiscDjHelper.audioSettings.getBitmap("icnplayallh",true);
            DiscDjHelper.trackCache.addAll(icon3, icon4);
            UiWidgets.ImageTextColumnLayout imageView7 = new UiWidgets.ImageTextColumnLayout(this,
                    innerMargin, buttonB, buttonC,
                    imgSize,
                    getResources().getString(R.string.playall), textColor, textColor2,
                    fontSize, icon3, icon4);
            imageView7.setId(9);
            imageView7.setOnTouchListener(ontouchListener);
            linearLayoutH.addView(imageView7, lp3);
            sIndex++;
            if (sIndex >= cols) {
                linearLayoutH = addRow(menuGrid);
                sIndex=0;
            }
            // ////////////// Equalizer
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp4.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon5 = DiscDjHelper.audioSettings.getBitmap("icnequalizer",true);
            Bitmap icon6 = DiscDjHelper.audioSettings.getBitmap("icnequalizerh",true);
            DiscDjHelper.trackCache.addAll(icon5, icon6);
            UiWidgets.ImageTextColumnLayout imageView8 = new UiWidgets.ImageTextColumnLayout(this,
                    innerMargin, buttonB, buttonC,
                    imgSize,
                    getResources().getString(R.string.equalizer), textColor, textColor2,
                    fontSize, icon5, icon6);
            imageView8.setId(10);
            imageView8.setOnTouchListener(ontouchListener);
            linearLayoutH.addView(imageView8, lp4);
            sIndex++;
            if (sIndex >= cols) {
                linearLayoutH = addRow(menuGrid);
                sIndex=0;
            }
            // ////////////// Auto Fade
            LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp5.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon7 = DiscDjHelper.audioSettings.getBitmap("icnautofade",true);
            Bitmap icon8 = DiscDjHelper.audioSettings.getBitmap("icnautofadeh",true);
            DiscDjHelper.trackCache.addAll(icon7, icon8);
            UiWidgets.ImageTextColumnLayout imageView9 = new UiWidgets.ImageTextColumnLayout(this,
                    innerMargin, buttonB, buttonC,
                    imgSize,
                    "Auto Fade", textColor, textColor2,
                    fontSize, icon7, icon8);
            imageView9.setId(11);
            imageView9.setOnTouchListener(ontouchListener);
            linearLayoutH.addView(imageView9, lp5);
            sIndex++;
            if (sIndex >= cols) {
                linearLayoutH = addRow(menuGrid);
                sIndex=0;
            }
            // ////////////// Settings
            LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp6.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon9 = DiscDjHelper.audioSettings.getBitmap("icnsettings",true);
            Bitmap icon10 = DiscDjHelper.audioSettings.getBitmap("icnsettingsh",true);
            DiscDjHelper.trackCache.addAll(icon9, icon10);
            UiWidgets.ImageTextColumnLayout imageView10 = new UiWidgets.ImageTextColumnLayout(this,
                    innerMargin, buttonB, buttonC,
                    imgSize,
                    getResources().getString(R.string.settings), textColor, textColor2,
                    fontSize, icon9, icon10);
            imageView10.setId(13);
            imageView10.setOnTouchListener(ontouchListener);
            linearLayoutH.addView(imageView10, lp6);
            sIndex++;
            // The No Ads button exists only below pitchOffset 50. Its row check runs before it is
            // added, so no empty row is left when it is skipped.
            if(DiscDjHelper.pitchOffset < 50) {
                // ////////////// No Ads
                if (sIndex >= cols) {
                    linearLayoutH = addRow(menuGrid);
                    sIndex = 0;
                }
                LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(
                        widthOfSubLayouts,
                        btnSize);
                lp7.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
                Bitmap icon11 = DiscDjHelper.audioSettings.getBitmap("icnnoads", true);
                Bitmap icon12 = DiscDjHelper.audioSettings.getBitmap("icnnoadsh", true);
                DiscDjHelper.trackCache.addAll(icon11, icon12);
                UiWidgets.ImageTextColumnLayout imageView11 = new UiWidgets.ImageTextColumnLayout(this,
                        innerMargin, buttonB, buttonC,
                        imgSize,
                        getResources().getString(R.string.removeads), textColor, textColor2,
                        fontSize, icon11, icon12);
                imageView11.setId(14);
                imageView11.setOnTouchListener(ontouchListener);
                linearLayoutH.addView(imageView11, lp7);
                sIndex++;
            }
            // ////////////// Browsers heading
            LinearLayout browsersHeading = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    outSize);
            layoutParams3.leftMargin = gridPadding[0];
            layoutParams3.rightMargin = gridPadding[2];
            headingBg.applyTo(browsersHeading);
            browsersHeading.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView browsersTitle = new TextView(this);
            browsersTitle.setText(getResources().getString(R.string.browsers));
            browsersTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, hFontSize);
            if(headingBold) browsersTitle.setTypeface(browsersTitle.getTypeface(), Typeface.BOLD);
            browsersTitle.setTextColor(headingColor);
            browsersHeading.addView(browsersTitle, layoutParams4);
            contentLayout2.addView(browsersHeading, layoutParams3);
            LinearLayout browsersGrid = new LinearLayout(this);
            browsersGrid.setOrientation(LinearLayout.VERTICAL);
            browsersGrid.setPadding(gridPadding[0], gridPadding[1], gridPadding[2], gridPadding[3]);
            browsersGrid.setGravity(Gravity.LEFT);
            ViewGroup.LayoutParams lp6a = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout2.addView(browsersGrid, lp6a);
            // The browser buttons start a fresh grid in browsersGrid, so the count restarts at 0
            // with a new first row.
            sIndex=0;
            linearLayoutH = addRow(browsersGrid);
            // ////////////// Folders
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp1.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon13 = DiscDjHelper.audioSettings.getBitmap("icnfolders",true);
            Bitmap icon14 = DiscDjHelper.audioSettings.getBitmap("icnfoldersh",true);
            DiscDjHelper.trackCache.addAll(icon13, icon14);
            UiWidgets.ImageTextColumnLayout imageView2 = new UiWidgets.ImageTextColumnLayout(this,
                    innerMargin, buttonB, buttonC,
                    imgSize,
                    getResources().getString(R.string.folders), textColor, textColor2,
                    fontSize, icon13, icon14);
            imageView2.setId(3);
            imageView2.setOnTouchListener(ontouchListener);
            linearLayoutH.addView(imageView2, lp1);
            sIndex++;
            if (sIndex >= cols) {
                linearLayoutH = addRow(browsersGrid);
                sIndex=0;
            }
            // ////////////// Albums
            LinearLayout.LayoutParams lp2a = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp2a.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon15 = DiscDjHelper.audioSettings.getBitmap("icnalbums",true);
            Bitmap icon16 = DiscDjHelper.audioSettings.getBitmap("icnalbumsh",true);
            DiscDjHelper.trackCache.addAll(icon15, icon16);
            UiWidgets.ImageTextColumnLayout imageView3 = new UiWidgets.ImageTextColumnLayout(this,
                    innerMargin, buttonB, buttonC,
                    imgSize,
                    getResources().getString(R.string.albums), textColor, textColor2,
                    fontSize, icon15, icon16);
            imageView3.setId(1);
            imageView3.setOnTouchListener(ontouchListener);
            linearLayoutH.addView(imageView3, lp2a);
            sIndex++;
            if (sIndex >= cols) {
                linearLayoutH = addRow(browsersGrid);
                sIndex=0;
            }
            // ////////////// Search
            LinearLayout.LayoutParams lp3a = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp3a.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon17 = DiscDjHelper.audioSettings.getBitmap("icnsearch",true);
            Bitmap icon18 = DiscDjHelper.audioSettings.getBitmap("icnsearchh",true);
            DiscDjHelper.trackCache.addAll(icon17, icon18);
            UiWidgets.ImageTextColumnLayout imageView4 = new UiWidgets.ImageTextColumnLayout(this,
                    innerMargin, buttonB, buttonC,
                    imgSize,
                    getResources().getString(R.string.search), textColor, textColor2,
                    fontSize, icon17, icon18);
            imageView4.setId(0);
            imageView4.setOnTouchListener(ontouchListener);
            linearLayoutH.addView(imageView4, lp3a);
            sIndex++;
            if (sIndex >= cols) {
                linearLayoutH = addRow(browsersGrid);
                sIndex=0;
            }
            // ////////////// Songs
            LinearLayout.LayoutParams lp4a = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp4a.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon19 = DiscDjHelper.audioSettings.getBitmap("icnsongs",true);
            Bitmap icon20 = DiscDjHelper.audioSettings.getBitmap("icnsongsh",true);
            DiscDjHelper.trackCache.addAll(icon19, icon20);
            UiWidgets.ImageTextColumnLayout imageView5 = new UiWidgets.ImageTextColumnLayout(this,
                    innerMargin, buttonB, buttonC,
                    imgSize,
                    getResources().getString(R.string.songs), textColor, textColor2,
                    fontSize, icon19, icon20);
            imageView5.setId(7);
            imageView5.setOnTouchListener(ontouchListener);
            linearLayoutH.addView(imageView5, lp4a);
            sIndex++;
            if (sIndex >= cols) {
                linearLayoutH = addRow(browsersGrid);
                sIndex=0;
            }
            // ////////////// Artists
            LinearLayout.LayoutParams lp5a = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp5a.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon21 = DiscDjHelper.audioSettings.getBitmap("icnartists",true);
            Bitmap icon22 = DiscDjHelper.audioSettings.getBitmap("icnartistsh",true);
            DiscDjHelper.trackCache.addAll(icon21, icon22);
            UiWidgets.ImageTextColumnLayout imageView6a = new UiWidgets.ImageTextColumnLayout(this,
                    innerMargin, buttonB, buttonC,
                    imgSize,
                    getResources().getString(R.string.artists), textColor, textColor2,
                    fontSize, icon21, icon22);
            imageView6a.setId(2);
            imageView6a.setOnTouchListener(ontouchListener);
            linearLayoutH.addView(imageView6a, lp5a);
            sIndex++;
            if (sIndex >= cols) {
                linearLayoutH = addRow(browsersGrid);
                sIndex=0;
            }
            // ////////////// Genre
            LinearLayout.LayoutParams lp6b = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp6b.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon23 = DiscDjHelper.audioSettings.getBitmap("icngenres",true);
            Bitmap icon24 = DiscDjHelper.audioSettings.getBitmap("icngenresh",true);
            DiscDjHelper.trackCache.addAll(icon23, icon24);
            UiWidgets.ImageTextColumnLayout imageView6b = new UiWidgets.ImageTextColumnLayout(this,
                    innerMargin, buttonB, buttonC,
                    imgSize,
                    getResources().getString(R.string.genres), textColor, textColor2,
                    fontSize, icon23, icon24);
            imageView6b.setId(5);
            imageView6b.setOnTouchListener(ontouchListener);
            linearLayoutH.addView(imageView6b, lp6b);
            sIndex++;
            if (sIndex >= cols) {
                linearLayoutH = addRow(browsersGrid);
                sIndex=0;
            }
            // ////////////// Composer
            LinearLayout.LayoutParams lp7c = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp7c.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon25 = DiscDjHelper.audioSettings.getBitmap("icncomposers",true);
            Bitmap icon26 = DiscDjHelper.audioSettings.getBitmap("icncomposersh",true);
            DiscDjHelper.trackCache.addAll(icon25, icon26);
            UiWidgets.ImageTextColumnLayout imageView7c = new UiWidgets.ImageTextColumnLayout(this,
                    innerMargin, buttonB, buttonC,
                    imgSize,
                    getResources().getString(R.string.composers), textColor, textColor2,
                    fontSize, icon25, icon26);
            imageView7c.setId(4);
            imageView7c.setOnTouchListener(ontouchListener);
            linearLayoutH.addView(imageView7c, lp7c);
            sIndex++;
            if (sIndex >= cols) {
                linearLayoutH = addRow(browsersGrid);
                sIndex=0;
            }
            // ////////////// Playlists
            LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp8.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon27 = DiscDjHelper.audioSettings.getBitmap("icnplaylists",true);
            Bitmap icon28 = DiscDjHelper.audioSettings.getBitmap("icnplaylistsh",true);
            DiscDjHelper.trackCache.addAll(icon27, icon28);
            UiWidgets.ImageTextColumnLayout imageView8m = new UiWidgets.ImageTextColumnLayout(this,
                    innerMargin, buttonB, buttonC,
                    imgSize,
                    getResources().getString(R.string.playlists), textColor, textColor2,
                    fontSize, icon27, icon28);
            imageView8m.setId(6);
            imageView8m.setOnTouchListener(ontouchListener);
            linearLayoutH.addView(imageView8m, lp8);
            sIndex++;
            // The exit icons use their own colours, text size and bold setting, read from the
            // sidesv_exit keys.
            Bitmap icon33 = DiscDjHelper.audioSettings.getBitmap("icnexit",true);
            Bitmap icon34 = DiscDjHelper.audioSettings.getBitmap("icnexith",true);
            DiscDjHelper.trackCache.addAll(icon33, icon34);
            ////////////////// Exit Button
            int exitMargin = DiscDjHelper.audioSettings.getInt("sidesv_exitpadding",true);
            String text = getResources().getString(R.string.exit);
            textColor = DiscDjHelper.audioSettings.getColor("sidesv_exittextcolor");
            textColor2 = DiscDjHelper.audioSettings.getColor("sidesv_exittextcolorh");
            float exitSize = DiscDjHelper.audioSettings.getInt("sidesv_exittextsize",true);
            // textColor, textColor2 and fontSize are reused here. Nothing after this point may
            // expect the grid values.
            fontSize = DiscDjHelper.textScale * exitSize;
            UiWidgets.ImageTextLayout imageWithText = new UiWidgets.ImageTextLayout(this, text, textColor, textColor2, fontSize, icon33, icon34);
            if(DiscDjHelper.audioSettings.getBoolean("sidesv_exittextbold")) imageWithText.label.setTypeface(imageWithText.label.getTypeface(), Typeface.BOLD);
            imageWithText.setPadding(0,0,0,exitMargin);
            imageWithText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent nativeEvent) {
                    UiWidgets.ImageTextLayout layout = (UiWidgets.ImageTextLayout) view;
                    switch (nativeEvent.getAction()) {
                        // Unlike the grid listener, every action reaches the shared return true,
                        // so the view keeps receiving the rest of the gesture.
                        case MotionEvent.ACTION_DOWN:
                            layout.setPressed(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            boolean inside2 = DiscDjHelper.isTouchInside(view, nativeEvent);
                            if (inside2) {
                                DiscDjHelper.Actions.sendAction(DiscDjHelper.Actions.STOP_APP);
                                finish();
                            }
                            // falls through to release the pressed state
                        case MotionEvent.ACTION_CANCEL:
                            layout.setPressed(false);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            LinearLayout exitRow = new LinearLayout(this);
            exitRow.setGravity(Gravity.CENTER);
            exitRow.addView(imageWithText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            contentLayout2.addView(exitRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            // restore the saved menu scroll position
            int scrollY2 = DiscDjHelper.prefs.getInt("msy",0);
            // Only a positive saved offset is restored. Posting defers the scroll until after the
            // new content has been laid out, when scrollTo has a height to scroll within.
            if(scrollY2 > 0) {
                uiHandler.post(new TimerQueue.Timer() {
                    @Override
                    public void run() {
                        // The tag is the Integer passed to setTag below.
                        int sy = (Integer) tag;
                        scrollView.scrollTo(0,sy);
                        System.out.println("MENU_SCROLL_Y " + sy);
                    }
                }.setTag(Integer.valueOf(scrollY2)));
            }
        }
        // The banner is created at most once, and only while pitchOffset is below 50 and no trial
        // is active.
        if(!(DiscDjHelper.pitchOffset >= 50) && !DiscDjHelper.isTrialActive() && adView == null){
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            // adState2 is 0 when no ad has loaded or the last load failed, 1 while a load is in
            // flight, and 2 once an ad has loaded.
            adState2 = 0;
            // The banner fills the space beside the side menu: the deck width minus the scroll
            // view's width, at the full deck height.
            adContainer.addView(adView, new LinearLayout.LayoutParams(DiscDjHelper.deckWidth - scrollView.getLayoutParams().width,DiscDjHelper.deckHeight));
            adView.setAdListener(new AdListener(){

                @Override
                public void onAdFailedToLoad(int i) {
                    // A failed load returns to 0, so the next buildSideMenu call requests again.
                    adState2 = 0;
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                    adState2 = 2;
                    super.onAdLoaded();
                }
            });
            // Created paused, and adPaused records that for whoever resumes it.
            adView.pause();
            adPaused = true;
        }
        if(adView != null){
            if(!(DiscDjHelper.pitchOffset >= 50) && !DiscDjHelper.isTrialActive()) {
                // Requests only from state 0, so repeated calls do not stack loads while one is
                // pending or already loaded.
                if (adState2 == 0) {
                    adView.loadAd(createAdRequest());
                    adState2 = 1;
                }
                // Reverses the GONE set after a reward once no trial is active any more.
                if(adView.getVisibility() != View.VISIBLE)
                    adView.setVisibility(View.VISIBLE);
            }
        }
    }

    Bitmap iconBitmap;
    LinearLayout layerBV;
    LinearLayout contentLayout;
    Task hideAction;
    Task reopenAction;
    /**
     * Tab overlap in pixels, read from "bl_taboverlap" in showTab.
     */
    int historyIndex;
    int itemDiscSize;
    int itemCellSize;
    int itemPadding;
    int listViewHeight;
    int itemBotHeight;
    int itemBotPadding;
    float itemBotTextSize;
    int tabPadding;
    RelativeLayout layoutRoot;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    TextButtonLayout[] tabs;
    PressableLinearLayout canvasSlide;
    PressableImageView buttonSlide;
    RecyclerView itemList;
    LinearLayout layoutRecycler;
    RelativeLayout layoutHolder;
    EditText inputField;
    MediaLoader searchThread;
    PressableImageView buttonSubmit;
    ProgressBar loadingBar;
    SongAdapter itemAdapter;
    MyLinearLayoutManager layoutManager;
    com.master.djsona.ViewBackground buttonTop;
    com.master.djsona.ViewBackground buttonMiddle;
    com.master.djsona.ViewBackground buttonBottom;
    com.master.djsona.ViewBackground buttonFooter;
    Bitmap arrowBitmap2;
    Bitmap arrowBitmapPressed;
    Bitmap itemOverlay;
    Bitmap itemOverlayBack;
    int itemBotTextColor;
    int itemBotTextColorPressed;
    int itemWidth;
    RelativeLayout overlayLayout;
    RelativeLayout popupLayout;
    LinearLayout topBar;
    ImageView[] iconBackViews = new ImageView[5];
    String searchQuery;

    /**
     * Keeps the bitmap last passed to setImageBitmap so recycleBitmap can free it. Images set by
     * other means are not tracked.
     */
    public class RecyclableImageView extends ImageView {
        public Bitmap bitmap;

        public RecyclableImageView(Context context) {
            super(context);
        }

        @Override
        public void setImageBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            super.setImageBitmap(bitmap);
        }

        public void recycleBitmap() {
            if (bitmap != null) {
                bitmap.recycle();
            }
            // Cleared after recycling, so a second call does nothing.
            bitmap = null;
        }
    }

    interface ListController {
        int valueAt(int position);

        void setValueAt(int position, int value);

        void setCheckedAt(int position, boolean checked);

        void onItemClick(View view, int position);

        void setEditing(boolean editing);

        void setLocked(boolean locked);

        boolean isEditing();

        boolean isCheckedAt(int position);

        void removeAt(int position);

        boolean isLocked();

        void refresh();

        int getCount();
    }

    abstract class ItemAction {
        Object tag;

        /**
         * Returns this so construction and tagging can be chained.
         */
        public ItemAction setData(Object tag) {
            this.tag = tag;
            return this;
        }

        public abstract void perform(View view, int position, int type, String text);
    }

    /**
     * Appends a horizontal wrap-content row to the layout and returns it for filling.
     */
    private LinearLayout addRow(LinearLayout layout) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void showTab(int id) {
        // The whole panel is built only on the first call; later calls reuse the views and just
        // switch tabs. rootLayout, layerBV and backHandlers must already be set.
        if (itemList == null) {
            int padding = DiscDjHelper.audioSettings.getInt("bl_padding", true);
            DiscDjHelper.audioSettings.getColor("bl_paddingcolor");
            ViewBackground background = DiscDjHelper.audioSettings.getDrawable("bl_outbg");
            background.applyTo(layerBV);

            layerBV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            contentLayout = new LinearLayout(this);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            int width = DiscDjHelper.deckWidth - padding - padding;
            int height = DiscDjHelper.deckHeight - padding -
                    (DiscDjHelper.pitchOffset >= 50f || DiscDjHelper.isTrialActive() ? padding : DiscDjHelper.viewMode + padding);
            LinearLayout.LayoutParams contentlp = new LinearLayout.LayoutParams(width, height);
            layerBV.setPadding(0, padding, 0, 0);
            layerBV.addView(contentLayout, contentlp);

            int tabHeight = DiscDjHelper.audioSettings.getInt("bl_tabsheight", true);
            int tabsExtraPadding = DiscDjHelper.audioSettings.getInt("bl_tabsextrapadding", true);
            tabPadding = DiscDjHelper.audioSettings.getInt("bl_tabpadding", true);
            // historyIndex holds the tab overlap in pixels.
            historyIndex = DiscDjHelper.audioSettings.getInt("bl_taboverlap", true);
            float textSize = DiscDjHelper.audioSettings.getInt("bl_tabtextsize", true) * DiscDjHelper.textScale;
            layoutRoot = new RelativeLayout(this);
            LinearLayout.LayoutParams rlLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabHeight);
            contentLayout.addView(layoutRoot, rlLayoutParams);
            layoutRoot.setPadding(tabsExtraPadding, 0, tabsExtraPadding, 0);
            int[] activeTabList = new int[]{R.string.albums, R.string.artists, R.string.folders, R.string.composers, R.string.genres, R.string.playlists, R.string.songs, R.string.search};
            int[] listTypes = new int[]{1, 2, 3, 4, 5, 6, 7, 0};
            tabs = new TextButtonLayout[activeTabList.length];
            ViewBackground selectedTab = DiscDjHelper.audioSettings.getDrawable("bl_tabbg");
            ViewBackground selectedHighlightTab = DiscDjHelper.audioSettings.getDrawable("bl_tabbgh");
            int textColor = DiscDjHelper.audioSettings.getColor("bl_tabtextcolor");
            int textHighlightColor = DiscDjHelper.audioSettings.getColor("bl_tabtextcolorh");
            Resources resources = getResources();
            View.OnTouchListener tabTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    TextButtonLayout v = (TextButtonLayout) view;
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            v.setPressed(true);
                            v.setPadding(tabPadding, 0, tabPadding, 0);
                            // The pressed tab is drawn above its overlapping neighbours.
                            v.bringToFront();
                            return true;
                        }
                        // A release outside the tab changes nothing, but selectItem still restores
                        // the current tab's highlight.
                        case MotionEvent.ACTION_UP: {
                            if (DiscDjHelper.isTouchInside(view, motionEvent)) {
                                int id = view.getId();
                                // View ids are listTypes values, so id 0 is the search tab (index
                                // 7) and id n is tab index n-1; e.g. tapping "artists" (index 1,
                                // id 2) calls setBpmType(1). bpmType therefore always equals the
                                // tab's position.
                                switch (id) {
                                    case 0: {
                                        DiscDjHelper.setBpmType(7);
                                        showTab(DiscDjHelper.bpmType);
                                    }
                                    break;
                                    case 1: {
                                        DiscDjHelper.setBpmType(0);
                                        showTab(DiscDjHelper.bpmType);
                                    }
                                    break;
                                    case 2: {
                                        DiscDjHelper.setBpmType(1);
                                        showTab(DiscDjHelper.bpmType);
                                    }
                                    break;
                                    case 3: {
                                        DiscDjHelper.setBpmType(2);
                                        showTab(DiscDjHelper.bpmType);
                                    }
                                    break;
                                    case 4: {
                                        DiscDjHelper.setBpmType(3);
                                        showTab(DiscDjHelper.bpmType);
                                    }
                                    break;
                                    case 5: {
                                        DiscDjHelper.setBpmType(4);
                                        showTab(DiscDjHelper.bpmType);
                                    }
                                    break;
                                    case 6: {
                                        DiscDjHelper.setBpmType(5);
                                        showTab(DiscDjHelper.bpmType);
                                    }
                                    break;
                                    case 7: {
                                        DiscDjHelper.setBpmType(6);
                                        showTab(DiscDjHelper.bpmType);
                                    }
                                    break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            break;
                        }
                        // Moves and other actions are consumed without changing the selection.
                        default: {
                            return true;
                        }
                    }
                    selectItem(DiscDjHelper.bpmType);
                    return true;
                }
            };

            for (int i = 0; i < activeTabList.length; i++) {
                String tabTitle = resources.getString(activeTabList[i]);
                tabs[i] = new TextButtonLayout(this, tabTitle, textColor, textHighlightColor,
                        selectedTab.copy(), selectedHighlightTab.copy());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tabHeight);
                tabs[i].setPadding(tabPadding, 0, tabPadding, 0);
                tabs[i].label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                layoutRoot.addView(tabs[i], layoutParams);
                tabs[i].setId(listTypes[i]);
                tabs[i].setOnTouchListener(tabTouchListener);
            }
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Widths of 0 or 1 mean the tabs are not measured yet; the listener keeps
                    // waiting until a real pass.
                    if (tabs[0].getWidth() > 1 && tabs[0].getHeight() > 1) {
                        int w = 0;

                        for (int i = 0; i < tabs.length; i++) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabs[i].getLayoutParams();
                            layoutParams.leftMargin = w;

                            // Each tab starts where the previous one ended minus the overlap, so
                            // tabs overlap. E.g. three tabs 100 px wide with overlap 10 get
                            // margins 0, 90 and 180.
                            w += tabs[i].getWidth() - historyIndex;

                        }

                        // The last tab is not overlapped, so its overlap is added back; in the
                        // example above w ends at 280.
                        w += historyIndex;
                        int maxw = layoutRoot.getWidth() - layoutRoot.getPaddingLeft() - layoutRoot.getPaddingRight();
                        if (w > maxw) {
                            // Overflow is spread over the gaps after the first tab, each shifted
                            // by dif times its index; e.g. w 280 and maxw 260 give dif 10, moving
                            // tab 1 by 10 and tab 2 by 20. Integer division can leave up to
                            // tabs.length-2 px of overflow.
                            int dif = (w - maxw) / (tabs.length - 1);
                            for (int i = 1; i < tabs.length; i++) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabs[i].getLayoutParams();
                                layoutParams.leftMargin = layoutParams.leftMargin - (dif * i);
                            }
                        }

                        // Removed after the first real pass so margins are computed once, then
                        // requestLayout applies them, since they changed after layout ran.
                        layoutRoot.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                        for (int i = 0; i < tabs.length; i++) {
                            tabs[i].requestLayout();
                        }
                    }
                }
            };
            layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            int scrollHeight = DiscDjHelper.audioSettings.getInt("bl_scrollbarheight", true);

            int listHeight = height - tabHeight;
            listViewHeight = listHeight - scrollHeight;
            itemPadding = DiscDjHelper.audioSettings.getInt("bl_itempadding", true);

            int[] svPadding = DiscDjHelper.audioSettings.getScaledIntArray("bl_svpadding", true);

            // Two item rows share the list height after one padding. E.g. listViewHeight 410 and
            // itemPadding 10 give cells of 200.
            itemCellSize = (listViewHeight - itemPadding) / 2;
            int margin = DiscDjHelper.audioSettings.getInt("bl_itembottommargin", true);

            itemWidth = itemCellSize - margin;
            int textSize1 = itemWidth - itemPadding - itemPadding;
            int discRatio = DiscDjHelper.audioSettings.getInteger("bl_itemdiscratio");
            itemBotHeight = DiscDjHelper.audioSettings.getInt("bl_itembotheight", true);
            itemBotPadding = DiscDjHelper.audioSettings.getInt("bl_itembotpadding", true);
            itemBotTextSize = DiscDjHelper.audioSettings.getInt("bl_itembottextsize", true) * DiscDjHelper.textScale;
            // discRatio is a percentage of the inner item width; e.g. 80 of 160 gives a 128 px
            // disc.
            itemDiscSize = discRatio * textSize1 / 100;

            buttonBottom = DiscDjHelper.audioSettings.getDrawable("bl_itembg");
            buttonFooter = DiscDjHelper.audioSettings.getDrawable("bl_itembgh");
            LinearLayout layoutRoot2 = new LinearLayout(this);
            layoutRoot2.setOrientation(LinearLayout.VERTICAL);
            ViewBackground b_bg = DiscDjHelper.audioSettings.getDrawable("bl_bg");
            b_bg.applyTo(layoutRoot2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight);
            contentLayout.addView(layoutRoot2, layoutParams);
            itemList = new RecyclerView(this);
            itemList.setHorizontalScrollBarEnabled(true);
            itemList.setHorizontalFadingEdgeEnabled(true);
            itemList.setPadding(svPadding[0], svPadding[1], svPadding[2], svPadding[3]);
            itemList.setVerticalScrollBarEnabled(false);
            itemList.setHasFixedSize(true);
            itemList.setOverScrollMode(View.OVER_SCROLL_NEVER);

            layoutManager = new MyLinearLayoutManager(this, 0, false);
            layoutManager.setItemWidth(itemWidth);
            layoutManager.setSmoothScrollbarEnabled(true);
            itemList.setLayoutManager(layoutManager);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listViewHeight);
            layoutRoot2.addView(itemList, layoutParams1);

            itemOverlay = DiscDjHelper.audioSettings.loadBitmap("bl_itemoverlay");
            // The scale is taken from the overlay's original width before it is replaced by the
            // fitted copy; the back overlay reuses it so both stay in proportion.
            float scale = (float) textSize1 / (float) itemOverlay.getWidth();
            itemOverlay = MediaUtils.createFittedBitmap(itemOverlay, textSize1, textSize1, true, true, true, 0);

            itemOverlayBack = DiscDjHelper.audioSettings.loadBitmap("bl_itemoverlayback");
            itemOverlayBack = MediaUtils.createFittedBitmap(itemOverlayBack,
                    (int) ((float) itemOverlayBack.getWidth() * scale), (int) ((float) itemOverlayBack.getHeight() * scale), true, true, true, 0);

            itemBotTextColor = DiscDjHelper.audioSettings.getColor("bl_itembottextcolor");
            itemBotTextColorPressed = DiscDjHelper.audioSettings.getColor("bl_itembottextcolorh");
            buttonTop = DiscDjHelper.audioSettings.getDrawable("bl_itembotbg");
            buttonMiddle = DiscDjHelper.audioSettings.getDrawable("bl_itembotbgh");
            arrowBitmap2 = DiscDjHelper.audioSettings.getBitmap("bl_options", true);
            arrowBitmapPressed = DiscDjHelper.audioSettings.getBitmap("bl_optionsh", true);

            RelativeLayout layoutRoot3 = new RelativeLayout(this);
            LinearLayout.LayoutParams linearlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollHeight);


            ViewBackground track = DiscDjHelper.audioSettings.getDrawable("bl_scrolltrack");
            ViewBackground track2 = DiscDjHelper.audioSettings.getDrawable("bl_scrolltrackh");
            Bitmap slide = DiscDjHelper.audioSettings.getBitmap("bl_scrollthumb", true);
            Bitmap thumbBg2 = DiscDjHelper.audioSettings.getBitmap("bl_scrollthumbh", true);
            canvasSlide = new PressableLinearLayout(this, track, track2);
            buttonSlide = new PressableImageView(this, slide, thumbBg2);

            // Height comes from the thumb bitmap when the track background kind is 0, otherwise
            // from the drawable's minimum height.
            int buttonHeight = canvasSlide.normalBackground.kind == 0 ? buttonSlide.normalBitmap.getHeight() : canvasSlide.normalBackground.drawable.getMinimumHeight();
            int layoutRoot3Padding = DiscDjHelper.audioSettings.getInt("bl_scrollbarpadding", true);

            layoutRoot3.setPadding(layoutRoot3Padding, 0, layoutRoot3Padding, 0);
            RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rllp1.addRule(RelativeLayout.CENTER_VERTICAL);

            rllp.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutRoot3.addView(canvasSlide, rllp1);
            layoutRoot3.addView(buttonSlide, rllp);

            layoutRoot2.addView(layoutRoot3, linearlayoutParams);

            //textures load
            DiscDjHelper.trackCache.add(slide).add(thumbBg2).add(itemOverlay).add(itemOverlayBack).add(arrowBitmap2).add(arrowBitmapPressed);

            itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // When all items fit, dr is 0 and the division throws; the catch then leaves
                    // the thumb where it is.
                    try {
                        int count = itemList.getAdapter().getItemCount();
                        int dr = itemWidth * count - itemList.getWidth();
                        int hh = canvasSlide.getWidth() - buttonSlide.getWidth();
                        int curr = layoutManager.getScrollOffset();
                        // The thumb's travel (track width minus thumb width) maps linearly onto
                        // the scrollable range. E.g. 10 items of 200 px in a 1000 px list give dr
                        // 1000; track 500 and thumb 100 give hh 400; offset 250 puts the thumb at
                        // 100.
                        int r = curr * hh / dr;
                        if (r < 0) {
                            r = 0;
                        }
                        if (r > hh) {
                            r = hh;
                        }
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonSlide.getLayoutParams();
                        layoutParams.leftMargin = r;
                        // The layout request is posted, so it runs after the current scroll
                        // callback returns.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                buttonSlide.requestLayout();
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            layoutRoot3.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            canvasSlide.setPressed(true);
                            buttonSlide.setPressed(true);
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            canvasSlide.setPressed(false);
                            buttonSlide.setPressed(false);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            float x = motionEvent.getX();
                            x -= view.getPaddingLeft();
                            int dr = layoutManager.getScrollRange() - itemList.getWidth();
                            if (dr > 0) {
                                // Touch x inside the padding maps linearly onto the scroll range;
                                // e.g. x 250 on a 500 px track with range 3000 and width 1000
                                // scrolls to offset 1000. dr of 0 or less means nothing to scroll,
                                // so moves are ignored.
                                int r = (int) (x * dr / canvasSlide.getWidth());
                                layoutManager.scrollToItemOffset(r);
                            }
                            break;
                        }
                    }
                    // Consuming every event, including ACTION_DOWN, is what keeps ACTION_MOVE
                    // arriving here.
                    return true;
                }
            });
            layoutHolder = new RelativeLayout(this);
            layoutRecycler = new LinearLayout(this);

            inputField = new EditText(this);
            inputField.setSingleLine(true);
            ViewBackground bgSearch = DiscDjHelper.audioSettings.getDrawable("searchbg");
            bgSearch.applyTo(layoutRecycler);
            int searchHeight = DiscDjHelper.audioSettings.getInt("searchbarheight", true);
            int searchPadding = DiscDjHelper.audioSettings.getInt("searchbgpadding", true);
            int panelPadding = DiscDjHelper.audioSettings.getInt("searchbarpadding", true);
            float searchTextSize = DiscDjHelper.audioSettings.getInt("searchbartextsize", true) * DiscDjHelper.textScale;
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchTextSize);
            inputField.setPadding(inputField.getPaddingLeft(), 0, inputField.getPaddingRight(), 0);
            ViewBackground bgSearchText = DiscDjHelper.audioSettings.getDrawable("searchtextbg");
            bgSearchText.applyTo(inputField);
            inputField.setFocusable(true);
            inputField.setFocusableInTouchMode(true);
            inputField.setSelectAllOnFocus(true);
            Bitmap closeBitmap = DiscDjHelper.audioSettings.getBitmap("searchclose", true);
            Bitmap closeBitmapPressed = DiscDjHelper.audioSettings.getBitmap("searchcloseh", true);
            buttonSubmit = new PressableImageView(this, closeBitmap, closeBitmapPressed);
            loadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
            RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(DiscDjHelper.deckWidth - searchPadding - searchPadding, LinearLayout.LayoutParams.WRAP_CONTENT);
            slp.setMargins(searchPadding, searchPadding, searchPadding, searchPadding);
            rootLayout.addView(layoutRecycler, slp);
            LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, searchHeight);
            llp2.setMargins(panelPadding, panelPadding, panelPadding, panelPadding);
            layoutRecycler.addView(layoutHolder, llp2);
            RelativeLayout.LayoutParams rllp_in = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams rllp_bu = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rllp_bu.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            RelativeLayout.LayoutParams rllp4 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rllp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rllp4.addRule(RelativeLayout.CENTER_VERTICAL);
            // Keeps the progress bar left of the close button instead of under it.
            rllp4.rightMargin = closeBitmap.getWidth();

            layoutHolder.addView(inputField, rllp_in);
            layoutHolder.addView(buttonSubmit, rllp_bu);
            layoutHolder.addView(loadingBar, rllp4);

            layoutRecycler.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            DiscDjHelper.trackCache.add(closeBitmap).add(closeBitmapPressed);
            inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // Spaces are ignored, so a search needs at least two other characters; shorter
                    // input empties the list.
                    if (inputField.getText().toString().replace(" ", "").length() > 1) {
                        // While a loader is alive no second one is started; only its finished flag
                        // is set.
                        if (searchThread != null && searchThread.isAlive()) {
                            searchThread.finished = true;
                        } else {
                            searchThread = new MediaLoader();
                            searchThread.start();
                        }
                    } else {
                        itemAdapter.clearEntries();
                        itemAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            buttonSubmit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ((PressableImageView) view).setPressed(true);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            // The text is cleared only if the finger lifts inside the button.
                            if (DiscDjHelper.isTouchInside(view, motionEvent)) {
                                inputField.setText("");
                            }
                        }
                        // falls through to release the pressed state
                        case MotionEvent.ACTION_CANCEL: {
                            ((PressableImageView) view).setPressed(false);
                            break;
                        }
                    }
                    return true;
                }
            });

            layerBV.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    //keep touches from reaching the views behind
                    return true;
                }
            });
            layoutRecycler.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    //prevent list item to press
                    return true;
                }
            });
        }
        boolean handleBack;

        // Id 8 highlights the first tab but still loads library items with id 8, and registers
        // reopenAction instead of hideAction.
        if (id == 8) {
            selectItem(0);
            handleBack = true;
        } else {
            selectItem(id);
            handleBack = false;
        }

        // The adapter is created once and kept across tab switches.
        if (itemAdapter == null) {
            itemAdapter = new SongAdapter(this, this);

            itemList.setAdapter(itemAdapter);
        }

        // The search tab starts empty; its entries come from the search thread.
        if (id != 7) {
            loadLibraryItems(id);
        } else {
            itemAdapter.clearEntries();
            itemAdapter.notifyDataSetChanged();
        }

        layerBV.bringToFront();
        // Open animation, banner and interstitial loading run only when the panel was hidden, not
        // on a tab switch.
        if (layerBV.getVisibility() != View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(350);
            layerBV.startAnimation(animation);
            ScaleAnimation animation1 = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, DiscDjHelper.deckWidth / 2, DiscDjHelper.deckHeight / 2);
            animation1.setDuration(350);
            animation1.setInterpolator(new Interpolators.Pow2OutInterpolator());
            contentLayout.startAnimation(animation1);
            animation1.setAnimationListener(new UiWidgets.TaggedAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    showBanner();
                    loadInterstitialIfDue();
                }
            });
        }
        // Runs on every call, including tab switches.
        showInterstitialIfReady();
        layerBV.setVisibility(View.VISIBLE);

        // Created once and reused, so the indexOf checks below can find it in backHandlers.
        if (hideAction == null) {
            hideAction = new Task() {
                @Override
                public boolean execute() {
                    AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0f);
                    fadeAnimation.setDuration(250);
                    layerBV.startAnimation(fadeAnimation);
                    ScaleAnimation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, DiscDjHelper.deckWidth / 2, DiscDjHelper.deckHeight / 2);
                    animation.setDuration(250);
                    animation.setInterpolator(new Interpolators.Pow2InInterpolator());
                    animation.setAnimationListener(new UiWidgets.TaggedAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The panel is GONE and rendering is resumed only after the closing
                            // animation ends.
                            layerBV.setVisibility(View.GONE);
                            setRenderingActive(true);
                            itemAdapter.clearEntries();
                            itemAdapter.notifyDataSetChanged();
                        }
                    });
                    contentLayout.startAnimation(animation);
                    decreaseBannerCount();
                    // 250 matches the fade and scale duration above.
                    Task.setDeadline(250L);
                    return true;
                }
            };
        }

        // Rendering stays off while the panel is open; hideAction turns it back on.
        setRenderingActive(false);

        if (handleBack) {
            if (reopenAction == null) {
                reopenAction = new Task() {
                    @Override
                    public boolean execute() {
                        showTab(DiscDjHelper.bpmType);
                        return true;
                    }
                };
            }

            // Moves reopenAction to the end of backHandlers without duplicating it. That makes it
            // the last entry.
            int idx = backHandlers.indexOf(reopenAction);
            if (idx == -1) {
                backHandlers.add(reopenAction);
            } else if (idx != backHandlers.size() - 1) {
                backHandlers.remove(idx);
                backHandlers.add(reopenAction);
            }

        } else {
            // Same move-to-end rule as for reopenAction, applied to hideAction.
            int idx = backHandlers.indexOf(hideAction);
            if (idx == -1) {
                backHandlers.add(hideAction);
            } else if (idx != backHandlers.size() - 1) {
                backHandlers.remove(idx);
                backHandlers.add(hideAction);
            }

            // A normal tab drops the reopen entry, so back hides the panel instead of reopening
            // it.
            if (reopenAction != null) {
                int idx2 = backHandlers.indexOf(reopenAction);
                if (idx2 != -1) {
                    backHandlers.remove(idx2);
                }
            }
        }

        if (id == 7) {
            layoutRecycler.setVisibility(View.VISIBLE);
            layoutRecycler.bringToFront();
            if (searchQuery != null) {
                inputField.setText(searchQuery);
            } else {
                // Setting the current text again fires the TextWatcher, so the existing query is
                // searched again.
                String curr = inputField.getText().toString();
                inputField.setText(curr);
            }
            inputField.requestFocus();
            // A query passed in through searchQuery is used once, then cleared.
            searchQuery = null;

            backHandlers.add(new Task() {
                @Override
                public boolean execute() {
                    // Back on the search tab hides only the search bar.
                    layoutRecycler.setVisibility(View.GONE);
                    return true;
                }
            });
        }
    }

	int btnTextColor;
	int btnTextColorHighlight;

	// Marks the tab at pos as pressed and restacks the tabs so it ends up on top.
	private void selectItem(int pos) {

		// Tabs with a lower index than pos are raised in ascending order, so each one ends up
		// above its lower-index neighbour.
		for (int i = 0; i < pos; i++) {
			if (tabs[i].getPressed()) {
				tabs[i].setPressed(false);
				// Padding is reapplied whenever the pressed state changes, keeping horizontal
				// insets at tabPadding and vertical insets at zero.
				tabs[i].setPadding(tabPadding, 0, tabPadding, 0);
			}

			tabs[i].bringToFront();
		}

		// Walking down from the last tab to pos raises pos last, so it is topmost. For example,
		// four tabs with pos 1 stack as 0, 3, 2, 1. pos must lie in 0..tabs.length-1, or one of
		// these loops indexes outside tabs.
		for (int i = tabs.length - 1; i >= pos; i--) {
			if (i == pos) {
				tabs[i].setPressed(true);
				tabs[i].setPadding(tabPadding, 0, tabPadding, 0);

				tabs[i].bringToFront();

			} else {
				if (tabs[i].getPressed()) {
					tabs[i].setPressed(false);
					tabs[i].setPadding(tabPadding, 0, tabPadding, 0);
				}

				tabs[i].bringToFront();
			}
		}
	}
	ViewBackground buttonP;
	ViewBackground buttonQ;

	int selTextSize;

	int itemHeight;
	int dividerHeight;

	ViewBackground buttonHint;

	int padH;

	// Loads the list graphics, sizes and colors from the skin once.
	private void loadAssets() {
		// firstRowBackground doubles as the loaded-once flag. If it is still null after loading, the whole
		// block runs again on the next call.
		if (firstRowBackground == null) {
			firstRowBackground = DiscDjHelper.audioSettings.getDrawable("fl_itemtop");
			rowBackground = DiscDjHelper.audioSettings.getDrawable("fl_itemmiddle");
			playingRowBackground = DiscDjHelper.audioSettings.getDrawable("fl_itembottom");

			firstRowPressedBackground = DiscDjHelper.audioSettings.getDrawable("fl_itemtoph");
			rowPressedBackground = DiscDjHelper.audioSettings.getDrawable("fl_itemmiddleh");
			playingRowPressedBackground = DiscDjHelper.audioSettings.getDrawable("fl_itembottomh");

			deck1LabelBitmap = DiscDjHelper.audioSettings.getBitmap("fl_icndeck1", true);
			deck2LabelBitmap = DiscDjHelper.audioSettings.getBitmap("fl_icndeck2", true);

			saveBitmap = DiscDjHelper.audioSettings
					.getBitmap("btnsaveplaylist", true);
			savePressedBitmap = DiscDjHelper.audioSettings.getBitmap("btnsaveplaylisth",
					true);

			sortBitmap = DiscDjHelper.audioSettings.getBitmap("btnsortplaylist",
					true);
			sortPressedBitmap = DiscDjHelper.audioSettings.getBitmap("btnsortplaylisth",
					true);

			selectModeBitmap = DiscDjHelper.audioSettings.getBitmap("btnstarrating",
					true);
			selectModePressedBitmap = DiscDjHelper.audioSettings.getBitmap("btnstarratingh",
					true);

			dragModeBitmap = DiscDjHelper.audioSettings.getBitmap("btnsort", true);
			dragModePressedBitmap = DiscDjHelper.audioSettings.getBitmap("btnsorth", true);

			playlistButtonBitmap = DiscDjHelper.audioSettings.getBitmap("btnsvsort", true);
			playlistButtonPressedBitmap = DiscDjHelper.audioSettings.getBitmap("btnsvsorth", true);

			menuButtonBitmap = DiscDjHelper.audioSettings.getBitmap("btnsongoptions",
					true);
			menuButtonPressedBitmap = DiscDjHelper.audioSettings.getBitmap("btnsongoptionsh",
					true);

			scrollThumbBitmap = DiscDjHelper.audioSettings.getBitmap("fl_scrollthumb",
					true);
			scrollThumbPressedBitmap = DiscDjHelper.audioSettings.getBitmap("fl_scrollthumbh",
					true);

			starEmptyBitmap = DiscDjHelper.audioSettings.getBitmap("staroff", true);
			starHalfBitmap = DiscDjHelper.audioSettings.getBitmap("starhalf", true);
			starFullBitmap = DiscDjHelper.audioSettings.getBitmap("starfull", true);

			itemHeight = DiscDjHelper.audioSettings.getInt(
					"fl_svitemheight", true);
			dividerHeight = DiscDjHelper.audioSettings.getInt(
					"fl_svitemdividerheight", true);

			btnTextColor = DiscDjHelper.audioSettings.getColor("fl_btntextcolor");
			btnTextColorHighlight = DiscDjHelper.audioSettings
					.getColor("fl_btntextcolorh");

			selTextSize = DiscDjHelper.audioSettings.getInt(
					"fl_svtext1size", true);
			// sizeSeventh comes from the skin here, while tabPadding, used for the tab padding,
			// is not set by this method.
			sizeSeventh = DiscDjHelper.audioSettings.getInt(
					"fl_svtext2size", true);

			// With a divider height of zero or less, the divider background is never loaded and
			// buttonHint stays null.
			if (dividerHeight > 0) {
				buttonHint = DiscDjHelper.audioSettings.getDrawable("fl_svitemdivider");
			}

			padH = DiscDjHelper.audioSettings.getInt("fl_svitemleftpadding",
					true);

			checkedBackground = DiscDjHelper.audioSettings.getDrawable("checked");
			selectAllBitmap = DiscDjHelper.audioSettings.getBitmap("sel_checksign",
					true);

			menuBitmap = DiscDjHelper.audioSettings.getBitmap("sel_btnoptions",
					true);
			menuPressedBitmap = DiscDjHelper.audioSettings.getBitmap("sel_btnoptionsh",
					true);

			buttonP = DiscDjHelper.audioSettings.getDrawable("fl_scrolltrack");
			buttonQ = DiscDjHelper.audioSettings.getDrawable("fl_scrolltrackh");

			DiscDjHelper.trackCache.add(deck1LabelBitmap).add(deck2LabelBitmap)
					.add(saveBitmap).add(savePressedBitmap).add(sortBitmap)
					.add(sortPressedBitmap).add(selectModeBitmap).add(selectModePressedBitmap)
					.add(dragModeBitmap).add(dragModePressedBitmap).add(playlistButtonBitmap)
					.add(playlistButtonPressedBitmap).add(menuButtonBitmap).add(menuButtonPressedBitmap)
					.add(scrollThumbBitmap).add(scrollThumbPressedBitmap).add(starEmptyBitmap)
					.add(starHalfBitmap).add(starFullBitmap);
		}
	}
	int sizeSeventh;

	boolean dragging;
	Bitmap bitmapHeader;
	LinearLayout pLeft, pRight;
	RelativeLayout layoutMenu, layoutGame;
	TextView deck2Count;
	PressableLinearLayout canvasMain;
	PressableLinearLayout canvasOverlay;
	PressableImageView buttonPlay;
	PressableImageView buttonPause;
	EditText inputSecond;
	ItemHeightListView deck1List, deck2List;
	QueueAdapter leftAdapter;
	QueueAdapter rightAdapter;
	// sprites
	Bitmap deck1LabelBitmap, deck2LabelBitmap, saveBitmap, savePressedBitmap, sortBitmap, sortPressedBitmap, selectModeBitmap, selectModePressedBitmap, dragModeBitmap, dragModePressedBitmap, scrollThumbBitmap, scrollThumbPressedBitmap, starEmptyBitmap, starHalfBitmap, starFullBitmap, selectAllBitmap, menuBitmap, menuPressedBitmap;
	ArrayList<Track> itemsFirst = new ArrayList<Track>();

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
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(search / 2, LinearLayout.LayoutParams.MATCH_PARENT);
				topbar.addView(layoutD, layoutParams);
				topbar.addView(layoutR, layoutParams);
				LinearLayout llL = new LinearLayout(this);
				LinearLayout llR = new LinearLayout(this);
				LinearLayout llLend = new LinearLayout(this);
				LinearLayout llRend = new LinearLayout(this);
				RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams lparamsEnd = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams rparamsEnd = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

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
				RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				// The right margin of one drag-mode button width leaves the last button of each
				// half uncovered.
				menuParams.rightMargin = this.dragModeBitmap.getWidth();
				layoutD.addView(this.layoutMenu, menuParams);
				RelativeLayout.LayoutParams gameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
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
				this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.selTextSize * DiscDjHelper.textScale);
				this.deck2Count.setTextColor(fl_seltextcolor);
				this.deck2Count.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.selTextSize * DiscDjHelper.textScale);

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
				RelativeLayout.LayoutParams titleParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				titleParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				this.layoutMenu.addView(layout1, titleParams1);
				RelativeLayout.LayoutParams titleParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				titleParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				this.layoutGame.addView(layout2, titleParams2);

				PressableImageView btnFCL = new PressableImageView(this, this.menuBitmap, this.menuPressedBitmap);
				PressableImageView btnFCR = new PressableImageView(this, this.menuBitmap, this.menuPressedBitmap);
				RelativeLayout.LayoutParams lParamsF = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				lParamsF.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				this.layoutMenu.addView(btnFCL, lParamsF);
				RelativeLayout.LayoutParams rParamsF = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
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
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				this.layoutGame.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				RelativeLayout.LayoutParams layoutLParams = new RelativeLayout.LayoutParams(totalWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
				layoutLParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				this.layoutMenu.addView(layoutL, layoutLParams);
				RelativeLayout.LayoutParams layoutRecordingParams = new RelativeLayout.LayoutParams(totalWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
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
				LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(lpartwidth, LinearLayout.LayoutParams.MATCH_PARENT);
				LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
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

				RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				canvasMain.addView(buttonPlay, lp12);
				canvasOverlay.addView(buttonPause, lp13);

				lp10.leftMargin = fl_svpadding[0];
				lp10.rightMargin = fl_svpadding[2];

				lp11.leftMargin = fl_svpadding[0];
				lp11.rightMargin = fl_svpadding[2];

				RelativeLayout.LayoutParams lp14 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				RelativeLayout.LayoutParams lp15 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				lp14.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp15.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				LinearLayout.LayoutParams lpPleft = new LinearLayout.LayoutParams(fl_scrolltrackwidth, LinearLayout.LayoutParams.MATCH_PARENT);
				LinearLayout.LayoutParams lpPright = new LinearLayout.LayoutParams(fl_scrolltrackwidth, LinearLayout.LayoutParams.MATCH_PARENT);

				layoutRecordingData.addView(deck1List, lp10);
				layoutRecordingScroll.addView(deck2List, lp11);
				pLeft.addView(canvasMain, lpPleft);
				pRight.addView(canvasOverlay, lpPright);

				layoutRecordingData.addView(pLeft, lp14);
				layoutRecordingScroll.addView(pRight, lp15);

				// tapping the count selects all, or clears the selection when all are selected
				layout1.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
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
								if (i.next().selected)
									continue;
								bool = false;

							}

							// If any track was unselected, all are selected; if all were selected,
							// all are cleared.
							if (!bool) {
								Iterator<Track> i2 = leftAdapter.songs.iterator();
								while (i2.hasNext()) {
									Track t = i2.next();
									t.selected = true;
								}

							} else {
								Iterator<Track> i2 = leftAdapter.songs.iterator();
								while (i2.hasNext()) {
									Track t = i2.next();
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
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						default:
							return true;
						case MotionEvent.ACTION_UP:
							boolean bool = true;
							Iterator<Track> i = AndroidLauncher.this.rightAdapter.songs.iterator();
							while (true) {
								if (!i.hasNext())
									break;
								if (i.next().selected)
									continue;
								bool = false;
							}
							if (!bool) {
								Iterator<Track> i2 = AndroidLauncher.this.rightAdapter.songs.iterator();
								while (i2.hasNext()) {
									Track t = i2.next();
									t.selected = true;
								}
							} else {
								Iterator<Track> i2 = AndroidLauncher.this.rightAdapter.songs.iterator();
								while (i2.hasNext()) {
									Track t = i2.next();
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
					public boolean onTouch(View v, MotionEvent event) {
						// The bar is six star widths wide while five star images fill it. width /
						// 6 divides in ints before the halving, so a 600 px bar gives a half step
						// of 50.0.
						float halfStep = v.getWidth() / 6 / 2.0F;
						// This counts half steps past the first one, plus one. The cast truncates
						// toward zero, so any x between 0 and one half step still yields 1.
						// Example: x 175 gives (175 - 50) / 50 = 2.5, truncated to 2, so s is 3:
						// one full star and one half star.
						int s = (int) ((event.getX() - halfStep) / halfStep) + 1;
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
						switch (event.getAction()) {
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
					public boolean onTouch(View v, MotionEvent event) {
						float halfStep = v.getWidth() / 6 / 2.0F;
						int s = (int) ((event.getX() - halfStep) / halfStep) + 1;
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
						switch (event.getAction()) {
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
					public boolean onTouch(View v, MotionEvent event) {
						boolean bool = false;
						// Touches are consumed only while the adapter reports busy; otherwise
						// returning false lets the list scroll and click as usual.
						if ((leftAdapter != null) && (leftAdapter.isBusy())) {
							switch (event.getAction()) {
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
									v.getGlobalVisibleRect(fl);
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
											Track track = leftAdapter.songs.get(i);
											if (track.selected) {
												if (i < AndroidLauncher.this.dragOverlay.alignment) {
													AndroidLauncher.this.itemsFirst.add(track);
													leftAdapter.songs.remove(i);
													dragOverlay.alignment -= 1;
													i -= 1;
												} else if (i > AndroidLauncher.this.dragOverlay.alignment) {
													AndroidLauncher.this.itemsFirst.add(track);
													leftAdapter.songs.remove(i);
													i -= 1;
												} else {
													AndroidLauncher.this.itemsFirst.add(track);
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
										Track placeholder = new Track();
										placeholder.position = -1;
										placeholder.title = null;
										leftAdapter.songs.add(AndroidLauncher.this.dragOverlay.alignment, placeholder);
										leftAdapter.notifyDataSetChanged();

									} else {
										int firstVisiblePosition = deck1List.getFirstVisiblePosition();
										deck1List.getChildAt(0).getGlobalVisibleRect(new Rect());
										dragOverlay.radius = (dragOverlay.alignment - firstVisiblePosition) * deck1List.getItemHeight() + fl.top;
										Track track = leftAdapter.songs.get(AndroidLauncher.this.dragOverlay.alignment);
										itemsFirst.add(track);
										leftAdapter.songs.remove(AndroidLauncher.this.dragOverlay.alignment);
										Track placeholder = new Track();
										placeholder.position = -1;
										placeholder.title = null;
										leftAdapter.songs.add(AndroidLauncher.this.dragOverlay.alignment, placeholder);
										leftAdapter.notifyDataSetChanged();
									}

									uiHandler.post(dragRunnable);

								}
								AndroidLauncher.this.dragOverlay.setVisibility(View.VISIBLE);
								AndroidLauncher.this.dragOverlay.moveTo((int) event.getX(), (int) event.getY());
								// dragging is true while the placeholder sits in the left list and
								// false while it sits in the right one; both list handlers flip it
								// whenever the placeholder crosses.
								if (AndroidLauncher.this.dragging) {
									// dragged over into the right list
									if (event.getX() > v.getWidth() + AndroidLauncher.this.canvasMain.getWidth()) {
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
								if (event.getX() < v.getWidth()) {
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
					public boolean onTouch(View v, MotionEvent event) {
						boolean bool = false;
						if ((rightAdapter != null) && (rightAdapter.isBusy())) {
							switch (event.getAction()) {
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
									v.getGlobalVisibleRect(fl);
									dragOverlay.setExtraOffset(fl.left, fl.top);
									// The drag starts in the right list, so the placeholder is
									// marked as being on the right.
									dragging = false;
									if (rightAdapter.hasSelection()) {
										for (int i = 0; i < rightAdapter.songs.size(); i++) {
											Track track = rightAdapter.songs.get(i);
											if (track.selected) {
												if (i < AndroidLauncher.this.dragOverlay.alignment) {
													AndroidLauncher.this.itemsFirst.add(track);
													rightAdapter.songs.remove(i);
													dragOverlay.alignment -= 1;
													i -= 1;
												} else if (i > AndroidLauncher.this.dragOverlay.alignment) {
													AndroidLauncher.this.itemsFirst.add(track);
													rightAdapter.songs.remove(i);
													i -= 1;
												} else {
													AndroidLauncher.this.itemsFirst.add(track);
												}

											}

										}

										int firstVisiblePosition = deck2List.getFirstVisiblePosition();
										deck2List.getChildAt(0).getGlobalVisibleRect(new Rect());
										dragOverlay.radius = (dragOverlay.alignment - firstVisiblePosition) * deck2List.getItemHeight() + fl.top;
										rightAdapter.songs.remove(dragOverlay.alignment);
										Track placeholder = new Track();
										placeholder.position = -1;
										placeholder.title = null;
										AndroidLauncher.this.rightAdapter.songs.add(AndroidLauncher.this.dragOverlay.alignment, placeholder);
										rightAdapter.notifyDataSetChanged();

									} else {
										int firstVisiblePosition = deck2List.getFirstVisiblePosition();
										deck2List.getChildAt(0).getGlobalVisibleRect(new Rect());
										dragOverlay.radius = (dragOverlay.alignment - firstVisiblePosition) * deck2List.getItemHeight() + fl.top;
										Track track = rightAdapter.songs.get(dragOverlay.alignment);
										itemsFirst.add(track);
										rightAdapter.songs.remove(dragOverlay.alignment);
										Track placeholder = new Track();
										placeholder.position = -1;
										placeholder.title = null;
										rightAdapter.songs.add(dragOverlay.alignment, placeholder);
										rightAdapter.notifyDataSetChanged();
									}

									uiHandler.post(dragRunnable);

								}
								AndroidLauncher.this.dragOverlay.setVisibility(View.VISIBLE);
								AndroidLauncher.this.dragOverlay.moveTo((int) event.getX(), (int) event.getY());
								// Here x is relative to the right list. The placeholder returns as
								// soon as x is positive, and it leaves only when x is left of the
								// list by more than one scroll track width.
								if (dragging) {
									// dragged back into the right list
									if (event.getX() > 0.0F) {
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
								} else if (event.getX() < -AndroidLauncher.this.canvasMain.getWidth()) {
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
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					public void onScroll(AbsListView view, int first, int visible, int total) {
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
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					public void onScroll(AbsListView view, int first, int visible, int total) {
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
					public boolean onTouch(View v, MotionEvent event) {
						int actionMasked = event.getAction();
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
								int wheel = (int) (totalY * event.getY() / canvasMain.getHeight());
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
					public boolean onTouch(View v, MotionEvent event) {
						int actionMasked = event.getAction();
						switch (actionMasked) {
						case MotionEvent.ACTION_DOWN:
							canvasOverlay.setPressed(true);
							buttonPause.setPressed(true);
						case MotionEvent.ACTION_MOVE:
							int totalY = deck2List.getItemHeight() * rightAdapter.getCount() - deck2List.getHeight();
							if (totalY > 0) {
								int wheel = (int) (totalY * event.getY() / canvasOverlay.getHeight());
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
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						default:
							return true;
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) v).setPressed(true);
							return true;
						// A release inside the button names a playlist with the current text of
						// inputSecond and this deck's song ids; an empty name creates nothing. The
						// case falls through to release the pressed state.
						case MotionEvent.ACTION_UP:
							if (DiscDjHelper.isTouchInside(v, event)) {
								AndroidLauncher.this.showNewPlaylistDialog(new DialogCallback() {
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
							((PressableImageView) v).setPressed(false);
						}
						return true;
					}
				});
				btnRecPlaylist2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						default:
							return true;
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) v).setPressed(true);
							return true;
						case MotionEvent.ACTION_UP:
							if (DiscDjHelper.isTouchInside(v, event)) {
								AndroidLauncher.this.showNewPlaylistDialog(new DialogCallback() {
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
							((PressableImageView) v).setPressed(false);
						}
						return true;
					}
				});
				pauseBtn.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) v).setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
							if (DiscDjHelper.isTouchInside(v, event)) {
								// Same sort menu for both decks; only the table and the helper
								// differ.
								showOptions(v, DiscDjHelper.MenuBuilder.buildMenu(0), new ItemBinder() {
									public void onItemSelected(View view, int menuItemId, int position, String label) {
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
										SQLiteDatabase db = null;
										try {
											db = DiscDjHelper.databaseHelper.getDatabase(true);
											// This is an inner join, so deck rows whose audio_id
											// has no audio row are not read.
											c = db.query("deck1,audio", new String[] { "play_order", "audio_id" }, "deck1.audio_id=audio._id", null, null, null, str);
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
										if ((playorders.size() > 0) && (db != null)) {
											if (shuffle)
												DiscDjHelper.shuffleLists(new ArrayList[] { audioids });
											if (reverseorder)
												DiscDjHelper.reverseLists(new ArrayList[] { audioids });
											// The deck is wiped and rebuilt from the ids in their
											// new order; rows the join skipped are not put back.
											db.delete("deck1", null, null);
											DiscDjHelper.player.deckA.insertTracksAt(audioids, 0);
										}
										loadPlaylist(true);
										tryShowAd();
									}
								});
							}
						case MotionEvent.ACTION_CANCEL:
							((PressableImageView) v).setPressed(false);
							break;
						}

						return true;
					}
				});
				pauseBtn2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) v).setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
							if (DiscDjHelper.isTouchInside(v, event)) {
								showOptions(v, DiscDjHelper.MenuBuilder.buildMenu(0), new ItemBinder() {
									public void onItemSelected(View view, int menuItemId, int position, String label) {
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
										SQLiteDatabase db = null;
										try {
											db = DiscDjHelper.databaseHelper.getDatabase(true);
											c = db.query("deck2,audio", new String[] { "play_order", "audio_id" }, "deck2.audio_id=audio._id", null, null, null, str);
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
										if ((playorders.size() > 0) && (db != null)) {
											if (shuffle)
												DiscDjHelper.shuffleLists(new ArrayList[] { audioids });
											if (reverseorder)
												DiscDjHelper.reverseLists(new ArrayList[] { audioids });
											db.delete("deck2", null, null);
											DiscDjHelper.player.deckB.insertTracksAt(audioids, 0);
										}
										loadPlaylist(false);
										tryShowAd();
									}
								});
							}
						case MotionEvent.ACTION_CANCEL:
							((PressableImageView) v).setPressed(false);
							break;
						}

						return true;
					}
				});
				btnAutoPlay.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) v).setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
							if (DiscDjHelper.isTouchInside(v, event)) {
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
							((PressableImageView) v).setPressed(false);
							break;
						}
						return true;
					}
				});

				btnAutoPlay2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) v).setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
							if (DiscDjHelper.isTouchInside(v, event)) {
								if (rightAdapter.mode != 1) {
									rightAdapter.mode = 1;
								} else {
									rightAdapter.mode = 0;
								}
								rightAdapter.notifyDataSetChanged();
							}
						case MotionEvent.ACTION_CANCEL:
							((PressableImageView) v).setPressed(false);
							break;
						}

						return true;
					}

				});

				btnAutoFill.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) v).setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
							if (DiscDjHelper.isTouchInside(v, event)) {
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
							((PressableImageView) v).setPressed(false);
							break;
						}

						return true;
					}
				});

				btnAutoFill2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((PressableImageView) v).setPressed(true);
							break;
						case MotionEvent.ACTION_UP:
							if (DiscDjHelper.isTouchInside(v, event)) {
								if (rightAdapter.mode != 2) {
									rightAdapter.mode = 2;
								} else {
									rightAdapter.mode = 0;
								}

								rightAdapter.notifyDataSetChanged();
							}
						case MotionEvent.ACTION_CANCEL:
							((PressableImageView) v).setPressed(false);
							break;
						}
						return true;
					}

				});
				// The outer container swallows all touches, so nothing behind the panel reacts
				// while it is up.
				adContainer2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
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
				scale.setAnimationListener(new UiWidgets.TaggedAnimationListener() {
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
			this.backHandlers.add(new Task() {
				public boolean execute() {
					AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
					anim.setDuration(250L);
					AndroidLauncher.this.adContainer2.startAnimation(anim);
					ScaleAnimation scale = new ScaleAnimation(1.0F, 0.9F, 1.0F, 0.9F,
							DiscDjHelper.deckWidth / 2, DiscDjHelper.deckHeight / 2);
					scale.setDuration(250L);
					scale.setInterpolator(new Interpolators.Pow2InInterpolator());
					scale.setAnimationListener(new UiWidgets.TaggedAnimationListener() {
						public void onAnimationEnd(Animation arg0) {
							adContainer2.setVisibility(View.GONE);
							AndroidLauncher.this.setRenderingActive(true);
						}

					});
					bottomPanel.startAnimation(scale);

					Task.setDeadline(250L);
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

	LinearLayout topBarLayout;
	LinearLayout bottomBarLayout;
	Bitmap frameBitmap;
	Bitmap overlayBitmap;
	ItemHeightListView centerListView;
	LinearLayout scrollTrack;
	PressableLinearLayout scrollBar;
	PressableImageView scrollThumb;
	DeckAdapter adapter;
	int currentTab;
	int currentSection;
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
	int mode;
	RelativeLayout mainLayout;
	RelativeLayout deckLayout;
	RelativeLayout menuLayout;
	RelativeLayout libraryLayout;
	RelativeLayout selectionBar;
	RelativeLayout settingsLayout;
	TextView statusText;
	TextView selectionCountText;
	LinearLayout leftPanel;
	LinearLayout rightPanel;
	Handler handler = new Handler();
	boolean enabled = true;
	TextView messageText = null;
	ImageView[] deckStars = new ImageView[5];
	ImageView[] selectionStars = new ImageView[5];
	boolean useCustomFont;
	// Posted by the first move of a drag, it runs until the drop: the placeholder follows the
	// finger within the list that holds it (the playlist's while its adapter is busy, else a
	// deck's), and that list scrolls while the finger is within a row of its top or bottom edge.
	Runnable dragRunnable = new Runnable() {
		public void run() {
			boolean playlist = adapter != null && adapter.isBusy();
			if (!playlist && (leftAdapter == null || !leftAdapter.isBusy() && !rightAdapter.isBusy()))
				return;
			BaseAdapter listAdapter = playlist ? adapter : dragging ? leftAdapter : rightAdapter;
			ArrayList<Track> rows = playlist ? adapter.tracks : dragging ? leftAdapter.songs : rightAdapter.songs;
			ItemHeightListView list = playlist ? centerListView : dragging ? deck1List : deck2List;
			int rowHeight = list.getItemHeight();
			int y = dragOverlay.layoutParams.topMargin + dragOverlay.originY;
			Rect listRect = new Rect();
			list.getGlobalVisibleRect(listRect);
			if (y < listRect.top + rowHeight)
				list.scrollBy(Math.max(y - listRect.top - rowHeight, -list.getListScrollY()));
			else if (y > listRect.bottom - rowHeight)
				list.scrollBy(y - listRect.bottom + rowHeight);
			View first = list.getChildAt(0);
			int to = first == null ? dragOverlay.alignment : Math.max(0, Math.min(rows.size() - 1, (y - listRect.top - first.getTop()) / rowHeight + list.getFirstVisiblePosition()));
			if (to != dragOverlay.alignment) {
				rows.add(to, rows.remove(dragOverlay.alignment));
				dragOverlay.alignment = to;
				listAdapter.notifyDataSetChanged();
			}
			uiHandler.postDelayed(this, 20);
		}
	};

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

	private void showDetail(int detailType, int itemId, String headerTxt, String subHeaderTxt, String imagePath) {
		closePopups();
		// The overlay content and all its listeners are built on the first call only. Later calls
		// reload just the header, track list and cover.
		if (detailContent == null) {
			detailContent = new LinearLayout(this);
			detailContent.setOrientation(LinearLayout.HORIZONTAL);
			int padding = DiscDjHelper.audioSettings.getInt("bo_padding", true);
			int paddingLeft = DiscDjHelper.audioSettings.getInt("bo_padleft", true);
			DiscDjHelper.audioSettings.getDrawable("bo_outbg").applyTo(detailOverlay);
			detailOverlay.setGravity(Gravity.CENTER);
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
			ViewBackground leftBackground = DiscDjHelper.audioSettings.getDrawable("bo_leftbg");
			RelativeLayout leftLayout = new RelativeLayout(this);
			leftBackground.applyTo(leftLayout);
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(leftWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			detailContent.addView(leftLayout, leftParams);
			LinearLayout infoLayout = new LinearLayout(this);
			infoLayout.setOrientation(LinearLayout.VERTICAL);
			leftLayout.addView(infoLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			ViewBackground topBackground = DiscDjHelper.audioSettings.getDrawable("bo_lefttopbg");
			LinearLayout titleLayout = new LinearLayout(this);
			topBackground.applyTo(titleLayout);
			titleLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			infoLayout.addView(titleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topHeight));
			displayText = new TextView(this);
			displayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTextSize);
			displayText.setTextColor(topTextColor);
			displayText.setPadding(topTextPadding, 0, topTextPadding, 0);
			displayText.setHorizontalFadingEdgeEnabled(true);
			DiscDjHelper.setTextEllipsis(displayText, useCustomFont);
			titleLayout.addView(displayText);
			RelativeLayout labelsLayout = new RelativeLayout(this);
			infoLayout.addView(labelsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			labelSecond = new TextView(this);
			DiscDjHelper.setTextEllipsis(labelSecond, useCustomFont);
			labelSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			labelSecond.setTextColor(textColor);
			countText = new TextView(this);
			DiscDjHelper.setTextEllipsis(countText, useCustomFont);
			countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			countText.setTextColor(textColor);
			labelSecond.setPadding(textPadding, textPadding, textPadding, textPadding);
			countText.setPadding(textPadding, textPadding, textPadding, textPadding);
			RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			labelsLayout.addView(labelSecond, labelParams);
			labelsLayout.addView(countText, countParams);
			RelativeLayout discLayout = new RelativeLayout(this);
			infoLayout.addView(discLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			ImageView discBack = new ImageView(this);
			Bitmap discBackBitmap = DiscDjHelper.audioSettings.getBitmap("bo_discback", true);
			discBack.setImageBitmap(discBackBitmap);
			RelativeLayout.LayoutParams discBackParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			discBackParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			discLayout.addView(discBack, discBackParams);
			discView = new ImageView(this);
			int discSize = DiscDjHelper.audioSettings.getInt("bo_discsize", true);
			discView.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams discParams = new RelativeLayout.LayoutParams(discSize, discSize);
			discParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			discLayout.addView(discView, discParams);
			LinearLayout buttonsLayout = new LinearLayout(this);
			buttonsLayout.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			buttonsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			leftLayout.addView(buttonsLayout, buttonsParams);
			ViewBackground buttonBackground = DiscDjHelper.audioSettings.getDrawable("bo_leftbtnbg");
			ViewBackground buttonBackgroundHover = DiscDjHelper.audioSettings.getDrawable("bo_leftbtnbgh");
			float buttonTextSize = DiscDjHelper.audioSettings.getInt("bo_leftbtntextsize", true) * DiscDjHelper.textScale;
			int buttonTextColor = DiscDjHelper.audioSettings.getColor("bo_leftbtntextcolor");
			int buttonTextColorHover = DiscDjHelper.audioSettings.getColor("bo_leftbtntextcolorh");
			int buttonHeight = DiscDjHelper.audioSettings.getInt("bo_leftbtnheight", true);
			int buttonPadding = DiscDjHelper.audioSettings.getInt("bo_leftbtnpadding", true);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
			buttonParams.leftMargin = buttonPadding;
			buttonParams.rightMargin = buttonPadding;
			buttonParams.bottomMargin = buttonPadding;
			Resources resources = getResources();
			TextButtonLayout queueButton = new TextButtonLayout(this,
					resources.getString(R.string.playall) + " - "
					+ resources.getString(R.string.addtoqueue), buttonTextColor, buttonTextColorHover,
					buttonBackground, buttonBackgroundHover);
			queueButton.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			buttonsLayout.addView(queueButton, buttonParams);
			TextButtonLayout playButton = new TextButtonLayout(this, resources.getString(R.string.playall),
					buttonTextColor, buttonTextColorHover, buttonBackground, buttonBackgroundHover);
			playButton.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			buttonsLayout.addView(playButton, buttonParams);
			TextButtonLayout shuffleButton = new TextButtonLayout(this, resources.getString(R.string.shuffleall),
					buttonTextColor, buttonTextColorHover, buttonBackground, buttonBackgroundHover);
			shuffleButton.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			buttonsLayout.addView(shuffleButton, buttonParams);
			LinearLayout rightLayout = new LinearLayout(this);
			rightLayout.setOrientation(LinearLayout.VERTICAL);
			// The right panel takes the width left over after the left panel and the same padding.
			int rightWidth = DiscDjHelper.deckWidth - leftWidth - padding - paddingLeft;
			int rightHeight = DiscDjHelper.deckHeight - padding - padding;
			LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(rightWidth, rightHeight);
			detailContent.addView(rightLayout, rightParams);
			DiscDjHelper.audioSettings.getDrawable("bo_rightbg").applyTo(rightLayout);
			int topBarHeight = DiscDjHelper.audioSettings.getInt("fl_topbarheight", true);
			LinearLayout topBar = new LinearLayout(this);
			topBar.setOrientation(LinearLayout.HORIZONTAL);
			DiscDjHelper.audioSettings.getDrawable("bo_righttopbg").applyTo(topBar);
			rightLayout.addView(topBar, new LinearLayout.LayoutParams(rightWidth, topBarHeight));
			RelativeLayout topBarContent = new RelativeLayout(this);
			topBar.addView(topBarContent, new LinearLayout.LayoutParams(rightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			LinearLayout leftButtons = new LinearLayout(this);
			LinearLayout rightButtons = new LinearLayout(this);
			RelativeLayout.LayoutParams leftButtonsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rightButtonsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			leftButtonsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rightButtonsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			topBarContent.addView(leftButtons, leftButtonsParams);
			topBarContent.addView(rightButtons, rightButtonsParams);
			imageFirst = new ImageView(this);
			PressableImageView saveButton = new PressableImageView(this, saveBitmap, savePressedBitmap);
			buttonFirst = new PressableImageView(this, sortBitmap, sortPressedBitmap);
			PressableImageView selectButton = new PressableImageView(this, selectModeBitmap, selectModePressedBitmap);
			buttonSecond = new PressableImageView(this, dragModeBitmap, dragModePressedBitmap);
			leftButtons.setGravity(Gravity.CENTER_VERTICAL);
			leftButtons.addView(imageFirst);
			leftButtons.addView(saveButton);
			leftButtons.addView(buttonFirst);
			rightButtons.addView(selectButton);
			rightButtons.addView(buttonSecond);
			selectionBar = new RelativeLayout(this);
			DiscDjHelper.audioSettings.getDrawable("bo_selbarbg").applyTo(selectionBar);
			RelativeLayout.LayoutParams selectionBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The selection bar stops one reorder icon short of the right edge, so that button
			// stays uncovered.
			selectionBarParams.rightMargin = dragModeBitmap.getWidth();
			topBarContent.addView(selectionBar, selectionBarParams);
			ImageView checkAllView = new ImageView(this);
			checkAllView.setImageBitmap(selectAllBitmap);
			selectionCountText = new TextView(this);
			selectionCountText.setText("0");
			int selectionTextColor = DiscDjHelper.audioSettings.getColor("fl_seltextcolor");
			selectionCountText.setTextColor(selectionTextColor);
			selectionCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selTextSize * DiscDjHelper.textScale);
			LinearLayout checkAllLayout = new LinearLayout(this);
			checkAllLayout.setOrientation(LinearLayout.HORIZONTAL);
			checkAllLayout.setGravity(Gravity.CENTER);
			checkAllLayout.setPadding(padH, 0, padH, 0);
			checkAllLayout.addView(checkAllView);
			checkAllLayout.addView(selectionCountText);
			RelativeLayout.LayoutParams checkAllParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			checkAllParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			selectionBar.addView(checkAllLayout, checkAllParams);
			PressableImageView batchButton = new PressableImageView(this, menuBitmap, menuPressedBitmap);
			RelativeLayout.LayoutParams batchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			batchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			selectionBar.addView(batchButton, batchParams);
			// Six star widths for five stars. The rating touch math divides the view width by six
			// to match.
			int starsWidth = starFullBitmap.getWidth() * 6;
			LinearLayout starsLayout = new LinearLayout(this);
			starsLayout.setOrientation(LinearLayout.HORIZONTAL);
			starsLayout.setGravity(Gravity.CENTER);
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
			RelativeLayout.LayoutParams starsParams = new RelativeLayout.LayoutParams(starsWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
			starsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			selectionBar.addView(starsLayout, starsParams);
			int[] listPadding = DiscDjHelper.audioSettings.getScaledIntArray("fl_svpadding", true);
			int[] scrollBarPadding = DiscDjHelper.audioSettings.getScaledIntArray("fl_scrollbarpadding", true);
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
				if (buttonHint.kind == 0) {
					centerListView.setDivider(new ColorDrawable(buttonHint.color));
				} else {
					centerListView.setDivider(buttonHint.drawable);
				}
				centerListView.setDividerHeight(dividerHeight);
			}
			scrollTrack = new LinearLayout(this);
			// scrollBarPadding holds the left padding, then the right.
			scrollTrack.setPadding(scrollBarPadding[0], 0, scrollBarPadding[1], 0);
			scrollBar = new PressableLinearLayout(this, buttonP, buttonQ);
			scrollBar.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			scrollThumb = new PressableImageView(this, scrollThumbBitmap, scrollThumbPressedBitmap);
			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollBar.addView(scrollThumb, thumbParams);
			listParams.leftMargin = listPadding[0];
			listParams.rightMargin = listPadding[2];
			RelativeLayout.LayoutParams trackParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			trackParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(trackWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			listLayout.addView(centerListView, listParams);
			scrollTrack.addView(scrollBar, barParams);
			listLayout.addView(scrollTrack, trackParams);
			DiscDjHelper.trackCache.add(discBackBitmap);
			// Checks every track, or unchecks all when every track is already checked
			checkAllLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
						case 1: {
							// An empty list counts as all checked, so the tap changes nothing.
							boolean allChecked = true;
							for (Track track : AndroidLauncher.this.adapter.tracks) {
								if (!track.selected) {
									allChecked = false;
									break;
								}
							}
							boolean value = !allChecked;
							for (Track track : AndroidLauncher.this.adapter.tracks) {
								track.selected = value;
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
					int rating = MediaDatabase.boundOf(halfStars);
					int fullStars = halfStars / 2;
					int index;
					for (index = 0; index < fullStars; index++) {
						AndroidLauncher.this.selectionStars[index].setImageBitmap(AndroidLauncher.this.starFullBitmap);
					}
					if (hasHalf) {
						AndroidLauncher.this.selectionStars[index].setImageBitmap(AndroidLauncher.this.starHalfBitmap);
						index++;
					}
					for (; index < AndroidLauncher.this.selectionStars.length; index++) {
						AndroidLauncher.this.selectionStars[index].setImageBitmap(AndroidLauncher.this.starEmptyBitmap);
					}
					// The preview stars update on every event, but ratings are written only on up
					// (1) or cancel (3), and only to checked rows.
					switch (event.getAction()) {
						case 1:
						case 3:
							for (int row = 0; row < AndroidLauncher.this.adapter.getCount(); row++) {
								if (AndroidLauncher.this.adapter.isItemVisible(row)) {
									AndroidLauncher.this.adapter.moveItem(row, rating);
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
									AndroidLauncher.this.commitReorder();
								}
								break;
							case 2:
								// dragSource is set elsewhere when a drag starts and is cleared
								// here, so the snapshot and list rewrite run once per drag, on the
								// first move.
								if (AndroidLauncher.this.dragOverlay.contentView != null) {
									// The drawing cache is switched on only long enough to copy
									// the row into a new bitmap for the overlay image.
									AndroidLauncher.this.dragOverlay.contentView.setDrawingCacheEnabled(true);
									AndroidLauncher.this.dragOverlay.imageView.setImageBitmap(
											Bitmap.createBitmap(AndroidLauncher.this.dragOverlay.contentView.getDrawingCache()));
									AndroidLauncher.this.dragOverlay.contentView.setDrawingCacheEnabled(false);
									AndroidLauncher.this.dragOverlay.contentView = null;
									AndroidLauncher.this.dragOverlay.bringToFront();
									Rect rect = new Rect();
									view.getGlobalVisibleRect(rect);
									AndroidLauncher.this.dragOverlay.setExtraOffset(rect.left, rect.top);
									if (AndroidLauncher.this.adapter.hasSelection()) {
										// Collect every checked track; the dragged row's slot is kept as a placeholder
										for (int row = 0; row < AndroidLauncher.this.adapter.tracks.size(); row++) {
											Track track = AndroidLauncher.this.adapter.tracks.get(row);
											if (track.selected) {
												if (row < AndroidLauncher.this.dragOverlay.alignment) {
													AndroidLauncher.this.itemsFirst.add(track);
													AndroidLauncher.this.adapter.tracks.remove(row);
													AndroidLauncher.this.dragOverlay.alignment--;
													row--;
												} else if (row > AndroidLauncher.this.dragOverlay.alignment) {
													AndroidLauncher.this.itemsFirst.add(track);
													AndroidLauncher.this.adapter.tracks.remove(row);
													row--;
												} else {
													AndroidLauncher.this.itemsFirst.add(track);
												}
											}
										}
										int firstVisiblePosition = AndroidLauncher.this.centerListView.getFirstVisiblePosition();
										AndroidLauncher.this.centerListView.getChildAt(0).getGlobalVisibleRect(new Rect());
										// offsetY is the dragged row's top on screen: its distance
										// below the first visible row times the item height, plus
										// the list's top. Example: position 7, first visible 3,
										// item height 60, list top 100 gives 340.
										AndroidLauncher.this.dragOverlay.radius = (AndroidLauncher.this.dragOverlay.alignment - firstVisiblePosition)
												* AndroidLauncher.this.centerListView.getItemHeight() + rect.top;
										// The dragged row's slot is replaced by a placeholder with
										// position -1 and a null title, which keeps its place in
										// the list.
										AndroidLauncher.this.adapter.tracks.remove(AndroidLauncher.this.dragOverlay.alignment);
										Track placeholder = new Track();
										placeholder.position = -1;
										placeholder.title = null;
										AndroidLauncher.this.adapter.tracks.add(AndroidLauncher.this.dragOverlay.alignment, placeholder);
										AndroidLauncher.this.adapter.notifyDataSetChanged();
									} else {
										int firstVisiblePosition = AndroidLauncher.this.centerListView.getFirstVisiblePosition();
										AndroidLauncher.this.centerListView.getChildAt(0).getGlobalVisibleRect(new Rect());
										AndroidLauncher.this.dragOverlay.radius = (AndroidLauncher.this.dragOverlay.alignment - firstVisiblePosition)
												* AndroidLauncher.this.centerListView.getItemHeight() + rect.top;
										Track track = AndroidLauncher.this.adapter.tracks.get(AndroidLauncher.this.dragOverlay.alignment);
										AndroidLauncher.this.itemsFirst.add(track);
										AndroidLauncher.this.adapter.tracks.remove(AndroidLauncher.this.dragOverlay.alignment);
										Track placeholder = new Track();
										placeholder.position = -1;
										placeholder.title = null;
										AndroidLauncher.this.adapter.tracks.add(AndroidLauncher.this.dragOverlay.alignment, placeholder);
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
						int thumbTop = (AndroidLauncher.this.scrollBar.getHeight() - AndroidLauncher.this.scrollThumb.normalBitmap.getHeight())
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
								AndroidLauncher.this.showNewPlaylistDialog(new DialogCallback() {
									@Override
									public void execute() {
										String name = AndroidLauncher.this.inputSecond.getText().toString();
										// An empty name creates no playlist.
										if (!name.equals("")) {
											DiscDjHelper.createPlaylist(name, AndroidLauncher.this.adapter.getTrackIds());
										}
									}

									@Override
									public void cancel() {}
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
								AndroidLauncher.this.showOptions(v, DiscDjHelper.MenuBuilder.buildMenu(0), new ItemBinder() {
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
														"playlist_id=" + AndroidLauncher.this.adapter.playlistId, null, null,
														null, "play_order");
											} else {
												cursor = database.query("playlists_map,audio",
														new String[]{"play_order", "audio_id", column},
														"playlist_id=" + AndroidLauncher.this.adapter.playlistId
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
												DiscDjHelper.shuffleLists(new ArrayList[]{audioIds});
											}
											if (reverse) {
												DiscDjHelper.reverseLists(new ArrayList[]{audioIds});
											}
											// Reached only when rows were read, so a failed or
											// empty query leaves the playlist as it was. All map
											// rows go before the ids are added back in the new
											// order.
											DiscDjHelper.databaseHelper.getDatabase(true)
													.delete("playlists_map",
													"playlist_id=" + AndroidLauncher.this.adapter.playlistId, null);
											DiscDjHelper.insertPlaylistTracks(audioIds, AndroidLauncher.this.adapter.playlistId);
										}
										// The library is reloaded and the detail reopened for the
										// same playlist, title and cover so the list shows the new
										// order. The sub header is passed as null.
										AndroidLauncher.this.refreshMediaList();
										AndroidLauncher.this.showDetail(AndroidLauncher.this.adapter.layoutStyle,
												AndroidLauncher.this.adapter.playlistId,
												AndroidLauncher.this.displayText.getText().toString(), null,
												AndroidLauncher.this.adapter.lastPath);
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
									list.add(Integer.valueOf(track.id));
								}
								DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.ADD_TO_QUEUE, true, list);
								Toast.makeText(DiscDjHelper.appContext, ((TextButtonLayout) view).label.getText(), Toast.LENGTH_SHORT).show();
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
									list.add(Integer.valueOf(track.id));
								}
								DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.PLAY, true, list);
								Toast.makeText(DiscDjHelper.appContext, ((TextButtonLayout) view).label.getText(), Toast.LENGTH_SHORT).show();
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
									list.add(Integer.valueOf(track.id));
								}
								// The ids are shuffled before they replace the queue.
								DiscDjHelper.shuffleLists(new ArrayList[]{list});
								DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.PLAY, true, list);
								Toast.makeText(DiscDjHelper.appContext, ((TextButtonLayout) view).label.getText(), Toast.LENGTH_SHORT).show();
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
		DiscDjPlayer.Deck activeDeck = DiscDjHelper.player.getCurrentDeck();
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
							track.id = cursor.getInt(indexId);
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
					// Type 9 takes its cursor from queryAudio instead of the audio table.
					trackCursor = queryAudio(itemId, columns);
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
						track.id = trackCursor.getInt(indexId);
						track.rating = trackCursor.getInt(indexRating);
						track.title = trackCursor.getString(indexTitle);
						track.album = trackCursor.getString(indexAlbum);
						track.artist = track.album + " - " + trackCursor.getString(indexArtist);
						tracks.add(track);
						trackCursor.moveToNext();
						// startIndex ends at the last row matching the active deck's track, or -1
						// if none. Type 5 never sets it.
						if (playingId == track.id) {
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
		adapter.playlistId = itemId;
		adapter.setTracks(tracks);
		adapter.notifyDataSetChanged();
		String coverFile = null;
		boolean foundThumb = false;
		if (imagePath != null) {
			// A cover already loaded for the same path is reused instead of being decoded again.
			if (imagePath.equals(adapter.lastPath) && adapter.defaultThumb != null) {
				foundThumb = true;
			} else if (new File(imagePath).exists()) {
				// The cover is decoded with the options BitmapSource builds for artworkSize on
				// both sides.
				Bitmap thumbnail = BitmapFactory.decodeFile(imagePath,
						new BitmapSource(imagePath, DiscDjHelper.artworkSize, DiscDjHelper.artworkSize).options);
				if (thumbnail != null) {
					adapter.lastPath = imagePath;
					adapter.defaultThumb = thumbnail;
					foundThumb = true;
				}
			}
		}
		if (!foundThumb) {
			// The background bitmap is shared and is never recycled here; any other previous cover
			// is freed before being replaced.
			if (adapter.defaultThumb != null && !adapter.defaultThumb.equals(DiscDjHelper.getBackgroundBitmap())) {
				adapter.defaultThumb.recycle();
			}
			adapter.defaultThumb = null;
			switch (detailType) {
				case 1:
					// Album details (type 0) have no per-name cover directory, so they go straight
					// to findThumbnail.
					coverFile = MediaUtils.artistsDir + DiscDjHelper.discFileNameForText(headerTxt);
					break;
				case 2:
					coverFile = MediaUtils.foldersDir + DiscDjHelper.discFileNameForText(headerTxt);
					break;
				case 3:
					coverFile = MediaUtils.composersDir + DiscDjHelper.discFileNameForText(headerTxt);
					break;
				case 4:
					coverFile = MediaUtils.genresDir + DiscDjHelper.discFileNameForText(headerTxt);
					break;
				case 5:
				case 9:
					coverFile = MediaUtils.playlistsDir + DiscDjHelper.discFileNameForText(headerTxt);
					break;
				default:
					break;
			}
			if (coverFile != null && new File(coverFile).exists()) {
				Bitmap thumbnail = BitmapFactory.decodeFile(coverFile,
						new BitmapSource(coverFile, DiscDjHelper.artworkSize, DiscDjHelper.artworkSize).options);
				if (thumbnail != null) {
					adapter.lastPath = coverFile;
					adapter.defaultThumb = thumbnail;
					foundThumb = true;
				}
			} else {
				foundThumb = adapter.findThumbnail(DiscDjHelper.artworkSize, DiscDjHelper.artworkSize);
			}
		}
		// The fallback clears coverPath, so a later call with a real image path cannot match it
		// and reuse the background.
		if (!foundThumb) {
			adapter.lastPath = null;
			adapter.defaultThumb = DiscDjHelper.getBackgroundBitmap();
		}
		discView.setImageBitmap(adapter.defaultThumb);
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
			scale.setAnimationListener(new UiWidgets.TaggedAnimationListener() {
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
		// backHandlers.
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
					shrink.setAnimationListener(new UiWidgets.TaggedAnimationListener() {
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
					AndroidLauncher.this.popPoint();
					return true;
				}
			};
		}
		// Keep the close task last in the back stack
		int index = backHandlers.indexOf(detailCloseTask);
		// Moving the task instead of adding it again keeps a single entry.
		if (index == -1) {
			backHandlers.add(detailCloseTask);
		} else if (index != backHandlers.size() - 1) {
			backHandlers.remove(index);
			backHandlers.add(detailCloseTask);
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
                trackId = DiscDjHelper.player.deckA.position;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Cursor cursor = null;
            try {
                // Joins the deck table to audio on audio_id and sorts by play_order, so list index
                // i follows play order.
                cursor = DiscDjHelper.databaseHelper.getDatabase(false).query("deck1,audio", new String[]{"play_order", "_id", "rating", "title", "album", "artist"}, "deck1.audio_id=audio._id", null, null, null, "play_order");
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
                    leftAdapter = new QueueAdapter();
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
                trackId = DiscDjHelper.player.deckB.position;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Cursor cursor = null;
            try {
                cursor = DiscDjHelper.databaseHelper.getDatabase(false).query("deck2,audio", new String[]{"play_order", "_id", "rating", "title", "album", "artist"}, "deck2.audio_id=audio._id", null, null, null, "play_order");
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
                    rightAdapter = new QueueAdapter();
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
        if(DiscDjHelper.displayStyle!=deck) {
            DiscDjHelper.displayStyle = deck;
            SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
            editor.putInt("ds", deck);
            editor.commit();
        }
        // This runs even when the mode is unchanged, so the touch handlers can call it with the
        // current mode to reset the pressed states. A mode outside 0 to 2 leaves all three buttons
        // as they are.
        switch (DiscDjHelper.displayStyle) {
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
    RelativeLayout layoutSecond;
    int gap;
    int indexSecond;
    LinearLayout buttonColumn;

    private void showPopup(int xLeft, int yBottom, int width) {
        // The panel and its listeners are built only on the first call. Later calls only refresh
        // the highlights and move the panel.
        if(layoutFirst==null) {
            layoutFirst = new RelativeLayout(AndroidLauncher.this);
            layoutSecond = new RelativeLayout(AndroidLauncher.this);
            buttonColumn = new LinearLayout(AndroidLauncher.this);
            buttonColumn.setOrientation(LinearLayout.VERTICAL);
            DiscDjHelper.audioSettings.getDrawable("ds_bg").applyTo(layoutSecond);
            gap = DiscDjHelper.audioSettings.getInt("ds_gap", true);
            indexSecond = DiscDjHelper.audioSettings.getInt("ds_padding", true);
            buttonColumn.setPadding(indexSecond, indexSecond, indexSecond, indexSecond);
            layoutSecond.setPadding(indexSecond, indexSecond, indexSecond, indexSecond);
            buttonLeft = new PressableImageView(AndroidLauncher.this, DiscDjHelper.audioSettings.getBitmap("ds_deck12", true), DiscDjHelper.audioSettings.getBitmap("ds_deck12h", true));
            buttonRight = new PressableImageView(AndroidLauncher.this, DiscDjHelper.audioSettings.getBitmap("ds_deck1", true), DiscDjHelper.audioSettings.getBitmap("ds_deck1h", true));
            buttonCenter = new PressableImageView(AndroidLauncher.this, DiscDjHelper.audioSettings.getBitmap("ds_deck2", true), DiscDjHelper.audioSettings.getBitmap("ds_deck2h", true));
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
            int width_ = buttonLeft.normalBitmap.getWidth() + indexSecond + indexSecond;
            int height_ = (buttonLeft.normalBitmap.getHeight()) * 3 + indexSecond * 4;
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
                            if(DiscDjHelper.isTouchInside(view, event)) {
                                selectDeck(0);
                                break;
                            }
                        case MotionEvent.ACTION_CANCEL:
                            selectDeck(DiscDjHelper.displayStyle);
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
                            if(DiscDjHelper.isTouchInside(view, event)) {
                                selectDeck(1);
                                break;
                            }
                        case MotionEvent.ACTION_CANCEL:
                            selectDeck(DiscDjHelper.displayStyle);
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
                            if(DiscDjHelper.isTouchInside(view, event)) {
                                selectDeck(2);
                                break;
                            }
                        case MotionEvent.ACTION_CANCEL:
                            selectDeck(DiscDjHelper.displayStyle);
                            break;
                    }
                    return true;
                }
            });


        }
        switch (DiscDjHelper.displayStyle) {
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
        if (yBottom + lp.height > DiscDjHelper.deckHeight) {
            yBottom = DiscDjHelper.deckHeight - lp.height;
        }
        moveFirstLayout(xLeft, yBottom, true);
    }

	
	PressableImageView buttonLeft;
	PressableImageView buttonRight;
	PressableImageView buttonCenter;
	
	/**
	 * Stack of positions; the last entry is where layoutFirst currently sits.
	 */
	ArrayList<Vector2> pointList = new ArrayList<Vector2>();
	
	/**
	 * Moves layoutFirst to margins (x, y) with three phases: fold the buttons (only if already
	 * visible), slide from the old spot to the new one, then unfold. The margins change at once,
	 * and the animations only offset the drawing.
	 */
	private void moveFirstLayout(int x, int y, boolean modifyPointList) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutFirst.getLayoutParams();
		int deltaX = params.leftMargin - x;
		int deltaY = params.topMargin - y;
		params.leftMargin = x;
		params.topMargin = y;
		// Pivot is half of buttonLeft's bitmap and is used for all three buttons. With these
		// arguments, ScaleAnimation takes the pivot in pixels relative to each view.
		int centerX = buttonLeft.normalBitmap.getWidth() / 2;
		int centerY = buttonLeft.normalBitmap.getHeight() / 2;
		// Read before layoutFirst is made visible below; otherwise it would always be false.
		boolean wasHidden = layoutFirst.getVisibility() == View.VISIBLE ? false : true;
		AnimationChain.AnimationBuilder sequence = new AnimationChain.AnimationBuilder();
		if (layoutFirst.getVisibility() == View.VISIBLE) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(350);
			ScaleAnimation scaleAnimation1 = new ScaleAnimation(1, 0.6f, 1, 0.6f, centerX, centerY);
			scaleAnimation1.setDuration(350);
			ScaleAnimation scaleAnimation2 = new ScaleAnimation(1, 0.6f, 1, 0.6f, centerX, centerY);
			scaleAnimation2.setDuration(350);
			ScaleAnimation scaleAnimation3 = new ScaleAnimation(1, 0.6f, 1, 0.6f, centerX, centerY);
			scaleAnimation3.setDuration(350);
			// Equal from and to offsets: the margins already point at (x, y), so shifting by old
			// minus new keeps the layout drawn at its old place while the buttons fold.
			TranslateAnimation translateAnimation = new TranslateAnimation(deltaX, deltaX, deltaY, deltaY);
			translateAnimation.setDuration(350);
			// Fold phase: layoutSecond fades out and all three buttons shrink to 60% over 350 ms.
			sequence.add(true, AnimationChain.AnimatedView.of(layoutSecond, alphaAnimation), AnimationChain.AnimatedView.of(layoutFirst, translateAnimation), AnimationChain.AnimatedView.of(buttonLeft, scaleAnimation1), AnimationChain.AnimatedView.of(buttonRight, scaleAnimation2), AnimationChain.AnimatedView.of(buttonCenter, scaleAnimation3));
			
			// Buttons stack top to bottom as left, right, center, one step (bitmap height +
			// indexSecond) apart. displayStyle picks the one that stays; the others slide onto it
			// and fade out.
			switch (DiscDjHelper.displayStyle) {
			case 0:
				AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
				alphaAnimation1.setDuration(350);
				AlphaAnimation alphaAnimation2 = new AlphaAnimation(1, 0);
				alphaAnimation2.setDuration(350);
				TranslateAnimation translateAnimation1 = new TranslateAnimation(0, 0, 0, (-buttonLeft.normalBitmap.getHeight()) - indexSecond);
				translateAnimation1.setDuration(350);
				TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, 0, ((-buttonLeft.normalBitmap.getHeight()) - indexSecond) * 2);
				translateAnimation2.setDuration(350);
				sequence.add(false, AnimationChain.AnimatedView.of(buttonRight, alphaAnimation1), AnimationChain.AnimatedView.of(buttonCenter, alphaAnimation2), AnimationChain.AnimatedView.of(buttonRight, translateAnimation1), AnimationChain.AnimatedView.of(buttonCenter, translateAnimation2));
				break;
			case 1:
				AlphaAnimation alphaAnimation10 = new AlphaAnimation(1, 0);
				alphaAnimation10.setDuration(350);
				AlphaAnimation alphaAnimation20 = new AlphaAnimation(1, 0);
				alphaAnimation20.setDuration(350);
				TranslateAnimation translateAnimation10 = new TranslateAnimation(0, 0, 0, buttonLeft.normalBitmap.getHeight() + indexSecond);
				translateAnimation10.setDuration(350);
				TranslateAnimation translateAnimation20 = new TranslateAnimation(0, 0, 0, (-buttonLeft.normalBitmap.getHeight()) - indexSecond);
				translateAnimation20.setDuration(350);
				sequence.add(false, AnimationChain.AnimatedView.of(buttonLeft, alphaAnimation10), AnimationChain.AnimatedView.of(buttonCenter, alphaAnimation20), AnimationChain.AnimatedView.of(buttonLeft, translateAnimation10), AnimationChain.AnimatedView.of(buttonCenter, translateAnimation20));
				break;
			case 2:
				AlphaAnimation alphaAnimation101 = new AlphaAnimation(1, 0);
				alphaAnimation101.setDuration(350);
				AlphaAnimation alphaAnimation201 = new AlphaAnimation(1, 0);
				alphaAnimation201.setDuration(350);
				TranslateAnimation translateAnimation101 = new TranslateAnimation(0, 0, 0, (buttonLeft.normalBitmap.getHeight() + indexSecond) * 2);
				translateAnimation101.setDuration(350);
				TranslateAnimation translateAnimation201 = new TranslateAnimation(0, 0, 0, buttonLeft.normalBitmap.getHeight() + indexSecond);
				translateAnimation201.setDuration(350);
				sequence.add(false, AnimationChain.AnimatedView.of(buttonLeft, alphaAnimation101), AnimationChain.AnimatedView.of(buttonRight, alphaAnimation201), AnimationChain.AnimatedView.of(buttonLeft, translateAnimation101), AnimationChain.AnimatedView.of(buttonRight, translateAnimation201));
				break;
			}
		}
		
		// duration grows with the distance moved, capped at one second
		int durationNumber = deltaX < 0 ? -deltaX : deltaX;
		durationNumber = durationNumber > (deltaY < 0 ? -deltaY : deltaY) ? durationNumber : (deltaY < 0 ? -deltaY : deltaY);
		// Example: deckHeight 800, moving 300 px across and 120 px down gives 300 * 1000 / 400 =
		// 750 ms. No move gives 0 ms.
		long duration = (durationNumber * 1000) / (DiscDjHelper.deckHeight / 2);
		duration = duration > 1000 ? 1000 : duration;
		// Alpha from 0 to 0 keeps layoutSecond invisible for the whole slide.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0);
		alphaAnimation.setDuration(duration);
		// Starts at the old position, offset by the delta, and ends at offset 0, the new margins.
		TranslateAnimation translateAnimation = new TranslateAnimation(deltaX, 0, deltaY, 0);
		translateAnimation.setDuration(duration);
		sequence.add(true, AnimationChain.AnimatedView.of(layoutSecond, alphaAnimation), AnimationChain.AnimatedView.of(layoutFirst, translateAnimation));
		switch (DiscDjHelper.displayStyle) {
		case 0:
			// The kept button is held at the 60% the fold ended on, and the other two are held
			// invisible, so nothing jumps between phases.
			ScaleAnimation _scaleAnimation = new ScaleAnimation(0.6f, 0.6f, 0.6f, 0.6f, centerX, centerY);
			_scaleAnimation.setDuration(duration);
			AlphaAnimation _alphaAnimation = new AlphaAnimation(0, 0);
			_alphaAnimation.setDuration(duration);
			AlphaAnimation _alphaAnimation2 = new AlphaAnimation(0, 0);
			_alphaAnimation2.setDuration(duration);
			sequence.add(false, AnimationChain.AnimatedView.of(buttonLeft, _scaleAnimation), AnimationChain.AnimatedView.of(buttonRight, _alphaAnimation), AnimationChain.AnimatedView.of(buttonCenter, _alphaAnimation2));
			// With no fold phase, the kept button would appear at once; it fades in over the first
			// third of the slide instead.
			if (wasHidden) {
				AlphaAnimation _aAnimation = new AlphaAnimation(0, 1);
				_aAnimation.setDuration(duration / 3);
				sequence.add(false, AnimationChain.AnimatedView.of(buttonLeft, _aAnimation));
			}
			break;
		case 1:
			_scaleAnimation = new ScaleAnimation(0.6f, 0.6f, 0.6f, 0.6f, centerX, centerY);
			_scaleAnimation.setDuration(duration);
			_alphaAnimation = new AlphaAnimation(0, 0);
			_alphaAnimation.setDuration(duration);
			_alphaAnimation2 = new AlphaAnimation(0, 0);
			_alphaAnimation2.setDuration(duration);
			sequence.add(false, AnimationChain.AnimatedView.of(buttonRight, _scaleAnimation), AnimationChain.AnimatedView.of(buttonLeft, _alphaAnimation), AnimationChain.AnimatedView.of(buttonCenter, _alphaAnimation2));
			if (wasHidden) {
				AlphaAnimation _aAnimation = new AlphaAnimation(0, 1);
				_aAnimation.setDuration(duration / 3);
				sequence.add(false, AnimationChain.AnimatedView.of(buttonRight, _aAnimation));
			}
			break;
		case 2:
			_scaleAnimation = new ScaleAnimation(0.6f, 0.6f, 0.6f, 0.6f, centerX, centerY);
			_scaleAnimation.setDuration(duration);
			_alphaAnimation = new AlphaAnimation(0, 0);
			_alphaAnimation.setDuration(duration);
			_alphaAnimation2 = new AlphaAnimation(0, 0);
			_alphaAnimation2.setDuration(duration);
			sequence.add(false, AnimationChain.AnimatedView.of(buttonCenter, _scaleAnimation), AnimationChain.AnimatedView.of(buttonLeft, _alphaAnimation), AnimationChain.AnimatedView.of(buttonRight, _alphaAnimation2));
			if (wasHidden) {
				AlphaAnimation _aAnimation = new AlphaAnimation(0, 1);
				_aAnimation.setDuration(duration / 3);
				sequence.add(false, AnimationChain.AnimatedView.of(buttonCenter, _aAnimation));
			}
			break;
		}
		// Unfold phase, the reverse of the fold: layoutSecond fades back in and the buttons grow
		// from 60% to full size.
		AlphaAnimation alphaAnimation1_1 = new AlphaAnimation(0, 1);
		alphaAnimation1_1.setDuration(350);
		ScaleAnimation scaleAnimation1_1 = new ScaleAnimation(0.6f, 1, 0.6f, 1, centerX, centerY);
		scaleAnimation1_1.setDuration(350);
		ScaleAnimation scaleAnimation2_1 = new ScaleAnimation(0.6f, 1, 0.6f, 1, centerX, centerY);
		scaleAnimation2_1.setDuration(350);
		ScaleAnimation scaleAnimation3_1 = new ScaleAnimation(0.6f, 1, 0.6f, 1, centerX, centerY);
		scaleAnimation3_1.setDuration(350);
		sequence.add(true, AnimationChain.AnimatedView.of(layoutSecond, alphaAnimation1_1), AnimationChain.AnimatedView.of(buttonLeft, scaleAnimation1_1), AnimationChain.AnimatedView.of(buttonRight, scaleAnimation2_1), AnimationChain.AnimatedView.of(buttonCenter, scaleAnimation3_1));
		
		// Each case mirrors the fold case above, sliding the hidden buttons back out from the kept
		// one.
		switch (DiscDjHelper.displayStyle) {
		case 0:
			AlphaAnimation alphaAnimation1_11 = new AlphaAnimation(0, 1);
			alphaAnimation1_11.setDuration(350);
			AlphaAnimation alphaAnimation2_1 = new AlphaAnimation(0, 1);
			alphaAnimation2_1.setDuration(350);
			TranslateAnimation translateAnimation1_1 = new TranslateAnimation(0, 0, (-buttonLeft.normalBitmap.getHeight()) - indexSecond, 0);
			translateAnimation1_1.setDuration(350);
			TranslateAnimation translateAnimation2_1 = new TranslateAnimation(0, 0, ((-buttonLeft.normalBitmap.getHeight()) - indexSecond) * 2, 0);
			translateAnimation2_1.setDuration(350);
			sequence.add(false, AnimationChain.AnimatedView.of(buttonRight, alphaAnimation1_11), AnimationChain.AnimatedView.of(buttonCenter, alphaAnimation2_1), AnimationChain.AnimatedView.of(buttonRight, translateAnimation1_1), AnimationChain.AnimatedView.of(buttonCenter, translateAnimation2_1));
			break;
		case 1:
			AlphaAnimation alphaAnimation1_10 = new AlphaAnimation(0, 1);
			alphaAnimation1_10.setDuration(350);
			AlphaAnimation alphaAnimation2_0 = new AlphaAnimation(0, 1);
			alphaAnimation2_0.setDuration(350);
			TranslateAnimation translateAnimation1_10 = new TranslateAnimation(0, 0, buttonLeft.normalBitmap.getHeight() + indexSecond, 0);
			translateAnimation1_10.setDuration(350);
			TranslateAnimation translateAnimation2_10 = new TranslateAnimation(0, 0, (-buttonLeft.normalBitmap.getHeight()) - indexSecond, 0);
			translateAnimation2_10.setDuration(350);
			sequence.add(false, AnimationChain.AnimatedView.of(buttonLeft, alphaAnimation1_10), AnimationChain.AnimatedView.of(buttonCenter, alphaAnimation2_0), AnimationChain.AnimatedView.of(buttonLeft, translateAnimation1_10), AnimationChain.AnimatedView.of(buttonCenter, translateAnimation2_10));
			break;
		case 2:
			AlphaAnimation alphaAnimation1_101 = new AlphaAnimation(0, 1);
			alphaAnimation1_101.setDuration(350);
			AlphaAnimation alphaAnimation2_01 = new AlphaAnimation(0, 1);
			alphaAnimation2_01.setDuration(350);
			TranslateAnimation translateAnimation1_101 = new TranslateAnimation(0, 0, (buttonLeft.normalBitmap.getHeight() + indexSecond) * 2, 0);
			translateAnimation1_101.setDuration(350);
			TranslateAnimation translateAnimation2_101 = new TranslateAnimation(0, 0, buttonLeft.normalBitmap.getHeight() + indexSecond, 0);
			translateAnimation2_101.setDuration(350);
			sequence.add(false, AnimationChain.AnimatedView.of(buttonLeft, alphaAnimation1_101), AnimationChain.AnimatedView.of(buttonRight, alphaAnimation2_01), AnimationChain.AnimatedView.of(buttonLeft, translateAnimation1_101), AnimationChain.AnimatedView.of(buttonRight, translateAnimation2_101));
			break;
		}
		// The margin change takes effect only after a layout pass. The view must be visible for a
		// first show, since popPoint leaves it GONE.
		layoutFirst.setVisibility(View.VISIBLE);
		layoutFirst.requestLayout();
		buttonLeft.requestLayout();
		sequence.start();
		
		// Pushes the new position. popPoint passes false so that going back does not push again.
		if (modifyPointList)
			pointList.add(new Vector2(params.leftMargin, params.topMargin));
	}
	
	/**
	 * Steps back one position. With more than one entry it moves to the previous entry; with one
	 * entry it hides the layout; with none it does nothing.
	 */
	private void popPoint() {
		if (pointList.size() > 1) {
			int index = pointList.size() - 1;
			// The previous entry is read before the current last one is removed.
			Vector2 p = pointList.get(index - 1);
			moveFirstLayout((int) p.x, (int) p.y, false);
			pointList.remove(index);
		} else if (pointList.size() == 1) {
			pointList.remove(0);
			AnimationChain.AnimationBuilder sequence = new AnimationChain.AnimationBuilder();
			// If the layout is already hidden, the entry is dropped with no animation.
			if (layoutFirst.getVisibility() == View.VISIBLE) {
				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				alphaAnimation.setDuration(250);
				ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.6f, 1, 0.6f, layoutFirst.getWidth() / 2, layoutFirst.getHeight() / 2);
				scaleAnimation.setDuration(250);
				sequence.add(true, AnimationChain.AnimatedView.of(layoutFirst, alphaAnimation), AnimationChain.AnimatedView.of(layoutFirst, scaleAnimation));
				// GONE is set only after the shrink ends, so the fade stays visible. The listener
				// is attached before start.
				scaleAnimation.setAnimationListener(new UiWidgets.TaggedAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						layoutFirst.setVisibility(View.GONE);
					}
				});
				sequence.start();
			}
		}
	}
	
	/**
	 * Closes the popups opened over an open detail, newest first, as back presses would. With no
	 * detail open it does nothing.
	 */
	private void closePopups() {
		int index = backHandlers.indexOf(detailCloseTask);
		while (index > -1 && backHandlers.size() > index + 1) {
			backHandlers.remove(backHandlers.size() - 1).execute();
		}
	}

	/** Reloads the library tab on show, once the library has been opened. */
	private void refreshMediaList() {
		if (itemAdapter != null) loadLibraryItems(DiscDjHelper.bpmType);
	}

	PendingAction pendingAction;

	private void confirmPendingAction() {
		if (pendingAction != null) pendingAction.onConfirm();
	}

	private void showOptions(View targetView, DiscDjHelper.MenuBuilder direction, ItemBinder itemBinder) {
		// Defaults: no name, editable.
		showOptions(targetView, direction, itemBinder, null, false);
	}
	
	private void showOptions(View targetView, DiscDjHelper.MenuBuilder direction, ItemBinder itemBinder, boolean noEditable) {
		showOptions(targetView, direction, itemBinder, null, noEditable);
	}
	
	private void showOptions(View targetView, DiscDjHelper.MenuBuilder direction, ItemBinder itemBinder, String name) {
		showOptions(targetView, direction, itemBinder, name, false);
	}
	
	/**
	 * Passes the target's on-screen visible rectangle, not its layout bounds, so the popup is
	 * placed against what the user actually sees.
	 */
	private void showOptions(View targetView, DiscDjHelper.MenuBuilder direction, ItemBinder itemBinder, String name, boolean noEditable) {
		Rect globalRect = new Rect();
		targetView.getGlobalVisibleRect(globalRect);
		showOptionsPopup(globalRect, direction, itemBinder, name, noEditable);
	}

	ViewBackground itemTopBg;
	ViewBackground itemMiddleBg;
	ViewBackground itemBottomBg;
	ViewBackground itemTopPressedBg;
	ViewBackground itemMiddlePressedBg;
	ViewBackground itemBottomPressedBg;
	ViewBackground buttonUp;
	ViewBackground buttonBack;
	ViewBackground itemDivider;
	ViewBackground headerBackground;
	Bitmap arrowRightBitmap;
	Bitmap arrowLeftBitmap;
	int countThirteenth;
	int countSixteenth;
	int countTwentieth;
	int countTwentyFirst;
	int countTwentySecond;
	int[] optionPadding;
	int buttonHeight;
	int buttonTextSize;
	int buttonBgColor;
	int buttonStrokeColor;
	
	
	ViewBackground buttonAlpha;
	ViewBackground buttonBeta;
	LinearLayout layoutFooterBar;
	TextButtonLayout deleteButton;
	TextView detailsText;
	
	MediaFile selectedFile;
	ViewBackground buttonGamma;
	int animDuration = 300;
	boolean alternateStyle;
	EditText editField;

	// Shows the option list next to the anchor, with an arrow pointing at it.
	private void showOptionsPopup(Rect anchorRect, DiscDjHelper.MenuBuilder menu, ItemBinder callback, String title, boolean isRTL) {
		// The popup skin values are read from audioSettings only once, on the first popup.
		// buttonUp being null is the marker for that.
		if (buttonUp == null) {
			buttonBack = DiscDjHelper.audioSettings.getDrawable("opt_outbg");
			buttonUp = DiscDjHelper.audioSettings.getDrawable("opt_bg");
			countThirteenth = DiscDjHelper.audioSettings.getInt("opt_width", true);
			optionPadding = DiscDjHelper.audioSettings.getScaledIntArray("opt_padding", true);
			rowHeight = DiscDjHelper.audioSettings.getInt("opt_itemheight", true);
			rowPadding = DiscDjHelper.audioSettings.getInt("opt_itempadding", true);
			countSixteenth = DiscDjHelper.audioSettings.getInt("opt_itemdividerheight", true);
			itemDivider = DiscDjHelper.audioSettings.getDrawable("opt_itemdivider");
			rowTextColor = DiscDjHelper.audioSettings.getColor("opt_btntextcolor");
			rowSelectedTextColor = DiscDjHelper.audioSettings.getColor("opt_btntextcolorh");
			rowTextSize = DiscDjHelper.audioSettings.getInt("opt_btntextsize", true);
			arrowRightBitmap = DiscDjHelper.audioSettings.getBitmap("opt_arrowr", true);
			arrowLeftBitmap = DiscDjHelper.audioSettings.getBitmap("opt_arrowl", true);
			itemTopBg = DiscDjHelper.audioSettings.getDrawable("opt_itemtop");
			itemMiddleBg = DiscDjHelper.audioSettings.getDrawable("opt_itemmiddle");
			itemBottomBg = DiscDjHelper.audioSettings.getDrawable("opt_itembottom");
			itemTopPressedBg = DiscDjHelper.audioSettings.getDrawable("opt_itemtoph");
			itemMiddlePressedBg = DiscDjHelper.audioSettings.getDrawable("opt_itemmiddleh");
			itemBottomPressedBg = DiscDjHelper.audioSettings.getDrawable("opt_itembottomh");
		}
		
		ArrayList<String> items = menu.labels;
		// An empty menu returns before any view is added, so nothing is left on screen.
		if (items.size() == 0) {
			return;
		}
		RelativeLayout outerLayout = new RelativeLayout(this);
		buttonBack.applyTo(outerLayout);
		RelativeLayout.LayoutParams outerParams = new RelativeLayout.LayoutParams(DiscDjHelper.deckWidth, DiscDjHelper.deckHeight);
		rootLayout.addView(outerLayout, outerParams);
		LinearLayout dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		buttonUp.copy().applyTo(dialogLayout);
		int headerOffset = 0;
		ItemHeightListView listView = new ItemHeightListView(this, rowHeight);
		if (title != null) {
			LinearLayout headerBar = new LinearLayout(this);
			// The header skin values are loaded lazily, on the first popup that has a title.
			if (headerBackground == null) {
				headerBackground = DiscDjHelper.audioSettings.getDrawable("opt_headerbg");
				countTwentyFirst = DiscDjHelper.audioSettings.getInt("opt_heardertextsize", true);
				countTwentySecond = DiscDjHelper.audioSettings.getColor("opt_headertextcolor");
				countTwentieth = DiscDjHelper.audioSettings.getInt("opt_headerheight", true);
			}
			headerBackground.copy().applyTo(headerBar);
			headerBar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			TextView titleViewTemp = new TextView(this);
			DiscDjHelper.setTextEllipsis(titleViewTemp, alternateStyle);
			titleViewTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTwentyFirst * DiscDjHelper.textScale);
			titleViewTemp.setTextColor(countTwentySecond);
			titleViewTemp.setText(title);
			titleViewTemp.setPadding(rowPadding, 0, 0, 0);
			headerBar.addView(titleViewTemp);
			dialogLayout.addView(headerBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, countTwentieth));
			// With a header the dialog drops its top padding, so the offset is the header height
			// less that padding, and the height sum below adds the padding back. A 60 px header
			// with 10 px padding gives 50, so the header adds 60 in total.
			headerOffset = countTwentieth - optionPadding[1];
			dialogLayout.setPadding(0, 0, 0, optionPadding[3]);
		} else {
			dialogLayout.setPadding(0, optionPadding[1], 0, optionPadding[3]);
		}
		listView.setPadding(optionPadding[0], 0, optionPadding[2], 0);
		RelativeLayout.LayoutParams popupParams = new RelativeLayout.LayoutParams(countThirteenth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		outerLayout.addView(dialogLayout, popupParams);
		// A divider is set only for a positive height. Kind 0 is a plain colour; any other kind
		// uses the skin's drawable.
		if (countSixteenth > 0) {
			if (itemDivider.kind == 0) {
				listView.setDivider(new ColorDrawable(itemDivider.color));
			} else {
				listView.setDivider(itemDivider.drawable);
			}
			listView.setDividerHeight(countSixteenth);
		}
		dialogLayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		ImageView arrowView = new ImageView(this);
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		outerLayout.addView(arrowView, arrowParams);
		int itemHeight = listView.getItemHeight();
		// Height is header offset plus every row, less one divider, plus top and bottom padding: 4
		// rows of 50 px, a 2 px divider and 10 px padding each side give 4*50 - 2 + 20 = 218.
		popupParams.height = headerOffset + (items.size() * itemHeight - listView.getDividerHeight() + optionPadding[1] + optionPadding[3]);
		// no more than about six and a half rows are shown at once
		int maxHeight = (int) (listView.getItemHeight() * 6.6F) + optionPadding[1] + optionPadding[3];
		if (popupParams.height > maxHeight) {
			popupParams.height = maxHeight;
		}
		// popupParams.width is countThirteenth. This first tries to place the popup fully to the
		// left of the anchor.
		int left = anchorRect.left - popupParams.width;
		// An anchor shorter than two arrow heights is stretched downwards so the arrow can be
		// centred on it. This changes the caller's Rect.
		if (anchorRect.height() < arrowLeftBitmap.getHeight() * 2) {
			anchorRect.bottom = anchorRect.top + arrowLeftBitmap.getHeight() * 2;
		}
		if (left < 0) {
			// no room on the left: open to the right of the anchor
			left = anchorRect.right;
			arrowView.setImageBitmap(arrowLeftBitmap);
			arrowParams.leftMargin = anchorRect.right - arrowLeftBitmap.getWidth();
		} else {
			arrowView.setImageBitmap(arrowRightBitmap);
			arrowParams.leftMargin = anchorRect.left;
		}
		int top = anchorRect.top;
		// The popup is moved up so its bottom stays within the screen height.
		if (popupParams.height + top > DiscDjHelper.deckHeight) {
			top = DiscDjHelper.deckHeight - popupParams.height;
		}
		// The arrow is centred vertically on the anchor. Both arrow bitmaps are taken as having
		// the left arrow's size.
		arrowParams.topMargin = anchorRect.top + (anchorRect.bottom - anchorRect.top) / 2 - arrowLeftBitmap.getHeight() / 2;
		popupParams.leftMargin = left;
		// The popup's top is the lower of the clamped top and the arrow's top, so the popup never
		// starts below the arrow.
		if (arrowParams.topMargin > top) {
			popupParams.topMargin = top;
		} else {
			popupParams.topMargin = arrowParams.topMargin;
		}
		dialogLayout.requestLayout();
		arrowView.requestLayout();
		// When isRTL is set, showPopup gets the final position and width here. The dismiss handler
		// then calls popPoint for the same popups.
		if (isRTL) {
			showPopup(popupParams.leftMargin, popupParams.topMargin, countThirteenth);
		}
		// Consuming touches on the dialog keeps taps inside it from reaching the backdrop's
		// dismiss listener.
		dialogLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		BitmapListAdapter adapter = new BitmapListAdapter(menu, callback);
		listView.setAdapter(adapter);
		outerLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP dismisses. Returning true for ACTION_DOWN is what makes the later
				// ACTION_UP arrive here.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					AndroidLauncher.this.tryShowAd();
				}
				return true;
			}
		});
		Interpolators.Pow2OutInterpolator expandInterpolator = new Interpolators.Pow2OutInterpolator();
		float pivotX;
		float pivotY;
		float arrowPivotY;
		float arrowPivotX;
		// A popup left margin past the arrow's means it opened to the right. The pivots are then
		// set at the arrow tip, relative to the popup's top-left, so the popup grows out of the
		// arrow.
		if (popupParams.leftMargin > arrowParams.leftMargin) {
			arrowPivotY = arrowLeftBitmap.getHeight() / 2.0F;
			pivotX = -arrowLeftBitmap.getWidth();
			pivotY = arrowParams.topMargin - popupParams.topMargin + arrowPivotY;
			arrowPivotX = 0.0F;
		} else {
			arrowPivotX = arrowLeftBitmap.getWidth();
			arrowPivotY = arrowLeftBitmap.getHeight() / 2.0F;
			pivotX = popupParams.width + arrowPivotX;
			pivotY = arrowParams.topMargin - popupParams.topMargin + arrowPivotY;
		}
		ScaleAnimation popupAnim = new ScaleAnimation(0.5F, 1.0F, 0.5F, 1.0F, pivotX, pivotY);
		popupAnim.setInterpolator(expandInterpolator);
		popupAnim.setDuration(350L);
		dialogLayout.startAnimation(popupAnim);
		ScaleAnimation arrowAnim = new ScaleAnimation(0.5F, 1.0F, 0.5F, 1.0F, arrowPivotX, arrowPivotY);
		arrowAnim.setInterpolator(expandInterpolator);
		arrowAnim.setDuration(350L);
		arrowView.startAnimation(arrowAnim);
		AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
		fadeIn.setDuration(350L);
		outerLayout.startAnimation(fadeIn);
		// closes the popup with a shrink and fade, then removes it and releases the adapter
		backHandlers.add(new Task() {
			@Override
			public boolean execute() {
				Object[] args = (Object[]) data;
				View[] views = (View[]) args[0];
				BitmapListAdapter optionsAdapter = (BitmapListAdapter) args[2];
				View outerView = views[0];
				View popupView = views[1];
				View arrowImage = views[2];
				RelativeLayout.LayoutParams popupLp = (RelativeLayout.LayoutParams) popupView.getLayoutParams();
				RelativeLayout.LayoutParams arrowLp = (RelativeLayout.LayoutParams) arrowImage.getLayoutParams();
				Interpolators.Pow2InInterpolator collapseInterpolator = new Interpolators.Pow2InInterpolator();
				float closePivotX;
				float closePivotY;
				float closeArrowPivotY;
				float closeArrowPivotX;
				if (popupLp.leftMargin > arrowLp.leftMargin) {
					closeArrowPivotY = AndroidLauncher.this.arrowLeftBitmap.getHeight() / 2.0F;
					closePivotX = -AndroidLauncher.this.arrowLeftBitmap.getWidth();
					closePivotY = arrowLp.topMargin - popupLp.topMargin + closeArrowPivotY;
					closeArrowPivotX = 0.0F;
				} else {
					closeArrowPivotX = AndroidLauncher.this.arrowLeftBitmap.getWidth();
					closeArrowPivotY = AndroidLauncher.this.arrowLeftBitmap.getHeight() / 2.0F;
					closePivotX = popupLp.width + closeArrowPivotX;
					closePivotY = arrowLp.topMargin - popupLp.topMargin + closeArrowPivotY;
				}
				ScaleAnimation popupCloseAnim = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F, closePivotX, closePivotY);
				popupCloseAnim.setInterpolator(collapseInterpolator);
				popupCloseAnim.setDuration(250L);
				popupView.startAnimation(popupCloseAnim);
				ScaleAnimation arrowCloseAnim = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F, closeArrowPivotX, closeArrowPivotY);
				arrowCloseAnim.setInterpolator(collapseInterpolator);
				arrowCloseAnim.setDuration(250L);
				arrowImage.startAnimation(arrowCloseAnim);
				AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
				fadeOut.setStartOffset(0L);
				fadeOut.setDuration(250L);
				fadeOut.setAnimationListener(new UiWidgets.TaggedAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						// The backdrop is hidden as soon as the fade ends, so it is not drawn at
						// full alpha again. Removal and adapter release are posted, so they run
						// after the callback that delivered the animation end.
						Object[] endArgs = (Object[]) getTag();
						((View) endArgs[0]).setVisibility(View.GONE);
						AndroidLauncher.this.uiHandler.post(new TimerQueue.Timer() {
							@Override
							public void run() {
								Object[] runArgs = (Object[]) getTag();
								AndroidLauncher.this.rootLayout.removeView((View) runArgs[0]);
								((BitmapListAdapter) runArgs[1]).releaseBitmaps();
							}
						}.setTag(endArgs));
					}
				}.setTag(new Object[]{outerView, optionsAdapter}));
				outerView.startAnimation(fadeOut);
				// This runs at once, before the closing animation has finished.
				if ((Boolean) args[1]) {
					AndroidLauncher.this.popPoint();
				}
				return true;
			}
		}.setData(new Object[]{new View[]{outerLayout, dialogLayout, arrowView}, Boolean.valueOf(isRTL), adapter}));
	}

	public void showRenameDialog() {
		Resources rs = getResources();
		// The dialog's views are built on the first call and reused. initRoundButtons must run
		// first because the delete button copies buttonAlpha and buttonBeta.
		if(editField == null) {
			initRoundButtons();
			
		    editField = new EditText(this);
		    editField.setSingleLine(true);
		    
		    ViewBackground editTextBg = DiscDjHelper.audioSettings.getDrawable("searchtextbg");
		    int _editTextHeight = DiscDjHelper.audioSettings.getInt("searchbarheight", true);
		    float _editTextSize = DiscDjHelper.audioSettings.getInt("searchbartextsize", true) * DiscDjHelper.textScale;
		    editField.setTextSize(TypedValue.COMPLEX_UNIT_PX, _editTextSize);
		    
			editTextBg.applyTo(editField);
			
			layoutFooterBar = new LinearLayout(this);
			layoutFooterBar.setOrientation(LinearLayout.VERTICAL);
			detailsText = new TextView(this);

	        detailsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  DiscDjHelper.audioSettings.getInt("viewdetails_textsize", true) * DiscDjHelper.textScale);
	        detailsText.setTextColor(DiscDjHelper.audioSettings.getColor("viewdetails_textcolor"));
	        
	       LinearLayout.LayoutParams  opp1 = 
	        		new LinearLayout.LayoutParams(
	        				LinearLayout.LayoutParams.FILL_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
	        
	        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, _editTextHeight); 
	        layoutFooterBar.addView(editField, editParams);
	        layoutFooterBar.addView(detailsText, opp1);
	        
	     	deleteButton = 
				 new TextButtonLayout(this, rs.getString(R.string.delete), buttonBgColor, buttonStrokeColor,
		    			            buttonAlpha.copy(), buttonBeta.copy());
	     	
	        deleteButton.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize * DiscDjHelper.textScale);
			
	        LinearLayout.LayoutParams opp2 = 
	        		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  buttonHeight);

	        layoutFooterBar.addView(deleteButton, opp2);
	        
		    deleteButton.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction()) {
				    	case MotionEvent.ACTION_DOWN:
				    		deleteButton.setPressed(true);
				    		break;
				    	case MotionEvent.ACTION_UP:
				    		// The file is deleted only if the finger is lifted inside the button.
				    		if(DiscDjHelper.isTouchInside(v, event)) {
				    			selectedFile.delete();
				    			Toast.makeText(
				    					instance,
				    					getResources().getString(R.string.delete)+" - "+selectedFile.getName(), 
				    					Toast.LENGTH_SHORT).show();

				    			tryShowAd();
				    		}
				    		// falls through to release the pressed state
                        case MotionEvent.ACTION_CANCEL:
				    		deleteButton.setPressed(false);
				    		break;
				    	default:
				    		break;
				    	}

						return true;
					}
				});

		}
		DiscDjPlayer player = DiscDjHelper.player;
		String entry = DiscDjPlayer.audioEngine.outputPath;
		// With no current file, nothing is shown, although the views are already built.
		if(entry == null) {
			return;
		}
		selectedFile = new MediaFile(entry);
		selectedFile.parent = new MediaFile(selectedFile.getParentFile().getAbsolutePath());
		selectedFile.parent.name = selectedFile.parent.getName();
		selectedFile.name = selectedFile.getName();
		selectedFile.parseExtension();
		detailsText.setText(selectedFile.parent.path);
		// Only the base name can be edited. The existing extension is appended again on rename, so
		// the extension cannot change.
		editField.setText(selectedFile.getBaseName());
        DialogView dialog = new DialogView().setTitle(
        		rs.getString(R.string.rename)+" / "+
        		rs.getString(R.string.delete)).setContent(layoutFooterBar);
		/**
		 * Rename dialog. The file is renamed only when the new name is non-empty and different; it is
		 * rescanned either way.
		 */
		dialog.setCallback(new DialogCallback() {
			@Override
			public void execute() {
				String newName = AndroidLauncher.this.editField.getText().toString();
				String currentName = AndroidLauncher.this.selectedFile.getBaseName();
				if (newName != null && newName.length() > 0 && !currentName.equals(newName)) {
					// The extension is kept and only the base name changes.
					MediaScanner.MediaFile mediaFile = new MediaScanner.MediaFile(AndroidLauncher.this.selectedFile.parent + "/" + newName + "." + AndroidLauncher.this.selectedFile.extension);
					// If the rename fails, selectedFile keeps the old path, and the rescan below uses that
					// path.
					if (AndroidLauncher.this.selectedFile.renameTo(mediaFile)) {
						mediaFile.parent = AndroidLauncher.this.selectedFile.parent;
						mediaFile.name = newName + "." + AndroidLauncher.this.selectedFile.extension;
						mediaFile.extension = AndroidLauncher.this.selectedFile.extension;
						AndroidLauncher.this.selectedFile = mediaFile;
					}
				}
				ArrayList<MediaScanner.MediaFile> files = new ArrayList<MediaScanner.MediaFile>();
				files.add(AndroidLauncher.this.selectedFile);
				MediaScanner2.scanMedia(DiscDjHelper.databaseHelper.getDatabase(true), files, false);
				AndroidLauncher.this.refreshMediaList();
			}

			/**
			 * Cancelling still rescans the file and refreshes the list.
			 */
			@Override
			public void cancel() {
				ArrayList<MediaScanner.MediaFile> files = new ArrayList<MediaScanner.MediaFile>();
				files.add(AndroidLauncher.this.selectedFile);
				MediaScanner2.scanMedia(DiscDjHelper.databaseHelper.getDatabase(true), files, false);
				AndroidLauncher.this.refreshMediaList();
			}
		});
        
        dialog.show();

	    layoutFooterBar.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	    // This runs after the background was applied, so it overrides any vertical padding that
	    // came with it while keeping the side padding.
	    editField.setPadding(editField.getPaddingLeft(), 0, editField.getPaddingRight(), 0);
	    editField.setFocusable(true);
	    editField.setFocusableInTouchMode(true);
	    editField.setSelectAllOnFocus(true);
	    editField.requestFocus();
	}


	final void showShareDialog() {
			// The views are built inside a post to uiHandler, so they are created on that
			// handler's thread after this method returns. selectedFile is read when the post runs
			// and again when sharing, not when this is called.
			uiHandler.post(new Runnable() {		 			

				@Override
				public void run() {
			            LinearLayout ll= new LinearLayout(AndroidLauncher.instance);
			            ll.setOrientation(LinearLayout.HORIZONTAL);
			            ll.setGravity(Gravity.CENTER);

			            Bitmap dialogIcon = DiscDjHelper.audioSettings.getBitmap("sharedialogicon", true);
			            
				            ImageView iv = new ImageView(AndroidLauncher.instance);
				            iv.setImageBitmap(dialogIcon);
				         
				            ll.addView(iv);
				            DiscDjHelper.trackCache.add(dialogIcon);
				            	float dialogTextSize;
				            	TextView tv;
				        		
				        		dialogTextSize = DiscDjHelper.audioSettings.getInt("ad_contenttextsize", true) * DiscDjHelper.textScale;
				        		int textColor = DiscDjHelper.audioSettings.getColor("ad_contenttextcolor");

				        		tv = new TextView(AndroidLauncher.instance);
				        		tv.setTextColor(textColor);
				        		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogTextSize);
				        tv.setText(selectedFile.getName());
				            ll.addView(tv);

				            new DialogView().setTitle(getResources().getString(R.string.share)).setContent(ll).setCallback(new DialogCallback() {

								@Override
								public void execute() {
									ArrayList<String> _files = new ArrayList<String>();
									_files.add(selectedFile.getAbsolutePath());
									new DiscDjHelper.ShareHelper().shareFiles(AndroidLauncher.instance, _files);
								}

								@Override
								public void cancel() {
								}
				            	
				            }).show();

				}
			});
		
	}

	private void initRoundButtons() {
		// Runs once; buttonAlpha being null is the marker. showRenameDialog relies on these fields
		// being set before it builds the delete button.
		if(buttonAlpha == null) {
			buttonHeight = DiscDjHelper.audioSettings.getInt("round_btnheight", true);
		    buttonTextSize = DiscDjHelper.audioSettings.getInt("round_btntextsize", true);
    		buttonBgColor = DiscDjHelper.audioSettings.getColor("round_btntextcolor");
    		buttonStrokeColor = DiscDjHelper.audioSettings.getColor("round_btntextcolorh");
    		buttonAlpha = DiscDjHelper.audioSettings.getDrawable("round_btnbg");
    		buttonBeta = DiscDjHelper.audioSettings.getDrawable("round_btnbgh");
    		
    		{
    			int  r = DiscDjHelper.audioSettings.getInt("round_btnbground", true);
    			// For r = 8 the bitmap is 17x17: two 8 px corners and one centre pixel. Stretching
    			// only that pixel (start r, length 1) keeps the corners from scaling.
    			int edge = (r * 2) + 1;
    			
    			// plain colour backgrounds get a rounded nine-patch drawn for them
    			if(buttonAlpha.kind == 0) {
			        	Bitmap bd2 = MediaUtils.createRoundedBitmap(
			    	                edge, edge, r, 
			    	                buttonAlpha.color, null, 0);
			        	
			        	DiscDjHelper.trackCache.add(bd2);
		                NinePatchDrawable npd =
			    	                new NinePatchBuilder(getResources(), bd2).
			    	  				 addStretchX(       
			    	  				  		r, 
			    	  				  		1).
			    	  				addStretchY(   
			    	  				  		r, 
			    	  				  		1).
			    	  				 toDrawable();
		                buttonAlpha.setNinePatch(npd);
    			}

                if(buttonBeta.kind == 0)
                {
			        	Bitmap bd3 = MediaUtils.createRoundedBitmap(
			    	                edge, edge, r, 
			    	                buttonBeta.color, null, 0);
			        	DiscDjHelper.trackCache.add(bd3);
		                NinePatchDrawable npd2 =
			    	                new NinePatchBuilder(getResources(), bd3).
			    	  				 addStretchX(       
			    	  				  		r, 
			    	  				  		1).
			    	  				addStretchY(   
			    	  				  		r, 
			    	  				  		1).
			    	  				 toDrawable();
		                buttonBeta.setNinePatch(npd2);
	            }
    		}
		}
	}
	private void showNewPlaylistDialog(DialogCallback listener) {
	    inputSecond = new EditText(this);
	    inputSecond.setSingleLine(true);
		// The background is loaded once and reused. A new EditText is made on every call and
		// replaces inputSecond.
		if(buttonGamma == null) buttonGamma = DiscDjHelper.audioSettings.getDrawable("searchtextbg");
	    int _editTextHeight = DiscDjHelper.audioSettings.getInt("searchbarheight", true);
	    float _editTextSize = DiscDjHelper.audioSettings.getInt("searchbartextsize", true) * DiscDjHelper.textScale;
	    inputSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, _editTextSize);
	    
		buttonGamma.applyTo(inputSecond);
		
        LinearLayout.LayoutParams  opp1 = 
        		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  _editTextHeight);
        
        LinearLayout ll = new LinearLayout(this);
    	ll.addView(inputSecond, opp1);

	    DialogView dialog = new DialogView().setTitle(getResources().getString(R.string.newplaylist)).setContent(ll).setCallback(listener);

	    dialog.dialogBody.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	    dialog.show();

	    // This runs after show and after the background was applied, so its padding and focus
	    // settings win.
	    inputSecond.setPadding(inputSecond.getPaddingLeft(), 0, inputSecond.getPaddingRight(), 0);
	    inputSecond.setFocusable(true);
	    inputSecond.setFocusableInTouchMode(true);
	    inputSecond.requestFocus();
	}


	// Drops the dragged tracks into their deck list, then stores the play order of both decks.
	private void saveQueueOrder() {
		// The entries that the decks have loaded, found by their positions before the drop: a
		// dragged one waits in itemsFirst, and a match in the deck's own list wins over a dragged
		// track of the other deck at the same position.
		Track loadedA = null, loadedB = null;
		for (Track track : itemsFirst) {
			if (track.position == DiscDjHelper.player.deckA.position) loadedA = track;
			if (track.position == DiscDjHelper.player.deckB.position) loadedB = track;
		}
		for (Track track : leftAdapter.songs) if (track.position == DiscDjHelper.player.deckA.position) loadedA = track;
		for (Track track : rightAdapter.songs) if (track.position == DiscDjHelper.player.deckB.position) loadedB = track;
		// itemsFirst holds the dragged tracks. dragging true drops them into deck 1, otherwise
		// into deck 2.
		if(itemsFirst.size() > 0) {
		    // A dropped track's stored position may be its place in the other deck's table, so
		    // it is cleared to have the track written below.
		    for(Track track : itemsFirst) track.position = -1;
		    if(dragging) {
		    	Rect gvsrect = new Rect();
		        deck1List.getGlobalVisibleRect(gvsrect);
	        
		        // The entry at the drop slot is removed, and the dragged tracks are inserted from
		        // that index in order. For slot 3 and two tracks, they fill 3 and 4.
		        leftAdapter.songs.remove(dragOverlay.alignment);
		        for(int i = 0; i < itemsFirst.size(); i++) {
		        	Track track = itemsFirst.get(i);
		        	leftAdapter.songs.add(dragOverlay.alignment + i, track);

		            // If the deck has no selection, dropped tracks do not stay selected.
		            if(!leftAdapter.hasSelection()) {
		            	track.selected = false;
		            }
		            // The child index is the list position minus the first visible one. Rows off
		            // screen give null and are not animated.
		            View pview = deck1List.getChildAt(
		                    dragOverlay.alignment + i - deck1List.getFirstVisiblePosition());
		            if(pview != null) {

				        Rect rect = new Rect();
				        pview.getGlobalVisibleRect(rect);
		       
			            // Each row slides from the overlay's last position into place: x is
			            // relative to the list's left edge, y to the row's own top.
			            TranslateAnimation anim = 
			                    new TranslateAnimation(dragOverlay.layoutParams.leftMargin - gvsrect.left, 
			                            0, 
			                            dragOverlay.layoutParams.topMargin - rect.top, 
			                            0
			                           );
			            anim.setDuration(animDuration);
	
			            anim.setInterpolator(new DecelerateInterpolator());
			            pview.startAnimation(anim);
		            }
	            
		        }

		        itemsFirst.clear();
		    } else {
	        	Rect gvsrect = new Rect();
		        deck2List.getGlobalVisibleRect(gvsrect);
		        rightAdapter.songs.remove(dragOverlay.alignment);
		        for(int i = 0; i < itemsFirst.size(); i++) {
		        	Track track = itemsFirst.get(i);
		        	rightAdapter.songs.add(dragOverlay.alignment + i, track);
		        	if(!rightAdapter.hasSelection()) {
		        		track.selected = false;
		        	}
		        	View pview = deck2List.getChildAt(
		        			dragOverlay.alignment + i - deck2List.getFirstVisiblePosition());
		        	if(pview != null) {

				        Rect rect = new Rect();
				        pview.getGlobalVisibleRect(rect);
		       
		        		TranslateAnimation anim = 
		        				new TranslateAnimation(dragOverlay.layoutParams.leftMargin - gvsrect.left, 
		                      0, 
		                      dragOverlay.layoutParams.topMargin - rect.top, 
		                      0
		                     );
		        		anim.setDuration(animDuration);

    			        anim.setInterpolator(new DecelerateInterpolator());
    			        pview.startAnimation(anim);
		        	}
		        }
		        itemsFirst.clear();
		    }
		}
    
		// The overlay is hidden even when nothing was dropped.
		dragOverlay.setVisibility(View.GONE);
    
		// Database errors are printed and swallowed; the adapters are still refreshed below.
		try {
		   SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(true);

		    for(int i = 0; i < leftAdapter.songs.size(); i++) {
		    	Track track = leftAdapter.songs.get(i);
		    	// Only rows whose stored position differs are written. The row at that play_order
		    	// is updated, or inserted if none exists.
		    	if(track.position != i) {
		    		track.position = i;
		    		ContentValues values = new ContentValues();
		    		values.put("play_order", i);
		    		values.put("audio_id", track.id);
		    		if(db.update("deck1", values, "play_order="+i, null) == 0) {
		        		db.insert("deck1", null, values);
		        	}
		    	}
		    }
	        
	        // This trims rows past the end of the list: 5 tracks delete play_order > 4, and an
	        // empty list deletes play_order > -1, which clears the table.
	        db.delete("deck1", "play_order>" + (leftAdapter.songs.size() - 1), null);

		    for(int i = 0; i < rightAdapter.songs.size(); i++) {
		    	Track track = rightAdapter.songs.get(i);
		    	if(track.position != i) {
		    		track.position = i;
		    		ContentValues values = new ContentValues();
		    		values.put("play_order", i);
		    		values.put("audio_id", track.id);
			
		    		int n = db.update("deck2", values, "play_order="+i, null);
		        	if(n == 0) {
		        		db.insert("deck2", null, values);
		        	}
		    	}
		    }
	        
	        db.delete("deck2", "play_order>" + (rightAdapter.songs.size() - 1), null);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Each deck keeps its loaded track, at the row that now holds it.
		if (leftAdapter.songs.contains(loadedA)) DiscDjHelper.player.deckA.position = leftAdapter.songs.indexOf(loadedA);
		if (rightAdapter.songs.contains(loadedB)) DiscDjHelper.player.deckB.position = rightAdapter.songs.indexOf(loadedB);
		
		leftAdapter.notifyDataSetChanged();
		rightAdapter.notifyDataSetChanged();
	}

	int filterId;
	int filterType;



	/**
	 * Puts the dragged items (itemsFirst) back into the playlist at dragOverlay.alignment, slides
	 * their rows in from the overlay's position, then renumbers the list and rewrites it to the
	 * database.
	 */
	private void commitReorder() {
		// With nothing held, the list order is untouched, but the overlay is still hidden and the
		// playlist is still rewritten from the current entries.
		if (itemsFirst.size() > 0) {

			Rect listviewLocation = new Rect();
			centerListView.getGlobalVisibleRect(listviewLocation);
			// The slot at dragOverlay.alignment is taken out first, so the held items can go back
			// from that same index, in their held order.
			adapter.tracks.remove(dragOverlay.alignment);

			for (int i = 0; i < itemsFirst.size(); i++) {

				Track a = itemsFirst.get(i);
				adapter.tracks.add(dragOverlay.alignment + i, a);
				// Outside selection mode the dropped items must not stay marked as selected.
				if (!adapter.hasSelection())
					a.selected = false;

				// Converts an adapter position to a child index, for example alignment 12, i 1 and
				// first visible 10 give child 3. getChildAt gives null for rows off screen, so
				// those rows are not animated.
				View mv = centerListView.getChildAt(dragOverlay.alignment + i - centerListView.getFirstVisiblePosition());
				if (null != mv) {
					// Animate the list's child views to the drop position
					// from the location of the floating item.
					Rect rv = new Rect();
					mv.getGlobalVisibleRect(rv);
					// The animation starts at the overlay's offset and ends at 0, so the row looks
					// as if it moves from the floating item into its slot. X is measured from the
					// list's left edge and Y from the row's own top.
					TranslateAnimation anim = new TranslateAnimation(dragOverlay.layoutParams.leftMargin - listviewLocation.left, 0,
							dragOverlay.layoutParams.topMargin - rv.top, 0);
					anim.setDuration(animationDuration);
					anim.setInterpolator(new DecelerateInterpolator());
					mv.startAnimation(anim);
				}

			}
			// Cleared so a later commit with nothing held does not insert these items again.
			itemsFirst.clear();
		}
		dragOverlay.setVisibility(View.GONE);

		try {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (int i = 0; i < adapter.tracks.size(); i++) {
				Track track = adapter.tracks.get(i);
				// Positions are renumbered 0..n-1 to match the new list order.
				track.position = i;
				ids.add(track.id);
			}
			try {
				SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(true);
				// The whole mapping for this playlist is deleted and then written again in list
				// order. Errors are only printed, and the in-memory order is kept either way.
				db.delete("playlists_map", "playlist_id="+adapter.playlistId, null);
				DiscDjHelper.insertPlaylistTracks(ids, adapter.playlistId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs last, so the list redraws after entries and positions are final.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Refills itemAdapter with one kind of library entry, chosen by type. A null database leaves
	 * the adapter untouched. An unmatched type leaves it empty.
	 */
	public void loadLibraryItems(int type){
		SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(false);
		if (db != null) {
			Cursor c = null;
			itemAdapter.clearEntries();
			String selection = null;
			if (DiscDjHelper.isEnhancedOn) {
				// Only rows with excluded=0 are kept. This does not apply to playlists.
				selection = "excluded=0";
			}
			switch (type) {
				case 6:
					c = db.query("audio",
							new String[]{"_id", "title", "album_id"}, selection, null, null, null, "title collate nocase", null);
					if (c != null) {
						try {
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								int ix = c.getColumnIndex("_id");
								int is = c.getColumnIndex("title");
								int ia = c.getColumnIndex("album_id");
								for (int i = 0; i < c.getCount(); i++) {
									TrackInfo t = new TrackInfo();
									t.type = type;
									t.id = c.getInt(ix);
									String s = c.getString(is);
									t.title = MediaUtils.songThumbsDir + DiscDjHelper.discFileNameForText(s);
									// Falls back to album art when there is no thumbnail of its
									// own. Album id 0 keeps the first path even though that file
									// is missing.
									if (!new File(t.title).exists()) {
										int a = c.getInt(ia);
										if (a != 0) {
											t.title = MediaUtils.albumsDir + DiscDjHelper.discFileName(a);
										}
									}
									t.subtitle = s;
									itemAdapter.addEntry(t);
									c.moveToNext();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (c != null)
								c.close();
						}
					}
					break;

				case 5:
					try {
						// Playlist names are listed unfiltered.
						c = db.query("playlists",
								new String[]{"playlist_id", "playlist"}, null, null, null, null, "playlist collate nocase");
						if (c != null) {
							if (c.getCount() > 0) {
								c.moveToFirst();
								int ix = c.getColumnIndex("playlist_id");
								int is = c.getColumnIndex("playlist");
								for (int i = 0; i < c.getCount(); i++) {
									TrackInfo t = new TrackInfo();
									t.type = type;
									t.id = c.getInt(ix);
									String s = c.getString(is);
									t.title = MediaUtils.playlistsDir + DiscDjHelper.discFileNameForText(s);
									// Walks the playlist's tracks in play order and takes the
									// first album whose art file exists. aid skips repeats of the
									// album just checked. Because aid starts at 0, album id 0 is
									// never tried.
									if (!new File(t.title).exists()) {
										Cursor tmpC = null;
										try {
											tmpC = db.query("playlists_map,audio",
													new String[]{"album_id"}, "playlist_id=" + t.id + " AND audio_id=_id", null, null, null, "play_order");
											if (tmpC.getCount() > 0) {
												tmpC.moveToFirst();
												int aid = 0;
												for (int j = 0; j < tmpC.getCount(); j++) {
													int a = tmpC.getInt(0);
													if (a != aid) {
														String tmp = MediaUtils.albumsDir + DiscDjHelper.discFileName(a);
														if (new File(tmp).exists()) {
															t.title = tmp;
															break;
														}
														aid = a;
													}
													tmpC.moveToNext();
												}
												tmpC.close();
											}
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											if (tmpC != null && !tmpC.isClosed())
												tmpC.close();
										}
									}
									t.subtitle = s;
									itemAdapter.addEntry(t);
									c.moveToNext();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (c != null && !c.isClosed())
							c.close();
					}

					// Fixed lists after the playlists, keyed by negative ids
					ArrayList<String> titles = new ArrayList<String>();
					ArrayList<Integer> ids = new ArrayList<Integer>();
					Resources r = getResources();
					ids.add(-1);
					titles.add(r.getString(R.string.recentlyadded));
					ids.add(-2);
					titles.add(r.getString(R.string.toprated));

					ids.add(-6);
					titles.add(r.getString(R.string.star5));
					ids.add(-7);
					titles.add(r.getString(R.string.star4_5));
					ids.add(-8);
					titles.add(r.getString(R.string.star4));
					ids.add(-9);
					titles.add(r.getString(R.string.star3_5));
					ids.add(-10);
					titles.add(r.getString(R.string.star3));
					ids.add(-11);
					titles.add(r.getString(R.string.star2_5));
					ids.add(-12);
					titles.add(r.getString(R.string.star2));
					ids.add(-13);
					titles.add(r.getString(R.string.star1_5));
					ids.add(-14);
					titles.add(r.getString(R.string.star1));
					ids.add(-15);
					titles.add(r.getString(R.string.star0_5));
					Cursor cc = null;
					try {
						for (int i = 0; i < titles.size(); i++) {
							TrackInfo t = new TrackInfo();
							t.type = 9;
							t.id = ids.get(i);
							String s = titles.get(i);
							t.title = MediaUtils.playlistsDir + DiscDjHelper.discFileNameForText(s);
							if (!new File(t.title).exists()) {
								try {
									String currentAlbum = null;
									// Same first-album-with-art scan, keyed by album name. A null
									// name throws at equals, and the catch keeps the default path.
									cc = queryAudio(t.id, new String[]{"album"});
									if (cc.getCount() > 0) {
										cc.moveToFirst();
										for (int y = 0; y < cc.getCount(); y++) {
											String album = cc.getString(0);
											if (!album.equals(currentAlbum)) {
												String tmp = MediaUtils.albumsDir + DiscDjHelper.discFileNameForText(album);
												if (new File(tmp).exists()) {
													t.title = tmp;
													break;
												}
												currentAlbum = album;
											}
											cc.moveToNext();
										}
										cc.close();
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (cc != null && !cc.isClosed())
										cc.close();
								}
							}
							t.subtitle = s;
							itemAdapter.addEntry(t);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (c != null && !c.isClosed())
							c.close();
					}
					break;

				case 4:
					c = db.query("genres",
							new String[]{"genre_id", "genre", "art_album"}, selection, null, null, null, "genre collate nocase", null);
					if (c != null) {
						try {
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								int ix = c.getColumnIndex("genre_id");
								int is = c.getColumnIndex("genre");
								int ia = c.getColumnIndex("art_album");
								for (int i = 0; i < c.getCount(); i++) {
									TrackInfo t = new TrackInfo();
									t.type = type;
									t.id = c.getInt(ix);
									String s = c.getString(is);
									t.title = MediaUtils.genresDir + DiscDjHelper.discFileNameForText(s);
									if (!new File(t.title).exists()) {
										int a = c.getInt(ia);
										if (a != 0) {
											t.title = MediaUtils.albumsDir + DiscDjHelper.discFileName(a);
										}
									}
									t.subtitle = s;
									itemAdapter.addEntry(t);
									c.moveToNext();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (c != null)
								c.close();
						}
					}
					break;

				case 8:
					// Narrows albums to the chosen artist, genre, folder or composer. For example,
					// filterType 1, filterId 7 and enhanced mode give "artist_id=7 and
					// excluded=0". Any other filterType adds no filter.
					switch (filterType) {
						case 1:
							selection = "artist_id=" + filterId + (selection != null ? " and " + selection : "");
							break;
						case 4:
							selection = "genre_id=" + filterId + (selection != null ? " and " + selection : "");
							break;
						case 2:
							selection = "folder_id=" + filterId + (selection != null ? " and " + selection : "");
							break;
						case 3:
							selection = "composer_id=" + filterId + (selection != null ? " and " + selection : "");
							break;
					}
					c = db.query("audio",
							new String[]{"distinct album_id", "album", "artist"}, selection, null, null, null, "album collate nocase", null);
					if (c != null) {
						try {
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								int ix = c.getColumnIndex("album_id");
								int is = c.getColumnIndex("album");
								int ia = c.getColumnIndex("artist");
								for (int i = 0; i < c.getCount(); i++) {
									TrackInfo t = new TrackInfo();
									// Type 0 makes these entries behave like the unfiltered album
									// list.
									t.type = 0;
									t.id = c.getInt(ix);
									String s = c.getString(is);
									t.title = MediaUtils.albumsDir + DiscDjHelper.discFileNameForText(s);
									t.subtitle = s;
									t.artist = c.getString(ia);
									itemAdapter.addEntry(t);
									c.moveToNext();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							c.close();
						}
					}
					break;

				case 0:
					c = db.query("albums",
							new String[]{"album_id", "album", "artist"}, selection, null, null, null, "album collate nocase", null);
					if (c != null) {
						try {
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								int ix = c.getColumnIndex("album_id");
								int is = c.getColumnIndex("album");
								int ia = c.getColumnIndex("artist");
								for (int i = 0; i < c.getCount(); i++) {
									TrackInfo t = new TrackInfo();
									t.type = type;
									t.id = c.getInt(ix);
									String s = c.getString(is);
									// Albums have no fallback, since this path is the album art
									// itself.
									t.title = MediaUtils.albumsDir + DiscDjHelper.discFileNameForText(s);
									t.subtitle = s;
									t.artist = c.getString(ia);
									itemAdapter.addEntry(t);
									c.moveToNext();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							c.close();
						}
					}
					break;
				case 1:
					c = db.query("artists",
							new String[]{"artist_id", "artist", "art_album"}, selection, null, null, null, "artist collate nocase", null);
					if (c != null) {
						try {
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								int ix = c.getColumnIndex("artist_id");
								int is = c.getColumnIndex("artist");
								int ia = c.getColumnIndex("art_album");
								getResources().getString(R.string.albums);
								for (int i = 0; i < c.getCount(); i++) {
									TrackInfo t = new TrackInfo();
									t.type = type;
									t.id = c.getInt(ix);
									String s = c.getString(is);
									t.title = MediaUtils.artistsDir + DiscDjHelper.discFileNameForText(s);
									if (!new File(t.title).exists()) {
										int a = c.getInt(ia);
										if (a != 0) {
											t.title = MediaUtils.albumsDir + DiscDjHelper.discFileName(a);
										}
									}
									t.subtitle = s;
									itemAdapter.addEntry(t);
									c.moveToNext();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (c != null)
								c.close();
						}
					}
					break;
				case 2:
					c = db.query("folders",
							new String[]{"folder_id", "folder", "art_album"}, selection, null, null, null, "folder collate nocase", null);
					if (c != null) {
						try {
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								int ix = c.getColumnIndex("folder_id");
								int is = c.getColumnIndex("folder");
								int ia = c.getColumnIndex("art_album");
								for (int i = 0; i < c.getCount(); i++) {
									TrackInfo t = new TrackInfo();
									t.type = type;
									t.id = c.getInt(ix);
									String s = c.getString(is);
									t.title = MediaUtils.foldersDir + DiscDjHelper.discFileNameForText(s);
									if (!new File(t.title).exists()) {
										int a = c.getInt(ia);
										if (a != 0) {
											t.title = MediaUtils.albumsDir + DiscDjHelper.discFileName(a);
										}
									}
									t.subtitle = s;
									itemAdapter.addEntry(t);
									c.moveToNext();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (c != null)
								c.close();
						}
					}
					break;
				case 3:
					c = db.query("composers",
							new String[]{"composer_id", "composer", "art_album"}, selection, null, null, null, "composer collate nocase", null);
					if (c != null) {
						try {
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								int ix = c.getColumnIndex("composer_id");
								int is = c.getColumnIndex("composer");
								int ia = c.getColumnIndex("art_album");
								for (int i = 0; i < c.getCount(); i++) {
									TrackInfo t = new TrackInfo();
									t.type = type;
									t.id = c.getInt(ix);
									String s = c.getString(is);
									t.title = MediaUtils.composersDir + DiscDjHelper.discFileNameForText(s);
									if (!new File(t.title).exists()) {
										int a = c.getInt(ia);
										if (a != 0) {
											t.title = MediaUtils.albumsDir + DiscDjHelper.discFileName(a);
										}
									}
									t.subtitle = s;
									itemAdapter.addEntry(t);
									c.moveToNext();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (c != null)
								c.close();
						}
					}
					break;
			}
			// Called after any branch so the view drops the cleared items even when a query
			// failed.
			itemAdapter.notifyDataSetChanged();
		}
	}

    public static boolean launchInProgress = true;
    public static boolean adsDisabled = false;
    ImageView leftIcon;
    ImageView rightIcon;
    ImageView topIcon;
    Bitmap bitmap02;
    TextView labelPrimary;
    TextView labelSecondary;
    float scaleFactor;
    BillingBase eventBus;
    int currentIndex;
    int pendingIndex;
    LinearLayout listContainer;
    boolean firstRun = true;
    ImageView[] indicatorViews = new ImageView[5];
    boolean active = true;
    boolean flagThird = false;
    boolean flagFourth = false;
    float adTextureHeight = 90.0F;
    private BroadcastReceiver commandReceiver;
    boolean loopInSetA;
    boolean loopInSetB;

    /**
     * The id -100 and type -1 mark an entry that is not a real track; title is null while subtitle
     * is empty.
     */
    public static TrackInfo createDefaultState() {
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.type = -1;
        trackInfo.id = -100;
        trackInfo.enabled = true;
        trackInfo.title = null;
        trackInfo.subtitle = "";
        return trackInfo;
    }

    /**
     * Runs the pending back actions, newest first, or closes the open drawer.
     * Returns whether the back press was consumed.
     */
    final boolean tryShowAd() {
        // Before Task.deadline every back press is swallowed, which stops a second press
        // from acting on the state the first one just changed.
        if (System.currentTimeMillis() >= Task.deadline) {
            boolean handled;
            do {
                if (this.backHandlers.size() <= 0) {
                    try {
                        // The drawer counts as open when more than half of it is on screen. With a
                        // scroll view 600 px wide the limit is -300, so a left margin of -200
                        // closes it and -400 does not.
                        if (((RelativeLayout.LayoutParams) this.drawerLayout.getLayoutParams()).leftMargin > (-this.scrollView.getWidth()) / 2) {
                            slideDrawer(0);
                            this.menuButton.setImageBitmap(this.bitmap01);
                            this.buttonR.applyTo(this.footerPanel);
                            Task.setDeadline(600L);
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed drawer check is treated as nothing to close, so the caller goes on
                    // to its own back handling.
                    return false;
                }
                int size = this.backHandlers.size() - 1;
                Task action = this.backHandlers.get(size);
                // An inactive handler at the top consumes the press and stays on the list, so
                // later presses hit it again until it is active or removed elsewhere.
                if (!action.isActive()) {
                    return true;
                }
                handled = action.execute();
                // A handler may change backHandlers while it runs, so the top entry is removed
                // only if the list still reaches that index; otherwise the entry is left in place
                // rather than removing some other one.
                if (size < this.backHandlers.size()) {
                    this.backHandlers.remove(size);
                }
            } while (!handled);
            return true;
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        switch (i) {
            case 4:
                Log.e(DiscDjHelper.LOG_TAG, "Back Pressed");
                // Back falls through to the default handling only while a deck is playing;
                // otherwise an exit dialog is shown. Either way the press counts as handled.
                if (!tryShowAd()) {
                    try {
                        // If this check throws, the exit dialog is shown as if nothing were
                        // playing.
                        if (DiscDjHelper.player.deckA.player.isPlaying() || DiscDjHelper.player.deckB.player.isPlaying()) {
                            return super.onKeyUp(i, keyEvent);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        initRoundButtons();
                        Resources resources = getResources();
                        new DialogView().setTitle(resources.getString(R.string.exit) + " " + resources.getString(R.string.app_name) + "?").setContent((View) null).setCallback(new DialogCallback() {
                            /**
                             * Asks the app to stop before this activity finishes. Cancelling does nothing.
                             */
                            @Override
                            public void execute() {
                                DiscDjHelper.Actions.sendAction(DiscDjHelper.Actions.STOP_APP);
                                // Finishing reaches the isFinishing branch of onPause, which saves
                                // state.
                                AndroidLauncher.this.finish();
                            }

                            @Override
                            public void cancel() {
                            }
                        }).show();
                    } catch (Exception e) {
                    }
                }
                return true;
            // Menu presses are consumed with no action.
            case 82:
                Log.e(DiscDjHelper.LOG_TAG, "Menu Pressed");
                return true;
            default:
                return super.onKeyUp(i, keyEvent);
        }
    }

    /**
     * Creates the helper, the layout with the game's view and the splash layer; setupLayout runs
     * when the game reports ready (message 0).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        launchInProgress = false;
        DiscDjHelper.init(this);
        active = DiscDjHelper.libraryScanner.isGranted();
        backHandlers = new ArrayList<Task>();
        messageHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (((Message) msg.obj).type == 0) {
                    setupLayout();
                }
            }
        };
        commandReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The screen is told only once the game is ready (setupLayout sets flagFifth).
                if (!flagFifth && !action.equals(DiscDjHelper.Actions.MEDIADB_UPDATED) && !action.equals(DiscDjHelper.Actions.MEDIA_ANALYSER_BROADCAST)) {
                    return;
                }
                if (action.equals(DiscDjHelper.Actions.UPDATE_TITLE_ART_1)) {
                    updateDeck(1);
                } else if (action.equals(DiscDjHelper.Actions.UPDATE_TITLE_ART_2)) {
                    updateDeck(2);
                } else if (action.equals(DiscDjHelper.Actions.UPDATE_PAUSE_PLAY)) {
                    pushDeckStats(1);
                    pushDeckStats(2);
                } else if (action.equals(DiscDjHelper.Actions.REFRESH_NOW_PLAYING) || action.equals(DiscDjHelper.Actions.UPDATE_NOW_PLAYING)) {
                    if (adContainer2 != null && adContainer2.getVisibility() == View.VISIBLE) {
                        loadPlaylist(true);
                        loadPlaylist(false);
                    }
                } else if (action.equals(DiscDjHelper.Actions.MEDIADB_UPDATED)) {
                    if (intent.getBooleanExtra(DiscDjHelper.Actions.EXTRA_VALUE, false)) {
                        showScanningOverlay();
                    } else {
                        hideScanningOverlay();
                        // The first import deals the decks' queues after the service's start has
                        // found them empty: the service loads them now.
                        DiscDjHelper.Actions.sendActionMaybeDontStop(DiscDjHelper.Actions.ONLY_START, true);
                        if (intent.getBooleanExtra(DiscDjHelper.Actions.EXTRA_VALUE_2, false)) {
                            refreshMediaList();
                        }
                    }
                } else if (action.equals(DiscDjHelper.Actions.SERVICE_CREATED)) {
                    pushState();
                } else if (action.equals(DiscDjHelper.Actions.MEDIA_ANALYSER_BROADCAST)) {
                    showNowPlayingBar();
                }
            }
        };
        postAction = new Runnable() {
            @Override
            public void run() {
                animView.invalidate();
            }
        };
        rootLayout = new RelativeLayout(this);
        setContentView(rootLayout);
        // The deck titles are drawn into textures once laid out (labelPrimaryListener).
        labelPrimary = new TextView(this);
        labelSecondary = new TextView(this);
        rootLayout.addView(labelPrimary, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(labelSecondary, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        labelPrimary.setVisibility(View.INVISIBLE);
        labelSecondary.setVisibility(View.INVISIBLE);
        labelPrimary.getViewTreeObserver().addOnGlobalLayoutListener(labelPrimaryListener);
        labelSecondary.getViewTreeObserver().addOnGlobalLayoutListener(labelSecondaryListener);
        bridge = new GameScreen(this);
        adConfig = bridge;
        gameViewRoot = initializeForView(bridge, new AndroidApplicationConfiguration());
        rootLayout.addView(gameViewRoot, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layoutT = new RelativeLayout(this);
        layoutT.setBackgroundColor(Color.BLACK);
        rootLayout.addView(layoutT, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        lastEventTime = System.currentTimeMillis();
        if (!active) {
            showPermissionDialog();
            DiscDjHelper.libraryScanner.requestStoragePermission(this, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.active) {
            adsDisabled = true;
            DiscDjHelper.Actions.sendActionMaybeDontStop(DiscDjHelper.Actions.ONLY_START, true);
            // State is pushed to the screen only when flagFifth is set and the player and audio
            // engine both exist.
            if (this.flagFifth && DiscDjHelper.player != null && DiscDjPlayer.audioEngine != null) {
                pushState();
                resumePlayback();
            }
            // The banner is resumed only when its container is visible, yet bannerPaused is
            // cleared in that case alone.
            if (this.adContainer3 != null && this.adContainer3.getVisibility() == 0) {
                if (this.bannerAd != null) {
                    this.bannerAd.resume();
                }
                this.bannerPaused = false;
            }
            if (this.adView != null && !this.adPaused) {
                this.adView.resume();
            }
            // Setting frameCount to 1 before posting postAction restarts the animation.
            if (this.animView != null && this.animView.animate) {
                this.animView.frameCount = 1;
                this.uiHandler.post(this.postAction);
            }
            // The analyser bar's updater went with the other callbacks on pause.
            if (this.analyserLayout != null) {
                this.uiHandler.post(this.analyserUpdater);
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DiscDjHelper.Actions.UPDATE_PAUSE_PLAY);
            intentFilter.addAction(DiscDjHelper.Actions.UPDATE_TITLE_ART_1);
            intentFilter.addAction(DiscDjHelper.Actions.UPDATE_TITLE_ART_2);
            intentFilter.addAction(DiscDjHelper.Actions.REFRESH_NOW_PLAYING);
            intentFilter.addAction(DiscDjHelper.Actions.UPDATE_NOW_PLAYING);
            intentFilter.addAction(DiscDjHelper.Actions.MEDIADB_UPDATED);
            intentFilter.addAction(DiscDjHelper.Actions.SERVICE_CREATED);
            intentFilter.addAction(DiscDjHelper.Actions.MEDIA_ANALYSER_BROADCAST);
            // Registered only while resumed; onPause unregisters the same receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(this.commandReceiver, intentFilter);
        }
        // Runs even when active is false.
        hideSystemUi();
    }

    /**
     * Builds a full-screen notice explaining the storage permission, with OK to retry and a second
     * button that closes the activity.
     */
    private void showPermissionDialog() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.caution);
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(this);
        textView.setTextColor(Color.RED);
        textView.setText("* Read/Write External Storage Permission(access photos, media, and files on your device) is REQUIRED by the app to function properly, reading songs & album arts require read permission and creating playlists require write permission. Please grant this permission to use this app.");
        linearLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView hintText = new TextView(this);
        hintText.setTextColor(Color.BLACK);
        hintText.setText("Click ok for opening Grant Permission Dialog");
        linearLayout.addView(hintText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button button = new Button(this);
        Button cancelButton = new Button(this);
        button.setText(android.R.string.ok);
        cancelButton.setText(android.R.string.cancel);
        LinearLayout buttonRow = new LinearLayout(this);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.addView(button);
        buttonRow.addView(cancelButton);
        linearLayout.addView(buttonRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscDjHelper.libraryScanner.checkPermissions();
                // Permission is checked again on OK; when granted the activity is recreated,
                // otherwise the system request is shown again.
                if (DiscDjHelper.libraryScanner.isGranted()) {
                    DiscDjHelper.recreateActivity(AndroidLauncher.instance);
                } else {
                    DiscDjHelper.libraryScanner.requestStoragePermission(AndroidLauncher.instance, true);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidLauncher.this.finish();
            }
        });
        // Added to rootLayout filling its whole size, so it covers the UI beneath.
        this.rootLayout.addView(linearLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        switch (i) {
            // Only request code 1 is handled; other codes do nothing.
            case 1:
                // An empty result array counts as a denial, as when the request was cancelled.
                if (iArr.length <= 0 || iArr[0] != 0) {
                    // Both outcomes are posted to uiHandler, so the toast and dialog or restart
                    // come after this callback returns.
                    this.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AndroidLauncher.this.getApplicationContext(), "Permission Denied", 1).show();
                            AndroidLauncher.this.showPermissionDialog();
                        }
                    });
                    return;
                } else {
                    this.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AndroidLauncher.this.getApplicationContext(), "Permission Granted. Restarting :)", 1).show();
                            DiscDjHelper.libraryScanner.checkPermissions();
                            DiscDjHelper.recreateActivity(AndroidLauncher.instance);
                        }
                    });
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        // Focus returning can show the system bars again, so they are hidden again here.
        if (z) {
            hideSystemUi();
        }
    }

    /**
     * Hides system bars on API 19 and up, and only when DiscDjHelper.isInfiniteLoop is set.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= 19) {
            if (!DiscDjHelper.isInfiniteLoop) {
                return;
            }
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(5894);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int i) {
                    // When the reported flags lack bit 4, the same flags are applied again, so the
                    // bars hide again after the user reveals them.
                    if ((i & 4) == 0 && Build.VERSION.SDK_INT >= 11) {
                        decorView.setSystemUiVisibility(5894);
                    }
                }
            });
        }
    }

    private void resumePlayback() {
        try {
            BaseScreen c = this.bridge.getCurrentScreen();
            // A null answer fails the Boolean cast, and the catch below skips the restart.
            if ((Boolean) c.transformMessage(86, Boolean.valueOf(false)) || (Boolean) c.transformMessage(87, Boolean.valueOf(false))) {
                // The output is restarted and both decks get their commands again only if either
                // query answers true.
                DiscDjPlayer.audioEngine.mixer.startLoader();
                DiscDjHelper.sendDeckCommand(0);
                DiscDjHelper.sendDeckCommand(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pushState() {
        // The background texture is queued first, then both decks are pushed, then the mixer
        // values.
        uploadDiscTexture();
        updateDeck(1);
        updateDeck(2);
        try {
            // One failing message aborts all the messages after it, since they share one try
            // block.
            BaseScreen c = this.bridge.getCurrentScreen();
            c.handleMessage(9, Float.valueOf(DiscDjHelper.player.balance));
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Float division of current over max stream volume, e.g. 9 of 15 gives 0.6.
            c.handleMessage(29, Float.valueOf((float) audioManager.getStreamVolume(3) / audioManager.getStreamMaxVolume(3)));
            c.handleMessage(15, Integer.valueOf(DiscDjHelper.deck1Level));
            c.handleMessage(20, Integer.valueOf(DiscDjHelper.deck2Level));
            c.handleMessage(43, Float.valueOf(DiscDjHelper.deck1Tempo));
            c.handleMessage(44, Float.valueOf(DiscDjHelper.deck2Tempo));
            c.handleMessage(55, Float.valueOf(DiscDjHelper.player.fadeRange));
            c.handleMessage(57, Boolean.valueOf(DiscDjHelper.prefs.getBoolean("drl", false)));
            c.handleMessage(56, Boolean.valueOf(DiscDjHelper.prefs.getBoolean("dm", false)));
            c.handleMessage(61, Boolean.valueOf(DiscDjHelper.player.deckA.shuffle));
            c.handleMessage(62, Boolean.valueOf(DiscDjHelper.player.deckB.shuffle));
            c.handleMessage(63, Integer.valueOf(DiscDjHelper.player.deckA.repeatMode));
            c.handleMessage(64, Integer.valueOf(DiscDjHelper.player.deckB.repeatMode));
            c.handleMessage(47, Boolean.valueOf(DiscDjHelper.prefs.getBoolean("ac", DiscDjHelper.player.autoCrossfade)));
            if (DiscDjHelper.prefs != null) {
                // The array holds pairs of control id and value; ids 3 to 8 alternate deck A and
                // deck B for bands 0, 1 and 2.
                c.handleMessage(25, new Object[]{Integer.valueOf(3), Float.valueOf((float) DiscDjHelper.player.deckA.player.deckJni.getEqualizer3BandGain(0)), Integer.valueOf(4),
                        Float.valueOf((float) DiscDjHelper.player.deckB.player.deckJni.getEqualizer3BandGain(0)), Integer.valueOf(5),
                        Float.valueOf((float) DiscDjHelper.player.deckA.player.deckJni.getEqualizer3BandGain(1)), Integer.valueOf(6),
                        Float.valueOf((float) DiscDjHelper.player.deckB.player.deckJni.getEqualizer3BandGain(1)), Integer.valueOf(7),
                        Float.valueOf((float) DiscDjHelper.player.deckA.player.deckJni.getEqualizer3BandGain(2)), Integer.valueOf(8),
                        Float.valueOf((float) DiscDjHelper.player.deckB.player.deckJni.getEqualizer3BandGain(2))});
            }
            c.handleMessage(13, Float.valueOf(DiscDjHelper.player.deckA.player.volume));
            c.handleMessage(14, Float.valueOf(DiscDjHelper.player.deckB.player.volume));
            c.handleMessage(81, new Object[]{Boolean.valueOf(DiscDjHelper.player.deckA.player.soundFx.isEnabled()), DiscDjHelper.player.deckA.player.soundFx.getCurrentEffectName(),
                    Double.valueOf(DiscDjHelper.player.deckA.player.soundFx.getEffectValue()), Double.valueOf(DiscDjHelper.player.deckA.player.soundFx.getVolumeValue())});
            c.handleMessage(82, new Object[]{Boolean.valueOf(DiscDjHelper.player.deckB.player.soundFx.isEnabled()), DiscDjHelper.player.deckB.player.soundFx.getCurrentEffectName(),
                    Double.valueOf(DiscDjHelper.player.deckB.player.soundFx.getEffectValue()), Double.valueOf(DiscDjHelper.player.deckB.player.soundFx.getVolumeValue())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadDiscTexture() {
        // The texture is built inside the timer and not here, since GLES20 calls only work on a
        // thread with a current GL context.
        TimerQueue.Timer timer = new TimerQueue.Timer() {
            @Override
            public void run() {
                Bitmap bitmap = (Bitmap) this.tag;
                // The bitmap is checked when the timer runs, not when it is queued, so a bitmap
                // recycled in between is skipped and nothing is sent.
                if (bitmap != null && !bitmap.isRecycled()) {
                    Texture texture = new Texture(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);
                    GLES20.glBindTexture(3553, texture.getTextureObjectHandle());
                    GLES20.glTexParameterf(3553, 10241, 9729.0f);
                    GLES20.glTexParameterf(3553, 10240, 9729.0f);
                    GLUtils.texImage2D(3553, 0, bitmap, 0);
                    GLES20.glBindTexture(3553, 0);
                    // If the screen does not take the message, the texture is disposed here; if it
                    // does, the screen owns the texture and must dispose it.
                    if (!AndroidLauncher.this.bridge.getCurrentScreen().routeMessage(new Message(25, texture))) {
                        texture.dispose();
                    }
                }
            }
        };
        timer.tag = DiscDjHelper.getBackgroundBitmap();
        this.bridge.pendingActions.add(timer);
    }

    /**
     * Waits for the text view to be laid out, then reads its size ratio once and draws it into a
     * bitmap once.
     */
    ViewTreeObserver.OnGlobalLayoutListener labelPrimaryListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (AndroidLauncher.this.flagFirst) {
                // Before layout the view has zero size. Returning keeps the flag set so a later layout
                // pass retries, and it skips the bitmap step as well.
                if (AndroidLauncher.this.labelPrimary.getWidth() < 1 || AndroidLauncher.this.labelPrimary.getHeight() < 1) {
                    return;
                }
                DiscDjHelper.textSizeRatio = AndroidLauncher.this.labelPrimary.getTextSize() / AndroidLauncher.this.labelPrimary.getHeight();
                AndroidLauncher.this.flagFirst = false;
            }
            if (AndroidLauncher.this.flagThird && AndroidLauncher.this.labelPrimary.getWidth() >= 1 && AndroidLauncher.this.labelPrimary.getHeight() >= 1) {
                int width = AndroidLauncher.this.labelPrimary.getWidth();
                // Width is capped at 2048 pixels, so anything past that edge is cut off.
                Bitmap bitmap = Bitmap.createBitmap(width > 2048 ? 2048 : width, AndroidLauncher.this.labelPrimary.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                AndroidLauncher.this.labelPrimary.draw(canvas);
                // the bitmap is turned into a texture later, on the render thread
                TimerQueue.Timer timer = new TitleTexture(23);
                timer.tag = bitmap;
                AndroidLauncher.this.bridge.pendingActions.add(timer);
                AndroidLauncher.this.flagThird = false;
            }
        }
    };

    /** A title's bitmap (its tag), made a texture on the render thread: message 23 for deck A, 24 for deck B */
    class TitleTexture extends TimerQueue.Timer {
        final int message;

        TitleTexture(int message) {
            this.message = message;
        }

        /**
         * Builds a texture from the measured-text bitmap and hands it to the game as the title's message.
         */
        @Override
        public void run() {
            Bitmap bitmap = (Bitmap)this.tag;
            // A recycled bitmap has no pixels to upload, so in that case the timer does nothing.
            if (bitmap != null && !bitmap.isRecycled()) {
                // Keeps the bitmap's aspect ratio at the launcher's texture height; e.g. 400x100 at
                // height 64 gives width 256.
                int width = (int)(AndroidLauncher.this.adTextureHeight * bitmap.getWidth() / bitmap.getHeight());
                Texture texture = new Texture(width, (int)AndroidLauncher.this.adTextureHeight, Pixmap.Format.RGBA8888);
                GLES20.glBindTexture(3553, texture.getTextureObjectHandle());
                GLES20.glTexParameterf(3553, 10241, 9729.0f);
                GLES20.glTexParameterf(3553, 10240, 9729.0f);
                GLUtils.texImage2D(3553, 0, bitmap, 0);
                GLES20.glBindTexture(3553, 0);
                // The pixels now live in the texture, so the bitmap can be freed.
                bitmap.recycle();
                // the texture is released if nobody takes it
                if (!AndroidLauncher.this.bridge.getCurrentScreen().routeMessage(new Message(this.message, texture))) {
                    texture.dispose();
                }
            }
        }
    }

    /**
     * Deck B's title, as labelPrimaryListener draws deck A's: once laid out with a new text, it is
     * drawn into a bitmap, which becomes a texture on the render thread, handed to the game as
     * message 24.
     */
    ViewTreeObserver.OnGlobalLayoutListener labelSecondaryListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (AndroidLauncher.this.flagFourth && AndroidLauncher.this.labelSecondary.getWidth() >= 1 && AndroidLauncher.this.labelSecondary.getHeight() >= 1) {
                int width = AndroidLauncher.this.labelSecondary.getWidth();
                Bitmap bitmap = Bitmap.createBitmap(width > 2048 ? 2048 : width, AndroidLauncher.this.labelSecondary.getHeight(), Bitmap.Config.ARGB_8888);
                AndroidLauncher.this.labelSecondary.draw(new Canvas(bitmap));
                TimerQueue.Timer timer = new TitleTexture(24);
                timer.tag = bitmap;
                AndroidLauncher.this.bridge.pendingActions.add(timer);
                AndroidLauncher.this.flagFourth = false;
            }
        }
    };

    /**
     * 1 selects deck A; any other value selects deck B.
     */
    private void updateDeck(int i) {
        if (i == 1) {
            // The list is refreshed only while it is shown and its adapter exists.
            if (this.adContainer2 != null && this.adContainer2.getVisibility() == 0 && this.leftAdapter != null) {
                this.leftAdapter.notifyDataSetChanged();
            }
            try {
                BaseScreen c = this.bridge.getCurrentScreen();
                c.handleMessage(10, Double.valueOf(DiscDjHelper.player.deckA.player.getDuration()));
                enqueue(new Message(41, DiscDjHelper.player.deckA.eqBands));
                c.handleMessage(65, Double.valueOf(DiscDjHelper.player.deckA.player.speed));
                sendPlaybackSetting(0);
                c.handleMessage(92, Boolean.valueOf(DiscDjPlayer.audioEngine.leftDeck.deckJni.isKeyLocked()));
                // The array holds pairs of control id and value: 1 filter, 9 gain, 11 amount for
                // deck A; the amount is divided by 100, so 50 becomes 0.5.
                c.handleMessage(25, new Object[]{Integer.valueOf(1), Float.valueOf((float) DiscDjHelper.player.deckA.player.deckJni.getLowHighPassPercent()), Integer.valueOf(9),
                        Float.valueOf(DiscDjHelper.player.deckA.player.deckJni.getGain()), Integer.valueOf(11), Float.valueOf(DiscDjHelper.player.deckA.player.deckJni.getPitchShift() / 100.0f)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            pushDeckStats(1);
            try {
                String str = DiscDjHelper.player.deckA.title + " (" + DiscDjHelper.player.deckA.artist + " - " + DiscDjHelper.player.deckA.album + ")";
                // Text size scales the fixed height by real over virtual screen height, e.g. 90 *
                // 1080 / 720 = 135, and is then multiplied by DiscDjHelper.textScale.
                this.scaleFactor = (this.adTextureHeight * Gdx.graphics.getHeight()) / this.bridge.virtualHeight;
                this.labelPrimary.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleFactor * DiscDjHelper.textScale);
                DiscDjHelper.setTextEllipsis(this.labelPrimary, this.boldText);
                this.labelPrimary.setTextColor(Color.WHITE);
                this.flagThird = true;
                this.labelPrimary.setText(str);
                if (DiscDjHelper.player.deckA.artwork != null) {
                    TimerQueue.Timer timer = new TimerQueue.Timer() {
                        @Override
                        public void run() {
                            Bitmap bitmap = (Bitmap) this.tag;
                            if (bitmap != null && !bitmap.isRecycled()) {
                                Texture texture = new Texture(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);
                                GLES20.glBindTexture(3553, texture.getTextureObjectHandle());
                                GLES20.glTexParameterf(3553, 10241, 9729.0f);
                                GLES20.glTexParameterf(3553, 10240, 9729.0f);
                                GLUtils.texImage2D(3553, 0, bitmap, 0);
                                GLES20.glBindTexture(3553, 0);
                                if (!AndroidLauncher.this.bridge.getCurrentScreen().routeMessage(new Message(26, texture))) {
                                    texture.dispose();
                                }
                            }
                        }
                    };
                    timer.tag = DiscDjHelper.player.deckA.artwork;
                    this.bridge.pendingActions.add(timer);
                    return;
                }
                // Without artwork a null texture message is queued in its place.
                enqueue(new Message(26, null));
                return;
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }
        if (this.adContainer2 != null && this.adContainer2.getVisibility() == 0 && this.rightAdapter != null) {
            this.rightAdapter.notifyDataSetChanged();
        }
        try {
            BaseScreen c2 = this.bridge.getCurrentScreen();
            c2.handleMessage(11, Double.valueOf(DiscDjHelper.player.deckB.player.getDuration()));
            enqueue(new Message(42, DiscDjHelper.player.deckB.eqBands));
            c2.handleMessage(66, Double.valueOf(DiscDjHelper.player.deckB.player.speed));
            sendPlaybackSetting(1);
            c2.handleMessage(93, Boolean.valueOf(DiscDjPlayer.audioEngine.rightDeck.deckJni.isKeyLocked()));
            // Ids 2, 10 and 12 carry filter, gain and amount for deck B, with the same division by
            // 100.
            c2.handleMessage(25, new Object[]{Integer.valueOf(2), Float.valueOf((float) DiscDjHelper.player.deckB.player.deckJni.getLowHighPassPercent()), Integer.valueOf(10),
                    Float.valueOf(DiscDjHelper.player.deckB.player.deckJni.getGain()), Integer.valueOf(12), Float.valueOf(DiscDjHelper.player.deckB.player.deckJni.getPitchShift() / 100.0f)});
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        pushDeckStats(2);
        try {
            String str2 = DiscDjHelper.player.deckB.title + " (" + DiscDjHelper.player.deckB.artist + " - " + DiscDjHelper.player.deckB.album + ")";
            this.scaleFactor = (this.adTextureHeight * Gdx.graphics.getHeight()) / this.bridge.virtualHeight;
            this.labelSecondary.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleFactor * DiscDjHelper.textScale);
            DiscDjHelper.setTextEllipsis(this.labelSecondary, this.boldText);
            this.labelSecondary.setTextColor(Color.WHITE);
            this.flagFourth = true;
            this.labelSecondary.setText(str2);
            if (DiscDjHelper.player.deckB.artwork != null) {
                TimerQueue.Timer timer2 = new TimerQueue.Timer() {
                    @Override
                    public void run() {
                        Bitmap bitmap = (Bitmap) this.tag;
                        if (bitmap != null && !bitmap.isRecycled()) {
                            Texture texture = new Texture(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);
                            GLES20.glBindTexture(3553, texture.getTextureObjectHandle());
                            GLES20.glTexParameterf(3553, 10241, 9729.0f);
                            GLES20.glTexParameterf(3553, 10240, 9729.0f);
                            GLUtils.texImage2D(3553, 0, bitmap, 0);
                            GLES20.glBindTexture(3553, 0);
                            if (!AndroidLauncher.this.bridge.getCurrentScreen().routeMessage(new Message(27, texture))) {
                                texture.dispose();
                            }
                        }
                    }
                };
                timer2.tag = DiscDjHelper.player.deckB.artwork;
                this.bridge.pendingActions.add(timer2);
                return;
            }
            enqueue(new Message(27, null));
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    private void pushDeckStats(int i) {
        // 1 selects deck A; any other value selects deck B.
        if (i == 1) {
            try {
                this.bridge.getCurrentScreen().handleMessage(41, new Object[]{Boolean.valueOf(DiscDjHelper.player.deckA.player.isLooping()), Boolean.valueOf(this.loopInSetA),
                        Double.valueOf(DiscDjHelper.player.deckA.player.loopInBeats), Double.valueOf(DiscDjHelper.player.deckA.player.loopOutBeats)});
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            this.bridge.getCurrentScreen().handleMessage(42, new Object[]{Boolean.valueOf(DiscDjHelper.player.deckB.player.isLooping()), Boolean.valueOf(this.loopInSetB),
                    Double.valueOf(DiscDjHelper.player.deckB.player.loopInBeats), Double.valueOf(DiscDjHelper.player.deckB.player.loopOutBeats)});
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        if (this.active) {
            adsDisabled = false;
            try {
                // Guarded because the receiver is registered only when onResume ran with active
                // set.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.commandReceiver);
            } catch (Exception e) {
            }
            try {
                if (DiscDjPlayer.audioEngine.isRecording()) {
                    DiscDjPlayer.audioEngine.stopRecording();
                    setRecordingState(false);
                }
            } catch (Exception e2) {
            }
            // Drops every pending callback, including postAction, so the animation loop stops
            // until onResume posts it again.
            this.uiHandler.removeCallbacksAndMessages(null);
            try {
                if (DiscDjHelper.player.deckA.player.isLooping()) {
                    DiscDjHelper.player.deckA.player.setLooping(false);
                }
                if (DiscDjHelper.player.deckB.player.isLooping()) {
                    DiscDjHelper.player.deckB.player.setLooping(false);
                }
            } catch (Exception e3) {
            }
            if (this.bannerAd != null) {
                this.bannerAd.pause();
            }
            if (this.adView != null && !this.adPaused) {
                this.adView.pause();
            }
            this.bannerPaused = true;
            if (isFinishing()) {
                boolean z = false;
                try {
                    if (DiscDjHelper.player.deckA.player.isPlaying() || DiscDjHelper.player.deckB.player.isPlaying()) {
                        z = true;
                    }
                } catch (Exception e4) {
                }
                // The interstitial is tried only when neither deck is playing; if the check
                // throws, both count as stopped.
                if (!z) {
                    tryShowInterstitial(false, false);
                }
                try {
                    SharedPreferences.Editor edit = DiscDjHelper.prefs.edit();
                    boolean z2 = false;
                    Object drive = this.bridge.getCurrentScreen().transformMessage(59, null);
                    if (drive != null) {
                        z2 = true;
                        edit.putString("drv", (String) drive);
                    }
                    if (this.contentLayout2 != null) {
                        int scrollY = this.scrollView.getScrollY();
                        if (scrollY == scrollY && scrollY > -1) {
                            z2 = true;
                            edit.putInt("msy", scrollY);
                        }
                    }
                    // Preferences are committed only when something was written; commit writes
                    // before returning.
                    if (z2) {
                        edit.commit();
                    }
                } catch (Exception e5) {
                }
                // Reset so the next launch starts as a fresh one.
                launchInProgress = true;
            }
            try {
                // The start action is sent unless a sleep timer is running; a failing check sends
                // nothing.
                if (DiscDjHelper.player.trackAnalyser == null || !DiscDjHelper.player.trackAnalyser.isFinished()) {
                    DiscDjHelper.Actions.sendAction(DiscDjHelper.Actions.ONLY_START);
                }
            } catch (Exception e6) {
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed only when active is set; trackCache is cleared after the
        // platform teardown.
        if (this.active && this.bannerAd != null) {
            this.bannerAd.destroy();
        }
        launchInProgress = true;
        super.onDestroy();
        DiscDjHelper.trackCache.recycleAll();
        if (this.eventBus != null) {
            this.eventBus.dispose();
        }
        System.out.println("SAI BABA");
    }

	
	Bitmap logoBitmap;
	
	@Override
	public Object dispatchEvent(int id, Object data) {

		switch (id) {
		
		// current track of deck 1
		case 1:
			try {
				data = DiscDjHelper.player.deckA.player.isPlaying();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			break;
			
		// current track of deck 2
		case 2:
			try {
				data = DiscDjHelper.player.deckB.player.isPlaying();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			break;
			
		// equalizer state of both decks
		case 30:
			try {
				double[] eqVals1 = new double[10];
				double[] eqVals2 = new double[10];
				for (int i = 0; i < 10; i++) {
					eqVals1[i] = DiscDjHelper.player.deckA.player.deckJni.getEqualizer10BandGain(i);
					eqVals2[i] = DiscDjHelper.player.deckB.player.deckJni.getEqualizer10BandGain(i);
				}
				// Layout: deck A and B equalizer on-flags, band count (10), band range in dB (-12
				// to 12), the two band arrays, the two deck gains, then two preset names. If any
				// read throws, the caller gets its input back.
				data = new Object[]{DiscDjHelper.player.deckA.player.deckJni.isEqualizer10BandEnabled(),
						DiscDjHelper.player.deckB.player.deckJni.isEqualizer10BandEnabled(),
						10, -12.0, 12.0,
						eqVals1, eqVals2, DiscDjHelper.player.deckA.player.volume, DiscDjHelper.player.deckB.player.volume,
						DiscDjHelper.reverbPresetNames[0], DiscDjHelper.reverbPresetNames[0]};
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 45:
			try {
				// Only while deck A is loaded: position, playing flag and amplitude. Otherwise the
				// input passes through, and errors are swallowed.
				if(DiscDjHelper.player.deckA.loaded) {
					data = new Object[]{
							DiscDjHelper.player.deckA.player.getSamplePosition(),
							DiscDjHelper.player.deckA.player.isPlaying(),
							DiscDjPlayer.audioEngine.getAmplitudeDeck1()
					};
				}
			}
			catch(Exception e) {
			}
			break;
			
		case 46:
			try {
				if(DiscDjHelper.player.deckB.loaded) {
					data = new Object[]{
							DiscDjHelper.player.deckB.player.getSamplePosition(),
							DiscDjHelper.player.deckB.player.isPlaying(),
							DiscDjPlayer.audioEngine.getAmplitudeDeck2()
					};
				}
			}
			catch(Exception e) {
			}
			break;
			
		case 60:
			
			data = active;
			
			break;
		
		// sampler addon: forward the command if installed, else offer the download
		case 83:
			// Returns 2 once the command is forwarded. Returns 0 if forwarding fails, including
			// when data is not an Integer.
			if(DiscDjHelper.isPackageInstalled("com.gameg.samplerdd")) {
				try {
					DiscDjPlayer.audioEngine.mixer.load();
					DiscDjHelper.sendDeckCommand((Integer)data);
					data = 2;
				}
				catch(Exception e) {
					data = 0;
				}
				break;
			}
					
			// The dialog is posted through uiHandler, so this call returns 0 at once without
			// waiting for the user's choice.
			uiHandler.post(new Runnable() {
				 @Override
				 public void run () {
		                new AlertDialog.Builder(AndroidLauncher.instance)
		                    .setTitle("Sampler for DiscDj - Free Download")
		                    .setMessage("Download the FREE DiscDj Sampler addon from Playstore")
		                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) { 
		                            // If no app takes the market link, startActivity throws and
		                            // the https store page is opened instead.
		                            try {
		                                Intent viewIntent = 
		                                        new Intent("android.intent.action.VIEW",
		                                               Uri.parse("market://details?id="));
		                                AndroidLauncher.this.startActivity(viewIntent);
		                            } catch(Exception e) {
		                                Intent viewIntent = 
		                                        new Intent("android.intent.action.VIEW",
		                                               Uri.parse("https://play.google.com/store/apps/details?id="));
		                                AndroidLauncher.this.startActivity(viewIntent);
		                            }
		                        }
		                    })
		                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                        }
		                    })
		                    .show();
				 	}
		     	}
		     );
			data = 0;
			break;
			
		default:
			break;
		}
		
		return data;
	}

	/** Handles a command sent by the UI; returns false when it failed or changed nothing. */
	@Override
	public boolean consumeEvent(int type, Object data) {
		// Each case casts data to exact boxed types: Double for deck volume, speed, positions and
		// filter ranges, Float for gains, balance, levels and equalizer values, Integer for
		// levels, keys and modes, and Boolean for flags. A wrong type, a short array, a null or an
		// out-of-range key throws. The exception is printed, the case breaks, and the event
		// returns false, as unknown types do. Most cases return true even when the deck is not
		// loaded and nothing happened. Only events 15 and 20 return false for an unchanged loop.
		switch (type) {
			case 3:
				try {
					if(DiscDjHelper.player.deckA.player.isPlaying()) DiscDjHelper.player.deckA.player.pause();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					if(DiscDjHelper.player.deckB.player.isPlaying()) DiscDjHelper.player.deckB.player.pause();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					if(!DiscDjHelper.player.deckA.player.isPlaying()) DiscDjHelper.player.deckA.player.play();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				try {
					if(!DiscDjHelper.player.deckB.player.isPlaying()) DiscDjHelper.player.deckB.player.play();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 7:
				try {
					Object[] value = (Object[]) data;
					if((Boolean)value[1]) {
						// The second argument is always the negation of value[1].
						DiscDjHelper.player.deckA.player.setTempo((Double)value[0], false);
					} else {
						DiscDjHelper.player.deckA.player.setTempo((Double)value[0], true);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 8:
				try {
					Object[] value = (Object[]) data;
					if((Boolean)value[1]) {
						DiscDjHelper.player.deckB.player.setTempo((Double)value[0], false);
					} else {
						DiscDjHelper.player.deckB.player.setTempo((Double)value[0], true);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 9:
				try {
					Object[] value = (Object[]) data;
					DiscDjHelper.player.balance = (Float)value[0];
					DiscDjHelper.player.cancelFade();
					if((Boolean)value[1]) {
						// value[1] decides whether the new balance is also stored under "db".
						// commit() writes synchronously on the calling thread.
						SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
						editor.putFloat("db", DiscDjHelper.player.balance);
						editor.commit();
					}
					DiscDjHelper.player.applyVolumes();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 13:
				try {
					Object[] value = (Object[]) data;
					DiscDjHelper.player.deckA.player.volume = (Float)value[0];
					// When prefs is null, only saving is skipped; the gain is still applied.
					if((Boolean)value[1] && DiscDjHelper.prefs != null) {
						SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
						editor.putFloat("v1", DiscDjHelper.player.deckA.player.volume);
						editor.commit();
					}
					DiscDjHelper.player.applyVolumes();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 14:
				try {
					Object[] value = (Object[]) data;
					DiscDjHelper.player.deckB.player.volume = (Float)value[0];
					if((Boolean)value[1]) {
						SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
						editor.putFloat("v2", DiscDjHelper.player.deckB.player.volume);
						editor.commit();
					}
					DiscDjHelper.player.applyVolumes();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 15:
				try {
					Object[] value = (Object[]) data;
					DiscDjHelper.deck1Level = (Integer)value[0];
					if((Boolean)value[1]) {
						SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
						editor.putInt("l1", DiscDjHelper.deck1Level);
						editor.commit();
					}
					if(DiscDjHelper.player.deckA.player.isLooping()) {
						double step = Theme.scaleSteps[DiscDjHelper.deck1Level] * DiscDjHelper.player.deckA.player.getBeatPeriod();
						// Both lengths are compared as float, so tiny double rounding differences
						// still count as equal. When they are equal nothing changes and the event
						// returns false. Example: a level step of 4 times a seekStep of 0.5 gives
						// 2.0, which equals a loop from 30.0 to 32.0.
						if((float)step != (float)(DiscDjHelper.player.deckA.player.loopOutBeats - DiscDjHelper.player.deckA.player.loopInBeats)) {
							DiscDjHelper.player.deckA.player.loopOutBeats = DiscDjHelper.player.deckA.player.loopInBeats + step;
							DiscDjHelper.player.deckA.player.setLooping(true);
							pushDeckStats(1);
						} else {
							loopInSetA = false;
							return false;
						}
					} else {
						// When not looping, a fresh loop of the chosen level's length starts at
						// the play position.
						double step = Theme.scaleSteps[DiscDjHelper.deck1Level];
						double seekStep = step * DiscDjHelper.player.deckA.player.getBeatPeriod();
						// While playing, the loop starts at endPosition(); when stopped, it starts
						// at startPosition(). Every captured position in this method follows the
						// same rule.
						DiscDjHelper.player.deckA.player.loopInBeats = DiscDjHelper.player.deckA.player.isPlaying() ?
								DiscDjHelper.player.deckA.player.getNearestBeat() : DiscDjHelper.player.deckA.player.getSamplePosition();
						DiscDjHelper.player.deckA.player.loopOutBeats = (DiscDjHelper.player.deckA.player.loopInBeats + seekStep);
						DiscDjHelper.player.deckA.player.setLooping(true);
						pushDeckStats(1);
					}
					loopInSetA = false;
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 16:
				try {
					if(DiscDjHelper.player.deckA.player.isLooping()) {
						DiscDjHelper.player.deckA.player.setLooping(false);
						pushDeckStats(1);
						return true;
					} else if(DiscDjHelper.player.deckA.loaded) {
						// A loopEnd of 0 or at or past the track end counts as no previous loop,
						// so a new loop of the current level's length is built from the play
						// position. Otherwise the previous loop is switched back on unchanged.
						if(DiscDjHelper.player.deckA.player.loopOutBeats > 0d && DiscDjHelper.player.deckA.player.loopOutBeats < DiscDjHelper.player.deckA.player.getDuration()) {
							DiscDjHelper.player.deckA.player.setLooping(true);
							pushDeckStats(1);
						} else {
							double step = Theme.scaleSteps[DiscDjHelper.deck1Level];
							double seekStep = step * DiscDjHelper.player.deckA.player.getBeatPeriod();
							DiscDjHelper.player.deckA.player.loopInBeats = DiscDjHelper.player.deckA.player.isPlaying() ?
									DiscDjHelper.player.deckA.player.getNearestBeat() : DiscDjHelper.player.deckA.player.getSamplePosition();
							DiscDjHelper.player.deckA.player.loopOutBeats = (DiscDjHelper.player.deckA.player.loopInBeats + seekStep);
							DiscDjHelper.player.deckA.player.setLooping(true);
							pushDeckStats(1);
						}
					}
					loopInSetA = false;
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 17:
				try {
					if(DiscDjHelper.player.deckA.loaded) {
						loopInSetA = true;
						// A new loop starts here: the loop playing ends, the deck plays on.
						DiscDjHelper.player.deckA.player.loopInBeats = DiscDjHelper.player.deckA.player.isPlaying() ?
								DiscDjHelper.player.deckA.player.getNearestBeat() : DiscDjHelper.player.deckA.player.getSamplePosition();
						DiscDjHelper.player.deckA.player.setLooping(false);
						pushDeckStats(1);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 18:
				try {
					if(loopInSetA) {
						loopInSetA = false;
						double end = DiscDjHelper.player.deckA.player.isPlaying() ?
								DiscDjHelper.player.deckA.player.getNearestBeat() : DiscDjHelper.player.deckA.player.getSamplePosition();
						// An end equal to the start is pushed one seekStep further, so the loop
						// never has zero length. An end before the start leaves looping off, with
						// the flag already cleared.
						if(end == DiscDjHelper.player.deckA.player.loopInBeats)
							end += DiscDjHelper.player.deckA.player.getBeatPeriod();
						if(end > DiscDjHelper.player.deckA.player.loopInBeats) {
							DiscDjHelper.player.deckA.player.loopOutBeats = end;
							DiscDjHelper.player.deckA.player.setLooping(true);
							pushDeckStats(1);
						}
					} else {
						// With no loop start pending, this event acts as the loop toggle of event
						// 16.
						consumeEvent(16, null);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 19:
				try {
					if(DiscDjHelper.player.deckA.loaded) {
						Object[] value = (Object[]) data;
						int action = (Integer)value[0];
						double step = (Double)value[1];
						if(DiscDjHelper.player.deckA.player.isLooping()) {
							double start = 0;
							double end = 0;
							// Action 0 shifts the whole loop by step. Action 1 moves both edges
							// toward each other by step, so a positive step narrows the loop: 10
							// to 14 with step 1 gives 11 to 13. Action 2 moves only the end. Any
							// other action leaves start and end at 0, and the clamps below turn
							// that into a 0.046875-long loop at the track start.
							switch(action) {
								case 0:
									start = DiscDjHelper.player.deckA.player.loopInBeats + step;
									end = DiscDjHelper.player.deckA.player.loopOutBeats - DiscDjHelper.player.deckA.player.loopInBeats + start;
									break;
								case 1:
									start = DiscDjHelper.player.deckA.player.loopInBeats + step;
									end = DiscDjHelper.player.deckA.player.loopOutBeats - step;
									break;
								case 2:
									start = DiscDjHelper.player.deckA.player.loopInBeats;
									end = DiscDjHelper.player.deckA.player.loopOutBeats + step;
									break;
							}
							if(start < 0) start = 0;
							// A loop shorter than 0.046875 is widened from its start. Example:
							// 10.0 to 10.02 becomes 10.0 to 10.046875.
							if(end - start < 0.046875)
								end = start + 0.046875;
							if(end > DiscDjHelper.player.deckA.player.getDuration()) {
								end = DiscDjHelper.player.deckA.player.getDuration();
								// When the end is clamped to the track length, start is moved back
								// by the loop's old length, so the loop keeps its size and ends at
								// the track end. Example: track 120, loop 118 to 119.5, action 0
								// with step 1 gives 119 to 120.5, which becomes 118.5 to 120.
								start = end - (DiscDjHelper.player.deckA.player.loopOutBeats - DiscDjHelper.player.deckA.player.loopInBeats);
							}
							DiscDjHelper.player.deckA.player.loopInBeats = start;
							DiscDjHelper.player.deckA.player.loopOutBeats = end;
							DiscDjHelper.player.deckA.player.setLooping(true);
							pushDeckStats(1);
						}
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 20:
				try {
					Object[] value = (Object[]) data;
					DiscDjHelper.deck2Level = (Integer)value[0];
					if((Boolean)value[1]) {
						SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
						editor.putInt("l2", DiscDjHelper.deck2Level);
						editor.commit();
					}
					if(DiscDjHelper.player.deckB.player.isLooping()) {
						double step = Theme.scaleSteps[DiscDjHelper.deck2Level] * DiscDjHelper.player.deckB.player.getBeatPeriod();
						if((float)step != (float)(DiscDjHelper.player.deckB.player.loopOutBeats - DiscDjHelper.player.deckB.player.loopInBeats)) {
							DiscDjHelper.player.deckB.player.loopOutBeats = DiscDjHelper.player.deckB.player.loopInBeats + step;
							DiscDjHelper.player.deckB.player.setLooping(true);
							pushDeckStats(2);
						} else {
							loopInSetB = false;
							return false;
						}
					} else {
						double step = Theme.scaleSteps[DiscDjHelper.deck2Level];
						double seekStep = step * DiscDjHelper.player.deckB.player.getBeatPeriod();
						DiscDjHelper.player.deckB.player.loopInBeats = DiscDjHelper.player.deckB.player.isPlaying() ?
								DiscDjHelper.player.deckB.player.getNearestBeat() : DiscDjHelper.player.deckB.player.getSamplePosition();
						DiscDjHelper.player.deckB.player.loopOutBeats = (DiscDjHelper.player.deckB.player.loopInBeats + seekStep);
						DiscDjHelper.player.deckB.player.setLooping(true);
						pushDeckStats(2);
					}
					loopInSetB = false;
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 21:
				try {
					if(DiscDjHelper.player.deckB.player.isLooping()) {
						DiscDjHelper.player.deckB.player.setLooping(false);
						pushDeckStats(2);
						return true;
					} else if(DiscDjHelper.player.deckB.loaded) {
						if(DiscDjHelper.player.deckB.player.loopOutBeats > 0d && DiscDjHelper.player.deckB.player.loopOutBeats < DiscDjHelper.player.deckB.player.getDuration()) {
							DiscDjHelper.player.deckB.player.setLooping(true);
							pushDeckStats(2);
						} else {
							double step = Theme.scaleSteps[DiscDjHelper.deck2Level];
							double seekStep = step * DiscDjHelper.player.deckB.player.getBeatPeriod();
							DiscDjHelper.player.deckB.player.loopInBeats = DiscDjHelper.player.deckB.player.isPlaying() ?
									DiscDjHelper.player.deckB.player.getNearestBeat() : DiscDjHelper.player.deckB.player.getSamplePosition();
							DiscDjHelper.player.deckB.player.loopOutBeats = (DiscDjHelper.player.deckB.player.loopInBeats + seekStep);
							DiscDjHelper.player.deckB.player.setLooping(true);
							pushDeckStats(2);
						}
					}
					loopInSetB = false;
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 22:
				try {
					if(DiscDjHelper.player.deckB.loaded) {
						loopInSetB = true;
						DiscDjHelper.player.deckB.player.loopInBeats = DiscDjHelper.player.deckB.player.isPlaying() ?
								DiscDjHelper.player.deckB.player.getNearestBeat() : DiscDjHelper.player.deckB.player.getSamplePosition();
						DiscDjHelper.player.deckB.player.setLooping(false);
						pushDeckStats(2);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 23:
				try {
					if(loopInSetB) {
						loopInSetB = false;
						double end = DiscDjHelper.player.deckB.player.isPlaying() ?
								DiscDjHelper.player.deckB.player.getNearestBeat() : DiscDjHelper.player.deckB.player.getSamplePosition();
						if(end == DiscDjHelper.player.deckB.player.loopInBeats)
							end += DiscDjHelper.player.deckB.player.getBeatPeriod();
						if(end > DiscDjHelper.player.deckB.player.loopInBeats) {
							DiscDjHelper.player.deckB.player.loopOutBeats = end;
							DiscDjHelper.player.deckB.player.setLooping(true);
							pushDeckStats(2);
						}
					} else {
						consumeEvent(21, null);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 24:
				try {
					if(DiscDjHelper.player.deckB.loaded) {
						Object[] value = (Object[]) data;
						int action = (Integer)value[0];
						double step = (Double)value[1];
						if(DiscDjHelper.player.deckB.player.isLooping()) {
							double start = 0;
							double end = 0;
							switch(action) {
								case 0:
									start = DiscDjHelper.player.deckB.player.loopInBeats + step;
									end = DiscDjHelper.player.deckB.player.loopOutBeats - DiscDjHelper.player.deckB.player.loopInBeats + start;
									break;
								case 1:
									start = DiscDjHelper.player.deckB.player.loopInBeats + step;
									end = DiscDjHelper.player.deckB.player.loopOutBeats - step;
									break;
								case 2:
									start = DiscDjHelper.player.deckB.player.loopInBeats;
									end = DiscDjHelper.player.deckB.player.loopOutBeats + step;
									break;
							}
							if(start < 0) start = 0;
							if(end - start < 0.046875)
								end = start + 0.046875;
							if(end > DiscDjHelper.player.deckB.player.getDuration()) {
								end = DiscDjHelper.player.deckB.player.getDuration();
								start = end - (DiscDjHelper.player.deckB.player.loopOutBeats - DiscDjHelper.player.deckB.player.loopInBeats);
							}
							DiscDjHelper.player.deckB.player.loopInBeats = start;
							DiscDjHelper.player.deckB.player.loopOutBeats = end;
							DiscDjHelper.player.deckB.player.setLooping(true);
							pushDeckStats(2);
						}
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 25:
				try {
					Object[] value = (Object[]) data;
					final int action = (Integer)value[0];
					float i = (Float)value[1];
					boolean save = (Boolean)value[2];
					boolean release = false;
					// The editor is always created, but it is committed only when a bass, mid or
					// treble value is saved. Equalizer level, intensity and preset are never
					// persisted here.
					SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
					switch(action) {
						case 1:
							DiscDjHelper.player.deckA.player.deckJni.setLowHighPassPercent((double)i);
							break;
						case 2:
							DiscDjHelper.player.deckB.player.deckJni.setLowHighPassPercent((double)i);
							break;
						case 3:
							DiscDjHelper.player.deckA.setLowGain(i);
							if(save) {
								editor.putFloat("b1", i);
								release = true;
							}
							break;
						case 4:
							DiscDjHelper.player.deckB.setLowGain(i);
							if(save) {
								editor.putFloat("b2", i);
								release = true;
							}
							break;
						case 5:
							DiscDjHelper.player.deckA.setMidGain(i);
							if(save) {
								editor.putFloat("m1", i);
								release = true;
							}
							break;
						case 6:
							DiscDjHelper.player.deckB.setMidGain(i);
							if(save) {
								editor.putFloat("m2", i);
								release = true;
							}
							break;
						case 7:
							DiscDjHelper.player.deckA.setHighGain(i);
							if(save) {
								editor.putFloat("t1", i);
								release = true;
							}
							break;
						case 8:
							DiscDjHelper.player.deckB.setHighGain(i);
							if(save) {
								editor.putFloat("t2", i);
								release = true;
							}
							break;
						case 9:
							DiscDjHelper.player.deckA.player.deckJni.setGain(i);
							break;
						case 10:
							DiscDjHelper.player.deckB.player.deckJni.setGain(i);
							break;
						case 11:
							// The preset index is the value times 100, rounded. Example: 0.07
							// gives preset 7.
							DiscDjHelper.player.deckA.player.deckJni.setPitchShift(Math.round(100 * i));
							break;
						case 12:
							DiscDjHelper.player.deckB.player.deckJni.setPitchShift(Math.round(100 * i));
							break;
					}
					if(release) editor.commit();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 29:
				try {
					Object[] value = (Object[]) data;
					float volume = (Float)value[0];
					AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
					int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					// The value is a fraction of the device's music volume range. Example: 0.5
					// with a maximum of 15 rounds to 8. When the rounded value already matches the
					// current volume, nothing is set.
					int toSet = Math.round(volume * max);
					if(toSet != vol) {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, toSet, 0);
						// If the silent set did not take effect, it is repeated with FLAG_SHOW_UI,
						// so the system volume panel appears.
						if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != toSet)
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, toSet, AudioManager.FLAG_SHOW_UI);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 31:
				try {
					Object[] value = (Object[]) data;
					double position = (Double)value[0];
					int key = (Integer)value[1];
					DiscDjHelper.player.deckA.setBandGain(key, position);
					if((Boolean)value[2] && DiscDjHelper.prefs != null) {
						SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
						editor.putFloat("e1b" + key, (float) position);
						editor.commit();
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 32:
				try {
					Object[] value = (Object[]) data;
					double position = (Double)value[0];
					int key = (Integer)value[1];
					DiscDjHelper.player.deckB.setBandGain(key, position);
					if((Boolean)value[2] && DiscDjHelper.prefs != null) {
						SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
						editor.putFloat("e2b" + key, (float) position);
						editor.commit();
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 33:
				try {
					boolean help = (Boolean)data;
					DiscDjHelper.player.deckA.player.deckJni.setEqualizer10BandEnabled(help);
					if(DiscDjHelper.prefs != null) {
						SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
						editor.putBoolean("e1", help);
						editor.commit();
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 34:
				try {
					boolean help = (Boolean)data;
					DiscDjHelper.player.deckB.player.deckJni.setEqualizer10BandEnabled(help);
					if(DiscDjHelper.prefs != null) {
						SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
						editor.putBoolean("e2", help);
						editor.commit();
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 39:
				try {
					Object[] value = (Object[]) data;
					// key indexes the deck's cues array directly; a key outside it throws and the
					// event returns false.
					int key = (Integer)value[0];
					int mode = (Integer)value[1];
					switch(mode) {
						case 0:
							// In mode 0, an empty slot stores the current loop range, or the
							// current position when not looping. A set slot is jumped to: a
							// looping cue becomes the active loop, and a plain cue ends any loop
							// and seeks to its start. Either way, the slot is selected afterwards.
							if(!DiscDjHelper.player.deckA.eqBands[key].isValid()) {
								if(DiscDjHelper.player.deckA.player.isLooping()) {
									DiscDjHelper.player.deckA.eqBands[key].setPair(DiscDjHelper.player.deckA.player.loopInBeats, DiscDjHelper.player.deckA.player.loopOutBeats);
								} else
									DiscDjHelper.player.deckA.eqBands[key].setPrimary(DiscDjHelper.player.deckA.player.isPlaying() ?
											DiscDjHelper.player.deckA.player.getNearestBeat() : DiscDjHelper.player.deckA.player.getSamplePosition());
								DiscDjHelper.player.deckA.saveCues();
							} else {
								// Deck A jumps only when the cue's end lies within the track. A
								// cue ending past it is still selected.
								if(DiscDjHelper.player.deckA.eqBands[key].secondary <= DiscDjHelper.player.deckA.player.getDuration()) {
									if(DiscDjHelper.player.deckA.eqBands[key].paired) {
										DiscDjHelper.player.deckA.player.loopInBeats = DiscDjHelper.player.deckA.eqBands[key].primary;
										DiscDjHelper.player.deckA.player.loopOutBeats = DiscDjHelper.player.deckA.eqBands[key].secondary;
										DiscDjHelper.player.deckA.player.setLooping(true);
										pushDeckStats(1);
									} else {
										if (DiscDjHelper.player.deckA.player.isLooping()) {
											DiscDjHelper.player.deckA.player.setLooping(false);
											pushDeckStats(1);
										}
										DiscDjHelper.player.deckA.player.seekTo(DiscDjHelper.player.deckA.eqBands[key].primary);
									}
								}
							}
							DiscDjHelper.player.deckA.selectBand(key);
							break;
						case 1:
							// Mode 1 overwrites the slot whether or not it was set.
							if(DiscDjHelper.player.deckA.player.isLooping()) {
								DiscDjHelper.player.deckA.eqBands[key].setPair(DiscDjHelper.player.deckA.player.loopInBeats, DiscDjHelper.player.deckA.player.loopOutBeats);
							} else
								DiscDjHelper.player.deckA.eqBands[key].setPrimary(DiscDjHelper.player.deckA.player.isPlaying() ?
										DiscDjHelper.player.deckA.player.getNearestBeat() : DiscDjHelper.player.deckA.player.getSamplePosition());
							DiscDjHelper.player.deckA.saveCues();
							DiscDjHelper.player.deckA.selectBand(key);
							break;
						case 2:
							// Mode 2 clears the slot by setting its start to -1. It then selects
							// the highest-numbered slot still set, or slot 0 if none is.
							DiscDjHelper.player.deckA.eqBands[key].setPrimary(-1);
							DiscDjHelper.player.deckA.saveCues();
							boolean deal = false;
							for(int i = DiscDjHelper.player.deckA.eqBands.length - 1; i >= 0; i--) {
								if(DiscDjHelper.player.deckA.eqBands[i].isValid()) {
									deal = true;
									DiscDjHelper.player.deckA.selectBand(i);
									break;
								}
							}
							if(!deal) DiscDjHelper.player.deckA.selectBand(0);
							break;
					}
					// After any mode, the UI receives deck A's full cue array as message 41.
					enqueue(new Message(41, DiscDjHelper.player.deckA.eqBands));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 40:
				try {
					Object[] value = (Object[]) data;
					int key = (Integer)value[0];
					int mode = (Integer)value[1];
					switch(mode) {
						case 0:
							if(!DiscDjHelper.player.deckB.eqBands[key].isValid()) {
								if(DiscDjHelper.player.deckB.player.isLooping()) {
									DiscDjHelper.player.deckB.eqBands[key].setPair(DiscDjHelper.player.deckB.player.loopInBeats, DiscDjHelper.player.deckB.player.loopOutBeats);
								} else
									DiscDjHelper.player.deckB.eqBands[key].setPrimary(DiscDjHelper.player.deckB.player.isPlaying() ?
											DiscDjHelper.player.deckB.player.getNearestBeat() : DiscDjHelper.player.deckB.player.getSamplePosition());
								DiscDjHelper.player.deckB.saveCues();
							} else {
								// Deck B jumps only when the cue's start lies before the track
								// length.
								if(DiscDjHelper.player.deckB.eqBands[key].primary < DiscDjHelper.player.deckB.player.getDuration()) {
									if(DiscDjHelper.player.deckB.eqBands[key].paired) {
										DiscDjHelper.player.deckB.player.loopInBeats = DiscDjHelper.player.deckB.eqBands[key].primary;
										DiscDjHelper.player.deckB.player.loopOutBeats = DiscDjHelper.player.deckB.eqBands[key].secondary;
										DiscDjHelper.player.deckB.player.setLooping(true);
										pushDeckStats(2);
									} else {
										if (DiscDjHelper.player.deckB.player.isLooping()) {
											DiscDjHelper.player.deckB.player.setLooping(false);
											pushDeckStats(2);
										}
										DiscDjHelper.player.deckB.player.seekTo(DiscDjHelper.player.deckB.eqBands[key].primary);
									}
								}
							}
							DiscDjHelper.player.deckB.selectBand(key);
							break;
						case 1:
							if(DiscDjHelper.player.deckB.player.isLooping()) {
								DiscDjHelper.player.deckB.eqBands[key].setPair(DiscDjHelper.player.deckB.player.loopInBeats, DiscDjHelper.player.deckB.player.loopOutBeats);
							} else
								DiscDjHelper.player.deckB.eqBands[key].setPrimary(DiscDjHelper.player.deckB.player.isPlaying() ?
										DiscDjHelper.player.deckB.player.getNearestBeat() : DiscDjHelper.player.deckB.player.getSamplePosition());
							DiscDjHelper.player.deckB.saveCues();
							DiscDjHelper.player.deckB.selectBand(key);
							break;
						case 2:
							DiscDjHelper.player.deckB.eqBands[key].setPrimary(-1);
							DiscDjHelper.player.deckB.saveCues();
							boolean deal = false;
							for(int i = DiscDjHelper.player.deckB.eqBands.length - 1; i >= 0; i--) {
								if(DiscDjHelper.player.deckB.eqBands[i].isValid()) {
									deal = true;
									DiscDjHelper.player.deckB.selectBand(i);
									break;
								}
							}
							if(!deal) DiscDjHelper.player.deckB.selectBand(0);
							break;
					}
					enqueue(new Message(42, DiscDjHelper.player.deckB.eqBands));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 47:
				try {
					DiscDjHelper.player.autoCrossfade = (Boolean)data;
					SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
					editor.putBoolean("ac", DiscDjHelper.player.autoCrossfade);
					editor.commit();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 48:
				try {
					DiscDjHelper.player.startCrossfade(1, 0);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 49:
				try {
					DiscDjHelper.player.startCrossfade(2, 0);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 50:
				try {
					DiscDjHelper.player.startCrossfade(0, 0);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 51:
				try {
					if(DiscDjHelper.player.deckA.loaded) {
						int lcn = 0;
						double cue = 0;
						// The first active cue is used; if none is active, slot 0 is used. A
						// negative start, which marks a cleared slot, is treated as position 0.
						for(int i = 0; i < DiscDjHelper.player.deckA.eqBands.length; i++) {
							if(DiscDjHelper.player.deckA.eqBands[i].flag) {
								lcn = i;
								break;
							}
						}
						cue = DiscDjHelper.player.deckA.eqBands[lcn].primary;
						if(DiscDjHelper.player.deckA.eqBands[lcn].primary < 0) cue = 0;
						// When stopped, the cue is moved to the current position, playback starts
						// there, and the cue list is sent again. When playing, playback jumps back
						// to the cue without resending.
						if(!DiscDjHelper.player.deckA.player.isPlaying()) {
							DiscDjHelper.player.deckA.eqBands[lcn].setPrimary(DiscDjHelper.player.deckA.player.getSamplePosition());
							DiscDjHelper.player.deckA.player.play();
							DiscDjHelper.player.deckA.saveCues();
							enqueue(new Message(41, DiscDjHelper.player.deckA.eqBands));
						} else {
							DiscDjHelper.player.deckA.player.seekTo(cue);
						}
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 52:
				try {
					// Only a true value acts: the deck is paused if playing and parked on the
					// active cue.
					if((Boolean)data && DiscDjHelper.player.deckA.loaded) {
						int lcn = 0;
						double cue = 0;
						for (int i = 0; i < DiscDjHelper.player.deckA.eqBands.length; i++) {
							if (DiscDjHelper.player.deckA.eqBands[i].flag) {
								lcn = i;
								break;
							}
						}
						cue = DiscDjHelper.player.deckA.eqBands[lcn].primary;
						if (DiscDjHelper.player.deckA.eqBands[lcn].primary < 0) cue = 0;
						if (DiscDjHelper.player.deckA.player.isPlaying())
							DiscDjHelper.player.deckA.player.pause();
						DiscDjHelper.player.deckA.player.seekTo(cue);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 53:
				try {
					if(DiscDjHelper.player.deckB.loaded) {
						int lcn = 0;
						double cue = 0;
						for(int i = 0; i < DiscDjHelper.player.deckB.eqBands.length; i++) {
							if(DiscDjHelper.player.deckB.eqBands[i].flag) {
								lcn = i;
								break;
							}
						}
						cue = DiscDjHelper.player.deckB.eqBands[lcn].primary;
						if(DiscDjHelper.player.deckB.eqBands[lcn].primary < 0) cue = 0;
						if(!DiscDjHelper.player.deckB.player.isPlaying()) {
							DiscDjHelper.player.deckB.eqBands[lcn].setPrimary(DiscDjHelper.player.deckB.player.getSamplePosition());
							DiscDjHelper.player.deckB.player.play();
							DiscDjHelper.player.deckB.saveCues();
							enqueue(new Message(42, DiscDjHelper.player.deckB.eqBands));
						} else {
							DiscDjHelper.player.deckB.player.seekTo(cue);
						}
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 54:
				try {
					if((Boolean)data && DiscDjHelper.player.deckB.loaded) {
						int lcn = 0;
						double cue = 0;
						for (int i = 0; i < DiscDjHelper.player.deckB.eqBands.length; i++) {
							if (DiscDjHelper.player.deckB.eqBands[i].flag) {
								lcn = i;
								break;
							}
						}
						cue = DiscDjHelper.player.deckB.eqBands[lcn].primary;
						if (DiscDjHelper.player.deckB.eqBands[lcn].primary < 0) cue = 0;
						if (DiscDjHelper.player.deckB.player.isPlaying())
							DiscDjHelper.player.deckB.player.pause();
						DiscDjHelper.player.deckB.player.seekTo(cue);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 61:
				try {
					boolean help = (Boolean)data;
					DiscDjHelper.player.deckA.shuffle = help;
					SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
					editor.putBoolean("s1", DiscDjHelper.player.deckA.shuffle);
					editor.commit();
					// Turning keepSelection off also empties the deck's current selection.
					if(!DiscDjHelper.player.deckA.shuffle) DiscDjHelper.player.deckA.playedOrder.clear();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 62:
				try {
					boolean help = (Boolean)data;
					DiscDjHelper.player.deckB.shuffle = help;
					SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
					editor.putBoolean("s2", DiscDjHelper.player.deckB.shuffle);
					editor.commit();
					if(!DiscDjHelper.player.deckB.shuffle) DiscDjHelper.player.deckB.playedOrder.clear();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 63:
				try {
					int repeat = (Integer)data;
					DiscDjHelper.player.deckA.repeatMode = repeat;
					SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
					editor.putInt("r1", DiscDjHelper.player.deckA.repeatMode);
					editor.commit();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 64:
				try {
					int repeat = (Integer)data;
					DiscDjHelper.player.deckB.repeatMode = repeat;
					SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
					editor.putInt("r2", DiscDjHelper.player.deckB.repeatMode);
					editor.commit();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 65:
				try {
					double speed = (Double)data;
					DiscDjHelper.player.deckA.player.setSpeed(speed);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 66:
				try {
					double speed = (Double)data;
					DiscDjHelper.player.deckB.player.setSpeed(speed);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 67:
				try {
					DiscDjHelper.player.audioEngine.scheduleSpeedReset(0);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 68:
				try {
					DiscDjHelper.player.audioEngine.scheduleSpeedReset(1);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 73:
				try {
					DiscDjHelper.player.audioEngine.syncDecks(0);
					// After syncing, deck A's new speed is forwarded to the current screen as
					// message 65.
					bridge.getCurrentScreen().handleMessage(65, DiscDjHelper.player.deckA.player.speed);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 74:
				try {
					DiscDjHelper.player.audioEngine.syncDecks(1);
					bridge.getCurrentScreen().handleMessage(66, DiscDjHelper.player.deckB.player.speed);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 75:
				try {
					boolean help = (Boolean)data;
					DiscDjHelper.player.audioEngine.leftDeck.soundFx.setEnabled(help);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 76:
				try {
					boolean help = (Boolean)data;
					DiscDjHelper.player.audioEngine.rightDeck.soundFx.setEnabled(help);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 77:
				try {
					Object[] value = (Object[]) data;
					DiscDjHelper.player.audioEngine.leftDeck.soundFx.setEffectVolume((Double)value[0], (Double)value[1]);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 78:
				try {
					Object[] value = (Object[]) data;
					DiscDjHelper.player.audioEngine.rightDeck.soundFx.setEffectVolume((Double)value[0], (Double)value[1]);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 79:
				try {
					String value = (String) data;
					SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
					editor.putString("f1p", value);
					// apply() writes to disk in the background, unlike the commit() used by most
					// other cases. The in-memory preferences update at once.
					editor.apply();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 80:
				try {
					String value = (String) data;
					SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
					editor.putString("f2p", value);
					editor.apply();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 81:
			case 82:
				try {
					// The deck's next effect, kept under the id that the player selects at its start.
					SoundEffectsJni fx = (type == 81 ? DiscDjHelper.player.deckA : DiscDjHelper.player.deckB).player.soundFx;
					String key = type == 81 ? "f1id" : "f2id";
					int id = (DiscDjHelper.prefs.getInt(key, 0) + 1) % fx.getEffectNames(type - 81).length;
					fx.selectEffect(id);
					DiscDjHelper.prefs.edit().putInt(key, id).apply();
					bridge.getCurrentScreen().handleMessage(type, new Object[]{fx.isEnabled(), fx.getCurrentEffectName(), fx.getEffectValue(), fx.getVolumeValue()});
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 84:
				try {
					int mixPosition = (Integer)data;
					DiscDjHelper.player.audioEngine.mixer.triggerChannel(0, mixPosition);
					// The deck command for deck 0 is sent again after its mix position changes.
					DiscDjHelper.sendDeckCommand(0);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 85:
				try {
					int mixPosition = (Integer)data;
					DiscDjHelper.player.audioEngine.mixer.triggerChannel(1, mixPosition);
					DiscDjHelper.sendDeckCommand(1);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 88:
				try {
					String save = (String) data;
					SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
					editor.putString("s1p", save);
					editor.apply();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 89:
				try {
					String save = (String) data;
					SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
					editor.putString("s2p", save);
					editor.apply();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 90:
				try {
					Object[] value = (Object[]) data;
					DiscDjHelper.player.audioEngine.mixer.volume1 = (Float) value[0];
					if ((Boolean) value[1] && DiscDjHelper.prefs != null) {
						SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
						editor.putFloat("s1v", DiscDjHelper.player.audioEngine.mixer.volume1);
						editor.apply();
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 91:
				try {
					Object[] value = (Object[]) data;
					DiscDjHelper.player.audioEngine.mixer.volume2 = (Float) value[0];
					if ((Boolean) value[1] && DiscDjHelper.prefs != null) {
						SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
						editor.putFloat("s2v", DiscDjHelper.player.audioEngine.mixer.volume2);
						editor.apply();
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 92:
				try {
					boolean ebal = (Boolean)data;
					DiscDjHelper.player.audioEngine.leftDeck.deckJni.setKeyLocked(ebal);
					SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
					editor.putBoolean("kl1", ebal);
					editor.commit();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 93:
				try {
					boolean ebal = (Boolean)data;
					DiscDjHelper.player.audioEngine.rightDeck.deckJni.setKeyLocked(ebal);
					SharedPreferences.Editor editor = DiscDjHelper.prefs.edit();
					editor.putBoolean("kl2", ebal);
					editor.commit();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 94:
				try {
					float vol = (Float)data;
					DiscDjHelper.player.audioEngine.leftDeck.volume = vol;
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 95:
				try {
					float vol = (Float)data;
					DiscDjHelper.player.audioEngine.rightDeck.volume = vol;
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
		return false;
	}

	@Override
	public  boolean accept(Message m) {
		android.os.Message msg = android.os.Message.obtain();
		msg.obj = m;
		messageHandler.sendMessage(msg);
		return true;
	}
	
	public boolean enqueue(Message m) {
		return adConfig.accept(m);
	}

	
	
	/**
	 * Lowercases and trims, then drops one leading "the ", "an " or "a " and one trailing ",
	 * the"/", an"/", a". Both "The Beatles" and "Beatles, The" become "beatles". The leading
	 * checks run in order, so "the a band" becomes "band". A null argument throws.
	 */
	private String stripArticle(String str) {
		str = str.trim().toLowerCase();
		if (str.startsWith("the ")) str = str.substring(4);
		if (str.startsWith("an ")) str = str.substring(3);
		if (str.startsWith("a "))  str = str.substring(2);
		if (str.endsWith(", the") || str.endsWith(",the") || str.endsWith(", an") || str.endsWith(",an")
				|| str.endsWith(", a") || str.endsWith(",a")) str = str.substring(0,str.lastIndexOf(','));
		return str;
	}
	
    /**
     * Rule ids -15 to -6 select one exact rating, boundOf(1) to boundOf(10). -2 takes ratings
     * above boundOf(7), and -5 to -1 are recent or play-count lists. Any other id, or a failed
     * query, returns null. The caller must close the returned cursor.
     */
    private Cursor queryAudio(int ruleId, String[] cols) {
    	Cursor cursor = null;
    	try {
    		SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(true);
	    	switch (ruleId) {
	    	case -15: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(1), null, null, null, null);
	    	case -14: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(2), null, null, null, null);
	    	case -13: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(3), null, null, null, null);
	    	case -12: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(4), null, null, null, null);
	    	case -11: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(5), null, null, null, null);
	    	case -10: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(6), null, null, null, null);
	    	case -9: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(7), null, null, null, null);
	    	case -8: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(8), null, null, null, null);
	    	case -7: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(9), null, null, null, null);
	    	case -6: return db.query("audio", cols, "rating=" + MediaDatabase.boundOf(10), null, null, null, null);
	    	// Ascending play_count, so this lists the 10 least played tracks.
	    	case -5: return db.query("audio", cols, null, null, null, null, "play_count", "10");
	    	case -4: return db.query("audio", cols, "last_played>0", null, null, null, "last_played DESC", "10");
	    	case -3: return db.query("audio", cols, "play_count>0", null, null, null, "play_count DESC", "10");
	    	case -2: return db.query("audio", cols, "rating>" + MediaDatabase.boundOf(7), null, null, null, "rating DESC");
	    	case -1: return db.query("audio", cols, null, null, null, null, "date_added DESC", "50");
	    	default: return cursor;
	    	}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	return cursor;
    }
    
    /**
     * Deck 0 sends event 71 and every other deck number sends 72, each carrying tempo and locked.
     * instance must already be set.
     */
    public static void sendPlaybackSetting(int deckNumber) {
    	if (deckNumber == 0) {
    		instance.bridge.getCurrentScreen().handleMessage(71,
    				new Object[] {DiscDjHelper.player.deckA.player.bpm, DiscDjHelper.player.deckA.player.analysing});
        }
    	else {
    		instance.bridge.getCurrentScreen().handleMessage(72,
    				new Object[] {DiscDjHelper.player.deckB.player.bpm, DiscDjHelper.player.deckB.player.analysing});
        }
    }
    
    /**
     * Slides the drawer out (direction 0) or in (direction 1); any other value does nothing. The
     * move runs as a TranslateAnimation, which only shifts drawing, so the margin is set to its
     * final value when the animation ends.
     */
    private void slideDrawer(int direction) {
    	RelativeLayout.LayoutParams drawerParams = (RelativeLayout.LayoutParams) drawerLayout.getLayoutParams();
    	
    	// duration scales with the distance left to slide
    	if (direction == 0) {//HIDE
    		// Duration is proportional to the distance left, 600 ms for a full width. With width
    		// 400 and leftMargin -100: dist = -300, -300*600/400 = -450, so 450 ms once the sign
    		// is dropped. A width of 0 makes this division throw.
    		int animationDist = -scrollView.getWidth() - drawerParams.leftMargin;
    		long duration = Integer.valueOf(animationDist * 600 / scrollView.getWidth()).longValue();
        	TranslateAnimation slide = new TranslateAnimation(0, animationDist, 0, 0);
        	slide.setDuration(duration < 0 ? -duration : duration);
        	slide.setInterpolator(new Interpolators.Pow3OutInterpolator());
        	slide.setAnimationListener(new Animation.AnimationListener() {
    			@Override
    			public void onAnimationStart(Animation animation) {			}

    			@Override
    			public void onAnimationEnd(Animation animation) {
    				// Posted rather than applied in place so the layout change runs after the
    				// animation callback returns. Without the margin update the drawer would snap
    				// back once the animation is cleared.
    				uiHandler.post(new Runnable() {
    					@Override
						public void run() {
    						RelativeLayout.LayoutParams drawerParams = (RelativeLayout.LayoutParams) drawerLayout.getLayoutParams();
    			        	drawerParams.leftMargin = -scrollView.getWidth();
    						
    			        	adContainer.setVisibility(View.GONE);
    			    		if (adView != null) {
    			    			// The flag keeps pause() and resume() paired, so repeated hides or
    			    			// shows never pause or resume the ad twice.
    			    			if(!adPaused) {
    			    				adView.pause();
    			    			}
    			    			adPaused = true;
    			    		}
    			        	drawerLayout.requestLayout();
    					}
					});
    			}

    			@Override
    			public void onAnimationRepeat(Animation animation) {			}
        	});
        	
        	drawerLayout.startAnimation(slide);
        	
        	AlphaAnimation alpha = new AlphaAnimation(1, 0);
        	alpha.setDuration(slide.getDuration());
        		
        	// Clicks are turned off at the start of the fade, while the container is only made
        	// GONE at the end.
        	adContainer.setClickable(false);
        	if (adContainer.getVisibility() == View.VISIBLE) {
        		adContainer.startAnimation(alpha);
        	}
    	}
    	else if (direction == 1) {//SHOW
    		// leftMargin is 0 when fully shown and -width when hidden. From -400 with width 400
    		// this gives 400 px and 600 ms.
    		int animationDist = -drawerParams.leftMargin;
    		long duration = Integer.valueOf(animationDist * 600 / scrollView.getWidth()).longValue();
        	TranslateAnimation slide = new TranslateAnimation(0, animationDist, 0, 0);
        	slide.setDuration(duration < 0 ? -duration : duration);
        	slide.setInterpolator(new Interpolators.Pow4OutInterpolator());
        	slide.setAnimationListener(new Animation.AnimationListener() {
    			@Override
    			public void onAnimationStart(Animation animation) {			}

    			@Override
    			public void onAnimationEnd(Animation animation) {
    				uiHandler.post(new Runnable() {
    					@Override
						public void run() {
    						RelativeLayout.LayoutParams drawerParams = (RelativeLayout.LayoutParams) drawerLayout.getLayoutParams();
    			        	drawerParams.leftMargin = 0;
    			        	drawerLayout.requestLayout();
    					}
					});
    			}

    			@Override
    			public void onAnimationRepeat(Animation animation) {			}
        	});
        	
        	drawerLayout.startAnimation(slide);

        	AlphaAnimation alpha = new AlphaAnimation(0, 1);
        	alpha.setDuration(slide.getDuration());
        	
        	
        	adContainer.setClickable(true);
    		// Only fades in and resumes the ad if the container was hidden, so showing an open
    		// drawer again leaves the ad untouched.
    		if (adContainer.getVisibility() != View.VISIBLE) {
        		adContainer.setVisibility(View.VISIBLE);
            	adContainer.startAnimation(alpha);
            	
            	
            	if (adView != null) {
            		if (adPaused) {
            			adView.resume();
            		}
            		adPaused = false;
            	}
            	
        	}
    	}
    }
    
	/**
	 * Returns true only when the row exists and a content URI was found and set as the default
	 * ringtone. Errors are logged and give false.
	 */
	private boolean setRingtone(int audioId) {
    	boolean result = false;
    	Cursor cursor = null;
        try {
        	SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(false);
        	cursor = db.query("audio", new String[] {"_data"}, "_id=" + audioId, null, null, null, null);
        	if (cursor != null) {
	        	if (cursor.getCount() > 0) {
	        		cursor.moveToFirst();
	        		Uri table = MediaStore.Audio.Media.getContentUriForPath(cursor.getString(0));
	        		Cursor song = getContentResolver().query(table, new String[] {"_id"}, "_data=?", new String[] {cursor.getString(0)}, null);
	        		Uri uri = song != null && song.moveToFirst() ? ContentUris.withAppendedId(table, song.getLong(0)) : null;
	        		if (song != null) song.close();
	        		if (uri != null) {
	        			RingtoneManager.setActualDefaultRingtoneUri(AndroidLauncher.instance, 
	        					RingtoneManager.TYPE_RINGTONE, uri);
	        			result = true;
	        		}
	        	}
	        	cursor.close();
        	}
        }
        catch(Exception ex) { 
        	ex.printStackTrace();
        }
        finally {
        	// Fallback close for when an exception skipped the close inside the try.
        	if (cursor != null && !cursor.isClosed())
    			cursor.close();
        }
		return result;
	}
	
	/**
	 * Lists all playlists by name, case-insensitive, then a final "new playlist" entry with id -1.
	 * The selected ids travel to the callback through the binder tag.
	 */
	private boolean showPlaylistMenu(View v, final ArrayList<Integer> audioIds) {
    	boolean result = false;
    	Cursor cursor = null;
		try { 
	    	String playlistHeader = getResources().getString(R.string.addtoplaylist);
	    	DiscDjHelper.MenuBuilder menu = new DiscDjHelper.MenuBuilder(-1);
			
			cursor = DiscDjHelper.databaseHelper.getDatabase(false)
					.query("playlists",new String[] {"playlist_id","playlist"}, 
							null, null, null, null, "playlist collate nocase");
        	if (cursor != null) {
	        	if (cursor.getCount() > 0) {
	        		int idIndex = cursor.getColumnIndex("playlist_id");
	        		int nameIndex = cursor.getColumnIndex("playlist");
	        		int size = cursor.getCount();
		        	cursor.moveToFirst();
		        	for (int i=0; i<size; i++) {
		        		menu.addLabeledItem(cursor.getInt(idIndex), cursor.getString(nameIndex));
		        		cursor.moveToNext();
		        	}
	        	}
	        	cursor.close();
        	}
        	menu.addLabeledItem(-1, getResources().getString(R.string.newplaylist));
        	
        	showOptions(v, menu, new ItemBinder() {
        		@Override
        		public void onItemSelected(View view, int position, int itemId, String label) {
        			ArrayList tracks = (ArrayList)this.tag;
        			// -1 is reserved for the "new playlist" entry, so a real playlist with that id
        			// would open the name prompt instead.
        			// Position -1 means a new playlist: the picker closes and a name dialog opens, carrying
        			// the tracks along.
        			if (position == -1) {
        				AndroidLauncher.this.tryShowAd();
        				AndroidLauncher.this.showNewPlaylistDialog(new DialogCallback() {
        					/**
        					 * tag holds the tracks picked earlier. An empty name cancels, so no playlist is created.
        					 */
        					@Override
        					public void execute() {
        						ArrayList tracks = (ArrayList)this.tag;
        						String name = AndroidLauncher.this.inputSecond.getText().toString();
        						if (name.equals("")) return;
        						DiscDjHelper.createPlaylist(name, tracks);
        					}

        					@Override
        					public void cancel() {
        					}
        				}.setData(tracks));
        				return;
        			}
        			DiscDjHelper.insertPlaylistTracks(tracks, position);
        			AndroidLauncher.this.tryShowAd();
        		}
        	}.setTag(audioIds), playlistHeader);
        	result = true;
        }
        catch(Exception ex) { 
        	ex.printStackTrace();
        }
        finally {
        	if (cursor != null && !cursor.isClosed())
    			cursor.close();
        }
		return result;
	}
	
	
	/**
	 * type 0 is album, 1 artist, 2 folder. Other types, or an audio id with no row, return false.
	 * Only albums get an album-art path and artist.
	 */
	private boolean showItemMenu(int id, int type) {
    	String albumArt = null;
    	String artist = null;
    	int gatewayId = -1;
    	String gatewayName = null;
 
    	Cursor cursor = null;
		try { SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(false);
	        switch(type) {
	    	case 0: //Album
	    		cursor = db.query("audio", new String[] {"album_id", "album", "artist"}, 
	        			"_id=" + id, null, null, null, "track");
	        	if (cursor != null) {
		        	if (cursor.getCount() > 0) {
		        		cursor.moveToFirst();
		        		int idIndex = cursor.getColumnIndex("album_id");
		        		int nameIndex = cursor.getColumnIndex("album");
		        		int artistIndex = cursor.getColumnIndex("artist");
		        		gatewayId = cursor.getInt(idIndex);
		        		gatewayName = cursor.getString(nameIndex);
		        		artist = cursor.getString(artistIndex);
		        		albumArt = MediaUtils.albumsDir + DiscDjHelper.discFileNameForText(gatewayName);
		        	}
		        	cursor.close();
	        	}
	    		break;
	    	case 1: //Artist
	    		cursor = db.query("audio", new String[] {"artist_id", "artist"}, 
	        			"_id=" + id, null, null, null, "title collate nocase");
	        	if (cursor != null) {
		        	if (cursor.getCount() > 0) {
		        		cursor.moveToFirst();
		        		int idIndex = cursor.getColumnIndex("artist_id");
		        		int nameIndex = cursor.getColumnIndex("artist");
		        		gatewayId = cursor.getInt(idIndex);
		        		gatewayName = cursor.getString(nameIndex);
		        	}
		        	cursor.close();
	        	}
	    		break;
	    	case 2: //Folder
	    		cursor = db.query("audio", new String[] {"folder_id", "folder"}, 
	        			"_id=" + id, null, null, null, "title collate nocase");
	        	if (cursor != null) {
		        	if (cursor.getCount() > 0) {
		        		cursor.moveToFirst();
		        		int idIndex = cursor.getColumnIndex("folder_id");
		        		int nameIndex = cursor.getColumnIndex("folder");
		        		gatewayId = cursor.getInt(idIndex);
		        		gatewayName = cursor.getString(nameIndex);
		        	}
		        	cursor.close();
	        	}
	    		break;
	    	}
	    	if (gatewayName != null) {
	    		showDetail(type, gatewayId, gatewayName, artist, albumArt);
	    		return true;
	    	}
	    	return false;
        }
        catch(Exception ex) { 
        	ex.printStackTrace();
        }
        finally {
        	if (cursor != null && !cursor.isClosed())
        		cursor.close();
        }
    	return false;
    }
	
	/**
	 * Builds a text summary of one audio row and shows it in a panel. It returns false when the
	 * row is missing or the read failed.
	 */
	private boolean showDetails(int audioId) {
    	Cursor cursor = null;
    	String details = "";
		try { SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(false);
	    	cursor = db.query("audio", null, "_id=" + audioId, 
	    			null, null, null, null);
        	if (cursor != null) {
	        	if (cursor.getCount() > 0) {
	        		cursor.moveToFirst();
	        		details = "Path: " + 
	        				cursor.getString(cursor.getColumnIndex("_data")) + "\n";
	        		details += "Title: " +
	        				cursor.getString(cursor.getColumnIndex("title")) + "\n";
	        		details += "Album: " + 
	        				cursor.getString(cursor.getColumnIndex("album")) + "\n";
	        		details += "Artist: " +
	        				cursor.getString(cursor.getColumnIndex("artist")) + "\n";
	        		details += "Genre: " +
	        				cursor.getString(cursor.getColumnIndex("genre")) + "\n";
	        		details += "Composer: " + 
	        				cursor.getString(cursor.getColumnIndex("composer")) + "\n";
	        		details += "Track: " +
	        				cursor.getInt(cursor.getColumnIndex("track")) + "\n";
	        		details += "Year: " +  
	        				cursor.getInt(cursor.getColumnIndex("year")) + "\n";
	        		details += "Duration: " +   
	        				GameUtils.formatSeconds(cursor.getInt(cursor.getColumnIndex("duration"))) + "\n";
	        		details += "Rating: " +
	        				(MediaDatabase.indexOf(cursor.getInt(cursor.getColumnIndex("rating"))) / (float) 2) + "\n";
	        		// Bytes to MB, with the tenths truncated, not rounded. 1572864 bytes shows
	        		// "1.5 MB", and 2086666 (about 1.99 MB) shows "1.9 MB".
	        		float size = ((float) cursor.getInt(cursor.getColumnIndex("_size")) / 1048576);
	        		int integerSize = (int)size;
	        		int fractionalSize = (int) ((size-integerSize) * 10);
	        		details += "Size: " + integerSize + "." + fractionalSize + " MB\n";
	        		details += "Date Modified: " +  (new Date(cursor.getLong(
	        				cursor.getColumnIndex("date_modified")))).toString() + "\n";
	        		details += "Date Added: " +  (new Date(cursor.getLong(
	        				cursor.getColumnIndex("date_added")))).toString() + "\n";
	        		details += "Last Played: " + (new Date(cursor.getLong(
	        				cursor.getColumnIndex("last_played")))).toString() + "\n";
	        		details += "Play count: " +  
	        				cursor.getInt(cursor.getColumnIndex("play_count"));
	        	}
	        	cursor.close();
        	}
        }
        catch(Exception ex) { 
        	ex.printStackTrace();
        }
	    finally {
	    	if (cursor != null && !cursor.isClosed())
	    		cursor.close();
	    }
    	if (!details.equals("")) {
    		TextView textView = new TextView(AndroidLauncher.instance);
    		// The size is given in raw pixels, not scaled by screen density.
    		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
    				DiscDjHelper.audioSettings.getInt("viewdetails_textsize", true) *
    				DiscDjHelper.textScale);
    		
    		textView.setTextColor(DiscDjHelper.audioSettings.getColor("viewdetails_textcolor"));
    		
    		textView.setText(details);
    		new DialogView()
    				.setTitle(getResources().getString(R.string.viewdetails))
    				.setContent(textView)
    				.show();
    		return true;
    	}
		return false;
	}

	Bitmap coverBitmap;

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

			 TimerQueue.Timer timer = new TimerQueue.Timer() {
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
					SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(false);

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
					if (DiscDjHelper.isEnhancedOn) {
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
									item.title = MediaUtils.albumsDir + DiscDjHelper.discFileNameForText(album);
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
									item.title = MediaUtils.artistsDir + DiscDjHelper.discFileNameForText(artist);
									// Falls back to the album image when this entry has no image
									// file of its own. An art_album of 0 keeps the original path.
									if (!new File(item.title).exists()) {
										int albumId = cursor.getInt(album_idColumn);
										if (albumId != 0)
											item.title = MediaUtils.albumsDir + DiscDjHelper.discFileName(albumId);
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
									item.title = MediaUtils.foldersDir + DiscDjHelper.discFileNameForText(folder);
									if (!new File(item.title).exists()) {
										int albumId = cursor.getInt(album_idColumn);
										if (albumId != 0)
											item.title = MediaUtils.albumsDir + DiscDjHelper.discFileName(albumId);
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
									item.title = MediaUtils.composersDir + DiscDjHelper.discFileNameForText(composer);
									if (!new File(item.title).exists()) {
										int albumId = cursor.getInt(album_idColumn);
										if (albumId != 0)
											item.title = MediaUtils.albumsDir + DiscDjHelper.discFileName(albumId);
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
									item.title = MediaUtils.genresDir + DiscDjHelper.discFileNameForText(genre);
									if (!new File(item.title).exists()) {
										int albumId = cursor.getInt(album_idColumn);
										if (albumId != 0)
											item.title = MediaUtils.albumsDir + DiscDjHelper.discFileName(albumId);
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
									item.title = MediaUtils.songThumbsDir + DiscDjHelper.discFileNameForText(song);
									if (!new File(item.title).exists()) {
										int albumId = cursor.getInt(album_idColumn);
										if (albumId != 0)
											item.title = MediaUtils.albumsDir + DiscDjHelper.discFileName(albumId);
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

                    DiscDjHelper.Actions.sendActionWithIds(
                            DiscDjHelper.Actions.ADD_AND_PLAY, true, ids);

                } else if (!track.enabled) {

                    owner.showDetail(track.type, track.id, track.subtitle, track.artist, track.title);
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
                        entry.title, entry.subtitle, true);

            } else {

                leftView.bindEntry(position, true,
                        entry.title, entry.subtitle, false);
            }

            // The last row has no right entry when the total is odd, so its right cell is hidden
            // but keeps its space.
            if (position < rightEntries.size()) {

                TrackInfo entry2 = rightEntries.get(position);

                if (entry2.enabled) {

                    rightView.bindEntry(position, false,
                            entry2.title, entry2.subtitle, true);

                } else {

                    rightView.bindEntry(position, false,
                            entry2.title, entry2.subtitle, false);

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
        public void showOptions(View anchor, boolean left, final int index) {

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

            AndroidLauncher.this.showOptions(anchor, DiscDjHelper.MenuBuilder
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
                                SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(false);

                                String[] cols = new String[]{"_id"};

                                // Type 9 has no where clause, so its ids come from queryAudio
                                // instead of the audio table.
                                if (clickedTrack.type != 9) {
                                    cursor = db.query("audio", cols, where, null, null, null, order);
                                } else {

                                    cursor = queryAudio(clickedTrack.id, cols);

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
                                cursor = DiscDjHelper.databaseHelper.getDatabase(false).query("playlists_map", new String[]{"audio_id"}, where, null, null, null, "play_order");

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

                        case R.id.menu_play_add_queue:
                            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.ADD_AND_PLAY,
                                    true, trackIds);
                            break;
                        case R.id.menu_shuffle_add_queue:
                            DiscDjHelper.shuffleLists(trackIds);
                            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.ADD_AND_PLAY,
                                    true, trackIds);
                            break;
                        case R.id.menu_view_artist:
                            tryShowAd();
                            closeMenu2 = false;

                            showItemMenu(clickedTrack.id, 1);

                            break;
                        case R.id.menu_view_album:
                            tryShowAd();
                            closeMenu2 = false;

                            showItemMenu(clickedTrack.id, 0);

                            break;
                        case R.id.menu_view_albums:
                            tryShowAd();
                            closeMenu2 = false;

                            filterId = clickedTrack.id;
                            filterType = clickedTrack.type;
                            showTab(8);

                            break;
                        case R.id.menu_view_folder:
                            tryShowAd();
                            closeMenu2 = false;

                            showItemMenu(clickedTrack.id, 2);

                            break;
                        case R.string.share:
                            new DiscDjHelper.ShareHelper().shareTrackIds(instance, trackIds);
                            break;
                        case R.string.load:
                            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.LOAD,
                                    true, trackIds);
                            break;
                        case R.string.play:
                            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.PLAY,
                                    true, trackIds);
                            break;
                        case R.string.playnext:
                            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.PLAY_NEXT,
                                    true, trackIds);
                            break;
                        case R.string.shuffle:
                            DiscDjHelper.shuffleLists(trackIds);
                            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.PLAY,
                                    true, trackIds);
                            break;

                        case R.string.addtoqueue:
                            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.ADD_TO_QUEUE,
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
                            if (DiscDjHelper.bpmType == 5) {

                                Cursor playlistCursor = null;
                                try {
                                    SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(true);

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
                                    instance.loadLibraryItems(DiscDjHelper.bpmType);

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

                            DiscDjHelper.setBpmType(7);
                            showTab(DiscDjHelper.bpmType);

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
     * One adapter row. The orientation is vertical, so the left cell sits above the right cell,
     * each itemWidth wide and itemCellSize tall.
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

                this.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);

                contentLayout = new RelativeLayout(context);

                RelativeLayout.LayoutParams relativeId = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                this.addView(contentLayout, relativeId);

                edgeLeft = new ImageView(context);
                edgeLeft.setImageBitmap(itemOverlayBack);

                RelativeLayout.LayoutParams id1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                coverImage = new RecyclingImageView(context);
                coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams id2 = new RelativeLayout.LayoutParams(itemDiscSize, itemDiscSize);
                id2.addRule(RelativeLayout.CENTER_IN_PARENT);

                edgeRight = new ImageView(context);
                edgeRight.setImageBitmap(itemOverlay);

                RelativeLayout.LayoutParams id3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                contentLayout.addView(edgeLeft, id1);
                contentLayout.addView(coverImage, id2);
                contentLayout.addView(edgeRight, id3);

                labelRow = new SelectableLayout(context, buttonTop, buttonMiddle);
                labelRow.setPadding(itemBotPadding, 0, 0, 0);

                RelativeLayout.LayoutParams id4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemBotHeight);
                id4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                this.addView(labelRow, id4);

                titleText = new ColorToggleTextView(context, itemBotTextColor, itemBotTextColorPressed);


                DiscDjHelper.setTextEllipsis(titleText, boldText);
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
                                itemAdapter.showOptions(v, current, index);

                            case MotionEvent.ACTION_CANCEL:

                                labelRow.setPressed(false);
                                titleText.setPressed(false);
                                stateView.setPressed(false);

                                // The same left inset is applied in both pressed and released
                                // states.
                                labelRow.setPadding(itemBotPadding, 0, 0, 0);

                                break;

                            case MotionEvent.ACTION_DOWN:

                                labelRow.setPressed(true);
                                titleText.setPressed(true);
                                stateView.setPressed(true);

                                labelRow.setPadding(itemBotPadding, 0, 0, 0);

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
                if (!DiscDjHelper.getBackgroundBitmap().equals(coverImage.bitmap)) {
                    coverImage.recycleBitmap();
                }

                if (!showLoading) {

                    boolean customArt = false;

                    if (new File(fileName).exists()) {
                        // Decode options come from BitmapSource for the itemDiscSize by itemDiscSize
                        // cover slot.
                        BitmapFactory.Options options = new BitmapSource(fileName, itemDiscSize, itemDiscSize).options;
                        Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);

                        if (bitmap != null) {
                            customArt = true;
                            coverImage.setImageBitmap(bitmap);
                        }
                    }

                    // A missing file or a failed decode falls back to the shared default cover.
                    if (!customArt) {

                        coverImage.setImageBitmap(DiscDjHelper.getBackgroundBitmap());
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

                        float textSize = DiscDjHelper.audioSettings.getInt("bl_searchviewtextsize", true) * DiscDjHelper.textScale;
                        int color = DiscDjHelper.audioSettings.getColor("bl_searchviewtextcolor");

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

            LinearLayout.LayoutParams id1 = new LinearLayout.LayoutParams(itemWidth, itemCellSize);
            LinearLayout.LayoutParams id2 = new LinearLayout.LayoutParams(itemWidth, itemCellSize);

            addView(leftCell, id1);
            addView(rightCell, id2);

            // Row height is listViewHeight minus itemPadding, independent of the two cells' itemCellSize
            // heights.
            setLayoutParams(new RecyclerView.LayoutParams(itemWidth, listViewHeight - itemPadding));
        }

        public CellView leftCell;
        public CellView rightCell;
    }

	ArrayList<Task> backHandlers;

	Bitmap bitmapDefault;

	public static class EntryInfo
	{
		int position;
		int id;
		String name;
		String details;
		String extra;
		boolean expanded = false;
		boolean selected = false;
		boolean marked = false;
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder
	{
		public MenuRowView row;

		public ItemViewHolder (MenuRowView row) {
			super(row);
			this.row = row;
		}
	}
	
	class QueueAdapter extends BaseAdapter implements ListCallbacks
	{
		int mode = 0;
		private int deckId = 1;
		public ArrayList<Track> songs = new ArrayList<Track>();
		boolean playing = false, selecting = false;
	    /**
	     * Returns the ids in current list order, which is the deck order after any shuffle or
	     * removal.
	     */
	    public ArrayList<Integer> getSongIds() {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (Track song: songs)
				ids.add(song.id);
	    	return ids;
	    }
	    /**
	     * Keeps the given list itself rather than a copy, and decides whether later actions go to
	     * deck 1 or deck 2.
	     */
	    public void setSongs (ArrayList<Track> songs, int deckId) {
	    	this.songs = songs;
	    	this.deckId = deckId;
	    }
		@Override
		public int getCount() {
			return songs.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView (int position, View view, ViewGroup parent)
		{
			// Recycled rows are reused as they are; every field shown is rebound below, so a
			// reused row carries nothing over from its old item.
			SongRowView row = (view == null) ? new SongRowView(DiscDjHelper.appContext, this)
				: (SongRowView)view;
			// Only the final row gets last = true, so a row moved to the end must be rebound to
			// update it.
			final boolean last = (position == songs.size()-1);
			Track song = songs.get(position);
			row.bindItem(position, mode, song.title, song.artist, last, song.selected);
    		row.setLayoutParams(new AbsListView.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
			return row;
		}

		public int getRating (int index) {
			return songs.get(index).rating;
		}
		/**
		 * Despite the name, this stores the second argument as the track's rating in the audio
		 * table. The in-memory rating changes only if the update does not throw.
		 */
		public void moveItem (int fromIndex, int rating) {
			Track song = songs.get(fromIndex);
			int sid = song.id;
            try {
                SQLiteDatabase sdb = DiscDjHelper.databaseHelper.getDatabase(true);
                ContentValues values = new ContentValues();
                values.put("rating", rating);
                sdb.update("audio", values, "_id="+sid, null);
                song.rating = rating;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		}
		public void setActive (boolean active) {
			playing = active;
		}
		public boolean isBusy() {
			return playing;
		}
		Task backHandler;
		/**
		 * The back handler is made once and reused; running it leaves selection mode and returns
		 * true.
		 */
		public void setDragEnabled (final boolean selecting) {
			if (backHandler == null)
				backHandler = new Task()
				{
					public boolean execute() {
						setDragEnabled(false);
						return true; 
					}
				};
			// Leaving selection clears every selected flag and hides the bar for this deck: the
			// header for deck 1, the footer for any other id.
			this.selecting = selecting;
			if (!this.selecting) {
				for (Track song: songs)
					song.selected = false;
				notifyDataSetChanged();
				if (deckId == 1)
					layoutMenu.setVisibility(View.GONE);
				else
					layoutGame.setVisibility(View.GONE);
			}
			else {
				if (deckId == 1) {
					layoutMenu.setVisibility(View.VISIBLE);
					for (ImageView btn: deck1Covers)
						btn.setImageBitmap(starEmptyBitmap);
					titleText.setText("1");
				}
				else {
					layoutGame.setVisibility(View.VISIBLE);
					for (ImageView btn: deck2Covers)
						btn.setImageBitmap(starEmptyBitmap);
					deck2Count.setText("1");
				}
				backHandlers.add(backHandler);
			}
		}
		public boolean hasSelection() {
			return selecting;
		}
		/**
		 * Only acts in selection mode. With no row left selected it unregisters the back handler
		 * and leaves selection; otherwise it shows the count in the deck's bar.
		 */
		public void refresh() {
			if (selecting) {
				int count = 0;
				for (Track song: songs)
					if (song.selected)
						count++;
				if (count == 0) {
					backHandlers.remove(backHandler);
					setDragEnabled(false);
				}
				else {
					if (deckId == 1)
						titleText.setText(""+count);
					else
						deck2Count.setText(""+count);
				}
			}
		}
		@Override
		public boolean isItemVisible (int position) {
			return songs.get(position).selected;
		}
		@Override
		public void setRowChecked (int position, boolean selected) {
			Track song = songs.get(position);
			song.selected = selected;
		}
		@Override
		public void select (int position) {
			// Sends the track's stored position, not the list index; both match only while
			// positions are renumbered after each reorder.
			Track song = songs.get(position);
			if (deckId == 1)
				DiscDjHelper.Actions.sendActionWithValue(DiscDjHelper.Actions.PLAY_ORDER_DECK1, true,song.position);
			else
				DiscDjHelper.Actions.sendActionWithValue(DiscDjHelper.Actions.PLAY_ORDER_DECK2, true,song.position);
		}
		@Override
		public int getPlayingIndex() {
			// Reports the deck's current play position, or -1 if the player or deck cannot be
			// read.
			try {
				return (deckId == 1) ? DiscDjHelper.player.deckA.position : DiscDjHelper.player.deckB.position;
			} catch (Exception ex) {
				ex.printStackTrace();
				return -1;
			}
		}
		@Override
		public void bindView (View anchorView, int position) {
			showOptions(anchorView, DiscDjHelper.MenuBuilder.buildMenu(1), new ItemBinder()
		    {
		    	public void onItemSelected (View view, int type, int idx, String name) {
		        	// Actions that already call tryShowAd clear this flag so the ad is tried only
		        	// once per selection.
		        	boolean ad = true;
		        	// The row index captured by setTag when the menu opened; it may no longer
		        	// match if the list changed since.
		        	int position = (int)tag;
		    		Track song = songs.get(position);
		    		ArrayList<Integer> ids = new ArrayList<Integer>();
		    		ids.add(song.id);
			        switch (type) {
			        case R.id.menu_view_artist:
			            tryShowAd();
			            showItemMenu(song.id, 1);
			            ad = false;
			            break;
			        case R.id.menu_view_album:
			            tryShowAd();
			            showItemMenu(song.id, 0);
			            ad = false;
			            break;
			        case R.id.menu_view_folder:
			            tryShowAd();
			            showItemMenu(song.id, 2);
			            ad = false;
			            break;
			        case R.string.useasringtone:
			            setRingtone(song.id);
			            break;
			        case R.string.playnext:
			            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.PLAY_NEXT, true,ids);
			            break;
			        case R.string.addtoqueue:
			        	DiscDjHelper.Actions.sendActionWithIds (DiscDjHelper.Actions.ADD_TO_QUEUE, true, ids);
			            break;
			        case R.string.addtoplaylist:
			            if (showPlaylistMenu (view, ids))
					    	ad = false;
			            break;
			        case R.string.shuffle: {
			        	// With n songs this picks 0..n-1. After the removal the list holds n-1, so
			        	// index n-1 appends: for n = 5, new_pos in 0..4 is always valid.
			        	int new_pos = (int)Math.floor(Math.random() *songs.size());
			        	songs.remove(position);
			        	songs.add(new_pos, song);
			        	ArrayList<Integer> ids2 = new ArrayList<Integer>();
			        	// Renumbers every track so Track.position matches the new order before the
			        	// deck table is rewritten.
			        	for (int i=0; i < songs.size(); ++i) {
			        		song = songs.get(i);
			        		song.position = i;
			        		ids2.add(song.id);
			        	}
			            // The in-memory order has already changed; if the rewrite throws, the list
			            // and the deck table disagree.
			            try {
			                SQLiteDatabase sdb = DiscDjHelper.databaseHelper.getDatabase(true);
			                if (deckId == 1) {
			                    // The whole deck table is cleared and refilled from ids2, starting
			                    // at 0.
			                    sdb.delete("deck1", null, null);
			                    DiscDjHelper.player.deckA.insertTracksAt(ids2, 0);
			                }
			                else {
			                    sdb.delete("deck2", null, null);
			                    DiscDjHelper.player.deckB.insertTracksAt(ids2, 0);
			                }
			                notifyDataSetChanged();
			            } catch (Exception ex) {
			                ex.printStackTrace();
			            }
			        	break;
			        }
			        case R.string.removefromqueue: {
			        	ArrayList<Track> songs2 = new ArrayList<Track>();
			        	ArrayList<Integer> ids2 = new ArrayList<Integer>();
			        	// Builds the remaining tracks without touching the live list.
			        	for (int i=0; i < songs.size(); ++i)
			        		if (i != position) {
			        			Track song2 = songs.get(i);
				        		songs2.add(song2);
				        		ids2.add(song2.id);
			        		}
			            try {
			                SQLiteDatabase sdb = DiscDjHelper.databaseHelper.getDatabase(true);
			                if (deckId == 1) {
			                    sdb.delete("deck1", null, null);
			                    DiscDjHelper.player.deckA.insertTracksAt(ids2, 0);
			                }
			                else {
			                    sdb.delete("deck2", null, null);
			                    DiscDjHelper.player.deckB.insertTracksAt(ids2, 0);
			                }
			                // The live list and positions change only after the table rewrite
			                // succeeds, so a failure leaves the old list shown.
			                for (int i=0; i < songs2.size(); ++i) {
			                	song = songs2.get(i);
			                	song.position = i;
			                }
			        		songs = songs2;
			            	notifyDataSetChanged();
			            } catch (Exception ex) {
			                ex.printStackTrace();
			            }
			            break;
			        }
			        case R.string.load:
			            if (deckId == 1) {
			            	DiscDjHelper.Actions.sendActionWithValue (DiscDjHelper.Actions.LOAD_DECK1, true, song.position);
			            }
			            else {
			            	DiscDjHelper.Actions.sendActionWithValue (DiscDjHelper.Actions.LOAD_DECK2, true, song.position);
			            }
			            break;
			        case R.string.play:
			            if (deckId == 1)
			                DiscDjHelper.Actions.sendActionWithValue (DiscDjHelper.Actions.PLAY_ORDER_DECK1, true, song.position);
			            else
			                DiscDjHelper.Actions.sendActionWithValue (DiscDjHelper.Actions.PLAY_ORDER_DECK2, true, song.position);
			            break;
			        case R.string.share:
			            new DiscDjHelper.ShareHelper().shareTrackIds(instance, ids);
			            break;
			        case R.string.viewdetails:
			            tryShowAd();
			            showDetails(song.id);
			            ad = false;
			            break;
			        case R.string.edittags:
			            break;
			        case R.string.search:
			            tryShowAd();
			            // The title becomes the search text before the tab is switched.
			            searchQuery = song.title; 
			        	DiscDjHelper.setBpmType (7);
			        	showTab (DiscDjHelper.bpmType);
			        	ad = false;
			            break;
			        default:
			        	// unknown entries still count towards the ad
			        	break;
			        }
			        if (ad)
			            tryShowAd();
				}
			}.setTag(position), true
			);
		}
		public void showSelectionMenu (View anchorView) {
			showOptions(anchorView, DiscDjHelper.MenuBuilder.buildMenu(2), new ItemBinder()
		    {
		    	public void onItemSelected (View view, int type, int idx, String name) {
		        	boolean ad = true;
		    		ArrayList<Integer> ids = new ArrayList<Integer>();
		    		// Collects ids of selected tracks in list order; empty if nothing is selected.
		    		for (Track song: songs)
		    			if (song.selected)
		    				ids.add(song.id);
			        switch (type) {
			        case R.string.playnext:
			            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.PLAY_NEXT, true,ids);
			            break;
			        case R.string.addtoqueue:
			        	DiscDjHelper.Actions.sendActionWithIds (DiscDjHelper.Actions.ADD_TO_QUEUE, true, ids);
			            break;
			        case R.string.addtoplaylist:
			            if (showPlaylistMenu (view, ids))
					    	ad = false;
			            break;
			        case R.string.shuffle: {
			        	ArrayList<Track> songs2 = new ArrayList<Track>();
			        	for (int i=0; i < songs.size(); ++i) {
			        		Track song = songs.get(i);
			        		if (song.selected) {
				        		songs2.add(song);
				        		// Steps the index back after removing so the element that slid
				        		// into slot i is not skipped.
				        		songs.remove(i--);
			        		}
			        	}
			        	for (int i=0; i < songs2.size(); ++i) {
			        		// The list grows by one per insertion, so each pick spans 0..size
			        		// inclusive: with 3 tracks left, new_pos is in 0..3.
			        		int new_pos = (int)Math.floor(Math.random() * (songs.size()+1));
			        		Track song = songs2.get(i);
				        	songs.add(new_pos, song);
			        	}
			        	// The moved tracks are back in songs, so the temporary list is no longer
			        	// needed.
			        	songs2.clear();
			        	ArrayList<Integer> ids2 = new ArrayList<Integer>();
			        	for (int i=0; i < songs.size(); ++i) {
			        		Track song = songs.get(i);
			        		song.position = i;
			        		ids2.add(song.id);
			        	}
			            try {
			                SQLiteDatabase sdb = DiscDjHelper.databaseHelper.getDatabase(true);
			                if (deckId == 1) {
			                    sdb.delete("deck1", null, null);
			                    DiscDjHelper.player.deckA.insertTracksAt(ids2, 0);
			                }
			                else {
			                    sdb.delete("deck2", null, null);
			                    DiscDjHelper.player.deckB.insertTracksAt(ids2, 0);
			                }
			                notifyDataSetChanged();
			            } catch (Exception ex) {
			                ex.printStackTrace();
			            }
			        	break;
			        }
			        case R.string.removefromqueue: {
			        	ArrayList<Track> songs2 = new ArrayList<Track>();
			        	ArrayList<Integer> ids2 = new ArrayList<Integer>();
			        	// Keeps only unselected tracks; the table is rewritten from these before
			        	// the live list is swapped.
			        	for (Track song: songs)
			        		if (!song.selected) {
				        		songs2.add(song);
				        		ids2.add(song.id);
			        		}
			            try {
			                SQLiteDatabase sdb = DiscDjHelper.databaseHelper.getDatabase(true);
			                if (deckId == 1) {
			                    sdb.delete("deck1", null, null);
			                    DiscDjHelper.player.deckA.insertTracksAt(ids2, 0);
			                }
			                else {
			                    sdb.delete("deck2", null, null);
			                    DiscDjHelper.player.deckB.insertTracksAt(ids2, 0);
			                }
			                for (int i=0; i < songs2.size(); ++i) {
			                	Track song = songs2.get(i);
			                	song.position = i;
			                }
			        		songs = songs2;
			            	notifyDataSetChanged();
			            } catch (Exception ex) {
			                ex.printStackTrace();
			            }
			            break;
			        }
			        case R.string.share:
			            new DiscDjHelper.ShareHelper().shareTrackIds(instance, ids);
			            break;
			        case R.string.edittags:
			            break;
			        default:
			        	// unknown entries still count towards the ad
			        	break;
			        }
			        if (ad)
			            tryShowAd();
				}
			}, true
			);
		}
	}

    Bitmap placeholderBitmap;


    class DeckAdapter extends BaseAdapter implements ListCallbacks {
        int playlistId, viewMode = 0, layoutStyle = 0;
        String lastPath = null;
        Bitmap defaultThumb = null;
        public ArrayList<Track> tracks = new ArrayList<>();
        boolean selectionMode = false, editing = false;
        Task backHandler;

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
                rowView = new SongRowView(DiscDjHelper.appContext, this);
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
                SQLiteDatabase sqldb = DiscDjHelper.databaseHelper.getDatabase(true);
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
                backHandler = new Task() {
                    @Override
                    public boolean execute() {
                        setDragEnabled(false);
                        return true;
                    }
                };
            }

            editing = enable;
            if (editing == false) {
                for (Track track : tracks) track.selected = false;
                notifyDataSetChanged();
                selectionBar.setVisibility(View.GONE);
            } else {
                selectionBar.setVisibility(View.VISIBLE);
                for (ImageView view : selectionStars) {
                    view.setImageBitmap(starEmptyBitmap);
                }
                // Initial count; refresh replaces it with the real number of selected tracks.
                selectionCountText.setText("1");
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
                } else selectionCountText.setText(itemCount + "");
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
                DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.ADD_AND_PLAY, true, ids);
            } catch (Exception e) {}
        }

        @Override
        public int getPlayingIndex() {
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
                showOptions(view, DiscDjHelper.MenuBuilder.buildMenu(menuId), new ItemBinder() {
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
                            case R.id.menu_play_add_queue:
                                DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.ADD_AND_PLAY, true, trackIds);
                                registerAd = true;
                                break;
                            case R.id.menu_view_artist: {
                                tryShowAd();
                                showItemMenu(track.id, 1);
                            }
                            break;
                            case R.id.menu_view_album: {
                                tryShowAd();
                                showItemMenu(track.id, 0);
                            }
                            break;
                            case R.id.menu_view_folder: {
                                tryShowAd();
                                showItemMenu(track.id, 2);
                            }
                            break;
                            case R.string.playnext:
                                DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.PLAY_NEXT, true, trackIds);
                                registerAd = true;
                                break;
                            case R.string.addtoqueue:
                                DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.ADD_TO_QUEUE, true, trackIds);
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
                                    SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(true);
                                    db.delete("playlists_map", "playlist_id=" + playlistId, null);
                                    DiscDjHelper.insertPlaylistTracks(ids, playlistId);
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
                                new DiscDjHelper.ShareHelper().shareTrackIds(AndroidLauncher.instance, trackIds);
                                registerAd = true;
                                break;
                            case R.string.edittags:
                                registerAd = true;
                                break;
                            case R.string.play:
                                DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.PLAY, true, trackIds);
                                registerAd = true;
                                break;
                            case R.string.load:
                                DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.LOAD, true, trackIds);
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
                                DiscDjHelper.setBpmType(7);
                                showTab(DiscDjHelper.bpmType);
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
            showOptions(view, DiscDjHelper.MenuBuilder.buildMenu(menuId), new ItemBinder() {
                @Override
                public void onItemSelected(View view, int action, int position, String title) {
                    boolean registerAd = false;

                    ArrayList<Integer> trackIds = new ArrayList<>();
                    for (Track track : DeckAdapter.this.tracks) {
                        if (track.selected) trackIds.add(track.id);
                    }
                    switch (action) {
                        case R.id.menu_play_add_queue:
                            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.ADD_AND_PLAY, true, trackIds);
                            registerAd = true;
                            break;
                        case R.id.menu_shuffle_add_queue:
                            // Shuffles trackIds in place, so the shuffled order is the one sent.
                            DiscDjHelper.shuffleLists(new ArrayList[]{trackIds});
                            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.ADD_AND_PLAY, true, trackIds);
                            registerAd = true;
                            break;
                        case R.string.playnext:
                            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.PLAY_NEXT, true, trackIds);
                            registerAd = true;
                            break;
                        case R.string.addtoqueue:
                            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.ADD_TO_QUEUE, true, trackIds);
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
                                SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(true);
                                db.delete("playlists_map", "playlist_id=" + playlistId, null);
                                DiscDjHelper.insertPlaylistTracks(ids, playlistId);
                                for (int j = 0; j < tempTracks.size(); j++) tempTracks.get(j).position = j;
                                DeckAdapter.this.tracks = tempTracks;
                                DeckAdapter.this.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        case R.string.share:
                            new DiscDjHelper.ShareHelper().shareTrackIds(AndroidLauncher.instance, trackIds);
                            registerAd = true;
                            break;
                        case R.string.edittags:
                            registerAd = true;
                            break;
                        case R.string.shuffle: {
                            DiscDjHelper.shuffleLists(new ArrayList[]{trackIds});
                            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.PLAY, true, trackIds);
                            registerAd = true;
                        }
                        break;
                        case R.string.play:
                            DiscDjHelper.Actions.sendActionWithIds(DiscDjHelper.Actions.PLAY, true, trackIds);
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
                String path = MediaUtils.albumsDir + DiscDjHelper.discFileNameForText(track.album);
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

	// misc.
	LinearLayout optionsLayout;
	ViewBackground checkedBackground, firstRowBackground, rowBackground, playingRowBackground, firstRowPressedBackground, rowPressedBackground, playingRowPressedBackground;
	Bitmap playlistButtonPressedBitmap, playlistButtonBitmap, menuButtonBitmap, menuButtonPressedBitmap;
	RelativeLayout listLayout;
	LinearLayout toolbarLayout, bottomLayout;
	TextView headerTitle = null;
	ImageView[] starViews = new ImageView[5];
	class DialogView {
		private DialogCallback callback;
		LinearLayout headerView, dialogBody, dialogCard;
		TextView titleLabel;
		LinearLayout contentFrame;
		TextButtonLayout okButton, cancelButton;
		DialogView() {
			initRoundButtons();
			ViewBackground cardBackground = DiscDjHelper.audioSettings.getDrawable("ad_bg");
			int cardSize = DiscDjHelper.audioSettings.getInt("ad_width", true), cardPadding = DiscDjHelper.audioSettings.getInt("ad_padding", true);
			ViewBackground outBackground = DiscDjHelper.audioSettings.getDrawable("ad_outbg"), headerBackground = DiscDjHelper.audioSettings.getDrawable("ad_headerbg");
			int headerTextSize = DiscDjHelper.audioSettings.getInt("ad_heardertextsize", true),
					headerTextColor = DiscDjHelper.audioSettings.getColor("ad_headertextcolor");
			headerView = new LinearLayout(instance);
			outBackground.applyTo(headerView);
			dialogBody = new LinearLayout(instance);
			// The body fills the whole deck so that its centre gravity places the card in the
			// middle of the screen.
			headerView.addView(dialogBody, new LinearLayout.LayoutParams(DiscDjHelper.deckWidth, DiscDjHelper.deckHeight));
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
			// Sizes are applied in pixels and scaled by DiscDjHelper.textScale, the same as the
			// other text in this class.
			titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize * DiscDjHelper.textScale);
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
			okButton.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize * DiscDjHelper.textScale);
			cancelButton.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize * DiscDjHelper.textScale);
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
							if (DiscDjHelper.isTouchInside(v, event)) {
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
							if (DiscDjHelper.isTouchInside(v, event)) {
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
		DialogView setTitle(String title) {
			titleLabel.setText(title);
			return this;
		}
		DialogView setCallback(DialogCallback callback) {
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
		DialogView show() {
			AlphaAnimation dialogFade = new AlphaAnimation(0, 1);
			dialogFade.setDuration(350);
			headerView.startAnimation(dialogFade);
			// Scales from half size about the centre of the deck. The centre is computed with
			// integer division.
			ScaleAnimation dialogScale = new ScaleAnimation(0.5f, 1, 0.5f, 1, DiscDjHelper.deckWidth/2, DiscDjHelper.deckHeight/2);
			dialogScale.setDuration(350);
			dialogScale.setInterpolator(new Interpolators.Pow2OutInterpolator());
			dialogBody.startAnimation(dialogScale);
			// The view is attached after both animations are started, so it appears already
			// animating from transparent and half size.
			rootLayout.addView(headerView, new RelativeLayout.LayoutParams(DiscDjHelper.deckWidth, DiscDjHelper.deckHeight));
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
			backHandlers.add(new Task() {
				@Override
				public boolean execute() {
					AlphaAnimation alphaAnimation = new AlphaAnimation (1f, 0f);
					alphaAnimation.setDuration(250L);
					headerView.startAnimation(alphaAnimation);
					ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.9f, 1, 0.9f, DiscDjHelper.deckWidth/2, DiscDjHelper.deckHeight/2);
					scaleAnimation.setDuration(250L);
					scaleAnimation.setInterpolator(new Interpolators.Pow2InInterpolator());
					scaleAnimation.setAnimationListener(new UiWidgets.TaggedAnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							contentFrame.removeAllViews();
							rootLayout.removeView(headerView);
						}
					});
					dialogBody.startAnimation(scaleAnimation);
					// Passes the same 250 ms as the closing animations.
					Task.setDeadline(250L);
					return true;
				}
			});
			return this;
		}
	}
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
			DiscDjHelper.setTextEllipsis(titleText, boldText);
			DiscDjHelper.setTextEllipsis(subtitleText, boldText);
			titleText.setTextColor(btnTextColor);
			subtitleText.setTextColor(btnTextColor);
			titleText.setPadding(padH, 0, 0, 0);
			subtitleText.setPadding(padH, 0, 0, 0);
			menuButton = new PressableImageView(context, menuButtonBitmap, menuButtonPressedBitmap);
			textColumn = new LinearLayout(context);
			textColumn.setOrientation(LinearLayout.VERTICAL);
			textColumn.setGravity(Gravity.START);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selTextSize * DiscDjHelper.textScale);
			subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeSeventh * DiscDjHelper.textScale);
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
						// The row whose index equals getPlayingIndex() keeps its pressed look, which
						// matches how bindItem draws it.
						boolean atPlayingIndex = itemIndex == callbacks.getPlayingIndex();
						if (!atPlayingIndex) {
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
			// The row at index getPlayingIndex() is drawn with the pressed backgrounds and highlight
			// text colour.
			boolean atPlayingIndex = index == callbacks.getPlayingIndex();
			if (playing) {
				state = 2;
				if (atPlayingIndex)
					playingRowPressedBackground.applyTo(contentView);
				else
					playingRowBackground.applyTo(contentView);
			} else if (index == 0) {
				state = 0;
				if (atPlayingIndex)
					firstRowPressedBackground.applyTo(contentView);
				else
					firstRowBackground.applyTo(contentView);
			} else {
				state = 1;
				if (atPlayingIndex)
					rowPressedBackground.applyTo(contentView);
				else
					rowBackground.applyTo(contentView);
			}
			if (atPlayingIndex) {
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

    ImageView firstIcon;
    ImageView secondIcon;
    ImageView thirdIcon;
    int rowPadding;
    int rowHeight;
    int rowTextColor;
    int rowSelectedTextColor;
    int rowTextSize;
    int currentMode;
    TimerQueue timer = new TimerQueue();

    abstract class ActionCallback {
        Object tag;

        /**
         * Returns this so the tag can be set while the callback is being created.
         */
        public ActionCallback setTag(Object obj) {
            tag = obj;
            return this;
        }

        public abstract void onConfirm();

        public abstract void onCancel();
    }

    class BitmapListAdapter extends BaseAdapter {
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Bitmap> labelBitmaps = new ArrayList<Bitmap>();
        DiscDjHelper.MenuBuilder dataSource;
        ItemBinder clickHandler;

        public BitmapListAdapter(DiscDjHelper.MenuBuilder builder, ItemBinder handler) {
            this.dataSource = builder;
            clickHandler = handler;
        }

        /**
         * Clears the cached keys and recycles the cached bitmaps.
         */
        public void releaseBitmaps() {
            labels.clear();
            // Removes from the end, so no elements shift. Entries that are null or already
            // recycled are skipped.
            while (labelBitmaps.size() > 0) {
				int q=labelBitmaps.size()-1;
                 Bitmap bm = labelBitmaps.get(q);
                labelBitmaps.remove(q);

                if (bm != null && (!bm.isRecycled())) {
                    bm.recycle();
				}
            }
        }

        @Override
        public int getCount() {
            return dataSource.labels.size();
        }

        @Override
        public Object getItem(int index) {
            // The item is the position itself.
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int position, View oview, ViewGroup parent) {
            DeckPanel view;

            if (oview == null) {
                view = new DeckPanel(DiscDjHelper.appContext, clickHandler);

            }
            else {
                // Reuse the recycled row
                view = (DeckPanel) oview;
            }

            boolean lastRow = (position == dataSource.labels.size() - 1);

            // Rows past the end of ids get -1 as their id.
            int id = (position < dataSource.ids.size()) ? dataSource.ids.get(position) : -1;

            String key = dataSource.keys.get(position);
            Bitmap bit = null;

            if (key != null) {
                int idx = labels.indexOf(key);

                // labels and labelBitmaps are parallel lists keyed by index. A key seen for the
                // first time loads its artwork once.
                if (idx == -1) {
                    bit = DiscDjHelper.audioSettings.getBitmap(key, true);
                    labels.add(key);
                    labelBitmaps.add(bit);
                }
                else {
                    bit = labelBitmaps.get(idx);

                    // A cached entry that is null or already recycled is reloaded in place,
                    // keeping both lists aligned.
                    if (bit == null || bit.isRecycled()) {
                        bit = DiscDjHelper.audioSettings.getBitmap(key, true);
                        labels.set(idx, key);
                        labelBitmaps.set(idx, bit);
                    }
                }
            }

            // Highlight compares selectedId with the row position, not with the id.
            view.bind(id, position, bit, dataSource.labels.get(position), lastRow, dataSource.selectedId == position);
            // Set on every bind so recycled rows keep the configured height.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));

            return view;
        }

    }

    class DeckPanel extends LinearLayout {
        String labelValue;
        int selectionMode = 1; // 0 = first, 1 = middle, 2 = last.
        int position = 0;
        int itemIndex = -1;
        boolean highlighted = false;

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent me) {
                switch (me.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        applyStyle(true, selectionMode);
                        break;
                    // No break here: after the handler runs, it falls through so the row returns
                    // to its bound highlight.
                    case MotionEvent.ACTION_UP:
                        if (clickHandler != null) {
                            clickHandler.onItemSelected(view, itemIndex, position, labelValue);
                        }

                    case MotionEvent.ACTION_CANCEL:
                        applyStyle(highlighted, selectionMode);
                        break;
                    default:
                        break;
                }

                // Consumes every event so the row keeps receiving the gesture through ACTION_UP.
                return true;
            }
        };

        ItemBinder clickHandler;
        LinearLayout contentRow;
        ImageView iconView;
        TextView labelView;

        public DeckPanel(Context context, ItemBinder handler) {
            super(context);
            clickHandler = handler;

            contentRow = new LinearLayout(context);
            contentRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            contentRow.setOrientation(LinearLayout.HORIZONTAL);

            LayoutParams oparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(contentRow, oparams);

            iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER);
            iconView.setVisibility(View.GONE);

            // The icon cell is a square of the row height and starts hidden until a bitmap is
            // bound.
            LayoutParams params = new LayoutParams(rowHeight, rowHeight);
            contentRow.addView(iconView, params);

            labelView = new TextView(context);
            DiscDjHelper.setTextEllipsis(labelView, boldText);
            labelView.setTextColor(rowTextColor);
            // rowTextSize is scaled by DiscDjHelper.textScale and applied in raw pixels.
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DiscDjHelper.textScale * rowTextSize);
            labelView.setPadding(rowPadding, 0, 0, 0);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            contentRow.addView(labelView, params);

            setOnTouchListener(touchListener);
        }

        public void bind(int id, int position, Bitmap bitmap, String keyName, boolean lastRow, boolean selected) {
            itemIndex = id;
            this.position = position;
            labelValue = keyName;

            // The last row is checked first, so a single-row list uses mode 2.
            if (lastRow) {
                selectionMode = 2;
            }
            else if (position == 0) {
                selectionMode = 0;
            }
            else {
                selectionMode = 1;
            }

            if (bitmap == null) {
                // Visibility is changed only when it differs, to avoid needless relayouts.
                if (iconView.getVisibility() != View.GONE) {
                    iconView.setVisibility(View.GONE);
                }

                // Without an icon the label supplies its own left padding. With one, the icon cell
                // gives the spacing.
                labelView.setPadding(rowPadding, 0, 0, 0);
            }
            else {
                if (iconView.getVisibility() != View.VISIBLE) {
                    iconView.setVisibility(View.VISIBLE);
                }

                iconView.setImageBitmap(bitmap);
                labelView.setPadding(0, 0, 0, 0);
            }

            labelView.setText(keyName);

            highlighted = selected;

            applyStyle(selected, selectionMode);
        }

        /**
         * A mode outside 0 to 2 leaves the background untouched and changes only the text color.
         */
        public void applyStyle(boolean selected, int mode) {
            if (selected) {
                switch (mode) {
                    case 0:
                        itemTopPressedBg.applyTo(contentRow);
                        break;
                    case 1:
                        itemMiddlePressedBg.applyTo(contentRow);
                        break;
                    case 2:
                        itemBottomPressedBg.applyTo(contentRow);
                        break;
                    default:
                        break;
                }

                labelView.setTextColor(rowSelectedTextColor);
                requestLayout();
            }
            else {
                switch (mode) {
                    case 0:
                        itemTopBg.applyTo(contentRow);
                        break;
                    case 1:
                        itemMiddleBg.applyTo(contentRow);
                        break;
                    case 2:
                        itemBottomBg.applyTo(contentRow);
                        break;
                    default:
                        break;
                }

                labelView.setTextColor(rowTextColor);
                requestLayout();
            }
        }
    }

   class WaveformView extends View {
       float[] rightLevels;
	   byte[] leftMarkers;
	   byte[] rightMarkers;
	   int centerX;
	   int shortSpan;
	   int longSpan;
	   int sampleIndex;
	   int midY;
	   int pathY;
	   Path leftPath;
	   Path rightPath;
	   Path markerPath;
	   Path markerPath2;
	   Paint leftPaint;
	   Paint rightPaint;
	   Paint centerPaint;
	   Paint markerPaint2;
	   long frameTime;
	   float[] leftLevels = null;
	   int stepSize = 1;
	   int startOffset = 0;
	   int peakIndex=-1;
	   long lastTime = System.currentTimeMillis();
	   public boolean animate=true;
	   public int frameCount=0;
	   float levelScale=-1;
	   double smoothing = 0.01;
	   float riseFactor=1;
	   float fallFactor=1;
	   ArrayList<Object> pendingEvents=new ArrayList<Object>();
	   int backgroundColor;
	   int leftColor;
	   int rightColor;
	   int centerColor;

	   public WaveformView(int backgroundColor,int leftColor,int rightColor,int centerColor,Context con) {
	        super(con);
	        this.backgroundColor=backgroundColor;
	        this.leftColor=leftColor;
	        this.rightColor=rightColor;
	        this.centerColor=centerColor;
	   }

	   /**
	    * Fills dest with one level per pixel column around the play position, walking forward
	    * from the center and then backward, and marks beat columns in beats.
	    */
	   public void fillSamples(AudioEngine.Deck d, AudioEngine.AudioBlock terminal, double position, float[] dest, byte[] beats) {
         try {
               // Source samples covered by one pixel column.
               double sampleSpread = DiscDjHelper.delaySeconds * d.sampleRate / leftLevels.length * d.speed;
               if (sampleSpread < 0.1) {
                       sampleSpread = 0.1;
               }

		 if (terminal != null && terminal.prev != null) {
                 // Compute the beat grid position at or before the start of the block.
                 double qBeat = terminal.startTime - d.beatOffsetFrames;
                 // Snaps the block start down to the beat grid. For example, startTime 1000,
                 // offset 100 and period 400 give qBeat 900, and 900 % 400 = 100, so firstBeat is
                 // 900. This holds for non-negative qBeat only.
                 double firstBeat = qBeat - qBeat % d.beatPeriodSamples + d.beatOffsetFrames;

                 // Rounds position up to the next multiple of sampleSpread, so columns fall on a
                 // fixed grid. An exact multiple moves a whole step. For example, position 1000
                 // with spread 176.4 gives 1058.4.
                 double startLoc = position + (sampleSpread - position % sampleSpread);
                 double beatPos = 0;
                 boolean addedBeat = false;
                 double nextBeat;

                 if (d.beatPeriodSamples > 0) {
                         // Advances the beat to the first grid point at or after the block start.
                         // A beat is kept only if it lands before the next block starts.
                         for (nextBeat = firstBeat; nextBeat < terminal.startTime; nextBeat += d.beatPeriodSamples) {
                         }

                         if (terminal.prev != null && nextBeat < terminal.prev.startTime) {
                                 if (startLoc <= nextBeat) {
                                         addedBeat = true;
                                 }
                                 beatPos = nextBeat;
                         }
                 }
                 else {
                         nextBeat = firstBeat;
                 }

                 sampleIndex = centerX;
                 AudioEngine.AudioBlock block = terminal;
                 double q = startLoc;

                 // The forward walk fills columns from the center rightward. In this chain, prev
                 // holds the later start time, so moving forward follows prev and moving backward
                 // follows next.
                 while (sampleIndex < dest.length) {
                         // Past a terminator block there is no more audio, so every remaining
                         // column gets a zero level and no beat.
                         if (block.terminator) {
                                 // Terminator
                                 while (sampleIndex < dest.length) {
                                         dest[sampleIndex] = 0;
                                         beats[sampleIndex] = 0;
                                         sampleIndex++;
                                 }

                                 break;
                         }

                         if (block.prev == null) {
                                 break;
                         }

                         if (q >= block.prev.startTime) {
                                 if (block.prev.prev == null) {
                                         // Stops before the last block in the chain. Columns not
                                         // reached keep whatever the previous frame wrote.
                                         break;
                                 }

                                 block = block.prev;
                                 // Cancels the increment below, so after moving to the next block
                                 // the same column is filled again from that block.
                                 sampleIndex--;

                                 if (d.beatPeriodSamples > 0) {
                                         for (; nextBeat < block.startTime; nextBeat += d.beatPeriodSamples) {
                                         }

                                         if (block.prev != null && nextBeat < block.prev.startTime) {
                                                 beatPos = nextBeat;
                                                 addedBeat = true;
                                         }
                                 }
                         }
                         else {
                                 // Fraction of the way through the block, scaled to linkBefore's
                                 // length. linkAfter holds one entry per 100 of those, clamped to
                                 // its last entry. linkBefore is indexed with no clamp.
                                 int shift = (int) ((q - block.startTime) / (block.prev.startTime - block.startTime) * block.linkBefore.length);

                                 if (block.linkAfter != null) {
                                         int offset2 = shift / 100;
                                         if (offset2 >= block.linkAfter.length) {
                                                 offset2 = block.linkAfter.length - 1;
                                         }
                                         dest[sampleIndex] = block.linkAfter[offset2];
                                 }
                                 else {
                                         dest[sampleIndex] = block.linkBefore[shift];
                                 }

                                 // A pending beat marks only the first column whose position
                                 // passes beatPos, then clears, so each grid point yields at most
                                 // one marked column.
                                 if (addedBeat) {
                                         if (q > beatPos) {
                                                 beats[sampleIndex] = 1;
                                                 addedBeat = false;
                                         }
                                         else {
                                                 beats[sampleIndex] = 0;
                                         }
                                 }
                                 else {
                                         beats[sampleIndex] = 0;
                                 }

                                 q += sampleSpread;
                         }
                         sampleIndex++;
                 }

                 double backLoc = startLoc - sampleSpread;
                 // The backward pass starts one column left of the center and one beat above
                 // firstBeat. The loop below then steps the beat down below the next block's
                 // start.
                 double prevBeat = firstBeat + d.beatPeriodSamples;
                 boolean addedBackBeat = false;

                 if (d.beatPeriodSamples > 0 && terminal.prev != null) {
                         for (; prevBeat >= terminal.prev.startTime; prevBeat -= d.beatPeriodSamples) {
                         }

                         if (prevBeat >= terminal.startTime) {
                                 if (backLoc >= prevBeat) {
                                         addedBackBeat = true;
                                 }
                                 beatPos = prevBeat;
                         }
                 }

                 if (terminal.prev != null) {
                         sampleIndex = centerX - 1;
                         AudioEngine.AudioBlock back = terminal;

                         // Walks leftward from the center. A terminator ends it, and so does
                         // running out of next blocks.
                         while (sampleIndex >= 0 && !back.terminator) {
                                 if (backLoc < back.startTime) {
                                         if (back.next == null) {
                                                 break;
                                         }

                                         back = back.next;
                                         // Cancels the decrement below, so the column is refilled
                                         // from the earlier block.
                                         sampleIndex++;

                                         if (d.beatPeriodSamples > 0) {
                                                 for (; prevBeat >= back.prev.startTime; prevBeat -= d.beatPeriodSamples) {
                                                 }

                                                 if (prevBeat >= back.startTime) {
                                                         addedBackBeat = true;
                                                         beatPos = prevBeat;
                                                 }
                                         }
                                 }
                                 else {
                                         int shift = (int) ((backLoc - back.startTime) / (back.prev.startTime - back.startTime) * back.linkBefore.length);

                                         if (back.linkAfter != null) {
                                                 int offset2 = shift / 100;
                                                 if (offset2 >= back.linkAfter.length) {
                                                         offset2 = back.linkAfter.length - 1;
                                                 }
                                                 dest[sampleIndex] = back.linkAfter[offset2];
                                         }
                                         else {
                                                 dest[sampleIndex] = back.linkBefore[shift];
                                         }

                                         if (addedBackBeat) {
                                                 if (backLoc < beatPos) {
                                                         beats[sampleIndex] = 1;
                                                         addedBackBeat = false;
                                                 }
                                                 else {
                                                         beats[sampleIndex] = 0;
                                                 }
                                         }
                                         else {
                                                 beats[sampleIndex] = 0;
                                         }

                                         backLoc -= sampleSpread;
                                 }
                                 sampleIndex--;
                         }

                         // Near the start of the track, the columns left of the data are blanked,
                         // not left stale.
                         if (back.startTime < d.prefetchWindow) {
                                 while (sampleIndex >= 0) {
                                         dest[sampleIndex] = 0;
                                         beats[sampleIndex] = 0;
                                         sampleIndex--;
                                 }
                         }
                 }
		 }
            }
            catch(Exception e) {
                    e.printStackTrace();
            }
	   }

	   @Override
	   protected void onDraw(Canvas g) {
	     super.onDraw(g);

		 // The buffers are sized once, from the canvas width at the first draw. Later size changes
		 // keep the old lengths.
		 if(leftLevels==null)  {
			 leftLevels = new float[g.getWidth()];
			 rightLevels=new float[leftLevels.length];
			 leftMarkers=new byte[leftLevels.length];
			 rightMarkers=new byte[leftLevels.length];
			 // Uses a fixed 44100 Hz, not the deck's rate. For example, 4 seconds over 1000
			 // columns gives (int)(352.8) = 352.
			 stepSize = (int) (DiscDjHelper.delaySeconds * 44100.0f / leftLevels.length*2.0f);
			 centerX = leftLevels.length/2;

			 // Spans of 0.02 s and 0.06 s in columns. For example, 1000 columns over 4 seconds
			 // gives 5 and 15. The floors of 1 and 2 keep narrow views from getting zero.
			 shortSpan=(int)Math.round(0.02*leftLevels.length/DiscDjHelper.delaySeconds);
             longSpan=(int)Math.round(0.06*leftLevels.length/DiscDjHelper.delaySeconds);
             if(shortSpan==0) shortSpan=1;
             if(longSpan<2) longSpan=2;

		 	 // Per-column smoothing weights. For example, 1000 columns give 0.96 for rising and
		 	 // 0.384 for falling. The smoothed level passes the input only when a weight exceeds
		 	 // 1, that is below 960 or 384 columns.
		 	 riseFactor=960.0f/leftLevels.length;
		 	 fallFactor=384.0f/leftLevels.length;
		 }

        try {
		    AudioEngine.AudioBlock b1=DiscDjPlayer.audioEngine.leftDeck.getCurrentBlock();
		    AudioEngine.AudioBlock b2=DiscDjPlayer.audioEngine.rightDeck.getCurrentBlock();
		    double d1=DiscDjPlayer.audioEngine.leftDeck.getPosition();
		    double d2=DiscDjPlayer.audioEngine.rightDeck.getPosition();

		    fillSamples(DiscDjPlayer.audioEngine.leftDeck,b1, d1, leftLevels,leftMarkers);
		    fillSamples(DiscDjPlayer.audioEngine.rightDeck,b2, d2, rightLevels,rightMarkers);
        }
        catch(Exception e) { }

	     if(leftPaint==null) {
	    	 leftPath = new Path();
	    	 rightPath= new Path();
	    	 markerPath = new Path();
	    	 markerPath2 =new Path();

	    	 leftPaint = new Paint();
	    	 leftPaint.setStyle(Paint.Style.FILL);
	    	 leftPaint.setColor(leftColor);
	    	 leftPaint.setAntiAlias(true);

	    	 rightPaint = new Paint();
	    	 rightPaint.setStyle(Paint.Style.FILL);
	    	 rightPaint.setColor(rightColor);
	    	 rightPaint.setAntiAlias(true);

	    	 centerPaint = new Paint();
	    	 centerPaint.setStyle(Paint.Style.FILL);
	    	 centerPaint.setColor(centerColor);

	    	 markerPaint2 = new Paint();
	    	 markerPaint2.setStyle(Paint.Style.FILL);
	    	 markerPaint2.setColor(leftColor);
	     } else {
	    	 leftPath.reset();
	    	 rightPath.reset();
	    	 markerPath.reset();
	    	 markerPath2.reset();
	     }

	     // Upper half background
	     centerPaint.setColor(backgroundColor);
	     g.drawRect(0.0f, 0.0f, g.getWidth(), g.getHeight()/2, centerPaint);
	     centerPaint.setColor(centerColor);

	     buildWavePath(leftPath, leftLevels,g, false);
	     buildWavePath(rightPath, rightLevels,g, true);

	     // Markers and the center line stop at 97.5% of the height.
	     int bottom=(int)(g.getHeight()*0.975);
	     int middle=g.getHeight()/2;

	     // Left-deck beats are 2 px bars in the upper half. Right-deck beats are offset by 2 px in
	     // the lower half, so both can show at once.
	     for(int i=0;i<leftMarkers.length;++i) {
	    	 if(leftMarkers[i]==1) {
	    		 markerPath.addRect(i-1,0,i+1,middle,Path.Direction.CW);
	    	 }
	     }
	     for(int i=0;i<rightMarkers.length;++i) {
	    	 if(rightMarkers[i]==1) {
	    		 markerPath.addRect(i+1,middle,i+3,bottom,Path.Direction.CW);
	    	 }
	     }

	     boolean hasRightMarkers=false;
	     // The same right-deck beats are drawn again, unshifted, in the left color. This happens
	     // only if at least one exists.
	     for(int i=0;i<rightMarkers.length;++i) {
	    	 if(rightMarkers[i]==1) {
	    		 markerPath2.addRect(i-1,middle,i+1,bottom,Path.Direction.CW);
	    		 hasRightMarkers=true;
	    	 }
	     }

	     // Center line
	     markerPath.addRect(centerX-1,0.0f,centerX+1,bottom,Path.Direction.CW);

	     // The path drawn second sits on top. When activeDeck is 1 the left path is on top,
	     // otherwise the right one.
	     if(DiscDjPlayer.activeDeck ==1) {
	    	 g.drawPath(rightPath, rightPaint);
	    	 g.drawPath(leftPath, leftPaint);
	     } else {
	    	 g.drawPath(leftPath, leftPaint);
	    	 g.drawPath(rightPath, rightPaint);
	     }

	    g.drawPath(markerPath, centerPaint);

	    if(hasRightMarkers) {
	    	g.drawPath(markerPath2, markerPaint2);
	    }

		if (animate) {
		    frameCount+=1;
		    // Each drawn frame posts postAction while animate is set. This keeps redraws going as
		    // long as postAction asks for one.
		    uiHandler.post(postAction);
		}
	    frameTime = System.currentTimeMillis();
		// The timer gets elapsed seconds since the previous draw. For example, 16 ms becomes
		// 0.016.
		frameTimer.update((frameTime - lastTime) / 1000.0f);
		lastTime=frameTime;
	 }

	 private void buildWavePath(Path p, float[] dest,Canvas g, boolean positive) {
		 // Shares sampleIndex with fillSamples. Both reset it before use.
		 midY =  g.getHeight()/2;

		 p.moveTo(0, midY);

		 // Starting at the first level avoids a ramp from zero at the left edge.
		 float smoothedLevel =  dest[0];

		 sampleIndex = 0;
		 while (sampleIndex < dest.length) {
			 float inst = dest[sampleIndex];

			 if (inst>smoothedLevel) {
				 smoothedLevel+=(inst-smoothedLevel)*riseFactor;
			 } else {
				 smoothedLevel+=(inst-smoothedLevel)*fallFactor;
			 }

			 if(positive) {
				 // Screen y grows downward, so positive paths fill the lower half and the others
				 // the upper half. A level of 1 reaches the edge.
				 pathY = (int) (midY + (midY * smoothedLevel) );
				 p.lineTo(sampleIndex, pathY);
				// A smoothed level of exactly zero lifts the pen, so silent stretches break the
				// filled outline.
				if (smoothedLevel==0) {
					p.moveTo(sampleIndex,pathY);
				}
			 } else {
				 pathY = (int) (midY - (midY * smoothedLevel) );
				 p.lineTo(sampleIndex, pathY);
				if (smoothedLevel==0) {
					p.moveTo(sampleIndex,pathY);
				}
			}
			 sampleIndex++;
		}

		 // Ends on the center line so the filled shape closes back to midY.
		 p.lineTo(dest.length, midY);
	}

	}
}
