/*
 * A callback interface that reports whether a given document is selected.
 */
package com.syrirel.vsa.android;

import com.solvera.anode.AnodeObject;

public interface DocumentListDelegate {
    boolean isDocumentSelected(AnodeObject selection);
}
