package com.telvinex.kfwtapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (README), not a test: starts the app in Robolectric as a phone would, then
 * plays the page's part and no more. -Dlink= is the link the app is opened with; -Dcalls= the
 * bridge calls, "method" or "method {json}" (a method of several strings takes a JSON array),
 * separated by |. Prints each answer and every javascript: url, toast and dialog that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private String lastUrl;
    private int toasts;
    private final List<Dialog> dialogs = new ArrayList<>();

    @Test
    public void launch() throws Exception {
        AppServer server = AppHarness.server();
        // System properties set the server's version and the order codes already paid. An empty
        // list adds none.
        server.version = System.getProperty("server.version", "1.0");
        for (String code : System.getProperty("server.paid", "").split(",")) {
            if (!code.isEmpty()) {
                server.paidOrders.add(code);
            }
        }
        String link = System.getProperty("link", "");
        // With no link the app opens as from the launcher. Otherwise it opens as a VIEW of the
        // link.
        AppHarness.start(link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        report(0);
        // the WebView's first full load, which Robolectric's WebView does not report itself
        MainActivity.webView.getWebChromeClient().onProgressChanged(MainActivity.webView, 100);
        // Gives what the full load sets off three seconds to show.
        report(3000);
        // Calls are split on |, and blank entries are skipped.
        for (String call : System.getProperty("calls", "").split("\\|")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            // Only the first space separates the method from its argument, so the JSON may contain
            // spaces.
            int space = call.indexOf(' ');
            String method = space < 0 ? call : call.substring(0, space);
            String argument = space < 0 ? null : call.substring(space + 1).trim();
            System.out.println("> " + call);
            System.out.println("answer: " + AppHarness.call(method, argument));
            // The wait property sets the pause after each call, 3000 ms by default.
            report(Long.getLong("wait", 3000));
        }
    }

    /** Runs the main looper for about the given time, printing what the app shows and loads. */
    private void report(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // Due tasks run one at a time, so every url, toast and dialog in between is printed,
            // not only the last.
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                show();
            }
            // The looper clock then moves on 50 ms so delayed tasks come due. The real sleep lets
            // background threads answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            show();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private void show() {
        String url = shadowOf(MainActivity.webView).getLastLoadedUrl();
        // A url is printed only when it differs from the last one printed, so loading the same url
        // again prints nothing.
        if (url != null && !url.equals(lastUrl)) {
            System.out.println("loaded: " + url);
            lastUrl = url;
        }
        List<Toast> shown = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts();
        // toasts counts how many of the shown toasts have already been printed.
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Each dialog is printed once, when it is first seen showing.
            if (!dialogs.contains(dialog) && dialog.isShowing()) {
                dialogs.add(dialog);
                List<String> texts = new ArrayList<>();
                // List dialogs print their items first, then every visible, non-empty text in the
                // window.
                if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
                    CharSequence[] items = shadowOf((AlertDialog) dialog).getItems();
                    if (items != null) {
                        texts.add(Arrays.toString(items));
                    }
                }
                collect(dialog.getWindow().getDecorView(), texts);
                System.out.println("dialog: " + texts);
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        // Hidden or empty text views are skipped. The walk is depth first, so texts come in layout
        // order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
