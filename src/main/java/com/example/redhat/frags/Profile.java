/*
 * Shows the signed-in user's mobile number, name and wallet balance from the locally stored user
 * record, and loads the profile picture over the network. The progress bar stays visible while the
 * image loads. It is hidden when the load succeeds, when it fails, or when no image path is
 * stored; a failed load and a missing path both show a placeholder drawable. Values are read only
 * when the view is created, so a later change to the stored user appears only after the view is
 * built again.
 */
package com.example.redhat.frags;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.redhat.R;
import com.example.redhat.models.User;
import com.example.redhat.utils.SharedPrefManager;

import de.hdodenhof.circleimageview.CircleImageView;

public class Profile extends Fragment {

    private TextView tvUserId,tvName,tvWalletBal;
    private CircleImageView profilePic;
    private ProgressBar progress;

    public static Profile newInstance() {
        Profile fragment = new Profile();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ((TextView) getActivity().findViewById(R.id.title)).setText("Profile");

        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.profile, container, false);

        progress = view.findViewById(R.id.progress);
        profilePic = view.findViewById(R.id.profile_pic);
        tvUserId = view.findViewById(R.id.user_id);
        tvName = view.findViewById(R.id.name);
        tvWalletBal = view.findViewById(R.id.wallet_balance);


        // Must run after the findViewById calls, since it writes into those views.
        loadProfileData();
        return view;
    }

    @SuppressLint("CheckResult")
    private void loadProfileData() {

        // Reads from the stored session, not the server, so values are whatever was saved at the
        // last login or update.
        User user = SharedPrefManager.getInstance(getContext()).getUser();
        tvUserId.setText(user.getMobile());
        tvName.setText(user.getName());
        tvWalletBal.setText("₹ " + user.getEwalletBalance());
        String img = user.getImg();

        // The stored value is a relative path; it is joined to a fixed base address to form the
        // full image URL.
        if(img != null) {
            progress.setVisibility(View.VISIBLE);
            img = "https://www.topupportal.example/login/" + img;
            Glide.with(getContext())
                    .load(Uri.parse(img))
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A failed load shows the placeholder and hides the spinner; returning
                            // false still lets Glide run its own failure handling for the target.
                            profilePic.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.profile_pic_placeholder));
                            progress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide place the loaded image into profilePic as
                            // usual; only the spinner is handled here.
                            progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(profilePic);
        }
        else{
            progress.setVisibility(View.GONE);
            profilePic.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.profile_pic_placeholder));
        }
    }
}
