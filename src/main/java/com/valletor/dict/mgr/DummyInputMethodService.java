/*
 * Service stub whose onBind returns null, so binding clients get no interface.
 */
package com.valletor.dict.mgr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DummyInputMethodService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
