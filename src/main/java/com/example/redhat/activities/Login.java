/*
 * Sign-in screen. A button click closes the keyboard, checks both fields, then sends the user id
 * and password. On success it stores the returned user and opens the main screen if that user has
 * an MPin, or the MPin screen to set one. Error responses and failures appear as toasts, and the
 * progress dialog is dismissed on every outcome.
 */
package com.example.redhat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.redhat.R;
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

public class Login extends AppCompatActivity implements View.OnClickListener{

    private Button btnLogin;
    private EditText etUserId, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        btnLogin = findViewById(R.id.login);
        etUserId = findViewById(R.id.user_id);
        etPassword = findViewById(R.id.password);
        btnLogin.setOnClickListener(this);
    }

    /**
     * Both values are trimmed, so leading and trailing spaces are never sent. The user id is
     * checked first, so only one message shows, and focus moves to the empty field.
     */
    private void validateInput(){
        String userId = etUserId.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if(userId.isEmpty()){
            Toast.makeText(this,"Please enter your User Id!", Toast.LENGTH_SHORT).show();
            etUserId.requestFocus();
        }
        else if(password.isEmpty()){
            Toast.makeText(this,"Please enter your Password!", Toast.LENGTH_SHORT).show();
            etPassword.requestFocus();
        }
        else {
            login(userId, password);
        }
    }

    private void login(String userId, String password) {
        ProgressDialogLoader.progressDialog_show(this, "Logging In");
        final SharedPrefManager spm = SharedPrefManager.getInstance(getApplicationContext());
        RequestInterface requestInterface = RetrofitClient.getRetrofitInstance().create(RequestInterface.class);
        Call<SRLogin> call = requestInterface.login(userId, password);
        call.enqueue(new Callback<SRLogin>() {
            @Override
            public void onResponse(Call<SRLogin> call, Response<SRLogin> response) {
                // Dismissed first, so every response path below leaves no dialog open.
                ProgressDialogLoader.progressDialog_dismiss();
                if (response.body() != null) {
                    if(response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)){
                        spm.userLogin(response.body().getUser());
                        // The check reads the user just stored. Without an MPin, the MPin screen
                        // opens SetMPin. Finishing in both branches keeps back from returning to
                        // this form.
                        if(spm.getUser().getMpin()!=null) {
                            Toast.makeText(Login.this, "Welcome " + spm.getUser().getName() + " to RedHat.", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(Login.this, LoggedIn.class));
                            finish();
                        }
                        else {
                            startActivity(new Intent(Login.this, MPin.class));
                            finish();
                        }
                    }
                    else{
                        // Any other response code shows the server's own message.
                        Toast.makeText(Login.this, response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    Toast.makeText(Login.this, Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<SRLogin> call, Throwable t) {
                ProgressDialogLoader.progressDialog_dismiss();
                // A failure with no connection shows the network message. Any other failure shows
                // the server message.
                if (!InternetConnection.checkConnection(getApplicationContext()))
                    Toast.makeText(Login.this, Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(Login.this, Constants.SERVER_ERROR, Toast.LENGTH_SHORT).show();
            }
        });
    }



    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.login){
            CloseKeyboard.closeKeyboard(this);
            validateInput();
        }
    }
}
