/*
 * Declares an empty class with no fields or methods.
 */
package com.nd.paysdk.googlepay;

public final class GooglePayMarker {
}
