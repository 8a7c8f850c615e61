/*
 * Confirms a changed MPin. The old and new MPins arrive in the arguments, and the user enters the
 * new one again on a 4-digit pad. On a match the old MPin and the new one twice are sent to the
 * server with the stored access key. Success finishes the host activity. The LOGOUT response code
 * clears the session and closes the host without opening another screen from here.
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

public class ConfirmNewMPin extends Fragment {

    private TextView tvTitle;
    private PinLockView mpinView;
    private IndicatorDots mpinDots;

    /**
     * Both values are read from the arguments in onCreate and stay null if none were supplied.
     */
    private String oldMPin, newMPin;

    public ConfirmNewMPin() {
        // Required empty public constructor
    }

    /**
     * The keys "old_mpin" and "new_mpin" must match the ones read in onCreate.
     */
    public static ConfirmNewMPin newInstance(String oldMPin, String newMPin) {
        ConfirmNewMPin fragment = new ConfirmNewMPin();
        Bundle args = new Bundle();
        args.putString("old_mpin", oldMPin);
        args.putString("new_mpin", newMPin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            oldMPin = getArguments().getString("old_mpin");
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
        // onComplete fires after the fourth digit, so the comparison below always sees a
        // four-character pin.
        mpinView.setPinLength(4);
        mpinDots = view.findViewById(R.id.indicator_dots);
        mpinView.attachIndicatorDots(mpinDots);
        mpinView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // This is an exact string match. With newMPin "5678", a typed "5678" sends the
                // update and a typed "5687" resets the pad.
                if (newMPin.equals(pin)) {
                    updateMPin();
                } else {
                    mpinView.resetPinLockView();
                    Toast.makeText(getContext(), "New MPin and Confirm New MPin must be same!",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {

            }
        });
        return view;
    }

    private void updateMPin() {
        ProgressDialogLoader.progressDialog_show(getContext(), "Updating MPin");

        RequestInterface requestInterface = RetrofitClient.getRetrofitInstance().create(RequestInterface.class);

        // newMPin fills both the new and the confirm parameters, because the check at onComplete
        // has already proven them equal.
        Call<SRLogin> call = requestInterface.updateMPin(SharedPrefManager.getInstance(getContext()).getUser().getAccess_key(),
                oldMPin, newMPin, newMPin);
        call.enqueue(new Callback<SRLogin>() {
            @Override
            public void onResponse(Call<SRLogin> call, Response<SRLogin> response) {
                ProgressDialogLoader.progressDialog_dismiss();
                if (getActivity() == null) return;
                // The pad is cleared once the activity check passes, whatever the reply.
                mpinView.resetPinLockView();

                if (response.body() != null) {
                    if (response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)) {
                        // On success the host activity finishes, removing it from the back stack,
                        // and the server's message is shown.
                        getActivity().finish();
                        Toast.makeText(getContext(), response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    } else if (response.body().getRespCode().equals(Constants.LOGOUT)) {
                        // The LOGOUT code routes to this class's logout(), which closes the host.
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
     * Unlike the other fragments' logout, this one shows no dialog, ignores the result of clearing
     * the session and only finishes the host activity.
     */
    private void logout() {
        SharedPrefManager.getInstance(getContext()).logout();
        getActivity().finish();
    }

}
