/*
 * Completes initialization once PaySdkCore reports back. On success it creates the pay
 * implementation and sends it an "initSdk" extra action carrying the isDebug flag from the init
 * extras. It then replays the queued extra actions and reports true to the caller's callback. A
 * failed load or a null implementation reports false instead.
 */
package com.nd.paysdk.core2;

import com.nd.paysdk.CallBack;
import com.nd.paysdk.PaySdkCore;
import com.nd.paysdk.log.Logger;

import android.os.Bundle;

import java.util.List;

final class InitCallback implements CallBack {
	final InitTask task;
	
	InitCallback(InitTask task) {
		this.task = task;
	}

	@Override
	public final void callback(boolean ret) {
		Logger.d("nd pay sdk init %s", ret ? "success" : "failed");
		if (ret) {
			task.owner.payImpl = PaySdkCore.createPayImpl(task.context);
			if (task.owner.payImpl != null) {
				boolean debug = false;
				if (task.bundle != null) {
					debug = task.bundle.getBoolean("isDebug", false);
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("action", "initSdk");
				bundle.putBoolean("isDebug", debug);
				
				// payImpl is already set at this point, so this runs directly instead of being
				// queued, and therefore ahead of the replayed actions.
				task.owner.extraAction(task.context, bundle, 
						new EmptyExtraCallback(task.owner));
				
				// replay the extra actions queued before initialization
				List<ExtraAction> pendingExtraActions = null;
				// Same lock that PayCore.extraAction takes before queueing, so no action can be
				// added between this replay and the clear.
				synchronized (ExtraAction.class) {
					pendingExtraActions = task.owner.pendingExtras;
					if (pendingExtraActions != null && pendingExtraActions.size() > 0) {
						for (ExtraAction extraAction : task.owner.pendingExtras) {
							if (task.owner.payImpl != null) {
								task.owner.payImpl.extraAction(task.context, 
										extraAction.getBundle(), 
										extraAction.getCallback());
							}
						}
						task.owner.pendingExtras.clear();
					}
				}
				
				if (task.callback != null) {
					task.callback.callback(true);
				}
				return;
			}
		}
		
		if (task.callback != null) {
			task.callback.callback(false);
		}
	}

}
