/*
 * Shows the login form and sends the typed username and password to AnodeUser.login, then tells
 * the hosting LoginActivity on success or shows an alert on failure. The create-account and
 * forgot-password buttons only forward to the activity. The login button and any editor action on
 * the password field both run onLogin.
 */
package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeException;
import com.solvera.anode.AnodeUser;
import com.solvera.anode.HttpStatusCode;
import com.solvera.anode.LoginCallback;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.LoginActivity;
import com.syrirel.vsa.android.util.Alerts;

public class LoginFragment extends Fragment {

    /**
     * Set by a cast in onCreateView, so the fragment must be hosted by a LoginActivity.
     */
    private LoginActivity context = null;
    public EditText usernameEdit = null;
    public EditText passwordEdit = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (LoginActivity)this.getActivity();

    // Read layout and set views.
        View view = inflater.inflate(R.layout.login, container, false);

        usernameEdit = (EditText)view.findViewById(R.id.edit_username);
        passwordEdit = (EditText)view.findViewById(R.id.edit_password);

        Button createAccountButton = (Button)view.findViewById(R.id.button_create_account);

        createAccountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                context.startCreateAccountActivity();
            }
        });

        Button forgotPasswordButton = (Button)view.findViewById(R.id.button_forgot_password);

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                context.showForgotPassword();
            }
        });

        Button loginButton = (Button)view.findViewById(R.id.button_login);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogin();
            }
        });

        // The action id is not checked, so any editor action from the password field logs in;
        // returning true marks it handled.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                onLogin();

                return true;
            }
        });

        return view;
    }

    /**
     * ***************************************************************************************************************
     * Form events
     */

    private void onLogin() {
        // Text is sent as typed, without trimming or an empty check, and nothing blocks repeat
        // taps, so each one sends another request.
        AnodeUser.login(usernameEdit.getText().toString(), passwordEdit.getText().toString(), new LoginCallback() {
            @Override
            public void fail(AnodeException e) {
                HttpStatusCode statusCode = e.getHttpStatusCode();
                String error = null;

            // Customize error based on status code.
                if (statusCode == HttpStatusCode.BAD_REQUEST) {
                    error = e.getMessage();
                }else if (statusCode == HttpStatusCode.UNAUTHORIZED) {
                    error = "You will receive an activation email when your account is ready.";
                } else {
                    error = "There was a problem logging in.";
                }

                Alerts.showError(getActivity(), error);
            }

            @Override
            public void done(AnodeUser anodeUser) {
                // Navigation after login is left to the activity.
                context.onLoginSuccess();
            }
        });
    }
}
