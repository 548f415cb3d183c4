/*
 * Robolectric tests of the login screen against the test server. They cover the empty form, checks
 * made before any request, a rejected and an accepted password, and the return to login when a
 * saved key is no longer accepted. Login state is the saved userId value, which tests read back or
 * plant through UtilsAll.
 */
package com.example.wkcc.wkcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void launchesShowingTheLoginForm() {
        MainActivity main = start(MainActivity.class, null);
        assertFalse(main.isFinishing());
        assertEquals("账号", ((android.widget.EditText) main.findViewById(R.id.phone_et)).getHint().toString());
        assertEquals("密码", ((android.widget.EditText) main.findViewById(R.id.pas_et)).getHint().toString());
        assertEquals("登录", text(main, R.id.login_btn));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAsking() {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.login_btn);
        // Empty fields are refused without a request, so the toast can be read straight away
        // without waiting.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        setText(main, R.id.phone_et, "checker01");
        click(main, R.id.login_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        MainActivity main = logIn("checker01", "654321");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A failed login must leave no key saved.
        assertEquals("", UtilsAll.getStringData(main, "userId", ""));
    }

    @Test
    public void rightPasswordSavesTheKeyAndOpensTheCheckScreen() throws Exception {
        MainActivity main = logIn("checker01", "123456");
        assertTrue(main.isFinishing());
        assertFalse(UtilsAll.getStringData(main, "userId", "").isEmpty());
        assertEquals(WkConfirmActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second launch with a key saved skips the form and goes straight to the check screen.
        MainActivity again = start(MainActivity.class, null);
        assertTrue(again.isFinishing());
        assertEquals(WkConfirmActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredSessionSendsTheUserToLoginAndBack() throws Exception {
        // A key the server does not recognise is planted, so the profile request made by
        // SetActivity sends the user to login with the timeout flag set.
        UtilsAll.savaData(RuntimeEnvironment.getApplication(), "userId", "no-such-key");
        SetActivity set = start(SetActivity.class, null);
        Intent login = waitForStart(set);
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("timeout", false));

        // When started with the timeout intent, the login screen stays open even though a key is
        // still saved.
        MainActivity main = start(MainActivity.class, login);
        assertFalse(main.isFinishing());
        setText(main, R.id.phone_et, "checker01");
        setText(main, R.id.pas_et, "123456");
        click(main, R.id.login_btn);
        waitFor(main::isFinishing);
        // After a timeout login the screen only finishes, returning to the screen that sent it,
        // and starts nothing new.
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);
    }
}
