/*
 * Empty utility class with no members.
 */
package com.nd.browser.util;

public class WebUtil {
}
