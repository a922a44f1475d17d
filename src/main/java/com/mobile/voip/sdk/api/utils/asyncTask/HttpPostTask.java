/*
 * Collects name/value pairs before the task runs. On the worker thread it encodes them as one
 * url-encoded UTF-8 form and sends it by POST through the inherited request.
 */
package com.mobile.voip.sdk.api.utils.asyncTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/** POSTs the added name/value pairs as a url-encoded form to params[0]; the result is the body or null. */
public class HttpPostTask extends HttpGetTask {
    /**
     * Pairs are sent in the order they were added. Duplicate names are kept, and each one is sent.
     */
    private final List<BasicNameValuePair> mPairs = new ArrayList<>();

    public void addNameValuePair(String name, String value) {
        mPairs.add(new BasicNameValuePair(name, value));
    }

    public void addNameValuePairs(List<BasicNameValuePair> pairs) {
        mPairs.addAll(pairs);
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder form = new StringBuilder();
        try {
            for (BasicNameValuePair pair : mPairs) {
                // & goes only between pairs, so with no pairs the body is empty. For example, the
                // pairs (a, 1) and (b, "x y") become a=1&b=x+y.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            return request("POST", params[0], "application/x-www-form-urlencoded; charset=UTF-8",
                    form.toString().getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }
}
