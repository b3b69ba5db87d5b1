// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** The engine's service: it owns the ServiceProxy that a bound client gets through ServiceBinder. */
public class eSpaceService extends Service {
    private ServiceProxy proxy;

    public class ServiceBinder extends Binder {
        public ServiceProxy getService() {
            return proxy;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        proxy = new ServiceProxy(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    /** The proxy of this running service. */
    public ServiceProxy getServiceProxy() {
        return proxy;
    }
}
