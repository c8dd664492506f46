package com.master.djsona;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.badlogic.gdx.backends.android.AndroidApplication;

public class AndroidLauncher extends AndroidApplication implements Callbacks {

	LinearLayout contentLayout2;

	TextButtonLayout[] tabs;

	int btnTextColor;
	int btnTextColorHighlight;

	ViewBackground buttonA;

	int selectedIndex;

	// Marks the tab at pos as pressed and restacks the tabs so it ends up on top.
	private void selectItem(int pos) {

		// Tabs with a lower index than pos are raised in ascending order, so each one ends up
		// above its lower-index neighbour.
		for (int i = 0; i < pos; i++) {
			if (tabs[i].getPressed()) {
				tabs[i].setPressed(false);
				// Padding is reapplied whenever the pressed state changes, keeping horizontal
				// insets at countEighth and vertical insets at zero.
				tabs[i].setPadding(countEighth, 0, countEighth, 0);
			}

			tabs[i].bringToFront();
		}

		// Walking down from the last tab to pos raises pos last, so it is topmost. For example,
		// four tabs with pos 1 stack as 0, 3, 2, 1. pos must lie in 0..tabs.length-1, or one of
		// these loops indexes outside tabs.
		for (int i = tabs.length - 1; i >= pos; i--) {
			if (i == pos) {
				tabs[i].setPressed(true);
				tabs[i].setPadding(countEighth, 0, countEighth, 0);

				tabs[i].bringToFront();

			} else {
				if (tabs[i].getPressed()) {
					tabs[i].setPressed(false);
					tabs[i].setPadding(countEighth, 0, countEighth, 0);
				}

				tabs[i].bringToFront();
			}
		}
	}

	ViewBackground buttonD;
	ViewBackground buttonE;
	ViewBackground buttonF;
	ViewBackground buttonG;
	ViewBackground buttonH;
	ViewBackground buttonI;
	ViewBackground buttonP;
	ViewBackground buttonQ;

	int selTextSize;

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

	int itemHeight;
	int dividerHeight;

	ViewBackground buttonHint;
	Bitmap bitmapFa;
	Bitmap bitmapFb;

	Bitmap bitmapFc;
	Bitmap bitmapFd;

	int padH;

	// Loads the list graphics, sizes and colors from the skin once.
	private void loadAssets() {
		// buttonD doubles as the loaded-once flag. If it is still null after loading, the whole
		// block runs again on the next call.
		if (buttonD == null) {
			buttonD = DiscDjHelper.audioSettings.a("fl_itemtop");
			buttonE = DiscDjHelper.audioSettings.a("fl_itemmiddle");
			buttonF = DiscDjHelper.audioSettings.a("fl_itembottom");

			buttonG = DiscDjHelper.audioSettings.a("fl_itemtoph");
			buttonH = DiscDjHelper.audioSettings.a("fl_itemmiddleh");
			buttonI = DiscDjHelper.audioSettings.a("fl_itembottomh");

			bitmapCa = DiscDjHelper.audioSettings.a("fl_icndeck1", true);
			bitmapCb = DiscDjHelper.audioSettings.a("fl_icndeck2", true);

			bitmapCc = DiscDjHelper.audioSettings
					.a("btnsaveplaylist", true);
			bitmapCd = DiscDjHelper.audioSettings.a("btnsaveplaylisth",
					true);

			bitmapCe = DiscDjHelper.audioSettings.a("btnsortplaylist",
					true);
			bitmapCf = DiscDjHelper.audioSettings.a("btnsortplaylisth",
					true);

			bitmapCg = DiscDjHelper.audioSettings.a("btnstarrating",
					true);
			bitmapCh = DiscDjHelper.audioSettings.a("btnstarratingh",
					true);

			bitmapCi = DiscDjHelper.audioSettings.a("btnsort", true);
			bitmapCj = DiscDjHelper.audioSettings.a("btnsorth", true);

			bitmapCl = DiscDjHelper.audioSettings.a("btnsvsort", true);
			bitmapCk = DiscDjHelper.audioSettings.a("btnsvsorth", true);

			bitmapFa = DiscDjHelper.audioSettings.a("btnsongoptions",
					true);
			bitmapFb = DiscDjHelper.audioSettings.a("btnsongoptionsh",
					true);

			bitmapCm = DiscDjHelper.audioSettings.a("fl_scrollthumb",
					true);
			bitmapCn = DiscDjHelper.audioSettings.a("fl_scrollthumbh",
					true);

			bitmapCo = DiscDjHelper.audioSettings.a("staroff", true);
			bitmapCp = DiscDjHelper.audioSettings.a("starhalf", true);
			bitmapCq = DiscDjHelper.audioSettings.a("starfull", true);

			itemHeight = DiscDjHelper.audioSettings.b(
					"fl_svitemheight", true);
			dividerHeight = DiscDjHelper.audioSettings.b(
					"fl_svitemdividerheight", true);

			btnTextColor = DiscDjHelper.audioSettings.d("fl_btntextcolor");
			btnTextColorHighlight = DiscDjHelper.audioSettings
					.d("fl_btntextcolorh");

			selTextSize = DiscDjHelper.audioSettings.b(
					"fl_svtext1size", true);
			// sizeSeventh comes from the skin here, while countEighth, used for the tab padding,
			// is not set by this method.
			sizeSeventh = DiscDjHelper.audioSettings.b(
					"fl_svtext2size", true);

			// With a divider height of zero or less, the divider background is never loaded and
			// buttonHint stays null.
			if (dividerHeight > 0) {
				buttonHint = DiscDjHelper.audioSettings.a("fl_svitemdivider");
			}

			padH = DiscDjHelper.audioSettings.b("fl_svitemleftpadding",
					true);

			buttonA = DiscDjHelper.audioSettings.a("checked");
			bitmapCr = DiscDjHelper.audioSettings.a("sel_checksign",
					true);

			bitmapFc = DiscDjHelper.audioSettings.a("sel_btnoptions",
					true);
			bitmapFd = DiscDjHelper.audioSettings.a("sel_btnoptionsh",
					true);

			buttonP = DiscDjHelper.audioSettings.a("fl_scrolltrack");
			buttonQ = DiscDjHelper.audioSettings.a("fl_scrolltrackh");

			DiscDjHelper.trackCache.a(bitmapCa).a(bitmapCb)
					.a(bitmapCc).a(bitmapCd).a(bitmapCe)
					.a(bitmapCf).a(bitmapCg).a(bitmapCh)
					.a(bitmapCi).a(bitmapCj).a(bitmapCl)
					.a(bitmapCk).a(bitmapFa).a(bitmapFb)
					.a(bitmapCm).a(bitmapCn).a(bitmapCo)
					.a(bitmapCp).a(bitmapCq);
		}
	}

	int countEighth;
	int sizeSeventh;

	ImageView[] iconViews = new ImageView[5];

}
