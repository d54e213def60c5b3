/* Stand-in for the Facebook SDK, which cannot be had here: called members only. */
package com.facebook;

/**
 * The answer to a GraphRequest; the callbacks read its data from their JSON argument.
 */
public class GraphResponse {
    GraphResponse() {
    }
}
