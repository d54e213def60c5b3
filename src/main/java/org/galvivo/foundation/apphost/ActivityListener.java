package org.galvivo.foundation.apphost;

/**
 * Base type of the listeners that ProxyActivity keeps while its operation runs.
 */
public interface ActivityListener {
}
