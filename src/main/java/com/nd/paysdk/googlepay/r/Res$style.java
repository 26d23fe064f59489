/*
 * Has no fields, so loadIds leaves it unchanged when given it.
 */
package com.nd.paysdk.googlepay.r;

public final class Res$style {
}
