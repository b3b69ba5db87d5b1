package com.pelmenix.sipphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import com.pelmenix.sipphone.service.SipService;
import com.pelmenix.sipsdk.service.LocalHideRenderService;
import com.pelmenix.sipsdk.service.SpaceService;
import org.robolectric.Robolectric;

/**
 * The app as Robolectric hosts it: Robolectric does not create bound services, so the host creates
 * the app's services and hands their binders to bindService, as Android would.
 */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        for (Class<? extends Service> c : java.util.List.of(SipService.class, SpaceService.class, LocalHideRenderService.class)) {
            Service service = Robolectric.buildService(c).create().get();
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, c),
                    new ComponentName(this, c), service.onBind(new Intent(this, c)));
        }
        super.onCreate();
    }
}
