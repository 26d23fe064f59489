/*
 * Gson TypeToken capturing ChargeData, used by failPayInit to pull order details out of the charge
 * JSON.
 */
package com.nd.paysdk.core2;

import com.google.gson.reflect.TypeToken;
import com.nd.paysdk.model.ChargeData;

final class ChargeDataErrorType extends TypeToken<ChargeData> {
	final PayCore owner;
	
	ChargeDataErrorType(PayCore owner) {
		this.owner = owner;
	}
}
