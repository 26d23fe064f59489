/*
 * Gson TypeToken capturing ChargeData, used by payWithImpl to parse the charge JSON before paying.
 */
package com.nd.paysdk.core2;

import com.google.gson.reflect.TypeToken;
import com.nd.paysdk.model.ChargeData;

final class ChargeDataType extends TypeToken<ChargeData> {
	final PayCore owner;
	
	ChargeDataType(PayCore owner) {
		this.owner = owner;
	}
}
