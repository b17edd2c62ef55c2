/*
 * Holds a one-element static int array of attribute ids for shared lookup.
 */
package com.talbevo.supercube_trippy;

public final class AttrIds {
    public static final int[] attrs = new int[] {
        2130771968
    };
}
