/*
 * Creates a HashMap whose capacity is worked out from the number of entries the caller expects.
 */
package com.belvalin.android.module.entity;

import java.util.HashMap;

public class Maps {

    /**
     * A map sized so that expectedSize entries fit without rehashing.
     */
    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int expectedSize) {
        // At the default 0.75 load factor, 12 expected entries give 12 / 0.75 + 1 = 17, which
        // HashMap rounds up to 32 (threshold 24). Sizes below 3 add one, so 2 gives 3. A size of
        // -2 gives -1, which makes HashMap throw.
        return new HashMap<>(expectedSize < 3 ? expectedSize + 1 : (int) (expectedSize / 0.75f + 1.0f));
    }
}
