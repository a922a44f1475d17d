package sdk.mobliepartner.mway.suntek.com.sdk.newnetwork;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import sdk.mobliepartner.mway.suntek.com.sdk.mvp.presenter.MessageModelPresenter;

/**
 * Builds the DefaultApi against the SMS server. Its base URL is the setting digitallife.sms.server, read at
 * each call; the code's own address (MessageModelPresenter.URL_DEFAULT) is the default.
 */
public class RetrofitHelper {
    private static RetrofitHelper instance;
    private String baseUrl;
    private DefaultApi defaultApi;

    public static synchronized RetrofitHelper getInstance() {
        if (instance == null) {
            instance = new RetrofitHelper();
        }
        return instance;
    }

    /** The SMS server's base URL (the one place that reads the setting). */
    public static String getBaseUrl() {
        return System.getProperty("digitallife.sms.server", MessageModelPresenter.URL_DEFAULT);
    }

    public synchronized DefaultApi getDefaultApi() {
        String url = getBaseUrl();
        if (defaultApi == null || !url.equals(baseUrl)) {
            baseUrl = url;
            defaultApi = new Retrofit.Builder()
                    .baseUrl(url + "/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(DefaultApi.class);
        }
        return defaultApi;
    }
}
