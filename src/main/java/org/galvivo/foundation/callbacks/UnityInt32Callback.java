package org.galvivo.foundation.callbacks;

/**
 * Implemented on the Unity side; answers a request with one integer.
 */
public interface UnityInt32Callback {
    void invoke(int value);
}
