package com.master.djsona;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.badlogic.gdx.backends.android.AndroidApplication;
import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements EventHandler {

    ImageView menuButton;
    Bitmap iconBitmap;
    LinearLayout layerBV;
    LinearLayout contentLayout;
    AdTask hideAction;
    AdTask reopenAction;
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
    int selectedIndex;
    RelativeLayout rootLayout;
    RelativeLayout headerLayout;
    RelativeLayout drawerLayout;
    RelativeLayout footerLayout;
    RelativeLayout panelLayout;
    RelativeLayout overlayLayout;
    RelativeLayout popupLayout;
    LinearLayout topBar;
    LinearLayout bottomBar;
    /**
     * Bound to the looper of the thread that constructs the activity.
     */
    Handler uiHandler = new Handler();
    boolean active2 = true;
    int animationDuration = 300;
    TextView titleView = null;
    ImageView[] iconViews = new ImageView[5];
    ImageView[] iconBackViews = new ImageView[5];
    String searchQuery;
    ArrayList<AdTask> backHandlers;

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

    abstract class Task {
        Object tag;

        /**
         * Returns this so construction and tagging can be chained.
         */
        public Task setData(Object tag) {
            this.tag = tag;
            return this;
        }

        public abstract void execute();

        public abstract void cancel();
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
            int padding = DiscDjHelper.audioSettings.getSize("bl_padding", true);
            DiscDjHelper.audioSettings.getColor("bl_paddingcolor");
            ViewBackground background = DiscDjHelper.audioSettings.getBackground("bl_outbg");
            background.applyTo(layerBV);

            layerBV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            contentLayout = new LinearLayout(this);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            int width = DiscDjHelper.deckWidth - padding - padding;
            int height = DiscDjHelper.deckHeight - padding -
                    (DiscDjHelper.pitchOffset >= 50f || DiscDjHelper.isFullScreenLayout() ? padding : DiscDjHelper.viewMode + padding);
            LinearLayout.LayoutParams contentlp = new LinearLayout.LayoutParams(width, height);
            layerBV.setPadding(0, padding, 0, 0);
            layerBV.addView(contentLayout, contentlp);

            int tabHeight = DiscDjHelper.audioSettings.getSize("bl_tabsheight", true);
            int tabsExtraPadding = DiscDjHelper.audioSettings.getSize("bl_tabsextrapadding", true);
            tabPadding = DiscDjHelper.audioSettings.getSize("bl_tabpadding", true);
            // historyIndex holds the tab overlap in pixels.
            historyIndex = DiscDjHelper.audioSettings.getSize("bl_taboverlap", true);
            float textSize = DiscDjHelper.audioSettings.getSize("bl_tabtextsize", true) * DiscDjHelper.masterVolume;
            layoutRoot = new RelativeLayout(this);
            LinearLayout.LayoutParams rlLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabHeight);
            contentLayout.addView(layoutRoot, rlLayoutParams);
            layoutRoot.setPadding(tabsExtraPadding, 0, tabsExtraPadding, 0);
            int[] activeTabList = new int[]{R.string.albums, R.string.artists, R.string.folders, R.string.composers, R.string.genres, R.string.playlists, R.string.songs, R.string.search};
            int[] listTypes = new int[]{1, 2, 3, 4, 5, 6, 7, 0};
            tabs = new TextButtonLayout[activeTabList.length];
            ViewBackground selectedTab = DiscDjHelper.audioSettings.getBackground("bl_tabbg");
            ViewBackground selectedHighlightTab = DiscDjHelper.audioSettings.getBackground("bl_tabbgh");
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

            int scrollHeight = DiscDjHelper.audioSettings.getSize("bl_scrollbarheight", true);

            int listHeight = height - tabHeight;
            listViewHeight = listHeight - scrollHeight;
            itemPadding = DiscDjHelper.audioSettings.getSize("bl_itempadding", true);

            int[] svPadding = DiscDjHelper.audioSettings.getSizes("bl_svpadding", true);

            // Two item rows share the list height after one padding. E.g. listViewHeight 410 and
            // itemPadding 10 give cells of 200.
            itemCellSize = (listViewHeight - itemPadding) / 2;
            int margin = DiscDjHelper.audioSettings.getSize("bl_itembottommargin", true);

            itemWidth = itemCellSize - margin;
            int textSize1 = itemWidth - itemPadding - itemPadding;
            int discRatio = DiscDjHelper.audioSettings.getPercent("bl_itemdiscratio");
            itemBotHeight = DiscDjHelper.audioSettings.getSize("bl_itembotheight", true);
            itemBotPadding = DiscDjHelper.audioSettings.getSize("bl_itembotpadding", true);
            itemBotTextSize = DiscDjHelper.audioSettings.getSize("bl_itembottextsize", true) * DiscDjHelper.masterVolume;
            // discRatio is a percentage of the inner item width; e.g. 80 of 160 gives a 128 px
            // disc.
            itemDiscSize = discRatio * textSize1 / 100;

            buttonBottom = DiscDjHelper.audioSettings.getBackground("bl_itembg");
            buttonFooter = DiscDjHelper.audioSettings.getBackground("bl_itembgh");
            LinearLayout layoutRoot2 = new LinearLayout(this);
            layoutRoot2.setOrientation(LinearLayout.VERTICAL);
            ViewBackground b_bg = DiscDjHelper.audioSettings.getBackground("bl_bg");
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
            buttonTop = DiscDjHelper.audioSettings.getBackground("bl_itembotbg");
            buttonMiddle = DiscDjHelper.audioSettings.getBackground("bl_itembotbgh");
            arrowBitmap2 = DiscDjHelper.audioSettings.getBitmap("bl_options", true);
            arrowBitmapPressed = DiscDjHelper.audioSettings.getBitmap("bl_optionsh", true);

            RelativeLayout layoutRoot3 = new RelativeLayout(this);
            LinearLayout.LayoutParams linearlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollHeight);


            ViewBackground track = DiscDjHelper.audioSettings.getBackground("bl_scrolltrack");
            ViewBackground track2 = DiscDjHelper.audioSettings.getBackground("bl_scrolltrackh");
            Bitmap slide = DiscDjHelper.audioSettings.getBitmap("bl_scrollthumb", true);
            Bitmap thumbBg2 = DiscDjHelper.audioSettings.getBitmap("bl_scrollthumbh", true);
            canvasSlide = new PressableLinearLayout(this, track, track2);
            buttonSlide = new PressableImageView(this, slide, thumbBg2);

            // Height comes from the thumb bitmap when the track background kind is 0, otherwise
            // from the drawable's minimum height.
            int buttonHeight = canvasSlide.normalBackground.kind == 0 ? buttonSlide.normalBitmap.getHeight() : canvasSlide.normalBackground.drawable.getMinimumHeight();
            int layoutRoot3Padding = DiscDjHelper.audioSettings.getSize("bl_scrollbarpadding", true);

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
            ViewBackground bgSearch = DiscDjHelper.audioSettings.getBackground("searchbg");
            bgSearch.applyTo(layoutRecycler);
            int searchHeight = DiscDjHelper.audioSettings.getSize("searchbarheight", true);
            int searchPadding = DiscDjHelper.audioSettings.getSize("searchbgpadding", true);
            int panelPadding = DiscDjHelper.audioSettings.getSize("searchbarpadding", true);
            float searchTextSize = DiscDjHelper.audioSettings.getSize("searchbartextsize", true) * DiscDjHelper.masterVolume;
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchTextSize);
            inputField.setPadding(inputField.getPaddingLeft(), 0, inputField.getPaddingRight(), 0);
            ViewBackground bgSearchText = DiscDjHelper.audioSettings.getBackground("searchtextbg");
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
            animation1.setAnimationListener(new Animations.TaggedAnimationListener() {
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
            hideAction = new AdTask() {
                @Override
                public boolean execute() {
                    AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0f);
                    fadeAnimation.setDuration(250);
                    layerBV.startAnimation(fadeAnimation);
                    ScaleAnimation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, DiscDjHelper.deckWidth / 2, DiscDjHelper.deckHeight / 2);
                    animation.setDuration(250);
                    animation.setInterpolator(new Interpolators.Pow2InInterpolator());
                    animation.setAnimationListener(new Animations.TaggedAnimationListener() {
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
                    AdTask.setDeadline(250L);
                    return true;
                }
            };
        }

        // Rendering stays off while the panel is open; hideAction turns it back on.
        setRenderingActive(false);

        if (handleBack) {
            if (reopenAction == null) {
                reopenAction = new AdTask() {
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

            backHandlers.add(new AdTask() {
                @Override
                public boolean execute() {
                    // Back on the search tab hides only the search bar.
                    layoutRecycler.setVisibility(View.GONE);
                    return true;
                }
            });
        }
    }

}
