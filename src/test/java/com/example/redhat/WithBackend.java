package com.example.redhat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.example.redhat.retrofit.RequestInterface;
import com.example.redhat.retrofit.RetrofitClient;
import com.example.redhat.retrofit.SRLogin;
import com.example.redhat.utils.ProgressDialogLoader;
import com.example.redhat.utils.SharedPrefManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs each test against a fresh backend stand-in on 127.0.0.1, with the app pointed at it through
 * RetrofitClient's setting, and helps drive the screens as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithBackend {

    protected static final String ASHA = "9876543210";
    protected static final String ASHA_PASSWORD = "asha@123";
    protected static final String RAVI = "9123456780";
    protected static final String RAVI_PASSWORD = "ravi@123";

    protected BackendServer backend;
    private HttpServer failing;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("redhat.base_url", backend.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // The app's singletons outlive a test; each test starts with them empty, as a new process.
        clear(SharedPrefManager.class, "mInstance");
        clear(ProgressDialogLoader.class, "alertDialog");
    }

    private static void clear(Class<?> type, String staticField) throws Exception {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void stopBackend() {
        backend.stop();
        if (failing != null) {
            failing.stop(0);
        }
    }

    /** Points the app at a server that answers every call with HTTP 500, and counts the calls. */
    protected AtomicInteger pointAtFailingServer() throws IOException {
        AtomicInteger calls = new AtomicInteger();
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            calls.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty("redhat.base_url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/login/");
        return calls;
    }

    protected SharedPrefManager prefs() {
        return SharedPrefManager.getInstance(app);
    }

    protected RequestInterface api() {
        return RetrofitClient.getRetrofitInstance().create(RequestInterface.class);
    }

    /** Logs in through the app's own request and stores the session as Login does. */
    protected String logIn(String mobile, String password) throws Exception {
        SRLogin answer = api().login(mobile, password).execute().body();
        prefs().userLogin(answer.getUser());
        return answer.getUser().getAccess_key();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper, as the backend's answers arrive, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time, so that every answer due by then arrives. */
    protected void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Closes the activity while the request behind its progress dialog runs, then lets the answer arrive. */
    protected void leave(ActivityController<?> controller) {
        Dialog progress = latestDialog();
        assertTrue(progress.isShowing());
        controller.pause().stop().destroy();
        waitFor(() -> !progress.isShowing());
    }

    /** Waits for the next activity the app starts and checks that it is of the given type. */
    protected Intent waitForStart(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected Fragment shown(AppCompatActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the keys of the PIN pad under root, one digit after another. */
    protected void enterPin(View root, String pin) {
        pressPin(root, pin);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As enterPin, but the main looper does not run, so the request that the PIN sends is still out. */
    protected void pressPin(View root, String pin) {
        View pad = root.findViewById(R.id.pin_view);
        assertNotNull(pad);
        for (char digit : pin.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            pad.findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            keys.get(0).performClick();
        }
    }

    /** An image file that Glide can load, as its address. */
    protected static String imageUri() {
        return new File("src/main/res/drawable/sim_gray_bigg.png").toURI().toString();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
