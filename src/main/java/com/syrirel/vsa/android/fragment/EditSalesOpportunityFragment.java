/*
 * Edits one sales opportunity record. onCreateView stacks four header views (business card,
 * company, contact, details) above the product rows of a single ListView and fills their fields
 * from the record; onSaveSalesOpportunity copies the fields back and saves. Product membership
 * lives in the record's "opportunity_items" list: updateSelectedProducts, addProduct and
 * removeProduct add or mark items there, and reloadProducts rebuilds the shown products from the
 * items not marked to be destroyed on save. These methods share the record, the inputs list, the
 * shown product list and the pending business card URI. Navigation goes through the hosting
 * activity, which is also told when a save or delete completes. Methods that read views, such as
 * reloadProducts and updateOpportunityValues, need onCreateView to have run first.
 */
package com.syrirel.vsa.android.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeException;
import com.solvera.anode.AnodeFile;
import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.CompletionCallback;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.ProductListDelegate;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.SalesOpportunitiesActivity;
import com.syrirel.vsa.android.adapter.ProductListAdapter;
import com.syrirel.vsa.android.util.Alerts;
import com.syrirel.vsa.android.util.BitmapHelper;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditSalesOpportunityFragment extends Fragment implements ProductListDelegate
{
    /**
     * Hosting activity, used for navigation calls and for posting callback work to the UI thread;
     * onCreate resets it from getActivity().
     */
    private SalesOpportunitiesActivity context;
    /**
     * The record being edited. Form text reaches it only in updateOpportunityValues, while product
     * changes are written to its "opportunity_items" list at once.
     */
    public AnodeObject opportunity;
    /**
     * Fields that must be non-empty before a save is allowed; rebuilt on every onCreateView. The
     * notes field is never added, so notes may be left empty.
     */
    private List<TextView> inputs;
    /**
     * Products shown as list rows, in item order. The adapter is built on this same list instance,
     * so reloadProducts clears and refills it rather than replacing it.
     */
    private List<AnodeObject> productObjectList = new ArrayList<AnodeObject>();

    /**
     * Created on the first reloadProducts call and reused after that.
     */
    private ProductListAdapter productListAdapter;

    // Metadata
    public Uri capturedBusinessCardUri;

    // UI Elements
    public ListView        listView;
    /**
     * Stays visible until the first onResume hides it.
     */
    public ProgressBar     progressBar;
    public View            businessCardLayout;
    public View            addBusinessCardLayout;
    public ImageView       businessCardImage;
    public TextView        companyNameEdit;
    public TextView        companyAddressEdit;
    public TextView        potentialRevenueEdit;
    public TextView        currencyTypeLabel;
    public TextView        contactNameEdit;
    public TextView        contactEmailEdit;
    public TextView        contactPhoneEdit;
    public TextView        contactTypeLabel;
    public TextView        opportunityDetailsEdit;
    public View            noProductsMessage;

    /**
     * Starts from a fresh AnodeObject of type "opportunity". It also goes into the arguments so
     * that onCreate can read it back.
     */
    public static EditSalesOpportunityFragment newInstance(SalesOpportunitiesActivity context)
    {
        AnodeObject opportunity = new AnodeObject("opportunity");

        EditSalesOpportunityFragment fragment = new EditSalesOpportunityFragment();

        fragment.context = context;
        fragment.opportunity = opportunity;

        Bundle arguments = new Bundle();
        arguments.putSerializable("opportunity", opportunity);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Same as the other factory, but wraps an existing record so its stored values prefill the
     * form.
     */
    public static EditSalesOpportunityFragment newInstance(AnodeObject opportunity, SalesOpportunitiesActivity context)
    {
        EditSalesOpportunityFragment fragment = new EditSalesOpportunityFragment();

        fragment.context = context;
        fragment.opportunity = opportunity;

        Bundle arguments = new Bundle();
        arguments.putSerializable("opportunity", opportunity);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A fragment the system recreates has only its arguments, so both are taken from there.
        context = (SalesOpportunitiesActivity)getActivity();
        // Both factories set this argument, so a fragment created without one would have no
        // arguments to read here.
        opportunity = (AnodeObject)getArguments().getSerializable("opportunity");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Indicate this fragment has menu items
        setHasOptionsMenu(true);

        // Create an empty list of inputs to check for completion
        inputs = new ArrayList<TextView>();

        // Create and initialise a root layout
        View rootLayout = inflater.inflate(R.layout.large_list, container, false);
        // The layout's list view holds every section: headers first in the order they are added
        // below, then the adapter's product rows.
        progressBar = (ProgressBar)rootLayout.findViewById(R.id.large_list_progress_bar);

        listView = (ListView)rootLayout.findViewById(R.id.large_list_view);

        // Inflate the business card header
        businessCardLayout = View.inflate(context, R.layout.edit_sales_opportunity_business_card, null);
        listView.addHeaderView(businessCardLayout);

        // businessCardLayout is reassigned from the inflated header root to its inner card layout.
        // The root stays in the list, and later visibility changes affect only the inner card and
        // the "add" prompt.
        addBusinessCardLayout = businessCardLayout.findViewById(R.id.add_business_card_layout);
        businessCardLayout    = businessCardLayout.findViewById(R.id.business_card_layout);
        businessCardImage     = (ImageView)businessCardLayout.findViewById(R.id.business_card_image);

        OnClickListener businessCardClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                onCaptureBusinessCard();
            }
        };

        addBusinessCardLayout.setOnClickListener(businessCardClickListener);
        businessCardImage.setOnClickListener(businessCardClickListener);

        // The card stays hidden unless a captured URI or a stored file with a URL exists;
        // otherwise only the "add business card" prompt shows.
        businessCardLayout.setVisibility(View.GONE);

        // Set local business card image if it's in there already
        AnodeFile businessCard = opportunity.getFile("image", "original");

        // A pending capture takes precedence over the stored file, so a new photo taken before
        // saving still shows when the view is rebuilt.
        if (capturedBusinessCardUri != null) {
            businessCardImage.setImageURI(capturedBusinessCardUri);

            businessCardLayout.setVisibility(View.VISIBLE);
            addBusinessCardLayout.setVisibility(View.GONE);
        } else if (businessCard != null && businessCard.getUrl() != null) {
            UrlImageViewHelper.setUrlDrawable(businessCardImage, businessCard.getUrl().toString(), null, 30000);

            businessCardLayout.setVisibility(View.VISIBLE);
            addBusinessCardLayout.setVisibility(View.GONE);
        }

        // Inflate the company information header
        View companyInformationHeader = View.inflate(context, R.layout.edit_sales_opportunity_company_information, null);
        listView.addHeaderView(companyInformationHeader);

        companyNameEdit = (TextView)companyInformationHeader.findViewById(R.id.company_name_edit);
        // Every field added to inputs must hold text before formIsValid passes. An absent or empty
        // stored value leaves the layout's own text in place.
        inputs.add(companyNameEdit);

        String companyName = opportunity.getString("company_name");

        if (companyName != null && companyName.length() > 0) {
            companyNameEdit.setText(companyName);
        }

        companyInformationHeader.findViewById(R.id.location_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onLocationSearch();
            }
        });

        companyAddressEdit = (TextView)companyInformationHeader.findViewById(R.id.company_address_edit);
        inputs.add(companyAddressEdit);

        String companyAddress = opportunity.getString("company_address");

        if (companyAddress != null && companyAddress.length() > 0) {
            companyAddressEdit.setText(companyAddress);
        }

        potentialRevenueEdit = (TextView)companyInformationHeader.findViewById(R.id.potential_revenue_edit);
        inputs.add(potentialRevenueEdit);

        // A missing revenue leaves the field empty, and the form cannot be saved until something
        // is typed.
        Double potentialRevenue = opportunity.getDouble("potential_revenue");

        if (potentialRevenue != null) {
            // Written with two decimals in the default locale: 1234.5 shows as "1234.50" in an
            // English locale and "1234,50" in a German one. updateOpportunityValues parses it back
            // with that locale's NumberFormat.
            potentialRevenueEdit.setText(String.format(Locale.getDefault(), "%.2f", potentialRevenue));
        }

        currencyTypeLabel = (TextView)companyInformationHeader.findViewById(R.id.currency_type_label);
        // The currency label is picked rather than typed, but its text counts toward validation
        // just like a typed field.
        inputs.add(currencyTypeLabel);

        String currencyType = opportunity.getString("currency");

        if (currencyType != null && currencyType.length() > 0) {
            currencyTypeLabel.setText(currencyType);
        }

        companyInformationHeader.findViewById(R.id.currency_type).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectCurrencyType();
            }
        });

        // Inflate the contact information header
        View contactInformationHeader = View.inflate(context, R.layout.edit_sales_opportunity_contact_information, null);
        listView.addHeaderView(contactInformationHeader);

        contactNameEdit = (TextView)contactInformationHeader.findViewById(R.id.contact_name_edit);
        inputs.add(contactNameEdit);

        // The contact name is stored under "name", which onStart also uses as the screen title.
        String contactName = opportunity.getString("name");

        if (contactName != null && contactName.length() > 0) {
            contactNameEdit.setText(contactName);
        }

        contactEmailEdit = (TextView)contactInformationHeader.findViewById(R.id.contact_email_edit);
        inputs.add(contactEmailEdit);

        String contactEmail = opportunity.getString("email_address");

        if (contactEmail != null && contactEmail.length() > 0) {
            contactEmailEdit.setText(contactEmail);
        }

        contactPhoneEdit = (TextView)contactInformationHeader.findViewById(R.id.contact_phone_edit);
        inputs.add(contactPhoneEdit);

        String contactPhone = opportunity.getString("phone_number");

        if (contactPhone != null && contactPhone.length() > 0) {
            contactPhoneEdit.setText(contactPhone);
        }

        contactTypeLabel = (TextView)contactInformationHeader.findViewById(R.id.contact_type_label);
        inputs.add(contactTypeLabel);

        String contactType = opportunity.getString("opportunity_type");

        if (contactType != null && contactType.length() > 0) {
            contactTypeLabel.setText(contactType);
        }

        contactInformationHeader.findViewById(R.id.contact_type).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectContactType();
            }
        });

        // Inflate the opportunity details header
        View opportunityDetailsHeader = View.inflate(context, R.layout.edit_sales_opportunity_details, null);
        listView.addHeaderView(opportunityDetailsHeader);

        // Not in inputs, so saving allows empty notes.
        opportunityDetailsEdit = (TextView)opportunityDetailsHeader.findViewById(R.id.opportunity_details_edit);

        String opportunityNotes = opportunity.getString("notes");

        if (opportunityNotes != null && opportunityNotes.length() > 0) {
            opportunityDetailsEdit.setText(opportunityNotes);
        }

        // The empty-products message lives inside the details header; reloadProducts toggles it.
        noProductsMessage = opportunityDetailsHeader.findViewById(R.id.no_products_message_layout);

        return rootLayout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.edit_sales_opportunity, menu);

        // A record that is still new has nothing stored to delete, so the delete action is removed
        // from the menu.
        if (opportunity != null && opportunity.isNew()) {
            menu.removeItem(R.id.delete_opportunity);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Title order: the new-opportunity string for unsaved records, then the contact name, then
        // the generic view title when the name is empty.
        if (opportunity.isNew()) {
            getActivity().setTitle(R.string.new_opportunity);
        } else {
            String opportunityName = opportunity.getString("name");

            if (opportunityName != null && opportunityName.length() > 0) {
                getActivity().setTitle(opportunityName);
            } else {
                getActivity().setTitle(R.string.view_opportunity);
            }
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so the rows reflect item changes made while another screen was
        // showing. The first call also creates the adapter.
        reloadProducts();

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId()) {
            case R.id.add_product:
                context.showProductSearch();

                return true;
            case R.id.delete_opportunity:
                onDeleteSalesOpportunity();

                return true;
            case R.id.email_opportunity:
                // Emailing goes through the normal save path, which copies the form into the
                // opportunity only if every field in inputs is filled, and emails it once saved.
                onSaveSalesOpportunity();

                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public void onCaptureBusinessCard()
    {
        context.showBusinessCardCapture();
    }

    /**
     * Can arrive while the views do not exist, hence the null checks. The URI is kept, so the next
     * onCreateView shows it, and updateOpportunityValues uploads it on save.
     */
    public void onBusinessCardImageCaptured(Uri imageUri)
    {
        capturedBusinessCardUri = imageUri;

        if (businessCardImage != null) {
            businessCardImage.setImageURI(capturedBusinessCardUri);
        }

        if (businessCardLayout != null) {
            businessCardLayout.setVisibility(View.VISIBLE);
        }

        if (addBusinessCardLayout != null) {
            addBusinessCardLayout.setVisibility(View.GONE);
        }
    }

    public void onSelectContactType()
    {
        context.showContactTypeSelection();
    }

    public void onSelectCurrencyType()
    {
        context.showCurrencyTypeSelection();
    }

    public void onLocationSearch()
    {
        context.showLocationSearch();
    }

    /**
     * Reconciles items with a full selection of product ids. For example, with items for products
     * 1 and 2 and a selection of [2, 3], item 1 is marked to be destroyed on save, item 2 is
     * unmarked, and only product 3 is fetched. The new item is placed before the existing ones.
     * Marked items stay in the list until the save.
     */
    public void updateSelectedProducts(List<Long> selectedProductIds)
    {
        List<AnodeObject> originalOpportunityItems = opportunity.getList("opportunity_items");
        // This is the caller's list, not a copy, so matched ids are removed from the caller's own
        // list.
        List<Long> remainingProductIds = selectedProductIds;

        // Check which products are already in the list and stage them for removal/deletion
        for (AnodeObject opportunityItemObject : originalOpportunityItems) {
            AnodeObject productObject = (AnodeObject)opportunityItemObject.getObject("product");

            // Item products come back as AnodeObject, and their object id is looked up among the
            // still-unmatched ids.
            int foundProductIndex = remainingProductIds.indexOf(productObject.getObjectId());

            if (foundProductIndex > -1) {
                opportunityItemObject.setDestroyOnSave(false);
                // foundProductIndex is an int, so this removes by position, not by value. Each id
                // can match only one item.
                remainingProductIds.remove(foundProductIndex);
            } else {
                opportunityItemObject.setDestroyOnSave(true);
            }
        }

        AnodeQuery query = new AnodeQuery("product");

        if (remainingProductIds.size() > 0) {
            // The list update and reload are posted to the UI thread because reloadProducts
            // touches views.
            query.findObjects(remainingProductIds, new ObjectsResultCallback() {
                @Override
                public void done(List<AnodeObject> objects) {
                    final List<AnodeObject> allOpportunityItems = new ArrayList<AnodeObject>();

                    for (AnodeObject productObject : objects) {
                        AnodeObject opportunityItem = new AnodeObject("opportunity_item");

                        opportunityItem.setObject("product", productObject);

                        allOpportunityItems.add(opportunityItem);
                    }

                    // The items are read again at callback time and appended after the new ones,
                    // so existing items, including those marked for destruction, are kept.
                    allOpportunityItems.addAll(opportunity.getList("opportunity_items"));

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            opportunity.setObject("opportunity_items", allOpportunityItems);
                            reloadProducts();
                        }
                    });
                }
            });
        } else {
            reloadProducts();
        }
    }

    /**
     * Only items not marked to be destroyed on save become rows, so marked items vanish from the
     * screen but remain in the record until saved.
     */
    public void reloadProducts()
    {
        productObjectList.clear();

        for (AnodeObject opportunityItem : opportunity.getList("opportunity_items")) {
            if (!opportunityItem.getDestroyOnSave()) {
                AnodeObject product = (AnodeObject)opportunityItem.getObject("product");

                productObjectList.add(product);
            }
        }

        if (productObjectList.size() > 0) {
            noProductsMessage.setVisibility(View.GONE);
        } else {
            noProductsMessage.setVisibility(View.VISIBLE);
        }


        // Built only once. Later calls just refresh it through notifyDataSetChanged, relying on
        // the shared productObjectList instance.
        if (productListAdapter == null) {
            productListAdapter = new ProductListAdapter(context, productObjectList);
            productListAdapter.delegate = this;

            listView.setAdapter(productListAdapter);
        }

        // Reassigned on every reload; the behaviour is the same each time.
        productListAdapter.secondaryOnClickListener = new OnClickListener() {
            public void onClick(View view) {
                // The clicked view's tag is unboxed as a row index into productObjectList, so the
                // tag must be an Integer within the list's current range.
                int tag = (Integer)view.getTag();

                AnodeObject productObject = productObjectList.get(tag);

                removeProduct(productObject);

                // Reloading after the removal refreshes both the rows and the empty-products
                // message.
                reloadProducts();
            }
        };

        productListAdapter.notifyDataSetChanged();
    }

    /**
     * Adds without creating duplicates. If any item already points at this product, even one
     * marked for destruction, it is simply unmarked. This method does not refresh the rows;
     * onResume's reload does.
     */
    public void addProduct(AnodeObject productObject)
    {
        List<AnodeObject> opportunityItems = opportunity.getList("opportunity_items");

        // If it already exists, make sure it is no longer deleted on save
        for (AnodeObject opportunityItem : opportunityItems) {
            AnodeObject savedProduct = (AnodeObject)opportunityItem.getObject("product");

            // Matching is by object id, not object identity, so a separately fetched copy of the
            // same product still matches.
            if (savedProduct.getObjectId().equals(productObject.getObjectId())) {
                opportunityItem.setDestroyOnSave(false);

                return;
            }
        }

        // Otherwise add a new opportunity item for the product
        AnodeObject opportunityItem = new AnodeObject("opportunity_item");
        opportunityItem.setObject("product", productObject);

        opportunityItems.add(opportunityItem);

        opportunity.setObject("opportunity_items", opportunityItems);
    }

    /**
     * Only the first item for the product is handled. An unsaved item is dropped from the list,
     * since there is nothing stored to delete. A stored item is only marked, so the next save
     * deletes it.
     */
    public void removeProduct(AnodeObject productObject)
    {
        List<AnodeObject> opportunityItems = opportunity.getList("opportunity_items");

        for (AnodeObject opportunityItem : opportunityItems) {
            AnodeObject savedProduct = (AnodeObject)opportunityItem.getObject("product");

            if (savedProduct.getObjectId().equals(productObject.getObjectId())) {
                if (opportunityItem.isNew()) {
                    // The loop returns right after this removal, so the list is not iterated again
                    // after it has changed.
                    opportunityItems.remove(opportunityItem);

                    opportunity.setObject("opportunity_items", opportunityItems);
                } else {
                    opportunityItem.setDestroyOnSave(true);
                }

                return;
            }
        }


        for (AnodeObject savedProduct : productObjectList) {
            if (savedProduct.getObjectId().equals(productObject.getObjectId())) {
                opportunityItems.remove(savedProduct);
            }
        }
    }

    public void onDeleteSalesOpportunity()
    {
        // An unsaved record has nothing stored, so the activity is told at once without a server
        // call.
        if (opportunity.isNew()) {
            context.onSalesOpportunityDeleted();
        } else {
            opportunity.destroy(new CompletionCallback() {
                @Override
                public void done(Object error)
                {
                    // The activity is notified on the UI thread once destroy completes.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            context.onSalesOpportunityDeleted();
                        }
                    });
                }
            });
        }
    }

    /**
     * Copies the form into the record. The pending card image is decoded, encoded as PNG (the 100
     * quality hint does not matter for this lossless format) and attached under "image". The URI
     * is then cleared so the next save does not encode it again. All other fields are written as
     * plain text.
     */
    public void updateOpportunityValues()
    {
        if (capturedBusinessCardUri != null) {
            Bitmap bitmap = BitmapHelper.decodeImageUri(capturedBusinessCardUri);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            byte[] bytes = stream.toByteArray();
            AnodeFile file = new AnodeFile("business_card.png", bytes);

            opportunity.setObject("image", file);

            capturedBusinessCardUri = null;
        }

        // These reads assume onCreateView has run and that formIsValid has passed, as
        // onSaveSalesOpportunity checks first.
        opportunity.setObject("company_name", companyNameEdit.getText().toString());
        opportunity.setObject("company_address", companyAddressEdit.getText().toString());
        // The revenue text is read in the device's locale, as onCreateView shows it. formIsValid
        // ensures it reads as a number.
        opportunity.setObject("potential_revenue", NumberFormat.getInstance().parse(potentialRevenueEdit.getText().toString(), new ParsePosition(0)).doubleValue());
        // Keys mirror those read in onCreateView, so a saved record reopens with the same values.
        opportunity.setObject("currency", currencyTypeLabel.getText().toString());
        opportunity.setObject("name", contactNameEdit.getText().toString());
        opportunity.setObject("email_address", contactEmailEdit.getText().toString());
        opportunity.setObject("phone_number", contactPhoneEdit.getText().toString());
        opportunity.setObject("opportunity_type", contactTypeLabel.getText().toString());
        opportunity.setObject("notes", opportunityDetailsEdit.getText().toString());
    }

    /**
     * Save path: validate, copy the form into the record, save, then on the UI thread report the
     * save and ask the activity to email the record, in that order. A failed save shows the
     * exception's message, but the record keeps the copied values and the attached image, and the
     * pending URI is already cleared.
     */
    public void onSaveSalesOpportunity()
    {
        if (formIsValid()) {
            updateOpportunityValues();

            if (opportunity.isNew() == false) {
                opportunity.touch();
            }

            // The callbacks touch the activity's UI, so each posts its work to the UI thread.
            opportunity.save(new CompletionCallback() {
                @Override
                public void done(Object error)
                {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            context.onSalesOpportunitySaved();

                            context.emailSalesOpportunity(opportunity);
                        }
                    });
                }

                @Override
                public void fail(final AnodeException e)
                {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            Alerts.showError(context, e.getMessage());
                        }
                    });
                }
            });
        } else {
            // Shown when any required field is empty or the revenue does not start with a number.
            Alerts.showError(getActivity(), "Please supply a value for all fields");
        }
    }

    // Validation
    private boolean formIsValid()
    {
        // The first empty field stops the scan. Whitespace counts as text, so a field holding only
        // a space passes.
        boolean formIsValid = true;

        for (TextView field : inputs) {
            if (field.getText().length() == 0) {
                formIsValid = false;
                break;
            }
        }

        // The revenue must also read as a number, the way updateOpportunityValues reads it.
        if (formIsValid && NumberFormat.getInstance().parse(potentialRevenueEdit.getText().toString(), new ParsePosition(0)) == null) {
            formIsValid = false;
        }

        return formIsValid;
    }

    /**
     * Answers true for any product, so every row counts as selected.
     */
    @Override
    public boolean isProductSelected(AnodeObject product)
    {
        return true;
    }
}
