/*
 * Progress dialog that accepts values before its bar exists. setProgress always records the value
 * but pushes it to the bar only while the dialog is started, and onStart applies the recorded
 * value. A back press notifies the registered listener before the dialog closes.
 */
package top.statussaver.base.glide;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import top.statussaver.base.R;
import top.statussaver.base.widget.RoundProgressBar;

/**
 * Round progress dialog shown while saving media
 */
public class RoundProgress extends AlertDialog {

    public RoundProgressBar progressBar;

    public boolean started;
    public int savedProgress;

    public ProgressListener progressListener;

    public interface ProgressListener{
        void onCancelProgress();
    }

    public RoundProgress(Context context) {
        super(context, R.style.DialogTheme);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public int getProgress() {
        // Reads the bar once onCreate has inflated it, otherwise the recorded value.
        if (progressBar != null) return progressBar.getProgress();
        else return savedProgress;
    }

    @Override
    public void onBackPressed() {
        if (progressListener != null) progressListener.onCancelProgress();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.round_progress_dialog);
        progressBar = (RoundProgressBar) findViewById(R.id.round_progress);
        // Runs while the dialog is not yet started, so this only records 5, replacing any value
        // set before the first show.
        setProgress(5);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // the value set before the dialog started
        progressBar.setProgress(savedProgress);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Later updates are only recorded until the next onStart applies them.
        started = false;
    }

    public void setProgress(int progress) {
        if (started) progressBar.setProgress(progress);
        savedProgress = progress;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
