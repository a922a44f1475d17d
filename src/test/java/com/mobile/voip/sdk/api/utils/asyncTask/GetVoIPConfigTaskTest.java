/*
 * Calls GetVoIPConfigTask's onPostExecute directly with a reply that has an activate field but no
 * usable config. It expects exactly one onFailed callback with code 57 and the message shown.
 */
package com.mobile.voip.sdk.api.utils.asyncTask;

import static com.mobile.voip.sdk.SdkTestSupport.events;
import static com.mobile.voip.sdk.SdkTestSupport.record;
import static org.junit.Assert.assertEquals;

import com.mobile.voip.sdk.callback.VoIP;
import com.obvalin.digitallife.FreshProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** SDK-2: a config reply that can't be read fails the login once. */
@RunWith(RobolectricTestRunner.class)
public class GetVoIPConfigTaskTest {
    @Rule
    public final FreshProcess process = new FreshProcess();

    @Test
    public void unreadableConfigFailsOnce() {
        List<String> events = events();
        // onPostExecute runs on the test thread here, so the callback has already been recorded
        // when the list is compared.
        new GetVoIPConfigTask(record(VoIP.CallBack.class, events)).onPostExecute("{\"activate\":\"1\"}");
        assertEquals(Arrays.asList("onFailed(57, 解析出错)"), events);
    }
}
