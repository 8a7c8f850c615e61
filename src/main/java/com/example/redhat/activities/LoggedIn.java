/*
 * Main screen after sign-in. The navigation drawer swaps fragments into a frame, opens separate
 * screens for changing the MPin and logging out other devices, and shows the stored user's mobile,
 * name, wallet balance and first initial in its header. onCreate fills the header from stored
 * preferences first. getMemberInfo then refreshes the stored user from the server and redraws the
 * header. onStart and onResume send the user to Login whenever the stored session is gone.
 * onBackStackChanged swaps the drawer icon for an up arrow while a fragment back stack entry
 * exists.
 */
package com.example.redhat.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.redhat.R;
import com.example.redhat.constants.Constants;
import com.example.redhat.frags.ChangePassword;
import com.example.redhat.frags.Home;
import com.example.redhat.models.User;
import com.example.redhat.retrofit.RequestInterface;
import com.example.redhat.retrofit.RetrofitClient;
import com.example.redhat.retrofit.SRLogin;
import com.example.redhat.utils.CloseKeyboard;
import com.example.redhat.utils.InternetConnection;
import com.example.redhat.utils.ProgressDialogLoader;
import com.example.redhat.utils.SharedPrefManager;
import com.github.dalmerel.roundedletterview.RoundedLetterView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoggedIn extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, FragmentManager.OnBackStackChangedListener{

    private DrawerLayout drawer;
    private Toolbar toolbar;
    private TextView toolbarTitle, amount;
    private ActionBarDrawerToggle toggle;

    /**
     * Id of the menu item whose fragment is showing, or -1 when none is. Choosing the showing item
     * again only closes the drawer. Items that open another screen or log out set it back to -1,
     * so they can be chosen again.
     */
    private int currentItemId = -1;

    private TextView id, name, wallet;
    private RoundedLetterView init;
    // getMemberInfo() sends its request at most this many times each time this screen opens.
    private static final int MEMBER_INFO_TRIES = 4;

    /**
     * Runs each time the screen becomes visible. A session cleared elsewhere, such as by the
     * logout in LogoutOtherDevices or ValidateMPinForPayment, therefore sends the user to Login on
     * return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(!SharedPrefManager.getInstance(LoggedIn.this).isLoggedIn())
            logout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logged_in);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        toolbarTitle = findViewById(R.id.title);
        toolbarTitle.setSelected(true);

        amount = findViewById(R.id.amount);
        amount.setVisibility(View.GONE);



        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer. syncState draws the icon for
        // the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this,drawer,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Selecting the first menu item by hand fills the frame and title before the user touches
        // the drawer.
        MenuItem home = navigationView.getMenu().getItem(0);
        onNavigationItemSelected(home);

        // The header views must be found before loadMemberInfo writes to them. Stored values
        // appear at once, and the network refresh overwrites them later.
        id = navigationView.getHeaderView(0).findViewById(R.id.id);
        name = navigationView.getHeaderView(0).findViewById(R.id.name);
        wallet = navigationView.getHeaderView(0).findViewById(R.id.wallet);
        init = navigationView.getHeaderView(0).findViewById(R.id.init);
        init.setTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // This call replaces the typeface set just above, so the initial is drawn in bold
        // sans-serif.
        init.setTextTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        loadMemberInfo();
        getMemberInfo(MEMBER_INFO_TRIES);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. It only leaves the screen when the drawer is already
        // closed.
        if(drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawer(GravityCompat.START);
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Re-selecting the item that is showing skips rebuilding its fragment.
        if(currentItemId != item.getItemId()) {
            Fragment fragment = null;
            FragmentManager fragmentManager = getSupportFragmentManager();

            switch (item.getItemId()) {
                case R.id.change_mpin:
                    startActivity(new Intent(this, ChangeMPin.class));
                    currentItemId = -1;
                    break;

                case R.id.change_password:
                    fragment = ChangePassword.newInstance();
                    currentItemId = item.getItemId();
                    break;

                case R.id.home:
                    fragment = Home.newInstance();
                    currentItemId = item.getItemId();
                    break;

                case R.id.logout_other_devices:
                    startActivity(new Intent(this, LogoutOtherDevices.class));
                    currentItemId = -1;
                    break;

                case R.id.logout:
                    CloseKeyboard.closeKeyboard(this);
                    drawer.closeDrawer(GravityCompat.START);

                    currentItemId = -1;
                    logout();
                    break;

                // An unknown item shows Home but leaves currentItemId unchanged, so choosing it
                // again rebuilds Home.
                default:
                    fragment = Home.newInstance();
                    break;
            }

            // Only fragment items reach this block. Screens that open another activity, and
            // logout, leave the checked item and title as they were.
            if (fragment != null) {
                // The top back stack entry is popped before the replace. The replace itself is not
                // added to the back stack, so back from the new fragment leaves this screen.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                }
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.frame, fragment).commit();
                fragmentManager.addOnBackStackChangedListener(this);
                item.setChecked(true);
                setTitle(item.getTitle());
            }
        }
        // Runs for every selection, repeats included, so the keyboard and drawer always close.
        CloseKeyboard.closeKeyboard(this);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackStackChanged() {

        // While any entry is on the back stack, the drawer is locked shut and the toolbar button
        // pops the top entry. At zero entries, the drawer and its icon return.
        CloseKeyboard.closeKeyboard(this);

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            toggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toggle.setDrawerIndicatorEnabled(true);
        }
    }

    /**
     * The progress dialog wraps the synchronous clear of the stored session. On success, Login is
     * started and this activity finished, so back cannot return here. On a false result, the user
     * stays signed in and sees a toast.
     */
    private void logout() {
        ProgressDialogLoader.progressDialog_show(this, "Logging Out");
        if(SharedPrefManager.getInstance(this).logout()) {
            ProgressDialogLoader.progressDialog_dismiss();
            startActivity(new Intent(this, Login.class));
            finish();
        }
        else {
            ProgressDialogLoader.progressDialog_dismiss();
            Toast.makeText(this, "Error logging out, plz try again!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reads only from stored preferences, so callers must store a fresh user before calling it.
     * charAt(0) needs a non-empty name.
     */
    private void loadMemberInfo() {
        User user = SharedPrefManager.getInstance(this).getUser();
        id.setText(user.getMobile());
        name.setText(user.getName().toUpperCase());
        wallet.setText("\u20b9 " + user.getEwalletBalance());
        init.setTitleText(String.valueOf(user.getName().charAt(0)));
    }

    /**
     * Sends the stored access key with an empty second argument. Code 300 stores the returned user
     * and redraws the header. Code 310 logs out and shows the server message. Any other code, an
     * empty body or a failure calls this method again while tries are left.
     */
    private void getMemberInfo(final int tries){
        // Each retry passes tries - 1. Starting from 4, requests go out with 4, 3, 2 and 1, and
        // the call with 0 sends nothing.
        if (tries == 0) return;
        final SharedPrefManager spm = SharedPrefManager.getInstance(getApplicationContext());
        RequestInterface requestInterface = RetrofitClient.getRetrofitInstance().create(RequestInterface.class);
        // The access key is read from the stored user on every try.
        Call<SRLogin> call = requestInterface.getMemberInfo(spm.getUser().getAccess_key(), "");
        call.enqueue(new Callback<SRLogin>() {
            @Override
            public void onResponse(Call<SRLogin> call, Response<SRLogin> response) {
                if (response.body() != null) {
                    if(response.body().getRespCode().equals(Constants.SUCCESS_RESP_CODE)){
                        // The user is stored before loadMemberInfo runs, because that method reads
                        // preferences, not the response.
                        spm.userLogin(response.body().getUser());
                        loadMemberInfo();
                    }
                    else if(response.body().getRespCode().equals(Constants.LOGOUT)){
                        logout();
                        Toast.makeText(LoggedIn.this, response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        getMemberInfo(tries - 1);
                    }
                }
                else
                    getMemberInfo(tries - 1);
            }

            @Override
            public void onFailure(Call<SRLogin> call, Throwable t) {
                if (!InternetConnection.checkConnection(getApplicationContext()))
                    getMemberInfo(tries - 1);
                else
                    getMemberInfo(tries - 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!SharedPrefManager.getInstance(this).isLoggedIn())
            logout();

    }
}
