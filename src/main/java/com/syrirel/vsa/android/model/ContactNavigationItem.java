/*
 * A navigation entry for a contact option, which adds a contact category and a click listener to
 * NavigationItem; callers supply both and can read them back.
 */
package com.syrirel.vsa.android.model;

import android.view.View;

public class ContactNavigationItem extends NavigationItem {

    public enum ContactMethod {
        PHONE,
        EMAIL
    }

    public enum ContactType {
        BRANCH,
        INSIDE_SALES,
        FLUKE_SALES,
        SUPPORT
    }

    protected ContactType contactType;
    protected View.OnClickListener listener;

    public ContactNavigationItem() {
    }

    /**
     * The handle is used as both title and handle. Only those two inherited fields are set, so the
     * icons stay 0 and the badge stays hidden.
     */
    public ContactNavigationItem(String handle, ContactType contactType, View.OnClickListener listener) {
        title = handle;
        this.handle = handle;
        this.contactType = contactType;
        this.listener = listener;
    }

    public ContactType getContactType() {
        return contactType;
    }

    public void setContactType(ContactType contactType) {
        this.contactType = contactType;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
