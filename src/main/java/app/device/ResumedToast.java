/*
 * Runnable for the UI thread that shows a short toast confirming that screen recording has
 * resumed.
 */
package app.device;

import android.widget.Toast;

import com.telvinex.kfwtapp.MainApplication;

public final class ResumedToast implements Runnable {
    @Override
    public void run() {
        Toast.makeText(MainApplication.instance.getApplicationContext(), "录屏已恢复", Toast.LENGTH_SHORT).show();
    }
}
