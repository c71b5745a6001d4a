/*
 * A no-argument callback that can be serialized along with other state.
 */
package com.evribex.utils;

import java.io.Serializable;

public interface SerializableCallback extends Serializable {
    void doCallback();
}
