/*
 * Runs a prepaid mobile recharge screen. The user picks an operator from a searchable dialog,
 * enters a mobile number and an amount, confirms, and passes an MPIN check in another activity;
 * only after that is the recharge request sent. Operators are fetched once, on the first tap of
 * the operator field, and kept in the shared adapter, so later taps reopen the dialog without a
 * network call. Picking an operator stores providerId and providerImg, which the validation,
 * confirmation and recharge steps read later. Both server calls handle replies the same way:
 * dismiss the progress dialog, stop if the fragment is detached, then branch on the response code,
 * where the logout code clears the session and opens the login screen.
 */
package com.example.redhat.frags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.redhat.R;
import com.example.redhat.activities.Login;
import com.example.redhat.activities.ValidateMPinForPayment;
import com.example.redhat.constants.Constants;
import com.example.redhat.models.Provider;
import com.example.redhat.retrofit.RequestInterface;
import com.example.redhat.retrofit.RetrofitClient;
import com.example.redhat.retrofit.SRLogin;
import com.example.redhat.retrofit.SRProviders;
import com.example.redhat.utils.CloseKeyboard;
import com.example.redhat.utils.InternetConnection;
import com.example.redhat.utils.ProgressDialogLoader;
import com.example.redhat.utils.SharedPrefManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick switch handles both the operator field and the recharge button, which are registered
 * in onCreateView.
 */
public class PrepaidRecharge extends Fragment implements View.OnClickListener {

    private EditText etAmount;
    private Button recharge;
    private AutoCompleteTextView etMobile;
    private TextView tvProvider;

    /**
     * Stays null until an operator is tapped in the picker, and reset() sets it back to null;
     * validateCredentials() refuses to continue while it is null, so text in the operator label
     * alone is not enough to start a recharge.
     */
    private String providerId = null;
    /**
     * Image URI of the chosen operator; while it is null the confirmation dialog shows a bundled
     * SIM drawable instead.
     */
    private String providerImg = null;
    /**
     * Feeds both the operator list and its search filter; onClick fetches from the server only
     * while its count is zero.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Backing list of the adapter, so adapter.clear() and adapter.add() change this list as well.
     */
    private ArrayList<String> providerNames;
    /**
     * Full operator records kept beside the names, so a tapped name can be mapped back to its id
     * and image; null until the first successful fetch.
     */
    private ArrayList<Provider> providers;

    /**
     * Request code for the MPIN activity; onActivityResult sends the recharge only when this code
     * comes back with RESULT_OK.
     */
    private static final int VALIDATE_MPIN = 123;

    public PrepaidRecharge() {
        // Required empty public constructor
    }

    public static PrepaidRecharge newInstance() {
        PrepaidRecharge fragment = new PrepaidRecharge();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called, and the reload item never
        // appears.
        setHasOptionsMenu(true);
    }

    /**
     * Writes the screen title into a view of the host activity, so the host layout must contain a
     * TextView with id title.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((TextView) getActivity().findViewById(R.id.title)).setText("Prepaid Recharge");
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.prepaid_recharge, container, false);

        etMobile = view.findViewById(R.id.mobile_no);
        etAmount = view.findViewById(R.id.amount);
        tvProvider = view.findViewById(R.id.providers);
        recharge = view.findViewById(R.id.recharge);

        providerNames = new ArrayList<>();
        // Created empty here and filled only by getProviders().
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, providerNames);

        tvProvider.setOnClickListener(this);
        recharge.setOnClickListener(this);

        return view;
    }

    /**
     * Sends the stored user's access key, refills the adapter from the reply and opens the picker.
     * onClick calls it only while the adapter is empty.
     */
    private void getProviders() {
        ProgressDialogLoader.progressDialog_show(getContext(), "Loading Operators");
        RequestInterface requestInterface = RetrofitClient.getRetrofitInstance().create(RequestInterface.class);
        Call<SRProviders> call = requestInterface.getPrepaidMobileProviders(
                SharedPrefManager.getInstance(getContext()).getUser().getAccess_key()
        );
        call.enqueue(new Callback<SRProviders>() {
            @Override
            public void onResponse(@NonNull Call<SRProviders> call, @NonNull Response<SRProviders> response) {
                ProgressDialogLoader.progressDialog_dismiss();
                // The reply can arrive after the fragment has left its activity; without a context
                // no toast or dialog can be shown, so the result is dropped. The progress dialog
                // is dismissed before this check, so it never stays on screen.
                if (getActivity() == null) return;
                if (response.body() != null) {
                    if (response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)) {
                        // The reply holds an array; it is copied into a list that the item click
                        // handler later searches by name.
                        providers = new ArrayList<>(Arrays.asList(response.body().getProviders()));
                        // Clearing first keeps a repeated fetch from listing each name twice.
                        adapter.clear();
                        for (Provider provider : providers) {
                            adapter.add(provider.getProviderName());
                        }
                        adapter.notifyDataSetChanged();
                        // Opening the picker here means the first tap on the operator field both
                        // loads the list and shows it.
                        showProviderListDialog();
                    } else if (response.body().getRespCode().equals(Constants.LOGOUT)) {
                        logout();
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<SRProviders> call, @NonNull Throwable t) {
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;
                if (!InternetConnection.checkConnection(getContext()))
                    Toast.makeText(getContext(), Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called from both server callbacks when the reply carries the logout code.
     */
    private void logout() {
        ProgressDialogLoader.progressDialog_show(getContext(), "Logging Out");
        // The progress dialog is dismissed either way. Clearing the stored session successfully
        // then opens the login screen and finishes the host activity.
        if (SharedPrefManager.getInstance(getContext()).logout()) {
            ProgressDialogLoader.progressDialog_dismiss();
            Intent logout = new Intent(getActivity(), Login.class);
            startActivity(logout);
            getActivity().finish();
        } else {
            ProgressDialogLoader.progressDialog_dismiss();
            Toast.makeText(getContext(), "Error logging out, plz try again!", Toast.LENGTH_SHORT).show();
        }
    }

    private void showProviderListDialog() {

        // The adapter is reused across openings, so a search left over from the last opening would
        // otherwise still hide operators.
        adapter.getFilter().filter(null);

        @SuppressLint("InflateParams") View view = LayoutInflater.from(getContext()).inflate(R.layout.prompt_dialog_select_operator, null);

        // A new dialog is built on each call, but every one shares the same adapter and its filter
        // state.
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setView(view);
        alertDialog.setTitle("Select Operator");

        EditText searchInput = view.findViewById(R.id.search);
        ListView listView = view.findViewById(R.id.list);
        TextView emptyText = view.findViewById(R.id.emptyView);

        searchInput.setHint("Search Operator");
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyText);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // Emptied search text passes null to the filter, which brings back the full list
                // rather than matching an empty string.
                if (!str.isEmpty()) {
                    adapter.getFilter().filter(str);
                } else {
                    adapter.getFilter().filter(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // adapter.getItem(position) reads from the filtered list, so the position matches
                // what is on screen; the name is then looked up in the full records. The loop does
                // not break, so if two operators share a name, the last one's id and image are
                // kept.
                for (Provider provider : providers) {
                    if (provider.getProviderName().equals(adapter.getItem(position))) {
                        providerId = provider.getProviderId();
                        providerImg = provider.getImg();
                    }
                }

                tvProvider.setText(adapter.getItem(position));
                // Removes any error marker from the field now that it holds a value.
                tvProvider.setError(null);
                alertDialog.dismiss();
            }
        });

        alertDialog.setCancelable(true);
        alertDialog.show();

        // The size is set after show() so the dialog fills the screen; setting it before the
        // window is built tends not to take effect.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed MPIN check leaves the form as it is, and nothing is sent.
        if (requestCode == VALIDATE_MPIN && resultCode == Activity.RESULT_OK) {
            rechargeMobilePrepaid();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reload_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            // Reload clears the typed fields and the chosen operator id; the fetched operator list
            // stays in the adapter.
            case R.id.reload: {
                CloseKeyboard.closeKeyboard(getActivity());
                reset();
                break;
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.providers: {
                CloseKeyboard.closeKeyboard(getActivity());
                // An adapter that already holds names is reused; an empty one triggers a fetch,
                // and the fetch opens the dialog on success.
                if (adapter.getCount() != 0)
                    showProviderListDialog();
                else
                    getProviders();
                break;
            }

            case R.id.recharge: {
                CloseKeyboard.closeKeyboard(getActivity());
                validateCredentials();
                break;
            }
        }
    }

    /**
     * Checks run in order: operator, number presence, number length, amount; the first failing
     * check shows a toast and stops. Example: number "98765" has length 5, not 10, so the length
     * toast appears and no dialog opens. Only when all checks pass is the confirmation dialog
     * shown.
     */
    private void validateCredentials() {

        String providerName = tvProvider.getText().toString();
        String mobileNo = etMobile.getText().toString();
        String amount = etAmount.getText().toString();

        if (providerName.isEmpty() || providerId == null) {
            Toast.makeText(getContext(), "Please select an operator!", Toast.LENGTH_SHORT).show();
            tvProvider.requestFocus();
        } else if (mobileNo.isEmpty()) {
            Toast.makeText(getContext(), "Please enter your mobile number!", Toast.LENGTH_SHORT).show();
            etMobile.requestFocus();
        } else if (mobileNo.length() != 10) {
            Toast.makeText(getContext(), "Please enter 10 digit mobile number!", Toast.LENGTH_SHORT).show();
        } else if (amount.isEmpty()) {
            Toast.makeText(getContext(), "Please enter an amount!", Toast.LENGTH_SHORT).show();
            etAmount.requestFocus();
        } else {
            showConfirmationDialog(providerName, mobileNo, amount);
        }
    }

    /**
     * Called from the reload menu item and after a successful or pending recharge.
     */
    private void reset() {
        providerId = null;
        tvProvider.setText(null);
        etMobile.setText(null);
        etAmount.setText(null);
    }

    /**
     * Runs only after the MPIN check succeeds. It reads the number and amount from the fields
     * again at send time and uses the providerId stored when the operator was picked.
     */
    private void rechargeMobilePrepaid() {
        ProgressDialogLoader.progressDialog_show(getContext(), "Processing");
        final String mobileNo = etMobile.getText().toString();
        final String amount = etAmount.getText().toString();

        RequestInterface requestInterface = RetrofitClient.getRetrofitInstance().create(RequestInterface.class);
        Call<SRLogin> call = requestInterface.rechargeMobilePrepaid(
                SharedPrefManager.getInstance(getContext()).getUser().getAccess_key(),
                mobileNo, providerId, amount
        );

        call.enqueue(new Callback<SRLogin>() {
            @Override
            public void onResponse(@NonNull Call<SRLogin> call, @NonNull Response<SRLogin> response) {
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;
                if (response.body() != null) {
                    if (response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)) {

                        // A success code covers both finished and pending recharges: a response
                        // field equal to SUCCESS (case ignored) shows the success dialog, and any
                        // other value shows pending. The form is cleared in both cases.
                        if (response.body().getResponse().equalsIgnoreCase(Constants.SUCCESS))
                            showResponseDialog(Constants.SUCCESS, "Mobile No: " + mobileNo + "\nAmount: ₹ " + amount);
                        else
                            showResponseDialog(Constants.PENDING, "Mobile No: " + mobileNo + "\nAmount: ₹ " + amount);
                        reset();

                    } else if (response.body().getRespCode().equalsIgnoreCase(Constants.LOGOUT)) {
                        logout();
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other response code is treated as a failed transaction and shows the
                        // server's message.
                        showResponseDialog(Constants.FAILED, response.body().getRespMsg());
                    }
                } else {
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<SRLogin> call, @NonNull Throwable t) {
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;
                if (!InternetConnection.checkConnection(getContext()))
                    Toast.makeText(getContext(), Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a summary of the recharge before payment; confirming only launches the MPIN activity,
     * and the request itself is sent later from onActivityResult. The dialog cannot be dismissed
     * by tapping outside it, so the user must press confirm or cancel.
     */
    private void showConfirmationDialog(final String providerName, final String mobileNo, final String amount) {

        @SuppressLint("InflateParams") View view = LayoutInflater.from(getContext()).inflate(R.layout.prompt_dialog_confirm_payment, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setView(view);

        CircleImageView provider_icon = view.findViewById(R.id.provider_icon);
        TextView title = view.findViewById(R.id.title);
        TextView provider_name = view.findViewById(R.id.provider_name);
        TextView recharge = view.findViewById(R.id.recharge);
        TextView amountView = view.findViewById(R.id.amount);
        Button confirm = view.findViewById(R.id.confirm);
        Button cancel = view.findViewById(R.id.cancel);

        title.setText("Please Confirm");
        // With no stored image the bundled SIM drawable is decoded; otherwise Glide loads the
        // operator's URI.
        if (providerImg == null)
            provider_icon.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sim_gray_bigg));
        else
            Glide.with(getContext())
                    .load(Uri.parse(providerImg))
                    .centerCrop()
                    .into(provider_icon);
        provider_name.setText(providerName);
        recharge.setText("Mobile No: " + mobileNo);
        amountView.setText("Amount: ₹ " + amount);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult under VALIDATE_MPIN.
                startActivityForResult(new Intent(getActivity(), ValidateMPinForPayment.class), VALIDATE_MPIN);
                alertDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * type picks one of three styles: SUCCESS, PENDING, or failure for any other value. reason is
     * shown under the heading.
     */
    private void showResponseDialog(String type, String reason) {

        Animation fading = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getContext()).inflate(R.layout.prompt_dialog_report, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setView(view);

        CircleImageView successIcon = view.findViewById(R.id.success);
        CircleImageView pendingIcon = view.findViewById(R.id.pending);
        CircleImageView failureIcon = view.findViewById(R.id.failure);
        TextView response = view.findViewById(R.id.response);
        TextView reason_view = view.findViewById(R.id.reason);
        Button ok = view.findViewById(R.id.ok);

        // All three icons are hidden first so that exactly one is visible after the branch below.
        failureIcon.setVisibility(View.GONE);
        pendingIcon.setVisibility(View.GONE);
        successIcon.setVisibility(View.GONE);

        if (type.equals(Constants.SUCCESS)) {
            successIcon.setVisibility(View.VISIBLE);
            successIcon.startAnimation(fading);
            response.setText("Transaction Successful");
            reason_view.setText(reason);
            ok.setBackground(getContext().getDrawable(R.drawable.btn_bck_green));
        } else if (type.equals(Constants.PENDING)) {
            pendingIcon.setVisibility(View.VISIBLE);
            pendingIcon.startAnimation(fading);
            response.setText("Transaction Pending!");
            reason_view.setText(reason);
            ok.setBackground(getContext().getDrawable(R.drawable.btn_bck_yellow));
        } else {
            failureIcon.setVisibility(View.VISIBLE);
            failureIcon.startAnimation(fading);
            response.setText("Transaction Failed!");
            reason_view.setText(reason);
            ok.setBackground(getContext().getDrawable(R.drawable.btn_bck_red));
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
