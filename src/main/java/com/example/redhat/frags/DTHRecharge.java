/*
 * Lets the user pick a DTH operator, enter an account number and amount, confirm, pass an MPIN
 * check in a separate activity, and then submit the recharge to the server through Retrofit. The
 * operator list is fetched by getProviders on the first tap, kept in the adapter and the providers
 * list, and reopened from there on later taps. The chosen operator's id and image are held in
 * fields read by the picker dialog, the confirmation dialog and rechargeDTH. Control runs onClick,
 * validateCredentials, showConfirmationDialog, the MPIN activity, onActivityResult, rechargeDTH
 * and showResponseDialog, and a LOGOUT response code from either request ends the session and
 * opens Login.
 */
package com.example.redhat.frags;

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

public class DTHRecharge extends Fragment implements View.OnClickListener{

    /**
     * Both inputs are read once in validateCredentials for the confirmation dialog and read again
     * in rechargeDTH, so their values are not carried through the MPIN activity.
     */
    private EditText etDthAcNo, etAmount;
    private Button btnRecharge;
    private TextView tvProvider;
    /**
     * providerNames backs the adapter shown in the picker, while providers keeps the full Provider
     * objects so that a picked name can be matched back to its id and image.
     */
    private ArrayList<String> providerNames;
    private ArrayList<Provider> providers;
    private ArrayAdapter<String> adapter;
    /**
     * A null providerId means no operator has been chosen, and validateCredentials blocks the
     * recharge until it is set. A null providerImg makes the confirmation dialog fall back to a
     * bundled drawable.
     */
    private String providerId = null;
    private String providerImg = null;

    /**
     * Request code for the MPIN activity, checked in onActivityResult so that only that screen's
     * result can start a recharge.
     */
    private static final int VALIDATE_MPIN = 123;


    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public DTHRecharge(){}

    /**
     * Attaches an empty argument Bundle; the fragment reads no arguments.
     */
    public static DTHRecharge newInstance() {

        Bundle args = new Bundle();
        DTHRecharge fragment = new DTHRecharge();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the reload item appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ((TextView)getActivity().findViewById(R.id.title)).setText("DTH Recharge");

        View mView = inflater.inflate(R.layout.dth_recharge, container, false);

        etDthAcNo = mView.findViewById(R.id.dth_ac_no);
        etAmount = mView.findViewById(R.id.amount);
        btnRecharge = mView.findViewById(R.id.recharge);
        tvProvider = mView.findViewById(R.id.providers);

        // The list and adapter start empty each time the view is built; operators are only fetched
        // when the operator field is first tapped.
        providerNames = new ArrayList<>();
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, providerNames);

        // Both clicks go to onClick, which switches on the view id.
        tvProvider.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);

        return mView;
    }

    /**
     * Shows a loader, sends the stored access key, and on a success code rebuilds the adapter from
     * the returned array and opens the picker at once, so the first tap both loads and shows the
     * list.
     */
    private void getProviders(){
        ProgressDialogLoader.progressDialog_show(getContext(), "Loading Operators");
        RequestInterface api = RetrofitClient.getRetrofitInstance().create(RequestInterface.class);
        Call<SRProviders> call = api.getDTHProviders(SharedPrefManager.getInstance(getContext()).getUser().getAccess_key());

        call.enqueue(new Callback<SRProviders>() {
            @Override
            public void onResponse(Call<SRProviders> call, Response<SRProviders> response) {
                ProgressDialogLoader.progressDialog_dismiss();
                // The loader is dismissed before this check so it does not stay up if the fragment
                // has been detached; the early return avoids using a null context.
                if (getActivity() == null) return;
                if (response.body() != null){
                    if(response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)){
                        // The old list is replaced as a whole and the adapter is cleared before it
                        // is refilled, so names and Provider objects come from the same response.
                        providers = new ArrayList<>(Arrays.asList(response.body().getProviders()));
                        adapter.clear();
                        for(Provider provider : providers)
                            adapter.add(provider.getProviderName());

                        adapter.notifyDataSetChanged();
                        showProviderListDialog();
                    }
                    else if(response.body().getRespCode().equals(Constants.LOGOUT)){
                        // A LOGOUT code means the server rejected the session, so local login data
                        // is cleared and Login is shown.
                        logout();
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                }else
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<SRProviders> call, Throwable t) {
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;

                // Only tells a missing connection apart from every other failure; both cases show
                // a toast and nothing else.
                if(!InternetConnection.checkConnection(getContext()))
                    Toast.makeText(getContext(), Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On a successful local logout, starts Login and finishes the host activity so that Back
     * cannot return to this screen; if clearing fails the user stays here and is told to retry.
     */
    private void logout(){
        ProgressDialogLoader.progressDialog_show(getContext(), "Logging Out");
        if(SharedPrefManager.getInstance(getContext()).logout()){
            ProgressDialogLoader.progressDialog_dismiss();
            startActivity(new Intent(getActivity(), Login.class));
            getActivity().finish();
        }else {
            ProgressDialogLoader.progressDialog_dismiss();
            Toast.makeText(getContext(), "Error logging out, plz try again!", Toast.LENGTH_SHORT).show();
        }
    }

    private void showProviderListDialog(){

        //Resetting filter to unfiltered data
        adapter.getFilter().filter(null);

        // Inflated with a null parent because the AlertDialog provides the container.
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.prompt_dialog_select_operator, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setView(mView);
        alertDialog.setTitle("Select Operator");

        EditText searchView = mView.findViewById(R.id.search);
        ListView listView = mView.findViewById(R.id.list);
        TextView emptyView = mView.findViewById(R.id.emptyView);

        searchView.setHint("Search Operator");

        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke refilters the shared adapter; ArrayAdapter's filter matches,
                // without regard to case, items where the whole name or any word in it starts with
                // the typed text, so typing "di" matches "Alpha Digital".
                if(!charSequence.toString().isEmpty()){
                    adapter.getFilter().filter(charSequence.toString());
                }else
                    //Setting to unfiltered data if search field is empty
                    adapter.getFilter().filter(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes the filtered list, not providers, so the provider is found by
                // comparing names with adapter.getItem(i). If two providers share a name, the last
                // one in the list sets the id and image.
                for(Provider provider : providers){
                    if(provider.getProviderName().equals(adapter.getItem(i))){
                        providerId = provider.getProviderId();
                        providerImg = provider.getImg();
                    }
                }

                // Clearing the error removes any error marker left on the field before an operator
                // was chosen.
                tvProvider.setText(adapter.getItem(i));
                tvProvider.setError(null);
                alertDialog.dismiss();
            }
        });

        alertDialog.setCancelable(true);
        alertDialog.show();
        // Makes the picker fill the screen once it is shown.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.providers:
                CloseKeyboard.closeKeyboard(getActivity());
                // A count of zero is taken to mean the list is not loaded yet, so a request is
                // sent; otherwise the picker reopens from the stored list with no network call.
                if(adapter.getCount() != 0)
                    showProviderListDialog();
                else
                    getProviders();
                break;
            case R.id.recharge:
                CloseKeyboard.closeKeyboard(getActivity());
                // The keyboard is closed first so it does not cover the toast or the dialog that
                // may follow.
                validateCredentials();
                break;
        }
    }

    /**
     * Checks the operator, then the account number, then the amount, and stops at the first one
     * that fails with a toast and focus on that field. Only emptiness is checked here, so an
     * amount such as "0" still reaches the confirmation dialog.
     */
    private void validateCredentials() {
        String providerName = tvProvider.getText().toString();
        String accNo = etDthAcNo.getText().toString();
        String amount = etAmount.getText().toString();

        // Both the shown name and the stored id must be set, since the id is what rechargeDTH
        // sends.
        if(providerName.isEmpty() || providerId == null){
            Toast.makeText(getContext(), "Please select an operator!", Toast.LENGTH_SHORT).show();
            tvProvider.requestFocus();
        }else if(accNo.isEmpty()){
            Toast.makeText(getContext(), "Please enter your DTH account number!", Toast.LENGTH_SHORT).show();
            etDthAcNo.requestFocus();
        }else if(amount.isEmpty()){
            Toast.makeText(getContext(), "Please enter an amount!", Toast.LENGTH_SHORT).show();
            etAmount.requestFocus();
        }else
            showConfirmationDialog(providerName, accNo, amount);
    }

    /**
     * Shows the operator, account and amount for a final check; confirming opens the MPIN screen
     * and cancelling only closes the dialog, leaving the form as it is.
     */
    private void showConfirmationDialog(String providerName, String accNo, String amount){
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.prompt_dialog_confirm_payment, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setView(mView);

        CircleImageView providerIconIv = mView.findViewById(R.id.provider_icon);
        TextView titleTv = mView.findViewById(R.id.title);
        TextView providerNameTv = mView.findViewById(R.id.provider_name);
        TextView rechargeToTv = mView.findViewById(R.id.recharge);
        TextView amountTv = mView.findViewById(R.id.amount);
        Button okBtn = mView.findViewById(R.id.confirm);
        Button cancelBtn = mView.findViewById(R.id.cancel);

        titleTv.setText("Please Confirm");

        // With no image URL a bundled drawable is shown; otherwise Glide loads the URL into the
        // circular view, centre-cropped.
        if(providerImg == null)
            providerIconIv.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sim_gray_bigg));
        else
            Glide.with(getContext()).load(Uri.parse(providerImg)).centerCrop().into(providerIconIv);

        providerNameTv.setText(providerName);
        rechargeToTv.setText("Account No: " + accNo);
        amountTv.setText("Amount: \u20B9 " + amount);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result comes back through onActivityResult under VALIDATE_MPIN; the dialog
                // is dismissed after the launch call.
                startActivityForResult(new Intent(getActivity(), ValidateMPinForPayment.class), VALIDATE_MPIN);
                alertDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // Not cancelable, so Back or an outside touch cannot dismiss it; the user must press
        // confirm or cancel.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the MPIN screen submits the recharge; any other result does nothing
        // and the form is kept.
        if(requestCode == VALIDATE_MPIN){
            if(resultCode == Activity.RESULT_OK){
                rechargeDTH();
            }
        }
    }

    /**
     * Sends the access key, account number, selected providerId and amount, and turns the reply
     * into a response dialog or a toast.
     */
    private void rechargeDTH(){

        ProgressDialogLoader.progressDialog_show(getContext(), "Processing");

        // Captured before the request so that the success or pending message shows the submitted
        // values, even though reset clears the fields in the callback.
        final String dthAccNo = etDthAcNo.getText().toString();
        final String amount = etAmount.getText().toString();

        RequestInterface api = RetrofitClient.getRetrofitInstance().create(RequestInterface.class);
        Call<SRLogin> call = api.rechargeDTH(
                SharedPrefManager.getInstance(getContext()).getUser().getAccess_key(),
                dthAccNo,
                providerId, 
                amount);
        call.enqueue(new Callback<SRLogin>() {
            @Override
            public void onResponse(Call<SRLogin> call, Response<SRLogin> response) {
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;
                if(response.body() != null){
                    if(response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)){
                        // The success code means the server accepted the request; the separate
                        // response field then decides the dialog, and any value other than
                        // SUCCESS, ignoring case, is shown as pending.
                        if(response.body().getResponse().equalsIgnoreCase(Constants.SUCCESS))
                            showResponseDialog(Constants.SUCCESS, "Account No: " + dthAccNo + "\nAmount: \u20B9 " + amount);
                        else
                            showResponseDialog(Constants.PENDING, "Account No: " + dthAccNo + "\nAmount: \u20B9 " + amount);
                        // The form is cleared only when the request was accepted; on failure it is
                        // kept so the user can retry.
                        reset();
                    }else if(response.body().getRespCode().equalsIgnoreCase(Constants.LOGOUT)){
                        logout();
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    }else{
                        // Any other code is shown as a failure together with the server's message.
                        showResponseDialog(Constants.FAILED, response.body().getRespMsg());
                    }
                }else
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<SRLogin> call, Throwable t) {
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;

                if(!InternetConnection.checkConnection(getContext()))
                    Toast.makeText(getContext(), Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * All three icons are hidden first and then only the one matching response is shown. Any value
     * other than SUCCESS or PENDING falls into the failure branch, which also colours the OK
     * button red.
     */
    private void showResponseDialog(String response, String message) {

        // One animation instance is enough because only one icon is ever animated per dialog.
        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

        View mView = LayoutInflater.from(getContext()).inflate(R.layout.prompt_dialog_report, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setView(mView);

        CircleImageView successIconIv = mView.findViewById(R.id.success);
        CircleImageView pendingIconIv = mView.findViewById(R.id.pending);
        CircleImageView failureIconIv = mView.findViewById(R.id.failure);

        TextView responseTv = mView.findViewById(R.id.response);
        TextView reasonTv = mView.findViewById(R.id.reason);

        Button okBtn = mView.findViewById(R.id.ok);

        failureIconIv.setVisibility(View.GONE);
        pendingIconIv.setVisibility(View.GONE);
        successIconIv.setVisibility(View.GONE);

        if(response.equals(Constants.SUCCESS)){
            successIconIv.setVisibility(View.VISIBLE);
            successIconIv.startAnimation(anim);
            responseTv.setText("Transaction Successful");
            reasonTv.setText(message);
            okBtn.setBackground(getContext().getDrawable(R.drawable.btn_bck_green));
        }
        else if(response.equals(Constants.PENDING)){
            pendingIconIv.setVisibility(View.VISIBLE);
            pendingIconIv.startAnimation(anim);
            responseTv.setText("Transaction Pending!");
            reasonTv.setText(message);
            okBtn.setBackground(getContext().getDrawable(R.drawable.btn_bck_yellow));
        }
        else {
            failureIconIv.setVisibility(View.VISIBLE);
            failureIconIv.startAnimation(anim);
            responseTv.setText("Transaction Failed!");
            reasonTv.setText(message);
            okBtn.setBackground(getContext().getDrawable(R.drawable.btn_bck_red));
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // Not cancelable, so the result stays on screen until OK is pressed.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the reload item, which onOptionsItemSelected treats as a form reset.
        inflater.inflate(R.menu.reload_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reload only clears the form, and super is still called so any other handlers still see
        // the item.
        if(item.getItemId() == R.id.reload){
            CloseKeyboard.closeKeyboard(getActivity());
            reset();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the selected id and all three text fields but keeps the stored operator list, so the
     * next tap on the operator field reopens the picker without a new request.
     */
    private void reset(){
        providerId = null;
        tvProvider.setText(null);
        etDthAcNo.setText(null);
        etAmount.setText(null);
    }
}
