/*
 * Checks the logged-in screen's recharge report and passbook against the local backend server in
 * Robolectric. Each test logs in as ASHA, opens LoggedIn, clicks a tile and waits until the list
 * has rows. It then reads rows through the list's adapter, scrolls to the footer to load the next
 * page, starts a refresh, or points the app at a server that always fails. openReport sets the
 * loggedIn field that the tests read later, so it must run first in every test.
 */
package com.example.redhat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.redhat.activities.LoggedIn;
import com.example.redhat.adapters.RechargeReportAdapter;
import com.example.redhat.models.Report;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 9 and 10: the recharge report and the passbook, page by page. */
public class ReportsTest extends WithBackend {

    /**
     * Null until openReport runs. The tests use it to read the title and amount from the
     * activity's window.
     */
    private LoggedIn loggedIn;

    /**
     * logIn stores the session before start, so LoggedIn is created with a session. The adapter
     * may still be null or empty until the first page's answer is handled on the main looper, so
     * the wait checks both.
     */
    private ListView openReport(int tile) throws Exception {
        logIn(ASHA, ASHA_PASSWORD);
        loggedIn = start(LoggedIn.class);
        shown(loggedIn).getView().findViewById(tile).performClick();
        // Both tiles fill this same list, so one helper serves the report and the passbook.
        ListView list = shown(loggedIn).getView().findViewById(R.id.list_recharge_report);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Scrolling to the footer asks for the next page; the server has none, so the footer goes. */
    private void scrollToEnd(ListView list) {
        // Precondition: exactly one footer is shown. Selecting the last position, which is that
        // footer, asks for the next page, and the wait ends only once the footer is removed.
        assertEquals(1, list.getFooterViewsCount());
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getFooterViewsCount() == 0);
    }

    /**
     * Passing null as convertView asks the adapter for a new row view, so rows read here never
     * share a recycled view.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void rechargeReportShowsEachStatusNewestFirst() throws Exception {
        ListView list = openReport(R.id.report);
        assertEquals("Report", text(loggedIn.getWindow().getDecorView(), R.id.title));
        assertEquals("\u20B9 1653.00", text(loggedIn.getWindow().getDecorView(), R.id.amount));

        // Rows come newest first, so order 107 is at the top. Each of the four rows shows a
        // different status and refund state.
        View pending = row(list, 0);
        assertEquals("Order Id : 107", text(pending, R.id.order_no));
        assertEquals("Transaction Pending!", text(pending, R.id.recharge_status));
        assertEquals(View.GONE, pending.findViewById(R.id.refunded).getVisibility());
        View refundPending = row(list, 1);
        assertEquals("Transaction Failed!", text(refundPending, R.id.recharge_status));
        assertEquals("Refund Pending", text(refundPending, R.id.refunded));
        // The refund date is hidden while a refund is pending and shown once the report is
        // refunded.
        assertEquals(View.GONE, refundPending.findViewById(R.id.refund_date).getVisibility());
        View refunded = row(list, 2);
        assertEquals("Refunded", text(refunded, R.id.refunded));
        assertEquals(View.VISIBLE, refunded.findViewById(R.id.refund_date).getVisibility());
        assertEquals("Tata Sky (dth)", text(refunded, R.id.provider_name));
        assertEquals("Transaction Successful.", text(row(list, 3), R.id.recharge_status));

        // A row reused for a report without an image while the earlier report's image loads.
        RechargeReportAdapter adapter = (RechargeReportAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The JSON round trip copies the report with provider_img set to a local image file,
        // without needing a setter on Report.
        JsonObject json = new Gson().toJsonTree(adapter.getItem(1)).getAsJsonObject();
        json.addProperty("provider_img", imageUri());
        Report withImage = new Gson().fromJson(json, Report.class);
        RechargeReportAdapter two = new RechargeReportAdapter(loggedIn, R.layout.list_item_recharge_report,
                new ArrayList<>(Arrays.asList(withImage, adapter.getItem(0))));
        // Binding position 0 starts the image load, and the same view is then given back as
        // convertView for an item without an image, as ListView recycling does.
        View reused = two.getView(0, null, list);
        two.getView(1, reused, list);
        ImageView image = reused.findViewById(R.id.provider_img);
        // runFor gives the earlier load time to finish. assertSame then shows that the late load
        // did not replace the image of the rebound row.
        Drawable placeholder = image.getDrawable();
        runFor(1000);
        assertSame(placeholder, image.getDrawable());
    }

    @Test
    public void pagingStopsWhenServerHasNoMoreRowsAndRefreshReloads() throws Exception {
        ListView list = openReport(R.id.report);
        // After scrollToEnd the footer is gone, so the count of 4 is data rows only.
        scrollToEnd(list);
        assertEquals(4, list.getAdapter().getCount());

        // The recharge is made straight through the API, so only a reload can show it in the list.
        api().rechargeMobilePrepaid(prefs().getUser().getAccess_key(), "9000000001", "2", "10").execute();
        SwipeRefreshLayout swipe = shown(loggedIn).getView().findViewById(R.id.swipe_refresh_layout);
        // Calling setRefreshing would not notify the listener, so the private listener is read by
        // reflection and called as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Footers are subtracted because the reload may add the footer again. This waits until
        // five data rows are shown.
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 5);
        assertEquals("9000000001", text(row(list, 0), R.id.mobile_no));
    }

    @Test
    public void failedLaterPageIsNotAskedForAgainUntilTheUserScrolls() throws Exception {
        ListView list = openReport(R.id.passbook);
        // The app is redirected only after the first page has loaded, so only later page requests
        // reach the failing server.
        AtomicInteger calls = pointAtFailingServer();
        list.setSelection(list.getCount() - 1);
        waitForToast("Error connecting to server, plz try again!");
        // This leaves time for any automatic retry. One call and a footer still in place mean the
        // page is asked for again only when the user scrolls.
        runFor(500);
        assertEquals(1, calls.get());
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void passbookShowsCreditsAndDebitsWithBalance() throws Exception {
        ListView list = openReport(R.id.passbook);
        assertEquals("Passbook", text(loggedIn.getWindow().getDecorView(), R.id.title));
        scrollToEnd(list);
        // Six passbook rows in all, with no footer left.
        assertEquals(6, list.getAdapter().getCount());

        View debit = row(list, 0);
        assertEquals("Transaction Id : 109", text(debit, R.id.txn_id));
        assertEquals("\u20B9 99.00", text(debit, R.id.amount));
        assertEquals("Wallet Debited!", text(debit, R.id.txn_detail));
        assertEquals("Balance : \u20B9 1653.00", text(debit, R.id.balance));
        // The initial's view is checked through its content description: D for a debit, C for a
        // credit.
        assertEquals("D", debit.findViewById(R.id.title_init).getContentDescription());
        View refund = row(list, 2);
        assertEquals("Wallet Credited.", text(refund, R.id.txn_detail));
        assertEquals("Refund of order 103", text(refund, R.id.txn_desc));
        assertEquals("C", refund.findViewById(R.id.title_init).getContentDescription());
    }
}
