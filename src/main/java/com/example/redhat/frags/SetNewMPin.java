/*
 * Second step of changing an MPin: takes the old MPin from its arguments, reads a new four-digit
 * pin and passes both to ConfirmNewMPin by replacing the frame container. The step goes on the
 * back stack, so Back returns to this screen.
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

public class SetNewMPin extends Fragment {

    private PinLockView mpinView;
    private IndicatorDots mpinDots;
    private TextView tvTitle;
    private String oldMPin;

    public static SetNewMPin newInstance(String oldMPin) {
        SetNewMPin setNewMPin = new SetNewMPin();
        Bundle b = new Bundle();
        // The key must match the one read in onCreate.
        b.putString("old_mpin", oldMPin);
        setNewMPin.setArguments(b);
        return setNewMPin;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments oldMPin stays null and is passed on to the confirm step as null.
        if(getArguments() != null) {
            oldMPin = getArguments().getString("old_mpin");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mpin_view, container, false);

        tvTitle = view.findViewById(R.id.title);
        tvTitle.setText("Enter New MPin");

        mpinView = view.findViewById(R.id.pin_view);
        // A complete pin of four digits triggers onComplete.
        mpinView.setPinLength(4);
        mpinDots = view.findViewById(R.id.indicator_dots);
        mpinView.attachIndicatorDots(mpinDots);
        mpinView.setPinLockListener(new PinLockListener() {
            @Override public void onComplete(String pin) {

                // Both pins go to the confirm step together, the old one from the arguments and
                // the new one just entered.
                getActivity().getSupportFragmentManager().beginTransaction().
                        setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).
                        replace(R.id.frame, ConfirmNewMPin.newInstance(oldMPin, pin)).addToBackStack(null).commit();
            }
            @Override public void onEmpty() {
            }
            @Override public void onPinChange(int pinLength, String intermediatePin) {
            }
        });
        return view;
    }
}
