// Stand-in for Google Play services' common.api.GoogleApiClient (Play services cannot run here).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection to the APIs it was built for. Connecting always succeeds: connect() posts
 * onConnected(null) to the main looper, as the real client answers asynchronously.
 */
public abstract class GoogleApiClient {

    public abstract void connect();

    /** Ends the connection; whatever was requested through it (location updates) stops. */
    public abstract void disconnect();

    public abstract Context getContext();

    /**
     * Runs the task when this client disconnects. The stand-in APIs use it to end what they
     * started for the client.
     */
    public abstract void addDisconnectTask(Runnable task);

    /**
     * Told when the client has connected.
     */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /**
     * Told when the client cannot connect (never, with the stand-in).
     */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Collects the callbacks of a new client.
     */
    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new Client(context, new ArrayList<>(callbacks));
        }
    }

    private static final class Client extends GoogleApiClient {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<Runnable> disconnectTasks = new ArrayList<>();

        // Counts connects and disconnects, so a posted onConnected that a later call overtook is
        // dropped.
        private int attempt = 0;
        private boolean connected = false;

        Client(Context context, List<ConnectionCallbacks> callbacks) {
            this.context = context;
            this.callbacks = callbacks;
        }

        @Override
        public void connect() {
            if (connected) {
                return;
            }
            final int current = ++attempt;
            handler.post(() -> {
                if (current != attempt) {
                    return;
                }
                connected = true;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            attempt++;
            connected = false;
            for (Runnable task : disconnectTasks) {
                task.run();
            }
            disconnectTasks.clear();
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public void addDisconnectTask(Runnable task) {
            disconnectTasks.add(task);
        }
    }
}
