// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.esdk.te.call;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Hands the engine's call events on to every registered CallNotification. Events from the far end
 * (an incoming call, the far end answering, hanging up or failing, content sharing) enter here; the
 * call state changes once the listeners have been told, so they see the state the event found.
 */
public class IpCallNotificationImpl implements CallNotification {
    private static final IpCallNotificationImpl INSTANCE = new IpCallNotificationImpl();
    private final List<CallNotification> notifications = new CopyOnWriteArrayList<CallNotification>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static IpCallNotificationImpl getInstance() {
        return INSTANCE;
    }

    public void registerNotification(CallNotification notification) {
        if (notification != null && !notifications.contains(notification)) {
            notifications.add(notification);
        }
    }

    public void unRegisterNotification(CallNotification notification) {
        notifications.remove(notification);
    }

    void tell(Consumer<CallNotification> event) {
        for (CallNotification n : notifications) {
            event.accept(n);
        }
    }

    private void tellThen(Consumer<CallNotification> event, Runnable stateChange) {
        tell(event);
        mainHandler.post(stateChange);
    }

    @Override
    public void onCallComing(Call call) {
        tellThen(n -> n.onCallComing(call), () -> CallLogic.getInstance().incoming(call.getValue()));
    }

    @Override
    public void onCallAddVideo(Call call) {
        tell(n -> n.onCallAddVideo(call));
    }

    @Override
    public void onCallDelViedo(Call call) {
        tellThen(n -> n.onCallDelViedo(call), () -> CallLogic.getInstance().videoRemoved(call.getValue()));
    }

    @Override
    public void onCallViedoResult(Call call) {
        tell(n -> n.onCallViedoResult(call));
    }

    @Override
    public void onCallend(Call call) {
        tellThen(n -> n.onCallend(call), () -> CallLogic.getInstance().ended(call.getValue()));
    }

    @Override
    public void onSessionModified(Call call) {
        tell(n -> n.onSessionModified(call));
    }

    @Override
    public void onCallDestroy(Call call) {
        tell(n -> n.onCallDestroy(call));
    }

    @Override
    public void onDataReady(int type, int state) {
        tell(n -> n.onDataReady(type, state));
    }

    @Override
    public void onRingBack(Call call) {
        tell(n -> n.onRingBack(call));
    }

    @Override
    public void onCallConnect(Call call) {
        tellThen(n -> n.onCallConnect(call), () -> CallLogic.getInstance().connected(call.getValue()));
    }

    @Override
    public void onDataReceiving(String callId) {
        tellThen(n -> n.onDataReceiving(callId), () -> CallLogic.getInstance().dataVideo(true));
    }

    @Override
    public void onDataStopped(String callId) {
        tellThen(n -> n.onDataStopped(callId), () -> CallLogic.getInstance().dataVideo(false));
    }
}
