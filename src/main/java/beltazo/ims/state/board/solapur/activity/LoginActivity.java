/*
 * Logs a user in and lists the students on that account, then registers the device for push
 * messages. A click hands the typed id and password to a new LoginParser. Its data callback saves
 * the first student's login id in the FCM_STUD_LOGIN preferences, writes one line per student and
 * starts a SendGcmParser registration. Both parsers report back to this activity through their
 * listener interfaces, so every outcome ends up in the one result TextView.
 */
package beltazo.ims.state.board.solapur.activity;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import beltazo.ims.state.board.solapur.R;
import beltazo.ims.state.board.solapur.helper.AsyncLoader;
import beltazo.ims.state.board.solapur.model.LoginModel;
import beltazo.ims.state.board.solapur.parser.LoginParser;
import beltazo.ims.state.board.solapur.parser.SendGcmParser;

public class LoginActivity extends Activity implements LoginParser.LoginParserListener, SendGcmParser.GCMParserListener {

    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        resultText = findViewById(R.id.result);
        EditText loginIdText = findViewById(R.id.login_id);
        EditText passwordText = findViewById(R.id.password);
        // Each click builds a new parser, so a second click sends its own request instead of
        // reusing the first.
        findViewById(R.id.log_in).setOnClickListener(view -> {
            LoginParser loginParser = new LoginParser(this);
            loginParser.setLoginParserListener(this);
            loginParser.userLogin(loginIdText.getText().toString(), passwordText.getText().toString());
        });
    }

    @Override
    public void loginParserDidReceiveData(ArrayList<LoginModel> loginModelArrayList) {
        // Only the first student's login id is stored; the messaging service later reads it from
        // these preferences to build its page links.
        String loginId = loginModelArrayList.get(0).loginId;
        getSharedPreferences("FCM_STUD_LOGIN", MODE_PRIVATE).edit().putString("loginid", loginId).apply();
        // Cleared first so that a repeated login replaces the list instead of adding to it.
        resultText.setText("");
        for (LoginModel student : loginModelArrayList)
            resultText.append(student.studentName + ", " + student.className + " " + student.sectionName + ", " + student.institutionName + "\n");

        // apps can't read the IMEI: ANDROID_ID stands for it
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SendGcmParser sendGcmParser = new SendGcmParser(this);
        sendGcmParser.setGcmParserListener(this);
        // The same ANDROID_ID is passed as both device arguments, so the portal records deviceid
        // and imeino with one value.
        sendGcmParser.sendGCMDetails(new ArrayList<String>(Collections.singletonList(loginId)), androidId, androidId);
    }

    @Override
    public void loginParserDidReceivedConnectionError(AsyncLoader.Status status) {
        // Login failures replace the whole text.
        resultText.setText(R.string.portal_unreachable);
    }

    @Override
    public void loginParserDidReceivedProcessingError(String errorMessage) {
        resultText.setText(errorMessage);
    }

    /**
     * A successful registration leaves the screen as it is.
     */
    @Override
    public void gcmParserDidReceiveData(Boolean status) {
    }

    @Override
    public void gcmParserDidReceivedConnectionError(AsyncLoader.Status status) {
        // Registration errors are appended so the student list stays visible above them.
        resultText.append(getString(R.string.portal_unreachable));
    }

    @Override
    public void gcmParserDidReceivedProcessingError(String errorMessage) {
        resultText.append(errorMessage);
    }
}
