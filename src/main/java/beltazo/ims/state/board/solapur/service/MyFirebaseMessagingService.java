/*
 * Shows a system notification for each incoming Firebase message that carries a notification
 * payload; tapping it opens WebViewActivity on a portal page. The page path comes from the message
 * title, and the login id saved under FCM_STUD_LOGIN is appended as a query parameter. Data-only
 * messages are ignored.
 */
package beltazo.ims.state.board.solapur.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import beltazo.ims.state.board.solapur.R;
import beltazo.ims.state.board.solapur.activity.WebViewActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    PendingIntent pendingintent;
    NotificationCompat.Builder mBuilder;
    NotificationManager mNotifyManager;
    /**
     * Set once per service instance by truncating the current time to an int. It serves as both
     * the PendingIntent request code and the notification id, so later messages handled by the
     * same instance replace the earlier notification instead of stacking.
     */
    private int uniqueId = (int) System.currentTimeMillis();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getNotification() != null)
            showNotification(remoteMessage.getNotification().getBody(),remoteMessage.getNotification().getTitle());

    }

    private void showNotification(String textMessage, String textTitle) {

        Intent intent = new Intent(this, WebViewActivity.class);

        SharedPreferences pref = getSharedPreferences("FCM_STUD_LOGIN", MODE_PRIVATE);
        // Falls back to an empty string when no login has been stored, which leaves LoginId empty
        // in the URL.
        String loginId = pref.getString("loginid","");
        Log.d("FirebaseService", "http://school-portal.example/mw/user/"+textTitle+"?LoginId="+loginId);
        intent.putExtra("URL","http://school-portal.example/mw/user/"+textTitle+"?LoginId="+loginId);
        intent.putExtra("TITLE",textTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pendingintent = PendingIntent.getActivity(this, uniqueId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        // In this chain the second setColor, colorPrimaryDark, is the one that takes effect, and
        // auto-cancel removes the notification once it is tapped.
        mBuilder.setContentTitle(textTitle)
                .setContentText(textMessage)
                .setColor(getResources().getColor(R.color.gray))
                .setSmallIcon(R.drawable.monogram)
                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingintent)
                .setAutoCancel(true);
        mNotifyManager.notify(uniqueId, mBuilder.build());
    }

}
