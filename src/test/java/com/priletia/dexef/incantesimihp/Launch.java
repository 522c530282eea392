package com.priletia.dexef.incantesimihp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher would: LoadActivity, then the activity it starts, and writes a
 * screenshot of the screen reached to target/screenshot.png. -Dtab=Gioco shows the game tab.
 * Not a test: run it with mvn -B test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // Follows whatever LoadActivity starts, so the screenshot shows the real next screen.
        Intent next = shadowOf(load).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        if (System.getProperty("tab") != null) {
            ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag(System.getProperty("tab"));
        }
        // Runs pending posts, such as the tab change and player lookup, before drawing.
        shadowOf(home.getMainLooper()).idle();
        View root = home.getWindow().getDecorView();
        // xhdpi is 2x, so the 360 × 640 dp screen is 720 × 1280 px. NATIVE graphics mode is what
        // draws real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory of the run.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
