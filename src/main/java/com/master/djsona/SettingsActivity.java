/*
 * Builds a preference screen in code. Each list entry shows its current value as a summary and
 * opens a list dialog on click. The chosen value is written to the summary, to any live static
 * field, and to DiscDjHelper.prefs with commit. The label, value and id arrays are parallel: a
 * dialog's which index reads from all of them at once, so they must keep equal lengths and
 * matching order. A fullscreen checkbox sets restartNeeded, and onBackPressed then relaunches
 * AndroidLauncher.
 */
package com.master.djsona;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

public class SettingsActivity extends PreferenceActivity {

	Context context;
	PreferenceScreen screen;
    CheckBoxPreference fullscreenPref;
	Preference tempRangePref, recordLimitPref, recordFormatPref;
	boolean restartNeeded = false;


	/**
	 * Parallel to limitLabels and measured in seconds; for example 3600+1800 = 5400 pairs with
	 * "1:30 hrs".
	 */
	int[] limitSeconds = {300, 600, 900, 1800, 2700, 3600, 3600+1800, 3600*2, 3600*3, 3600*4, 3600*5, 3600*7, 3600*10};
	String[] limitLabels = {"5 mins", "10 mins" ,"15 mins", "30 mins", "45 mins", "1 hr", "1:30 hrs", "2 hrs", "3 hrs", "4 hrs", "5 hrs", "7 hrs", "10 hrs"};

	/**
	 * Parallel to bitrates and formatIds. The wav entry carries bitrate 128, but the summary
	 * lookup never reaches it through bitrate, because wav is recognised by its format id first.
	 */
	String[] formatLabels = {"m4a 128 kbps", "m4a 160 kbps (def)", "m4a 192 kbps", "m4a 256 kbps", "m4a 320 kbps", "wav (lossless)"};
	int[] bitrates = {128, 160, 192, 256, 320, 128};
	// 0 is m4a, 1 is wav
	int[] formatIds = {0, 0, 0, 0, 0, 1};

	/**
	 * Fractions that are shown as percentages by multiplying by 100 and truncating, e.g. 0.25f
	 * shows as "25%".
	 */
	float[] tempRanges = {0.02f,0.04f,0.08f,0.12f,0.16f,0.25f,0.35f,0.50f};


	@Override
	public void onBackPressed() {
		// Only the fullscreen checkbox sets this flag. The running launcher is finished, unless
		// its launch is still in progress, and a fresh launcher is started before the normal back
		// handling closes this screen. Any failure while finishing the old launcher is ignored.
		if(restartNeeded) {
			restartNeeded = false;
			try {
				if(!AndroidLauncher.launchInProgress) {
					AndroidLauncher.instance.finish();
				}
			} catch(Exception ex) {
				//Swallowed
			}
			startActivity(new Intent(this, AndroidLauncher.class));
		}
		super.onBackPressed();
	}

	
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		screen = this.getPreferenceManager().createPreferenceScreen(this);
    	// Preferences appear in the order they are added below.
    	screen.setOrderingAsAdded(true);

    	Preference removeLater = new Preference(context);
		removeLater.setTitle("More features will be available soon");
		screen.addPreference(removeLater);


		tempRangePref = new Preference(context);
		tempRangePref.setTitle(R.string.temporange);
        // The summary is set only when Theme.ratio exactly equals one of the listed floats; any
        // other stored value leaves the summary blank.
        int selInd = -1;
		for(int i = 0; i < tempRanges.length; i++) {
			if(Theme.ratio == tempRanges[i]) {
				selInd = i;
				break;
			}
		}
		if(selInd != -1) {
			tempRangePref.setSummary((int)(Theme.ratio*100)+"%");
		}
		tempRangePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				CharSequence[] items = new CharSequence[tempRanges.length];
				for(int i = 0; i < tempRanges.length; i++) {
					items[i] = (int)(100*tempRanges[i])+"%";
				}
				new AlertDialog.Builder(context)
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Updates the live value, the summary and the "tr" key together, so
							// the screen and storage agree.
							Theme.ratio = tempRanges[which];
							tempRangePref.setSummary((int)(Theme.ratio*100)+"%");
							SharedPreferences.Editor prefsEditor = DiscDjHelper.prefs.edit();
							prefsEditor.putFloat("tr", Theme.ratio);
							prefsEditor.commit();
						}
					})
					.show();
				return true;
			}
		});
		screen.addPreference(tempRangePref);

		recordFormatPref = new Preference(context);
		recordFormatPref.setTitle(R.string.recordingformat);
		// "rf" holds the format id from formatIds and "rbr" holds the bitrate; the defaults 0 and
		// 160 resolve to index 1. For id 0 the first matching bitrate wins, so 128 maps to index
		// 0, never to the wav entry. Any other id selects the last entry.
		int type = DiscDjHelper.prefs.getInt("rf", 0);
		int kbps = DiscDjHelper.prefs.getInt("rbr", 160);
		int selInd2 = -1;
		if(type == 0) {
			for(int i = 0; i < bitrates.length; i++) {
				if(kbps == bitrates[i]) {
					selInd2 = i;
					break;
				}
			}
		} else {
			selInd2 = formatLabels.length-1;
		}
		if(selInd2 != -1) {
			recordFormatPref.setSummary(formatLabels[selInd2]);
		}
		recordFormatPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(context)
					.setItems(formatLabels, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							recordFormatPref.setSummary(formatLabels[which]);
							SharedPreferences.Editor prefsEditor = DiscDjHelper.prefs.edit();
							// Both keys are written from the same index, so choosing wav stores id
							// 1 with bitrate 128.
							prefsEditor.putInt("rf", formatIds[which]);
							prefsEditor.putInt("rbr", bitrates[which]);
							prefsEditor.commit();
						}
					})
					.show();
				return true;
			}
		});
		screen.addPreference(recordFormatPref);


		recordLimitPref = new Preference(context);
		recordLimitPref.setTitle(R.string.recordlimit);
        int selInd3 = -1;
		for(int i = 0; i < limitSeconds.length; i++) {
			// The stored limit is matched exactly against the seconds table; a value outside the
			// table leaves the summary blank.
			if(DiscDjHelper.maxRenderTime == limitSeconds[i]) {
				selInd3 = i;
				break;
			}
		}
		if(selInd3 != -1) {
			recordLimitPref.setSummary(limitLabels[selInd3]);
		}
		recordLimitPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					new AlertDialog.Builder(context)
						.setItems(limitLabels, new DialogInterface.OnClickListener() {

							@Override
								public void onClick(DialogInterface dialog, int which) {
									int selected = limitSeconds[which];
									recordLimitPref.setSummary(limitLabels[which]);
									DiscDjHelper.maxRenderTime = selected;
									SharedPreferences.Editor prefsEditor = DiscDjHelper.prefs.edit();
									prefsEditor.putInt("mrt", DiscDjHelper.maxRenderTime);
									prefsEditor.commit();    
								}
						}).show();
					return true;
				}
			});
		screen.addPreference(recordLimitPref);


        if(Build.VERSION.SDK_INT >= 19) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics realMetrics = new DisplayMetrics();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            display.getRealMetrics(realMetrics);
            boolean hasHiddenNaviBar = true;
            // Compares the display size available to the app with the real display size. If either
            // width reads zero, or the sizes differ in any dimension, the flag stays true and the
            // fullscreen checkbox is offered.
            if (metrics.widthPixels > 0 && realMetrics.widthPixels > 0) {
                if (metrics.widthPixels == realMetrics.widthPixels &&
                        metrics.heightPixels == realMetrics.heightPixels) {
                    hasHiddenNaviBar = false;
                }
            }
            if (hasHiddenNaviBar) {

                fullscreenPref = new CheckBoxPreference(this);
                fullscreenPref.setChecked(DiscDjHelper.isInfiniteLoop);
                fullscreenPref.setTitle(R.string.fullscreen);

                screen.addPreference(fullscreenPref);

                fullscreenPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // A CheckBoxPreference toggles its state before its click listener runs,
                        // so isChecked already holds the new value here.
                        DiscDjHelper.isInfiniteLoop = fullscreenPref.isChecked();

                        SharedPreferences.Editor prefsEditor = DiscDjHelper.prefs.edit();
                        prefsEditor.putBoolean("if", DiscDjHelper.isInfiniteLoop);
                        prefsEditor.commit();

                        // The new setting is applied when the user presses back, by relaunching
                        // AndroidLauncher in onBackPressed.
                        restartNeeded = true;

                        return true;
                    }
                });
            }
        }


		PreferenceCategory licenseCategory = new PreferenceCategory(this);
		licenseCategory.setTitle(R.string.about);
		screen.addPreference(licenseCategory);

		Preference credits = new Preference(this);
		credits.setTitle(getResources().getString(R.string.credits)+" / "+getResources().getString(R.string.setting_opensourcelicenses));

		screen.addPreference(credits);
		
		credits.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


				@Override
				public boolean onPreferenceClick(Preference preference) {

					// The license page is loaded from the app's bundled assets into a WebView that
					// forms the dialog body.
					WebView wv = new WebView(context);
					wv.loadUrl("file:///android_asset/LICENSE.html");
					new AlertDialog.Builder(context)
                        .setTitle(R.string.setting_opensourcelicenses)
                        .setView(wv)
                        .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            // No action is needed here; tapping the button already dismisses the
                            // dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }

                        })
                        .show();
					return true;
				}
			});

		setPreferenceScreen(screen);
	}


}
