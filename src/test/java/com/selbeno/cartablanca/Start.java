/*
 * Renders the launcher activity into a bitmap the size of its decor view and writes it out as a
 * PNG. NATIVE graphics mode gives real drawing. The qualifiers fix a 411×731 dp portrait screen,
 * so the laid-out view has a nonzero size.
 */
package com.selbeno.cartablanca;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program in Robolectric, its host here: the launcher activity, shown and saved as
 * target/screenshots/principal.png. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-port")
public class Start {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(principal.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // createBitmap throws when the width or height is zero. setup() lays out the decor view
        // first, which gives it a size.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/screenshots/principal.png");
        // mkdirs creates the screenshots folder when it is missing. Its boolean result is not
        // checked.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}
