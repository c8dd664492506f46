package com.master.djsona;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.badlogic.gdx.backends.android.AndroidApplication;

public class AndroidLauncher extends AndroidApplication implements EventHandler {

	public static AndroidLauncher instance;
	
	ImageView menuButton;
	
	Bitmap logoBitmap;
	
	TextView displayText;
	
	int currentIndex;
	
	RelativeLayout actionBar;
	RelativeLayout footerLayout;
	
	TextView subtitleText;
	
	LinearLayout contentLayout;
	LinearLayout bottomBar;
	
	Handler uiHandler = new Handler();
	
	boolean enabled = true;
	
	int animationDuration = 300;
	
	ImageView[] deck1Covers = new ImageView[5];
	ImageView[] iconViews = new ImageView[5];
	
	boolean active = true;
	
    public class ItemHolder extends RecyclerView.ViewHolder {

        public MenuRowView view;
        public ItemHolder(MenuRowView v) {
            super(v);
        	view = v;
        }
    }
	
	/**
	 * Keeps the last bitmap set so recycleBitmap can free it. The field is cleared after
	 * recycling, so a second call does nothing.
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
	
	abstract class Task {
		Object tag;
		
		/**
		 * Returns this so setData can be chained before execute().
		 */
		public Task setData(Object data) {
			tag = data;
			return this;
		}
		
		public abstract void execute();
		
		public abstract void cancel();
	}
	
	@Override
	public Object dispatchEvent(int id, Object data) {

		switch (id) {
		
		// current track of deck 1
		case 1:
			try {
				data = AppConfig.player.deckA.decoder.getTrack();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			break;
			
		// current track of deck 2
		case 2:
			try {
				data = AppConfig.player.deckB.decoder.getTrack();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			break;
			
		// equalizer state of both decks
		case 30:
			try {
				double[] eqVals1 = new double[10];
				double[] eqVals2 = new double[10];
				for (int i = 0; i < 10; i++) {
					eqVals1[i] = AppConfig.player.deckA.decoder.equalizer.getBand(i);
					eqVals2[i] = AppConfig.player.deckB.decoder.equalizer.getBand(i);
				}
				// Layout: deck A and B equalizer on-flags, band count (10), band range in dB (-12
				// to 12), the two band arrays, the two deck gains, then two preset names. If any
				// read throws, the caller gets its input back.
				data = new Object[]{AppConfig.player.deckA.decoder.equalizer.isEnabled(),
						AppConfig.player.deckB.decoder.equalizer.isEnabled(),
						10, -12.0, 12.0,
						eqVals1, eqVals2, AppConfig.player.deckA.gain, AppConfig.player.deckB.gain,
						AppConfig.reverbPresetNames[0], AppConfig.reverbPresetNames[0]};
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 45:
			try {
				// Only while deck A plays: position, track and amplitude. Otherwise the input
				// passes through, and errors are swallowed.
				if(AppConfig.player.deckA.isPlaying) {
					data = new Object[]{
							AppConfig.player.deckA.decoder.getPosition(),
							AppConfig.player.deckA.decoder.getTrack(),
							DiscDjPlayer.audioEngine.getAmplitudeDeck1()
					};
				}
			}
			catch(Exception e) {
			}
			break;
			
		case 46:
			try {
				if(AppConfig.player.deckB.isPlaying) {
					data = new Object[]{
							AppConfig.player.deckB.decoder.getPosition(),
							AppConfig.player.deckB.decoder.getTrack(),
							DiscDjPlayer.audioEngine.getAmplitudeDeck2()
					};
				}
			}
			catch(Exception e) {
			}
			break;
			
		case 60:
			
			data = active;
			
			break;
		
		// sampler addon: forward the command if installed, else offer the download
		case 83:
			// Returns 2 once the command is forwarded. Returns 0 if forwarding fails, including
			// when data is not an Integer.
			if(AppConfig.isPackageInstalled("com.gameg.samplerdd")) {
				try {
					DiscDjPlayer.audioEngine.alternate.prepare();
					AppConfig.sendDeckCommand((Integer)data);
					data = 2;
				}
				catch(Exception e) {
					data = 0;
				}
				break;
			}
					
			// The dialog is posted through uiHandler, so this call returns 0 at once without
			// waiting for the user's choice.
			uiHandler.post(new Runnable() {
				 @Override
				 public void run () {
		                new AlertDialog.Builder(AndroidLauncher.instance)
		                    .setTitle("Sampler for DiscDj - Free Download")
		                    .setMessage("Download the FREE DiscDj Sampler addon from Playstore")
		                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) { 
		                            // If no app takes the market link, startActivity throws and
		                            // the https store page is opened instead.
		                            try {
		                                Intent viewIntent = 
		                                        new Intent("android.intent.action.VIEW",
		                                               Uri.parse("market://details?id="));
		                                AndroidLauncher.this.startActivity(viewIntent);
		                            } catch(Exception e) {
		                                Intent viewIntent = 
		                                        new Intent("android.intent.action.VIEW",
		                                               Uri.parse("https://play.google.com/store/apps/details?id="));
		                                AndroidLauncher.this.startActivity(viewIntent);
		                            }
		                        }
		                    })
		                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                        }
		                    })
		                    .show();
				 	}
		     	}
		     );
			data = 0;
			break;
			
		default:
			break;
		}
		
		return data;
	}

}
