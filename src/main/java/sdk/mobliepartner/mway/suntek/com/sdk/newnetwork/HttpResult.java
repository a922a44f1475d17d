package sdk.mobliepartner.mway.suntek.com.sdk.newnetwork;

/**
 * The server's reply envelope: {"success": true|false, "message": "...", "data": ...}.
 */
public class HttpResult<T> {
    private boolean success;
    private String message;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
