package com.master.djsona;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.lannedor.audio.AudioEngine;
import com.lannedor.timing.TimerQueue;
import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements LauncherCallbacks {
    ImageView firstIcon;
    ImageView secondIcon;
    ImageView thirdIcon;
    RowBackground idleHandler0;
    RowBackground idleHandler1;
    RowBackground idleHandler2;
    RowBackground activeHandler0;
    RowBackground activeHandler1;
    RowBackground activeHandler2;
    TextView statusText;
    int rowPadding;
    int rowHeight;
    int rowTextColor;
    int rowSelectedTextColor;
    int rowTextSize;
    int currentMode;
    RelativeLayout mainLayout;
    RelativeLayout deckLayout;
    RelativeLayout panelLayout;
    RelativeLayout overlayLayout;
    TextView titleText;
    LinearLayout topBar;
    LinearLayout bottomBar;
    Handler uiHandler = new Handler();
    boolean active2 = true;
    int animationDuration = 300;
    ImageView[] iconViews = new ImageView[5];
    TimerQueue timer = new TimerQueue();
    boolean boldText;
    Runnable postAction;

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
            // The reference is dropped even when there was no bitmap, so a second call does
            // nothing.
            bitmap = null;
        }
    }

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
        AppConfig.MenuBuilder dataSource;
        ItemBinder clickHandler;

        public BitmapListAdapter(AppConfig.MenuBuilder builder, ItemBinder handler) {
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
                view = new DeckPanel(AppConfig.appContext, clickHandler);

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
                    bit = AppConfig.audioSettings.loadArtwork(key, true);
                    labels.add(key);
                    labelBitmaps.add(bit);
                }
                else {
                    bit = labelBitmaps.get(idx);

                    // A cached entry that is null or already recycled is reloaded in place,
                    // keeping both lists aligned.
                    if (bit == null || bit.isRecycled()) {
                        bit = AppConfig.audioSettings.loadArtwork(key, true);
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
            AppConfig.setTextEllipsis(labelView, boldText);
            labelView.setTextColor(rowTextColor);
            // rowTextSize is scaled by AppConfig.scaleFactor and applied in raw pixels.
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConfig.scaleFactor * rowTextSize);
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
                        activeHandler0.applyTo(contentRow);
                        break;
                    case 1:
                        activeHandler1.applyTo(contentRow);
                        break;
                    case 2:
                        activeHandler2.applyTo(contentRow);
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
                        idleHandler0.applyTo(contentRow);
                        break;
                    case 1:
                        idleHandler1.applyTo(contentRow);
                        break;
                    case 2:
                        idleHandler2.applyTo(contentRow);
                        break;
                    default:
                        break;
                }

                labelView.setTextColor(rowTextColor);
                requestLayout();
            }
        }
    }

    /**
     * Item handler assigned to the list rows; receives the row's click events.
     */
    abstract class ItemBinder {
        Object tag;

        public ItemBinder setTag(Object obj) {
            tag = obj;
            return this;
        }

        /**
         * Called by the item view when a touch ends on it.
         */
        public abstract void onItemSelected(View sender, int id, int position, String label);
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
               double sampleSpread = AppConfig.delaySeconds * d.sampleRate / leftLevels.length * d.speed;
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
			 stepSize = (int) (AppConfig.delaySeconds * 44100.0f / leftLevels.length*2.0f);
			 centerX = leftLevels.length/2;

			 // Spans of 0.02 s and 0.06 s in columns. For example, 1000 columns over 4 seconds
			 // gives 5 and 15. The floors of 1 and 2 keep narrow views from getting zero.
			 shortSpan=(int)Math.round(0.02*leftLevels.length/AppConfig.delaySeconds);
             longSpan=(int)Math.round(0.06*leftLevels.length/AppConfig.delaySeconds);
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
		timer.update((frameTime - lastTime) / 1000.0f);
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
