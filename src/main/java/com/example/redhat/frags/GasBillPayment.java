/*
 * Lets the user choose a gas operator from a server-supplied list and enter an account number.
 * Tapping the operator field fetches the list once with the stored user's access key and fills a
 * shared adapter. It then opens a searchable dialog, where picking a name stores that provider's
 * id in providerId. Proceed checks that an operator and an account number are present, and the
 * reload menu item clears the entered values. A logout response code from the server ends the
 * session and returns to Login.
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
import android.view.WindowManager;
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

public class GasBillPayment extends Fragment implements View.OnClickListener{

    private EditText etAcNo;
    private TextView tvProvider, tvAmount;
    private Button btnProceed, btnPayNow;

    /**
     * Full provider records from the last successful fetch; null until then, and only read after
     * the adapter has been filled from it.
     */
    private ArrayList<Provider> providers;
    /**
     * Backing list of the adapter, so adapter.clear() and adapter.add() write into it.
     */
    private ArrayList<String> providerNames;
    private ArrayAdapter<String> adapter;

    /**
     * Set only by choosing an item in the operator dialog; null means no valid operator is
     * selected, and reset() puts it back to null.
     */
    private String providerId = null;

    public GasBillPayment() {
    }

    /**
     * Passes an empty Bundle, so the fragment takes no arguments.
     */
    public static GasBillPayment newInstance() {
        GasBillPayment fragment = new GasBillPayment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so onCreateOptionsMenu and onOptionsItemSelected are called for the reload
        // menu.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The title view lives in the host activity's layout, so this runs only while the fragment
        // is attached.
        TextView title = getActivity().findViewById(R.id.title);
        title.setText("Gas Bill Payment");

        View view = inflater.inflate(R.layout.gas_bill_payment, container, false);

        etAcNo = view.findViewById(R.id.ac_no);
        tvAmount = view.findViewById(R.id.amount);
        tvProvider = view.findViewById(R.id.providers);
        btnProceed = view.findViewById(R.id.proceed);
        btnPayNow = view.findViewById(R.id.pay_now);

        providerNames = new ArrayList<>();
        // Created fresh with every view, over an empty list, so after the view is rebuilt the next
        // operator tap fetches the list again.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, providerNames);

        tvProvider.setOnClickListener(this);
        btnProceed.setOnClickListener(this);
        btnPayNow.setOnClickListener(this);

        // Starting state: proceed shown, amount and pay-now hidden.
        showBtnProceed();

        return view;
    }

    /**
     * Shows a loader, requests gas providers with the access key, and on success replaces both the
     * provider records and the adapter's names before opening the dialog; other response codes
     * only show a message or log out.
     */
    private void getProviders(){

        ProgressDialogLoader.progressDialog_show(getContext(), "Loading Operators");

        RequestInterface requestInterface = RetrofitClient.getRetrofitInstance().create(RequestInterface.class);
        Call<SRProviders> call = requestInterface.getGasProviders(SharedPrefManager.getInstance(getContext()).getUser().getAccess_key());

        call.enqueue(new Callback<SRProviders>() {
            @Override
            public void onResponse(Call<SRProviders> call, Response<SRProviders> response) {
                // Dismissed before the attachment check so the loader never stays up after the
                // fragment has gone.
                ProgressDialogLoader.progressDialog_dismiss();
                // The reply can arrive after the fragment is detached, when getContext() would be
                // null, so nothing else runs.
                if (getActivity() == null) return;

                if(response.body() != null){
                    if (response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)) {
                        providers = new ArrayList<>(Arrays.asList(response.body().getProviders()));

                        // Cleared first so a repeated fetch does not duplicate names.
                        adapter.clear();
                        for(Provider provider: providers){
                            adapter.add(provider.getProviderName());
                        }
                        adapter.notifyDataSetChanged();
                        showProviderListDialog();

                    }
                    else if(response.body().getRespCode().equals(Constants.LOGOUT)){
                        logout();
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<SRProviders> call, Throwable t) {
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;

                // The connection check only picks which message is shown.
                if(!InternetConnection.checkConnection(getContext()))
                    Toast.makeText(getContext(), Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On success opens Login and finishes the host activity, so Back cannot return to this screen;
     * on failure the user stays here with a message. The loader is dismissed in both branches.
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reload_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            // Clears the entered values and selection but keeps the fetched list, so the next
            // operator tap reopens the dialog without a request.
            case R.id.reload:
                CloseKeyboard.closeKeyboard(getActivity());
                reset();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showProviderListDialog(){

        // The adapter is shared by every dialog, so any filter left from the last search is
        // cleared first; otherwise the list would reopen filtered while the search box is empty.
        adapter.getFilter().filter(null);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a root because the dialog supplies the parent.
        View view = inflater.inflate(R.layout.prompt_dialog_select_operator, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final AlertDialog alertDialog = builder.create();
        alertDialog.setView(view);
        alertDialog.setTitle("Select Operator");

        EditText etSearch = view.findViewById(R.id.search);
        ListView lvProviders = view.findViewById(R.id.list);
        TextView emptyView = view.findViewById(R.id.emptyView);

        etSearch.setHint("Search Operator");
        lvProviders.setAdapter(adapter);
        // Shown when the filter matches no names.
        lvProviders.setEmptyView(emptyView);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty search becomes filter(null), which restores every name.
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

        lvProviders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions refer to the filtered list, so the name at that position is looked up
                // in the full records to find its id. For example, if the filter leaves only "B",
                // position 0 gives "B" and providerId becomes that record's id. There is no break,
                // so if names repeat the last match wins, and if none matches providerId keeps its
                // old value.
                for(Provider provider: providers){
                    if(provider.getProviderName().equals(adapter.getItem(position))) {
                        providerId = provider.getProviderId();
                    }
                }
                tvProvider.setText(adapter.getItem(position));
                // Removes any error marker set on the field earlier.
                tvProvider.setError(null);

                alertDialog.dismiss();
            }
        });

        alertDialog.setCancelable(true);
        alertDialog.show();
        // Sized after show() so the dialog fills the screen in both directions.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.providers:
                CloseKeyboard.closeKeyboard(getActivity());
                // An empty adapter means no list has been loaded, or the server sent none, so it
                // is fetched. Once names are present, the cached list opens directly.
                if(adapter.getCount() == 0){
                    getProviders();
                }
                else{
                    showProviderListDialog();
                }
                break;

            case R.id.proceed:
                CloseKeyboard.closeKeyboard(getActivity());
                validateCredentials();
                break;
        }
    }

    /**
     * Checks in order, operator first and then account number; the first check that fails shows a
     * message and moves focus to that field.
     */
    private void validateCredentials() {
        String provider = tvProvider.getText().toString();
        String ac = etAcNo.getText().toString();

        // Both the text and the id are tested; the dialog sets them together and reset() clears
        // them together.
        if(provider.isEmpty() || providerId == null){
            Toast.makeText(getContext(), "Please select an operator!", Toast.LENGTH_SHORT).show();
            tvProvider.requestFocus();
        }
        else if(ac.isEmpty()){
            Toast.makeText(getContext(), "Please enter your account number!", Toast.LENGTH_SHORT).show();
            etAcNo.requestFocus();
        }
    }

    /**
     * Returns the form to its starting state: selection, account number and amount cleared,
     * proceed stage shown.
     */
    private void reset(){

        providerId = null;

        tvProvider.setText(null);
        etAcNo.setText(null);
        tvAmount.setText(null);
        showBtnProceed();
    }

    /**
     * Proceed stage: only the proceed button is visible.
     */
    private void showBtnProceed(){
        btnPayNow.setVisibility(View.GONE);
        tvAmount.setVisibility(View.GONE);
        btnProceed.setVisibility(View.VISIBLE);
    }

    /**
     * Pay stage, the reverse of showBtnProceed: amount and pay-now visible, proceed hidden.
     */
    private void showBtnPayNow(){
        btnProceed.setVisibility(View.GONE);
        tvAmount.setVisibility(View.VISIBLE);
        btnPayNow.setVisibility(View.VISIBLE);
    }
}
