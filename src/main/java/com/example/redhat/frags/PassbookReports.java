/*
 * Shows the user's passbook entries in a list that loads more pages as the user scrolls near its
 * end. Each request sends the number of rows already shown as the offset, with "0" meaning the
 * first page, which replaces the list. A footer view stays at the end while more pages may follow,
 * and the scroll listener is detached while a request is in flight and attached again when it
 * ends. A response with no reports ends paging; errors attach the listener again but, through
 * waitForScroll, hold the next request until the user scrolls. A LOGOUT response code clears the
 * session and opens the Login screen.
 */
package com.example.redhat.frags;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.redhat.R;
import com.example.redhat.activities.Login;
import com.example.redhat.adapters.PassbookReportAdapter;
import com.example.redhat.constants.Constants;
import com.example.redhat.models.Passbook;
import com.example.redhat.retrofit.RequestInterface;
import com.example.redhat.retrofit.RetrofitClient;
import com.example.redhat.retrofit.SRPassbookReport;
import com.example.redhat.utils.InternetConnection;
import com.example.redhat.utils.ProgressDialogLoader;
import com.example.redhat.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PassbookReports extends Fragment implements AbsListView.OnScrollListener {
    /**
     * Inflated once and reused; it is added while more pages may come and removed when the server
     * returns no reports.
     */
    private View footerView;
    private ArrayList<Passbook> reports;
    private PassbookReportAdapter adapter;
    private ListView listPassbookReport;
    private SwipeRefreshLayout swipeRefreshLayout;
    // Set when a page fails. Attaching the listener again calls onScroll at once, so the page is
    // asked for again only after the user scrolls.
    private boolean waitForScroll;

    public static PassbookReports newInstance() {
        PassbookReports passbook = new PassbookReports();
        passbook.setArguments(new Bundle());
        return passbook;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        TextView tvTitle = getActivity().findViewById(R.id.title);
        // The balance comes from the saved user record and is shown in the host activity's header
        // after a currency sign.
        TextView tvAmount = getActivity().findViewById(R.id.amount);
        tvTitle.setText("Passbook");
        tvAmount.setText("\u20B9 " + SharedPrefManager.getInstance(getContext()).
                getUser().getEwalletBalance());
        tvAmount.setVisibility(View.VISIBLE);
        View v = inflater.inflate(R.layout.report, container, false);
        footerView = getLayoutInflater().inflate(R.layout.list_pagination_footer, null);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        listPassbookReport = v.findViewById(R.id.list_recharge_report);
        reports = new ArrayList<>();
        adapter = new PassbookReportAdapter(getContext(), R.layout.list_item_passbook_report, reports);
        listPassbookReport.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once; the blocking dialog from the first-page load
                // shows progress instead.
                swipeRefreshLayout.setRefreshing(false);
                // Pull-to-refresh reloads from offset "0", which clears the list when the response
                // arrives.
                getPassbookReport("0");
            }
        });
        getPassbookReport("0");
        return v;
    }

    /**
     * this function will fetch reports according to data count
     */
    private void getPassbookReport(String data_count) {
        // Only the first page shows a blocking dialog; later pages load behind the footer while
        // the list stays usable.
        if (data_count.equals("0")) {
            ProgressDialogLoader.progressDialog_show(getContext(), "Loading Passbook");
        }
        RequestInterface requestInterface = RetrofitClient.getRetrofitInstance().create(RequestInterface.class);
        Call<SRPassbookReport> call = requestInterface.getPassbookReport(SharedPrefManager.getInstance(getContext())
                .getUser().getAccess_key(), data_count);
        call.enqueue(new Callback<SRPassbookReport>() {
            @Override
            public void onResponse(Call<SRPassbookReport> call, Response<SRPassbookReport> response) {
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;
                if (response.body() != null) {
                    if (response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)) {
                        if (response.body().getReports() != null) {
                            ArrayList<Passbook> passbooks = new ArrayList<>(Arrays.asList(response.body().getReports()));
                            // A first-page result replaces the list: the footer is removed before
                            // clearing and added back below.
                            if (data_count.equals("0")) {
                                listPassbookReport.removeFooterView(footerView);
                                adapter.clear();
                            }
                            for (Passbook p : passbooks) {
                                adapter.add(p);
                            }
                            adapter.notifyDataSetChanged();
                            // Added only when absent, so later pages do not stack extra footers.
                            if (listPassbookReport.getFooterViewsCount() == 0) {
                                listPassbookReport.addFooterView(footerView);
                            }
                            waitForScroll = false;
                            // Each onScroll request detaches the listener, so this line is what
                            // allows the next page to load.
                            listPassbookReport.setOnScrollListener(PassbookReports.this);
                        } else {
                            // No reports means no more pages: the listener stays off and the
                            // footer goes away, so scrolling asks for nothing further.
                            listPassbookReport.setOnScrollListener(null);
                            listPassbookReport.removeFooterView(footerView);
                        }
                    } else if (response.body().getRespCode().equalsIgnoreCase(Constants.LOGOUT)) {
                        logout();
                        Toast.makeText(getContext(), response.body().getRespMsg(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The list did not grow, so the next scroll asks for the same offset
                        // again.
                        waitForScroll = true;
                        listPassbookReport.setOnScrollListener(PassbookReports.this);
                        Toast.makeText(getContext(), response.body().getRespMsg(),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    waitForScroll = true;
                    listPassbookReport.setOnScrollListener(PassbookReports.this);
                    Toast.makeText(getContext(), Constants.SERVER_ERROR,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SRPassbookReport> call, Throwable t) {
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;
                waitForScroll = true;
                listPassbookReport.setOnScrollListener(PassbookReports.this);
                if (!InternetConnection.checkConnection(getContext())) {
                    Toast.makeText(getContext(), Constants.NETWORK_ERROR,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), Constants.SERVER_ERROR,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void logout() {
        ProgressDialogLoader.progressDialog_show(getContext(), "Logging Out");
        if (SharedPrefManager.getInstance(getContext()).logout()) {
            ProgressDialogLoader.progressDialog_dismiss();
            startActivity(new Intent(getActivity(), Login.class));
            getActivity().finish();
        } else {
            ProgressDialogLoader.progressDialog_dismiss();
            Toast.makeText(getContext(), "Error logging out, plz try again!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any drag or fling clears the hold, so the next onScroll may retry a failed page.
        if (scrollState != SCROLL_STATE_IDLE) waitForScroll = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // totalItemCount counts the footer too. Example: 20 rows plus footer gives totalItemCount
        // = 21 and lastItem = 20, which is the offset for the next page.
        int lastItem = totalItemCount - 1;
        // Example: 20 rows plus footer, firstVisibleItem 12 and visibleItemCount 9 give 21 >= 20,
        // so the page at offset 20 is requested; lastItem > 0 stops requests when the list holds
        // at most the footer.
        if ((firstVisibleItem + visibleItemCount) >= lastItem && lastItem > 0 && !waitForScroll &&
                InternetConnection.checkConnection(getContext())) {
            // Detached before the request so the onScroll calls that keep coming while it is in
            // flight do not send duplicate requests.
            listPassbookReport.setOnScrollListener(null);
            getPassbookReport(String.valueOf(lastItem));
        }
    }
}
