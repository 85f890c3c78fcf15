/*
 * Pairs a list of numeric ids with the error, if any, from fetching them; both fields are
 * package-private.
 */
package com.im.chat.message.imMsgCenter;

import java.util.ArrayList;
import java.util.List;

// ============================================================================
// Id Fetch Result
// ============================================================================

public class IdFetchResult {
    List<Long> ids = new ArrayList<>();
    Throwable error;
}
