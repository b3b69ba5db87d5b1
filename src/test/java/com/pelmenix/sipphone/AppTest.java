/*
 * Base class for the app's Robolectric tests. Each test gets a fresh local stub server and cleared
 * API caches; afterwards every activity it started is torn down, the SDK is logged out and the
 * server is stopped. Helpers drive the UI (type, click, menu, clickRow), run the main looper
 * (idle, waitFor), inspect results (text, lastTip, find, screen) and reach the server as another
 * client would (http, session, answering). login goes through the login screen, then supplies
 * through registerBehindLicence the registration that the SDK's licence check refuses under test;
 * bindCallLogic does the same for calls.
 */
package com.pelmenix.sipphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.huawei.esdk.te.call.IpCallNotificationImpl;
import com.pelmenix.sipsdk.CCISipSDKBase;
import com.pelmenix.sipsdk.service.SpaceService;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import tpaas.TpaasServer;

/**
 * Runs the app under Robolectric against the local TPAAS server, started on the port that the
 * app's built-in server names. Jobs behind the SDK's licence check begin from the state a licensed
 * login leaves, set up by the test's own means.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class AppTest {
    /**
     * Started anew from the stub data file before each test and stopped after it, so data changes
     * on the server never carry over into the next test.
     */
    protected TpaasServer server;
    protected MyApplication app;

    @Before
    public void startServer() throws Exception {
        // started is static; clearing it first keeps controllers left from an earlier test out of
        // this test's teardown.
        started.clear();
        server = TpaasServer.start(TpaasServer.DEFAULT_PORT, Paths.get("stubs/server/tpaas/tpaas-data.json"));
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // a fresh process: the client's caches start empty
        EMeetingAPIHelper.setJSessionID("");
        // The API client keeps its contact and group lists in static fields. Setting them to null
        // means no list from an earlier test is reused.
        EMeetingAPIHelper.listofpersonalcontact = null;
        EMeetingAPIHelper.listofdepartcontact = null;
        EMeetingAPIHelper.listofgroup = null;
        EMeetingAPIHelper.listoftempcontact = null;
    }

    @After
    public void stopServer() {
        // the process ends: every screen the test opened goes away
        for (org.robolectric.android.controller.ActivityController<?> controller : started) {
            try {
                // Each controller goes through pause, stop and destroy. An activity that is
                // already destroyed throws, and that is ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        started.clear();
        // The call logic that bindCallLogic registered sits in a singleton. It is removed so the
        // next test does not get its notifications.
        if (callLogic != null) {
            IpCallNotificationImpl.getInstance().unRegisterNotification(callLogic);
        }
        // the SDK's receivers sit in the JVM-wide LocalBroadcastManager: end the SDK as a logout does
        app.getSipSDK().logout();
        server.stop();
    }

    /** Runs the main looper, and its clock, until the condition holds, letting background tasks finish. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall time. Each turn advances the looper clock by 100 ms so that delayed
        // posts fire, then sleeps 20 ms so background threads can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // Finished activities are destroyed before the condition is checked, so the condition
            // can see their teardown.
            destroyFinished();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test with "timed out" once the deadline has passed and the condition still
            // does not hold.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        // Runs everything already due on the main looper without moving its clock; delayed tasks
        // need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        // performClick returns false when the view has no click listener, so the test fails then.
        assertTrue(a.findViewById(id).performClick());
    }

    protected static String lastTip() {
        // Toasts from showTips are posted to the main looper, so the looper is run before the
        // latest toast is read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity a) {
        // Takes the intent off the queue, so a second call returns the next one.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return next;
    }

    /**
     * Every controller that start created, in order. The teardown and destroyFinished walk this
     * list.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible, so the
        // returned activity is on screen.
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Another screen opens over this one and closes again: it is paused and resumed. */
    protected static void pauseAndResume(Activity a) {
        for (org.robolectric.android.controller.ActivityController<?> controller : started) {
            // Matches by identity, so only this activity's controller is paused and resumed.
            if (controller.get() == a) {
                controller.pause().resume();
            }
        }
    }

    /** Android destroys a finished activity soon after; so does this, for the ones the test started. */
    private static void destroyFinished() {
        for (java.util.Iterator<org.robolectric.android.controller.ActivityController<?>> it = started.iterator(); it.hasNext(); ) {
            org.robolectric.android.controller.ActivityController<?> controller = it.next();
            if (controller.get().isFinishing()) {
                // Removed through the iterator before it is destroyed, so the list can change
                // during the walk and the teardown does not destroy it a second time.
                it.remove();
                controller.pause().stop().destroy();
            }
        }
    }

    /** The login screen; on the first run it also opens the system check, which is set aside here. */
    protected LoginActivity loginScreen() {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        // Drains every intent the login screen started, so later nextStarted calls see only what
        // the test's own actions start.
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        return login;
    }

    /** Logs in from the login screen; the SDK's licensed registration is told to the app as the SDK would. */
    protected MainActivity login(String user, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.etUserName, user);
        type(login, R.id.etPassword, password);
        // The first attempt goes through the real SDK, which fails the licence check. The
        // assertion pins that message, so any change in the SDK's outcome is noticed.
        click(login, R.id.logBT);
        idle();
        assertEquals("Login failed: -62001 License apply failed", text(login, R.id.login_status));
        // The fields are filled again before the simulated success, as a user trying again would
        // do.
        type(login, R.id.etUserName, user);
        type(login, R.id.etPassword, password);
        registerBehindLicence(user, password);
        // The main screen is started through the looper, so the test waits until its intent is
        // queued before taking it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = nextStarted(login);
        // Only MainActivity is accepted, and it is started from the very intent the login screen
        // made.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return start(MainActivity.class, next);
    }

    /** What a licensed registration leaves: the user filled in and the app told onRegisterSuccess. */
    protected void registerBehindLicence(String user, String password) {
        // The account is filled as a registration would leave it: the domain from the app's
        // connection info and the display name equal to the user name.
        app.mUserInfo.setUserName(user);
        app.mUserInfo.setUserPwd(password);
        app.mUserInfo.setUserDomain(app.mConnInfo.getSipDomain());
        app.mUserInfo.setUserDisplayName(user);
        // 200 is the SIP OK code that a successful registration reports.
        app.onRegisterSuccess("login success", 200);
    }

    /** Binds the SDK's call logic to the app's SDK, as the licensed SDK service would. */
    private com.huawei.esdk.te.call.CallNotification callLogic;

    protected Object bindCallLogic() throws Exception {
        // The call logic class and its constructor are reached by reflection and built with the
        // running engine service's proxy. SpaceService must be running, or getService gives null.
        Class<?> logicClass = Class.forName("com.pelmenix.sipsdk.CCICallLogic");
        Constructor<?> ctor = logicClass.getDeclaredConstructor(com.huawei.service.ServiceProxy.class);
        ctor.setAccessible(true);
        Object logic = ctor.newInstance(SpaceService.getService());
        // Stores the logic in the SDK's private callLogic field and then registers it for call
        // notifications; stopServer unregisters it.
        Field field = CCISipSDKBase.class.getDeclaredField("callLogic");
        field.setAccessible(true);
        field.set(app.getSipSDK(), logic);
        callLogic = (com.huawei.esdk.te.call.CallNotification) logic;
        IpCallNotificationImpl.getInstance().registerNotification(callLogic);
        return logic;
    }

    /** A request to the local server as another client would send it; returns the reply text. */
    protected static String http(String method, String path, String body) throws java.io.IOException {
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:18080" + path).openConnection();
        conn.setRequestMethod(method);
        if (body != null) {
            conn.setDoOutput(true);
            conn.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test.
        assertEquals(200, conn.getResponseCode());
        return new String(conn.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Another server on this machine: it answers every request with this status and body, of no stated length. */
    protected static com.sun.net.httpserver.HttpServer answering(int status, String body) throws java.io.IOException {
        // Port 0 lets the system pick a free port. The caller reads it from the returned server
        // and must stop that server itself.
        com.sun.net.httpserver.HttpServer other = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            // A length of 0 means chunked transfer with no Content-Length, so the client reads
            // until the exchange is closed.
            exchange.sendResponseHeaders(status, 0);
            exchange.getResponseBody().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            exchange.close();
        });
        other.start();
        return other;
    }

    /** A session of this user on the local server, as another device of theirs would hold. */
    protected static String session(String user, String password) throws java.io.IOException {
        // Logs in with a form POST and returns data.JSESSIONID from the JSON reply. The user and
        // password go into the body as given, without URL encoding.
        return com.alibaba.fastjson.JSONObject.parseObject(http("POST", "/api/login", "username=" + user + "&password=" + password))
                .getJSONObject("data").getString("JSESSIONID");
    }

    /** Opens a pop-up menu with its button and taps one of its items. */
    protected static void menu(Activity a, int button, int item) {
        click(a, button);
        // The most recent popup window in the application, which the button click is expected to
        // have opened.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(item).performClick());
    }

    /** The view showing exactly this text, or null. */
    protected static TextView find(View root, String text) {
        // Searches depth-first, children in order, and the first match wins. contentEquals
        // compares the shown CharSequence as it is, so styled text counts as well.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row that shows this text: its nearest clickable parent. */
    protected static View clickRow(Activity a, String text) {
        TextView label = find(a.getWindow().getDecorView(), text);
        assertNotNull("no row " + text, label);
        View v = label;
        // Climbs from the label through its parents until one has a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        return v;
    }

    /** The visible views and their texts, one per line. */
    protected static String screen(View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, "", sb);
        return sb.toString();
    }

    private static void dump(View v, String indent, StringBuilder sb) {
        // A hidden or gone view is left out together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        sb.append(indent).append(v.getClass().getSimpleName());
        // Only views with an assigned id get a resource name; views without an id (-1) are listed
        // by class alone.
        if (v.getId() > 0) {
            sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Each deeper level is indented by two more spaces.
                dump(((ViewGroup) v).getChildAt(i), indent + "  ", sb);
            }
        }
    }
}
