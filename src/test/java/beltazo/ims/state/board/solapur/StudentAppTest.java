/*
 * Runs the app under Robolectric against a local HTTP portal read from an accounts file. It checks
 * the student list, the stored login id, device registration, a refused login, an unreachable
 * portal, and the push notification that opens a web page. Setup routes all plain HTTP through the
 * portal as a proxy, so the app's own URLs reach it unchanged. Results from background threads
 * reach the UI only through the main looper, so each check first drives that looper with
 * idleUntil.
 */
package beltazo.ims.state.board.solapur;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beltazo.ims.state.board.solapur.activity.LoginActivity;
import beltazo.ims.state.board.solapur.activity.WebViewActivity;
import beltazo.ims.state.board.solapur.service.MyFirebaseMessagingService;
import portal.SchoolPortal;

@RunWith(RobolectricTestRunner.class)
public class StudentAppTest {

    private SchoolPortal portal;
    private HttpServer server;
    private LoginActivity activity;

    @Before
    public void startPortalAndLoginScreen() throws Exception {
        portal = new SchoolPortal(Path.of("stubs/portal/accounts.tsv"));
        // Port 0 lets the system pick a free port, which is read back from the server address.
        server = portal.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Java URL connections honour these proxy properties, so any http host the app names is
        // sent to this local port.
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void stopPortal() {
        server.stop(0);
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 seconds), running the main looper's posted
     * tasks each round. On timeout it returns quietly and the caller's assertion reports the
     * failure.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Both success and error callbacks write the result text, so waiting for any text ends the
     * wait whatever the outcome.
     */
    private String logIn(String loginId, String password) throws InterruptedException {
        activity.<EditText>findViewById(R.id.login_id).setText(loginId);
        activity.<EditText>findViewById(R.id.password).setText(password);
        activity.findViewById(R.id.log_in).performClick();
        TextView result = activity.findViewById(R.id.result);
        idleUntil(() -> result.length() > 0);
        return result.getText().toString();
    }

    @Test
    public void loginShowsStudentsKeepsLoginIdAndRegistersDevice() throws Exception {
        // Set before logging in so the registration carries a known device id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c01");

        // One line per student in the form name, class and section, institution; both students
        // share one login id.
        assertEquals("Asha Patil, VII A, ZP School Solapur\nRohan Patil, IV B, ZP School Solapur\n", logIn("9822011001", "asha@123"));
        assertEquals("9822011001", activity.getSharedPreferences("FCM_STUD_LOGIN", 0).getString("loginid", null));
        // Registration runs after the list is shown, so it is awaited on the portal side.
        idleUntil(() -> !portal.registrations.isEmpty());
        // sid=16 marks the registration request, and deviceid and imeino both carry the
        // ANDROID_ID.
        assertEquals("[{deviceid=5f3a9c01, imeino=5f3a9c01, loginid=9822011001, sid=16}]", portal.registrations.toString());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertEquals("Invalid username or password", logIn("9822011001", "wrong"));
    }

    @Test
    public void unreachablePortalShowsConnectionError() throws Exception {
        // With the server stopped, the proxied connection fails and the app shows
        // portal_unreachable.
        server.stop(0);
        assertEquals(activity.getString(R.string.portal_unreachable), logIn("9822011001", "asha@123"));
    }

    @Test
    public void pushMessageNotificationOpensPortalPage() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // commit writes synchronously, so the login id is stored before the message is handled.
        service.getSharedPreferences("FCM_STUD_LOGIN", 0).edit().putString("loginid", "9822011001").commit();
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Homework");
        message.putString("gcm.n.body", "Maths exercise 4");

        service.onMessageReceived(new RemoteMessage(message));

        Notification notification = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Homework", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Maths exercise 4", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(service.getColor(R.color.colorPrimaryDark), notification.color);
        assertEquals(R.drawable.monogram, notification.getSmallIcon().getResId());
        // getSavedIntent recovers the intent wrapped in the notification's PendingIntent.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        // Launching the page with that intent checks its extras: TITLE becomes the window title,
        // and the loaded URL is the user path for the title with the stored login id as LoginId.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Homework", page.getTitle().toString());
        assertEquals("http://school-portal.example/mw/user/Homework?LoginId=9822011001",
                shadowOf((WebView) page.<ViewGroup>findViewById(android.R.id.content).getChildAt(0)).getLastLoadedUrl());

        // An empty message must not throw. A later message with a new title must carry that title
        // in its intent, not the first message's extras.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        message.putString("gcm.n.title", "Results");
        service.onMessageReceived(new RemoteMessage(message));
        notification = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Results", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("TITLE"));
    }
}
