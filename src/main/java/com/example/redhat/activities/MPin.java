/*
 * Chooses the MPin step. If the stored user already has an MPin, the ValidateMPin fragment fills
 * the frame. Otherwise SetMPin does. Splash opens this screen when a session exists, and Login
 * opens it when the user has no MPin.
 */
package com.example.redhat.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.example.redhat.R;
import com.example.redhat.frags.SetMPin;
import com.example.redhat.frags.ValidateMPin;
import com.example.redhat.utils.SharedPrefManager;

public class MPin extends AppCompatActivity {


    private SharedPrefManager spm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpin);

        spm = SharedPrefManager.getInstance(this);
        if(spm.getUser().getMpin() != null){
            openFragment(ValidateMPin.newInstance());
        }
        else {
            openFragment(SetMPin.newInstance());
        }
    }

    /**
     * The replace is not added to the back stack, so back leaves this activity rather than
     * emptying the frame.
     */
    private void openFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(fragment != null)
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.frame, fragment).commit();
    }
}
