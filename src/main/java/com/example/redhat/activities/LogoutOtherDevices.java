/*
 * Asks for a four-digit MPin on a PIN pad. When all four digits are in, it sends the MPin with the
 * stored access key and the flag "true" to the logout-other-devices request. Success shows the
 * server message, stores the new access key and closes. The logout code clears the stored session
 * and closes. Other outcomes show a message and clear the pad for another try.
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
import com.example.redhat.retrofit.SRLogoutOtherDevices;
import com.example.redhat.utils.InternetConnection;
import com.example.redhat.utils.ProgressDialogLoader;
import com.example.redhat.utils.SharedPrefManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogoutOtherDevices extends AppCompatActivity {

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

        // With length 4, onComplete fires as soon as the fourth digit is entered.
        mpinView.setPinLength(4);
        mpinView.attachIndicatorDots(mpinDots);

        mpinView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                validateMPin(pin);
            }

            // Nothing happens when the pad is emptied or a digit is added or removed. Only a full
            // PIN triggers a request.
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
        Call<SRLogoutOtherDevices> call = requestInterface.logoutOtherDevices(spm.getUser().getAccess_key(), pin, "true");
        call.enqueue(new Callback<SRLogoutOtherDevices>() {
            @Override
            public void onResponse(Call<SRLogoutOtherDevices> call, Response<SRLogoutOtherDevices> response) {
                ProgressDialogLoader.progressDialog_dismiss();
                // Cleared on every response, so a rejected MPin can be typed again at once.
                mpinView.resetPinLockView();
                if (response.body() != null) {
                    if(response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)){
                        Toast.makeText(LogoutOtherDevices.this, response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                        // The returned key replaces the stored one, so later requests such as
                        // getMemberInfo in LoggedIn send the new key.
                        SharedPrefManager.getInstance(LogoutOtherDevices.this).updateAccessKey(response.body().getData().getAccessKey());
                        finish();
                    }
                    else if(response.body().getRespCode().equals(Constants.LOGOUT)){
                        // After this screen closes, LoggedIn checks isLoggedIn when it returns and
                        // moves to Login once the session is gone.
                        logout();
                        Toast.makeText(LogoutOtherDevices.this, response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(LogoutOtherDevices.this, response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    Toast.makeText(LogoutOtherDevices.this, Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<SRLogoutOtherDevices> call, Throwable t) {
                ProgressDialogLoader.progressDialog_dismiss();
                mpinView.resetPinLockView();
                if (!InternetConnection.checkConnection(LogoutOtherDevices.this))
                    Toast.makeText(LogoutOtherDevices.this, Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(LogoutOtherDevices.this, Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clears the stored session without a dialog and ignores whether the clear succeeded, then
     * closes this screen.
     */
    private void logout() {
        SharedPrefManager.getInstance(this).logout();
        finish();
    }
}
