/*
 * Base of the module's HTTP tasks. Each subclass picks the method and body in doInBackground and
 * calls request, which runs on AsyncTask's worker thread and keeps its HttpURLConnection in
 * mConnection. The body is read only for a 2xx reply; other statuses and any exception are logged
 * and give null. onPostExecute then gets that string on the main thread, where an override can
 * call closeHttpConnection.
 */
package com.mobile.voip.sdk.api.utils.asyncTask;

import android.os.AsyncTask;

import com.mobile.voip.sdk.api.utils.MyLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs params[0] off the main thread; the result is the reply's body, or null when the request
 * fails or the server answers with an error status.
 */
public class HttpGetTask extends AsyncTask<String, Void, String> {
    private static final MyLogger sLogger = MyLogger.getLogger("HttpTask");
    /**
     * Set by every request and left open afterwards. closeHttpConnection disconnects it and clears
     * it.
     */
    protected HttpURLConnection mConnection;

    @Override
    protected String doInBackground(String... params) {
        return request("GET", params[0], null, null);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    /** Sends one request with an optional body and returns the reply's body, or null. */
    protected String request(String method, String url, String contentType, byte[] body) {
        try {
            mConnection = (HttpURLConnection) new URL(url).openConnection();
            mConnection.setRequestMethod(method);
            // Waits up to 10 s to connect and up to 15 s for each read.
            mConnection.setConnectTimeout(10000);
            mConnection.setReadTimeout(15000);
            if (body != null) {
                mConnection.setDoOutput(true);
                mConnection.setRequestProperty("Content-Type", contentType);
                OutputStream out = mConnection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = mConnection.getResponseCode();
            // For example, a 200 reply goes on to read the body, while a 404 or 500 returns null
            // without reading it.
            if (status < 200 || status >= 300) {
                sLogger.e(method + " " + url + " status:" + status);
                return null;
            }
            InputStream in = mConnection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The loop ends when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            // The bytes are decoded as UTF-8, whatever charset the reply declares.
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            sLogger.e(method + " " + url + " failed:" + e);
            return null;
        }
    }

    /**
     * A second call does nothing, because the field is cleared after disconnecting.
     */
    public void closeHttpConnection() {
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
    }
}
