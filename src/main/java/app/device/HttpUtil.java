package app.device;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GET requests off the main thread; the answer comes back on the main thread, where a callback
 * may show a dialog.
 */
public final class HttpUtil {

    public interface Callback {
        void onSuccess(String body);

        void onFailure(String message);
    }

    public static void get(final String url, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int code = connection.getResponseCode();
                    if (code != 200) {
                        answer(main, callback, false, "HTTP " + code);
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, read);
                    }
                    in.close();
                    answer(main, callback, true, new String(body.toByteArray(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    answer(main, callback, false, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    private static void answer(Handler main, final Callback callback, final boolean ok, final String text) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess(text);
                } else {
                    callback.onFailure(text);
                }
            }
        });
    }
}
