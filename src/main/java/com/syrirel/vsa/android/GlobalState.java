package com.syrirel.vsa.android;

import android.app.Application;

import com.solvera.anode.AnodeClient;

/**
 * Application subclass: starts the backend client once per process, so its data and session are
 * ready before any activity runs.
 */
public class GlobalState extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AnodeClient.initialize(this);
    }
}
