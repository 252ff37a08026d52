package com.syrirel.vsa.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.ForgotPasswordFragment;
import com.syrirel.vsa.android.fragment.LoginFragment;

/**
 * Hosts the login and forgot password fragments in content_frame. After a successful login the
 * caller gets RESULT_OK and the main activity is started.
 */
public class LoginActivity extends BaseActivity {

    private LoginFragment loginFragment;
    private ForgotPasswordFragment forgotPasswordFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the fragments
        loginFragment = new LoginFragment();
        // Both fragments are built once per onCreate, so each time forgot password is opened the
        // same instance is swapped back in.
        forgotPasswordFragment = new ForgotPasswordFragment();

        // Show the login fragment
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_frame, loginFragment)
            .commit();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The title is set on every resume, not only once in onCreate.
        setTitle(R.string.login_activity_title);
    }

    // Handle a successful login from the fragment
    public void onLoginSuccess() {
        // Track event
        getMixpanelAPI().track("Logged In");

        // Return the result to the caller
        setResult(RESULT_OK, new Intent());

        // Start the main activity
        startMainActivity();

        // Remove this activity
        finish();
    }

    public void showForgotPassword() {
        // Track event
        getMixpanelAPI().track("View Password Reset");

        // Switch to the forgot password fragment, keeping the login fragment
        // in the back stack to allow back navigation
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_frame, forgotPasswordFragment)
            .addToBackStack(null)
            .commit();
    }

    /**
     * Account creation opens as its own activity on top of this one, so the login screen stays
     * beneath it.
     */
    public void startCreateAccountActivity() {
        // Track event
        getMixpanelAPI().track("View Create Account");

        // Create an intent to start the create account activity
        Intent intent = new Intent(this, CreateAccountActivity.class);

        // Start the intent
        startActivity(intent);
    }
}
