/*
 * Empty, and Res.init never passes it to loadIds.
 */
package com.nd.paysdk.googlepay.r;

public final class Res$styleable {
}
