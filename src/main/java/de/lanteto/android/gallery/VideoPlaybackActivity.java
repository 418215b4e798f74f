/*
 * Plays one video full screen from the URL passed under VIDEO_URL_INTENT_PARAM. onCreate shows a
 * cancellable progress dialog, sets up the window and a VideoView with media controls, and starts
 * playback once the player reports it is prepared. A player error shows a message dialog, and both
 * its button and cancelling it finish the activity. Any exception during setup dismisses the
 * progress dialog and finishes the activity.
 */
package de.lanteto.android.gallery;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.utils.LogWrapper;

public class VideoPlaybackActivity extends BaseFragmentActivity {

    public final static String VIDEO_URL_INTENT_PARAM = "videoUrl";

    private static final String LOG_TAG = VideoPlaybackActivity.class.getSimpleName();

    /**
     * Kept as a field so that onConfigurationChanged can hide the controls after onCreate has
     * created them.
     */
    private MediaController mMediaController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Declared final so the listeners below can dismiss it. Cancelling it, for example with
        // back, finishes the activity.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.progress_dialog_video_playback));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogWrapper.d(LOG_TAG, "Loading animation canceled");
                finish();
            }
        });

        try {

            // set orientation free
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // hide statusbar of Device
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // The dialog is shown before the view is set up so it covers the wait while the stream
            // prepares; onPrepared or onError dismisses it.
            progressDialog.show();

            setContentView(R.layout.video_playback_activity);
            final VideoView videoView = (VideoView) findViewById(R.id.video_view);
            // If the intent has no extras, the resulting exception is caught below and the
            // activity finishes.
            String videoUrl = getIntent().getExtras().getString(VIDEO_URL_INTENT_PARAM);
            videoView.setVideoURI(Uri.parse(videoUrl));

            mMediaController = new MediaController(this);
            videoView.setMediaController(mMediaController);
            videoView.requestFocus();

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                // Error Listener
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    LogWrapper.d(LOG_TAG, "Video Initialization Error :" + what);
                    AlertDialog.Builder b = new AlertDialog.Builder(VideoPlaybackActivity.this);
                    b.setMessage("Dieses Video kann leider nicht wiedergegeben werden");
                    b.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                            return;
                        }

                    });
                    // Dismissing the error dialog without pressing the button also finishes the
                    // activity, so the user is never left on a player that failed.
                    b.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            finish();
                            return;
                        }
                    });
                    AlertDialog dialog = b.create();
                    dialog.show();
                    progressDialog.dismiss();
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call a completion listener.
                    return true;
                }
            });

            // Play Video
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Playback starts only here, after the source is prepared, and the progress dialog
                // closes at the same moment.
                public void onPrepared(MediaPlayer mp) {
                    progressDialog.dismiss();
                    videoView.start();
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            LogWrapper.d(LOG_TAG, "Video Play Error :" + e.toString());
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When a configuration change is handled, for example the rotation allowed in onCreate,
        // the controls are hidden and the full-screen flag is applied again.
        mMediaController.hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
