/*
 * Runnable for the UI thread that shows a short toast confirming that screen recording has paused.
 */
package app.device;

import android.widget.Toast;

import com.telvinex.kfwtapp.MainApplication;

public final class PausedToast implements Runnable {
    @Override
    public void run() {
        Toast.makeText(MainApplication.instance.getApplicationContext(), "录屏已暂停", Toast.LENGTH_SHORT).show();
    }
}
