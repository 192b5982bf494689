package com.zenmebex.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenmebex.android.Application;

public class LocalService extends Service {

    /**
     * For in-process clients only: getService returns the service object itself.
     */
    public class LocalBinder extends Binder {
        public LocalService getService() {
            return LocalService.this;
        }
    }

    final IBinder binder = new LocalBinder();

    public IBinder onBind(Intent intent) {
        return binder;
    }

    protected Application getGDApplication() {
        // Fails with a cast exception unless the running application is this package's
        // Application.
        return (Application) getApplication();
    }
}
