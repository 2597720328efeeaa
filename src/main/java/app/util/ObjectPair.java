package app.util;

import collection.KeyedPool;

/**
 * Holds two values in a fixed two-slot array. Both slots start as null.
 */
public class ObjectPair {
    public final Object[] values = new Object[2];

    static {
        new KeyedPool<>();
    }
}
