/*
 * Runs account sign-up. The form fragment is shown first, and it picks a company through a company
 * search screen whose result comes back through onActivityResult. showTerms then swaps in the
 * terms fragment. Accepting the terms builds a user from the form fragment's fields and saves it.
 * A success dialog ends the activity, and a failure shows an alert. onAcceptTerms reads the form's
 * edit fields and its company directly, so a company must have been set on the form before the
 * terms are accepted.
 */
package com.syrirel.vsa.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.solvera.anode.AnodeException;
import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeUser;
import com.solvera.anode.CompletionCallback;
import com.syrirel.vsa.android.AcceptTermsDelegate;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.AcceptTermsFragment;
import com.syrirel.vsa.android.fragment.CreateAccountFragment;
import com.syrirel.vsa.android.util.Alerts;

public class CreateAccountActivity extends BaseActivity implements AcceptTermsDelegate {

    private CreateAccountFragment createAccountFragment;
    private AcceptTermsFragment acceptTermsFragment;
    /**
     * Request code that startCompanySearchActivity sends and onActivityResult matches to find the
     * company search reply.
     */
    public static final int SELECT_COMPANY = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createAccountFragment = new CreateAccountFragment();
        // Created once here and reused on every showTerms call, so the same terms fragment
        // instance is shown each time.
        acceptTermsFragment = new AcceptTermsFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createAccountFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitle(R.string.create_account_activity_title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both checks are needed, so a cancelled search or another request code leaves the form's
        // company as it was.
        if(resultCode == RESULT_OK && requestCode == CreateAccountActivity.SELECT_COMPANY) {
            Bundle results = data.getExtras();
            // The key "selectedCompany" must match the extra the company search screen puts in its
            // result.
            AnodeObject company = (AnodeObject) results.getSerializable("selectedCompany");
            createAccountFragment.setCompany(company);
        }
    }

    public void startCompanySearchActivity(Long selectedCompanyId) {
        Intent intent = new Intent(this, CompanySearchActivity.class);

        // The current company id is passed only when one exists, and a null id adds no extras at
        // all.
        if (selectedCompanyId != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("selectedCompanyId", selectedCompanyId);

            intent.putExtras(bundle);
        }

        startActivityForResult(intent, SELECT_COMPANY);
    }

    public void showTerms() {
        trackEvent("View Terms");
        // Added to the back stack, so Back returns to the form fragment, which keeps its field
        // values.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, acceptTermsFragment).addToBackStack(null).commit();
    }
    public void showCreatedAccountSuccess(){
        final Context context = this;
        // Posted to the UI thread so the dialog can be built from the save callback on whatever
        // thread that callback runs.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                trackEvent("Account Created");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.message_create_account_success).setTitle("Success");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the dialog with Ok is what ends the activity after a successful
                        // sign-up.
                        finish();
                    }
                });
                builder.show();

            }
        });
    }

    @Override
    public void onAcceptTerms() {
        trackEvent("Accept Terms");

        // The email text is the first constructor argument and is also stored under "email" two
        // lines below.
        final AnodeUser user = new AnodeUser(createAccountFragment.emailAddressEdit.getText().toString(), createAccountFragment.passwordEdit.getText().toString());
        user.setObject("company_id", createAccountFragment.company.getObjectId());
        user.setObject("email", createAccountFragment.emailAddressEdit.getText().toString());
        user.setObject("first_name", createAccountFragment.firstNameEdit.getText().toString());
        user.setObject("last_name", createAccountFragment.lastNameEdit.getText().toString());
        user.setObject("phone_number", createAccountFragment.phoneNumberEdit.getText().toString());
        user.setObject("zip_code", createAccountFragment.postalCodeEdit.getText().toString());

        // The success dialog follows any call of done; the object passed back is not checked. A
        // failed save shows the server's message and the terms stay open.
        user.save(new CompletionCallback() {
            @Override
            public void done(Object object) {
                showCreatedAccountSuccess();
            }

            @Override
            public void fail(AnodeException e) {
                Alerts.showError(CreateAccountActivity.this, e.getMessage());
            }
        });

    }
}
