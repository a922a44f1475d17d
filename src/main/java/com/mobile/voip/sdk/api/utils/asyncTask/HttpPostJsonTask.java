package com.mobile.voip.sdk.api.utils.asyncTask;

import java.nio.charset.StandardCharsets;

/** POSTs the JSON body params[1] to params[0]; the result is the reply's body or null. */
public class HttpPostJsonTask extends HttpGetTask {
    @Override
    protected String doInBackground(String... params) {
        return request("POST", params[0], "application/json; charset=UTF-8",
                params[1].getBytes(StandardCharsets.UTF_8));
    }
}
