package com.master.djsona;

class AndroidLauncher$111
        extends AndroidLauncher.DialogCallback {
    final AndroidLauncher launcher;

    AndroidLauncher$111(AndroidLauncher launcher) {
        launcher.super();
        this.launcher = launcher;
    }

    /**
     * Asks the app to stop before this activity finishes. Cancelling does nothing.
     */
    @Override
    public void onPositive() {
        DiscDjHelper.Actions.sendAction(DiscDjHelper.Actions.STOP_APP);
        this.launcher.finish();
    }

    @Override
    public void onNegative() {
    }
}
