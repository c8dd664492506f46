package com.master.djsona;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements Callbacks {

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
    /**
     * This is a static reference shared by the whole process. It outlives any single activity
     * object until it is overwritten, so a stale value can refer to an instance that has already
     * been destroyed.
     */
    public static AndroidLauncher instance;
    /**
     * Static flags live as long as the process, not the activity. They keep their values across
     * activity recreation and reset only when the process restarts.
     */
    public static boolean firstRun = true;
    public static boolean restarted = false;
    LinearLayout menuLayout;
    LinearLayout toolbarLayout;
    LinearLayout footerLayout;
    LinearLayout contentLayout;
    ImageView logoImage;
    ImageView backImage;
    ImageView menuImage;
    ImageView shareImage;
    ImageView settingsImage;
    Bitmap playBitmap;
    Bitmap pauseBitmap;
    Bitmap nextBitmap;
    Bitmap prevBitmap;
    Bitmap stopBitmap;
    Bitmap recordBitmap;
    Bitmap loopBitmap;
    Bitmap shuffleBitmap;
    Bitmap volumeBitmap;
    Bitmap muteBitmap;
    Bitmap settingsBitmap;
    Bitmap shareBitmap;
    Bitmap backBitmap;
    Bitmap menuBitmap;
    Bitmap logoBitmap;
    Bitmap backgroundBitmap;
    com.master.djsona.SliderView leftSlider;
    public com.master.djsona.MainGame game;
    TextView titleText;
    TextView subtitleText;
    float scale;
    InterstitialAd interstitialAd;
    AdView bannerAd;
    AdView bottomBannerAd;
    LinearLayout adLayout;
    com.master.djsona.SliderView middleSlider;
    com.master.djsona.SliderView rightSlider;
    LinearLayout leftSliderLayout;
    LinearLayout middleSliderLayout;
    LinearLayout rightSliderLayout;
    com.master.djsona.PanelView leftPanel;
    com.master.djsona.PanelView middlePanel;
    com.master.djsona.PanelView rightPanel;
    com.master.djsona.TextLabel leftLabel;
    com.master.djsona.TextLabel middleLabel;
    com.master.djsona.TextLabel rightLabel;
    com.master.djsona.GameSettings settings;
    CanvasView canvasView;
    com.master.djsona.TextLabel statusLabel;
    LinearLayout listLayout;
    TextView listTitleText;
    boolean listShown;
    PrimaryListAdapter trackAdapter;
    PrimaryListAdapter searchAdapter;
    SecondaryListAdapter savedAdapter;
    ScrollView scrollView;
    View rootView;
    com.lannedor.display.graphics.Renderer renderer;
    com.master.djsona.IconButton playButton;
    com.master.djsona.IconButton pauseButton;
    com.master.djsona.IconButton stopButton;
    com.master.djsona.IconButton nextButton;
    com.master.djsona.IconButton prevButton;
    com.master.djsona.IconButton recordButton;
    com.master.djsona.IconButton loopButton;
    com.master.djsona.IconButton shuffleButton;
    com.master.djsona.IconButton volumeButton;
    com.master.djsona.IconButton muteButton;
    com.master.djsona.IconButton settingsButton;
    com.master.djsona.IconButton shareButton;
    com.master.djsona.IconButton backButton;
    com.master.djsona.IconButton menuButton;
    com.master.djsona.IconButton closeButton;
    com.master.djsona.IconButton okButton;
    com.master.djsona.IconButton cancelButton;
    com.master.djsona.IconButton helpButton;
    com.master.djsona.IconButton rateButton;
    LinearLayout dialogLayout;
    LinearLayout dialogButtonsLayout;
    ListEntry currentEntry;
    ListEntry nextEntry;
    int entryIndex;
    ImageView coverImage;
    Bitmap coverBitmap;
    Bitmap defaultCoverBitmap;
    ImageView leftCoverImage;
    ImageView rightCoverImage;
    RelativeLayout coverLayout;
    TextView coverText;
    String currentName;
    com.lannedor.effects.Effect effect;
    RelativeLayout overlayLayout;
    RelativeLayout.LayoutParams overlayParams;
    LinearLayout overlayContent;
    TextView overlayText;
    TextView infoText;
    TextView detailText;
    com.master.djsona.TextLabel infoLabel;
    int columnCount;
    int cellWidth;
    int cellHeight;
    int marginLeft;
    int marginTop;
    int marginRight;
    int marginBottom;
    float textScale;
    int padding;
    Bitmap kickBitmap;
    Bitmap snareBitmap;
    Bitmap hatBitmap;
    Bitmap clapBitmap;
    Bitmap crashBitmap;
    Bitmap rideBitmap;
    Bitmap tomBitmap;
    Bitmap bassBitmap;
    Bitmap synthBitmap;
    Bitmap leadBitmap;
    Bitmap vocalBitmap;
    Bitmap fxBitmap;
    Bitmap scratchBitmap;
    Bitmap hornBitmap;
    Bitmap pianoBitmap;
    Bitmap stringsBitmap;
    Bitmap guitarBitmap;
    Bitmap percBitmap;
    RelativeLayout mainLayout;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    Tile[] tiles;
    com.master.djsona.PanelView searchPanel;
    com.master.djsona.TextLabel searchLabel;
    RecyclerView recyclerView;
    LinearLayout searchLayout;
    RelativeLayout searchBarLayout;
    EditText searchInput;
    WorkerThread workerThread;
    com.master.djsona.TextLabel loadingLabel;
    ProgressBar progressBar;
    RecyclerAdapter recyclerAdapter;
    MyLinearLayoutManager layoutManager;
    com.master.djsona.IconButton searchButton;
    com.master.djsona.IconButton clearButton;
    com.master.djsona.IconButton sortButton;
    com.master.djsona.IconButton filterButton;
    Bitmap searchBitmap;
    Bitmap clearBitmap;
    Bitmap sortBitmap;
    Bitmap filterBitmap;
    int screenWidth;
    int screenHeight;
    int barHeight;
    int rowCount;
    com.master.djsona.TextLabel bpmLabel;
    com.master.djsona.TextLabel keyLabel;
    com.master.djsona.TextLabel timeLabel;
    int touchX;
    int touchY;
    com.master.djsona.IconButton undoButton;
    com.master.djsona.IconButton redoButton;
    com.master.djsona.IconButton saveButton;
    com.master.djsona.IconButton loadButton;
    Bitmap undoBitmap;
    Bitmap redoBitmap;
    int bpm;
    int tempo;
    int volume;
    int pitch;
    int bass;
    int mid;
    int treble;
    int crossfade;
    int gain;
    int balance;
    /**
     * This array is null until assigned. levelCount is a separate field, so it need not match
     * levels.length.
     */
    int[] levels;
    int levelCount;
    int maxLevel;
    int minLevel;
    Bitmap saveBitmap;
    Bitmap loadBitmap;
    Bitmap playlistBitmap;
    Bitmap libraryBitmap;
    com.master.djsona.IconButton playlistButton;
    int selectedIndex;
    int selectedTrack;
    int trackCount;
    int pageIndex;
    int pageCount;
    int scrollOffset;
    int scrollLimit;
    ListEntry selectedEntry;
    LinearLayout playlistLayout;
    LinearLayout libraryLayout;
    ImageView playlistImage;
    ImageView libraryImage;
    Bitmap emptyBitmap;
    TextView playlistText;
    TextView libraryText;
    TextView emptyText;
    com.master.djsona.TextLabel playlistLabel;
    com.master.djsona.TextLabel libraryLabel;
    RelativeLayout playlistContainer;
    RelativeLayout libraryContainer;
    LinearLayout tabLayout;
    int tabIndex;
    int tabCount;
    com.master.djsona.IconButton prevTabButton;
    com.master.djsona.IconButton nextTabButton;
    LinearLayout renameLayout;
    Tile selectedTile;
    TextView renameTitle;
    com.master.djsona.data.Record record;
    EditText renameInput;
    com.master.djsona.IconButton renameButton;
    int dragStartX;
    int dragStartY;
    private RewardedVideoAd rewardedVideoAd;
    int frameCount;
    int viewWidth;
    int viewHeight;
    RelativeLayout gameLayout;
    RelativeLayout menuContainer;
    RelativeLayout settingsContainer;
    RelativeLayout helpContainer;
    RelativeLayout aboutContainer;
    RelativeLayout loadingContainer;
    RelativeLayout dialogContainer;
    TextView scoreText;
    TextView levelText;
    TextView timerText;
    LinearLayout headerLayout;
    LinearLayout footerButtonsLayout;
    /**
     * The no-argument Handler binds to the Looper of the thread running this field initializer.
     * Construction therefore has to happen on a thread with a Looper, or the constructor throws.
     * Posted runnables run on that thread. uiHandler below has no initializer and stays null until
     * assigned.
     */
    Handler handler = new Handler();
    /**
     * Starts true. It only changes where the code assigns it explicitly.
     */
    boolean running = true;
    int animationDuration = 300;
    /**
     * An explicit null, the same as the default for an object field.
     */
    TextView toastText = null;
    TextView hintText = null;
    /**
     * Each array has five slots, indexes 0 to 4. Every element is null until a view is stored in
     * it.
     */
    ImageView[] starImages = new ImageView[5];
    ImageView[] lockImages = new ImageView[5];
    ImageView[] checkImages = new ImageView[5];
    com.lannedor.core.Toolkit toolkit = new com.lannedor.core.Toolkit();
    /**
     * Both lists start empty rather than null, so they can be iterated before anything is loaded.
     */
    ArrayList<Track> tracks = new ArrayList<>();
    ArrayList<Track> savedTracks = new ArrayList<>();
    /**
     * Sound and music are on by default, and adsRemoved starts false, before any saved preference
     * is applied.
     */
    boolean soundEnabled = true;
    boolean musicEnabled = true;
    boolean adsRemoved = false;
    boolean rewardEarned = false;
    boolean dialogShown = false;
    float angle = 90.0F;
    /**
     * These are blank finals with no initializer, so Java requires every constructor to assign
     * each of them exactly once. They are per-instance fields, not static constants, so read them
     * from the instance rather than assuming fixed values.
     */
    public final int stateIdle;
    public final int statePlaying;
    public final int statePaused;
    public final int stateStopped;
    /**
     * Timestamps default to 0, so the first comparison against them sees a very large elapsed
     * time.
     */
    long lastAdTime;
    boolean adLoaded;
    boolean bannerLoaded;
    boolean rewardLoaded;
    boolean rewardShown;
    long startTime;
    long pauseTime;
    int offsetX;
    int offsetY;
    int dragX;
    int dragY;
    RelativeLayout popupLayout;
    long lastClickTime;
    boolean popupShown;
    RelativeLayout popupContainer;
    Runnable showRunnable;
    Runnable hideRunnable;
    String searchQuery;
    /**
     * Unlike tracks, these collections have no initializer and stay null until assigned, so check
     * them before use.
     */
    ArrayList<Vector2> touchPoints;
    EditText nameInput;
    int selectedTab;
    Runnable updateRunnable;
    Runnable refreshRunnable;
    GestureDetector.SimpleOnGestureListener gestureListener;
    ArrayList<ListEntry> entries;
    private BroadcastReceiver receiver;
    /**
     * Defaults to false, tracking whether receiver is currently registered separately from whether
     * receiver is null.
     */
    boolean receiverRegistered;
    boolean resumed;
    Handler uiHandler;
}
