package com.master.djsona;

import java.util.ArrayList;

/**
 * Rename dialog. The file is renamed only when the new name is non-empty and different; it is
 * rescanned either way.
 */
class AndroidLauncher$106
        extends AndroidLauncher.DialogCallback {
    final AndroidLauncher launcher;

    AndroidLauncher$106(AndroidLauncher launcher) {
        launcher.super();
        this.launcher = launcher;
    }

    @Override
    public void onPositive() {
        String newName = this.launcher.renameEditText.getText().toString();
        String currentName = this.launcher.renameFile.getBaseName();
        if (newName != null && newName.length() > 0 && !currentName.equals(newName)) {
            // The extension is kept and only the base name changes.
            MediaScanner.MediaFile mediaFile = new MediaScanner.MediaFile(this.launcher.renameFile.parent + "/" + newName + "." + this.launcher.renameFile.extension);
            // If the rename fails, renameFile keeps the old path, and the rescan below uses that
            // path.
            if (this.launcher.renameFile.renameTo(mediaFile)) {
                mediaFile.parent = this.launcher.renameFile.parent;
                mediaFile.name = newName + "." + this.launcher.renameFile.extension;
                mediaFile.extension = this.launcher.renameFile.extension;
                this.launcher.renameFile = mediaFile;
            }
        }
        ArrayList<MediaScanner.MediaFile> files = new ArrayList<MediaScanner.MediaFile>();
        files.add(this.launcher.renameFile);
        MediaScanner2.scanMedia(DiscDjHelper.databaseHelper.getDatabase(true), files, false);
        this.launcher.refreshMediaList();
    }

    /**
     * Cancelling still rescans the file and refreshes the list.
     */
    @Override
    public void onNegative() {
        ArrayList<MediaScanner.MediaFile> files = new ArrayList<MediaScanner.MediaFile>();
        files.add(this.launcher.renameFile);
        MediaScanner2.scanMedia(DiscDjHelper.databaseHelper.getDatabase(true), files, false);
        this.launcher.refreshMediaList();
    }
}
