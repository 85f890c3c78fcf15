/*
 * Hands each event bus event to CallRecordLog.writeNetworkLost and reports observer exceptions
 * through EventUtils, passing itself as the source.
 */
package com.im.chat.call;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class CallRecordPrimaryListener implements EventBus.EventCallback {

	@Override
	public final void onEvent(EventBus.Event event) {
		CallRecordLog.INSTANCE.writeNetworkLost(event);
	}

	@Override
	public void onObserverException(String throwable) {
		EventUtils.onEvent(this, throwable);
	}

}
