/*
 * Package-private class with only a no-argument constructor and no other members.
 */
package com.nd.paysdk.core.utils;

final class PlaceholderUtils {
    PlaceholderUtils() {
    }
}
