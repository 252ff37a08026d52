package com.syrirel.vsa.android.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCache {
    private static AssetCache instance;
    private Context context;

    public static void initialize(final Context context) {
        instance = new AssetCache(context);
    }

    public static AssetCache getInstance() {
        return instance;
    }

    private AssetCache(Context context) {
        this.context = context;
    }

    /**
     * Copies the asset into app-private storage the first time, then reuses the copy. A changed
     * asset is not picked up while the file exists. A missing asset throws IOException, and a
     * failed copy removes its partial file.
     */
    public Uri getFileUri(String filename) throws IOException {
        File file = context.getFileStreamPath(filename);
        if (!file.exists()) {
            try (InputStream in = context.getAssets().open(filename);
                 OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                copyFile(in, out);
            } catch (IOException e) {
                file.delete();
                throw e;
            }

            // Readable by everyone, not just the owner, so other apps given this file URI can open
            // it.
            file.setReadable(true, false);
        }

        return Uri.fromFile(file);
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
