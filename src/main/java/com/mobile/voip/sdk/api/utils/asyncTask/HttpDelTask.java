package com.mobile.voip.sdk.api.utils.asyncTask;

/** Sends DELETE to params[0]; the result is the reply's body or null. */
public class HttpDelTask extends HttpGetTask {
    @Override
    protected String doInBackground(String... params) {
        return request("DELETE", params[0], null, null);
    }
}
