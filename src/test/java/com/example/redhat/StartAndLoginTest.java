/*
 * Checks the start screens and the session: Splash routing, Login's form checks and a refused
 * password, setting a first MPin through SetMPin then ConfirmMPin, unlocking with ValidateMPin, an
 * ended session, and logout from the drawer. Tests either store a session directly with logIn or
 * go through the Login screen with submitLogin. They then follow each screen change with
 * waitForStart, which takes the next started intent from the application's shadow. Activities that
 * the app asks to start are not launched on their own, so a test starts the next one itself when
 * it needs it.
 */
package com.example.redhat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;

import com.example.redhat.activities.LoggedIn;
import com.example.redhat.activities.Login;
import com.example.redhat.activities.MPin;
import com.example.redhat.activities.Splash;
import com.example.redhat.frags.ConfirmMPin;
import com.example.redhat.frags.SetMPin;
import com.example.redhat.frags.ValidateMPin;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4 and 15: start, login, the first MPin, unlock with the MPin, logout. */
public class StartAndLoginTest extends WithBackend {

    /**
     * Fills both fields and presses login without waiting. Callers then wait for a toast or an
     * activity start.
     */
    private Login submitLogin(String userId, String password) {
        Login login = start(Login.class);
        type(login.getWindow().getDecorView(), R.id.user_id, userId);
        type(login.getWindow().getDecorView(), R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void splashOpensLoginWithoutSessionAndMPinWithOne() throws Exception {
        // With no stored session, Splash opens Login and finishes itself.
        Splash splash = start(Splash.class);
        waitForStart(Login.class);
        assertTrue(splash.isFinishing());

        // After logIn stores a session, a new Splash opens MPin instead.
        logIn(ASHA, ASHA_PASSWORD);
        start(Splash.class);
        waitForStart(MPin.class);
    }

    @Test
    public void loginWithMPinSetOpensLoggedIn() {
        // ASHA already has an MPin, so login goes straight to LoggedIn. The stored name comes from
        // the server's login answer.
        submitLogin(ASHA, ASHA_PASSWORD);
        waitForStart(LoggedIn.class);
        assertEquals("asha verma", prefs().getUser().getName());
        assertTrue(prefs().isLoggedIn());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        // The toasts are read without waiting, so empty fields are refused before any request. The
        // user id is checked before the password.
        Login login = submitLogin("", "");
        assertEquals("Please enter your User Id!", ShadowToast.getTextOfLatestToast());
        type(login.getWindow().getDecorView(), R.id.user_id, ASHA);
        login.findViewById(R.id.login).performClick();
        assertEquals("Please enter your Password!", ShadowToast.getTextOfLatestToast());

        submitLogin(ASHA, "wrong");
        waitForToast("Invalid user id or password!");
        assertFalse(prefs().isLoggedIn());
        // A refused login stores no session and starts no activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void firstMPinIsConfirmedThenSet() {
        // RAVI has no MPin yet, so login leads to the MPin screen.
        submitLogin(RAVI, RAVI_PASSWORD);
        waitForStart(MPin.class);

        MPin mpin = start(MPin.class);
        assertTrue(shown(mpin) instanceof SetMPin);
        enterPin(shown(mpin).getView(), "5678");
        assertTrue(shown(mpin) instanceof ConfirmMPin);
        // A confirmation that differs is refused at once, and the server's MPin stays null, so no
        // request was sent.
        enterPin(shown(mpin).getView(), "5670");
        assertEquals("New MPin and Confirm New MPin must be same!", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.user(RAVI).get("mpin").isJsonNull());

        // The confirm screen is still shown, so the matching PIN is entered there.
        enterPin(shown(mpin).getView(), "5678");
        waitForStart(LoggedIn.class);
        // The new MPin is stored both on the server and in the local session.
        assertEquals("5678", backend.user(RAVI).get("mpin").getAsString());
        assertEquals("5678", prefs().getUser().getMpin());
    }

    @Test
    public void unlockRefusesWrongMPinAndOpensLoggedInWithRightOne() throws Exception {
        logIn(ASHA, ASHA_PASSWORD);
        MPin mpin = start(MPin.class);
        assertTrue(shown(mpin) instanceof ValidateMPin);
        enterPin(shown(mpin).getView(), "0000");
        waitForToast("Invalid MPin!");
        // A wrong MPin keeps the unlock screen open.
        assertFalse(mpin.isFinishing());

        enterPin(shown(mpin).getView(), "1234");
        waitForStart(LoggedIn.class);
        assertTrue(mpin.isFinishing());
    }

    @Test
    public void endedSessionSendsUnlockToLogin() throws Exception {
        logIn(ASHA, ASHA_PASSWORD);
        // The server does not know this access key, so it answers the unlock as an ended session.
        // The app then clears the session and opens Login.
        prefs().updateAccessKey("no-longer-valid");
        MPin mpin = start(MPin.class);
        enterPin(shown(mpin).getView(), "1234");
        waitForStart(Login.class);
        assertFalse(prefs().isLoggedIn());
    }

    @Test
    public void logoutClearsSessionAndOpensLogin() throws Exception {
        logIn(ASHA, ASHA_PASSWORD);
        LoggedIn loggedIn = start(LoggedIn.class);
        NavigationView drawer = loggedIn.findViewById(R.id.nav_view);
        // This runs the logout item's action as a tap in the drawer would.
        drawer.getMenu().performIdentifierAction(R.id.logout, 0);
        waitForStart(Login.class);
        assertFalse(prefs().isLoggedIn());
        assertTrue(loggedIn.isFinishing());
    }
}
