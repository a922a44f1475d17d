package sdk.mobliepartner.mway.suntek.com.sdk.model;

/**
 * The SDK's own token and the user's number, given for the host app's token (/cmcm/login/tokenthird).
 */
public class LoginResp {
    private String token;
    private String phone;

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }
}
