/*
 * Shows a paged list of recharge reports fetched from the server, with pull-to-refresh and loading
 * of further pages as the list is scrolled to its end. onCreateView sets up the list and asks for
 * the first page with offset "0", and getRechargeReport appends each page to the adapter while a
 * footer view marks that more can load. The fragment is the list's own scroll listener, attached
 * only while a next page may be asked for and detached while one is in flight or once the server
 * returns no reports. A LOGOUT response code clears the session and returns to the Login screen.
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
import com.example.redhat.adapters.RechargeReportAdapter;
import com.example.redhat.constants.Constants;
import com.example.redhat.models.Report;
import com.example.redhat.retrofit.RequestInterface;
import com.example.redhat.retrofit.RetrofitClient;
import com.example.redhat.retrofit.SRRechargeReport;
import com.example.redhat.utils.InternetConnection;
import com.example.redhat.utils.ProgressDialogLoader;
import com.example.redhat.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RechargeReport extends Fragment implements AbsListView.OnScrollListener{

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Pagination footer at the end of the list; added after a page arrives and removed on a
     * refresh or when the server returns no reports.
     */
    private View footerView;
    private ListView listRechargeReport;
    private RechargeReportAdapter adapter;
    private ArrayList<Report> reports;
    // Set when a page fails. Attaching the listener again calls onScroll at once, so the page is
    // asked for again only after the user scrolls.
    private boolean waitForScroll;

    public static RechargeReport newInstance() {
        RechargeReport rechargeReport = new RechargeReport();
        Bundle b = new Bundle();
        rechargeReport.setArguments(b);
        return rechargeReport;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Title and balance belong to the hosting activity's layout, not this fragment's, so they
        // are looked up on the activity and set each time the view is created.
        TextView title = getActivity().findViewById(R.id.title);
        TextView amount = getActivity().findViewById(R.id.amount);
        title.setText("Report");
        amount.setText("\u20B9 "+SharedPrefManager.getInstance(getContext()).getUser().getEwalletBalance());
        amount.setVisibility(View.VISIBLE);

        View root = inflater.inflate(R.layout.report, container, false);
        // Inflated without a parent because ListView.addFooterView attaches it later, in the
        // response handler.
        footerView = getLayoutInflater().inflate(R.layout.list_pagination_footer, null);
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        listRechargeReport = root.findViewById(R.id.list_recharge_report);
        reports = new ArrayList<>();
        adapter = new RechargeReportAdapter(getContext(), R.layout.list_item_recharge_report, reports);
        listRechargeReport.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // The swipe spinner stops at once; for offset "0" the full-page progress dialog
                // stands in for it during the reload.
                swipeRefreshLayout.setRefreshing(false);
                getRechargeReport("0");
            }
        });

        // Initial load; this call and a refresh both use offset "0", which clears the adapter
        // before the result is added.
        getRechargeReport("0");

        return root;
    }

    /**
     * Asks for one page of reports starting at dataCount, a row offset sent as a string. "0" means
     * a fresh first page, shows a blocking progress dialog and replaces the list content; any
     * other value appends. The Retrofit callback updates the list and then reattaches or detaches
     * the scroll listener.
     */
    private void getRechargeReport(final String dataCount) {

        if (dataCount.equals("0")) {
            ProgressDialogLoader.progressDialog_show(getContext(), "Loading Reports");
        }
        String accessKey = SharedPrefManager.getInstance(getContext()).getUser().getAccess_key();
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<SRRechargeReport> call = requestInterface.getRechargeReport(accessKey, dataCount);
        call.enqueue(new Callback<SRRechargeReport>() {
            @Override public void onResponse(Call<SRRechargeReport> call, Response<SRRechargeReport> response) {
                // Dismissed before the attach check so the dialog does not stay up after the
                // fragment has gone.
                ProgressDialogLoader.progressDialog_dismiss();
                // The reply can arrive after the fragment has left its activity; returning here
                // keeps getContext and the list views from being used then.
                if (getActivity() == null) return;
                if(response.body() != null) {
                    if (response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)) {

                        if(response.body().getReports() != null) {
                            ArrayList<Report> reportArrayList = new ArrayList<>(Arrays.asList(response.body().getReports()));
                            if (dataCount.equals("0")) {
                                // Removing the footer before clearing lets the check below add it
                                // back once, so a refresh leaves one footer.
                                listRechargeReport.removeFooterView(footerView);
                                adapter.clear();
                            }
                            for (Report rep : reportArrayList) {
                                adapter.add(rep);
                            }
                            adapter.notifyDataSetChanged();
                            // Added only when absent, so later pages do not stack copies of the
                            // footer.
                            if (listRechargeReport.getFooterViewsCount() == 0) {
                                listRechargeReport.addFooterView(footerView);
                            }
                            // A page arrived, so the next onScroll call may ask for more at once.
                            waitForScroll = false;
                            listRechargeReport.setOnScrollListener(RechargeReport.this);
                        } else {
                            // A success with no report array is taken as the end of the data:
                            // paging stops and the footer goes until a refresh loads offset "0"
                            // again.
                            listRechargeReport.setOnScrollListener(null);
                            listRechargeReport.removeFooterView(footerView);
                        }

                    } else if(response.body().getRespCode().equalsIgnoreCase(Constants.LOGOUT)) {
                        logout();
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        // On an error code the listener is reattached with waitForScroll set, so
                        // the same offset is asked for again only after the user scrolls.
                        waitForScroll = true;
                        listRechargeReport.setOnScrollListener(RechargeReport.this);
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    waitForScroll = true;
                    listRechargeReport.setOnScrollListener(RechargeReport.this);
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onFailure(Call<SRRechargeReport> call, Throwable t) {
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;
                waitForScroll = true;
                listRechargeReport.setOnScrollListener(RechargeReport.this);
                // The connection check after the failure only picks which message is shown.
                if (!InternetConnection.checkConnection(getContext())) {
                    Toast.makeText(getContext(), Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any move out of the idle state means the user is scrolling, which ends the pause that a
        // failed page set.
        if (scrollState != SCROLL_STATE_IDLE) waitForScroll = false;
    }

    /**
     * Asks for the next page when the last row is on screen. The footer counts in totalItemCount,
     * so lastItem equals the number of report rows: with 10 reports plus the footer,
     * totalItemCount is 11 and lastItem is 10; if rows 5 to 10 are visible, firstVisibleItem 5
     * plus visibleItemCount 6 gives 11, at least 10, and offset "10" is requested. lastItem > 0
     * stops requests while the list is empty.
     */
    @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                   int totalItemCount) {
        int lastInScreen = firstVisibleItem + visibleItemCount;
        final int lastItem = totalItemCount - 1;
        if ((lastInScreen >= lastItem) && (lastItem > 0) && !waitForScroll) {
            // Offline, nothing is sent and the listener stays attached, so the next scroll event
            // checks again.
            if (InternetConnection.checkConnection(getContext())) {
                // Detaching first stops further scroll events from sending the same offset while
                // this request is in flight; the callback reattaches it.
                listRechargeReport.setOnScrollListener(null);
                getRechargeReport(String.valueOf(lastItem));
            }
        }
    }

    /**
     * Clears the stored session through SharedPrefManager; on success opens Login and finishes the
     * hosting activity, otherwise keeps the user here with a message. The dialog is dismissed on
     * both branches.
     */
    private void logout() {
        ProgressDialogLoader.progressDialog_show(getContext(), "Logging Out");
        boolean loggedOut = SharedPrefManager.getInstance(getContext()).logout();
        if (loggedOut) {
            ProgressDialogLoader.progressDialog_dismiss();
            startActivity(new Intent(getActivity(), Login.class));
            getActivity().finish();
        } else {
            ProgressDialogLoader.progressDialog_dismiss();
            Toast.makeText(getContext(), "Error logging out, plz try again!", Toast.LENGTH_SHORT).show();
        }
    }
}
