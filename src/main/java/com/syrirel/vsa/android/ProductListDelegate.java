package com.syrirel.vsa.android;

import com.solvera.anode.AnodeObject;

/**
 * Lets a product list item ask its owner whether it is selected.
 */
public interface ProductListDelegate {
    /**
     * Method called by list items to determine whether they should be selected.
     *
     * @param item The product to check.
     * @return True if the item is selected by the delegate, false otherwise.
     */
    boolean isProductSelected(AnodeObject item);
}
