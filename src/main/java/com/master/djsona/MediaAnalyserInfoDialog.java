/*
 * Shows an information AlertDialog over an empty TextView and finishes the activity when the
 * dialog is confirmed with OK or cancelled. The activity therefore lives only as long as the
 * dialog.
 */
package com.master.djsona;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

public class MediaAnalyserInfoDialog extends Activity {

    Activity activity;
    TextView infoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the anonymous dialog callbacks can finish this activity.
        activity = this;

        infoView = new TextView(this);
        infoView.setText("");
        setContentView(infoView);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("DiscDj Audio Analyser")
                .setMessage("DiscDj runs a audio analyser for detecting bpm, key etc. Previously these tasks were carried out in background without notifiying users, but for better clarity now the user can view and cancel these background tasks.");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        // Dismissing with back calls the cancel listener instead of a button handler, so without
        // this the activity would stay open showing an empty view.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }

        });
        builder.show();
    }


}
