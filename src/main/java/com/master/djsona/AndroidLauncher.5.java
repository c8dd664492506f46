package com.master.djsona;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lannedor.game.Message;
import com.lannedor.timing.TimerQueue;
import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements EventHandler {

    public static AndroidLauncher instance;
    LinearLayout adContainer;
    LinearLayout bottomPanel;
    LinearLayout adContainer2;
    ScrollView scrollView;
    Message.MessageFilter adConfig;
    ViewBackground buttonB;
    ViewBackground buttonC;
    RelativeLayout layoutPanel;
    RelativeLayout.LayoutParams layoutParamsPanel;
    LinearLayout layoutInner;
    TextView headerText;
    int deckIndex;
    RelativeLayout rootLayout;
    RelativeLayout drawerLayout;
    RelativeLayout headerLayout;
    RelativeLayout bottomPanel2;
    RelativeLayout panelLayout;
    LinearLayout bottomBar;
    LinearLayout contentLayout2;
    Handler uiHandler = new Handler();
    int selectedIndex;
    boolean active2 = true;
    int animationDuration = 300;

    TextView titleView = null;
    TextView emptyView = null;

    ImageView[] deck1Covers = new ImageView[5];
    ImageView[] deck2Covers = new ImageView[5];
    ImageView[] iconViews = new ImageView[5];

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
                    // DiscDjHelper.masterVolume, the same scaling used for every text size in this
                    // class.
                    float size = DiscDjHelper.audioSettings.getDimension("rwd_tl_textsize", true) * DiscDjHelper.masterVolume;
                    emptyView = new TextView(this);
                    emptyView.setTextColor(color);
                    emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
                    emptyView.setText("Free Pro Time - 0:00:00 hrs");
                    emptyView.setGravity(Gravity.CENTER);
                    int [] padding = DiscDjHelper.audioSettings.getIntArray("rwd_tl_textpadding",true);
                    // The "rwd_tl_textpadding" array must hold at least four entries, in left,
                    // top, right, bottom order.
                    emptyView.setPadding(padding[0],padding[1],padding[2],padding[3]);
                    DiscDjHelper.audioSettings.getBackground("rwd_tl_bg").applyTo(emptyView);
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

    ImageView menuButton, imageIcon;
    Bitmap cachedBitmap;
    AdView adView;
    boolean adPaused;
    int adState2;

    public static class TrackInfo {
        int id, type;
        String title, subtitle, artist;
        boolean enabled=false, playing=false, hidden=false;
    }

    /**
     * A deferred action with one attached payload. setData returns this so a subclass can be
     * created, tagged and passed on in one expression.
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
     * A selection callback for options menus. setTag returns this for the same chaining as
     * Task.setData.
     */
    abstract class ItemBinder {
        Object tag;
        public ItemBinder setTag(Object item){
            tag = item;
            return this;
        }
        public abstract void onItemSelected(View view, int position,int itemType, String itemText);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public MenuRowView view;
        public ItemHolder(MenuRowView view) {
            super(view);
            this.view = view;
        }
    }

    /**
     * Remembers the last bitmap given to setImageBitmap so recycleBitmap can free it later.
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
         * This recycles the bitmap but does not clear the view's drawable. Give the view another
         * image before it draws again, because drawing a recycled bitmap throws.
         */
        public void recycleBitmap() {
            if(bitmap != null)
                bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Builds the side menu's scroll content once, then makes sure the banner ad exists and is
     * loading. Only the banner part runs again on later calls.
     */
    private void buildSideMenu() {
        // contentLayout2 doubles as the "already built" flag. Everything inside this block must
        // run only once per launcher.
        if(contentLayout2 == null) {
            // //////// ScrollView /////////
            DiscDjHelper.audioSettings.getBackground("sidesv_bg").applyTo(scrollView);
            contentLayout2 = new LinearLayout(this);
            contentLayout2.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollView.addView(contentLayout2,lp);
            scrollView.setVerticalFadingEdgeEnabled(true);
            // Every dimension below is read with the true flag, and every text size is multiplied
            // by masterVolume, so all sizes stay on one scale.
            int btnSize = DiscDjHelper.audioSettings.getDimension("sidesv_btnheight",true);
            int outSize = DiscDjHelper.audioSettings.getDimension("sidesv_headingoutsize",true);
            int headingColor = DiscDjHelper.audioSettings.getColor("sidesv_headingcolor");
            int textColor = DiscDjHelper.audioSettings.getColor("sidesv_btntextcolor");
            int textColor2 = DiscDjHelper.audioSettings.getColor("sidesv_btntextcolorh");
            float hFontSize = DiscDjHelper.audioSettings.getDimension("sidesv_headingsize",true) * DiscDjHelper.masterVolume;
            float fontSize = DiscDjHelper.audioSettings.getDimension("sidesv_btntextsize",true) * DiscDjHelper.masterVolume;
            int cols = DiscDjHelper.audioSettings.getInt("sidesv_gridsize");
            int [] gridPadding = DiscDjHelper.audioSettings.getIntArray("sidesv_gridpadding",true);
            int itemMargin = DiscDjHelper.audioSettings.getDimension("sidesv_itempadding",true);
            int imgSize = DiscDjHelper.audioSettings.getDimension("sidesv_icnsize",true);
            int innerMargin = DiscDjHelper.audioSettings.getDimension("sidesv_iteminnerpadding",true);
            buttonB = DiscDjHelper.audioSettings.getBackground("sidesv_itembg");
            buttonC = DiscDjHelper.audioSettings.getBackground("sidesv_itembgh");
            ViewBackground headingBg = DiscDjHelper.audioSettings.getBackground("sidesv_headingbg");
            boolean headingBold = DiscDjHelper.audioSettings.getBoolean("sidesv_headingbold");
            // //////// Free Time /////////
            if(DiscDjHelper.pitchOffset < 50) {
                int rfHeight = DiscDjHelper.audioSettings.getDimension("rwd_height",true);
                int rfTextColor = DiscDjHelper.audioSettings.getColor("rwd_textcolor");
                float rFontSize2 = DiscDjHelper.audioSettings.getDimension("rwd_timetextsize",true) * DiscDjHelper.masterVolume;
                float rFontSize3 = DiscDjHelper.audioSettings.getDimension("rwd_textsize1",true) * DiscDjHelper.masterVolume;
                float rFontSize4 = DiscDjHelper.audioSettings.getDimension("rwd_textsize2",true) * DiscDjHelper.masterVolume;
                int rtw = DiscDjHelper.audioSettings.getDimension("rwd_timewidth",true);
                LinearLayout subRow = new LinearLayout(this);
                subRow.setOrientation(LinearLayout.HORIZONTAL);
                subRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        rfHeight);
                DiscDjHelper.audioSettings.getBackground("rwd_bg").applyTo(subRow);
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
            int [] iconPadding = DiscDjHelper.audioSettings.getIntArray("discdjmenuiconvpadding",true);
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
                                        toggleSideMenu(true);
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
                                        showOptionsMenu(view, m, new ItemBinder() {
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
            LinearLayout linearLayoutH = addHorizontalRow(menuGrid);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp2.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon1 = DiscDjHelper.audioSettings.getBitmap("icnnowplaying",true);
            Bitmap icon2 = DiscDjHelper.audioSettings.getBitmap("icnnowplayingh",true);
            DiscDjHelper.trackCache.add(icon1, icon2);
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
                linearLayoutH = addHorizontalRow(menuGrid);
                sIndex=0;
            }
            // ////////////// Play All
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp3.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon3 = DiscDjHelper.audioSettings.getBitmap("icnplayall",true);
            Bitmap icon4 = DiscDjHelper.audioSettings.getBitmap("icnplayallh",true);
            DiscDjHelper.trackCache.add(icon3, icon4);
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
                linearLayoutH = addHorizontalRow(menuGrid);
                sIndex=0;
            }
            // ////////////// Equalizer
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp4.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon5 = DiscDjHelper.audioSettings.getBitmap("icnequalizer",true);
            Bitmap icon6 = DiscDjHelper.audioSettings.getBitmap("icnequalizerh",true);
            DiscDjHelper.trackCache.add(icon5, icon6);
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
                linearLayoutH = addHorizontalRow(menuGrid);
                sIndex=0;
            }
            // ////////////// Auto Fade
            LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp5.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon7 = DiscDjHelper.audioSettings.getBitmap("icnautofade",true);
            Bitmap icon8 = DiscDjHelper.audioSettings.getBitmap("icnautofadeh",true);
            DiscDjHelper.trackCache.add(icon7, icon8);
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
                linearLayoutH = addHorizontalRow(menuGrid);
                sIndex=0;
            }
            // ////////////// Settings
            LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp6.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon9 = DiscDjHelper.audioSettings.getBitmap("icnsettings",true);
            Bitmap icon10 = DiscDjHelper.audioSettings.getBitmap("icnsettingsh",true);
            DiscDjHelper.trackCache.add(icon9, icon10);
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
                    linearLayoutH = addHorizontalRow(menuGrid);
                    sIndex = 0;
                }
                LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(
                        widthOfSubLayouts,
                        btnSize);
                lp7.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
                Bitmap icon11 = DiscDjHelper.audioSettings.getBitmap("icnnoads", true);
                Bitmap icon12 = DiscDjHelper.audioSettings.getBitmap("icnnoadsh", true);
                DiscDjHelper.trackCache.add(icon11, icon12);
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
            LinearLayout linearLayout4 = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    outSize);
            layoutParams3.leftMargin = gridPadding[0];
            layoutParams3.rightMargin = gridPadding[2];
            headingBg.applyTo(linearLayout4);
            linearLayout4.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView textView6 = new TextView(this);
            textView6.setText(getResources().getString(R.string.browsers));
            textView6.setTextSize(TypedValue.COMPLEX_UNIT_PX, hFontSize);
            if(headingBold) textView6.setTypeface(textView6.getTypeface(), Typeface.BOLD);
            textView6.setTextColor(headingColor);
            linearLayout4.addView(textView6, layoutParams4);
            contentLayout2.addView(linearLayout4, layoutParams3);
            LinearLayout linearLayout6 = new LinearLayout(this);
            linearLayout6.setOrientation(LinearLayout.VERTICAL);
            linearLayout6.setPadding(gridPadding[0], gridPadding[1], gridPadding[2], gridPadding[3]);
            linearLayout6.setGravity(Gravity.LEFT);
            ViewGroup.LayoutParams lp6a = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout2.addView(linearLayout6, lp6a);
            // The browser buttons start a fresh grid in linearLayout6, so the count restarts at 0
            // with a new first row.
            sIndex=0;
            linearLayoutH = addHorizontalRow(linearLayout6);
            // ////////////// Folders
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp1.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon13 = DiscDjHelper.audioSettings.getBitmap("icnfolders",true);
            Bitmap icon14 = DiscDjHelper.audioSettings.getBitmap("icnfoldersh",true);
            DiscDjHelper.trackCache.add(icon13, icon14);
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
                linearLayoutH = addHorizontalRow(linearLayout6);
                sIndex=0;
            }
            // ////////////// Albums
            LinearLayout.LayoutParams lp2a = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp2a.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon15 = DiscDjHelper.audioSettings.getBitmap("icnalbums",true);
            Bitmap icon16 = DiscDjHelper.audioSettings.getBitmap("icnalbumsh",true);
            DiscDjHelper.trackCache.add(icon15, icon16);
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
                linearLayoutH = addHorizontalRow(linearLayout6);
                sIndex=0;
            }
            // ////////////// Search
            LinearLayout.LayoutParams lp3a = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp3a.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon17 = DiscDjHelper.audioSettings.getBitmap("icnsearch",true);
            Bitmap icon18 = DiscDjHelper.audioSettings.getBitmap("icnsearchh",true);
            DiscDjHelper.trackCache.add(icon17, icon18);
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
                linearLayoutH = addHorizontalRow(linearLayout6);
                sIndex=0;
            }
            // ////////////// Songs
            LinearLayout.LayoutParams lp4a = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp4a.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon19 = DiscDjHelper.audioSettings.getBitmap("icnsongs",true);
            Bitmap icon20 = DiscDjHelper.audioSettings.getBitmap("icnsongsh",true);
            DiscDjHelper.trackCache.add(icon19, icon20);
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
                linearLayoutH = addHorizontalRow(linearLayout6);
                sIndex=0;
            }
            // ////////////// Artists
            LinearLayout.LayoutParams lp5a = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp5a.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon21 = DiscDjHelper.audioSettings.getBitmap("icnartists",true);
            Bitmap icon22 = DiscDjHelper.audioSettings.getBitmap("icnartistsh",true);
            DiscDjHelper.trackCache.add(icon21, icon22);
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
                linearLayoutH = addHorizontalRow(linearLayout6);
                sIndex=0;
            }
            // ////////////// Genre
            LinearLayout.LayoutParams lp6b = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp6b.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon23 = DiscDjHelper.audioSettings.getBitmap("icngenres",true);
            Bitmap icon24 = DiscDjHelper.audioSettings.getBitmap("icngenresh",true);
            DiscDjHelper.trackCache.add(icon23, icon24);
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
                linearLayoutH = addHorizontalRow(linearLayout6);
                sIndex=0;
            }
            // ////////////// Composer
            LinearLayout.LayoutParams lp7c = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp7c.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon25 = DiscDjHelper.audioSettings.getBitmap("icncomposers",true);
            Bitmap icon26 = DiscDjHelper.audioSettings.getBitmap("icncomposersh",true);
            DiscDjHelper.trackCache.add(icon25, icon26);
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
                linearLayoutH = addHorizontalRow(linearLayout6);
                sIndex=0;
            }
            // ////////////// Playlists
            LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(
                    widthOfSubLayouts,
                    btnSize);
            lp8.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            Bitmap icon27 = DiscDjHelper.audioSettings.getBitmap("icnplaylists",true);
            Bitmap icon28 = DiscDjHelper.audioSettings.getBitmap("icnplaylistsh",true);
            DiscDjHelper.trackCache.add(icon27, icon28);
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
            DiscDjHelper.trackCache.add(icon33, icon34);
            ////////////////// Exit Button
            int exitMargin = DiscDjHelper.audioSettings.getDimension("sidesv_exitpadding",true);
            String text = getResources().getString(R.string.exit);
            textColor = DiscDjHelper.audioSettings.getColor("sidesv_exittextcolor");
            textColor2 = DiscDjHelper.audioSettings.getColor("sidesv_exittextcolorh");
            float exitSize = DiscDjHelper.audioSettings.getDimension("sidesv_exittextsize",true);
            // textColor, textColor2 and fontSize are reused here. Nothing after this point may
            // expect the grid values.
            fontSize = DiscDjHelper.masterVolume * exitSize;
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
            LinearLayout linearLayout10 = new LinearLayout(this);
            linearLayout10.setGravity(Gravity.CENTER);
            linearLayout10.addView(imageWithText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            contentLayout2.addView(linearLayout10, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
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

}
