/*
 * Checks SdkInitApi's token exchange against the stub server. signIn registers a host token for
 * PHONE and passes it to setMainToken; afterwards the SDK's number and its own token must both map
 * back to PHONE on the server. A token the server never registered must leave the number null and
 * produce a toast.
 */
package sdk.mobliepartner.mway.suntek.com.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkInitApiTest extends SmsTestSupport {
    /** SMS-1: the host app's token is exchanged for the SDK's own token and the user's number. */
    @Test
    public void setMainTokenExchangesTheHostToken() {
        SmsTestSupport.signIn(server);
        SdkInitApi api = SdkInitApi.getSdkInitApi();
        assertEquals(SmsTestSupport.PHONE, api.getUserNumber());
        assertEquals(SmsTestSupport.PHONE, server.sms.numberOfToken(api.getOursToken()));
    }

    @Test
    public void anUnknownHostTokenIsRefusedWithAToast() {
        // "forged" was never registered on the server, so the exchange fails. The toast arrives
        // only after the looper runs, hence the waitFor.
        SdkInitApi.getSdkInitApi().setMainToken("forged");
        SmsTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("校验token失败"));
        assertNull(SdkInitApi.getSdkInitApi().getUserNumber());
    }
}
