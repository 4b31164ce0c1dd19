/*
 * Runs the app end to end in Robolectric against a local skin server and saves a PNG of each
 * screen to target/. The server's URL must be in skin.server before any activity starts, because
 * UrlConstant reads the property only once, when its class loads. The splash delay is played out
 * on the main looper's clock, and the activity it asks for is built next from the captured intent.
 * The main screen is drawn once its gallery list holds more rows than headers.
 */
package com.talrabex.android.input.simeji.theme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.talrabex.android.input.simeji.global.theme.shiba.R;
import com.talrabex.android.input.simeji.theme.template.MainActivity;
import com.talrabex.android.input.simeji.theme.template.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import skinserver.SkinServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the skin server from stubs/ on this machine with its data file (or the one
 * named by -Dskins), the launcher activity in Robolectric, and a screenshot of each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        SkinServer server = new SkinServer(new File(System.getProperty("skins", "stubs/skins.json")));
        System.setProperty("skin.server", server.getBaseUrl());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screenshot(splash, "splash");
        // Moves the looper clock past the splash time so the delayed start runs; Robolectric only
        // records the intent, which is read back next.
        ShadowLooper.idleMainLooper(SplashActivity.DEFAULT_SPLASH_TIME, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.gallery_list);
        // Header views count toward getCount, so only a count above the header count shows that
        // gallery entries arrived.
        TestHost.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Runs any posted work still waiting, such as layout, before the screen is drawn.
        ShadowLooper.idleMainLooper();
        screenshot(main, "main");
        server.stop();
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this needs the decor view to be laid
        // out already.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must exist; FileOutputStream creates no folders.
        File file = new File("target", name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + activity.getClass().getSimpleName() + ": " + file);
    }
}
