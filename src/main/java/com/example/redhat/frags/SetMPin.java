/*
 * First screen for setting an MPin: a four-digit pin pad on the shared mpin_view layout that, when
 * the last digit is entered, hands the pin to ConfirmMPin by replacing the fragment in the
 * activity's frame container. The transaction goes on the back stack, so Back returns to this
 * entry screen.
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

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.example.redhat.R;

public class SetMPin extends Fragment {

    private PinLockView mpinView;
    private IndicatorDots mpinDots;
    private TextView tvTitle;

    public static SetMPin newInstance() {
        SetMPin setMPin = new SetMPin();
        Bundle b = new Bundle();
        setMPin.setArguments(b);
        return setMPin;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mpin_view, container, false);

        tvTitle = view.findViewById(R.id.title);
        tvTitle.setText("Enter New MPin");

        mpinView = view.findViewById(R.id.pin_view);
        // onComplete fires only once four digits are in, and the indicator dots follow the same
        // length.
        mpinView.setPinLength(4);
        mpinDots = view.findViewById(R.id.indicator_dots);
        mpinView.attachIndicatorDots(mpinDots);
        mpinView.setPinLockListener(new PinLockListener() {
            @Override public void onComplete(String pin) {

                // The entered pin travels to ConfirmMPin as its argument; nothing is stored here.
                getActivity().getSupportFragmentManager().beginTransaction().
                        setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).
                        replace(R.id.frame, ConfirmMPin.newInstance(pin)).addToBackStack(null).commit();
            }
            // Partial or cleared input needs no handling; only a full pin moves on.
            @Override public void onEmpty() {
            }
            @Override public void onPinChange(int pinLength, String intermediatePin) {
            }
        });
        return view;
    }
}
