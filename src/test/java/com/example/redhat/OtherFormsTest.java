/*
 * Places each form fragment straight into LoggedIn's frame with a fragment transaction, since
 * Home's tiles do not open these forms. It then checks each form's title, its operator dialog and
 * its first field checks. The five arrays in the first test are parallel and indexed by the loop
 * counter, so an entry added to one needs a matching entry at the same position in every other. A
 * second test leaves the activity while operators load. A third drives ProvidersAdapter directly
 * with DTH operators fetched from the backend.
 */
package com.example.redhat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.redhat.activities.LoggedIn;
import com.example.redhat.adapters.ProvidersAdapter;
import com.example.redhat.frags.DataCardRecharge;
import com.example.redhat.frags.ElectricityBillPayment;
import com.example.redhat.frags.GasBillPayment;
import com.example.redhat.frags.LandlineRecharge;
import com.example.redhat.frags.PostpaidRecharge;
import com.example.redhat.models.Provider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 16, the operator forms Home does not open yet, and job 18, ProvidersAdapter. */
public class OtherFormsTest extends WithBackend {

    @Test
    public void eachFormLoadsItsOwnOperatorsAndChecksItsFields() throws Exception {
        logIn(ASHA, ASHA_PASSWORD);
        LoggedIn loggedIn = start(LoggedIn.class);
        Fragment[] forms = {PostpaidRecharge.newInstance(), DataCardRecharge.newInstance(), LandlineRecharge.newInstance(),
                ElectricityBillPayment.newInstance(), GasBillPayment.newInstance()};
        String[] titles = {"Postpaid Recharge", "Data Card Recharge", "Landline Recharge", "Electricity Bill Payment", "Gas Bill Payment"};
        String[] operators = {"Airtel Postpaid", "Jio Fi", "BSNL Landline", "City Power", "Metro Gas"};
        // The forms use two different ids for their submit button.
        int[] buttons = {R.id.proceed, R.id.recharge, R.id.recharge, R.id.proceed, R.id.proceed};
        String[] missing = {"Please enter your mobile number!", "Please enter your data card number!",
                "Please enter your phone number!", "Please enter your account number!", "Please enter your account number!"};

        for (int i = 0; i < forms.length; i++) {
            loggedIn.getSupportFragmentManager().beginTransaction().replace(R.id.frame, forms[i]).addToBackStack(null).commit();
            View form = shown(loggedIn).getView();
            assertEquals(titles[i], text(loggedIn.getWindow().getDecorView(), R.id.title));
            form.findViewById(buttons[i]).performClick();
            // With no operator chosen, the form rejects the submit before it checks any other
            // field.
            assertEquals("Please select an operator!", ShadowToast.getTextOfLatestToast());

            form.findViewById(R.id.providers).performClick();
            // The dialog is built after the click and its list is filled after the server reply,
            // so the two are awaited separately.
            waitFor(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.list) != null);
            ListView list = latestDialog().findViewById(R.id.list);
            waitFor(() -> list.getAdapter().getCount() > 0);
            // A distinct first operator for each form shows that each form asked for its own list.
            assertEquals(operators[i], list.getAdapter().getItem(0));
            shadowOf(list).performItemClick(0);
            assertEquals(operators[i], text(form, R.id.providers));

            form.findViewById(buttons[i]).performClick();
            // Once an operator is chosen, the same button reports the form's own first missing
            // field.
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void leavingAFormWhileItsOperatorsLoadIsSafe() throws Exception {
        logIn(ASHA, ASHA_PASSWORD);
        Fragment[] forms = {PostpaidRecharge.newInstance(), DataCardRecharge.newInstance(), LandlineRecharge.newInstance(),
                ElectricityBillPayment.newInstance(), GasBillPayment.newInstance()};
        for (Fragment form : forms) {
            // A fresh activity for each form. The form is left while its operator request is in
            // flight, and the test passes as long as nothing throws when the reply arrives.
            ActivityController<LoggedIn> controller = Robolectric.buildActivity(LoggedIn.class).setup();
            controller.get().getSupportFragmentManager().beginTransaction().replace(R.id.frame, form).addToBackStack(null).commit();
            shown(controller.get()).getView().findViewById(R.id.providers).performClick();
            leave(controller);
        }
    }

    @Test
    public void providersAdapterListsNamesWithPlaceholderIcon() throws Exception {
        String key = logIn(ASHA, ASHA_PASSWORD);
        LoggedIn loggedIn = start(LoggedIn.class);
        Provider[] dth = api().getDTHProviders(key).execute().body().getProviders();
        // Only the first provider gets an image URI, so the second one has no icon.
        dth[0].setImg(imageUri());
        ProvidersAdapter adapter = new ProvidersAdapter(loggedIn, R.layout.list_item_provider, new ArrayList<>(Arrays.asList(dth)));
        ListView parent = new ListView(loggedIn);

        // Two DTH operators come back, in this order.
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, parent);
        assertEquals("Tata Sky", text(row, R.id.provider_name));
        // Reused for a provider without an icon while the first provider's icon still loads.
        View reused = adapter.getView(1, row, parent);
        assertSame(row, reused);
        assertEquals("Dish TV", text(reused, R.id.provider_name));
        ImageView icon = reused.findViewById(R.id.provider_icon);
        Drawable placeholder = icon.getDrawable();
        assertNotNull(placeholder);
        // A second of run time lets the first provider's image load complete. The icon keeping the
        // same placeholder drawable shows that the load did not land on the reused row.
        runFor(1000);
        assertSame(placeholder, icon.getDrawable());
    }
}
