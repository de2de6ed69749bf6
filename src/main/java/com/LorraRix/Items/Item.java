/*
 * Lets one list mix headers and entries; isSection tells which kind an element is.
 */
package com.LorraRix.Items;

public interface Item {
    public boolean isSection();
}
