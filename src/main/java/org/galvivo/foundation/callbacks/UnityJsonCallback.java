package org.galvivo.foundation.callbacks;

/**
 * Implemented on the Unity side; answers a request with a JSON text.
 */
public interface UnityJsonCallback {
    void invoke(String json);
}
