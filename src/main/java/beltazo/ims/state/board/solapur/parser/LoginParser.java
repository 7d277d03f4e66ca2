/*
 * Logs a student in against the portal service and turns the JSON reply into LoginModel records.
 * userLogin starts an AsyncLoader GET request and registers this object as its listener. A
 * connection failure goes straight to the LoginParserListener, while received bytes are passed to
 * this AsyncTask's execute, so parsing runs in doInBackground off the main thread. onPostExecute
 * then reports either the parsed list or the text stored in msg. An AsyncTask can be executed only
 * once, so each instance serves one login attempt.
 */
package beltazo.ims.state.board.solapur.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import beltazo.ims.state.board.solapur.helper.AsyncLoader;
import beltazo.ims.state.board.solapur.model.LoginModel;

public class LoginParser extends AsyncTask<String, Void, Boolean> implements AsyncLoader.Listener{


    private static final String METHOD_LOGIN = "http://school-portal.example/MobileApp/User/Service?";



    private AsyncLoader asyncLoader;
    private Context context;
    /**
     * Written in doInBackground and read in onPostExecute, so it holds a result only after the
     * background work has finished.
     */
    ArrayList<LoginModel> loginModelArrayList;
    public LoginParser.LoginParserListener loginParserListener;
    private String msg;

    public interface LoginParserListener {


        void loginParserDidReceiveData(ArrayList<LoginModel> loginModelArrayList);
        void loginParserDidReceivedConnectionError(AsyncLoader.Status status);
        void loginParserDidReceivedProcessingError(String errorMessage);
    }

    public LoginParser(Context context) {

        this.context = context;
    }

    public void setLoginParserListener(LoginParser.LoginParserListener listener){
        loginParserListener = listener;
    }

    public void userLogin(String loginId,String loginpwd) {
        asyncLoader = new AsyncLoader(AsyncLoader.RequestMethod.GET_HEADER);
        // The login id and password are URL-encoded, while sid and InstId are fixed parts of the
        // query.
        asyncLoader.executeRequest(METHOD_LOGIN + "loginid="+encodeParam(loginId)+"&loginpwd="+encodeParam(loginpwd)+"&sid=1&InstId=1920");
        asyncLoader.setListener(this);
    }

    // Escapes user input so it cannot alter the other query parameters
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }


    @Override
    protected Boolean doInBackground(String... params) {


        try {
            // The reply must be a JSON array, or a JSONException reaches the catch below. Every
            // entry must have ServiceStatus "100". The first entry with any other value ends the
            // parse with false, so one bad entry rejects the whole reply. An empty array returns
            // true with an empty list, and missing keys become empty strings through optString.
            JSONArray jsonArray = new JSONArray(params[0]);
            loginModelArrayList = new ArrayList<LoginModel>();
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String serviceStatus = jsonObject.optString("ServiceStatus");
                if (!serviceStatus.equals("100")){
                    msg = "Invalid username or password";
                    return false;
                }
                LoginModel loginModel = new LoginModel();
                loginModel.loginId = jsonObject.optString("LogInId");
                loginModel.studentId = jsonObject.optString("StudId");
                loginModel.studentName = jsonObject.optString("StudentName");
                loginModel.className = jsonObject.optString("ClassName");
                loginModel.sectionName = jsonObject.optString("SectionName");
                loginModel.institutionName = jsonObject.optString("InstName");
                loginModelArrayList.add(loginModel);
            }
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            msg = e.getMessage();
            return false;
        }

    }

    @Override
    public void didReceivedProgress(Double progress) {

    }

    @Override
    public void didReceivedError(AsyncLoader.Status status) {
        if (loginParserListener != null)
            loginParserListener.loginParserDidReceivedConnectionError(status);

    }

    @Override
    public void didReceivedData(byte[] data) {
        // Decodes with the platform default charset and passes the text to doInBackground as
        // params[0]. A second response on the same instance would make execute throw
        // IllegalStateException.
        String json = new String(data);
        Log.v("LOGINPARSER", "didReceivedData is " + json);
        this.execute(json);

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(loginParserListener != null){
            if(aBoolean)
                loginParserListener.loginParserDidReceiveData(loginModelArrayList);
            else
                loginParserListener.loginParserDidReceivedProcessingError(msg);
        }
    }
}
