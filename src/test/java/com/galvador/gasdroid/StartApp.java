/*
 * A manual run rather than a check. It logs in to the stub service through openMainScreen and
 * prints the session, device, trip text, the main buttons' labels and the row counts of the
 * imported tables. It then renders the main screen into a 480×800 PNG. Native graphics mode gives
 * Robolectric real drawing, so the saved image has actual pixels.
 */
package com.galvador.gasdroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvador.gasdroid.Main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (not a test; run it with -Dtest=StartApp): the stand-in web service on 127.0.0.1, the
 * launcher under Robolectric, a login as the stand-in's driver, then what the main screen shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in web service on 127.0.0.1:" + server.port() + ", login " + LOGIN);
        MainActivity main = openMainScreen();
        System.out.println("Session " + app.getSessionId() + ", device " + app.getmDeviceName());
        System.out.println(((TextView) main.findViewById(R.id.tvWyjazd)).getText());
        for (int id : new int[] {R.id.btnTrasa, R.id.btnGeo, R.id.btnRaport, R.id.btnUstawieniaMain}) {
            System.out.println("[" + ((Button) main.findViewById(id)).getText() + "]");
        }
        for (String table : new String[] {"zmng", "zmpo", "zaleglosci", "magazyn"}) {
            System.out.println("Imported into " + table + ": " + count(table) + " rows");
        }
        View screen = main.getWindow().getDecorView();
        // The view must be measured and laid out at the exact size before drawing, otherwise its
        // size stays zero and nothing is drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Draws the whole window, decor included, into the ARGB_8888 bitmap.
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, under the build's target folder. The
        // stream is closed by try-with-resources.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved as target/main-screen.png");
    }
}
