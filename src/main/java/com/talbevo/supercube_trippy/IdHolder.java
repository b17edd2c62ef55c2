package com.talbevo.supercube_trippy;

/**
 * Empty final class with only a public no-argument constructor.
 */
public final class IdHolder {
    public IdHolder() {
    }
}
