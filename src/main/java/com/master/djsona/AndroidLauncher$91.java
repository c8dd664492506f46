package com.master.djsona;

class AndroidLauncher$91
        extends AndroidLauncher.DialogCallback {
    final AndroidLauncher launcher;

    AndroidLauncher$91(AndroidLauncher launcher) {
        launcher.super();
        this.launcher = launcher;
    }

    /**
     * The pending action runs only on confirm. Cancelling leaves it unrun.
     */
    @Override
    public void onPositive() {
        this.launcher.confirmPendingAction();
    }

    @Override
    public void onNegative() {
    }
}
