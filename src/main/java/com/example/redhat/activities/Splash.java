/*
 * Fades in the logo, waits two seconds, then opens MPin when a stored session exists or Login when
 * it does not. It then finishes itself, so back cannot return here.
 */
package com.example.redhat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.example.redhat.R;
import com.example.redhat.utils.SharedPrefManager;

public class Splash extends AppCompatActivity {
    private ImageView logo;
    private SharedPrefManager spm;
    private Thread mySplash;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        logo = findViewById(R.id.logo);
        spm = SharedPrefManager.getInstance(getApplicationContext());
        startAnimation();
        // The wait runs on a separate thread so the UI thread keeps drawing the animation. If the
        // thread is interrupted, as onDestroy does when the user leaves, no next screen is opened.
        mySplash = new Thread(){
            @Override
            public void run() {
                try {
                    // The session check runs after the wait, so it sees the stored state at the
                    // end of the two seconds, not at launch.
                    sleep(2000);

                    Intent intent;
                    if (spm.isLoggedIn())
                        intent = new Intent(Splash.this, MPin.class);
                    else
                        intent = new Intent(Splash.this, Login.class);

                    startActivity(intent);
                    finish();
                }catch (InterruptedException ex) {

                }
            }
        };
        mySplash.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs after run calls finish. Interrupting a thread that has already ended has no
        // effect.
        mySplash.interrupt();
    }

    private void startAnimation() {
        // The animation is loaded with the application context and started on the logo as the
        // screen is created.
        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in_once);
        logo.startAnimation(fadeIn);
    }
}
