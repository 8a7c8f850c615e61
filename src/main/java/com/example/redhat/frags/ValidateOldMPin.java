/*
 * First step of changing an MPin: checks the current four-digit pin with the server, using the
 * stored user's access key, and on success replaces the frame container with SetNewMPin, passing
 * the checked pin on. The pin pad calls validateMPin once full, and the Retrofit callback resets
 * the pad after every reply or failure. A LOGOUT response code clears the session and finishes the
 * hosting activity.
 */
package com.example.redhat.frags;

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

public class ValidateOldMPin extends Fragment {

    private PinLockView mpinView;
    private IndicatorDots mpinDots;
    private TextView tvTitle;

    public static ValidateOldMPin newInstance() {
        ValidateOldMPin validateOldMPin = new ValidateOldMPin();
        Bundle b = new Bundle();
        validateOldMPin.setArguments(b);
        return validateOldMPin;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment to take part in the hosting activity's options menu.
        setHasOptionsMenu(true);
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
     * Sends the same request as the login check, with the entered pin and the stored access key;
     * only the success branch differs, moving to SetNewMPin instead of leaving the activity.
     */
    private void validateMPin (final String mpin) {
        ProgressDialogLoader.progressDialog_show(getContext(), "Validating MPin");
        final SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance(getContext());
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<SRLogin> call = requestInterface.validateMPin(sharedPrefManager.getUser().getAccess_key(), mpin, "false");
        call.enqueue(new Callback<SRLogin>() {
            @Override public void onResponse(Call<SRLogin> call, Response<SRLogin> response) {
                // Closed before the attach check so the dialog does not stay up after the fragment
                // has gone.
                ProgressDialogLoader.progressDialog_dismiss();
                // The reply can come after the fragment has left its activity; the steps below
                // need the activity and views.
                if (getActivity() == null) return;
                // Cleared on every reply so a rejected pin does not stay on the dots.
                mpinView.resetPinLockView();
                if (response.body() != null) {
                    if (response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)) {
                        // This replace is not recorded in the back stack, so Back from SetNewMPin
                        // does not bring this entry screen back.
                        getActivity().getSupportFragmentManager().beginTransaction().
                                setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).
                                replace(R.id.frame, SetNewMPin.newInstance(mpin)).commit();
                    } else if (response.body().getRespCode().equals(Constants.LOGOUT)) {
                        logout();
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onFailure(Call<SRLogin> call, Throwable t) {
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;
                // Reset on failure as well, so the user can type the pin again.
                mpinView.resetPinLockView();
                if (!InternetConnection.checkConnection(getContext())) {
                    Toast.makeText(getContext(), Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Clears the stored session and finishes the hosting activity, without opening Login or
     * reading the logout result.
     */
    private void logout() {
        SharedPrefManager.getInstance(getContext()).logout();
        getActivity().finish();
    }
}
