package com.master.djsona;

import android.view.View;

import java.util.ArrayList;

class AndroidLauncher$16
        extends AndroidLauncher.ItemSelectListener {
    final AndroidLauncher launcher;

    AndroidLauncher$16(AndroidLauncher launcher) {
        launcher.super();
        this.launcher = launcher;
    }

    @Override
    public void onItemSelected(View view, int position, int itemId, String label) {
        ArrayList tracks = (ArrayList)this.data;
        // Position -1 means a new playlist: the picker closes and a name dialog opens, carrying
        // the tracks along.
        if (position == -1) {
            this.launcher.closePlaylistPicker();
            this.launcher.showInputDialog(new AndroidLauncher$16$1(this).withData(tracks));
            return;
        }
        DiscDjHelper.insertPlaylistTracks(tracks, position);
        this.launcher.closePlaylistPicker();
    }
}
