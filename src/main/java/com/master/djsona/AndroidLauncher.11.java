package com.master.djsona;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.math.Vector2;
import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements Callbacks {

	RelativeLayout layoutFirst;
	RelativeLayout layoutSecond;
	RelativeLayout headerLayout;
	LinearLayout contentLayout2;
	
	PressableImageView buttonLeft;
	PressableImageView buttonRight;
	PressableImageView buttonCenter;
	
	boolean active2 = true;
	
	ImageView[] deck1Covers = new ImageView[5];
	ImageView[] iconViews = new ImageView[5];
	
	int indexSecond;
	
	/**
	 * Stack of positions; the last entry is where layoutFirst currently sits.
	 */
	ArrayList<Vector2> pointList;
	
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
		ViewAnimations.SequenceBuilder sequence = new ViewAnimations.SequenceBuilder();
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
			sequence.add(true, ViewAnimations.PairFactory.of(layoutSecond, alphaAnimation), ViewAnimations.PairFactory.of(layoutFirst, translateAnimation), ViewAnimations.PairFactory.of(buttonLeft, scaleAnimation1), ViewAnimations.PairFactory.of(buttonRight, scaleAnimation2), ViewAnimations.PairFactory.of(buttonCenter, scaleAnimation3));
			
			// Buttons stack top to bottom as left, right, center, one step (bitmap height +
			// indexSecond) apart. displayStyle picks the one that stays; the others slide onto it
			// and fade out.
			switch (AppConfig.displayStyle) {
			case 0:
				AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
				alphaAnimation1.setDuration(350);
				AlphaAnimation alphaAnimation2 = new AlphaAnimation(1, 0);
				alphaAnimation2.setDuration(350);
				TranslateAnimation translateAnimation1 = new TranslateAnimation(0, 0, 0, (-buttonLeft.normalBitmap.getHeight()) - indexSecond);
				translateAnimation1.setDuration(350);
				TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, 0, ((-buttonLeft.normalBitmap.getHeight()) - indexSecond) * 2);
				translateAnimation2.setDuration(350);
				sequence.add(false, ViewAnimations.PairFactory.of(buttonRight, alphaAnimation1), ViewAnimations.PairFactory.of(buttonCenter, alphaAnimation2), ViewAnimations.PairFactory.of(buttonRight, translateAnimation1), ViewAnimations.PairFactory.of(buttonCenter, translateAnimation2));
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
				sequence.add(false, ViewAnimations.PairFactory.of(buttonLeft, alphaAnimation10), ViewAnimations.PairFactory.of(buttonCenter, alphaAnimation20), ViewAnimations.PairFactory.of(buttonLeft, translateAnimation10), ViewAnimations.PairFactory.of(buttonCenter, translateAnimation20));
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
				sequence.add(false, ViewAnimations.PairFactory.of(buttonLeft, alphaAnimation101), ViewAnimations.PairFactory.of(buttonRight, alphaAnimation201), ViewAnimations.PairFactory.of(buttonLeft, translateAnimation101), ViewAnimations.PairFactory.of(buttonRight, translateAnimation201));
				break;
			}
		}
		
		// duration grows with the distance moved, capped at one second
		int durationNumber = deltaX < 0 ? -deltaX : deltaX;
		durationNumber = durationNumber > (deltaY < 0 ? -deltaY : deltaY) ? durationNumber : (deltaY < 0 ? -deltaY : deltaY);
		// Example: deckHeight 800, moving 300 px across and 120 px down gives 300 * 1000 / 400 =
		// 750 ms. No move gives 0 ms.
		long duration = (durationNumber * 1000) / (AppConfig.deckHeight / 2);
		duration = duration > 1000 ? 1000 : duration;
		// Alpha from 0 to 0 keeps layoutSecond invisible for the whole slide.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0);
		alphaAnimation.setDuration(duration);
		// Starts at the old position, offset by the delta, and ends at offset 0, the new margins.
		TranslateAnimation translateAnimation = new TranslateAnimation(deltaX, 0, deltaY, 0);
		translateAnimation.setDuration(duration);
		sequence.add(true, ViewAnimations.PairFactory.of(layoutSecond, alphaAnimation), ViewAnimations.PairFactory.of(layoutFirst, translateAnimation));
		switch (AppConfig.displayStyle) {
		case 0:
			// The kept button is held at the 60% the fold ended on, and the other two are held
			// invisible, so nothing jumps between phases.
			ScaleAnimation _scaleAnimation = new ScaleAnimation(0.6f, 0.6f, 0.6f, 0.6f, centerX, centerY);
			_scaleAnimation.setDuration(duration);
			AlphaAnimation _alphaAnimation = new AlphaAnimation(0, 0);
			_alphaAnimation.setDuration(duration);
			AlphaAnimation _alphaAnimation2 = new AlphaAnimation(0, 0);
			_alphaAnimation2.setDuration(duration);
			sequence.add(false, ViewAnimations.PairFactory.of(buttonLeft, _scaleAnimation), ViewAnimations.PairFactory.of(buttonRight, _alphaAnimation), ViewAnimations.PairFactory.of(buttonCenter, _alphaAnimation2));
			// With no fold phase, the kept button would appear at once; it fades in over the first
			// third of the slide instead.
			if (wasHidden) {
				AlphaAnimation _aAnimation = new AlphaAnimation(0, 1);
				_aAnimation.setDuration(duration / 3);
				sequence.add(false, ViewAnimations.PairFactory.of(buttonLeft, _aAnimation));
			}
			break;
		case 1:
			_scaleAnimation = new ScaleAnimation(0.6f, 0.6f, 0.6f, 0.6f, centerX, centerY);
			_scaleAnimation.setDuration(duration);
			_alphaAnimation = new AlphaAnimation(0, 0);
			_alphaAnimation.setDuration(duration);
			_alphaAnimation2 = new AlphaAnimation(0, 0);
			_alphaAnimation2.setDuration(duration);
			sequence.add(false, ViewAnimations.PairFactory.of(buttonRight, _scaleAnimation), ViewAnimations.PairFactory.of(buttonLeft, _alphaAnimation), ViewAnimations.PairFactory.of(buttonCenter, _alphaAnimation2));
			if (wasHidden) {
				AlphaAnimation _aAnimation = new AlphaAnimation(0, 1);
				_aAnimation.setDuration(duration / 3);
				sequence.add(false, ViewAnimations.PairFactory.of(buttonRight, _aAnimation));
			}
			break;
		case 2:
			_scaleAnimation = new ScaleAnimation(0.6f, 0.6f, 0.6f, 0.6f, centerX, centerY);
			_scaleAnimation.setDuration(duration);
			_alphaAnimation = new AlphaAnimation(0, 0);
			_alphaAnimation.setDuration(duration);
			_alphaAnimation2 = new AlphaAnimation(0, 0);
			_alphaAnimation2.setDuration(duration);
			sequence.add(false, ViewAnimations.PairFactory.of(buttonCenter, _scaleAnimation), ViewAnimations.PairFactory.of(buttonLeft, _alphaAnimation), ViewAnimations.PairFactory.of(buttonRight, _alphaAnimation2));
			if (wasHidden) {
				AlphaAnimation _aAnimation = new AlphaAnimation(0, 1);
				_aAnimation.setDuration(duration / 3);
				sequence.add(false, ViewAnimations.PairFactory.of(buttonCenter, _aAnimation));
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
		sequence.add(true, ViewAnimations.PairFactory.of(layoutSecond, alphaAnimation1_1), ViewAnimations.PairFactory.of(buttonLeft, scaleAnimation1_1), ViewAnimations.PairFactory.of(buttonRight, scaleAnimation2_1), ViewAnimations.PairFactory.of(buttonCenter, scaleAnimation3_1));
		
		// Each case mirrors the fold case above, sliding the hidden buttons back out from the kept
		// one.
		switch (AppConfig.displayStyle) {
		case 0:
			AlphaAnimation alphaAnimation1_11 = new AlphaAnimation(0, 1);
			alphaAnimation1_11.setDuration(350);
			AlphaAnimation alphaAnimation2_1 = new AlphaAnimation(0, 1);
			alphaAnimation2_1.setDuration(350);
			TranslateAnimation translateAnimation1_1 = new TranslateAnimation(0, 0, (-buttonLeft.normalBitmap.getHeight()) - indexSecond, 0);
			translateAnimation1_1.setDuration(350);
			TranslateAnimation translateAnimation2_1 = new TranslateAnimation(0, 0, ((-buttonLeft.normalBitmap.getHeight()) - indexSecond) * 2, 0);
			translateAnimation2_1.setDuration(350);
			sequence.add(false, ViewAnimations.PairFactory.of(buttonRight, alphaAnimation1_11), ViewAnimations.PairFactory.of(buttonCenter, alphaAnimation2_1), ViewAnimations.PairFactory.of(buttonRight, translateAnimation1_1), ViewAnimations.PairFactory.of(buttonCenter, translateAnimation2_1));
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
			sequence.add(false, ViewAnimations.PairFactory.of(buttonLeft, alphaAnimation1_10), ViewAnimations.PairFactory.of(buttonCenter, alphaAnimation2_0), ViewAnimations.PairFactory.of(buttonLeft, translateAnimation1_10), ViewAnimations.PairFactory.of(buttonCenter, translateAnimation2_10));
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
			sequence.add(false, ViewAnimations.PairFactory.of(buttonLeft, alphaAnimation1_101), ViewAnimations.PairFactory.of(buttonRight, alphaAnimation2_01), ViewAnimations.PairFactory.of(buttonLeft, translateAnimation1_101), ViewAnimations.PairFactory.of(buttonRight, translateAnimation2_101));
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
			ViewAnimations.SequenceBuilder sequence = new ViewAnimations.SequenceBuilder();
			// If the layout is already hidden, the entry is dropped with no animation.
			if (layoutFirst.getVisibility() == View.VISIBLE) {
				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				alphaAnimation.setDuration(250);
				ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.6f, 1, 0.6f, layoutFirst.getWidth() / 2, layoutFirst.getHeight() / 2);
				scaleAnimation.setDuration(250);
				sequence.add(true, ViewAnimations.PairFactory.of(layoutFirst, alphaAnimation), ViewAnimations.PairFactory.of(layoutFirst, scaleAnimation));
				// GONE is set only after the shrink ends, so the fade stays visible. The listener
				// is attached before start.
				scaleAnimation.setAnimationListener(new AnimationAdapter.AnimationEndListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						layoutFirst.setVisibility(View.GONE);
					}
				});
				sequence.start();
			}
		}
	}
	
	private void showOptions(View targetView, AppConfig.Direction direction, ItemBinder itemBinder) {
		// Defaults: no name, editable.
		showOptions(targetView, direction, itemBinder, null, false);
	}
	
	private void showOptions(View targetView, AppConfig.Direction direction, ItemBinder itemBinder, boolean noEditable) {
		showOptions(targetView, direction, itemBinder, null, noEditable);
	}
	
	private void showOptions(View targetView, AppConfig.Direction direction, ItemBinder itemBinder, String name) {
		showOptions(targetView, direction, itemBinder, name, false);
	}
	
	/**
	 * Passes the target's on-screen visible rectangle, not its layout bounds, so the popup is
	 * placed against what the user actually sees.
	 */
	private void showOptions(View targetView, AppConfig.Direction direction, ItemBinder itemBinder, String name, boolean noEditable) {
		Rect globalRect = new Rect();
		targetView.getGlobalVisibleRect(globalRect);
		showOptionsPopup(globalRect, direction, itemBinder, name, noEditable);
	}

	/**
	 * Inner, non-static class, so each instance holds a reference to this activity. setTag returns
	 * this so it can be chained at creation.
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
	 * Same pattern as ItemBinder: setData stores a value and returns this for chaining.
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
