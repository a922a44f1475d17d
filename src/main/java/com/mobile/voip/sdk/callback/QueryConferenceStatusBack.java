/*
 * Reports a conference status query: the member list on success, or an int code on failure.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.Member;
import java.util.List;

public interface QueryConferenceStatusBack {
    void onSuccess(List<Member> members);

    void onFail(int code);
}
