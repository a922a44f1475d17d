package com.mobile.voip.sdk.api.utils.asyncTask;

import com.mobile.voip.sdk.callback.VoIPConferenceMemberStatusCallBack2;

/** POSTs a conference event query and hands the reply's body (or null) to the callback. */
public class ConferenceEventTask extends HttpPostTask {
    private final VoIPConferenceMemberStatusCallBack2 mCallBack;

    public ConferenceEventTask(VoIPConferenceMemberStatusCallBack2 callBack) {
        mCallBack = callBack;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        mCallBack.onResult(result);
        closeHttpConnection();
    }
}
