/*
 * Confirms a new MPin during first-time setup. The MPin chosen in the previous step arrives in the
 * arguments, and the user enters it again on a 4-digit pin pad. On a match it is sent to the
 * server with the stored access key. On success the MPin is saved locally, LoggedIn opens and the
 * host finishes. A mismatch only clears the pad, and the LOGOUT response code clears the session.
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

public class ConfirmMPin extends Fragment {

    private TextView tvTitle;
    private PinLockView mpinView;
    private IndicatorDots mpinDots;

    /**
     * Read from the "new_mpin" argument in onCreate; it stays null if the fragment was created
     * without arguments.
     */
    private String newMPin;

    public ConfirmMPin() {
        // Required empty public constructor
    }

    /**
     * The MPin is kept in the arguments bundle rather than a field, so Android restores it when it
     * recreates the fragment.
     */
    public static ConfirmMPin newInstance(String newMPin) {
        ConfirmMPin fragment = new ConfirmMPin();
        Bundle args = new Bundle();
        args.putString("new_mpin", newMPin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            newMPin = getArguments().getString("new_mpin");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mpin_view, container, false);
        tvTitle = view.findViewById(R.id.title);
        tvTitle.setText("Confirm New MPin");
        mpinView = view.findViewById(R.id.pin_view);
        // onComplete fires once the fourth digit is entered, so the earlier MPin must also be four
        // characters for the comparison to match.
        mpinView.setPinLength(4);
        mpinDots = view.findViewById(R.id.indicator_dots);
        mpinView.attachIndicatorDots(mpinDots);
        mpinView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // This is an exact string comparison. For example, with newMPin "1234" a typed
                // "1243" resets the pad and shows a toast, and the user types it again.
                if (newMPin.equals(pin)) {
                    setNewMPin();
                } else {
                    mpinView.resetPinLockView();
                    Toast.makeText(getContext(), "New MPin and Confirm New MPin must be same!",
                            Toast.LENGTH_SHORT).show();
                }
            }

            // The listener interface requires these callbacks, and nothing happens while the pin
            // is partly entered or cleared.
            @Override
            public void onEmpty() {

            }

            @Override
            public void onPinChange(int pinLength, String pin) {

            }
        });
        return view;
    }

    private void setNewMPin() {
        ProgressDialogLoader.progressDialog_show(getContext(), "Setting MPin");

        // The manager is declared final because the anonymous callback captures it to save the
        // MPin.
        final SharedPrefManager spm = SharedPrefManager.getInstance(getContext());

        RequestInterface requestInterface = RetrofitClient.getRetrofitInstance().create(RequestInterface.class);

        Call<SRLogin> call = requestInterface.setMPin(spm.getUser().getAccess_key(), newMPin);
        call.enqueue(new Callback<SRLogin>() {
            @Override
            public void onResponse(Call<SRLogin> call, Response<SRLogin> response) {
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;
                // The pad is cleared in every reply branch once the activity check passes, so the
                // dots never stay filled.
                mpinView.resetPinLockView();

                if (response.body() != null) {
                    if (response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)) {
                        Toast.makeText(getContext(), "MPin successfully set.", Toast.LENGTH_SHORT).show();
                        // The local copy is updated only after the server confirms. Finishing the
                        // host after starting LoggedIn keeps back navigation from returning to the
                        // pin screens.
                        spm.updateMpin(newMPin);
                        startActivity(new Intent(getActivity(), LoggedIn.class));
                        getActivity().finish();
                    } else if (response.body().getRespCode().equals(Constants.LOGOUT)) {
                        // The LOGOUT code triggers logout(), which opens Login only if clearing
                        // the session succeeds.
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
                mpinView.resetPinLockView();
                // With no connection the failure is shown as a network error, and otherwise as a
                // server error.
                if (!InternetConnection.checkConnection(getContext())) {
                    Toast.makeText(getContext(), Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The dialog is dismissed either way; Login opens only on success. Finishing the host after
     * starting Login stops back from returning here.
     */
    private void logout() {
        // logout() on the manager runs synchronously, so the dialog only covers this call.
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
