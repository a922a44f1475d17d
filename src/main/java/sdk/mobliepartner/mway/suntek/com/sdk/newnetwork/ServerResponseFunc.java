package sdk.mobliepartner.mway.suntek.com.sdk.newnetwork;

import io.reactivex.functions.Function;

/**
 * Unwraps a reply: its data when it succeeded, else an error carrying the server's message.
 */
public class ServerResponseFunc<T> implements Function<HttpResult<T>, T> {
    @Override
    public T apply(HttpResult<T> result) throws Exception {
        if (!result.isSuccess()) {
            throw new IllegalStateException(result.getMessage());
        }
        return result.getData();
    }
}
