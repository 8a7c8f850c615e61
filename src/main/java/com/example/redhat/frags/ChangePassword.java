/*
 * Lets the signed-in user change their password. A button tap closes the keyboard and runs
 * validateCredentials, which checks the three fields in order and passes them to updatePassword
 * only when all checks pass. updatePassword sends the old, new and confirmation passwords with the
 * stored user's access key through Retrofit. The reply callback branches on the response code:
 * success clears the form, the LOGOUT code clears the session and opens Login, and any other code
 * shows the server's message. The field references are set in onCreateView, and both the callbacks
 * and the reload menu item use them afterwards.
 */
package com.example.redhat.frags;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.redhat.R;
import com.example.redhat.activities.Login;
import com.example.redhat.constants.Constants;
import com.example.redhat.retrofit.RequestInterface;
import com.example.redhat.retrofit.RetrofitClient;
import com.example.redhat.retrofit.SRLogin;
import com.example.redhat.utils.CloseKeyboard;
import com.example.redhat.utils.InternetConnection;
import com.example.redhat.utils.ProgressDialogLoader;
import com.example.redhat.utils.SharedPrefManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePassword extends Fragment {

    /**
     * Old, new and confirm-new password inputs; they stay null until onCreateView runs, so
     * validateCredentials and reset depend on the view having been created.
     */
    private EditText etOP, etNP, etCNP;
    private Button changePassword;

    public ChangePassword() {
        // Required empty public constructor
    }

    /**
     * The bundle is empty, but setting it still means getArguments() returns non-null for
     * instances built here.
     */
    public static ChangePassword newInstance() {
        ChangePassword fragment = new ChangePassword();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so the reload item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ((TextView)getActivity().findViewById(R.id.title)).setText("Change Password");
        // Passing the container supplies layout params, and false leaves attaching the view to the
        // fragment manager.
        View view = inflater.inflate(R.layout.change_password, container, false);
        etOP = view.findViewById(R.id.o_psswrd);
        etNP = view.findViewById(R.id.n_psswrd);
        etCNP = view.findViewById(R.id.c_n_psswrd);
        changePassword = view.findViewById(R.id.change_password);
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so it closes whether the checks pass
                // or stop early.
                CloseKeyboard.closeKeyboard(getActivity());
                validateCredentials();
            }
        });
        return view;
    }

    /**
     * Each check that fails shows a toast, moves focus to the offending field and returns without
     * a network call. Inputs are not trimmed, so a single space counts as non-empty. For example,
     * old "a", new "b" and confirm "c" pass the three emptiness checks, then fail the
     * case-sensitive equality check, and focus lands on the confirm field.
     */
    private void validateCredentials() {
        String loginPassword = etOP.getText().toString();
        String newPassword = etNP.getText().toString();
        String confirmNewPassword = etCNP.getText().toString();

        if (loginPassword.isEmpty()) {
            Toast.makeText(getContext(), "Please enter the Old Password!", Toast.LENGTH_SHORT).show();
            etOP.requestFocus();
            return;
        }

        if (newPassword.isEmpty()) {
            Toast.makeText(getContext(), "Please enter the New Password!", Toast.LENGTH_SHORT).show();
            etNP.requestFocus();
            return;
        }

        if (confirmNewPassword.isEmpty()) {
            Toast.makeText(getContext(), "Please confirm the New Password!", Toast.LENGTH_SHORT).show();
            etCNP.requestFocus();
            return;
        }

        if (!newPassword.equals(confirmNewPassword)) {
            Toast.makeText(getContext(), "New Password and Confirm New Password must be same!",
                    Toast.LENGTH_SHORT).show();
            etCNP.requestFocus();
            return;
        }

        // Reached only when all three fields are non-empty and new equals confirm.
        updatePassword(loginPassword, newPassword, confirmNewPassword);
    }

    /**
     * Both callbacks dismiss the progress dialog before anything else. confirmNewPassword is sent
     * even though it already equals newPassword.
     */
    private void updatePassword(String oldPassword, String newPassword, String confirmNewPassword) {
        // The dialog is shown before the call is enqueued, so it covers the whole round trip.
        ProgressDialogLoader.progressDialog_show(getContext(), "Updating Password");

        RequestInterface requestInterface = RetrofitClient.getRetrofitInstance().create(RequestInterface.class);
        // The stored session's access key goes first, ahead of the three password values.
        Call<SRLogin> call = requestInterface.updatePassword(SharedPrefManager.getInstance(getContext()).getUser().getAccess_key(),
                oldPassword, newPassword, confirmNewPassword);
        // enqueue runs the request asynchronously, so the fragment may already be detached when a
        // callback runs.
        call.enqueue(new Callback<SRLogin>() {
            @Override
            public void onResponse(Call<SRLogin> call, Response<SRLogin> response) {
                ProgressDialogLoader.progressDialog_dismiss();
                // A null activity means the fragment is no longer attached; returning here avoids
                // toasts with a null context and touching dead views.
                if (getActivity() == null) return;
                // Retrofit gives a null body for unsuccessful HTTP responses, and those fall
                // through to the generic server error.
                if (response.body() != null) {
                    if (response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)) {
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                        // The form is cleared only on success, so a rejected attempt keeps the
                        // input for a retry.
                        reset();
                    } else if (response.body().getRespCode().equals(Constants.LOGOUT)) {
                        // The LOGOUT code clears the stored session through logout(), which may
                        // also leave this screen.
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
            public void onFailure(Call<SRLogin> call, Throwable t) {
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;
                // A failed call is reported as a network error when there is no connection, and
                // otherwise as a server error.
                if (!InternetConnection.checkConnection(getContext())) {
                    Toast.makeText(getContext(), Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the reload item to the host's menu.
        inflater.inflate(R.menu.reload_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The reload item hides the keyboard and clears the form, and the super result is still
        // returned.
        if (id == R.id.reload) {
            CloseKeyboard.closeKeyboard(getActivity());
            reset();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Setting null text empties each field, and focus returns to the old-password field for a
     * fresh entry.
     */
    private void reset() {
        etOP.setText(null);
        etNP.setText(null);
        etCNP.setText(null);
        etOP.requestFocus();
    }

    /**
     * The dialog is dismissed either way; Login opens only when logout() reports success.
     * Finishing the host activity after starting Login stops back navigation from returning here.
     */
    private void logout() {
        // logout() on the preferences manager is called synchronously, so the dialog is shown and
        // dismissed within this one call.
        ProgressDialogLoader.progressDialog_show(getContext(), "Logging Out");
        if (SharedPrefManager.getInstance(getContext()).logout()) {
            ProgressDialogLoader.progressDialog_dismiss();
            startActivity(new Intent(getActivity(), Login.class));
            getActivity().finish();
        } else {
            ProgressDialogLoader.progressDialog_dismiss();
            Toast.makeText(getContext(), "Error logging out, plz try again!", Toast.LENGTH_SHORT).show();
        }
    }

}
