/*
 * Edits a user's profile. onCreateView copies the user's string fields into edit boxes and
 * collects the must-fill views in requiredInputs. The save menu item runs onSaveUserProfile, which
 * checks those views, writes every field back onto the user object and calls user.save. Picking a
 * company goes through the hosting UserProfileActivity, and setCompany records the result in the
 * company field. A company that differs from the saved one must be confirmed in a dialog; that
 * save ends in logout instead of onUserProfileSaved.
 */
package com.syrirel.vsa.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeUser;
import com.solvera.anode.CompletionCallback;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.UserProfileActivity;
import com.syrirel.vsa.android.util.Alerts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserProfileFragment extends Fragment {
	
	/**
	 * The user is also kept in the arguments, so a fragment the system recreates has it again
	 * before onCreateView reads from it.
	 */
	public static EditUserProfileFragment newInstance(AnodeUser user) {
		EditUserProfileFragment f = new EditUserProfileFragment();
		f.user = user;
		Bundle arguments = new Bundle();
		arguments.putSerializable("user", user);
		f.setArguments(arguments);
		return f;
	}
	
	public EditText firstNameEdit;
	public EditText lastNameEdit;
	public EditText emailAddressEdit;
	public EditText passwordEdit;
	public EditText phoneNumberEdit;
	public EditText branchEdit;
	public EditText branchPhoneEdit;
	public EditText branchEmailEdit;
	public TextView companyNameLabel;
	public EditText postalCodeEdit;
	public AnodeUser user;
	/**
	 * Company picked through setCompany; null until then. When set, onSelectCompany uses it before
	 * the user's saved company, and onSaveUserProfile compares its id with the saved one.
	 */
	public AnodeObject company;
	private UserProfileActivity context;
	/**
	 * Views that must be non-empty for formIsValid; rebuilt in each onCreateView, so only views
	 * from the current layout are checked.
	 */
	private List<TextView> requiredInputs;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires creation through newInstance, since getArguments() is null for a fragment whose
		// arguments were never set.
		user = (AnodeUser) getArguments().getSerializable("user");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.edit_user_profile, container, false);
		// The menu actions and save callbacks call UserProfileActivity methods, so the fragment
		// has to be hosted by that activity or this cast throws.
		context = (UserProfileActivity)getActivity();
		
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
		// this fragment.
		setHasOptionsMenu(true);

		requiredInputs = new ArrayList<TextView>();

		firstNameEdit = (EditText) rootView.findViewById(R.id.edit_first_name);
		requiredInputs.add(firstNameEdit);
		firstNameEdit.setText(user.getString("first_name"));

		lastNameEdit = (EditText) rootView.findViewById(R.id.edit_last_name);
		requiredInputs.add(lastNameEdit);
		lastNameEdit.setText(user.getString("last_name"));

		emailAddressEdit = (EditText) rootView.findViewById(R.id.edit_email);
		requiredInputs.add(emailAddressEdit);
		emailAddressEdit.setText(user.getString("email"));

		passwordEdit = (EditText) rootView.findViewById(R.id.edit_password);
		// password may be null, so not adding to required inputs

		phoneNumberEdit = (EditText) rootView.findViewById(R.id.edit_phone_number);
		requiredInputs.add(phoneNumberEdit);
		phoneNumberEdit.setText(user.getString("phone_number"));

		companyNameLabel = (TextView) rootView.findViewById(R.id.company_name);
		// The company label is a TextView but still counts as required, so saving is blocked until
		// a company name is shown, from the saved company or from setCompany.
		requiredInputs.add(companyNameLabel);

		try {
			// getString("name") throws JSONException when the nested object has no name; it is
			// only logged, the label stays empty and the form then fails validation.
			JSONObject userCompany = (JSONObject) user.getObject("company");
			if (userCompany != null) {
				companyNameLabel.setText(userCompany.getString("name"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


		branchEdit = (EditText) rootView.findViewById(R.id.edit_branch);
		// nullable, so not adding to required inputs
		branchEdit.setText(user.getString("branch_name"));

		branchPhoneEdit = (EditText) rootView.findViewById(R.id.edit_branch_phone);
		// nullable, so not adding to required inputs
		branchPhoneEdit.setText(user.getString("branch_phone_number"));

		branchEmailEdit = (EditText) rootView.findViewById(R.id.edit_branch_email);
		// nullable, so not adding to required inputs
		branchEmailEdit.setText(user.getString("branch_email_address"));

		postalCodeEdit = (EditText) rootView.findViewById(R.id.edit_postal_code);
		requiredInputs.add(postalCodeEdit);
		postalCodeEdit.setText(user.getString("zip_code"));
		
		View companySelection = rootView.findViewById(R.id.company_selection);
		companySelection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onSelectCompany();
			}
		});

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.edit_user_profile, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch(item.getItemId()) {
			case R.id.save_user_profile:
				onSaveUserProfile();
				return true;
			case R.id.show_terms:
				context.showTerms();
				return true;
			case R.id.logout:
				context.logout();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(R.string.edit_user_profile_title);
	}

	public void onSelectCompany() {
		UserProfileActivity context = (UserProfileActivity)getActivity();

		Long userCompanyId = null;
		// Example: with a saved company id of 7 and company 12 picked through setCompany, the
		// search starts from 12; with nothing picked it starts from 7; with neither it gets null.
		if (this.company != null) {
			userCompanyId = company.getObjectId();
		} else {
			try {
				JSONObject userCompany = ((JSONObject)user.getObject("company"));
				if (userCompany != null) {
					userCompanyId = userCompany.getLong("id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		context.startCompanySearchActivity(userCompanyId);
	}

	public void setCompany(AnodeObject company) {
		this.company = company;
		// Uses companyNameLabel, so it must not be called before onCreateView has run.
		companyNameLabel.setText(company.getString("name"));
	}

	public void onSaveUserProfile() {
		if (!formIsValid()) {
			Alerts.showError(getActivity(), "Please supply a value for all fields");
			return;
		}

		// Fields are written onto the in-memory user before any confirmation, so cancelling the
		// company dialog leaves these edits on the object unsaved.
		user.setObject("email", emailAddressEdit.getText().toString());
		user.setObject("first_name", firstNameEdit.getText().toString());
		user.setObject("last_name", lastNameEdit.getText().toString());
		user.setObject("phone_number", phoneNumberEdit.getText().toString());
		user.setObject("zip_code", postalCodeEdit.getText().toString());
		user.setObject("branch_name", branchEdit.getText().toString());
		user.setObject("branch_phone_number", branchPhoneEdit.getText().toString());
		user.setObject("branch_email_address", branchEmailEdit.getText().toString());

		// An empty password box leaves the stored password unchanged.
		if (passwordEdit.getText().toString().length() > 0) {
			user.setPassword(passwordEdit.getText().toString());
		}

		// if company was changed, confirm, save and log out
		if (company != null) {
			try {
				JSONObject userCompany = (JSONObject)user.getObject("company");
				// A user with no saved company has no id to compare, so a chosen company is a change
				// too: it is confirmed, written as company_id and saved.
				Long userCompanyId = userCompany != null ? userCompany.getLong("id") : null;
				// Example: saved id 7 and picked id 7 are equal, so the normal save below runs;
				// picked id 12 opens the dialog. Long.equals(null) is false, so no saved company
				// also opens it.
				if (!company.getObjectId().equals(userCompanyId)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.company_changed);
					builder.setMessage(R.string.confirm_company_changed_message);
					builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// company_id is only written once the change is confirmed.
							user.setObject("company_id", company.getObjectId());

							user.save(new CompletionCallback() {
								@Override
								public void done(Object data) {
									// The logout is posted to the UI thread, because it changes
									// the activity.
									context.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											context.logout();
										}
									});

								}
							});
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
						}
					});
					builder.show();
					// Returning here means the plain save below never runs; the only save on this
					// path is the dialog's positive button.
					return;
				}
			} catch (JSONException e) {
				// If the saved company has no id, the error is only logged and the save below runs
				// without company_id.
				e.printStackTrace();
			}
		}

		user.save(new CompletionCallback() {
			@Override
			public void done(Object data) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						context.onUserProfileSaved();
					}
				});
			}
		});
	}

	private boolean formIsValid() {
		for (TextView textView : requiredInputs) {
			// Only a zero length fails, so a field holding just spaces passes.
			if (textView.getText().length() == 0) {
				return false;
			}
		}

		return true;
	}
}
