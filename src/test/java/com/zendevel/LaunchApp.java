/*
 * Launches the app through AppFlow.startMain with native graphics on a 360x640dp xhdpi screen. It
 * then draws the main window's decor view into an ARGB bitmap and saves it as a PNG under target.
 * It asserts nothing beyond what startMain checks, so it fails only when the launch path does.
 */
package com.zendevel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zendevel.easytouch.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: `mvn test -Dtest=LaunchApp` starts the app from SplashScreen, waits out the splash
 * and writes the main screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        MainActivity main = AppFlow.startMain();
        View decor = main.getWindow().getDecorView();
        // Sized to the decor view after layout; a width or height of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/main-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Main screen written to " + out.getAbsolutePath());
    }
}
