package com.telvinex.kfwtapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import appserver.AppServer;
import config.AppConfig;
import json.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone and the page for the tests and the start command: starts the app from
 * WelActivity, calls the bridge MainActivity registered, runs the main looper.
 */
public final class AppHarness {
    /**
     * There is one server for the whole run, created on first use and then reused.
     */
    private static AppServer server;

    /** The server stand-in, at the address AppConfig.SERVER names (one for the whole run). */
    public static AppServer server() throws IOException {
        if (server == null) {
            File storage = Files.createTempDirectory("appserver").toFile();
            // The port comes from AppConfig.SERVER, so the app's own requests reach this server.
            server = new AppServer(URI.create(AppConfig.SERVER).getPort(), storage);
            // a reply with no body, as a busy server may give
            server.http.createContext("/empty", exchange -> {
                // Status 204 with length -1 sends the headers only, with no body.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            });
        }
        // The version and the paid orders are reset on every call, so each caller starts from the
        // same server state.
        server.version = "1.0";
        server.paidOrders.clear();
        return server;
    }

    /** Starts the app as the launcher (or a link) does, and gives the MainActivity it opens. */
    public static MainActivity start(Intent launch) {
        // the device's media: every sound the app opens plays for 200 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
        // These statics outlive an activity. They are reset so a pending link or update check from
        // an earlier start does not carry over.
        MainActivity.hasPendingUrl = false;
        MainActivity.pendingUrl = "";
        MainActivity.updateChecked = false;
        WelActivity welcome = Robolectric.buildActivity(WelActivity.class, launch).setup().get();
        // WelActivity hands on to MainActivity. The intent it started is the one used to build
        // MainActivity.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    public static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** Calls a bridge method as the page does; a method of several strings takes a JSON array. */
    public static String call(String method, String argument) throws Exception {
        // This is the object MainActivity registered on the static web view under BRIDGE_NAME.
        Object bridge = shadowOf(MainActivity.webView).getJavascriptInterface(MainActivity.BRIDGE_NAME);
        for (Method candidate : bridge.getClass().getMethods()) {
            int count = candidate.getParameterCount();
            // A null argument matches only methods without parameters, and any other argument only
            // methods with parameters, so same-named overloads are told apart.
            if (!candidate.getName().equals(method) || (argument == null) != (count == 0)) {
                continue;
            }
            if (count == 0) {
                return (String) candidate.invoke(bridge);
            }
            if (count == 1) {
                return (String) candidate.invoke(bridge, argument);
            }
            // For several strings, the array is wrapped as {"a": ...} for the parser and then
            // spread as the arguments. For example, ["msg","3000"] gives two arguments.
            return (String) candidate.invoke(bridge, ((java.util.List<?>) JsonUtil.parse("{\"a\":" + argument + "}").asObject().get("a")).toArray());
        }
        // No public method has this name and argument shape.
        throw new NoSuchMethodException(method);
    }

    /** Whether a thread still runs the class's code, such as a worker that has not ended. */
    public static boolean running(String className) {
        // Matches by prefix, so inner and anonymous classes (Name$1) count too.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack ->
                java.util.Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(className)));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String lastUrl() {
        // The looper runs first, so a load posted to it is seen.
        idle();
        return shadowOf(MainActivity.webView).getLastLoadedUrl();
    }

    /** Runs the main looper (with its clock) until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            // Each round moves the looper clock on 100 ms, so delayed tasks come due.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            // The short real sleep lets background threads make progress between checks.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits until the web view loads a url that starts with the prefix, and gives it. */
    public static String awaitUrl(String prefix) throws InterruptedException {
        waitFor(() -> {
            String url = shadowOf(MainActivity.webView).getLastLoadedUrl();
            return url != null && url.startsWith(prefix);
        });
        return shadowOf(MainActivity.webView).getLastLoadedUrl();
    }
}
