package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program under Robolectric, its host here (README: the start command): boots the
 * Application, opens the manifest's launcher activity, lets the splash time run out, follows it to
 * HomeActivity, and saves a PNG of each screen in target/screens. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartProgram {

    @Test
    public void start() throws Exception {
        Host.startServers();
        Host.bindServices();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        save(splash, "1-splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash leads on", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        save(home, "2-home");
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + new File(dir, name + ".png").getAbsolutePath());
    }
}
