/*
 * Fragment screen for electricity bill payment that collects an operator and an account number. It
 * fetches operators with the stored access key only while the shared adapter is empty, and shows
 * them in a searchable dialog. Picking a row sets tvProvider and providerId. The screen has two
 * button states: showBtnProceed hides the amount and pay-now button, and showBtnPayNow reveals
 * them. A new view starts in the proceed state, and reset() returns to it. A reply coded as logout
 * clears the session and opens Login.
 */
package com.example.redhat.frags;

import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.redhat.R;
import com.example.redhat.activities.Login;
import com.example.redhat.constants.Constants;
import com.example.redhat.models.Provider;
import com.example.redhat.retrofit.RequestInterface;
import com.example.redhat.retrofit.RetrofitClient;
import com.example.redhat.retrofit.SRProviders;
import com.example.redhat.utils.CloseKeyboard;
import com.example.redhat.utils.InternetConnection;
import com.example.redhat.utils.ProgressDialogLoader;
import com.example.redhat.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ElectricityBillPayment extends Fragment implements View.OnClickListener{

    private TextView tvAmount, tvProvider;
    private EditText etAcNo;
    /**
     * Full Provider objects from the last successful fetch, used to map a picked name back to its
     * id.
     */
    private ArrayList<Provider> providers;
    private ArrayList<String> providerNames;
    /**
     * Null until a row is picked and reset to null by reset(). A null value fails the operator
     * check in validateCredentials.
     */
    private String providerId = null;
    private ArrayAdapter<String> adapter;
    /**
     * The two show methods keep exactly one of these buttons visible.
     */
    private Button btnProceed, btnPayNow;


    /**
     * Returns an instance with an empty argument Bundle.
     */
    public static ElectricityBillPayment newInstance(){

        ElectricityBillPayment ebp = new ElectricityBillPayment();

        Bundle arguments = new Bundle();
        ebp.setArguments(arguments); // additional info could be included
        return ebp;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Needed so the reload menu item is added and can reach reset().
        super.onCreate(savedInstanceState);
        // used to show this fragment has a menu
        setHasOptionsMenu(true);
    }


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //set the title shown in the parent activity's header
        ((TextView) getActivity().findViewById(R.id.title)).setText("Electricity Bill Payment");

        // The host activity's R.id.title view is cast to TextView above, so the host layout must
        // contain such a view.
        final View view = inflater.inflate(R.layout.electricity_bill_payment, container, false);

        etAcNo = view.findViewById(R.id.ac_no);
        tvAmount = view.findViewById(R.id.amount);
        tvProvider = view.findViewById(R.id.providers);
        btnProceed = view.findViewById(R.id.proceed);
        btnPayNow = view.findViewById(R.id.pay_now);

        providerNames = new ArrayList<>();
        // The adapter is created empty with each view, so the first operator tap always fetches.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, providerNames);

        tvProvider.setOnClickListener(this);
        btnProceed.setOnClickListener(this);
        btnPayNow.setOnClickListener(this);

        // Forces the proceed state whatever the layout's default visibilities are.
        showBtnProceed();

        return view;
    }

    /**
     * Shows a progress dialog and enqueues the request. Both callbacks dismiss the dialog first,
     * then return early if the fragment has left its activity.
     */
    private void getProviders(){

        //show the progress dialog
        ProgressDialogLoader.progressDialog_show(getContext(), "Loading Operators");

        Call<SRProviders> call = RetrofitClient.getRetrofitInstance().create(RequestInterface.class).getElectricityProviders(SharedPrefManager.getInstance(getContext()).getUser().getAccess_key());

        call.enqueue(new Callback<SRProviders>() {
            @Override
            public void onResponse(Call<SRProviders> call, Response<SRProviders> response) {

                //dismiss the progress dialog
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;

                // A null body, as Retrofit gives for non-2xx responses, falls to the server-error
                // toast.
                if (response.body() != null) {

                    if (response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)) {

                        providers = new ArrayList<>(Arrays.asList(response.body().getProviders()));

                        // Cleared before refilling so a repeated fetch does not duplicate names.
                        adapter.clear();

                        for (Provider provider : providers) {
                            adapter.add(provider.getProviderName());
                        }
                        adapter.notifyDataSetChanged();

                        // Shows the picker as soon as the list is loaded.
                        showProviderListDialog();

                    } else if (response.body().getRespCode().equals(Constants.LOGOUT)) {

                        //log the user out
                        logout();
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SRProviders> call, Throwable t) {

                //dismiss the progress dialog
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;

                // Connectivity is checked at failure time to pick the network or server message.
                if (!InternetConnection.checkConnection(getContext())) {

                    Toast.makeText(getContext(), Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                } else

                {

                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens Login and finishes the host activity only if SharedPrefManager reports a successful
     * logout. Otherwise it toasts an error.
     */
    private void logout(){

        //show the progress dialog
        ProgressDialogLoader.progressDialog_show(getContext(), "Logging Out");

        if (SharedPrefManager.getInstance(getContext()).logout()){

            //dismiss the progress dialog
            ProgressDialogLoader.progressDialog_dismiss();

            startActivity(new Intent(getActivity(), Login.class));
            getActivity().finish();
        }else {
            ProgressDialogLoader.progressDialog_dismiss();
            Toast.makeText(getContext(), "Error logging out, plz try again!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Each call builds a new dialog over the shared adapter, so any filter left from a previous
     * search is removed first.
     */
    private void showProviderListDialog(){

        //remove any previous filters
        adapter.getFilter().filter(null);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.prompt_dialog_select_operator, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setView(view);
        alertDialog.setTitle("Select Operator");

        EditText etSearch = view.findViewById(R.id.search);
        ListView listView = view.findViewById(R.id.list);
        TextView tvEmpty = view.findViewById(R.id.emptyView);

        etSearch.setHint("Search Operator");

        listView.setAdapter(adapter);

        listView.setEmptyView(tvEmpty);

        //text changed listener
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query passes null to bring back the unfiltered list.
                if (!s.toString().isEmpty()) {
                    adapter.getFilter().filter(s.toString());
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //We find the provider id of selected provider
                for (Provider provider : providers) {
                    // The filtered position is turned into a name through the adapter, then
                    // matched in the full list. With duplicate names, the last match's id is kept.
                    if (provider.getProviderName().equals(adapter.getItem(position))) {

                        providerId = provider.getProviderId();
                        }
                }

                tvProvider.setText(adapter.getItem(position));
                // Removes any error marker left on the operator field.
                tvProvider.setError(null);
                alertDialog.dismiss();
            }
        });

        alertDialog.setCancelable(true);
        alertDialog.show();

        // Applied after show() so the dialog takes the full screen.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }


    @Override
    public void onClick(View v) {
        // Only the operator field and the proceed button have cases here.
        switch (v.getId()){
            case R.id.providers:

                CloseKeyboard.closeKeyboard(getActivity());

                //checks if we already have data
                if (adapter.getCount() != 0){
                    // Reuses the cached names when present. Otherwise getProviders loads them and
                    // opens the dialog itself.
                    showProviderListDialog();
                }else{
                    //get electricity providers
                    getProviders();
                }
                break;

            case R.id.proceed:

                CloseKeyboard.closeKeyboard(getActivity());

                // Called after the keyboard is hidden so the toast and focus change stay visible.
                validateCredentials();
                break;
        }
    }

    // display the options menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // add reload_icon items to bar and inflate reload menu
        inflater.inflate(R.menu.reload_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    //respond to the clicked menu icon
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A reload clears the form. The superclass result is returned for every item.
        if (item.getItemId() == R.id.reload) {

            CloseKeyboard.closeKeyboard(getActivity());

            reset();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the operator first, then the account number, and stops at the first gap with a toast
     * and a focus change.
     */
    private void validateCredentials(){

        String provider = tvProvider.getText().toString();
        String acNo = etAcNo.getText().toString();

        // Requires both the label and providerId, since either can be empty while the other is
        // not.
        if (provider.isEmpty() || providerId == null){

            Toast.makeText(getContext(), "Please select an operator!", Toast.LENGTH_SHORT).show();
            tvProvider.requestFocus();
        }else if (acNo.isEmpty()){

            Toast.makeText(getContext(), "Please enter your account number!", Toast.LENGTH_SHORT).show();
            etAcNo.requestFocus();
        }
    }

    /**
     * Clears the selection, account number and amount, then goes back to the proceed state. The
     * fetched operator list is kept.
     */
    private void reset(){

        providerId = null;
        tvProvider.setText(null);
        etAcNo.setText(null);
        tvAmount.setText(null);
        showBtnProceed();
    }

    /**
     * Proceed state: the amount and pay-now button are hidden.
     */
    private void showBtnProceed(){
        btnPayNow.setVisibility(View.GONE);
        tvAmount.setVisibility(View.GONE);
        btnProceed.setVisibility(View.VISIBLE);
    }

    /**
     * Pay-now state: the amount and pay-now button are shown in place of proceed.
     */
    private void showBtnPayNow(){
        btnProceed.setVisibility(View.GONE);
        tvAmount.setVisibility(View.VISIBLE);
        btnPayNow.setVisibility(View.VISIBLE);
    }
}
