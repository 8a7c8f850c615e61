package com.example.redhat.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.example.redhat.R;
import com.example.redhat.frags.ValidateOldMPin;

/**
 * Hosts the MPin change: ValidateOldMPin, then SetNewMPin and ConfirmNewMPin, which replace the
 * frame in turn and finish this activity at the end.
 */
public class ChangeMPin extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpin);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .replace(R.id.frame, ValidateOldMPin.newInstance()).commit();
    }
}
