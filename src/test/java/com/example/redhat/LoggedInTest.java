/*
 * Drives LoggedIn and the screens it opens against the test backend, after logging the ASHA
 * account in. Each test reads the fragment on show through shown. It waits for server replies with
 * waitFor or waitForToast before asserting. It reads what the server stored through backend.user,
 * so both the UI and the server state are checked. Activities that LoggedIn launches are started
 * by hand from the intent that waitForStart hands back.
 */
package com.example.redhat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.example.redhat.activities.ChangeMPin;
import com.example.redhat.activities.LoggedIn;
import com.example.redhat.activities.Login;
import com.example.redhat.activities.LogoutOtherDevices;
import com.example.redhat.frags.ChangePassword;
import com.example.redhat.frags.ConfirmNewMPin;
import com.example.redhat.frags.DTHRecharge;
import com.example.redhat.frags.Home;
import com.example.redhat.frags.PassbookReports;
import com.example.redhat.frags.PrepaidRecharge;
import com.example.redhat.frags.Profile;
import com.example.redhat.frags.RechargeReport;
import com.example.redhat.frags.SetNewMPin;
import com.example.redhat.frags.ValidateOldMPin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 5, 6 and 11 to 14: the main screen, Home, Profile and the drawer's items. */
public class LoggedInTest extends WithBackend {

    /**
     * Logs in before starting, since LoggedIn with an unknown session opens Login instead, as the
     * last test shows.
     */
    private LoggedIn openLoggedIn() throws Exception {
        logIn(ASHA, ASHA_PASSWORD);
        return start(LoggedIn.class);
    }

    /**
     * Fires a drawer item straight through its menu, so the drawer never has to be opened.
     */
    private void select(LoggedIn loggedIn, int item) {
        ((NavigationView) loggedIn.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void headerIsRefreshedFromServerAndDrawerLocksWhileScreenIsStacked() throws Exception {
        logIn(ASHA, ASHA_PASSWORD);
        // The balance is zeroed in prefs first, so the 1653.00 seen later in the header and in
        // prefs can only come from the server refresh.
        prefs().updateEWalletBalance("0.00");
        LoggedIn loggedIn = start(LoggedIn.class);
        View header = ((NavigationView) loggedIn.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(ASHA, text(header, R.id.id));
        assertEquals("ASHA VERMA", text(header, R.id.name));
        assertEquals("a", header.findViewById(R.id.init).getContentDescription());
        waitFor(() -> text(header, R.id.wallet).endsWith("1653.00"));
        assertEquals("1653.00", prefs().getUser().getEwalletBalance());

        DrawerLayout drawer = loggedIn.findViewById(R.id.drawer_layout);
        // Opening a stacked screen from Home's tile has to lock the drawer closed.
        shown(loggedIn).getView().findViewById(R.id.report).performClick();
        assertTrue(shown(loggedIn) instanceof RechargeReport);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        Toolbar toolbar = loggedIn.findViewById(R.id.toolbar);
        // The toolbar's navigation button is found by type among its children and clicked, which
        // returns to Home and unlocks the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(shown(loggedIn) instanceof Home);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void homeTilesOpenTheirScreensOrComingSoon() throws Exception {
        LoggedIn loggedIn = openLoggedIn();
        assertEquals("Hi asha verma", text(loggedIn.getWindow().getDecorView(), R.id.title));
        View home = shown(loggedIn).getView();
        // Waited for because the balance line is filled only after Home's server reply.
        waitFor(() -> text(home, R.id.wallet_balance).equals("Wallet : \u20B9 1653.00"));

        for (int tile : new int[]{R.id.postpaid, R.id.data_card, R.id.landline, R.id.electricity, R.id.gas, R.id.water, R.id.alerts}) {
            // Cleared for each tile, so the check reads that tile's toast and not the previous
            // tile's identical text.
            ShadowToast.reset();
            home.findViewById(tile).performClick();
            assertEquals("Coming Soon!", ShadowToast.getTextOfLatestToast());
            assertTrue(shown(loggedIn) instanceof Home);
        }
        // Parallel arrays: tiles[i] has to open screens[i].
        int[] tiles = {R.id.prepaid, R.id.dth, R.id.report, R.id.profile, R.id.passbook};
        Class<?>[] screens = {PrepaidRecharge.class, DTHRecharge.class, RechargeReport.class, Profile.class, PassbookReports.class};
        for (int i = 0; i < tiles.length; i++) {
            shown(loggedIn).getView().findViewById(tiles[i]).performClick();
            assertEquals(screens[i], shown(loggedIn).getClass());
            // popBackStack is asynchronous, so the loop waits for Home to return before it clicks
            // the next tile.
            loggedIn.getSupportFragmentManager().popBackStack();
            waitFor(() -> shown(loggedIn) instanceof Home);
        }
    }

    @Test
    public void profileShowsStoredUserAndPlaceholderPicture() throws Exception {
        LoggedIn loggedIn = openLoggedIn();
        shown(loggedIn).getView().findViewById(R.id.profile).performClick();
        View profile = shown(loggedIn).getView();
        assertEquals("Profile", text(loggedIn.getWindow().getDecorView(), R.id.title));
        assertEquals(ASHA, text(profile, R.id.user_id));
        assertEquals("asha verma", text(profile, R.id.name));
        assertEquals("\u20B9 1653.00", text(profile, R.id.wallet_balance));
        // The picture view has a placeholder drawable, and the progress view is hidden once
        // nothing is loading.
        assertNotNull(((ImageView) profile.findViewById(R.id.profile_pic)).getDrawable());
        assertEquals(View.GONE, profile.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void changePasswordChecksFieldsThenServer() throws Exception {
        LoggedIn loggedIn = openLoggedIn();
        select(loggedIn, R.id.change_password);
        assertTrue(shown(loggedIn) instanceof ChangePassword);
        View form = shown(loggedIn).getView();
        // The empty form fails on the old password first. With the old and new passwords filled,
        // the missing confirmation is reported. A different confirmation then fails the match
        // check. All of these are shown at once, with no wait.
        form.findViewById(R.id.change_password).performClick();
        assertEquals("Please enter the Old Password!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.o_psswrd, "wrong");
        type(form, R.id.n_psswrd, "new@123");
        form.findViewById(R.id.change_password).performClick();
        assertEquals("Please confirm the New Password!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.c_n_psswrd, "new@124");
        form.findViewById(R.id.change_password).performClick();
        assertEquals("New Password and Confirm New Password must be same!", ShadowToast.getTextOfLatestToast());

        type(form, R.id.c_n_psswrd, "new@123");
        form.findViewById(R.id.change_password).performClick();
        // With the fields valid, the server checks the old password, rejects "wrong" and keeps the
        // stored one.
        waitForToast("Old Password is incorrect!");
        assertEquals(ASHA_PASSWORD, backend.user(ASHA).get("password").getAsString());

        type(form, R.id.o_psswrd, ASHA_PASSWORD);
        form.findViewById(R.id.change_password).performClick();
        waitForToast("Password updated successfully.");
        // On success the server stores the new password, and the form clears its old and
        // confirmation fields.
        assertEquals("new@123", backend.user(ASHA).get("password").getAsString());
        assertEquals("", text(form, R.id.o_psswrd));
        assertEquals("", text(form, R.id.c_n_psswrd));
    }

    @Test
    public void changeMPinValidatesOldOneThenSetsNewOne() throws Exception {
        LoggedIn loggedIn = openLoggedIn();
        select(loggedIn, R.id.change_mpin);
        // The drawer item launches ChangeMPin as its own activity, started here from the intent it
        // was launched with.
        ChangeMPin change = start(ChangeMPin.class, waitForStart(ChangeMPin.class));
        assertTrue(shown(change) instanceof ValidateOldMPin);
        // 9999 fails validation, and the screen stays on ValidateOldMPin.
        enterPin(shown(change).getView(), "9999");
        waitForToast("Invalid MPin!");
        enterPin(shown(change).getView(), "1234");
        // Checking the old MPin takes a server round trip, hence waitFor, while the step to
        // ConfirmNewMPin below happens at once.
        waitFor(() -> shown(change) instanceof SetNewMPin);
        enterPin(shown(change).getView(), "4321");
        assertTrue(shown(change) instanceof ConfirmNewMPin);
        enterPin(shown(change).getView(), "4321");
        // Two matching entries send the new MPin: the activity finishes and the server holds 4321.
        waitFor(change::isFinishing);
        assertEquals("4321", backend.user(ASHA).get("mpin").getAsString());
    }

    @Test
    public void leavingChangeMPinWhileItsRequestRunsIsSafe() throws Exception {
        openLoggedIn();
        // Built and set up directly, without LoggedIn, then left while the old MPin check is still
        // running.
        ActivityController<ChangeMPin> checkingOld = Robolectric.buildActivity(ChangeMPin.class).setup();
        pressPin(shown(checkingOld.get()).getView(), "1234");
        leave(checkingOld);

        // The second run is left after the confirmation, while the new MPin is being sent. The
        // stored 4321 shows the request still completes after the activity is gone.
        ActivityController<ChangeMPin> sendingNew = Robolectric.buildActivity(ChangeMPin.class).setup();
        ChangeMPin change = sendingNew.get();
        enterPin(shown(change).getView(), "1234");
        waitFor(() -> shown(change) instanceof SetNewMPin);
        enterPin(shown(change).getView(), "4321");
        pressPin(shown(change).getView(), "4321");
        leave(sendingNew);
        assertEquals("4321", backend.user(ASHA).get("mpin").getAsString());
    }

    @Test
    public void memberInfoIsAskedForAFewTimesOnlyWhileTheServerFails() throws Exception {
        logIn(ASHA, ASHA_PASSWORD);
        // The counter counts the requests that reach the failing server.
        AtomicInteger calls = pointAtFailingServer();
        start(LoggedIn.class);
        // Four tries each, from the main screen and from Home.
        waitFor(() -> calls.get() >= 8);
        // Letting time pass after the eighth call and still seeing exactly 8 shows that the
        // retries stop.
        runFor(500);
        assertEquals(8, calls.get());
    }

    @Test
    public void logoutOtherDevicesEndsTheirSessionsAndKeepsThisOne() throws Exception {
        // The first login's key plays the other device's session; openLoggedIn then logs in again
        // for this device.
        String otherDevice = logIn(ASHA, ASHA_PASSWORD);
        LoggedIn loggedIn = openLoggedIn();
        String before = prefs().getUser().getAccess_key();
        select(loggedIn, R.id.logout_other_devices);
        // The logout screen is answered with MPin 1234 and finishes when done.
        LogoutOtherDevices logout = start(LogoutOtherDevices.class, waitForStart(LogoutOtherDevices.class));
        enterPin(logout.getWindow().getDecorView(), "1234");
        waitFor(logout::isFinishing);

        String now = prefs().getUser().getAccess_key();
        // This device is given a new access key.
        assertFalse(now.equals(before));
        // Both the other device's key and this device's old key now get 310, while only the new
        // key gets 300.
        assertEquals("310", api().getMemberInfo(otherDevice, "").execute().body().getRespCode());
        assertEquals("310", api().getMemberInfo(before, "").execute().body().getRespCode());
        assertEquals("300", api().getMemberInfo(now, "").execute().body().getRespCode());
    }

    @Test
    public void endedSessionOnMainScreenOpensLogin() throws Exception {
        logIn(ASHA, ASHA_PASSWORD);
        // Replaces the stored key with one the server does not know.
        prefs().updateAccessKey("no-longer-valid");
        LoggedIn loggedIn = start(LoggedIn.class);
        // LoggedIn has to open Login, clear the logged-in state and finish itself.
        waitForStart(Login.class);
        assertFalse(prefs().isLoggedIn());
        assertTrue(loggedIn.isFinishing());
    }
}
