/*
 * Shows the dashboard: a greeting in the activity title, the stored wallet balance, a scrolling
 * welcome line and a grid of service tiles. Some tiles open another fragment in the activity's
 * frame and push it on the back stack; the rest show a "Coming Soon!" message. Each time the view
 * is created, getMemberInfo refreshes the stored user from the server. It then writes the new
 * balance to both the card and the navigation drawer header, and a logout response code ends the
 * session instead.
 */
package com.example.redhat.frags;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.redhat.R;
import com.example.redhat.activities.Login;
import com.example.redhat.constants.Constants;
import com.example.redhat.retrofit.RequestInterface;
import com.example.redhat.retrofit.RetrofitClient;
import com.example.redhat.retrofit.SRLogin;
import com.example.redhat.utils.InternetConnection;
import com.example.redhat.utils.ProgressDialogLoader;
import com.example.redhat.utils.SharedPrefManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Home extends Fragment implements View.OnClickListener{

    /**
     * Each tile uses this fragment as its click listener, and onClick dispatches on the view id.
     */
    private ImageButton ivPrepaid, ivPostpaid, ivDth, ivDataCard, ivLandline, ivGas, ivElectricity,
            ivWater, ivReport, ivProfile, ivPassbook, ivAlerts;
    private TextView tvWalletBalance, tvNotifications;
    // getMemberInfo() sends its request at most this many times each time Home is shown.
    private static final int MEMBER_INFO_TRIES = 4;
    private CardView cardNotification;

    public static Home newInstance() {
        Home fragment = new Home();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Both views belong to the host activity's layout; Home empties and hides the amount label
        // there.
        TextView tvName = getActivity().findViewById(R.id.title);
        TextView tvAmount = getActivity().findViewById(R.id.amount);

        // Reads the name from the stored user, so a logged-in user must already be saved.
        tvName.setText("Hi " + SharedPrefManager.getInstance(getContext()).getUser().getName());
        tvAmount.setText(null);
        tvAmount.setVisibility(View.GONE);

        View view = inflater.inflate(R.layout.home, container, false);

        cardNotification = view.findViewById(R.id.card_notification);
        tvNotifications = view.findViewById(R.id.notification);
        tvWalletBalance = view.findViewById(R.id.wallet_balance);
        ivPrepaid = view.findViewById(R.id.prepaid);
        ivPostpaid = view.findViewById(R.id.postpaid);
        ivDth = view.findViewById(R.id.dth);
        ivDataCard = view.findViewById(R.id.data_card);
        ivLandline = view.findViewById(R.id.landline);
        ivElectricity = view.findViewById(R.id.electricity);
        ivGas = view.findViewById(R.id.gas);
        ivWater = view.findViewById(R.id.water);
        ivReport = view.findViewById(R.id.report);
        ivProfile = view.findViewById(R.id.profile);
        ivPassbook = view.findViewById(R.id.passbook);
        ivAlerts = view.findViewById(R.id.alerts);

        ivPrepaid.setOnClickListener(this);
        ivPostpaid.setOnClickListener(this);
        ivDth.setOnClickListener(this);
        ivDataCard.setOnClickListener(this);
        ivLandline.setOnClickListener(this);
        ivElectricity.setOnClickListener(this);
        ivGas.setOnClickListener(this);
        ivWater.setOnClickListener(this);
        ivReport.setOnClickListener(this);
        ivProfile.setOnClickListener(this);
        ivPassbook.setOnClickListener(this);
        ivAlerts.setOnClickListener(this);

        // Shows the cached balance at once; getMemberInfo overwrites it when a refresh succeeds.
        tvWalletBalance.setText("Wallet : \u20B9 " + SharedPrefManager.getInstance(getContext()).getUser().getEwalletBalance());
        tvNotifications.setText("Hi " + SharedPrefManager.getInstance(getContext()).getUser().getName() + ", welcome to RedHat!");

        // Selecting the view lets it scroll if its layout uses marquee ellipsizing.
        tvNotifications.setSelected(true);

        // Starts the refresh chain with the full number of tries.
        getMemberInfo(MEMBER_INFO_TRIES);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.prepaid:
                openFragment(PrepaidRecharge.newInstance());
                break;
            case R.id.postpaid:
                Toast.makeText(getContext(), "Coming Soon!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.dth:
                openFragment(DTHRecharge.newInstance());
                break;
            case R.id.data_card:
                Toast.makeText(getContext(), "Coming Soon!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.landline:
                Toast.makeText(getContext(), "Coming Soon!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.electricity:
                Toast.makeText(getContext(), "Coming Soon!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.gas:
                Toast.makeText(getContext(), "Coming Soon!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.water:
                Toast.makeText(getContext(), "Coming Soon!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.report:
                openFragment(RechargeReport.newInstance());
                break;
            case R.id.profile:
                openFragment(Profile.newInstance());
                break;
            case R.id.passbook:
                openFragment(PassbookReports.newInstance());
                break;
            case R.id.alerts:
                Toast.makeText(getContext(), "Coming Soon!", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Replaces the content of the activity's frame and adds the change to the back stack, so Back
     * returns to Home; the four animations cover enter, exit and the reverse pair on pop.
     */
    private void openFragment(Fragment fragment){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragment != null) {
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                    .replace(R.id.frame, fragment).addToBackStack(null).commit();
        }
    }

    /**
     * Refreshes the stored user and both wallet labels. Any response code other than "300" or
     * "310", an empty body, or a failed call sends the same request again at once, while tries
     * are left and Home is attached.
     */
    private void getMemberInfo(final int tries){
        // Each retry passes tries - 1, so starting from 4 the calls run with 4, 3, 2 and 1 before
        // 0 stops the chain, four requests at most.
        if (tries == 0) return;

        // Captured as final so the callback can store the refreshed user.
        final SharedPrefManager spm = SharedPrefManager.getInstance(getContext());

        RequestInterface requestInterface = RetrofitClient.getRetrofitInstance().create(RequestInterface.class);
        // Sends the stored access key and an empty second argument.
        Call<SRLogin> call = requestInterface.getMemberInfo(spm.getUser().getAccess_key(), "");

        call.enqueue(new Callback<SRLogin>() {
            @Override
            public void onResponse(Call<SRLogin> call, Response<SRLogin> response) {
                // A reply after the fragment has detached is ignored and ends the chain.
                if (getActivity() == null) return;
                if(response.body() != null){

                    try {
                        if (response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)) {

                            // The new user is stored first, so the getUser() calls below read the
                            // refreshed balance for both labels.
                            spm.userLogin(response.body().getUser());

                            tvWalletBalance.setText("Wallet : \u20B9 " + spm.getUser().getEwalletBalance());

                            // The drawer header belongs to the activity's navigation view; header
                            // 0 holds the wallet label.
                            NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                            View headerView = navigationView.getHeaderView(0);
                            TextView tvWallet = headerView.findViewById(R.id.wallet);

                            tvWallet.setText("Wallet : \u20B9 " + spm.getUser().getEwalletBalance());
                        }
                        else if(response.body().getRespCode().equals(Constants.LOGOUT)){
                            // Ends the session rather than retrying, so the chain stops here.
                            logout();
                            Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            getMemberInfo(tries - 1);
                        }
                    }catch (NullPointerException nullPointerException){

                    }
                }
                else {
                    getMemberInfo(tries - 1);
                }
            }

            @Override
            public void onFailure(Call<SRLogin> call, Throwable t) {
                // Whether or not a connection is found, the same retry with one fewer try follows.
                if (getActivity() == null) return;
                if (!InternetConnection.checkConnection(getContext())) {
                    getMemberInfo(tries - 1);
                } else {
                   getMemberInfo(tries - 1);
                }
            }
        });
    }

    /**
     * Clears the stored session, then opens Login and finishes the host activity; if clearing
     * fails the user stays on Home with a message. The loader is dismissed on both paths.
     */
    private void logout(){

        ProgressDialogLoader.progressDialog_show(getContext(), "Logging Out");
        SharedPrefManager spm = SharedPrefManager.getInstance(getContext());

        if(spm.logout()){
            ProgressDialogLoader.progressDialog_dismiss();
            startActivity(new Intent(getActivity(), Login.class));
            getActivity().finish();
        }
        else {
            ProgressDialogLoader.progressDialog_dismiss();
            Toast.makeText(getContext(), "Error logging out, plz try again!", Toast.LENGTH_SHORT).show();
        }
    }
}
