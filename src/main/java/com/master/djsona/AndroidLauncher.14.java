package com.master.djsona;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.google.android.gms.ads.AdView;
import com.lannedor.billing.BillingBase;
import com.lannedor.game.BaseScreen;
import com.lannedor.game.Message;
import com.lannedor.timing.TimerQueue;
import java.util.ArrayList;

/**
 * Activity that hosts the game screen through bridge and keeps the Android views, ads and
 * broadcast handling around it.
 */
public class AndroidLauncher extends AndroidApplication implements EventHandler {

    public static AndroidLauncher instance;
    public static boolean launchInProgress = true;
    public static boolean adsDisabled = false;
    LinearLayout footerPanel;
    LinearLayout adContainer2;
    ImageView menuButton;
    ImageView leftIcon;
    ImageView rightIcon;
    ImageView topIcon;
    ImageView bottomIcon;
    Bitmap bitmap01;
    Bitmap bitmap02;
    public GameBridge bridge;
    TextView labelPrimary;
    TextView labelSecondary;
    float scaleFactor;
    AdView bannerAd;
    AdView adView;
    LinearLayout adContainer3;
    AnimationView animView;
    TrackListAdapter leftAdapter;
    TrackListAdapter rightAdapter;
    ScrollView scrollView;
    PanelHelper buttonR;
    BillingBase eventBus;
    int currentIndex;
    int pendingIndex;
    RelativeLayout rootLayout;
    RelativeLayout drawerLayout;
    RelativeLayout overlayLayout;
    RelativeLayout popupLayout;
    TextView statusText;
    LinearLayout listContainer;
    LinearLayout contentLayout2;
    Handler uiHandler = new Handler();
    boolean firstRun = true;
    int animationDuration = 300;
    ImageView[] indicatorViews = new ImageView[5];
    boolean active = true;
    boolean flagThird = false;
    boolean flagFourth = false;
    boolean flagFifth = false;
    float adTextureHeight = 90.0F;
    boolean bannerPaused;
    boolean adPaused;
    boolean boldText;
    Runnable postAction;
    ArrayList<BackAction> backHandlers;
    private BroadcastReceiver commandReceiver;
    boolean flagEleventh;
    boolean destroyed;

    /**
     * Keeps the last bitmap it was given so recycleBitmap can free it; after that the field is
     * null and further calls do nothing.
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

        public void recycleBitmap() {
            if (this.bitmap != null) {
                this.bitmap.recycle();
            }
            this.bitmap = null;
        }
    }

    public static class TrackInfo {
        String artist;
        int id;
        String subtitle;
        String title;
        int type;
        boolean enabled = false;
        boolean playing = false;
        boolean hidden = false;
    }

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

    abstract class ItemBinder {
        Object tag;

        public abstract void onItemSelected(View view, int i, int i2, String str);

        public ItemBinder setTag(Object obj) {
            this.tag = obj;
            return this;
        }
    }

    abstract class Task {
        Object tag;

        public abstract void cancel();

        public abstract void execute();

        public Task setData(Object obj) {
            this.tag = obj;
            return this;
        }
    }

    interface ListCallbacks {
        int getCount2();

        int getRating(int i);

        boolean hasSelection();

        boolean isBusy();

        boolean isItemVisible(int i);

        void moveItem(int i, int i2);

        void refresh();

        void select(int i);

        void setActive(boolean z);

        void setDragEnabled(boolean z);

        void setRowChecked(int i, boolean z);

        void bindView(View view, int i);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public MenuRowView view;

        public ItemHolder(MenuRowView menuRowView) {
            super(menuRowView);
            this.view = menuRowView;
        }
    }

    /**
     * Runs the pending back actions, newest first, or closes the open drawer.
     * Returns whether the back press was consumed.
     */
    final boolean tryShowAd() {
        // Before BackAction.deadline every back press is swallowed, which stops a second press
        // from acting on the state the first one just changed.
        if (System.currentTimeMillis() >= BackAction.deadline) {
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
                            BackAction.setDeadline(600L);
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
                BackAction action = this.backHandlers.get(size);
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
                Log.e(AppConfig.LOG_TAG, "Back Pressed");
                // Back falls through to the default handling only while a deck is playing;
                // otherwise an exit dialog is shown. Either way the press counts as handled.
                if (!tryShowAd()) {
                    try {
                        // If this check throws, the exit dialog is shown as if nothing were
                        // playing.
                        if (AppConfig.player.deckA.engine.isPlaying() || AppConfig.player.deckB.engine.isPlaying()) {
                            return super.onKeyUp(i, keyEvent);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        initRoundButtons();
                        Resources resources = getResources();
                        new HeaderDialog().setTitle2(resources.getString(R.string.exit) + " " + resources.getString(R.string.app_name) + "?").setContent((View) null).setAction(new Task() {
                            @Override
                            public void execute() {
                                // Finishing reaches the isFinishing branch of onPause, which saves
                                // state.
                                AndroidLauncher.this.finish();
                            }

                            @Override
                            public void cancel() {
                            }
                        }).show2();
                    } catch (Exception e) {
                    }
                }
                return true;
            // Menu presses are consumed with no action.
            case 82:
                Log.e(AppConfig.LOG_TAG, "Menu Pressed");
                return true;
            default:
                return super.onKeyUp(i, keyEvent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.active) {
            adsDisabled = true;
            AppConfig.actions.sendActionMaybeDontStop(AppConfig.actions.ONLY_START, true);
            // State is pushed to the screen only when flagFifth is set and the player and audio
            // engine both exist.
            if (this.flagFifth && AppConfig.player != null && DiscDjPlayer.audioEngine != null) {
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
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppConfig.actions.UPDATE_PAUSE_PLAY);
            intentFilter.addAction(AppConfig.actions.UPDATE_TITLE_ART_1);
            intentFilter.addAction(AppConfig.actions.UPDATE_TITLE_ART_2);
            intentFilter.addAction(AppConfig.actions.REFRESH_NOW_PLAYING);
            intentFilter.addAction(AppConfig.actions.UPDATE_NOW_PLAYING);
            intentFilter.addAction(AppConfig.actions.MEDIADB_UPDATED);
            intentFilter.addAction(AppConfig.actions.SERVICE_CREATED);
            intentFilter.addAction(AppConfig.actions.MEDIA_ANALYSER_BROADCAST);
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
        linearLayout.setGravity(17);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.caution);
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(-2, -2));
        TextView textView = new TextView(this);
        textView.setTextColor(-65536);
        textView.setText("* Read/Write External Storage Permission(access photos, media, and files on your device) is REQUIRED by the app to function properly, reading songs & album arts require read permission and creating playlists require write permission. Please grant this permission to use this app.");
        linearLayout.addView(textView, new LinearLayout.LayoutParams(-2, -2));
        TextView textView2 = new TextView(this);
        textView2.setTextColor(-16777216);
        textView2.setText("Click ok for opening Grant Permission Dialog");
        linearLayout.addView(textView2, new LinearLayout.LayoutParams(-2, -2));
        Button button = new Button(this);
        Button button2 = new Button(this);
        button.setText(17039370);
        button2.setText(17039360);
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout2.addView(button);
        linearLayout2.addView(button2);
        linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(-2, -2));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig.libraryScanner.checkPermissions();
                // Permission is checked again on OK; when granted the activity is recreated,
                // otherwise the system request is shown again.
                if (AppConfig.libraryScanner.isGranted()) {
                    AppConfig.recreateActivity(AndroidLauncher.instance);
                } else {
                    AppConfig.libraryScanner.requestStoragePermission(AndroidLauncher.instance, true);
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidLauncher.this.finish();
            }
        });
        // Added to rootLayout filling its whole size, so it covers the UI beneath.
        this.rootLayout.addView(linearLayout, new RelativeLayout.LayoutParams(-1, -1));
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
                            AppConfig.libraryScanner.checkPermissions();
                            AppConfig.recreateActivity(AndroidLauncher.instance);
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
     * Hides system bars on API 19 and up, and only when AppConfig.isInfiniteLoop is set.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= 19) {
            if (!AppConfig.isInfiniteLoop) {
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
            BaseScreen c = this.bridge.getScreen();
            // A null answer fails the Boolean cast, and the catch below skips the restart.
            if ((Boolean) c.transformMessage(86, Boolean.valueOf(false)) || (Boolean) c.transformMessage(87, Boolean.valueOf(false))) {
                // The output is restarted and both decks get their commands again only if either
                // query answers true.
                DiscDjPlayer.audioEngine.output.restart();
                AppConfig.sendDeckCommand(0);
                AppConfig.sendDeckCommand(1);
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
            BaseScreen c = this.bridge.getScreen();
            c.handleMessage(9, Float.valueOf(AppConfig.player.balance));
            AudioManager audioManager = (AudioManager) getSystemService("audio");
            // Float division of current over max stream volume, e.g. 9 of 15 gives 0.6.
            c.handleMessage(29, Float.valueOf((float) audioManager.getStreamVolume(3) / audioManager.getStreamMaxVolume(3)));
            c.handleMessage(15, Integer.valueOf(AppConfig.deck1Level));
            c.handleMessage(20, Integer.valueOf(AppConfig.deck2Level));
            c.handleMessage(43, Float.valueOf(AppConfig.deck1Tempo));
            c.handleMessage(44, Float.valueOf(AppConfig.deck2Tempo));
            c.handleMessage(55, Float.valueOf(AppConfig.player.fadeRange));
            c.handleMessage(57, Boolean.valueOf(AppConfig.prefs.getBoolean("drl", false)));
            c.handleMessage(56, Boolean.valueOf(AppConfig.prefs.getBoolean("dm", false)));
            c.handleMessage(61, Boolean.valueOf(AppConfig.player.deckA.playing));
            c.handleMessage(62, Boolean.valueOf(AppConfig.player.deckB.playing));
            c.handleMessage(63, Integer.valueOf(AppConfig.player.deckA.level));
            c.handleMessage(64, Integer.valueOf(AppConfig.player.deckB.level));
            c.handleMessage(47, Boolean.valueOf(AppConfig.prefs.getBoolean("ac", AppConfig.player.autoCrossfade)));
            if (AppConfig.prefs != null) {
                // The array holds pairs of control id and value; ids 3 to 8 alternate deck A and
                // deck B for bands 0, 1 and 2.
                c.handleMessage(25, new Object[]{Integer.valueOf(3), Float.valueOf((float) AppConfig.player.deckA.engine.effects.getBand(0)), Integer.valueOf(4),
                        Float.valueOf((float) AppConfig.player.deckB.engine.effects.getBand(0)), Integer.valueOf(5),
                        Float.valueOf((float) AppConfig.player.deckA.engine.effects.getBand(1)), Integer.valueOf(6),
                        Float.valueOf((float) AppConfig.player.deckB.engine.effects.getBand(1)), Integer.valueOf(7),
                        Float.valueOf((float) AppConfig.player.deckA.engine.effects.getBand(2)), Integer.valueOf(8),
                        Float.valueOf((float) AppConfig.player.deckB.engine.effects.getBand(2))});
            }
            c.handleMessage(13, Float.valueOf(AppConfig.player.deckA.engine.volume));
            c.handleMessage(14, Float.valueOf(AppConfig.player.deckB.engine.volume));
            c.handleMessage(81, new Object[]{Boolean.valueOf(AppConfig.player.deckA.engine.loop.isActive()), AppConfig.player.deckA.engine.loop.getMode(),
                    Double.valueOf(AppConfig.player.deckA.engine.loop.getStart()), Double.valueOf(AppConfig.player.deckA.engine.loop.getEnd())});
            c.handleMessage(82, new Object[]{Boolean.valueOf(AppConfig.player.deckB.engine.loop.isActive()), AppConfig.player.deckB.engine.loop.getMode(),
                    Double.valueOf(AppConfig.player.deckB.engine.loop.getStart()), Double.valueOf(AppConfig.player.deckB.engine.loop.getEnd())});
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
                    if (!AndroidLauncher.this.bridge.getScreen().routeMessage(new Message(25, texture))) {
                        texture.dispose();
                    }
                }
            }
        };
        timer.tag = AppConfig.getBackgroundBitmap();
        this.bridge.pendingActions.add(timer);
    }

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
                BaseScreen c = this.bridge.getScreen();
                c.handleMessage(10, Double.valueOf(AppConfig.player.deckA.engine.getDuration()));
                enqueue(new Message(41, AppConfig.player.deckA.position));
                c.handleMessage(65, Double.valueOf(AppConfig.player.deckA.engine.cuePosition));
                sendPlaybackSetting(0);
                c.handleMessage(92, Boolean.valueOf(DiscDjPlayer.audioEngine.deckEngine1.effects.isEnabled()));
                // The array holds pairs of control id and value: 1 filter, 9 gain, 11 amount for
                // deck A; the amount is divided by 100, so 50 becomes 0.5.
                c.handleMessage(25, new Object[]{Integer.valueOf(1), Float.valueOf((float) AppConfig.player.deckA.engine.effects.getFilter()), Integer.valueOf(9),
                        Float.valueOf(AppConfig.player.deckA.engine.effects.getGain()), Integer.valueOf(11), Float.valueOf(AppConfig.player.deckA.engine.effects.getAmount() / 100.0f)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            pushDeckStats(1);
            try {
                String str = AppConfig.player.deckA.title + " (" + AppConfig.player.deckA.artist + " - " + AppConfig.player.deckA.album + ")";
                // Text size scales the fixed height by real over virtual screen height, e.g. 90 *
                // 1080 / 720 = 135, and is then multiplied by AppConfig.masterVolume.
                this.scaleFactor = (this.adTextureHeight * Gdx.graphics.getHeight()) / this.bridge.virtualHeight;
                this.labelPrimary.setTextSize(0, this.scaleFactor * AppConfig.masterVolume);
                AppConfig.setTextEllipsis(this.labelPrimary, this.boldText);
                this.labelPrimary.setTextColor(Color.WHITE);
                this.flagThird = true;
                this.labelPrimary.setText(str);
                if (AppConfig.player.deckA.artwork != null) {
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
                                if (!AndroidLauncher.this.bridge.getScreen().routeMessage(new Message(26, texture))) {
                                    texture.dispose();
                                }
                            }
                        }
                    };
                    timer.tag = AppConfig.player.deckA.artwork;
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
            BaseScreen c2 = this.bridge.getScreen();
            c2.handleMessage(11, Double.valueOf(AppConfig.player.deckB.engine.getDuration()));
            enqueue(new Message(42, AppConfig.player.deckB.position));
            c2.handleMessage(66, Double.valueOf(AppConfig.player.deckB.engine.cuePosition));
            sendPlaybackSetting(1);
            c2.handleMessage(93, Boolean.valueOf(DiscDjPlayer.audioEngine.deckEngine2.effects.isEnabled()));
            // Ids 2, 10 and 12 carry filter, gain and amount for deck B, with the same division by
            // 100.
            c2.handleMessage(25, new Object[]{Integer.valueOf(2), Float.valueOf((float) AppConfig.player.deckB.engine.effects.getFilter()), Integer.valueOf(10),
                    Float.valueOf(AppConfig.player.deckB.engine.effects.getGain()), Integer.valueOf(12), Float.valueOf(AppConfig.player.deckB.engine.effects.getAmount() / 100.0f)});
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        pushDeckStats(2);
        try {
            String str2 = AppConfig.player.deckB.title + " (" + AppConfig.player.deckB.artist + " - " + AppConfig.player.deckB.album + ")";
            this.scaleFactor = (this.adTextureHeight * Gdx.graphics.getHeight()) / this.bridge.virtualHeight;
            this.labelSecondary.setTextSize(0, this.scaleFactor * AppConfig.masterVolume);
            AppConfig.setTextEllipsis(this.labelSecondary, this.boldText);
            this.labelSecondary.setTextColor(Color.WHITE);
            this.flagFourth = true;
            this.labelSecondary.setText(str2);
            if (AppConfig.player.deckB.artwork != null) {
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
                            if (!AndroidLauncher.this.bridge.getScreen().routeMessage(new Message(27, texture))) {
                                texture.dispose();
                            }
                        }
                    }
                };
                timer2.tag = AppConfig.player.deckB.artwork;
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
                this.bridge.getScreen().handleMessage(41, new Object[]{Boolean.valueOf(AppConfig.player.deckA.engine.isCueing()), Boolean.valueOf(this.flagEleventh),
                        Double.valueOf(AppConfig.player.deckA.engine.markerStart), Double.valueOf(AppConfig.player.deckA.engine.markerEnd)});
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            this.bridge.getScreen().handleMessage(42, new Object[]{Boolean.valueOf(AppConfig.player.deckB.engine.isCueing()), Boolean.valueOf(this.destroyed),
                    Double.valueOf(AppConfig.player.deckB.engine.markerStart), Double.valueOf(AppConfig.player.deckB.engine.markerEnd)});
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
                if (AppConfig.player.deckA.engine.isCueing()) {
                    AppConfig.player.deckA.engine.setCueing(false);
                }
                if (AppConfig.player.deckB.engine.isCueing()) {
                    AppConfig.player.deckB.engine.setCueing(false);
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
                    if (AppConfig.player.deckA.engine.isPlaying() || AppConfig.player.deckB.engine.isPlaying()) {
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
                    SharedPreferences.Editor edit = AppConfig.prefs.edit();
                    boolean z2 = false;
                    Object drive = this.bridge.getScreen().transformMessage(59, null);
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
                PlayingList.clear();
                // Reset so the next launch starts as a fresh one.
                launchInProgress = true;
            }
            try {
                // The start action is sent unless a sleep timer is running; a failing check sends
                // nothing.
                if (AppConfig.player.sleepTimer == null || !AppConfig.player.sleepTimer.isRunning()) {
                    AppConfig.actions.sendAction(AppConfig.actions.ONLY_START);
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
        AppConfig.trackCache.clear();
        if (this.eventBus != null) {
            this.eventBus.dispose();
        }
        System.out.println("SAI BABA");
    }
}
