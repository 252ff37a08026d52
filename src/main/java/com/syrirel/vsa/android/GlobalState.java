package com.syrirel.vsa.android;

import android.app.Application;

/**
 * Application subclass with no state or behavior of its own.
 */
public class GlobalState extends Application {
}
