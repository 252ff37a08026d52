/*
 * Collects sign-up details and a chosen company, then moves the host CreateAccountActivity on to
 * the terms once every field has text. The company is picked through the activity's company
 * search, which hands the result back through setCompany. Each input, including the company name
 * label, is kept in inputs so that formIsValid can check them together.
 */
package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.CreateAccountActivity;
import com.syrirel.vsa.android.util.Alerts;

import java.util.ArrayList;
import java.util.List;

public class CreateAccountFragment extends Fragment {

	public EditText firstNameEdit;
	public EditText lastNameEdit;
	public EditText emailAddressEdit;
	public EditText passwordEdit;
	public EditText phoneNumberEdit;
	public EditText postalCodeEdit;
	public AnodeObject company;
	public TextView companyNameLabel;
	
	private List<TextView> inputs;

	public CreateAccountFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.create_account, container, false);

		// Rebuilt with each view, so it holds only the current views.
		inputs = new ArrayList<TextView>();
		
		firstNameEdit = (EditText) view.findViewById(R.id.edit_first_name);
		inputs.add(firstNameEdit);
		lastNameEdit = (EditText) view.findViewById(R.id.edit_last_name);
		inputs.add(lastNameEdit);
		emailAddressEdit = (EditText) view.findViewById(R.id.edit_email);
		inputs.add(emailAddressEdit);
		passwordEdit = (EditText) view.findViewById(R.id.edit_password);
		inputs.add(passwordEdit);
		phoneNumberEdit = (EditText) view.findViewById(R.id.edit_phone_number);
		inputs.add(phoneNumberEdit);
		companyNameLabel = (TextView) view.findViewById(R.id.company_name);
		// The company label is checked like the edit fields, so confirming fails until the label
		// shows a name.
		inputs.add(companyNameLabel);
		postalCodeEdit = (EditText) view.findViewById(R.id.edit_postal_code);
		inputs.add(postalCodeEdit);
		
		view.findViewById(R.id.company_selection).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelectCompany();
			}
		});

		// Confirm button
		Button confirmButton = (Button) view.findViewById(R.id.button_confirm_account);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirmAccount();
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Puts the cursor in the first field each time the fragment starts.
		firstNameEdit.requestFocus(); // set initial focus
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Passes the current company's id so the search can mark it, or null when no company has been
	 * picked yet.
	 */
	public void onSelectCompany() {
		((CreateAccountActivity)getActivity()).startCompanySearchActivity(company != null ?
															company.getObjectId() : null);
	}

	/**
	 * Must be called after onCreateView, because it writes to the label. The company's name
	 * becomes the label text, which meets the company check in formIsValid.
	 */
	public void setCompany(AnodeObject company) {
		this.company = company;
		companyNameLabel.setText(company.getString("name"));
	}

	public void onConfirmAccount() {
		if (!formIsValid()) {
			Alerts.showError(getActivity(), "Please supply a value for all fields");
			return;
		}
		((CreateAccountActivity)getActivity()).showTerms();
	}
	
	private boolean formIsValid() {
		// Stops at the first empty input. Only empty text fails, so a field holding just spaces
		// counts as a value.
		for (TextView t : inputs) {
			if (t.getText().length() == 0) {
				return false;
			}
		}
		return true;
	}

}
