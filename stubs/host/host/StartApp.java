// The app's start with Robolectric as the host (run by `mvn -B test -Dtest=StartApp`, see README):
// seeds the provider stand-ins from sample.txt beside this file, starts MainActivity and saves the
// screen as target/start.png.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.setUp();
        long now = System.currentTimeMillis();
        // contact|name|email|number[|number...] and call|number|type|minutes ago|seconds
        for (String line : Files.readAllLines(Paths.get("stubs/host/sample.txt"))) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("contact")) {
                Host.addContact(f[1], f[2], Arrays.copyOfRange(f, 3, f.length));
            } else if (f[0].equals("call")) {
                Host.addCall(f[1], Integer.parseInt(f[2]), now - Long.parseLong(f[3]) * 60000, Integer.parseInt(f[4]));
            }
        }
        View screen = Host.start().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
