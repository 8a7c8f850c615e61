/*
 * Lets the user pick a postpaid mobile operator and enter a number, with a reload menu that clears
 * the form. Tapping the operator field fetches the operator list over Retrofit only while the
 * shared adapter is empty, then shows it in a searchable dialog. The `providers` list, the name
 * `adapter` and `providerId` are shared between the fetch callback, the dialog and validation. A
 * picked name is matched back to its `Provider` to set `providerId`, which validation requires. A
 * logout response code clears the stored session and opens `Login`.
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

public class PostpaidRecharge extends Fragment implements View.OnClickListener{

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment;
     * `newInstance` is the intended entry point.
     */
    public PostpaidRecharge(){}

    private EditText etMobile;
    private TextView tvAmount, tvProvider;
    private Button btnProceed, btnPayNow;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> providerNames;
    /**
     * Stays null until an operator is picked from the dialog, and `reset` sets it back to null, so
     * validation can tell a real selection from typed or stale text.
     */
    private String providerId = null;
    private ArrayList<Provider> providers;

    /**
     * Attaches an empty arguments Bundle, so `getArguments()` is non-null for this fragment.
     */
    public static PostpaidRecharge newInstance(){
        PostpaidRecharge instance = new PostpaidRecharge();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, `onCreateOptionsMenu` is never called and the reload item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ((TextView)getActivity().findViewById(R.id.title)).setText("Postpaid Recharge");
        View view = inflater.inflate(R.layout.postpaid_recharge, container, false);

        etMobile = view.findViewById(R.id.mobile_no);
        tvAmount = view.findViewById(R.id.amount);
        tvProvider = view.findViewById(R.id.providers);
        btnProceed = view.findViewById(R.id.proceed);
        etMobile = view.findViewById(R.id.phone_no);
        btnPayNow = view.findViewById(R.id.pay_now);

        providerNames = new ArrayList<>();
        // The adapter is backed by `providerNames`, and `getProviders` refills it through the
        // adapter. It is reused by every dialog, so fetched names act as a cache for the
        // fragment's lifetime.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, providerNames);

        tvProvider.setOnClickListener(this);
        btnProceed.setOnClickListener(this);
        btnPayNow.setOnClickListener(this);

        return view;
    }

    private void getProviders(){
        ProgressDialogLoader.progressDialog_show(getContext(), "Loading Operators");
        RequestInterface requestInterface = RetrofitClient.getRetrofitInstance().create(RequestInterface.class);
        // The stored user's access key is sent with the request, so a logged-in user must exist in
        // `SharedPrefManager` before this runs.
        requestInterface.getPostpaidMobileProviders(SharedPrefManager.getInstance(getContext()).getUser().getAccess_key()).enqueue(new Callback<SRProviders>() {
            @Override
            public void onResponse(Call<SRProviders> call, Response<SRProviders> response) {
                ProgressDialogLoader.progressDialog_dismiss();
                // The reply can arrive after the fragment is detached. The progress dialog is
                // dismissed first so it never stays up, and UI work is skipped when there is no
                // activity.
                if (getActivity() == null) return;
                if(response.body() != null){
                    if(response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)){
                        // Names are copied into the adapter in server order; `providers` keeps the
                        // full objects so a chosen name can later be mapped to its id.
                        providers = new ArrayList<Provider>(Arrays.asList(response.body().getProviders()));
                        adapter.clear();
                        for(Provider p : providers){
                            adapter.add(p.getProviderName());
                        }
                        adapter.notifyDataSetChanged();
                        showProviderListDialog();
                    }
                    else if(response.body().getRespCode().equals(Constants.LOGOUT)) {
                        logout();
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<SRProviders> call, Throwable t) {
                // Uses the device's connection state to choose between a network message and a
                // server message.
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;
                if (!InternetConnection.checkConnection(getContext()))
                    Toast.makeText(getContext(), Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void logout(){
        ProgressDialogLoader.progressDialog_show(getContext(), "Logging Out");
        // The progress dialog is dismissed on both branches; on success `finish()` removes this
        // screen so Back does not return to it after logout.
        if (SharedPrefManager.getInstance(getContext()).logout()) {
            ProgressDialogLoader.progressDialog_dismiss();
            startActivity(new Intent(getActivity(), Login.class));
            getActivity().finish();
        } else {
            ProgressDialogLoader.progressDialog_dismiss();
            Toast.makeText(getContext(), "Error logging out, plz try again!", Toast.LENGTH_SHORT).show();
        }
    }

    private void showProviderListDialog(){
        // Clears any search left from an earlier dialog, because the shared adapter keeps its last
        // filter. Filtering runs asynchronously, so the full list appears shortly after.
        adapter.getFilter().filter(null);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.prompt_dialog_select_operator, null);
        final AlertDialog providerListDialog = new AlertDialog.Builder(getContext()).create();
        providerListDialog.setView(dialogView);
        providerListDialog.setTitle("Select Operator");
        EditText searchField = dialogView.findViewById(R.id.search);
        ListView list = dialogView.findViewById(R.id.list);
        TextView emptyView = dialogView.findViewById(R.id.emptyView);
        searchField.setHint("Search Operator");
        list.setAdapter(adapter);
        list.setEmptyView(emptyView);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty query filters with null, which restores every name instead of matching
                // against an empty prefix.
                if(!s.toString().isEmpty())
                    adapter.getFilter().filter(s.toString());
                else
                    adapter.getFilter().filter(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // `adapter.getItem(position)` reads the filtered list, so the tapped row maps to
                // the right name. Matching is by name: with duplicate names the last match wins,
                // and with no match `providerId` keeps its previous value.
                for(Provider p : providers){
                    if(p.getProviderName().equals(adapter.getItem(position)))
                        providerId = p.getProviderId();
                }
                tvProvider.setText(adapter.getItem(position));
                tvProvider.setError(null);
                providerListDialog.dismiss();
            }
        });

        providerListDialog.setCancelable(true);
        providerListDialog.show();
        // Sized after `show()` so the full-screen layout overrides the size the window gets when
        // it is shown.
        providerListDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reload_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.reload) {
            CloseKeyboard.closeKeyboard(getActivity());
            reset();
        }
        // Returns the superclass result even when the reload item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the selection and inputs and returns to the Proceed stage. The fetched operator list
     * is kept, so the next tap opens the dialog without a new request.
     */
    private void reset(){
        providerId = null;
        tvProvider.setText(null);
        etMobile.setText(null);
        tvAmount.setText(null);
        showBtnProceed();
        tvProvider.requestFocus();
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.providers:
                CloseKeyboard.closeKeyboard(getActivity());
                // `getCount` reflects the adapter's current filtered contents. An empty result
                // triggers a fetch, for example after an earlier fetch returned no operators.
                if(adapter.getCount() != 0)
                    showProviderListDialog();
                else
                    getProviders();
                break;
            case R.id.proceed:
                CloseKeyboard.closeKeyboard(getActivity());
                validateCredentials();
                break;
            default:break;
        }
    }

    /**
     * Checks the operator first, then the number, and moves focus to the first field that fails.
     * Text alone is not enough, since `providerId` must also have been set by a dialog pick.
     */
    private void validateCredentials(){
        String provider = tvProvider.getText().toString();
        String mobileNo = etMobile.getText().toString();

        if(provider.isEmpty() || providerId == null){
            Toast.makeText(getContext(), "Please select an operator!", Toast.LENGTH_SHORT).show();
            tvProvider.requestFocus();
            return;
        }
        if(mobileNo.isEmpty()){
            Toast.makeText(getContext(), "Please enter your mobile number!", Toast.LENGTH_SHORT).show();
            etMobile.requestFocus();
            return;
        }
    }

    /**
     * The form has two stages: this one hides the amount and Pay Now and shows Proceed, while
     * `showBtnPayNow` does the reverse.
     */
    private void showBtnProceed(){
        btnPayNow.setVisibility(View.GONE);
        tvAmount.setVisibility(View.GONE);
        btnProceed.setVisibility(View.VISIBLE);
    }
    private void showBtnPayNow(){
        btnProceed.setVisibility(View.GONE);
        tvAmount.setVisibility(View.VISIBLE);
        btnPayNow.setVisibility(View.VISIBLE);
    }
}
