/*
 * Drives the app end to end under Robolectric from a plain-text action file. run reads each line,
 * launches the manifest's launcher activity at the first action that needs the app, and dispatches
 * the action through act. It then calls settle, which advances the main looper in 50 ms steps and
 * calls report after each step. report prints the dialogs, toasts, started activities,
 * notifications and server requests that appeared since the last check. Open activities are kept
 * as controllers in stack: report pushes newly started in-package activities and pops finishing
 * ones. The Page shadow stands in for the web engine, passing loads through the app's
 * WebViewClient and giving fixed answers to scripts.
 */
package com.prilarel.minigame;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.applovin.impl.mediation.debugger.ui.MediationDebuggerActivity;
import com.applovin.sdk.AppLovinSdk;
import com.prilatra.RealSleepClock;
import com.prilatra.ads.ConfigFetcher;
import com.prilatra.stats.ToolStatsCore;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.FiServer;
import unnamed.AdServerClient;
import unnamed.CrashReporter;
import unnamed.DataLoader;
import unnamed.SrcPrioHandler;

/**
 * The start: runs the app under Robolectric as Android would (Application, then the manifest's launcher
 * activity) with the Fi server stand-in, plays the game page and the person from an action file
 * (-Dactions=FILE, one action a line) and prints what the app gives back. Not a test: run it with
 * {@code mvn -B -q test -Dtest=AppStart -Dactions=examples/actions.txt}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {AppStart.Page.class, RealSleepClock.class})
public class AppStart {
    /** Whether the page the web view shows was served (from the assets); the page's inited() answers it. */
    static boolean pageLoaded;

    /** The web engine and the page's script: loads pages through the app's WebViewClient, prints the script it is sent. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * The WebView behind this shadow; it is passed to the client callbacks, and script answers
         * are posted through it.
         */
        @RealObject WebView view;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Calling super keeps ShadowWebView's record of the last loaded URL, which
            // getLastLoadedUrl reads back.
            super.loadUrl(url);
            // javascript: URLs are script sent to the page, not navigations, so they are printed
            // and skip the client callbacks.
            if (url.startsWith("javascript:")) {
                say("page <- " + url);
                return;
            }
            WebViewClient client = getWebViewClient();
            client.onPageStarted(view, url, null);
            // The page counts as loaded only if the app's client returns a response itself; no
            // network fetch happens here, so a null response leaves pageLoaded false.
            WebResourceResponse page = client.shouldInterceptRequest(view, request(url));
            pageLoaded = page != null;
            say(pageLoaded ? "page loaded: " + url + " (" + page.getMimeType() + " from the app)" : "page not loaded: " + url + " (not served by the app, no such host here)");
            // The calls run in the order a real load gives them: onPageStarted, the intercept,
            // then onPageFinished.
            client.onPageFinished(view, url);
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, final ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            say("page <- " + script);
            // The fixed answers are "false" to every script while no page is loaded, "true" to a
            // script that mentions inited so the app's init check passes, and "null" otherwise.
            final String value = !pageLoaded ? "false" : script.contains("inited") ? "true" : "null";
            if (callback != null) {
                // The answer is posted rather than delivered at once, so it arrives on a later
                // main-looper turn, as from an asynchronous engine.
                view.post(() -> callback.onReceiveValue(value));
            }
        }
    }

    FiServer server;
    Context app;
    // Controllers of the open activities, bottom to top. The last one is the foreground screen.
    // Once the app has launched, an empty stack means the app has closed.
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    // Dialogs already reported as shown. Keeping them lets each one be announced once and its
    // closing be noticed.
    final Set<Dialog> showing = Collections.newSetFromMap(new HashMap<>());
    // How many toasts, server requests and notifications have been printed so far; report prints
    // only the entries past these counts.
    int toasts, requests, notifications;

    @Test
    public void run() throws Exception {
        // The action file defaults to examples/actions.txt when -Dactions is not given.
        List<String> actions = Files.readAllLines(new File(System.getProperty("actions", "examples/actions.txt")).toPath());
        // With -Dlog=true, the app's android.util.Log output goes to stdout, interleaved with the
        // action output.
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        server = FiServer.start();
        // prepare runs before the first launch, so the app's static server URLs point at FiServer
        // from its very first request.
        prepare(server);
        // The display's frames come as app time runs, so a looping animation can't hold the main looper.
        ShadowChoreographer.setPaused(true);
        try {
            for (String line : actions) {
                // Each line is split on whitespace. A blank line gives an empty a[0], so it is
                // skipped like a # comment line.
                String[] a = line.trim().split("\\s+");
                if (a[0].isEmpty() || a[0].startsWith("#")) {
                    continue;
                }
                // The launch waits for the first action that needs the app. offline and online may
                // come before it, so the app can start with no network.
                if (app == null && !a[0].equals("offline") && !a[0].equals("online")) {
                    launch();
                }
                // After launch, an empty stack means the last activity finished, so the remaining
                // actions have nothing to act on.
                if (app != null && stack.isEmpty()) {
                    say("the app is closed; the rest is skipped");
                    break;
                }
                say("> " + line.trim());
                act(a, line.trim());
                // 100 ms of app time after each action lets posted work run, and its output print,
                // before the next line.
                settle(100);
            }
            // A final 500 ms flushes what the last action caused, before the finally block stops
            // the server.
            settle(500);
        } finally {
            server.stop();
        }
    }

    /** What the device and the servers give the app before it starts: install-time permissions, and the stand-in at every server URL. */
    static void prepare(FiServer server) throws Exception {
        // These static URLs are read by the app's network code, so each must be set before that
        // code first runs; all of them point at FiServer's address.
        ConfigFetcher.CONFIG_URL = server.url() + "/nova/slot/fetchConfig?";
        SrcPrioHandler.srcPrioUrl = server.url() + "/nova/slot/getSrcPrio?";
        ToolStatsCore.STATS_URL = server.url() + "/nova/stats/report";
        AdServerClient.nativeUrl = server.url() + "/nova/slot/getNative";
        DataLoader.promoUrl = server.url() + "/promo/slot/getPromo";
        CrashReporter.serverUrl = server.url();
        // The device's media player: the stand-in's placeholder videos last 6 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        // The instrumentation shadow grants permissions through a method that is not public, so it
        // is called by reflection. The array is cast to Object so invoke passes it as one argument
        // instead of spreading it.
        Object instrumentation = Shadow.extract(InstrumentationRegistry.getInstrumentation());
        Method grant = instrumentation.getClass().getDeclaredMethod("grantPermissions", String[].class);
        grant.setAccessible(true);
        grant.invoke(instrumentation, (Object) new String[]{Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE});
    }

    /** Android's start: the Application, then the launcher activity the manifest names. */
    void launch() {
        app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the activity started is the one the
        // manifest marks as the launcher.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        say("starting " + main.getComponent().getClassName());
        push(main);
        settle(100);
    }

    void act(String[] a, String line) throws Exception {
        Activity top = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        switch (a[0]) {
            case "js":
                // The js action reads the bridge from the bottom activity of the stack, cast to
                // MainActivity, under the name JsBridge.
                Object bridge = shadowOf((WebView) ((MainActivity) stack.get(0).get()).webView).getJavascriptInterface("JsBridge");
                for (Method m : bridge.getClass().getMethods()) {
                    // Only methods marked @JavascriptInterface are matched, the same set the page
                    // itself could call. If a name is overloaded, the first one getMethods lists
                    // is used.
                    if (m.getName().equals(a[1]) && m.isAnnotationPresent(JavascriptInterface.class)) {
                        // The last argument takes the rest of the line, so a string may hold spaces.
                        String[] s = line.split("\\s+", m.getParameterCount() + 2);
                        // For example, "js setTips Loading the slopes" has one parameter, so the
                        // split limit is 3: js, setTips and "Loading the slopes", with the whole
                        // text in args[0].
                        Object[] args = new Object[m.getParameterCount()];
                        for (int i = 0; i < args.length; i++) {
                            Class<?> t = m.getParameterTypes()[i];
                            // Each word is converted to its parameter's primitive type, and any
                            // other type gets the raw string. A missing word or a non-number
                            // throws, and the exception ends run.
                            args[i] = t == int.class ? Integer.valueOf(s[i + 2]) : t == float.class ? Float.valueOf(s[i + 2])
                                    : t == double.class ? Double.valueOf(s[i + 2]) : t == boolean.class ? Boolean.valueOf(s[i + 2]) : s[i + 2];
                        }
                        m.invoke(bridge, args);
                        return;
                    }
                }
                say("JsBridge has no " + a[1]);
                break;
            case "back":
                // Back goes to the topmost showing dialog when there is one, otherwise to the top
                // activity.
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top.onBackPressed();
                }
                break;
            case "click":
                // The click searches the topmost dialog's views when one shows, otherwise the top
                // activity's. The label is the rest of the line, so it may contain spaces, and it
                // must match a visible text exactly.
                View root = topDialog() != null ? topDialog().getWindow().getDecorView() : top.getWindow().getDecorView();
                View button = find(root, line.substring(line.indexOf(' ') + 1));
                if (button == null) {
                    say("nothing to click named so");
                } else {
                    button.performClick();
                }
                break;
            case "pause":
                // pause stops the top activity as if the app left the screen; resume restarts and
                // resumes it. Neither changes the stack.
                stack.get(stack.size() - 1).pause().stop();
                break;
            case "resume":
                stack.get(stack.size() - 1).restart().resume();
                break;
            case "recreate":
                // Frames come only as app time runs, and recreate() gives the new window focus right after showing it, which
                // takes the window's first frame. The main looper first runs inside recreate() once the window is shown; this moves time one frame there.
                // The message is asynchronous so that it passes the sync barrier of a traversal that is already pending.
                Handler.createAsync(Looper.getMainLooper()).post(() -> ShadowSystemClock.advanceBy(ShadowChoreographer.getFrameDelay()));
                stack.get(stack.size() - 1).recreate();
                break;
            case "lowmemory":
                ((android.app.Application) app).onLowMemory();
                break;
            case "wait":
                settle(Long.parseLong(a[1]));
                break;
            case "offline":
            case "online":
                // The network state changes first, and the connectivity broadcast then tells
                // receivers to read it again. RuntimeEnvironment.getApplication() is used because
                // these actions may run before launch, while app is still null.
                network(a[0].equals("online"));
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case "start":
                // The argument is matched against the manifest's activities, by full class name or
                // by the part after a dot.
                for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                    // The debugger activity matches on any suffix of its name, and it is opened
                    // through the SDK rather than by a direct intent.
                    if (info.name.equals(MediationDebuggerActivity.class.getName()) && info.name.endsWith(a[1])) {
                        // Its host is the AppLovin SDK, which opens it and hands it its list.
                        AppLovinSdk.getInstance(app).showMediationDebugger();
                        return;
                    } else if (info.name.equals(a[1]) || info.name.endsWith("." + a[1])) {
                        // Other activities are started from the top activity; the next report sees
                        // the recorded intent and pushes a controller for it.
                        top.startActivity(new Intent().setClassName(app, info.name));
                        return;
                    }
                }
                say("the manifest declares no activity " + a[1]);
                break;
            case "notify":
                // The format is "notify ID TITLE", where the title is the rest of the line after
                // the ID. For example, "notify 7 Waxed" gives ID 7 and title Waxed.
                Notification n = new Notification.Builder(app, "default").setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle(line.substring(line.indexOf(a[1]) + a[1].length()).trim()).build();
                // The notification goes to NotificationPublisher by explicit broadcast; report
                // prints it once it is posted to NotificationManager.
                app.sendBroadcast(new Intent(app, NotificationPublisher.class)
                        .putExtra(NotificationPublisher.NOTIFICATION_ID_EXTRA, Integer.parseInt(a[1]))
                        .putExtra(NotificationPublisher.NOTIFICATION_EXTRA, n));
                break;
            case "referrer":
                // What the Play Store sends once the app is installed from a link.
                app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                        .putExtra("referrer", line.substring(line.indexOf(' ') + 1)));
                break;
            case "shot":
                shot(new File(a[1]));
                break;
            default:
                say("unknown action " + a[0]);
        }
    }

    /** Runs the main looper for ms of app time, giving the app's background threads real time too, and prints what came back. */
    void settle(long ms) {
        // Time advances in 50 ms steps, so settle(100) runs two steps and settle(120) runs three.
        // A 5 ms real sleep after each step gives background threads time to progress, and report
        // runs after every step so output keeps its order.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt returns at once, skipping the final idle and report.
                return;
            }
            report();
        }
        // This runs whatever is due at the final app time without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
        report();
    }

    void report() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // add returns false for a dialog already reported, so each open dialog is announced
            // only once.
            if (d.isShowing() && showing.add(d)) {
                say("dialog shown: " + d.getClass().getSimpleName() + " " + texts(d.getWindow().getDecorView(), new ArrayList<>()));
            }
        }
        // The loop walks a copy, because closed dialogs are removed from showing inside it.
        for (Dialog d : new ArrayList<>(showing)) {
            if (!d.isShowing()) {
                showing.remove(d);
                say("dialog closed: " + d.getClass().getSimpleName());
            }
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started;
        // getNextStartedActivity removes each recorded intent as it returns it, so each start is
        // handled once.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // VIEW intents with data print as opened URLs. Intents for this package stop the
            // current top activity and push the new one. Anything else is only printed.
            if (Intent.ACTION_VIEW.equals(started.getAction()) && started.getData() != null) {
                say("URL opened: " + started.getData() + (started.getPackage() != null ? " in " + started.getPackage() : ""));
            } else if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                say("activity started: " + started.getComponent().getClassName());
                stack.get(stack.size() - 1).pause().stop();
                push(started);
            } else {
                say("activity started: " + started);
            }
        }
        // Finishing activities are popped from the top, each one destroyed, and the activity
        // beneath is restarted and resumed. The loop repeats when several have finished.
        while (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            say("activity finished: " + done.get().getClass().getName());
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
        }
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; notifications < posted.size(); notifications++) {
            say("notification posted: " + posted.get(notifications).extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        // server.requests is read while holding the server object's monitor, since requests arrive
        // from other threads.
        synchronized (server) {
            for (; requests < server.requests.size(); requests++) {
                say("server got: " + server.requests.get(requests));
            }
        }
    }

    @SuppressWarnings("unchecked")
    void push(Intent intent) {
        try {
            // The activity class is loaded from the intent's component name; an unknown class is
            // printed instead of thrown.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
            stack.add(c);
            // setup runs create, start, postCreate, resume and visible in order.
            c.setup();
        } catch (ClassNotFoundException e) {
            say("no class " + intent.getComponent().getClassName());
        }
    }

    /** A PNG of what the screen shows: the windows (activity, dialogs) drawn in order, each one centred. */
    void shot(File file) throws Exception {
        // The bitmap takes the size of the top activity's window, and the other windows are drawn
        // centred on it.
        View first = stack.get(stack.size() - 1).get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The activities' windows first, then the others (dialogs, toasts) in the order they came.
        List<View> roots = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            roots.add(WindowManagerGlobal.getInstance().getRootView(name));
        }
        // The sort key is false for base application windows and true for all others, and false
        // sorts first. List.sort is stable, so the other windows keep their order.
        roots.sort(Comparator.comparing(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION));
        for (View root : roots) {
            // Windows that are hidden, or not yet laid out (width 0), are skipped.
            if (root.getVisibility() == View.VISIBLE && root.getWidth() > 0) {
                canvas.save();
                // For example, a 600 px wide dialog on a 1080 px wide bitmap shifts right by (1080
                // - 600) / 2 = 240 px.
                canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, (bitmap.getHeight() - root.getHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            }
        }
        // getAbsoluteFile gives a bare file name a parent directory, so getParentFile is not null.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        say("screenshot " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    // ShadowDialog lists dialogs in the order they were shown. Scanning from the end returns the
    // most recent one still showing, or null.
    Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    // Collects, depth-first in child order, the non-empty texts of visible TextViews into found
    // and returns it.
    static List<String> texts(View v, List<String> found) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            found.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }

    // Depth-first search for the first visible TextView, buttons included, whose text equals text
    // exactly; returns null if there is none.
    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The device's network: Wi-Fi, or none. */
    static void network(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    // Builds a main-frame GET request for url, with no headers and no gesture, to pass to the
    // client's callbacks.
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    static void say(String s) {
        System.out.println(s);
    }
}
