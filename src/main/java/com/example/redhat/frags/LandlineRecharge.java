/*
 * Lets the user pick a landline operator and enter a phone number and amount, loading the operator
 * list from the server with Retrofit. The first tap on the operator field fetches the list into a
 * shared adapter and opens a searchable dialog; later taps reuse the cached list. Picking a name
 * in the dialog stores the matching provider id in providerId, which the form check on the
 * recharge button needs. A LOGOUT response code clears the saved session and sends the user to the
 * Login screen. The reload menu item clears the form fields and the chosen operator.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LandlineRecharge extends Fragment implements View.OnClickListener {
    private TextView tvProvider;
    private Button btnRechargeNow;
    private EditText etPhone, etAmount;
    /**
     * Full provider objects from the last successful load; the adapter holds only their names, so
     * an id is found by matching the name back against this list.
     */
    private ArrayList<Provider> providers;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> providerNames;
    /**
     * Stays null until an operator is picked in the dialog; reset() sets it back to null, and the
     * form check treats null as no operator chosen.
     */
    private String providerId = null;

    public static LandlineRecharge newInstance() {
        LandlineRecharge recharge = new LandlineRecharge();
        // An empty Bundle is attached so getArguments() is non-null for this fragment.
        recharge.setArguments(new Bundle());
        return recharge;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the reload item does not appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title view belongs to the host activity's layout, so the host must contain
        // R.id.title or this line fails.
        TextView tvTitle = getActivity().findViewById(R.id.title);
        tvTitle.setText("Landline Recharge");
        View v = inflater.inflate(R.layout.landline_recharge, container, false);
        etPhone = v.findViewById(R.id.phone_no);
        etAmount = v.findViewById(R.id.amount);
        btnRechargeNow = v.findViewById(R.id.recharge);
        tvProvider = v.findViewById(R.id.providers);
        providerNames = new ArrayList<>();
        // Starts empty; it is filled only when the operator field is first tapped, and it keeps
        // its contents for the life of this view.
        adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, providerNames);
        tvProvider.setOnClickListener(this);
        btnRechargeNow.setOnClickListener(this);
        return v;
    }

    /**
     * Fetches landline operators with the saved user's access key; on success it refills the
     * adapter and opens the picker at once, so one tap both loads and shows the list.
     */
    private void getProviders() {
        ProgressDialogLoader.progressDialog_show(getContext(), "Loading Operators");
        RequestInterface requestInterface = RetrofitClient.getRetrofitInstance().create(RequestInterface.class);
        Call<SRProviders> call = requestInterface.getLandlineProviders(SharedPrefManager.getInstance(getContext()).
                getUser().getAccess_key());
        call.enqueue(new Callback<SRProviders>() {
            @Override
            public void onResponse(Call<SRProviders> call, Response<SRProviders> response) {
                // The dialog is dismissed before the detached-fragment check so it never stays on
                // screen after the fragment is gone.
                ProgressDialogLoader.progressDialog_dismiss();
                // If the fragment is no longer attached there is no context for adapters or
                // toasts, so the result is dropped.
                if (getActivity() == null) return;
                if (response.body() != null) {
                    if (response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)) {
                        providers = new ArrayList<>(Arrays.asList(response.body().getProviders()));
                        // The names are cleared and re-added in server order, so a repeated load
                        // does not append duplicates.
                        adapter.clear();
                        for (Provider p : providers) {
                            adapter.add(p.getProviderName());
                        }
                        adapter.notifyDataSetChanged();
                        showProviderListDialog();
                    } else if (response.body().getRespCode().equals(Constants.LOGOUT)) {
                        logout();
                        Toast.makeText(getContext(), response.body().getRespMsg(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), response.body().getRespMsg(),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), Constants.SERVER_ERROR,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SRProviders> call, Throwable t) {
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;
                // A failed call is reported as a network error when there is no connection,
                // otherwise as a server error.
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

    /**
     * The progress dialog is dismissed on both paths; on success, just before the Login screen
     * replaces this activity.
     */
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

    /**
     * Builds a new dialog each time, over the shared adapter, with a search box that filters the
     * names as the user types.
     */
    private void showProviderListDialog() {
        // Clears any filter left by an earlier search so the dialog opens with every operator.
        adapter.getFilter().filter(null);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.prompt_dialog_select_operator,
                null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setView(v);
        alertDialog.setTitle("Select Operator");
        final EditText searchView = v.findViewById(R.id.search);
        ListView listView = v.findViewById(R.id.list);
        TextView tvEmptyView = v.findViewById(R.id.emptyView);
        searchView.setHint("Search Operator");
        listView.setAdapter(adapter);
        // Shown instead of the list when the filter matches no names.
        listView.setEmptyView(tvEmptyView);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty search box resets the filter to the full list rather than filtering by
                // an empty string.
                if (!charSequence.toString().isEmpty()) {
                    adapter.getFilter().filter(charSequence.toString());
                } else {
                    adapter.getFilter().filter(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItem(i) reads the filtered list, so the position cannot index providers
                // directly; the name is matched instead, and with no break the last provider with
                // a duplicate name supplies the id.
                for (Provider p : providers) {
                    if (p.getProviderName().equals(adapter.getItem(i))) {
                        providerId = p.getProviderId();
                    }
                }
                tvProvider.setText(adapter.getItem(i));
                // Clears an error mark on the field now that an operator is chosen.
                tvProvider.setError(null);
                alertDialog.dismiss();
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.show();

        //this code will lock the height and width of prompt dialog
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reload_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reload only clears the form; the loaded operator list stays cached in the adapter.
        if (item.getItemId() == R.id.reload) {
            CloseKeyboard.closeKeyboard(getActivity());
            reset();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the operator, then the phone, then the amount, and stops at the first empty one, so
     * at most one toast is shown and focus moves to that field.
     */
    private void validateCredentials() {
        String str_provider = tvProvider.getText().toString();
        String str_phone = etPhone.getText().toString();
        String str_amount = etAmount.getText().toString();
        // An operator counts as chosen only when both the label text and providerId are set.
        if (str_provider.isEmpty() || providerId == null) {
            Toast.makeText(getContext(), "Please select an operator!",
                    Toast.LENGTH_SHORT).show();
            tvProvider.requestFocus();
        } else if (str_phone.isEmpty()) {
            Toast.makeText(getContext(), "Please enter your phone number!",
                    Toast.LENGTH_SHORT).show();
            etPhone.requestFocus();
        } else if (str_amount.isEmpty()) {
            Toast.makeText(getContext(), "Please enter an amount!",
                    Toast.LENGTH_SHORT).show();
            etAmount.requestFocus();
        }
    }

    /**
     * status picks the success or failure icon; the reason line appears only on failure, as
     * "Reason: " plus reason.
     */
    private void showResponseDialog(boolean status, String msg, String reason) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.prompt_dialog_report,
                null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setView(v);
        CircleImageView mSuccess = v.findViewById(R.id.success);
        CircleImageView mFailure = v.findViewById(R.id.failure);
        TextView tvResponse = v.findViewById(R.id.response);
        TextView tvReason = v.findViewById(R.id.reason);
        Button btnOk = v.findViewById(R.id.ok);

        if (status) {
            mFailure.setVisibility(View.GONE);
            mSuccess.setVisibility(View.VISIBLE);
            mSuccess.startAnimation(animation);
            tvResponse.setText(msg);
        } else {
            mSuccess.setVisibility(View.GONE);
            mFailure.setVisibility(View.VISIBLE);
            mFailure.startAnimation(animation);
            tvResponse.setText(msg);
            tvReason.setVisibility(View.VISIBLE);
            tvReason.setText("Reason: " + reason);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // Not cancelable, so only the OK button closes it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void reset() {
        // providerId is cleared along with the label so the form check asks for an operator again.
        providerId = null;
        tvProvider.setText(null);
        etPhone.setText(null);
        etAmount.setText(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.providers:
                CloseKeyboard.closeKeyboard(getActivity());
                // A count of zero means no list has loaded yet, or the last load failed, so it is
                // fetched; a successful fetch opens the dialog itself.
                if (adapter.getCount() != 0) {
                    showProviderListDialog();
                } else {
                    getProviders();
                }
                break;
            case R.id.recharge:
                CloseKeyboard.closeKeyboard(getActivity());
                validateCredentials();
                break;
        }
    }
}
