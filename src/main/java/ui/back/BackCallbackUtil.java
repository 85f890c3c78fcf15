/*
 * Offers a back-callback registration entry point whose body does nothing with the dispatcher or
 * the callback it receives.
 */
package ui.back;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;

public final class BackCallbackUtil {

    // 空实现，不注册任何回调
    public static void registerCallback(
            OnBackInvokedDispatcher onBackInvokedDispatcher,
            @NonNull OnBackInvokedCallback onBackInvokedCallback
    ) {
    }
}
