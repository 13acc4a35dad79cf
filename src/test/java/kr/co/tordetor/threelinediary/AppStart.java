/*
 * Brings the app up under Robolectric the way a device does, then walks through every screen it
 * opens on its own. launch first makes sure the server address properties are set and the
 * manifest's content providers exist. It then builds IntroActivity from a launcher intent and
 * repeatedly idles the main looper, picking up each activity the application was asked to start.
 * The run stops once 20 rounds pass in a row with nothing new started. start() ties this together
 * and saves a PNG of the final screen.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import restserver.RestServer;

/**
 * Starts the app as Android starts a launcher activity: IntroActivity with the launcher intent, then each
 * activity it starts, printing the name of each screen reached and writing a picture of the last one to
 * target/start-screen.png. Run it with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output through Robolectric's log shadow to stdout, so the app's
        // log lines print between the "screen:" lines.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity last = launch();
        writePicture(last, new File("target/start-screen.png"));
    }

    /** Launches IntroActivity and follows the activities it starts; returns the last one reached. */
    public static Activity launch() throws Exception {
        return launch(null);
    }

    /** As launch(), with these extras (if any) on the launcher intent, as the host that opens the app puts them. */
    public static Activity launch(Bundle extras) throws Exception {
        // Done before any activity is built, so the server addresses are in place when the first
        // screen is created.
        startRestServer();
        // Providers are created ahead of the first activity, in the order a real process start
        // uses.
        startProviders();
        // Only what this start opens is followed, not what earlier screens opened.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), IntroActivity.class.getName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup() runs the activity through create, start, resume and making it visible, so the
        // first screen is fully shown before the loop checks what it started.
        Activity current = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        System.out.println("screen: " + current.getClass().getSimpleName());
        // Each round runs what is due on the main thread (delayed posts too), gives background work a moment,
        // and moves on to an activity that was started; it ends when nothing new starts for a while.
        for (int quiet = 0; quiet < 20; quiet++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(50);
            Intent next = Shadows.shadowOf(current.getApplication()).getNextStartedActivity();
            // An intent without a component cannot be built as an activity here, so it is dropped
            // and counts as a quiet round.
            if (next == null || next.getComponent() == null) {
                continue;
            }
            // The new activity becomes current; the previous one is left running, not finished.
            current = Robolectric.buildActivity(classOf(next), next).setup().get();
            System.out.println("screen: " + current.getClass().getSimpleName());
            quiet = 0;
        }
        return current;
    }

    /** Starts the REST servers' replacement (once a run) and points the app at it, unless the addresses are set. */
    private static void startRestServer() throws Exception {
        // The server is started only when at least one address is missing. putIfAbsent keeps an
        // address that was already set, so a single preset property survives and only the other
        // one gets the server's url.
        if (System.getProperty("tld.api.url") == null || System.getProperty("tld.stipop.url") == null) {
            String url = RestServer.start();
            System.getProperties().putIfAbsent("tld.api.url", url);
            System.getProperties().putIfAbsent("tld.stipop.url", url);
        }
    }

    /** Creates the manifest's content providers, as Android does when it starts the app's process. */
    @SuppressWarnings("unchecked")
    private static void startProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // info.providers holds the manifest's provider entries. Passing each ProviderInfo to
        // create() gives the provider its manifest authority and metadata.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    /**
     * Maps an explicit intent's component to its Activity class; an unknown class becomes an
     * unchecked exception, so launch stops right away.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Draws the decor view at its laid-out size into an ARGB bitmap and saves it as a PNG. Each
     * side is clamped to at least 1 because createBitmap rejects zero sizes. Parent directories
     * are created first.
     */
    static void writePicture(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getPath());
    }
}
