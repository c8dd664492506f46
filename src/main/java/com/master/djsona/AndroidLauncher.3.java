package com.master.djsona;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

public class AndroidLauncher extends AndroidApplication implements Callbacks {

	RenderView renderView;
	RecordButton recordButton;
	LinearLayout layoutBar;
	ImageView imageSlotB;
	ImageView imageSlotC;
	TextView labelSlot;
	RelativeLayout containerLayout;

	TextView titleView = null;

	/**
	 * Continuous rendering is switched before the try, so it still takes effect if the render view
	 * or handler step below throws.
	 */
	private void setRenderingActive(boolean active){
		Gdx.graphics.setContinuousRendering(active);
		try{
			if(active){
				renderView.animate = true;
				// Bumping the frame count and posting the action only happen when rendering
				// starts; stopping just clears the flag.
				renderView.frameCount++;
				
				uiHandler.post(postAction);
			}else{
				renderView.animate = false;
			}
		}catch(Exception e){
			// ignored
		}
	}


	//----------------------------------
	// Threading
	//----------------------------------
	Handler uiHandler = new Handler();
	Runnable postAction;

	abstract class Task{
		Object tag;
		/**
		 * Returns this so a call can be chained straight into execute().
		 */
		public Task setData(Object tag){
			this.tag = tag;
			return this;
		}
		public abstract void execute();
		public abstract void cancel();
	}


	//----------------------------------
	// UI code ---------------------------------------------
	//----------------------------------

	LinearLayout contentLayout2;
	int counterThird;
	String scanLabel;

	boolean active2 = true;

	private void updateTitle(){
		try{
			// Any failure here is ignored, and the label keeps its previous text.
			labelSlot.setText(scanLabel+"\n"+Recycler.current.describe());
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
			float dist = AppConfig.deckHeight*0.1f;
			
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
			float dist = AppConfig.deckHeight*0.1f;
			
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
			String recordPath = AppConfig.player.audioEngine.recordPath;
			java.io.File file = new java.io.File(recordPath);
			Toast.makeText(AppConfig.appContext, "Stopping Recording\n"+file.getName(), Toast.LENGTH_SHORT).show();
			layoutBar.setVisibility(ViewGroup.GONE);
			recordButton.setPressed(false);
		}else{
			layoutBar.setVisibility(ViewGroup.VISIBLE);
			recordButton.setPressed(true);
		}
	}
	
	//----------------------------------
	// Image view that can recycle its bitmap
	//----------------------------------
	public class RecyclingImageView extends ImageView {
		public RecyclingImageView(Context context){
			super(context);
		}
	    public Bitmap bitmap;

	    @Override
	    public void setImageBitmap(Bitmap bitmap2) {
	        bitmap = bitmap2;
	        super.setImageBitmap(bitmap2);
	    }

	    /**
	     * Clears the field after recycling, so a second call does nothing.
	     */
	    public void recycleBitmap() {
	    	if(bitmap!=null)
	    		bitmap.recycle();
	    	bitmap = null;
	    }
	}

}
