package com.melsatra.insta360moment.model.api.support;

import android.text.TextUtils;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Builds the Retrofit services of the app's server. The server's root URL comes from the
 * preference "api_base_url" when it is set, else from the string resource api_base_url. It must
 * be a root URL: half of the paths start with "/" and would drop any path in it. While someone is
 * signed in, every request carries the user's token in the X-User-Token header (unless the call
 * passes one itself).
 */
public class ApiFactory {

    private static final Logger sLogger = Logger.getLogger(ApiFactory.class);

    public static final String PREF_API_BASE_URL = "api_base_url";
    public static final String HEADER_USER_TOKEN = "X-User-Token";

    private static Retrofit sRetrofit;
    private static String sRetrofitBaseUrl;

    /**
     * Services of the open API (account, community, share, app records).
     */
    public static <T> T getInstaOpenApi(Class<T> service) {
        return getRetrofit().create(service);
    }

    /**
     * Services of the device/app API (ApiAirHttpApi). Same server as the open API.
     */
    public static <T> T getInstaApi(Class<T> service) {
        return getRetrofit().create(service);
    }

    /**
     * The root URL requests go to, always ending with "/".
     */
    public static String getBaseUrl() {
        String url = SharedPreferenceUtils.getString(PREF_API_BASE_URL, null);
        if (TextUtils.isEmpty(url)) {
            url = AirApplication.getInstance().getString(R.string.api_base_url);
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    /**
     * Overrides the server's root URL; null goes back to the resource default.
     */
    public static void setBaseUrl(String url) {
        if (url == null) {
            SharedPreferenceUtils.remove(PREF_API_BASE_URL);
        } else {
            SharedPreferenceUtils.setString(PREF_API_BASE_URL, url);
        }
    }

    private static synchronized Retrofit getRetrofit() {
        String baseUrl = getBaseUrl();
        if (sRetrofit == null || !baseUrl.equals(sRetrofitBaseUrl)) {
            sLogger.d("api base url: " + baseUrl);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new UserTokenInterceptor())
                    .build();
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(Retrofit2ConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            sRetrofitBaseUrl = baseUrl;
        }
        return sRetrofit;
    }

    private static class UserTokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            LoginUser user = LoginUser.getInstance();
            if (user != null && user.getUserToken() != null && request.header(HEADER_USER_TOKEN) == null) {
                request = request.newBuilder().header(HEADER_USER_TOKEN, user.getUserToken()).build();
            }
            return chain.proceed(request);
        }
    }
}
