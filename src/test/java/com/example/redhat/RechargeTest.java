/*
 * Walks a recharge from Home's tile through the form, the confirm dialog and the MPin screen to
 * the result dialog and the report, and checks the wallet balance the backend holds afterwards.
 * Robolectric records activities launched for a result instead of running them, so confirmWithMPin
 * starts ValidateMPinForPayment from the recorded intent and returnResult hands its result back to
 * LoggedIn. openForm has to run before the other helpers, because it sets the loggedIn field they
 * read. Every test starts from a balance of 1653.00.
 */
package com.example.redhat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.example.redhat.activities.LoggedIn;
import com.example.redhat.activities.ValidateMPinForPayment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: prepaid and DTH recharges, from Home's tiles to the report. */
public class RechargeTest extends WithBackend {

    /**
     * Set by openForm and read by the dialog and result helpers, so it is null until a form has
     * been opened.
     */
    private LoggedIn loggedIn;

    private View openForm(int tile) throws Exception {
        logIn(ASHA, ASHA_PASSWORD);
        loggedIn = start(LoggedIn.class);
        shown(loggedIn).getView().findViewById(tile).performClick();
        return shown(loggedIn).getView();
    }

    /**
     * Opens the operators dialog and returns its list once the dialog is showing.
     */
    private ListView operatorList(View form) {
        form.findViewById(R.id.providers).performClick();
        waitFor(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.list) != null);
        return latestDialog().findViewById(R.id.list);
    }

    private void pickOperator(View form, String name) {
        ListView list = operatorList(form);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Clicks the row whose text matches; the assertion below fails if no row did.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        assertEquals(name, text(form, R.id.providers));
    }

    /** Fills the prepaid form for Airtel and 9812345670 and asks to recharge. */
    private View orderPrepaid(String amount) throws Exception {
        View form = openForm(R.id.prepaid);
        pickOperator(form, "Airtel");
        type(form, R.id.mobile_no, "9812345670");
        type(form, R.id.amount, amount);
        form.findViewById(R.id.recharge).performClick();
        return form;
    }

    /** Confirms the payment dialog and answers the MPin screen it opens; returns that screen. */
    private ValidateMPinForPayment confirmWithMPin(String pin) {
        latestDialog().findViewById(R.id.confirm).performClick();
        // peek leaves the recorded launch in place, so returnResult can take it later.
        ShadowActivity.IntentForResult request = shadowOf(loggedIn).peekNextStartedActivityForResult();
        assertEquals(ValidateMPinForPayment.class.getName(), request.intent.getComponent().getClassName());
        ValidateMPinForPayment mpin = start(ValidateMPinForPayment.class, request.intent);
        enterPin(mpin.getWindow().getDecorView(), pin);
        return mpin;
    }

    private void returnResult(ValidateMPinForPayment mpin) {
        // get removes the recorded launch, so each MPin screen's result is delivered once.
        ShadowActivity.IntentForResult request = shadowOf(loggedIn).getNextStartedActivityForResult();
        shadowOf(loggedIn).receiveResult(request.intent, shadowOf(mpin).getResultCode(), shadowOf(mpin).getResultIntent());
    }

    private String waitForResultDialog() {
        // The result dialog follows the confirm dialog, so the wait is for a showing dialog that
        // has a response view.
        waitFor(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.response) != null);
        return text(latestDialog().getWindow().getDecorView(), R.id.response);
    }

    @Test
    public void prepaidRechargeDebitsWalletAndIsNewestReportRow() throws Exception {
        View form = orderPrepaid("100");
        Dialog confirm = latestDialog();
        // The prepaid confirmation shows the mobile number; the DTH one shows the account number
        // instead.
        assertEquals("Mobile No: 9812345670", text(confirm.getWindow().getDecorView(), R.id.recharge));

        ValidateMPinForPayment mpin = confirmWithMPin("1234");
        waitFor(mpin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(mpin).getResultCode());
        returnResult(mpin);
        assertEquals("Transaction Successful", waitForResultDialog());
        // 100 taken from 1653.00 leaves 1553.00, and the form's number field is cleared.
        assertEquals("1553.00", backend.user(ASHA).get("ewallet_balance").getAsString());
        assertEquals("", text(form, R.id.mobile_no));
        latestDialog().findViewById(R.id.ok).performClick();

        loggedIn.getSupportFragmentManager().popBackStack();
        shown(loggedIn);
        shown(loggedIn).getView().findViewById(R.id.report).performClick();
        ListView report = shown(loggedIn).getView().findViewById(R.id.list_recharge_report);
        waitFor(() -> report.getAdapter().getCount() > 0);
        View newest = report.getAdapter().getView(0, null, report);
        assertEquals("9812345670", text(newest, R.id.mobile_no));
        // The new recharge is the report's first row.
        assertEquals("Transaction Successful.", text(newest, R.id.recharge_status));
        assertEquals("\u20B9 100.00 (2.50)", text(newest, R.id.amount));
    }

    @Test
    public void prepaidFormChecksEachFieldAndReloadClearsIt() throws Exception {
        View form = openForm(R.id.prepaid);
        form.findViewById(R.id.recharge).performClick();
        assertEquals("Please select an operator!", ShadowToast.getTextOfLatestToast());

        ListView list = operatorList(form);
        // Three prepaid operators before filtering; the search "ji" leaves only Jio.
        waitFor(() -> list.getAdapter().getCount() == 3);
        type(latestDialog().getWindow().getDecorView(), R.id.search, "ji");
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        assertEquals("Jio", text(form, R.id.providers));

        form.findViewById(R.id.recharge).performClick();
        assertEquals("Please enter your mobile number!", ShadowToast.getTextOfLatestToast());
        // Nine digits pass the empty check but fail the ten-digit check.
        type(form, R.id.mobile_no, "981234567");
        form.findViewById(R.id.recharge).performClick();
        assertEquals("Please enter 10 digit mobile number!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.mobile_no, "9812345670");
        form.findViewById(R.id.recharge).performClick();
        assertEquals("Please enter an amount!", ShadowToast.getTextOfLatestToast());

        // Reload clears the chosen operator and the number.
        shadowOf(loggedIn).clickMenuItem(R.id.reload);
        assertEquals("", text(form, R.id.providers));
        assertEquals("", text(form, R.id.mobile_no));
        // Reset because the same operator toast was shown earlier; without it the check could pass
        // on the old toast.
        ShadowToast.reset();
        form.findViewById(R.id.recharge).performClick();
        assertEquals("Please select an operator!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongMPinSendsNoRecharge() throws Exception {
        View form = orderPrepaid("100");
        // 1111 is rejected, and the MPin screen stays open after the error.
        ValidateMPinForPayment mpin = confirmWithMPin("1111");
        waitForToast("Invalid MPin!");
        assertFalse(mpin.isFinishing());

        // Closing the screen by hand gives RESULT_CANCELED. Delivered back, that result ends the
        // flow: no dialog shows, the balance stays at 1653.00 and the form is untouched.
        mpin.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mpin).getResultCode());
        returnResult(mpin);
        assertFalse(latestDialog().isShowing());
        assertEquals("1653.00", backend.user(ASHA).get("ewallet_balance").getAsString());
        assertEquals("9812345670", text(form, R.id.mobile_no));
    }

    @Test
    public void tooLittleBalanceShowsFailedDialogWithReason() throws Exception {
        // 5000 exceeds the 1653.00 balance. The MPin still passes, but the recharge fails with a
        // reason and nothing is debited.
        View form = orderPrepaid("5000");
        ValidateMPinForPayment mpin = confirmWithMPin("1234");
        waitFor(mpin::isFinishing);
        returnResult(mpin);
        assertEquals("Transaction Failed!", waitForResultDialog());
        assertEquals("Insufficient wallet balance!", text(latestDialog().getWindow().getDecorView(), R.id.reason));
        assertEquals("1653.00", backend.user(ASHA).get("ewallet_balance").getAsString());
        // The amount is left in the form after a failure.
        assertEquals("5000", text(form, R.id.amount));
    }

    @Test
    public void dthRechargeWithDthOperatorAndAccountNumber() throws Exception {
        View form = openForm(R.id.dth);
        assertEquals("DTH Recharge", text(loggedIn.getWindow().getDecorView(), R.id.title));
        pickOperator(form, "Dish TV");
        // With an operator chosen, the DTH form asks for its account number next.
        form.findViewById(R.id.recharge).performClick();
        assertEquals("Please enter your DTH account number!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.dth_ac_no, "1122334455");
        type(form, R.id.amount, "250");
        form.findViewById(R.id.recharge).performClick();
        assertEquals("Account No: 1122334455", text(latestDialog().getWindow().getDecorView(), R.id.recharge));

        ValidateMPinForPayment mpin = confirmWithMPin("1234");
        waitFor(mpin::isFinishing);
        returnResult(mpin);
        assertEquals("Transaction Successful", waitForResultDialog());
        // 250 taken from 1653.00 leaves 1403.00.
        assertEquals("1403.00", backend.user(ASHA).get("ewallet_balance").getAsString());
        // The backend's recharge entry at index 4 has to be marked dth.
        assertEquals("dth", backend.user(ASHA).getAsJsonArray("recharges").get(4).getAsJsonObject().get("service_type").getAsString());
        // returnResult took the only MPin launch, so any further launch would mean a second MPin
        // screen had been requested.
        assertNull(shadowOf(loggedIn).getNextStartedActivityForResult());
    }
}
