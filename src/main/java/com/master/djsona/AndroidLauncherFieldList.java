/*
 * Not part of the build: pom.xml leaves this file out by name.
 *
 * The first commit split the activity com.master.djsona.AndroidLauncher over AndroidLauncher.java,
 * AndroidLauncher.2.java ... AndroidLauncher.23.java, each piece repeating the class header, the
 * small nested types and many fields. The merged class (AndroidLauncher.java) declares each of
 * them once. This file keeps the declarations it left out, as the pieces had them:
 *  - the field list of the first AndroidLauncher.java: each of its fields is either declared again
 *    by the other pieces (often with another type) or named nowhere else, and many are typed with
 *    classes that exist nowhere (IconButton, SliderView, MainGame, ...), so that file read as a
 *    repeat of the class;
 *  - the repeated copies of fields and nested types (Track, TrackInfo, Task, ItemBinder,
 *    ItemHolder, RecyclingImageView, ListCallbacks, DialogCallback, ...) that other pieces
 *    declared again, some under other member names that the merged class points at one name.
 * Grouped by the piece each came from.
 */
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

/**
 * Each PieceN is a static nested class, so a member name only has to be unique within its own
 * piece. The same name, such as uiHandler, Task or Track, can appear in many pieces without
 * clashing. No piece depends on another's members.
 */
class AndroidLauncherFieldList {

    // from AndroidLauncher.java
    static class Piece1 {
    /**
     * Static, so this is one slot shared by every Piece1 object. It holds whichever
     * AndroidLauncher was stored last and is null until something stores one.
     */
    public static AndroidLauncher instance;
    /**
     * Both flags are static, so their values outlive any single Piece1 object and every object
     * sees the same value. firstRun starts true and restarted starts false.
     */
    public static boolean firstRun = true;
    public static boolean restarted = false;
    /**
     * View fields without an initializer start null. Each must be given a created or inflated view
     * before any method is called on it.
     */
    LinearLayout menuLayout;
    LinearLayout toolbarLayout;
    LinearLayout footerLayout;
    LinearLayout contentLayout;
    ImageView logoImage;
    ImageView backImage;
    ImageView menuImage;
    ImageView shareImage;
    ImageView settingsImage;
    /**
     * The Bitmap fields from here through backgroundBitmap have no initializer, so they stay null
     * until loaded. None of them is shared with the similarly named fields in other pieces.
     */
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
    /**
     * The type is fully qualified, so it binds to com.master.djsona.SliderView and not to any
     * imported or nested type of that simple name.
     */
    com.master.djsona.SliderView leftSlider;
    public com.master.djsona.MainGame game;
    TextView titleText;
    TextView subtitleText;
    /**
     * A float field that defaults to 0.0f. Any size multiplied by scale before it is assigned
     * comes out as zero.
     */
    float scale;
    /**
     * Holds one interstitial and two banner ad objects. All three stay null until created.
     */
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
    /**
     * Defaults to false, so the list counts as hidden until code sets the flag.
     */
    boolean listShown;
    PrimaryListAdapter trackAdapter;
    PrimaryListAdapter searchAdapter;
    SecondaryListAdapter savedAdapter;
    ScrollView scrollView;
    View rootView;
    /**
     * Fully qualified, so the type comes from com.lannedor.display.graphics rather than from this
     * package.
     */
    com.lannedor.display.graphics.Renderer renderer;
    /**
     * Nineteen IconButton fields follow, from playButton to rateButton. All are null until buttons
     * are created.
     */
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
    /**
     * currentEntry and nextEntry start null. entryIndex starts at 0, which is also a valid first
     * index.
     */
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
    /**
     * The grid and margin measures from here to padding are ints that start at 0. Dividing by
     * columnCount, cellWidth or cellHeight before they are assigned throws ArithmeticException.
     */
    int columnCount;
    int cellWidth;
    int cellHeight;
    int marginLeft;
    int marginTop;
    int marginRight;
    int marginBottom;
    float textScale;
    int padding;
    /**
     * Eighteen Bitmap fields, kickBitmap through percBitmap, all null until loaded.
     */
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
    /**
     * A global layout listener stays registered on its ViewTreeObserver until it is removed.
     * Keeping the instance in a field lets the same object be passed to
     * removeOnGlobalLayoutListener, which matches by identity.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * The array is null, not empty, until it is assigned. Reading tiles.length before then throws
     * NullPointerException.
     */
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
    /**
     * screenWidth, screenHeight, barHeight and rowCount all read 0 until assigned. Sizes derived
     * from them would also be 0.
     */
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
    /**
     * Ten int settings, bpm through balance, all start at 0. Nothing in this class bounds their
     * range.
     */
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
     * levels is null while levelCount, maxLevel and minLevel are 0. The array must exist with at
     * least levelCount slots before that many entries are read.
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
    /**
     * selectedIndex, selectedTrack and the paging ints start at 0. Because 0 is also a valid
     * index, the default cannot be told apart from a real first selection.
     */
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
    /**
     * This field and receiver are the only private instance fields of Piece1. Java still lets the
     * enclosing AndroidLauncherFieldList reach them, because private access extends to the whole
     * top-level class.
     */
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
     * The no-argument Handler constructor binds to the Looper of the thread that runs this
     * initializer, which is the thread constructing the Piece1 object. On a thread without a
     * Looper it throws.
     */
    Handler handler = new Handler();
    /**
     * Starts true, so the object counts as running from construction on.
     */
    boolean running = true;
    /**
     * Starts at 300. Many pieces below declare animationDuration with this same initial value.
     */
    int animationDuration = 300;
    /**
     * An explicit null equals the field default, so these two initializers change nothing.
     */
    TextView toastText = null;
    TextView hintText = null;
    /**
     * Each array has five slots, indices 0 to 4, all null. Views must be stored in them before
     * use, and index 5 or above throws ArrayIndexOutOfBoundsException.
     */
    ImageView[] starImages = new ImageView[5];
    ImageView[] lockImages = new ImageView[5];
    ImageView[] checkImages = new ImageView[5];
    /**
     * A new Toolkit is constructed with each Piece1 object. Field initializers run in declaration
     * order, before any constructor body.
     */
    com.lannedor.core.Toolkit toolkit = new com.lannedor.core.Toolkit();
    /**
     * Both lists start empty rather than null, so size() and iteration work at once and return 0
     * or nothing.
     */
    ArrayList<Track> tracks = new ArrayList<>();
    ArrayList<Track> savedTracks = new ArrayList<>();
    /**
     * Sound and music start enabled; ads, reward and dialog flags start false.
     */
    boolean soundEnabled = true;
    boolean musicEnabled = true;
    boolean adsRemoved = false;
    boolean rewardEarned = false;
    boolean dialogShown = false;
    /**
     * Starts at 90.0F, not at the float default of 0.
     */
    float angle = 90.0F;
    public final int stateIdle;
    public final int statePlaying;
    public final int statePaused;
    public final int stateStopped;
    /**
     * The long timestamps lastAdTime, startTime and pauseTime all start at 0L until set.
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
    /**
     * Keeping Runnables in fields lets the same instance be passed to Handler.removeCallbacks
     * later. That method only cancels posts of that exact object.
     */
    Runnable showRunnable;
    Runnable hideRunnable;
    String searchQuery;
    /**
     * Null until a list is created, unlike tracks and savedTracks above, which start empty.
     */
    ArrayList<Vector2> touchPoints;
    EditText nameInput;
    int selectedTab;
    Runnable updateRunnable;
    Runnable refreshRunnable;
    GestureDetector.SimpleOnGestureListener gestureListener;
    ArrayList<ListEntry> entries;
    /**
     * Context.unregisterReceiver needs this same instance. It throws IllegalArgumentException if
     * the receiver is not currently registered.
     */
    private BroadcastReceiver receiver;
    boolean receiverRegistered;
    boolean resumed;
    /**
     * Unlike handler above, this one has no initializer and stays null until assigned.
     */
    Handler uiHandler;
    }

    // from AndroidLauncher.2.java
    static class Piece2 {
	LinearLayout footerPanel;
	LinearLayout footerPanel2;
	/**
	 * One statement declares two Bitmap fields, bitmap01 and backgroundBitmap2.
	 */
	Bitmap bitmap01,backgroundBitmap2;
	LayoutAction buttonR;
	LayoutAction buttonS;
	/**
	 * A static nested class, so a Track can be created without a Piece2 object. It holds only data
	 * fields: a position and an id, three strings and three flags.
	 */
	public static class Track {
		int position;
		int id;
		String title;
		String album;
		String artist;
		/**
		 * The three flags start false. The explicit initializers equal the boolean default.
		 */
		boolean selected = false;
		boolean visible = false;
		boolean highlighted = false;
	}
	/**
	 * A static data holder with two ints for id and type plus position, three strings and two
	 * flags that start false.
	 */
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
    }

    // from AndroidLauncher.3.java
    static class Piece3 {
	RenderView renderView;
	RecordButton recordButton;
	ImageView imageSlotB;
	ImageView imageSlotC;
	TextView labelSlot;
	/**
	 * An explicit null, the same as the default.
	 */
	TextView titleView = null;
	//----------------------------------
	// Threading
	//----------------------------------
	Handler uiHandler = new Handler();
	/**
	 * An inner, non-static abstract class, so each Task captures the enclosing Piece3 object and
	 * can read its fields. A subclass must implement both execute and cancel.
	 */
	abstract class Task{
		Object tag;
		/**
		 * Stores the tag and returns this, so the call chains onto creation. For example, new
		 * Task(){...}.setData(item) yields the task itself with tag already set to item.
		 */
		public Task setData(Object tag){
			this.tag = tag;
			return this;
		}
		/**
		 * No body here. Each concrete task supplies the work that runs when execute is called.
		 */
		public abstract void execute();
		public abstract void cancel();
	}
	//----------------------------------
	// UI code ---------------------------------------------
	//----------------------------------

	LinearLayout contentLayout2;
	/**
	 * An int that starts at 0. scanLabel below starts null.
	 */
	int counterThird;
	String scanLabel;
	
	//----------------------------------
	// Image view that can recycle its bitmap
	//----------------------------------
	public class RecyclingImageView extends ImageView {
		/**
		 * Only the Context constructor is declared. The view can be built in code, but not
		 * inflated from layout XML, which needs a (Context, AttributeSet) constructor.
		 */
		public RecyclingImageView(Context context){
			super(context);
		}
	    /**
	     * Holds the last bitmap passed to setImageBitmap. Images set through setImageDrawable or
	     * setImageResource bypass it and leave the field holding the earlier bitmap.
	     */
	    public Bitmap bitmap;

	    /**
	     * Records the bitmap before handing it to ImageView, so recycleBitmap can reach it later.
	     * Passing null clears the record too.
	     */
	    @Override
	    public void setImageBitmap(Bitmap bitmap2) {
	        bitmap = bitmap2;
	        super.setImageBitmap(bitmap2);
	    }

	    /**
	     * Frees the recorded bitmap's pixel memory and drops the reference. ImageView still holds
	     * the bitmap, so a new image should be set before the next draw, because drawing a
	     * recycled Bitmap throws. A second call finds null and does nothing.
	     */
	    public void recycleBitmap() {
	    	if(bitmap!=null)
	    		bitmap.recycle();
	    	bitmap = null;
	    }
	}
    }

    // from AndroidLauncher.4.java
    static class Piece4 {
	LinearLayout adContainer;		// dimmed area to the right of the open side menu
	/**
	 * Typed as ImageView here, while Piece1 declares menuButton as an IconButton.
	 */
	ImageView menuButton;
	Bitmap bitmap03;
	Bitmap bitmap04;
	/**
	 * Typed GameBridge here; Piece16 declares a field named bridge as GameScreen.
	 */
	public GameBridge bridge;
	LinearLayout layoutBar;
	TextView labelStatus;
	ScrollView scrollView;			// the scroll view of the side menu
	LinearLayout overlayLayer;
	LinearLayout adContainer4;
	RelativeLayout rootLayout;
	RelativeLayout drawerLayout;
	RelativeLayout bottomPanel;
	RelativeLayout headerLayout;
	RelativeLayout bottomPanel2;
	TextView subtitleText;
	LinearLayout bottomBar;
	LinearLayout actionBar;
	/**
	 * This Handler binds to the Looper of whichever thread constructs the Piece4 object.
	 */
	Handler uiHandler = new Handler();
	/**
	 * Starts true; its setters and readers are not part of this class.
	 */
	boolean active2 = true;
	TextView emptyView = null;
	/**
	 * Keeps the row under its concrete MenuRowView type, so code binding the row needs no cast
	 * from itemView.
	 */
	public class ItemHolder extends RecyclerView.ViewHolder
	{
		public MenuRowView view;

		public ItemHolder(MenuRowView view)
		{
			// super(view) must come first and sets itemView. RecyclerView.ViewHolder rejects a
			// null view with IllegalArgumentException.
			super(view);
			this.view = view;
		}
	}
    }

    // from AndroidLauncher.5.java
    static class Piece5 {
    /**
     * One static slot shared by all Piece5 objects, separate from the instance fields of the other
     * pieces.
     */
    public static AndroidLauncher instance;
    LinearLayout adContainer;
    LinearLayout adContainer2;
    ScrollView scrollView;
    int deckIndex;
    RelativeLayout rootLayout;
    RelativeLayout drawerLayout;
    RelativeLayout headerLayout;
    RelativeLayout bottomPanel2;
    RelativeLayout panelLayout;
    LinearLayout bottomBar;
    LinearLayout contentLayout2;
    Handler uiHandler = new Handler();
    boolean active2 = true;
    int animationDuration = 300;
    TextView titleView = null;
    TextView emptyView = null;
    /**
     * Two five-slot ImageView arrays, empty until views are stored at indices 0 to 4.
     */
    ImageView[] deck1Covers = new ImageView[5];
    ImageView[] iconViews = new ImageView[5];
    /**
     * One statement declares two ImageView fields.
     */
    ImageView menuButton, imageIcon;
    AdView adView;
    boolean adPaused;
    /**
     * Declares several fields per line. All three flags, including hidden, start false.
     */
    public static class TrackInfo {
        int id, type;
        String title, subtitle, artist;
        boolean enabled=false, playing=false, hidden=false;
    }
    /**
     * The same pattern as the Task in Piece3: setData stores the tag and returns this for
     * chaining, and subclasses implement execute and cancel.
     */
    abstract class Task {
        Object tag;
        public Task setData(Object obj){
            tag = obj;
            return this;
        }
        public abstract void execute();
        public abstract void cancel();
    }
    /**
     * An inner abstract class. setTag stores the item and returns this, so a binder can be created
     * and tagged in one expression. Subclasses implement onItemSelected.
     */
    abstract class ItemBinder {
        Object tag;
        public ItemBinder setTag(Object item){
            tag = item;
            return this;
        }
        /**
         * Receives the clicked view, an int position, an int item type and the item's text.
         */
        public abstract void onItemSelected(View view, int position,int itemType, String itemText);
    }
    /**
     * Wraps a MenuRowView row. The super call rejects a null view.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public MenuRowView view;
        public ItemHolder(MenuRowView view) {
            super(view);
            this.view = view;
        }
    }
    public class RecyclingImageView extends ImageView {
        public Bitmap bitmap;
        public RecyclingImageView(Context context) {
            super(context);
        }

        /**
         * The parameter shadows the field, so this.bitmap is required. A bare bitmap = bitmap
         * would assign the parameter to itself and leave the field unchanged.
         */
        @Override
        public void setImageBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
           super.setImageBitmap(bitmap);
        }

        /**
         * The null check makes repeated calls harmless. The field is cleared either way, so the
         * view no longer keeps a reference to the recycled bitmap.
         */
        public void recycleBitmap() {
            if(bitmap != null)
                bitmap.recycle();
            bitmap = null;
        }
    }
    }

    // from AndroidLauncher.6.java
    static class Piece6 {
    ImageView menuButton;
    int selectedIndex;
    RelativeLayout rootLayout;
    RelativeLayout headerLayout;
    RelativeLayout drawerLayout;
    RelativeLayout footerLayout;
    RelativeLayout panelLayout;
    LinearLayout bottomBar;
    Handler uiHandler = new Handler();
    boolean active2 = true;
    int animationDuration = 300;
    TextView titleView = null;
    ImageView[] iconViews = new ImageView[5];
    /**
     * Not created here, so it stays null until a list is assigned. Its elements are typed AdTask.
     */
    ArrayList<AdTask> backHandlers;
    /**
     * This TrackInfo carries a path string and selected, loaded and checked flags, all false,
     * instead of an id and an artist.
     */
    public static class TrackInfo {
        int type;
        int position;
        String title;
        String subtitle;
        String path;
        boolean selected = false;
        boolean loaded = false;
        boolean checked = false;
    }
    /**
     * An inner class whose setData returns the same task, letting creation and tagging happen in
     * one expression.
     */
    abstract class Task {
        Object tag;

        public Task setData(Object tag) {
            this.tag = tag;
            return this;
        }

        public abstract void execute();

        public abstract void cancel();
    }
    }

    // from AndroidLauncher.7.java
    static class Piece7 {
	LinearLayout contentLayout2;
	/**
	 * An array reference that is null until assigned; no length is fixed here.
	 */
	TextButtonLayout[] tabs;
	/**
	 * Seven ViewBackground fields are spread over these lines, with selectedIndex among them.
	 */
	ViewBackground buttonA;
	int selectedIndex;
	ViewBackground buttonD;
	ViewBackground buttonE;
	ViewBackground buttonF;
	ViewBackground buttonG;
	ViewBackground buttonH;
	ViewBackground buttonI;
	/**
	 * Twenty-two Bitmap fields, bitmapCa through bitmapFd, all null until loaded.
	 */
	Bitmap bitmapCa;
	Bitmap bitmapCb;
	Bitmap bitmapCc;
	Bitmap bitmapCd;
	Bitmap bitmapCe;
	Bitmap bitmapCf;
	Bitmap bitmapCg;
	Bitmap bitmapCh;
	Bitmap bitmapCi;
	Bitmap bitmapCk;
	Bitmap bitmapCj;
	Bitmap bitmapCl;
	Bitmap bitmapCm;
	Bitmap bitmapCn;
	Bitmap bitmapCo;
	Bitmap bitmapCp;
	Bitmap bitmapCq;
	Bitmap bitmapCr;
	Bitmap bitmapFa;
	Bitmap bitmapFb;
	Bitmap bitmapFc;
	Bitmap bitmapFd;
	int countEighth;
	/**
	 * Five empty ImageView slots, the same shape as iconViews in other pieces.
	 */
	ImageView[] iconViews = new ImageView[5];
    }

    // from AndroidLauncher.8.java
    static class Piece8 {
	int animationDuration = 300;
	/**
	 * A list of BackAction that stays null until created.
	 */
	ArrayList<BackAction> backHandlers;
	Bitmap background;
	LinearLayout bottomBar;
	LinearLayout adContainer2;
	LinearLayout bottomPanel;
	LinearLayout contentLayout;
	LinearLayout contentLayout2;
	/**
	 * One statement declares five RelativeLayout fields.
	 */
	RelativeLayout rootLayout, drawerLayout, actionBar, bottomPanel2, panelLayout;
	TextView titleText;
	TextView subtitleText;
	/**
	 * Typed OverlayView here; Piece9 declares dragOverlay as a DragOverlay.
	 */
	OverlayView dragOverlay;
	/**
	 * Four int measures that all start at 0.
	 */
	int itemHeight, dividerHeight, padH, selTextSize;
	int deckIndex, selectedIndex;
	/**
	 * Two five-slot cover arrays, one for each deck name.
	 */
	ImageView[] deck1Covers = new ImageView[5];
	ImageView[] deck2Covers = new ImageView[5];
	ImageView menuButton;
	ViewBackground buttonP, buttonQ;
	ViewBackground buttonHint;
	Handler uiHandler = new Handler();
	ImageView[] iconViews = new ImageView[5];
	Runnable runnableThird;
	/**
	 * Holds an id, type, three strings and three flags that start false.
	 */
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
	/**
	 * Assigns view after super(itemView), so both the holder's itemView and view refer to the same
	 * row.
	 */
	public class ItemHolder extends RecyclerView.ViewHolder {
		public MenuRowView view;

		public ItemHolder(MenuRowView itemView) {
			super(itemView);
			view = itemView;
		}
	}
	/**
	 * The parameter here is named bm, so no shadowing occurs and the field could be assigned
	 * without this.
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
			if (this.bitmap != null)
				this.bitmap.recycle();
			this.bitmap = null;
		}
	}
	/**
	 * Holds an id, rating and position, three strings and two flags that start false.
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
	/**
	 * A nested interface, so it is implicitly static and every method is public abstract. An
	 * implementer must supply all twelve methods.
	 */
	interface ListCallbacks {
		int getRating(int position);

		/**
		 * Takes two ints, position first and a second one named rating.
		 */
		void moveItem(int position, int rating);

		void setRowChecked(int position, boolean checked);

		void bindView(View view, int position);

		void setActive(boolean active);

		void setDragEnabled(boolean enabled);

		boolean isBusy();

		boolean isItemVisible(int position);

		void select(int position);

		boolean hasSelection();

		void refresh();

		/**
		 * Returns an int index. Implementations decide what value stands for none.
		 */
		int getPlayingIndex();
	}
	/**
	 * Here the abstract methods are declared before setData; member order does not change
	 * behaviour.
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
	 * setTag returns this for chaining. onItemSelected receives the view, two ints and a label.
	 */
	abstract class ItemBinder {
		Object tag;

		public abstract void onItemSelected(View v, int itemId, int position, String label);

		public ItemBinder setTag(Object tag) {
			this.tag = tag;
			return this;
		}
	}
    }

    // from AndroidLauncher.9.java
    static class Piece9 {
	/**
	 * Typed DragOverlay here, not OverlayView.
	 */
	DragOverlay dragOverlay;
	ViewBackground scrollBarBackground;
	ViewBackground scrollBarBackgroundPressed;
	/**
	 * The save, sort, select, reorder, thumb and batch icons come in plain and Pressed pairs.
	 * starEmpty, starHalf, starFull and checkAllIcon have no pressed form.
	 */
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
	Bitmap batchIcon;
	Bitmap batchIconPressed;
	ViewBackground dividerBackground;
	/**
	 * Four int measures for item, divider, padding and text size, all starting at 0.
	 */
	int itemHeight;
	int dividerHeight;
	int selectionPadding;
	int selectionTextSize;
	EditText nameInput;
	RelativeLayout footerLayout;
	int animationDuration = 300;
	/**
	 * Starts empty, while backTasks below stays null until a list is assigned.
	 */
	ArrayList<Track> draggedTracks = new ArrayList<>();
	ArrayList<Task> backTasks;
	/**
	 * In this piece the holder's row field is named row, not view.
	 */
	public class ItemHolder extends RecyclerView.ViewHolder {
		public MenuRowView row;

		public ItemHolder(MenuRowView view) {
			super(view);
			row = view;
		}
	}
	/**
	 * Records each bitmap set through setImageBitmap so that recycleBitmap can free it.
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
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}
	/**
	 * Holds an audioId instead of an id, and checked and playing flags instead of selected and
	 * visible.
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
	/**
	 * This variant pairs getRating with setRating and has isRowChecked and getRowCount in place of
	 * moveItem, isItemVisible and getPlayingIndex. It still declares twelve methods.
	 */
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
	/**
	 * Built like Task: setData stores the data and returns this, and subclasses implement
	 * onConfirm and onCancel.
	 */
	abstract class DialogCallback {
		Object data;

		/**
		 * For example, new DialogCallback(){...}.setData(track) returns the callback with data
		 * already holding track.
		 */
		public DialogCallback setData(Object data) {
			this.data = data;
			return this;
		}

		public abstract void onConfirm();

		public abstract void onCancel();
	}
	/**
	 * An inner binder whose tag is set through a chained setTag call.
	 */
	abstract class ItemBinder {
		Object tag;

		public ItemBinder setTag(Object tag) {
			this.tag = tag;
			return this;
		}

		public abstract void onItemSelected(View vClicked, int option, int position, String itemName);
	}
    }

    // from AndroidLauncher.10.java
    static class Piece10 {
	/**
	 * Starts true.
	 */
	boolean enabled = true;
	/**
	 * Among these fields, rating is an int that starts at 0 and both flags start false.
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
	/**
	 * Holds id and type ints, three strings and three flags that start false.
	 */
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
	
	/**
	 * Wraps a MenuRowView. A null row is rejected by the ViewHolder constructor.
	 */
	public class ItemHolder extends RecyclerView.ViewHolder {
		public MenuRowView view;

		public ItemHolder(MenuRowView view) {
			super(view);
			this.view = view;
		}
	}
    /**
     * layoutFirst is a RelativeLayout, and the three DeckPanel fields below share no state with
     * it.
     */
    RelativeLayout layoutFirst;
    DeckPanel buttonLeft;
    DeckPanel buttonRight;
    DeckPanel buttonCenter;
    /**
     * Two list fields of type ItemHeightListView, both null until assigned.
     */
    ItemHeightListView deck1List;
    ItemHeightListView deck2List;
    /**
     * Typed QueueAdapter here; Piece14 declares leftAdapter and rightAdapter as TrackListAdapter.
     */
    QueueAdapter leftAdapter;
    QueueAdapter rightAdapter;
    RelativeLayout rootLayout;
    RelativeLayout drawerLayout;
    RelativeLayout actionBar;
    LinearLayout bottomBar;
    TextView titleText;
    LinearLayout contentLayout2;
    /**
     * Declares the abstract methods before setData, which still returns this.
     */
    abstract class Task {
        Object tag;
        public abstract void execute();
        public abstract void cancel();
        public Task setData(Object object) {
            this.tag = object;
            return this;
        }
    }
    }

    // from AndroidLauncher.11.java
    static class Piece11 {
	RelativeLayout layoutFirst;
	RelativeLayout layoutSecond;
	RelativeLayout headerLayout;
	LinearLayout contentLayout2;
	
	/**
	 * Starts true, as active2 does in the other pieces that declare it.
	 */
	boolean active2 = true;
	
	/**
	 * Five-slot arrays, empty until filled.
	 */
	ImageView[] deck1Covers = new ImageView[5];
	ImageView[] iconViews = new ImageView[5];
	
	int indexSecond;
	/**
	 * setTag returns the binder itself so that it can be tagged inline.
	 */
	abstract class ItemBinder {
		Object tag;
		public ItemBinder setTag(Object object) {
			tag = object;
			return this;
		}
		public abstract void onItemSelected(View view, int id, int index, String text);
	}
	
	/**
	 * An inner task whose tag is set through setData before it runs.
	 */
	abstract class Task {
		Object tag;
		public Task setData(Object object) {
			tag = object;
			return this;
		}
		public abstract void execute();
		public abstract void cancel();
	}
    }

    // from AndroidLauncher.12.java
    static class Piece12 {
	/**
	 * A static slot shared by all Piece12 objects and null until assigned.
	 */
	public static AndroidLauncher instance;
	/**
	 * A static holder whose three flags start false.
	 */
	public static class TrackInfo {
		int type;
		int id;
		String title;
		String subtitle;
		String artist;
		boolean enabled = false;
		boolean playing = false;
		boolean hidden = false;
	}
	/**
	 * Keeps the last bitmap shown so it can later be recycled and released.
	 */
	public class RecyclingImageView extends ImageView {
		
		public Bitmap bitmap;
		public RecyclingImageView(Context context) {
			super(context);
		}
		
		@Override
		public void setImageBitmap(Bitmap bm) {
			bitmap = bm;
			super.setImageBitmap(bm);
		}

		public void recycleBitmap() {
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = null;
		}


	}
	
	ItemHeightListView deck1List;
	ItemHeightListView deck2List;
	
	OverlayView dragOverlay;
	/**
	 * Starts false.
	 */
	boolean dragging;
	
	/**
	 * Null until a bitmap is cached.
	 */
	Bitmap cachedBitmap;
	QueueAdapter leftAdapter;
	QueueAdapter rightAdapter;
	
	LinearLayout adContainer;
	LinearLayout footerPanel;
	LinearLayout adContainer2;
	/**
	 * Five int counters that all start at 0.
	 */
	int countFourteenth;
	int countFifteenth;
	int countSeventeenth;
	int countEighteenth;
	int countNineteenth;
	/**
	 * Stores the row as view after the super call registers it as itemView.
	 */
	public class ItemHolder extends RecyclerView.ViewHolder {
		public MenuRowView view;

		public ItemHolder(MenuRowView v) {
			super(v);
			view = v;
		}
	}
	/**
	 * The Track that the itemsFirst list in this piece holds.
	 */
	public static class Track {
		int id;
		String album;
		String artist;
		String title;
		int position;
		int rating;
		boolean selected = false;
		boolean visible = false;
	}
	EditText inputSecond;
	int selectedIndex;
	int counterThird;
	RelativeLayout rootLayout;
	RelativeLayout drawerLayout;
	RelativeLayout headerLayout;
	RelativeLayout panelLayout;
	TextView titleText;
	TextView subtitleText;
	LinearLayout bottomBar;
	LinearLayout contentLayout2;
	/**
	 * This Handler binds to the Looper of the constructing thread, which must have one.
	 */
	Handler uiHandler = new Handler();
	boolean active2 = true;
	TextView titleView = null;
	ImageView[] deck1Covers = new ImageView[5];
	ImageView[] deck2Covers = new ImageView[5];
	ImageView[] iconViews = new ImageView[5];
	/**
	 * The Track here resolves to Piece12's own nested Track, because member classes of the
	 * enclosing class are found first. The list starts empty.
	 */
	ArrayList<Track> itemsFirst = new ArrayList<>();
	/**
	 * Null until a list is created.
	 */
	ArrayList<DismissHandler> dismissHandlers;
	/**
	 * setData stores the tag and returns this for chaining.
	 */
	abstract class Task {
		Object tag;

		public Task setData(Object data) {
			tag = data;
			return this;
		}

		public abstract void execute();
		public abstract void cancel();
	}
	/**
	 * onItemSelected receives the view, two ints and a content string.
	 */
	abstract class ItemBinder {
		Object tag;
		public ItemBinder setTag(Object data) {
			tag = data;
			return this;
		}
		public abstract void onItemSelected(View view, int index, int selectedIndex1, String content);
	}
    }

    // from AndroidLauncher.13.java
    static class Piece13 {
	int animationDuration = 300;
	boolean active2 = true;
	LinearLayout bottomPanel;
	TextView titleText;
	OverlayView dragOverlay;
	LinearLayout contentLayout2;
	/**
	 * A single list field, null until assigned.
	 */
	ItemHeightListView centerList;
	/**
	 * Starts empty and spells out its type argument, with the same effect as the diamond form.
	 */
	ArrayList<Track> itemsFirst = new ArrayList<Track>();
	MenuAdapter adapter;
	ItemAdapter itemAdapter;
	/**
	 * Both flags start false; rating and position start at 0.
	 */
	public static class Track {
		int id;
		String title;
		String artist;
		String album;
		int rating;
		int position;
		boolean selected = false;
		boolean visible = false;
	}
	/**
	 * All three flags start false whatever order they are declared in.
	 */
	public static class TrackInfo {
		boolean enabled = false;
		boolean playing = false;
		int id;
		String title;
		String subtitle;
		String artist;
		boolean hidden = false;
		int type;
	}
	/**
	 * The parameter shadows the field, so this.bitmap is used to store it.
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
			if (bitmap != null)
				bitmap.recycle();
			bitmap = null;
		}
	}
	/**
	 * setData stores the tag and returns this for chaining.
	 */
	abstract class Task {
		Object tag;

		public Task setData(Object data) {
			this.tag = data;
			return this;
		}

		public abstract void execute();

		public abstract void cancel();
	}
    }

    // from AndroidLauncher.14.java
    static class Piece14 {
    public static AndroidLauncher instance;
    LinearLayout footerPanel;
    LinearLayout adContainer2;
    ImageView menuButton;
    ImageView bottomIcon;
    Bitmap bitmap01;
    /**
     * Typed GameBridge, as in Piece4.
     */
    public GameBridge bridge;
    /**
     * Two AdView fields, both null until ads are created.
     */
    AdView bannerAd;
    AdView adView;
    LinearLayout adContainer3;
    AnimationView animView;
    /**
     * TrackListAdapter is the type used for these names in this piece.
     */
    TrackListAdapter leftAdapter;
    TrackListAdapter rightAdapter;
    ScrollView scrollView;
    /**
     * Typed PanelHelper here; Piece2 declares buttonR as a LayoutAction.
     */
    PanelHelper buttonR;
    RelativeLayout rootLayout;
    RelativeLayout drawerLayout;
    RelativeLayout overlayLayout;
    RelativeLayout popupLayout;
    TextView statusText;
    LinearLayout contentLayout2;
    Handler uiHandler = new Handler();
    int animationDuration = 300;
    /**
     * Starts false; bannerPaused, adPaused and boldText also start false by default.
     */
    boolean flagFifth = false;
    boolean bannerPaused;
    boolean adPaused;
    boolean boldText;
    /**
     * Null until assigned. Storing it lets the same Runnable be passed to removeCallbacks.
     */
    Runnable postAction;
    /**
     * A list of BackAction that is null until created.
     */
    ArrayList<BackAction> backHandlers;
    /**
     * Frees only the bitmap recorded by setImageBitmap.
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
    /**
     * Flags start false; the declaration order of fields has no effect.
     */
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
     * The parameters are named i, i2 and str.
     */
    abstract class ItemBinder {
        Object tag;

        public abstract void onItemSelected(View view, int i, int i2, String str);

        public ItemBinder setTag(Object obj) {
            this.tag = obj;
            return this;
        }
    }
    /**
     * The tag set by setData stays on the task for execute and cancel to read.
     */
    abstract class Task {
        Object tag;

        public abstract void cancel();

        public abstract void execute();

        public Task setData(Object obj) {
            this.tag = obj;
            return this;
        }
    }
    /**
     * The same twelve members as Piece8's ListCallbacks, declared in a different order.
     */
    interface ListCallbacks {
        int getPlayingIndex();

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
    /**
     * Keeps the typed row next to itemView.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public MenuRowView view;

        public ItemHolder(MenuRowView menuRowView) {
            super(menuRowView);
            this.view = menuRowView;
        }
    }
    }

    // from AndroidLauncher.15.java
    static class Piece15 {
	/**
	 * A static slot shared by all Piece15 objects.
	 */
	public static AndroidLauncher instance;
	
	ImageView menuButton;
	
	TextView displayText;
	
	/**
	 * Starts at 0.
	 */
	int currentIndex;
	
	RelativeLayout actionBar;
	RelativeLayout footerLayout;
	
	TextView subtitleText;
	
	LinearLayout contentLayout;
	LinearLayout bottomBar;
	
	Handler uiHandler = new Handler();
	
	/**
	 * enabled and active below both start true.
	 */
	boolean enabled = true;
	
	int animationDuration = 300;
	
	ImageView[] deck1Covers = new ImageView[5];
	ImageView[] iconViews = new ImageView[5];
	
	boolean active = true;
	
    /**
     * Assigns view after the super call, which rejects a null row.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        public MenuRowView view;
        public ItemHolder(MenuRowView v) {
            super(v);
        	view = v;
        }
    }
	
	/**
	 * recycleBitmap calls recycle only when a bitmap was recorded.
	 */
	public class RecyclingImageView extends ImageView {
	    public Bitmap bitmap;

	    public RecyclingImageView(Context context) {
	        super(context);
	    }

	    @Override
	    public void setImageBitmap(Bitmap bmp) {
	        this.bitmap = bmp;
	        super.setImageBitmap(bmp);
	    }

	    public void recycleBitmap() {
	        if (bitmap != null)
	            this.bitmap.recycle();
	        bitmap = null;
	    }
	}
	
	/**
	 * The public modifiers are redundant, since interface methods are already public. Ends with
	 * getItemCount instead of getPlayingIndex.
	 */
	interface ListCallbacks {
		public int getRating(int index);
		public void moveItem(int from, int to);
		public void setRowChecked(int index, boolean checked);
		public void bindView(View view, int index);
		public void setDragEnabled(boolean enabled);
		public void setActive(boolean b);
		public boolean hasSelection();
		public boolean isItemVisible(int index);
		public void select(int index);
		public boolean isBusy();
		public void refresh();
		public int getItemCount();
	}
	
	/**
	 * setData returns this so tagging chains onto creation.
	 */
	abstract class Task {
		Object tag;
		
		public Task setData(Object data) {
			tag = data;
			return this;
		}
		
		public abstract void execute();
		
		public abstract void cancel();
	}
    }

    // from AndroidLauncher.16.java
    static class Piece16 {
	/**
	 * Typed GameScreen here, unlike the GameBridge fields named bridge elsewhere.
	 */
	public GameScreen bridge;
	LinearLayout contentLayout2;
	boolean active2 = true;
	int animationDuration = 300;
	/**
	 * Starts false and is paired with loopInSetB below.
	 */
	boolean loopInSetA;
	/**
	 * Deck B counterpart of loopInSetA: set by event 22, consumed by event 23, and cleared by
	 * events 20 and 21.
	 */
	boolean loopInSetB;
	/**
	 * A compact form of the same recycling view.
	 */
	public class RecyclingImageView extends ImageView {
		public Bitmap bitmap;
		public RecyclingImageView (Context c) { super(c); }
		@Override
		public void setImageBitmap (Bitmap b) {
			bitmap = b;
			super.setImageBitmap(b);
		}
		public void recycleBitmap () {
			if (bitmap != null) bitmap.recycle();
			bitmap = null;
		}
	}
    }

    // from AndroidLauncher.17.java
    static class Piece17 {
	
	/**
	 * This Handler binds to the Looper of the constructing thread.
	 */
	Handler uiHandler = new Handler();
	
	/**
	 * A static slot shared by all Piece17 objects.
	 */
	public static AndroidLauncher instance;
	boolean active2 = true;
	
	/**
	 * Stores the bitmap before passing it on to ImageView.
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
	    
	    // Recycle the bitmap and let go of the reference so it can be GC'ed
	    public void recycleBitmap () {
	      if( bitmap != null ) {
	    	bitmap.recycle();
	      }
	      bitmap = null;
	    }
	}
	
	/**
	 * setData is written on one line, stores the tag and returns this.
	 */
	abstract class Task {
		Object tag;
		public Task setData(Object o) {tag = o; return this;}
		public abstract void cancel();
		public abstract void execute();
	}
	
	/**
	 * setTag stores x and returns the binder itself.
	 */
	abstract class ItemBinder {
		Object tag;
		public ItemBinder setTag(Object x) { tag = x; return this; }
		public abstract void onItemSelected(View view, int itemId, int position, String itemName);
	}
	LinearLayout adContainer;
	/**
	 * One statement declares two RelativeLayout fields.
	 */
	RelativeLayout drawerLayout, headerLayout;
	LinearLayout contentLayout;
	ScrollView scrollView;
	Bitmap background;
	
	AdView adView;
	
	Message.MessageFilter adConfig;
	
	int animationDuration = 300;
	
	/**
	 * This Handler has no initializer, so it stays null, unlike uiHandler above.
	 */
	Handler messageHandler;
    
    /**
     * Starts false.
     */
    boolean adPaused;
    }

    // from AndroidLauncher.18.java
    static class Piece18 {
	Bitmap backgroundBitmap;
	Bitmap iconBitmap;
	/**
	 * Holds type and id ints, three strings and three flags that start false.
	 */
	public static class TrackInfo {
		int type;
		int id;
		String title;
		String subtitle;
		String artist;
		boolean enabled = false;
		boolean playing = false;
		boolean hidden = false;
	}
	/**
	 * Holds the MenuRowView for a row.
	 */
	public class ItemHolder extends RecyclerView.ViewHolder {
		public MenuRowView view;

		public ItemHolder(MenuRowView view) {
			super(view);
			this.view = view;
		}

	}
	/**
	 * Subclasses implement execute and cancel.
	 */
	abstract class Task {
		Object tag;

		public Task setData(Object tag) {
			this.tag = tag;
			return this;
		}

		public abstract void execute();

		public abstract void cancel();
	}
	SongAdapter itemAdapter;
	/**
	 * Null until a progress bar is created.
	 */
	ProgressBar loadingBar;
	EditText inputField;
	/**
	 * This Handler binds to the Looper of the constructing thread.
	 */
	Handler uiHandler = new Handler();
	RelativeLayout panelLayout;
	LinearLayout contentLayout;
	/**
	 * selectedIndex and deckIndex both start at 0.
	 */
	int selectedIndex;
	int deckIndex;
	boolean active2 = true;
    }

    // from AndroidLauncher.19.java
    static class Piece19 {
    LinearLayout contentLayout2;
    /**
     * Twelve methods, including getPlayingIndex and moveItem.
     */
    interface ListCallbacks {

        void moveItem(int oldPosition, int newPosition);

        void setActive(boolean val);

        boolean isBusy();

        void bindView(View row, int position);

        void refresh();

        boolean hasSelection();

        void setDragEnabled(boolean val);

        boolean isItemVisible(int position);

        void select(int position);

        void setRowChecked(int position, boolean val);

        int getPlayingIndex();

        int getRating(int position);

    }
    Bitmap bitmapDc;
    /**
     * Counters that start at 0.
     */
    int countNinth;
    int countTenth;
    Bitmap arrowBitmapPressed;
    Bitmap arrowBitmap2;
    /**
     * Four ViewBackground fields, null until created.
     */
    ViewBackground buttonFooter;
    ViewBackground buttonMiddle;
    ViewBackground buttonBottom;
    ViewBackground buttonTop;
    /**
     * setData assigns the tag and returns this task.
     */
    abstract class Task {

        Object tag;

        public abstract void cancel();

        public abstract void execute();


        public Task setData(Object tag) {

            this.tag = tag;

            return this;
        }
    }
    SongAdapter itemAdapter;
    LinearLayout bottomBar;
    TextView subtitleText;
    RelativeLayout panelLayout;
    RelativeLayout actionBar;
    RelativeLayout footerLayout;
    RelativeLayout headerLayout;
    int selectedIndex;
    int deckIndex;
    Bitmap background;
    boolean active2 = true;
    boolean boldText;
    int filterId;
    int filterType;
    /**
     * Null until a query is stored, so reading its length first throws NullPointerException.
     */
    String searchQuery;
    int animationDuration = 300;
    /**
     * An explicit null, the same as the default.
     */
    TextView emptyView = null;
    int countEleventh;
    /**
     * A float that starts at 0.0f.
     */
    float itemBotTextSize;
    Bitmap bitmapDd;
    /**
     * Six int counters declared out of numeric order; all start at 0.
     */
    int countFifth;
    int countSeventh;
    int countFourth;
    int countSixth;
    int countThird;
    int countSecond;
    /**
     * btnPadding and btnGap start at 0.
     */
    int btnPadding;
    int btnGap;
   LinearLayout adContainer2;
    Bitmap arrowBitmap;
    /**
     * A static slot shared by all Piece19 objects.
     */
    public static AndroidLauncher instance;
    /**
     * The constructor is written before the field it assigns. Declaration order within a class
     * does not affect this.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(MenuRowView view) {
            super(view);
            this.view = view;
        }

        public MenuRowView view;

    }
    /**
     * Carries coverPath and no title. All three flags start false.
     */
    public static class TrackInfo {

        int type;
        String coverPath;
        String subtitle;
        int id;
        boolean enabled = false;
        boolean playing = false;
        String artist;
        boolean hidden = false;
    }
    /**
     * tag is declared last, which does not affect setTag.
     */
    abstract class ItemBinder {
        public abstract void onItemSelected(View v, int itemId,
                                            int position, String label);


        public ItemBinder setTag(Object tag) {
            this.tag = tag;

            return this;
        }

        Object tag;
    }
    /**
     * The bitmap field is declared after the methods that use it, which Java allows.
     */
    public class RecyclingImageView extends ImageView {

        public RecyclingImageView(Context context) {
            super(context);
        }

        public void recycleBitmap() {
            if (bitmap != null) bitmap.recycle();

            bitmap = null;
        }

        public Bitmap bitmap;

        @Override
        public void setImageBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            super.setImageBitmap(bitmap);
        }
    }
    }

    // from AndroidLauncher.20.java
    static class Piece20 {
	/**
	 * A static slot shared by all Piece20 objects.
	 */
	public static AndroidLauncher instance;
	boolean active2 = true;
	int animationDuration = 300;
	/**
	 * The C-style brackets after the name give the same ImageView[] type as the prefix form.
	 */
	ImageView deck1Covers[] = new ImageView[5];
	ImageView deck2Covers[] = new ImageView[5];
	ImageView iconViews[] = new ImageView[5];
	TextView deck2Count;
	TextView titleText;
	TextView subtitleText;
	/**
	 * One statement declares three RelativeLayout fields.
	 */
	RelativeLayout headerLayout, footerLayout, panelLayout;
	
	LinearLayout bottomBar, menuLayout, contentLayout;
	int selectedIndex;
	int deckIndex;
	/**
	 * Three int measures that start at 0.
	 */
	int btnGap, btnPadding, itemHeight;
	String searchQuery;
	// ImageView that remembers its bitmap so it can be recycled later
	public class RecyclableImageView extends ImageView
	{
		/**
		 * Holds the last bitmap passed to setImageBitmap.
		 */
		public Bitmap bitmap;

		/**
		 * Only the Context constructor is declared, so this view cannot be inflated from XML.
		 */
		public RecyclableImageView (Context context) {
			super(context);
		}

		@Override
		public void setImageBitmap (Bitmap bitmap) {
			this.bitmap = bitmap;
			super.setImageBitmap(bitmap);
		}

		/**
		 * The bitmap is recycled only when one was recorded, and the field is then cleared.
		 */
		public void recycleBitmap() {
			if (bitmap != null)
				bitmap.recycle();
			bitmap = null;
		}
	}
	/**
	 * Uses a marked flag in place of visible; both flags start false.
	 */
	public static class Track
	{
		int position;
		int id;
		int rating;
		String title;
		String album;
		String artist;
		boolean selected = false;
		boolean marked = false;
	}
	/**
	 * Twelve methods. The explicit public abstract on bindView is redundant in an interface.
	 */
	interface ListCallbacks
	{
		boolean isItemVisible (int position);
		void setRowChecked (int position, boolean selected);
		void select (int position);
		int getRating(int position);
		void moveItem (int from, int to);
		int getPlayingIndex();
		boolean isBusy();
		void setActive (boolean active);
		void refresh();
		boolean hasSelection();
		void setDragEnabled (boolean selecting);

		public abstract void bindView (View anchorView, int position);
	}
	/**
	 * Like Task: setData stores the data and returns this. Subclasses implement onPositive and
	 * onNegative.
	 */
	abstract class DialogCallback
	{
		Object data;

		public DialogCallback setData (Object data) {
			this.data = data;
			return this;
		}

		public abstract void onPositive();

		public abstract void onNegative();
	}
	/**
	 * setTag stores the tag and returns the binder for chaining.
	 */
	abstract class ItemBinder
	{
		Object tag;

		public ItemBinder setTag (Object tag) {
			this.tag = tag;
			return this;
		}

		public abstract void onItemSelected (View view, int type, int idx, String name);
	}
    }

    // from AndroidLauncher.21.java
    static class Piece21 {
    LinearLayout adContainer2;
    LinearLayout contentLayout2;
    boolean active2 = true;
    /**
     * Only animationDuration gets 300. itemHeight in the same declaration stays 0.
     */
    int itemHeight, animationDuration = 300;
    String searchQuery;
    Bitmap iconBitmap;
    /**
     * Null until assigned.
     */
    DeckAdapter adapter;
    /**
     * selectedIndex and counterThird both start at 0.
     */
    int selectedIndex, counterThird;
    RelativeLayout headerLayout, footerLayout, actionBar, panelLayout;
    TextView titleText, subtitleText;
    public static AndroidLauncher instance;
    int btnPadding, deckIndex;
    ImageView[] iconViews = new ImageView[5];
    /**
     * A list of BackHandler that is null until created.
     */
    ArrayList<BackHandler> backHandlers;
    public static class Track {
        int id, position, rating;
        String title, artist, album;
        /**
         * Both flags start false.
         */
        boolean selected = false, visible = false;
    }
    /**
     * Stores the row after the super call.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public MenuRowView view;
        public ItemHolder(MenuRowView rowView) {
            super(rowView);
            view = rowView;
        }
    }
    /**
     * Twelve methods, some with parameters named resId and id.
     */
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
        int getPlayingIndex();
    }
    /**
     * All three flags start false.
     */
    public static class TrackInfo {
        int id, type;
        String title, artist, subtitle;
        boolean enabled = false, playing = false, hidden = false;
    }
    /**
     * Records each bitmap set so that it can be recycled later.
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
    /**
     * onItemSelected receives the view, an action int, a position and a title.
     */
    abstract class ItemBinder {
        Object tag;
        public ItemBinder setTag(Object tag) {
            this.tag = tag;
            return this;
        }
        public abstract void onItemSelected(View view, int action, int position, String title);
    }
    /**
     * setData stores the object and returns this.
     */
    abstract class Task {
        Object tag;
        public Task setData(Object object) {
            tag = object;
            return this;
        }
        public abstract void execute();
        public abstract void cancel();
    }
    }

    // from AndroidLauncher.22.java
    static class Piece22 {
	/**
	 * A static slot shared by all Piece22 objects.
	 */
	public static AndroidLauncher instance;
	Bitmap placeholderBitmap;
	OverlayView dragOverlay;
	ViewBackground buttonAlpha, buttonBeta;
	/**
	 * One statement declares nine int fields, all starting at 0.
	 */
	int buttonHeight, buttonTextSize, buttonBgColor, buttonStrokeColor, padH, btnTextColor, btnTextColorHighlight, selTextSize, sizeSeventh;
	int selectedIndex;
	TextView statusText;
	boolean boldText;
	/**
	 * A list of AdTask that stays null until created.
	 */
	ArrayList<AdTask> backHandlers;
	/**
	 * All three flags start false.
	 */
	public static class TrackInfo {
		int type, id;
		String title, subtitle, artist;
		boolean enabled = false, playing = false, hidden = false;
	}
	/**
	 * Both flags start false; rating starts at 0.
	 */
	public static class Track {
		int position, id;
		int rating;
		String title, album, artist;
		boolean selected = false;
		boolean visible = false;
	}
	/**
	 * Keeps the typed row view.
	 */
	public class ItemHolder extends RecyclerView.ViewHolder {
		public MenuRowView view;

		public ItemHolder(MenuRowView view) {
			super(view);
			this.view = view;
		}
	}
	/**
	 * setTag stores v and returns this in one line.
	 */
	abstract class ItemBinder {
		Object tag;
		public ItemBinder setTag(Object v) { tag = v; return this; }
		public abstract void onItemSelected(View v, int index, int state, String label);
	}
	/**
	 * setData stores v and returns this in one line.
	 */
	abstract class Task {
		Object tag;
		public Task setData(Object v) { tag = v; return this; }
		public abstract void execute();
		public abstract void cancel();
	}
	boolean active2 = true;
	int animationDuration = 300;
	/**
	 * final on the parameters only stops reassignment inside these methods; callers see no
	 * difference.
	 */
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

		public void recycleBitmap() {
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = null;
		}

	}
	/**
	 * Twelve methods, ending with getRating and moveItem.
	 */
	interface ListCallbacks {
		void bindView(View anchorView, int index);
		void select(int index);
		boolean hasSelection();
		boolean isItemVisible(int index);
		void setRowChecked(int index, boolean checked);
		int getPlayingIndex();
		void setActive(boolean v);
		boolean isBusy();
		void setDragEnabled(boolean v);
		void refresh();
		int getRating(int index);
		void moveItem(int index, int value);
	}
    }

    // from AndroidLauncher.23.java
    static class Piece23 {
    /**
     * Three idle and three active RowBackground fields, numbered 0 to 2, all null until created.
     */
    RowBackground idleHandler0;
    RowBackground idleHandler1;
    RowBackground idleHandler2;
    RowBackground activeHandler0;
    RowBackground activeHandler1;
    RowBackground activeHandler2;
    TextView statusText;
    RelativeLayout mainLayout;
    RelativeLayout deckLayout;
    RelativeLayout panelLayout;
    RelativeLayout overlayLayout;
    TextView titleText;
    LinearLayout topBar;
    LinearLayout bottomBar;
    /**
     * This Handler binds to the Looper of the thread that constructs the Piece23 object.
     */
    Handler uiHandler = new Handler();
    boolean active2 = true;
    int animationDuration = 300;
    ImageView[] iconViews = new ImageView[5];
    boolean boldText;
    /**
     * Null until assigned.
     */
    Runnable postAction;
    /**
     * Holds type and id ints, three strings and three flags that start false.
     */
    public static class TrackInfo {
        int type;
        int id;
        String title;
        String subtitle;
        String artist;
        boolean enabled = false;
        boolean playing = false;
        boolean hidden = false;
    }
    /**
     * Assigns view after the super call.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public MenuRowView view;

        public ItemHolder(MenuRowView v) {
            super(v);
            view = v;
        }
    }
    /**
     * Image view that remembers its bitmap so it can be recycled.
     */
    public class RecyclingImageView extends ImageView {
        /**
         * Cleared by recycleBitmap and replaced on each setImageBitmap call.
         */
        public Bitmap bitmap;

        public RecyclingImageView(Context context) {
            super(context);
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            bitmap = bm;
            super.setImageBitmap(bm);
        }

        public void recycleBitmap() {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }
    /**
     * Ends with getItemCount instead of getPlayingIndex. An implementer must supply all twelve
     * methods.
     */
    interface ListCallbacks
    {
        int getRating(int index);

        void moveItem(int fromIndex, int toIndex);

        void setRowChecked(int index, boolean checked);

        void bindView(View view, int index);

        void setDragEnabled(boolean enable);

        void setActive(boolean active);

        boolean isBusy();

        boolean isItemVisible(int index);

        void select(int index);

        boolean hasSelection();

        void refresh();

        int getItemCount();
    }
    /**
     * Item handler assigned to the list rows; receives the row's click events.
     */
    abstract class ItemBinder {
        Object tag;

        /**
         * Stores obj and returns this, so a binder can be created and tagged in a single
         * expression.
         */
        public ItemBinder setTag(Object obj) {
            tag = obj;
            return this;
        }

        /**
         * Called by the item view when a touch ends on it.
         */
        public abstract void onItemSelected(View sender, int id, int position, String label);
    }
    }
}
