/*
 * Start command of the app on this machine, where Robolectric stands in for the Android host.
 * Starts the backend stand-in, points the app at it, starts the manifest's launcher activity as
 * Android would and follows the screens it opens (letting the splash pass). With
 * -Dapp.login=MOBILE/PASSWORD it types those into Login and presses its button, as a person would.
 * Prints the screen that is then showing and writes a PNG of it (-Dapp.png, default
 * target/screen.png). Run through README's start command.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.redhat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(0);
        System.setProperty("redhat.base_url", backend.baseUrl());
        System.out.println("Backend stand-in at " + backend.baseUrl());
        Application app = RuntimeEnvironment.getApplication();

        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screen = follow(app, screen);
        String login = System.getProperty("app.login", "");
        if (!login.isEmpty() && screen.findViewById(R.id.login) != null) {
            ((TextView) screen.findViewById(R.id.user_id)).setText(login.substring(0, login.indexOf('/')));
            ((TextView) screen.findViewById(R.id.password)).setText(login.substring(login.indexOf('/') + 1));
            screen.findViewById(R.id.login).performClick();
            screen = follow(app, screen);
        }
        System.out.println("Showing: " + screen.getClass().getSimpleName());

        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String png = System.getProperty("app.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
        backend.stop();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Started: " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper for a few seconds, opening each screen that the showing one starts. */
    private static Activity follow(Application app, Activity screen) throws Exception {
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                screen = open(next);
                end = System.currentTimeMillis() + 4000;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
