/*
 * Captures the ChargeData generic type so Gson can deserialize JSON into it.
 */
package com.nd.paysdk.core.utils;

import com.google.gson.reflect.TypeToken;
import com.nd.paysdk.model.ChargeData;

final class ChargeDataTypeToken extends TypeToken<ChargeData> { }
