/*
 * Shows a grid of offline sync toggles, three product lists ("top_20", "recent", "all") by five
 * document kinds, with the download size of each cell. onCreateView loads the stored preferences
 * from DocumentStore and binds the views. It sets every switch from the preferences JSON, then
 * attaches listeners that edit that JSON in memory. onResume asks the server for the size listing
 * and refreshes the size labels on the UI thread. The save menu item hands the edited JSON back to
 * the store, persists it and tells the hosting activity. An "all" flag for a kind overrides the
 * per-list flags of that kind: it forces their switches on and disables them while it is set.
 */
package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeUser;
import com.solvera.anode.CompletionCallback;
import com.solvera.anode.JsonResponse;
import com.syrirel.vsa.android.DocumentStore;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.SettingsActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment to manage the offline settings
 */
public class OfflineSettingsFragment extends Fragment {
	/**
	 * The hosting activity, kept to format sizes, post work to the UI thread and report a finished
	 * save.
	 */
	private SettingsActivity context;
	private TextView availableStorageSize;
	/**
	 * Server-supplied sizes grouped like the preferences ("top_20", "recent", "all", each with
	 * five numeric kinds); stays null until the first listing arrives.
	 */
	private JSONObject syncListSizes;
	/**
	 * Nested preferences object with the groups "top_20", "recent" and "all", each mapping
	 * "brochure", "manual", "datasheet", "sales_presentation" and "video" to a boolean; the
	 * listeners edit it in place until a save.
	 */
	private JSONObject syncPreferences;
	private Switch top20ProductsBrochuresSyncSwitch;
	private TextView top20ProductsBrochuresSize;
	private Switch top20ProductsManualsSyncSwitch;
	private TextView top20ProductsManualsSize;
	private Switch top20ProductsDatasheetsSyncSwitch;
	private TextView top20ProductsDatasheetsSize;
	private Switch top20ProductsSalesPresentationsSyncSwitch;
	private TextView top20ProductsSalesPresentationsSize;
	private Switch top20ProductsVideosSyncSwitch;
	private TextView top20ProductsVideosSize;
	/**
	 * The "new products" row reads and writes the "recent" group of the preferences and sizes.
	 */
	private Switch newProductsBrochuresSyncSwitch;
	private TextView newProductsBrochuresSize;
	private Switch newProductsManualsSyncSwitch;
	private TextView newProductsManualsSize;
	private Switch newProductsDatasheetsSyncSwitch;
	private TextView newProductsDatasheetsSize;
	private Switch newProductsSalesPresentationsSyncSwitch;
	private TextView newProductsSalesPresentationsSize;
	private Switch newProductsVideosSyncSwitch;
	private TextView newProductsVideosSize;
	/**
	 * The "all products" row writes the "all" group, whose flags override the matching switches in
	 * the other two rows.
	 */
	private Switch allProductsBrochuresSyncSwitch;
	private TextView allProductsBrochuresSize;
	private Switch allProductsManualsSyncSwitch;
	private TextView allProductsManualsSize;
	private Switch allProductsDatasheetsSyncSwitch;
	private TextView allProductsDatasheetsSize;
	private Switch allProductsSalesPresentationsSyncSwitch;
	private TextView allProductsSalesPresentationsSize;
	private Switch allProductsVideosSyncSwitch;
	private TextView allProductsVideosSize;
	private DocumentStore documentStore;
	private AnodeUser currentUser;

	/**
	 * Create an instance.
	 */
	public static OfflineSettingsFragment newInstance(AnodeUser currentUser){
		OfflineSettingsFragment fragment = new OfflineSettingsFragment();
		// Set directly on the instance; newInstance is the only place that assigns it.
		fragment.currentUser = currentUser;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.offline_settings, container, false);
		// The host must be a SettingsActivity, otherwise this cast throws; the fields below rely
		// on its runOnUiThread and onSettingsSaved.
		context = (SettingsActivity) getActivity();
		// Without this, onCreateOptionsMenu is never called and the save action never appears.
		setHasOptionsMenu(true);
		documentStore = DocumentStore.getInstance(context);
		// Loads before the field is read so the switches start from the stored values;
		// syncPreferences then holds the reference the store exposes at this point.
		documentStore.loadSyncPreferences();
		syncPreferences = documentStore.syncPreferences;

		// Bound here but only filled in onResume, which runs after the view exists.
		availableStorageSize = (TextView) view.findViewById(R.id.available_storage);
		top20ProductsBrochuresSize = (TextView) view.findViewById(R.id.top_20_products_brochures_size);
		top20ProductsManualsSize = (TextView) view.findViewById(R.id.top_20_products_manuals_size);
		top20ProductsDatasheetsSize = (TextView) view.findViewById(R.id.top_20_products_datasheets_size);
		top20ProductsSalesPresentationsSize = (TextView) view.findViewById(R.id.top_20_products_sales_presentations_size);
		top20ProductsVideosSize = (TextView) view.findViewById(R.id.top_20_products_videos_size);
		newProductsBrochuresSize = (TextView) view.findViewById(R.id.new_products_brochures_size);
		newProductsManualsSize = (TextView) view.findViewById(R.id.new_products_manuals_size);
		newProductsDatasheetsSize = (TextView) view.findViewById(R.id.new_products_datasheets_size);
		newProductsSalesPresentationsSize = (TextView) view.findViewById(R.id.new_products_sales_presentations_size);
		newProductsVideosSize = (TextView) view.findViewById(R.id.new_products_videos_size);
		allProductsBrochuresSize = (TextView) view.findViewById(R.id.all_products_brochures_size);
		allProductsManualsSize = (TextView) view.findViewById(R.id.all_products_manuals_size);
		allProductsDatasheetsSize = (TextView) view.findViewById(R.id.all_products_datasheets_size);
		allProductsSalesPresentationsSize = (TextView) view.findViewById(R.id.all_products_sales_presentations_size);
		allProductsVideosSize = (TextView) view.findViewById(R.id.all_products_videos_size);

		top20ProductsBrochuresSyncSwitch = (Switch) view.findViewById(R.id.top_20_products_brochures_switch);
		top20ProductsManualsSyncSwitch = (Switch) view.findViewById(R.id.top_20_products_manuals_switch);
		top20ProductsDatasheetsSyncSwitch = (Switch) view.findViewById(R.id.top_20_products_datasheets_switch);
		top20ProductsSalesPresentationsSyncSwitch = (Switch) view.findViewById(R.id.top_20_products_sales_presentations_switch);
		top20ProductsVideosSyncSwitch = (Switch) view.findViewById(R.id.top_20_products_videos_switch);
		newProductsBrochuresSyncSwitch = (Switch) view.findViewById(R.id.new_products_brochures_switch);
		newProductsManualsSyncSwitch = (Switch) view.findViewById(R.id.new_products_manuals_switch);
		newProductsDatasheetsSyncSwitch = (Switch) view.findViewById(R.id.new_products_datasheets_switch);
		newProductsSalesPresentationsSyncSwitch = (Switch) view.findViewById(R.id.new_products_sales_presentations_switch);
		newProductsVideosSyncSwitch = (Switch) view.findViewById(R.id.new_products_videos_switch);
		allProductsBrochuresSyncSwitch = (Switch) view.findViewById(R.id.all_products_brochures_switch);
		allProductsManualsSyncSwitch = (Switch) view.findViewById(R.id.all_products_manuals_switch);
		allProductsDatasheetsSyncSwitch = (Switch) view.findViewById(R.id.all_products_datasheets_switch);
		allProductsSalesPresentationsSyncSwitch = (Switch) view.findViewById(R.id.all_products_sales_presentations_switch);
		allProductsVideosSyncSwitch = (Switch) view.findViewById(R.id.all_products_videos_switch);

		// Runs before any listener is attached, so setting the initial checked states cannot
		// trigger the listeners and write values back into the preferences.
		updateSwitchStates();

		// The guard matters because updateSwitchStates fires this listener. Turning "all"
		// brochures on stores all.brochure = true, then setChecked(true) on this switch calls
		// here. The guard sees true and skips, so top_20.brochure keeps the user's own value. When
		// "all" is turned off again, the switch returns to that value.
		top20ProductsBrochuresSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				// A missing "all" or "top_20" group, or a non-boolean value, throws JSONException;
				// it is only printed and the preference stays unchanged.
				try {
					if(!syncPreferences.getJSONObject("all").getBoolean("brochure"))
						syncPreferences.getJSONObject("top_20").put("brochure", isChecked);
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
		// Same pattern as the brochure switch: writes top_20.manual only while all.manual is
		// false.
		top20ProductsManualsSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				try {
					if(!syncPreferences.getJSONObject("all").getBoolean("manual"))
						syncPreferences.getJSONObject("top_20").put("manual", isChecked);
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
		// Writes top_20.datasheet only while all.datasheet is false, so a refresh driven by the
		// "all" row cannot overwrite it.
		top20ProductsDatasheetsSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				try {
					if(!syncPreferences.getJSONObject("all").getBoolean("datasheet"))
						syncPreferences.getJSONObject("top_20").put("datasheet", isChecked);
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
		// Writes top_20.sales_presentation only while the matching "all" flag is off.
		top20ProductsSalesPresentationsSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				try {
					if(!syncPreferences.getJSONObject("all").getBoolean("sales_presentation"))
						syncPreferences.getJSONObject("top_20").put("sales_presentation", isChecked);
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
		// Writes top_20.video only while all.video is off.
		top20ProductsVideosSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				try {
					if(!syncPreferences.getJSONObject("all").getBoolean("video"))
						syncPreferences.getJSONObject("top_20").put("video", isChecked);
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
		// The new-products switches follow the same rule but write into the "recent" group.
		newProductsBrochuresSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				try {
					if(!syncPreferences.getJSONObject("all").getBoolean("brochure"))
						syncPreferences.getJSONObject("recent").put("brochure", isChecked);
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
		// Writes recent.manual only while all.manual is false.
		newProductsManualsSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				try {
					if(!syncPreferences.getJSONObject("all").getBoolean("manual"))
						syncPreferences.getJSONObject("recent").put("manual", isChecked);
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
		// Writes recent.datasheet only while all.datasheet is false.
		newProductsDatasheetsSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				try {
					if(!syncPreferences.getJSONObject("all").getBoolean("datasheet"))
						syncPreferences.getJSONObject("recent").put("datasheet", isChecked);
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
		// Writes recent.sales_presentation only while the matching "all" flag is off.
		newProductsSalesPresentationsSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				try {
					if(!syncPreferences.getJSONObject("all").getBoolean("sales_presentation"))
						syncPreferences.getJSONObject("recent").put("sales_presentation", isChecked);
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
		// Writes recent.video only while all.video is off.
		newProductsVideosSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				try {
					if(!syncPreferences.getJSONObject("all").getBoolean("video"))
						syncPreferences.getJSONObject("recent").put("video", isChecked);
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});

		// Stores the "all" flag first, then refreshes every switch. The dependent top 20 and
		// new-products switches become checked and disabled, or return to their own values. The
		// guard in their listeners relies on this order.
		allProductsBrochuresSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				try {
					// Writing before updateSwitchStates matters: the refresh and the guarded
					// listeners both read this value.
					syncPreferences.getJSONObject("all").put("brochure", isChecked);
					updateSwitchStates();
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
		// Same as the brochures "all" switch, for the "manual" kind.
		allProductsManualsSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				try {
					syncPreferences.getJSONObject("all").put("manual", isChecked);
					updateSwitchStates();
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
		// Same as the brochures "all" switch, for the "datasheet" kind.
		allProductsDatasheetsSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				try {
					syncPreferences.getJSONObject("all").put("datasheet", isChecked);
					updateSwitchStates();
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
		// Same as the brochures "all" switch, for the "sales_presentation" kind.
		allProductsSalesPresentationsSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				try {
					syncPreferences.getJSONObject("all").put("sales_presentation", isChecked);
					updateSwitchStates();
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
		// Same as the brochures "all" switch, for the "video" kind.
		allProductsVideosSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				try {
					syncPreferences.getJSONObject("all").put("video", isChecked);
					updateSwitchStates();
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});

		// Shows zero sizes until the listing arrives. If the fragment already holds a listing from
		// an earlier onResume, it shows those sizes instead.
		updateListSizes();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		// Adds the save action that onOptionsItemSelected handles.
		inflater.inflate(R.menu.offline_settings, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem){
		switch(menuItem.getItemId()){
			// Saving only happens through this menu item; leaving the screen without it does not
			// store the toggles.
			case R.id.save_offline_settings:
				onSaveOfflineSettings();
				return true;
			default:
				// Other items, such as navigation, fall through to the default handling.
				return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on every resume so the title is right again when returning from another screen.
		getActivity().setTitle(R.string.offline_settings_title);
		// Guards against a resume before onCreateView has set these fields.
		if(availableStorageSize != null && documentStore != null)
			availableStorageSize.setText(documentStore.availableStorage());
		// Asks the server for the size listing with no arguments each time the screen resumes, so
		// the sizes are refreshed on every return.
		new AnodeObject("document").callMethod("auto_sync_size_listing", null, new CompletionCallback() {
			@Override
			public void done(Object sizes) {
				// The results touch views, so they are posted to the main thread whatever thread
				// the callback runs on.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The result is cast to JsonResponse; any other result type throws
						// ClassCastException here.
						syncListSizes = ((JsonResponse) sizes).getJSONObject();
						updateListSizes();
					}
				});
			}
		});
	}

	/**
	 * Fills all fifteen size labels from syncListSizes, or with zero while no listing is known.
	 */
	private void updateListSizes(){
		if(syncListSizes == null){
			// Zero bytes formatted for the device locale serves as the placeholder, so the labels
			// keep the same style as real sizes.
			String unknownSize = Formatter.formatFileSize(context, 0);
			top20ProductsBrochuresSize.setText(unknownSize);
			top20ProductsManualsSize.setText(unknownSize);
			top20ProductsDatasheetsSize.setText(unknownSize);
			top20ProductsSalesPresentationsSize.setText(unknownSize);
			top20ProductsVideosSize.setText(unknownSize);
			newProductsBrochuresSize.setText(unknownSize);
			newProductsManualsSize.setText(unknownSize);
			newProductsDatasheetsSize.setText(unknownSize);
			newProductsSalesPresentationsSize.setText(unknownSize);
			newProductsVideosSize.setText(unknownSize);
			allProductsBrochuresSize.setText(unknownSize);
			allProductsManualsSize.setText(unknownSize);
			allProductsDatasheetsSize.setText(unknownSize);
			allProductsSalesPresentationsSize.setText(unknownSize);
			allProductsVideosSize.setText(unknownSize);
		} else {
			try {
				// Values are multiplied by 1024 before formatting, so the listing is read in units
				// of 1024 bytes. For example, 2048 becomes 2,097,152 bytes and shows as about 2
				// MB. A missing key stops the run: labels before it are updated and later ones
				// keep their old text.
				top20ProductsBrochuresSize.setText(Formatter.formatFileSize(context, syncListSizes.getJSONObject("top_20").getLong("brochure") * 1024));
				top20ProductsManualsSize.setText(Formatter.formatFileSize(context, syncListSizes.getJSONObject("top_20").getLong("manual") * 1024));
				top20ProductsDatasheetsSize.setText(Formatter.formatFileSize(context, syncListSizes.getJSONObject("top_20").getLong("datasheet") * 1024));
				top20ProductsSalesPresentationsSize.setText(Formatter.formatFileSize(context, syncListSizes.getJSONObject("top_20").getLong("sales_presentation") * 1024));
				top20ProductsVideosSize.setText(Formatter.formatFileSize(context, syncListSizes.getJSONObject("top_20").getLong("video") * 1024));
				newProductsBrochuresSize.setText(Formatter.formatFileSize(context, syncListSizes.getJSONObject("recent").getLong("brochure") * 1024));
				newProductsManualsSize.setText(Formatter.formatFileSize(context, syncListSizes.getJSONObject("recent").getLong("manual") * 1024));
				newProductsDatasheetsSize.setText(Formatter.formatFileSize(context, syncListSizes.getJSONObject("recent").getLong("datasheet") * 1024));
				newProductsSalesPresentationsSize.setText(Formatter.formatFileSize(context, syncListSizes.getJSONObject("recent").getLong("sales_presentation") * 1024));
				newProductsVideosSize.setText(Formatter.formatFileSize(context, syncListSizes.getJSONObject("recent").getLong("video") * 1024));
				allProductsBrochuresSize.setText(Formatter.formatFileSize(context, syncListSizes.getJSONObject("all").getLong("brochure") * 1024));
				allProductsManualsSize.setText(Formatter.formatFileSize(context, syncListSizes.getJSONObject("all").getLong("manual") * 1024));
				allProductsDatasheetsSize.setText(Formatter.formatFileSize(context, syncListSizes.getJSONObject("all").getLong("datasheet") * 1024));
				allProductsSalesPresentationsSize.setText(Formatter.formatFileSize(context, syncListSizes.getJSONObject("all").getLong("sales_presentation") * 1024));
				allProductsVideosSize.setText(Formatter.formatFileSize(context, syncListSizes.getJSONObject("all").getLong("video") * 1024));
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * For each kind, a row switch is checked when either the "all" flag or its own list flag is
	 * true, and is enabled only while the "all" flag is false. For example, all.video = true and
	 * recent.video = false gives a checked, disabled new-products video switch.
	 */
	private void updateSwitchStates(){
		try {
			// Read once and reused for the top 20 and new-products rows; the "all" row below reads
			// the same group again.
			JSONObject allPreferences = syncPreferences.getJSONObject("all");
			top20ProductsBrochuresSyncSwitch.setChecked(allPreferences.getBoolean("brochure") || syncPreferences.getJSONObject("top_20").getBoolean("brochure"));
			top20ProductsBrochuresSyncSwitch.setEnabled(!allPreferences.getBoolean("brochure"));
			top20ProductsManualsSyncSwitch.setChecked(allPreferences.getBoolean("manual") || syncPreferences.getJSONObject("top_20").getBoolean("manual"));
			top20ProductsManualsSyncSwitch.setEnabled(!allPreferences.getBoolean("manual"));
			top20ProductsDatasheetsSyncSwitch.setChecked(allPreferences.getBoolean("datasheet") || syncPreferences.getJSONObject("top_20").getBoolean("datasheet"));
			top20ProductsDatasheetsSyncSwitch.setEnabled(!allPreferences.getBoolean("datasheet"));
			top20ProductsSalesPresentationsSyncSwitch.setChecked(allPreferences.getBoolean("sales_presentation") || syncPreferences.getJSONObject("top_20").getBoolean("sales_presentation"));
			top20ProductsSalesPresentationsSyncSwitch.setEnabled(!allPreferences.getBoolean("sales_presentation"));
			top20ProductsVideosSyncSwitch.setChecked(allPreferences.getBoolean("video") || syncPreferences.getJSONObject("top_20").getBoolean("video"));
			top20ProductsVideosSyncSwitch.setEnabled(!allPreferences.getBoolean("video"));
			newProductsBrochuresSyncSwitch.setChecked(allPreferences.getBoolean("brochure") || syncPreferences.getJSONObject("recent").getBoolean("brochure"));
			newProductsBrochuresSyncSwitch.setEnabled(!allPreferences.getBoolean("brochure"));
			newProductsManualsSyncSwitch.setChecked(allPreferences.getBoolean("manual") || syncPreferences.getJSONObject("recent").getBoolean("manual"));
			newProductsManualsSyncSwitch.setEnabled(!allPreferences.getBoolean("manual"));
			newProductsDatasheetsSyncSwitch.setChecked(allPreferences.getBoolean("datasheet") || syncPreferences.getJSONObject("recent").getBoolean("datasheet"));
			newProductsDatasheetsSyncSwitch.setEnabled(!allPreferences.getBoolean("datasheet"));
			newProductsSalesPresentationsSyncSwitch.setChecked(allPreferences.getBoolean("sales_presentation") || syncPreferences.getJSONObject("recent").getBoolean("sales_presentation"));
			newProductsSalesPresentationsSyncSwitch.setEnabled(!allPreferences.getBoolean("sales_presentation"));
			newProductsVideosSyncSwitch.setChecked(allPreferences.getBoolean("video") || syncPreferences.getJSONObject("recent").getBoolean("video"));
			newProductsVideosSyncSwitch.setEnabled(!allPreferences.getBoolean("video"));
			// The "all" switches mirror their flags directly. When a value has not changed,
			// setChecked does not call the listener again, so these calls do not loop.
			allProductsBrochuresSyncSwitch.setChecked(syncPreferences.getJSONObject("all").getBoolean("brochure"));
			allProductsManualsSyncSwitch.setChecked(syncPreferences.getJSONObject("all").getBoolean("manual"));
			allProductsDatasheetsSyncSwitch.setChecked(syncPreferences.getJSONObject("all").getBoolean("datasheet"));
			allProductsSalesPresentationsSyncSwitch.setChecked(syncPreferences.getJSONObject("all").getBoolean("sales_presentation"));
			allProductsVideosSyncSwitch.setChecked(syncPreferences.getJSONObject("all").getBoolean("video"));
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Save offline settings
	 */
	public void onSaveOfflineSettings() {
		// The edited object is handed back to the store before saving, so the store persists
		// exactly what the switches produced.
		documentStore.syncPreferences = syncPreferences;
		documentStore.saveSyncPreferences();
		// The activity is told only after the save call returns.
		context.onSettingsSaved();
	}

}
