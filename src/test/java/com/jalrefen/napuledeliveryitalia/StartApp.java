package com.jalrefen.napuledeliveryitalia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalrefen.napuledeliveryitalia.activity.ActHome;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test suite): starts the stub server, launches ActSplash under
 * Robolectric, waits until ActHome shows, prints the screen's texts and saves a screenshot as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        ActHome home = launchHome();
        View screen = home.getWindow().getDecorView();
        System.out.println("=== ActHome shows: " + visibleFragment(home).getClass().getSimpleName() + " ===");
        System.out.print(screenText(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: target/start-screen.png ===");
    }
}
