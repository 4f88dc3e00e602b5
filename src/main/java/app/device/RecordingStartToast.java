/*
 * A Runnable that shows a short toast, through the application context, announcing that screen
 * recording has started.
 */
package app.device;

import android.widget.Toast;

import com.telvinex.kfwtapp.MainApplication;

public final class RecordingStartToast implements Runnable {
   public RecordingStartToast() {}

   @Override
   public final void run(){
      Toast.makeText(MainApplication.instance.getApplicationContext(), "录屏开始", Toast.LENGTH_SHORT).show();
   }
}
