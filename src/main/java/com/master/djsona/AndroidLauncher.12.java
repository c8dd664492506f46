package com.master.djsona;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.master.djsona.interpolator.CollapseInterpolator;
import com.master.djsona.interpolator.ExpandInterpolator;
import com.master.djsona.MediaFile;
import com.lannedor.util.concurrent.DataRunnable;
import java.io.File;
import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements EventHandler {
	public static AndroidLauncher instance;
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

		/**
		 * Recycles the last bitmap passed to setImageBitmap. The view may still draw it, so call
		 * this only when the view will not be drawn with it again. Images set any other way are
		 * not tracked.
		 */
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
	boolean dragging;
	
	Bitmap cachedBitmap;
	SongAdapter2 leftAdapter;
	SongAdapter2 rightAdapter;
	
	LinearLayout adContainer;
	LinearLayout footerPanel;
	LinearLayout adContainer2;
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
	int countFourteenth;
	int countFifteenth;
	int countSixteenth;
	int countSeventeenth;
	int countEighteenth;
	int countNineteenth;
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

	public class ItemHolder extends RecyclerView.ViewHolder {
		public MenuRowView view;

		public ItemHolder(MenuRowView v) {
			super(v);
			view = v;
		}
	}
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
	
	MediaFile selectedFile;
	EditText inputSecond;
	ViewBackground buttonGamma;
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
	Handler uiHandler = new Handler();
	boolean active2 = true;
	int animDuration = 300;
	TextView titleView = null;
	ImageView[] deck1Covers = new ImageView[5];
	ImageView[] deck2Covers = new ImageView[5];
	ImageView[] iconViews = new ImageView[5];
	ArrayList<Track> itemsFirst = new ArrayList<>();
	boolean alternateStyle;
	EditText editField;
	ArrayList<DismissHandler> dismissHandlers;
	abstract class Task {
		Object tag;

		/**
		 * Returns this so the data can be attached while chaining.
		 */
		public Task setData(Object data) {
			tag = data;
			return this;
		}

		public abstract void execute();
		public abstract void cancel();
	}
	abstract class ItemBinder {
		Object tag;
		public ItemBinder setTag(Object data) {
			tag = data;
			return this;
		}
		public abstract void onItemSelected(View view, int index, int selectedIndex1, String content);
	}

	// Shows the option list next to the anchor, with an arrow pointing at it.
	private void showOptionsPopup(Rect anchorRect, DiscDjHelper.MenuBuilder menu, ItemBinder callback, String title, boolean isRTL) {
		// The popup skin values are read from audioSettings only once, on the first popup.
		// buttonUp being null is the marker for that.
		if (buttonUp == null) {
			buttonBack = DiscDjHelper.audioSettings.getBackground("opt_outbg");
			buttonUp = DiscDjHelper.audioSettings.getBackground("opt_bg");
			countThirteenth = DiscDjHelper.audioSettings.getDimension("opt_width", true);
			optionPadding = DiscDjHelper.audioSettings.getDimensions("opt_padding", true);
			countFifteenth = DiscDjHelper.audioSettings.getDimension("opt_itemheight", true);
			countFourteenth = DiscDjHelper.audioSettings.getDimension("opt_itempadding", true);
			countSixteenth = DiscDjHelper.audioSettings.getDimension("opt_itemdividerheight", true);
			itemDivider = DiscDjHelper.audioSettings.getBackground("opt_itemdivider");
			countSeventeenth = DiscDjHelper.audioSettings.getColor("opt_btntextcolor");
			countEighteenth = DiscDjHelper.audioSettings.getColor("opt_btntextcolorh");
			countNineteenth = DiscDjHelper.audioSettings.getDimension("opt_btntextsize", true);
			arrowRightBitmap = DiscDjHelper.audioSettings.getBitmap("opt_arrowr", true);
			arrowLeftBitmap = DiscDjHelper.audioSettings.getBitmap("opt_arrowl", true);
			itemTopBg = DiscDjHelper.audioSettings.getBackground("opt_itemtop");
			itemMiddleBg = DiscDjHelper.audioSettings.getBackground("opt_itemmiddle");
			itemBottomBg = DiscDjHelper.audioSettings.getBackground("opt_itembottom");
			itemTopPressedBg = DiscDjHelper.audioSettings.getBackground("opt_itemtoph");
			itemMiddlePressedBg = DiscDjHelper.audioSettings.getBackground("opt_itemmiddleh");
			itemBottomPressedBg = DiscDjHelper.audioSettings.getBackground("opt_itembottomh");
		}
		
		ArrayList<String> items = menu.items;
		// An empty menu returns before any view is added, so nothing is left on screen.
		if (items.size() == 0) {
			return;
		}
		RelativeLayout outerLayout = new RelativeLayout(this);
		buttonBack.applyTo(outerLayout);
		RelativeLayout.LayoutParams outerParams = new RelativeLayout.LayoutParams(DiscDjHelper.screenWidth, DiscDjHelper.screenHeight);
		rootLayout.addView(outerLayout, outerParams);
		LinearLayout dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		buttonUp.copy().applyTo(dialogLayout);
		int headerOffset = 0;
		ItemHeightListView listView = new ItemHeightListView(this, countFifteenth);
		if (title != null) {
			LinearLayout headerBar = new LinearLayout(this);
			// The header skin values are loaded lazily, on the first popup that has a title.
			if (headerBackground == null) {
				headerBackground = DiscDjHelper.audioSettings.getBackground("opt_headerbg");
				countTwentyFirst = DiscDjHelper.audioSettings.getDimension("opt_heardertextsize", true);
				countTwentySecond = DiscDjHelper.audioSettings.getColor("opt_headertextcolor");
				countTwentieth = DiscDjHelper.audioSettings.getDimension("opt_headerheight", true);
			}
			headerBackground.copy().applyTo(headerBar);
			headerBar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			TextView titleViewTemp = new TextView(this);
			DiscDjHelper.applyTextStyle(titleViewTemp, alternateStyle);
			titleViewTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTwentyFirst * DiscDjHelper.masterVolume);
			titleViewTemp.setTextColor(countTwentySecond);
			titleViewTemp.setText(title);
			titleViewTemp.setPadding(countFourteenth, 0, 0, 0);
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
		if (popupParams.height + top > DiscDjHelper.screenHeight) {
			top = DiscDjHelper.screenHeight - popupParams.height;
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
		// then calls onPopupDismissed for the same popups.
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
		OptionsAdapter adapter = new OptionsAdapter(menu, callback);
		listView.setAdapter(adapter);
		outerLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP dismisses. Returning true for ACTION_DOWN is what makes the later
				// ACTION_UP arrive here.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					AndroidLauncher.this.dismissTopmost();
				}
				return true;
			}
		});
		ExpandInterpolator expandInterpolator = new ExpandInterpolator();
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
		dismissHandlers.add(new DismissHandler() {
			@Override
			public boolean dismiss() {
				Object[] args = (Object[]) data;
				View[] views = (View[]) args[0];
				OptionsAdapter optionsAdapter = (OptionsAdapter) args[2];
				View outerView = views[0];
				View popupView = views[1];
				View arrowImage = views[2];
				RelativeLayout.LayoutParams popupLp = (RelativeLayout.LayoutParams) popupView.getLayoutParams();
				RelativeLayout.LayoutParams arrowLp = (RelativeLayout.LayoutParams) arrowImage.getLayoutParams();
				CollapseInterpolator collapseInterpolator = new CollapseInterpolator();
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
				fadeOut.setAnimationListener(new AnimationCallbacks.DataListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						// The backdrop is hidden as soon as the fade ends, so it is not drawn at
						// full alpha again. Removal and adapter release are posted, so they run
						// after the callback that delivered the animation end.
						Object[] endArgs = (Object[]) getData();
						((View) endArgs[0]).setVisibility(View.GONE);
						AndroidLauncher.this.uiHandler.post(new DataRunnable() {
							@Override
							public void run() {
								Object[] runArgs = (Object[]) getData();
								AndroidLauncher.this.rootLayout.removeView((View) runArgs[0]);
								((OptionsAdapter) runArgs[1]).release();
							}
						}.setData(endArgs));
					}
				}.setData(new Object[]{outerView, optionsAdapter}));
				outerView.startAnimation(fadeOut);
				// This runs at once, before the closing animation has finished.
				if ((Boolean) args[1]) {
					AndroidLauncher.this.onPopupDismissed();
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
		    
		    ViewBackground editTextBg = DiscDjHelper.audioSettings.getBackground("searchtextbg");
		    int _editTextHeight = DiscDjHelper.audioSettings.getDimension("searchbarheight", true);
		    float _editTextSize = DiscDjHelper.audioSettings.getDimension("searchbartextsize", true) * DiscDjHelper.masterVolume;
		    editField.setTextSize(TypedValue.COMPLEX_UNIT_PX, _editTextSize);
		    
			editTextBg.applyTo(editField);
			
			layoutFooterBar = new LinearLayout(this);
			layoutFooterBar.setOrientation(LinearLayout.VERTICAL);
			detailsText = new TextView(this);

	        detailsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  DiscDjHelper.audioSettings.getDimension("viewdetails_textsize", true) * DiscDjHelper.masterVolume);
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
	     	
	        deleteButton.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize * DiscDjHelper.masterVolume);
			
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

				    			dismissTopmost();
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
		String entry = DiscDjPlayer.audioEngine.currentFilePath;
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
        DialogBuilder dialog = new DialogBuilder().setTitle2(
        		rs.getString(R.string.rename)+" / "+
        		rs.getString(R.string.delete)).setContent(layoutFooterBar);
		dialog.setListener(new Task() {
			@Override
			public void execute() {
				// An empty name does nothing. onPopupDismissed runs only when the rename succeeds.
				if(!editField.getText().toString().isEmpty()) {
					boolean success = selectedFile.renameTo(new File(selectedFile.getParentFile(),
							editField.getText()+"."+selectedFile.extension));
					if(success) {
						onPopupDismissed();
					}
				}
			}
			@Override
			public void cancel() {
				
			}
		});
        
        dialog.show2();

	    // 0x31 is Gravity.TOP | Gravity.CENTER_HORIZONTAL.
	    layoutFooterBar.setGravity(0x31);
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
				        		
				        		dialogTextSize = DiscDjHelper.audioSettings.getDimension("ad_contenttextsize", true) * DiscDjHelper.masterVolume;
				        		int textColor = DiscDjHelper.audioSettings.getColor("ad_contenttextcolor");

				        		tv = new TextView(AndroidLauncher.instance);
				        		tv.setTextColor(textColor);
				        		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogTextSize);
				        tv.setText(selectedFile.getName());
				            ll.addView(tv);

				            new DialogBuilder().setTitle2(getResources().getString(R.string.share)).setContent(ll).setListener(new Task() {

								@Override
								public void execute() {
									ArrayList<String> _files = new ArrayList<String>();
									_files.add(selectedFile.getAbsolutePath());
									new DiscDjHelper.ShareHelper().shareFiles(AndroidLauncher.instance, _files);
								}

								@Override
								public void cancel() {
								}
				            	
				            }).show2();

				}
			});
		
	}

	private void initRoundButtons() {
		// Runs once; buttonAlpha being null is the marker. showRenameDialog relies on these fields
		// being set before it builds the delete button.
		if(buttonAlpha == null) {
			buttonHeight = DiscDjHelper.audioSettings.getDimension("round_btnheight", true);
		    buttonTextSize = DiscDjHelper.audioSettings.getDimension("round_btntextsize", true);
    		buttonBgColor = DiscDjHelper.audioSettings.getColor("round_btntextcolor");
    		buttonStrokeColor = DiscDjHelper.audioSettings.getColor("round_btntextcolorh");
    		buttonAlpha = DiscDjHelper.audioSettings.getBackground("round_btnbg");
    		buttonBeta = DiscDjHelper.audioSettings.getBackground("round_btnbgh");
    		
    		{
    			int  r = DiscDjHelper.audioSettings.getDimension("round_btnbground", true);
    			// For r = 8 the bitmap is 17x17: two 8 px corners and one centre pixel. Stretching
    			// only that pixel (start r, length 1) keeps the corners from scaling.
    			int edge = (r * 2) + 1;
    			
    			// plain colour backgrounds get a rounded nine-patch drawn for them
    			if(buttonAlpha.kind == 0) {
			        	Bitmap bd2 = BitmapHelper.createRoundedBitmap(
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
			        	Bitmap bd3 = BitmapHelper.createRoundedBitmap(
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
	private void showNewPlaylistDialog(Task listener) {
	    inputSecond = new EditText(this);
	    inputSecond.setSingleLine(true);
		// The background is loaded once and reused. A new EditText is made on every call and
		// replaces inputSecond.
		if(buttonGamma == null) buttonGamma = DiscDjHelper.audioSettings.getBackground("searchtextbg");
	    int _editTextHeight = DiscDjHelper.audioSettings.getDimension("searchbarheight", true);
	    float _editTextSize = DiscDjHelper.audioSettings.getDimension("searchbartextsize", true) * DiscDjHelper.masterVolume;
	    inputSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, _editTextSize);
	    
		buttonGamma.applyTo(inputSecond);
		
        LinearLayout.LayoutParams  opp1 = 
        		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  _editTextHeight);
        
        LinearLayout ll = new LinearLayout(this);
    	ll.addView(inputSecond, opp1);

	    DialogBuilder dialog = new DialogBuilder().setTitle2(getResources().getString(R.string.newplaylist)).setContent(ll).setListener(listener);

	    dialog.body.setGravity(0x31);
	    dialog.show2();

	    // This runs after show2 and after the background was applied, so its padding and focus
	    // settings win.
	    inputSecond.setPadding(inputSecond.getPaddingLeft(), 0, inputSecond.getPaddingRight(), 0);
	    inputSecond.setFocusable(true);
	    inputSecond.setFocusableInTouchMode(true);
	    inputSecond.requestFocus();
	}


	// Drops the dragged tracks into their deck list, then stores the play order of both decks.
	private void saveQueueOrder() {
		// itemsFirst holds the dragged tracks. dragging true drops them into deck 1, otherwise
		// into deck 2.
		if(itemsFirst.size() > 0) {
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
		
		leftAdapter.notifyDataSetChanged();
		rightAdapter.notifyDataSetChanged();
	}
}
