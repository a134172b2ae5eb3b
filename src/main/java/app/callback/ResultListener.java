/*
 * Callback that receives a result as a String key and a Bundle of data.
 */
package app.callback;

import android.os.Bundle;

public interface ResultListener {
    void onResult(String key, Bundle data);
}
