/*
 * Asks for a username and requests a password reset through AnodeUser.resetPassword. On success a
 * dialog is shown, and its OK button pops this fragment off the back stack. On failure, a 400
 * response shows the server's own message and any other failure shows a fixed text.
 */
package com.syrirel.vsa.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeException;
import com.solvera.anode.AnodeUser;
import com.solvera.anode.CompletionCallback;
import com.solvera.anode.HttpStatusCode;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.util.Alerts;

public class ForgotPasswordFragment extends Fragment {
	
	public EditText usernameEdit;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.reset_password, container, false);

        usernameEdit = (EditText) rootView.findViewById(R.id.edit_username);
        
        Button loginButton = (Button) rootView.findViewById(R.id.button_reset_password);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });

        return rootView;
    }
	
	private void resetPassword() {
		// The username is sent exactly as typed, including when it is empty.
		AnodeUser.resetPassword(usernameEdit.getText().toString(), new CompletionCallback() {
			@Override
			public void done(Object data) {
				showResetMessageDialog();
			}

			@Override
			public void fail(AnodeException exception) {
				String message;
				// Example: a 400 response shows the exception's message text to the user; a 500 or
				// any other status shows "Error resetting password".
				if (exception.getHttpStatusCode() == HttpStatusCode.BAD_REQUEST) {
					message = exception.getMessage();
				} else {
					message = "Error resetting password";
				}

				Alerts.showError(getActivity(), message);
			}
		});
	}
	
	private void showResetMessageDialog() {
		// the dialog is built and shown on the UI thread
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        builder.setMessage(R.string.message_reset_password_dialog)
		        	   .setTitle(R.string.title_reset_password_dialog);
		        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                // Pops this screen off the back stack at once, returning to whatever
		                // screen came before it.
		                getFragmentManager().popBackStackImmediate();
		            }
		        });

		        AlertDialog dialog = builder.create();
		        dialog.show();
			}
		});
	}
}
