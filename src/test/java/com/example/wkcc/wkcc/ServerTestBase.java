package com.example.wkcc.wkcc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.TicketServer;

/** Starts the stand-in server from stubs/ afresh for each test and points Urls at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    private static int port;
    protected TicketServer server;

    @Before
    public void startServer() throws Exception {
        server = new TicketServer(port, Paths.get("stubs/server/data.txt"));
        server.start();
        if (port == 0) {
            port = server.port();
            System.setProperty("wkcc.base.url", "http://127.0.0.1:" + port + TicketServer.BASE);
        }
    }

    @After
    public void stopServer() throws InterruptedException {
        // answers to what a screen asks when it opens end here, not in the next test
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Runs the main looper until the answer of the server has been handled. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    protected static Intent waitForStart(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Looks a code up on the keypad and returns the order screen it opened. */
    protected static TicketingSureActivity lookUp(String code) throws InterruptedException {
        WkConfirmActivity confirm = start(WkConfirmActivity.class, null);
        setText(confirm, R.id.code_et, code);
        click(confirm, R.id.tv12);
        return start(TicketingSureActivity.class, waitForStart(confirm));
    }

    /** Issues the order's tickets through TicketingSureActivity and its dialog; returns the screen. */
    protected static TicketingSureActivity issue(String code) throws InterruptedException {
        TicketingSureActivity sure = lookUp(code);
        click(sure, R.id.submit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        return sure;
    }

    /** Logs the checker in through MainActivity, as a user does. */
    protected static MainActivity logIn(String account, String password) throws InterruptedException {
        MainActivity main = start(MainActivity.class, null);
        setText(main, R.id.phone_et, account);
        setText(main, R.id.pas_et, password);
        click(main, R.id.login_btn);
        waitFor(() -> main.isFinishing() || ShadowToast.getLatestToast() != null);
        return main;
    }
}
