package com.master.djsona;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * Hosts the libGDX application and lays ordinary Android views over it for the deck controls, side
 * menu and overlays.
 */
public class AndroidLauncher extends AndroidApplication implements Callbacks
{
	LinearLayout adContainer;		// dimmed area to the right of the open side menu
	LinearLayout footerPanel;		// shadow strip at the edge of the side menu
	LinearLayout adContainer2;
	ImageView menuButton;
	ImageView imageIcon;
	ImageView dmButton;
	ImageView centerIcon;
	ImageView bottomIcon;
	Bitmap bitmap01;
	Bitmap backgroundBitmap;
	Bitmap bitmap03;
	Bitmap bitmap04;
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
	public GameBridge bridge;
	OverlayView dragOverlay;
	WaveformView animView;
	PressableImageView recordButton;
	LinearLayout layoutBar;
	TextView labelStatus;
	ScrollView scrollView;			// the scroll view of the side menu
	ViewBackground buttonR;
	ViewBackground buttonS;
	LinearLayout overlayLayer;
	/**
	 * btnGap is the space between tool buttons. btnPadding is their distance from the top and
	 * right edges.
	 */
	int btnGap;
	int btnPadding;
	LinearLayout adContainer4;
	int withoutAudio;
	int deckIndex;
	RelativeLayout rootLayout;
	RelativeLayout drawerLayout;
	RelativeLayout bottomPanel;
	RelativeLayout headerLayout;
	RelativeLayout bottomPanel2;
	RelativeLayout panelLayout;
	TextView subtitleText;
	LinearLayout bottomBar;
	LinearLayout actionBar;
	/**
	 * Created with the activity, so posted runnables run on the UI thread that builds the layout.
	 */
	Handler uiHandler = new Handler();
	boolean active2 = true;
	TextView emptyView = null;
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

	public class ItemHolder extends RecyclerView.ViewHolder
	{
		public MenuRowView view;

		public ItemHolder(MenuRowView view)
		{
			super(view);
			this.view = view;
		}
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
		DiscDjHelper.audioSettings.applyScale(DiscDjHelper.speedScale);
		DiscDjHelper.audioSettings.attachCache(DiscDjHelper.trackCache);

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
		Bitmap recBitmap = DiscDjHelper.audioSettings.getScaledBitmap("btnrec", true);
		Bitmap recPressedBitmap = DiscDjHelper.audioSettings.getScaledBitmap("btnrech", true);
		recordButton = new PressableImageView(this, recBitmap, recPressedBitmap);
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
		// Unit 0 is pixels, so the skin dimension is used as returned and then multiplied by
		// masterVolume.
		labelStatus.setTextSize(0, DiscDjHelper.audioSettings.getDimension("rectextsize", true) * DiscDjHelper.masterVolume);
		labelStatus.setTypeface(labelStatus.getTypeface(), Typeface.BOLD);
		final int edgeSpaceSize = DiscDjHelper.audioSettings.getDimension("rectextpadding", true);
		labelStatus.setPadding(edgeSpaceSize, 0, edgeSpaceSize, 0);
		DiscDjHelper.audioSettings.getBackground("rectxtbg").applyTo(layoutBar);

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

		DiscDjHelper.trackCache.addPair(recBitmap, recPressedBitmap);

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
		buttonR=DiscDjHelper.audioSettings.getBackground("sidemenushadow");
		buttonS=DiscDjHelper.audioSettings.getBackground("sidemenushadowh");
		final int lineWidth = DiscDjHelper.audioSettings.getDimension("sidemenushadowwidth", true);
		RelativeLayout.LayoutParams linePanelParams = new RelativeLayout.LayoutParams(lineWidth, DiscDjHelper.deckHeight);
		buttonR.applyTo(footerPanel);



		// scroll view of the side menu
		scrollView = new ScrollView(this);
		scrollView.setSmoothScrollingEnabled(true);
		scrollView.setFocusableInTouchMode(true);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setVerticalScrollBarEnabled(false);
		final int scrollViewWidth = (int) (DiscDjHelper.audioSettings.getFloat("sidesv_width") * DiscDjHelper.speedScale); // the width of the main scroll view
		RelativeLayout.LayoutParams scrollViewWrapperParams = new RelativeLayout.LayoutParams(scrollViewWidth, DiscDjHelper.deckHeight);

		linePanelParams.leftMargin=scrollViewWrapperParams.width-linePanelParams.width;


		params.leftMargin = -scrollViewWrapperParams.width; // make the menu completely hidden
		drawerLayout.addView(scrollView, scrollViewWrapperParams);
		drawerLayout.addView(footerPanel, linePanelParams);
		// load the button bitmaps and scale them to the same width
		bitmap01=DiscDjHelper.audioSettings.getBitmap("btnmenu");
		// Every button bitmap below is fitted to this one width, taken from the scaled menu
		// button, so the row spacing can use any one of their widths.
		final int highlightDim = (int) (bitmap01.getWidth() * DiscDjHelper.speedScale);
		bitmap01 = MediaUtils.createFittedBitmap(bitmap01, highlightDim, 0, true, true, true, 0);

		backgroundBitmap=DiscDjHelper.audioSettings.getBitmap("btnmenuh");
		backgroundBitmap = MediaUtils.createFittedBitmap(backgroundBitmap, highlightDim, 0, true, true, true, 0);

		bitmap03=DiscDjHelper.audioSettings.getBitmap("btnmenuclose");
		bitmap03 = MediaUtils.createFittedBitmap(bitmap03, highlightDim, 0, true, true, true, 0);

		bitmap04=DiscDjHelper.audioSettings.getBitmap("btnmenucloseh");
		bitmap04 = MediaUtils.createFittedBitmap(bitmap04, highlightDim, 0, true, true, true, 0);

		arrowBitmap=DiscDjHelper.audioSettings.getBitmap("btnarrow");
		arrowBitmap = MediaUtils.createFittedBitmap(arrowBitmap, highlightDim, 0, true, true, true, 0);

		arrowHoverBitmap=DiscDjHelper.audioSettings.getBitmap("btnarrowh");
		arrowHoverBitmap = MediaUtils.createFittedBitmap(arrowHoverBitmap, highlightDim, 0, true, true, true, 0);

		arrowRotatedBitmap=DiscDjHelper.audioSettings.getBitmap("btnarrowr");
		arrowRotatedBitmap = MediaUtils.createFittedBitmap(arrowRotatedBitmap, highlightDim, 0, true, true, true, 0);

		arrowRotatedHoverBitmap=DiscDjHelper.audioSettings.getBitmap("btnarrowrh");
		arrowRotatedHoverBitmap = MediaUtils.createFittedBitmap(arrowRotatedHoverBitmap, highlightDim, 0, true, true, true, 0);

		rotateBitmap=DiscDjHelper.audioSettings.getBitmap("btnrotate");
		rotateBitmap = MediaUtils.createFittedBitmap(rotateBitmap, highlightDim, 0, true, true, true, 0);

		bitmap10=DiscDjHelper.audioSettings.getBitmap("btnrotateh");
		bitmap10 = MediaUtils.createFittedBitmap(bitmap10, highlightDim, 0, true, true, true, 0);

		background=DiscDjHelper.audioSettings.getBitmap("btndrag");
		background = MediaUtils.createFittedBitmap(background, highlightDim, 0, true, true, true, 0);

		bitmap12=DiscDjHelper.audioSettings.getBitmap("btndragh");
		bitmap12 = MediaUtils.createFittedBitmap(bitmap12, highlightDim, 0, true, true, true, 0);

		bitmap13=DiscDjHelper.audioSettings.getBitmap("btnresetdjview");
		bitmap13 = MediaUtils.createFittedBitmap(bitmap13, highlightDim, 0, true, true, true, 0);

		bitmap14=DiscDjHelper.audioSettings.getBitmap("btnresetdjviewh");
		bitmap14 = MediaUtils.createFittedBitmap(bitmap14, highlightDim, 0, true, true, true, 0);

		bitmap15=DiscDjHelper.audioSettings.getBitmap("btnlock");
		bitmap15 = MediaUtils.createFittedBitmap(bitmap15, highlightDim, 0, true, true, true, 0);

		bitmap16=DiscDjHelper.audioSettings.getBitmap("btnlockh");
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
				.addPair(bitmap03,bitmap04);


		btnPadding = DiscDjHelper.audioSettings.getDimension("btnslidepadding", true);
		btnGap = DiscDjHelper.audioSettings.getDimension("btnslidegap", true);

		menuButton = new ImageView(this);
		DiscDjHelper.trackCache.add(bitmap01);
		menuButton.setImageBitmap(bitmap01);
		// the menu button sits just right of the hidden side menu
		RelativeLayout.LayoutParams menuButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		menuButtonParams.topMargin = btnPadding;
		// The drawer sits at -width, so this margin puts the button at screen x 0 while the menu
		// is closed. With the shadow cut it moves left by lineWidth to overlap the shadow strip.
		menuButtonParams.leftMargin = scrollViewWrapperParams.width;
		if(DiscDjHelper.audioSettings.getFlag("sidemenushadowcut"))
		{
			menuButtonParams.leftMargin-=lineWidth;
		}
		adContainer = new LinearLayout(this);
		RelativeLayout.LayoutParams overContainerParams = new RelativeLayout.LayoutParams(DiscDjHelper.deckWidth, DiscDjHelper.deckHeight);
		// Starts the dimmed area where the menu ends, so it covers the rest of the deck beside the
		// open menu. It stays GONE until shown.
		overContainerParams.leftMargin = scrollViewWidth;
		DiscDjHelper.audioSettings.getBackground("sidesv_outbg").applyTo(adContainer);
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
						float offset111 = (arrowBitmap.getWidth()+btnGap)*3;
						TranslateAnimation tr0 = new TranslateAnimation(0, offset111, 0, 0);
						tr0.setDuration(500);

						tr0.setInterpolator(interpolator);
						tr0.setAnimationListener(new Animation.AnimationListener()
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
						imageIcon.startAnimation(tr0);

						ViewUtils.MarginHolder brd = new ViewUtils.MarginHolder(dmButton);
						// Slides each button from its own margin to the right screen edge, so each
						// travels a different distance and all finish off-screen. The slide-in
						// below runs the same offset in reverse.
						float offset0 = DiscDjHelper.deckWidth - brd.getLeftMargin();
						TranslateAnimation tr = new TranslateAnimation(0, offset0, 0, 0);
						tr.setDuration(500);

						tr.setInterpolator(interpolator);
						dmButton.startAnimation(tr);

						ViewUtils.MarginHolder brd2 = new ViewUtils.MarginHolder(centerIcon);
						float offset12 = DiscDjHelper.deckWidth - brd2.getLeftMargin();
						TranslateAnimation tr2 = new TranslateAnimation(0, offset12, 0, 0);
						tr2.setDuration(500);
						tr2.setInterpolator(interpolator);
						centerIcon.startAnimation(tr2);

						ViewUtils.MarginHolder brd3 = new ViewUtils.MarginHolder(bottomIcon);
						float offset13 = DiscDjHelper.deckWidth - brd3.getLeftMargin();
						TranslateAnimation tr3 = new TranslateAnimation(0, offset13, 0, 0);
						tr3.setDuration(500);
						tr3.setInterpolator(interpolator);
						bottomIcon.startAnimation(tr3);
					}
					else
					{
						// show the tool buttons and slide them in from the right
						imageIcon.setImageBitmap(arrowBitmap);


						float offset = -(arrowBitmap.getWidth() + btnGap) * 3;
						TranslateAnimation tr0 = new TranslateAnimation(0, offset, 0, 0);
						tr0.setDuration(500);

						tr0.setInterpolator(interpolator);
						tr0.setAnimationListener(new Animation.AnimationListener() {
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
						imageIcon.startAnimation(tr0);


						dmButton.setVisibility(View.VISIBLE);
						centerIcon.setVisibility(View.VISIBLE);
						bottomIcon.setVisibility(View.VISIBLE);

						ViewUtils.MarginHolder brd = new ViewUtils.MarginHolder(dmButton);
						float offset0 = DiscDjHelper.deckWidth - brd.getLeftMargin();


						TranslateAnimation tr = new TranslateAnimation(offset0, 0, 0, 0);
						tr.setDuration(500);
						tr.setInterpolator(interpolator);
						dmButton.startAnimation(tr);

						ViewUtils.MarginHolder brd2 = new ViewUtils.MarginHolder(centerIcon);
						float offset12 = DiscDjHelper.deckWidth - brd2.getLeftMargin();
						TranslateAnimation tr2 = new TranslateAnimation(offset12, 0, -brd2.getTopMargin(), 0);
						tr2.setDuration(500);
						tr2.setInterpolator(interpolator);
						centerIcon.startAnimation(tr2);

						ViewUtils.MarginHolder brd3 = new ViewUtils.MarginHolder(bottomIcon);
						float offset13 = DiscDjHelper.deckWidth - brd3.getLeftMargin();
						TranslateAnimation tr3 = new TranslateAnimation(offset13, 0, 0, 0);
						tr3.setDuration(500);
						tr3.setInterpolator(interpolator);
						bottomIcon.startAnimation(tr3);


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
						bridge.getHandler().sendCommand(57,drl);	// toggles the "drl" lock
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
						bridge.getHandler().sendCommand(56,drl);	// toggles the "dm" mode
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
					bridge.getHandler().sendCommand(58,null);	// resets the DJ view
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


		overlayLayer = new LinearLayout(this);
		RelativeLayout.LayoutParams overlayLayerParams = new RelativeLayout.LayoutParams( DiscDjHelper.deckWidth, DiscDjHelper.deckHeight);
		overlayLayer.setVisibility(View.GONE);
		rootLayout.addView(overlayLayer, overlayLayerParams);


		adContainer4 = new LinearLayout(this);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams( DiscDjHelper.deckWidth, DiscDjHelper.deckHeight);
		adContainer4.setVisibility(View.GONE);
		rootLayout.addView(adContainer4, layoutParams2);


		dragOverlay = new OverlayView(this);
		dragOverlay.setVisibility(View.GONE);
		rootLayout.addView(dragOverlay);

	}

}
