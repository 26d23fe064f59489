/*
 * Declares no methods; LogConfig only stores an instance of it as its logger.
 */
package com.nd.paysdk.googlepay.marker;

public interface Marker {
}
