/*
 * Clipboard copying contract; GIClipboardImpl implements it, optionally clearing the copy after a
 * delay.
 */
package com.selrelor.app;

import android.content.Context;

public interface ClipboardHelper {
    void copyTextToClipboardClearable(String text, Context context, long millisClear, boolean clearOnlyIfEquals);

    void copyTextToClipboard(String text,Context context);
}
