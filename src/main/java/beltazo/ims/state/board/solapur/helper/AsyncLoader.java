/*
 * Fetches a URL on a new background thread and reads the whole body into memory. It then hands the
 * bytes to the listener on the main thread through a Handler, so callbacks may touch views. Any
 * IOException is reported as NO_CONNECTION instead.
 */
package beltazo.ims.state.board.solapur.helper;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AsyncLoader {

    public enum RequestMethod { GET_HEADER }

    public enum Status { NO_CONNECTION }

    public interface Listener {

        void didReceivedProgress(Double progress);
        void didReceivedError(AsyncLoader.Status status);
        void didReceivedData(byte[] data);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    // GET_HEADER is a GET
    public AsyncLoader(RequestMethod requestMethod) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The listener is read when the result is posted, so it must be set before the request
     * completes.
     */
    public void executeRequest(String url) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int count; (count = in.read(buffer)) != -1; )
                    data.write(buffer, 0, count);
                handler.post(() -> listener.didReceivedData(data.toByteArray()));
            } catch (IOException e) {
                handler.post(() -> listener.didReceivedError(Status.NO_CONNECTION));
            }
        }).start();
    }
}
