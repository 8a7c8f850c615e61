/*
 * Uses the same PIN pad as LogoutOtherDevices, but sends the four-digit MPin with the flag "false"
 * to the validateMPin request. On success it returns RESULT_OK to its caller and closes. The
 * logout code clears the stored session and closes. Other outcomes show a message and clear the
 * pad. Leaving without success keeps the default RESULT_CANCELED, so a caller started for a result
 * can tell whether the MPin was accepted.
 */
package com.example.redhat.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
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

public class ValidateMPinForPayment extends AppCompatActivity {

    private TextView tvTitle;
    private PinLockView mpinView;
    private IndicatorDots mpinDots;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpin_view);

        tvTitle = findViewById(R.id.title);
        tvTitle.setText("Enter Your MPin");

        mpinView = findViewById(R.id.pin_view);
        mpinDots = findViewById(R.id.indicator_dots);

        // With length 4, onComplete fires as soon as the fourth digit is entered. The empty and
        // change callbacks below do nothing.
        mpinView.setPinLength(4);
        mpinView.attachIndicatorDots(mpinDots);

        mpinView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                validateMPin(pin);
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {

            }
        });
    }

    private void validateMPin(String pin) {
        ProgressDialogLoader.progressDialog_show(this, "Validating MPin");
        final SharedPrefManager spm = SharedPrefManager.getInstance(this);
        RequestInterface requestInterface = RetrofitClient.getRetrofitInstance().create(RequestInterface.class);
        Call<SRLogin> call = requestInterface.validateMPin(spm.getUser().getAccess_key(), pin, "false");
        call.enqueue(new Callback<SRLogin>() {
            @Override
            public void onResponse(Call<SRLogin> call, Response<SRLogin> response) {
                ProgressDialogLoader.progressDialog_dismiss();
                // The dialog is dismissed and the pad cleared on every response, so a rejected
                // MPin can be typed again at once.
                mpinView.resetPinLockView();
                if (response.body() != null) {
                    if(response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)){
                        // The result must be set before finish so the caller receives it.
                        setResult(RESULT_OK);
                        finish();
                    }
                    else if(response.body().getRespCode().equals(Constants.LOGOUT)){
                        // The session is cleared and the screen closes. The caller gets
                        // RESULT_CANCELED, and LoggedIn checks isLoggedIn on return.
                        logout();
                        Toast.makeText(ValidateMPinForPayment.this, response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(ValidateMPinForPayment.this, response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    Toast.makeText(ValidateMPinForPayment.this, Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<SRLogin> call, Throwable t) {
                ProgressDialogLoader.progressDialog_dismiss();
                mpinView.resetPinLockView();
                if (!InternetConnection.checkConnection(ValidateMPinForPayment.this))
                    Toast.makeText(ValidateMPinForPayment.this, Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(ValidateMPinForPayment.this, Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clears the stored session without a dialog and ignores whether the clear succeeded, then
     * closes without setting a result.
     */
    private void logout() {
        SharedPrefManager.getInstance(this).logout();
        finish();
    }
}
