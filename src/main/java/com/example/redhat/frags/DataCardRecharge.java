/*
 * Fragment screen for a data card recharge that collects an operator, a data card number and an
 * amount. Operators are fetched from the server with the stored user's access key, but only while
 * the shared ArrayAdapter is empty. Once fetched, they are shown in a searchable dialog. Picking a
 * row writes its name into tvProvider and its id into providerId. A reply whose code equals
 * Constants.LOGOUT clears the session and opens Login. The recharge button checks the three inputs
 * in order, and the reload menu item clears them.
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

public class DataCardRecharge extends Fragment implements View.OnClickListener{

    private TextView tvProvider;
    private EditText etDataCardNo, etAmount;
    private Button btnRecharge;
    /**
     * Full Provider objects from the last successful fetch, kept so a name picked in the dialog
     * can be mapped back to its id.
     */
    private ArrayList<Provider> providers;
    private ArrayList<String> providerNames;
    /**
     * Stays null until a row is picked and goes back to null in reset(). validateCredentials
     * treats null as "no operator selected" even if tvProvider shows text.
     */
    private String providerId = null;
    /**
     * Shared by onClick and the dialog's list. Its count decides between reusing the cached names
     * and fetching again, and any search filter typed in the dialog narrows this same adapter.
     */
    private ArrayAdapter<String> adapter;

    public DataCardRecharge(){
    }

    /**
     * Returns an instance with an empty argument Bundle attached.
     */
    public static DataCardRecharge newInstance(){

        DataCardRecharge dcr = new DataCardRecharge();
        // additional info could be included the following way
        Bundle arguments = new Bundle();
        dcr.setArguments(arguments);
        return dcr;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without setHasOptionsMenu the reload item is never added, so reset() could not be
        // reached from the menu.
        super.onCreate(savedInstanceState);
        // used to show this fragment has a menu
        setHasOptionsMenu(true);
    }


    /**
     * Casts the host activity's R.id.title view to TextView, so the host layout must contain such
     * a view.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //set the title shown in the parent activity's header
        ((TextView) getActivity().findViewById(R.id.title)).setText("Data Card Recharge");

        final View view = inflater.inflate(R.layout.data_card_recharge, container, false);

        etDataCardNo = view.findViewById(R.id.data_card_number);
        etAmount = view.findViewById(R.id.amount);
        tvProvider = view.findViewById(R.id.providers);
        btnRecharge = view.findViewById(R.id.recharge);

        // A new, empty adapter is made with each view, so a recreated view fetches operators again
        // on the next tap.
        providerNames = new ArrayList<>();
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, providerNames);

        tvProvider.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);


        return view;
    }

    /**
     * Shows a progress dialog and enqueues the call asynchronously; both callbacks dismiss the
     * dialog before doing anything else, so it never stays on screen.
     */
    private void getProviders(){

        //show the progress dialog
        ProgressDialogLoader.progressDialog_show(getContext(), "Loading Operators");

        Call<SRProviders> call = RetrofitClient.getRetrofitInstance().create(RequestInterface.class).getDataCardProviders(SharedPrefManager.getInstance(getContext()).getUser().getAccess_key());

        call.enqueue(new Callback<SRProviders>() {
            @Override
            public void onResponse(Call<SRProviders> call, Response<SRProviders> response) {

                //dismiss the progress dialog
                ProgressDialogLoader.progressDialog_dismiss();
                // The reply can arrive after the fragment has left its activity; returning here
                // keeps the toasts and adapter updates below from running then.
                if (getActivity() == null) return;

                // Retrofit gives a null body for non-2xx responses, so these fall to the generic
                // server-error toast.
                if (response.body() != null) {

                    if (response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)) {

                        // The array is copied into a list so onItemClick can search it by name
                        // later.
                        providers = new ArrayList<>(Arrays.asList(response.body().getProviders()));

                        // Clearing first stops names from a previous fetch from piling up as
                        // duplicates.
                        adapter.clear();

                        for (Provider provider : providers) {
                            adapter.add(provider.getProviderName());
                        }

                        adapter.notifyDataSetChanged();


                        // Opens the picker straight after loading, so one tap both fetches and
                        // shows the list.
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

                // Connectivity is checked at failure time to choose between the network and server
                // messages.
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
     * Closes the host activity only when SharedPrefManager reports the logout succeeded. Otherwise
     * the user stays here with an error toast.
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
     * Builds a new dialog on every call but reuses the shared adapter, which is why the leftover
     * filter is reset first.
     */
    private void showProviderListDialog(){

        //remove any previous filters
        adapter.getFilter().filter(null);

        // Inflated with a null root because the dialog, not a parent view, holds the layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.prompt_dialog_select_operator, null);

        //init alert dialog instance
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
                // An empty query passes null, which restores the full list; for example, deleting
                // "ab" back to "" shows every operator again.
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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                //We find the provider id of selected provider
                for (Provider provider : providers) {
                    // position indexes the filtered list, so the name is read from the adapter and
                    // matched against the full list. If two operators share a name, the loop does
                    // not stop, so the last one's id wins.
                    if (provider.getProviderName().equals(adapter.getItem(position))) {

                        providerId = provider.getProviderId();
                    }
                }

                tvProvider.setText(adapter.getItem(position));
                // Clears any error marker shown on the operator field.
                tvProvider.setError(null);
                alertDialog.dismiss();
            }
        });

        alertDialog.setCancelable(true);
        alertDialog.show();

        // The size is applied after show() so the dialog fills the whole screen.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.providers:

                CloseKeyboard.closeKeyboard(getActivity());

                //checks if we already have data
                if (adapter.getCount() != 0){

                    // A non-empty adapter reuses the cached list without a request. An empty one,
                    // on the first tap or after a failed fetch, calls getProviders, which opens
                    // the dialog itself on success.
                    showProviderListDialog();
                }else{

                    //get provider
                    getProviders();
                }

                break;

            case R.id.recharge:

                CloseKeyboard.closeKeyboard(getActivity());
                // Runs after the keyboard is closed so the toast and focus change are not hidden
                // behind it.
                validateCredentials();

                break;
        }
    }

    /**
     * Checks the operator, then the number, then the amount, and stops at the first gap with a
     * toast and a focus change. For example, with an operator picked, an empty number and amount
     * "50", only the number message shows.
     */
    private void validateCredentials(){

        String provider = tvProvider.getText().toString();
        String dataCardNo = etDataCardNo.getText().toString();
        String amount = etAmount.getText().toString();

        // Both the label and providerId are needed, since either can be empty on its own after a
        // reset or a failed lookup.
        if (provider.isEmpty() || providerId == null){

            Toast.makeText(getContext(), "Please select an operator!", Toast.LENGTH_SHORT).show();
            tvProvider.requestFocus();
        }else if (dataCardNo.isEmpty()){

            Toast.makeText(getContext(), "Please enter your data card number!", Toast.LENGTH_SHORT).show();
            etDataCardNo.requestFocus();
        }else if (amount.isEmpty()){

            Toast.makeText(getContext(), "Please enter an amount!", Toast.LENGTH_SHORT).show();
            etAmount.requestFocus();
        }
    }

    /**
     * On success, shows the success image with a fade-in and the status. On failure, shows the
     * failure image, the status and "Reason: " plus the description. The dialog cannot be
     * cancelled, so only OK closes it.
     */
    private void showResponseDialog(boolean success, String status, String description) {

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.prompt_dialog_report, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();

        alertDialog.setView(view);

        CircleImageView success_img = view.findViewById(R.id.success);

        CircleImageView failure_img = view.findViewById(R.id.failure);

        TextView response = view.findViewById(R.id.response);
        TextView reason = view.findViewById(R.id.reason);
        Button ok = view.findViewById(R.id.ok);

        if (success) {
            failure_img.setVisibility(View.GONE);
            success_img.setVisibility(View.VISIBLE);
            success_img.startAnimation(animation);
            response.setText(status);
        } else {
            success_img.setVisibility(View.GONE);
            failure_img.setVisibility(View.VISIBLE);
            failure_img.startAnimation(animation);
            response.setText(status);
            reason.setVisibility(View.VISIBLE);
            reason.setText("Reason: " + description);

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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // add reload_icon items to bar and inflate reload menu
        inflater.inflate(R.menu.reload_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the reload item triggers a reset. The result of the superclass call is still
        // returned for every item.
        if (item.getItemId() == R.id.reload) {

            CloseKeyboard.closeKeyboard(getActivity());

            reset();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the selection and both inputs but keeps the fetched operator list, so the next tap
     * reuses it without a request.
     */
    private void reset(){

        providerId = null;
        tvProvider.setText(null);
        etDataCardNo.setText(null);
        etAmount.setText(null);
    }
}
