// Stand-in for Facebook's callback manager: receives activity results, logged.
package com.facebook;

import android.content.Intent;
import android.util.Log;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> {
                Log.i("CallbackManager", "onActivityResult " + requestCode + " " + resultCode);
                // Always false here, whereas Facebook's manager passes the result to its
                // registered callbacks.
                return false;
            };
        }
    }
}
