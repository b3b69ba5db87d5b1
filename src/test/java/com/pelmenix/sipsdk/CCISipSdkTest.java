/*
 * Drives CCISipSdk against a SpaceService created by Robolectric, with a dynamic-proxy listener
 * that records every event as "name [args]". Login is refused by the licence server, so the call
 * test puts a CCICallLogic into the SDK by reflection and registers it for engine events. The far
 * end is then played through IpCallNotificationImpl. Events and state changes arrive through the
 * main looper, so each step is followed by idle before checking.
 */
package com.pelmenix.sipsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import com.huawei.esdk.te.call.Call;
import com.huawei.esdk.te.call.IpCallNotificationImpl;
import com.huawei.voip.data.SessionBean;
import com.pelmenix.sipsdk.service.SpaceService;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** CCISipSdk with an OnCCISIPEvent listener, as MyApplication uses it, over the VoIP SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CCISipSdkTest {
    private final List<String> events = new ArrayList<String>();
    private Application app;
    private SpaceService service;
    private CCISipSdk sdk;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(SpaceService.class).create().get();
        // The binder is returned for any bindService call, so the SDK's binding to SpaceService
        // connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpaceService.class), service.onBind(null));
        sdk = new CCISipSdk(app);
        sdk.setOnSIPEvent((OnCCISIPEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {OnCCISIPEvent.class}, (proxy, method, args) -> {
                    events.add(method.getName() + " " + Arrays.asList(args));
                    return null;
                }));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginIsRefusedByTheLicenceServer() {
        // An empty user name is refused at once with -60005 and sends no event. A complete login
        // returns 0, and its refusal only arrives as an event after the looper runs.
        assertEquals(-60005, sdk.loginBase(app, "127.0.0.1", "voip.example", 0, "", "Alice", "pw"));
        assertEquals(0, sdk.loginBase(app, "127.0.0.1", "voip.example", 0, "alice", "Alice", "pw"));
        idle();
        assertEquals(Arrays.asList("onRegisterFailure [License apply failed, -62001]"), events);
        assertEquals(2, sdk.getCurSessionType());
        // With no call logic behind the refused login, a call attempt gives "-1".
        assertEquals("-1", sdk.call("bob", false));
    }

    @Test
    public void aLoginAgainWithoutLogoutIsToldOnce() {
        sdk.loginBase(app, "127.0.0.1", "voip.example", 0, "alice", "Alice", "pw");
        idle();
        events.clear();
        assertEquals(0, sdk.loginBase(app, "127.0.0.1", "voip.example", 0, "alice", "Alice", "pw"));
        idle();
        // The repeated login produces exactly one failure event, not a duplicate.
        assertEquals(Arrays.asList("onRegisterFailure [License apply failed, -62001]"), events);
    }

    /** Behind the licence: the test binds the call logic as a licensed login would, and plays the far end. */
    @Test
    public void callEventsReachTheListener() throws Exception {
        sdk.loginBase(app, "127.0.0.1", "voip.example", 0, "alice", "Alice", "pw");
        idle();
        events.clear();
        CCICallLogic logic = new CCICallLogic(service.getServiceProxy());
        // callLogic is private in CCISipSDKBase, so reflection sets it. Registering the logic with
        // the notification singleton routes engine events to it.
        Field field = CCISipSDKBase.class.getDeclaredField("callLogic");
        field.setAccessible(true);
        field.set(sdk, logic);
        IpCallNotificationImpl.getInstance().registerNotification(logic);
        // Quality 1 sets the call bandwidth to 512, which the bitrate check after connecting
        // relies on.
        assertEquals(0, sdk.setVideoQuality(1));

        String id = sdk.call("bob", false);
        idle();
        assertEquals(Arrays.asList("onInviteRinging [" + id + ", remote ringing, 180]"), events);
        assertEquals(3, sdk.getCurSessionStatus());
        // While the call is still ringing out, no bitrate is reported; only a connected call has
        // one.
        assertEquals(0, sdk.getMediaInfo().getAudioStreamInfo().getRecvBitRate());

        IpCallNotificationImpl.getInstance().onCallConnect(new Call(bean(id, "")));
        // The listeners are told before the state change, which is posted to the main looper, so
        // the status reads 1 only after idle.
        idle();
        assertTrue(events.get(1).startsWith("onInviteAnswered [" + id));
        assertEquals("onInviteConnected [" + id + "]", events.get(2));
        assertEquals(1, sdk.getCurSessionStatus());
        // The bitrate is the bandwidth times 1000: 512 × 1000 = 512000.
        assertEquals(512000, sdk.getMediaInfo().getAudioStreamInfo().getRecvBitRate());
        assertEquals(0, sdk.sendDtmf(id, 5));

        assertEquals(0, sdk.hangUp(id));
        idle();
        // Hanging up ends the call with an empty release reason, which reaches the listener as a
        // closed call rather than a failure.
        assertEquals("onInviteClosed [" + id + "]", events.get(3));
        assertEquals(0, sdk.getCurSessionStatus());

        String second = sdk.call("carol", true);
        IpCallNotificationImpl.getInstance().onCallend(new Call(bean(second, "busy")));
        idle();
        // A far-end end with reason "busy" is reported as a failure with 486.
        assertEquals("onInviteFailure [" + second + ", busy, 486]", events.get(events.size() - 1));
        assertEquals(0, sdk.getCurSessionStatus());
        // IpCallNotificationImpl is a static singleton, so the logic is unregistered to keep it
        // from receiving events in later tests.
        IpCallNotificationImpl.getInstance().unRegisterNotification(logic);
    }

    private static SessionBean bean(String id, String releaseReason) {
        SessionBean bean = new SessionBean();
        bean.setCallID(id);
        bean.setReleaseReason(releaseReason);
        return bean;
    }
}
