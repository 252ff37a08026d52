package com.syrirel.vsa.android.activity;

/**
 * Base of the modal screens (search, selection, message) that are opened over another
 * screen and return to it. It adds no up button: MessageActivity treats every menu item as send,
 * and the search screens hand back their selection when back is pressed.
 */
public class BaseModalActivity extends BaseActivity {
}
