/*
 * Registers the device with the portal by sending the first entry of the user details list as
 * loginid, together with the IMEI and device id, over an AsyncLoader GET request. Connection
 * failures go straight to the GCMParserListener. A received response is passed to execute.
 * doInBackground returns true without reading it, so onPostExecute reports
 * gcmParserDidReceiveData(true) for any reply that arrives.
 */
package beltazo.ims.state.board.solapur.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import beltazo.ims.state.board.solapur.helper.AsyncLoader;

public class SendGcmParser extends AsyncTask<String, Void, Boolean> implements AsyncLoader.Listener {

    private static final String METHOD_SEND_GCM = "http://school-portal.example/MobileApp/User/Service?";
    private AsyncLoader asyncLoader;
    private Context context;


    public GCMParserListener gcmParserListener;
    private String msg;

    public interface GCMParserListener {

        void gcmParserDidReceiveData(Boolean status);
        void gcmParserDidReceivedConnectionError(AsyncLoader.Status status);
        void gcmParserDidReceivedProcessingError(String errorMessage);
    }

    public SendGcmParser(Context context) {

        this.context = context;
    }

    public void setGcmParserListener(GCMParserListener listener){
        gcmParserListener = listener;
    }

    public void sendGCMDetails(ArrayList<String> userDetailsStringArrayList, String android_id, String imei) {

        asyncLoader = new AsyncLoader(AsyncLoader.RequestMethod.GET_HEADER);
        Log.d("Hello",METHOD_SEND_GCM + "loginid="+userDetailsStringArrayList.get(0)+"&imeino="+imei+"&deviceid="+android_id+"&sid=16");
        // Only the first element of the list is used, and it must exist: an empty list throws
        // IndexOutOfBoundsException before any request is made.
        asyncLoader.executeRequest(METHOD_SEND_GCM + "loginid="+userDetailsStringArrayList.get(0)+"&imeino="+imei+"&deviceid="+android_id+"&sid=16");
        asyncLoader.setListener(this);
    }


    @Override
    protected Boolean doInBackground(String... params) {

        return true;
    }

    @Override
    public void didReceivedProgress(Double progress) {

    }

    @Override
    public void didReceivedError(AsyncLoader.Status status) {
        if (gcmParserListener != null)
            gcmParserListener.gcmParserDidReceivedConnectionError(status);

    }

    @Override
    public void didReceivedData(byte[] data) {
        String json = new String(data);
        Log.v("GCM PARSER", "didReceivedData is " + json);
        // The AsyncTask can run only once, so each instance handles a single registration
        // response.
        this.execute(json);

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(gcmParserListener != null){
            if(aBoolean)
                gcmParserListener.gcmParserDidReceiveData(aBoolean);
            else
                gcmParserListener.gcmParserDidReceivedProcessingError("try again");
        }
    }
}
