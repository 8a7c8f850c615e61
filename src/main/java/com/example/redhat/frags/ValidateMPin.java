/*
 * Checks an entered four-digit MPin with the server, using the stored user's access key, and on
 * success starts LoggedIn and finishes the current activity. The pin pad calls validateMPin once a
 * full pin is in; the Retrofit callback resets the pad after every reply or failure so another
 * attempt can be typed. A LOGOUT response code clears the session and goes to Login; any other
 * code shows the server's message.
 */
package com.example.redhat.frags;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.example.redhat.R;
import com.example.redhat.activities.LoggedIn;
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
import retrofit2.Retrofit;

public class ValidateMPin extends Fragment {

    private PinLockView mpinView;
    private IndicatorDots mpinDots;
    private TextView tvTitle;

    public static ValidateMPin newInstance() {
        ValidateMPin validateMPin = new ValidateMPin();
        Bundle b = new Bundle();
        validateMPin.setArguments(b);
        return validateMPin;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mpin_view, container, false);

        tvTitle = view.findViewById(R.id.title);
        tvTitle.setText("Enter Your MPin");

        mpinView = view.findViewById(R.id.pin_view);
        mpinDots = view.findViewById(R.id.indicator_dots);
        mpinView.setPinLength(4);
        mpinView.attachIndicatorDots(mpinDots);
        mpinView.setPinLockListener(new PinLockListener() {
            @Override public void onComplete(String pin) {

                // Each complete pin sends one request; the pad is reset only when the reply comes
                // back.
                validateMPin(pin);
            }
            @Override public void onEmpty() {
            }
            @Override public void onPinChange(int pinLength, String intermediatePin) {
            }
        });
        return view;
    }

    /**
     * Shows a progress dialog, sends the pin with the stored access key and handles the outcome on
     * Retrofit's callback. The session must hold a user, since its access key is read before the
     * call.
     */
    private void validateMPin (final String mpin) {
        ProgressDialogLoader.progressDialog_show(getContext(), "Validating MPin");
        final SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance(getContext());
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<SRLogin> call = requestInterface.validateMPin(sharedPrefManager.getUser().getAccess_key(), mpin, "false");
        call.enqueue(new Callback<SRLogin>() {
            @Override public void onResponse(Call<SRLogin> call, Response<SRLogin> response) {
                // Closed first so the dialog does not outlive a fragment that has been detached.
                ProgressDialogLoader.progressDialog_dismiss();
                // Past this point the callback uses the activity and views, so it stops if the
                // fragment is no longer attached.
                if (getActivity() == null) return;
                // Cleared on every reply so a rejected pin does not stay on the dots.
                mpinView.resetPinLockView();
                if (response.body() != null) {
                    if (response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)) {
                        // Finishing the current activity keeps it off the stack once LoggedIn
                        // opens.
                        startActivity(new Intent(getActivity(), LoggedIn.class));
                        getActivity().finish();
                    } else if(response.body().getRespCode().equals(Constants.LOGOUT)) {
                        logout();
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A reply with no parsed body, such as one with an HTTP error status, is
                    // reported as a server error.
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onFailure(Call<SRLogin> call, Throwable t) {
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;
                mpinView.resetPinLockView();
                // The connection check after the failure only picks which message appears.
                if (!InternetConnection.checkConnection(getContext())) {
                    Toast.makeText(getContext(), Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Clears the stored session; on success opens Login and finishes the hosting activity,
     * otherwise shows an error and stays. The dialog is dismissed on both branches.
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
