// Stand-in for NoHttp's InitializationConfig (not served): timeouts and retries for the OkHttp client.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class InitializationConfig {

    private final OkHttpNetworkExecutor mExecutor;
    private final int mRetry;

    private InitializationConfig(Builder builder) {
        mExecutor = builder.executor;
        // Each build replaces the executor's client, so an executor shared by two configs keeps
        // the later timeouts.
        mExecutor.client = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS)
                .build();
        mRetry = builder.retry;
    }

    /**
     * The context is unused here; the library needs it for its database cache and cookie stores.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public OkHttpNetworkExecutor getNetworkExecutor() {
        return mExecutor;
    }

    public int getRetry() {
        return mRetry;
    }

    public static class Builder {
        private int connectTimeout = 10 * 1000;
        private int readTimeout = 10 * 1000;
        private int retry;
        private OkHttpNetworkExecutor executor = new OkHttpNetworkExecutor();

        public Builder connectionTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            readTimeout = timeout;
            return this;
        }

        /** Nothing is cached: the app turns the store off. */
        public Builder cacheStore(DBCacheStore cacheStore) {
            return this;
        }

        /** No cookies are kept: the app turns the store off. */
        public Builder cookieStore(DBCookieStore cookieStore) {
            return this;
        }

        public Builder networkExecutor(OkHttpNetworkExecutor executor) {
            this.executor = executor;
            return this;
        }

        public Builder retry(int count) {
            retry = count;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
