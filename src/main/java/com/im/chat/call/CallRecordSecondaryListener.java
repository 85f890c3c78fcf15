/*
 * Hands each event bus event to CallRecordLog.writeNetworkConnected and reports observer
 * exceptions through EventUtils, passing itself as the source.
 */
package com.im.chat.call;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class CallRecordSecondaryListener implements EventBus.EventCallback {

	@Override
	public final void onEvent(EventBus.Event event) {
		CallRecordLog.INSTANCE.writeNetworkConnected(event);
	}

	@Override
	public void onObserverException(String throwable) {
		EventUtils.onEvent(this, throwable);
	}

}
