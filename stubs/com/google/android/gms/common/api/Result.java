/* Stand-in for Google Play services' common API, which cannot be had here: called members only. */
package com.google.android.gms.common.api;

/**
 * The outcome of a Play services call that carries no data of its own.
 */
public interface Result {
}
