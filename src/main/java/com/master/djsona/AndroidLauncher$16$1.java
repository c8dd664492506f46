package com.master.djsona;

import java.util.ArrayList;

class AndroidLauncher$16$1
        extends AndroidLauncher.DialogCallback {
    final AndroidLauncher$16 parent;

    AndroidLauncher$16$1(AndroidLauncher$16 parent) {
        parent.launcher.super();
        this.parent = parent;
    }

    /**
     * data holds the tracks picked earlier. An empty name cancels, so no playlist is created.
     */
    @Override
    public void onPositive() {
        ArrayList tracks = (ArrayList)this.data;
        String name = this.parent.launcher.playlistNameEditText.getText().toString();
        if (name.equals("")) return;
        DiscDjHelper.createPlaylist(name, tracks);
    }

    @Override
    public void onNegative() {
    }
}
