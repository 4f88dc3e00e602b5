/*
 * Runnable meant for the UI thread that shows a short toast saying the screen-recording pause
 * failed, with reason placed inside the message brackets.
 */
package app.device;

import android.widget.Toast;

import com.telvinex.kfwtapp.MainApplication;

public final class PauseErrorToast implements Runnable {
    public final String reason;
    @Override
    public void run() {
        // reason is concatenated as is, so a null reason shows as the text "null" inside the
        // brackets.
        Toast.makeText(MainApplication.instance.getApplicationContext(), "录屏暂停失败【"+reason+"】", Toast.LENGTH_SHORT).show();
    }
    public PauseErrorToast(String reason) {
        this.reason = reason;
    }
}
