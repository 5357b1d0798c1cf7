/*
 * Watches a path for file events and, when the event names gesture.key, resets LockPatternUtils'
 * shared hasPatternFile flag to whether patternFile is non-empty.
 */
package com.ralvaro.taxi.view;

import android.os.FileObserver;
import android.util.Log;

class GestureFileObserver extends FileObserver {

    public GestureFileObserver(String path, int mask) {
        super(path, mask);
    }

    @Override
    public void onEvent(int event, String path) {
        Log.d("LockPatternUtils", "file path" + path);
        if ("gesture.key".equals(path)) {
            Log.d("LockPatternUtils", "lock pattern file changed");
            LockPatternUtils.hasPatternFile.set(LockPatternUtils.patternFile.length() > 0L);
        }
    }
}
