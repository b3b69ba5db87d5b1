/*
 * Builds the app so that bound services and media playback work under Robolectric before
 * MyApplication starts. Each of the three services is created once, and its binder is registered
 * for its own intent. Two media sources are declared to the media player shadow. Only then does
 * the app's own onCreate run.
 */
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
 * the app's services and hands their binders to bindService, as Android would, and tells its
 * media player about the app's ringback tone and the phone's ringtone.
 */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        // This runs before super.onCreate, so the bindings exist by the time the app binds to its
        // services during its own start-up.
        for (Class<? extends Service> c : java.util.List.of(SipService.class, SpaceService.class, LocalHideRenderService.class)) {
            Service service = Robolectric.buildService(c).create().get();
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, c),
                    new ComponentName(this, c), service.onBind(new Intent(this, c)));
        }
        // Robolectric plays media it is told about: the ringback tone, 3 s long
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(this, android.net.Uri.parse(
                        "android.resource://" + getPackageName() + "/" + R.raw.ringback)),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        // The phone's default ringtone gets the same 3 s description, so an incoming call can play
        // it.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(this,
                android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_RINGTONE)),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        super.onCreate();
    }
}
