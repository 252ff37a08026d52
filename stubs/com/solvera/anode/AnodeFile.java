// Stand-in for the backend client SDK (com.solvera.anode): a small working replacement with a
// local in-process store in place of the server. A stored file's url is the file: url of a real
// file, which prints the same through URL.toString().
package com.solvera.anode;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A file field's value: either bytes to upload when the owning object is saved, or a stored copy
 * (one size variant) reached by its URL.
 */
public class AnodeFile implements Serializable {

    final String name;
    byte[] data;
    /** URL of the stored copy; null until the file has been saved. */
    String url;

    public AnodeFile(String fileName, byte[] data) {
        this.name = fileName;
        this.data = data;
    }

    AnodeFile(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public URL getUrl() {
        if (url == null) {
            return null;
        }
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
