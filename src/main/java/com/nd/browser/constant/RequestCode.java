/*
 * Declares integer request code 3000 for picture selection.
 */
package com.nd.browser.constant;

public interface RequestCode {

    int SELECT_PICTURE_CODE = 3000;
}
