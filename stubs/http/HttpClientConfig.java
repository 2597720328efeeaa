/*
 * STAND-IN for the HTTP client type of the library the support helpers were built against (an
 * okhttp build whose client builder exposes its fields). The config is the client: calls go to a
 * real okhttp 4.12.0 OkHttpClient built from the fields.
 */
package http;

import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.Call;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClientConfig implements Call.Factory {
    private final OkHttpClient client;

    public HttpClientConfig(Builder builder) {
        OkHttpClient.Builder b = builder.routeDatabase != null
                ? builder.routeDatabase.newBuilder() : new OkHttpClient.Builder();
        client = b.connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(builder.writeTimeout, TimeUnit.MILLISECONDS)
                .callTimeout(builder.callTimeout, TimeUnit.MILLISECONDS)
                .connectionSpecs(builder.connectionSpecs)
                .certificatePinner(builder.certificatePinner)
                .build();
    }

    /** A builder holding this client's settings; what it builds shares this client's pool. */
    public Builder newBuilder() {
        return new Builder(client);
    }

    @Override
    public Call newCall(Request request) {
        return client.newCall(request);
    }

    public static final class Builder {
        /** Timeouts in milliseconds; 0 means none. */
        public int connectTimeout;
        public int readTimeout;
        public int writeTimeout;
        public int callTimeout;
        public List<ConnectionSpec> connectionSpecs;
        public CertificatePinner certificatePinner;
        /**
         * The client whose connections and routes the built one reuses; null (set when the specs
         * or the pins change) builds a fresh one.
         */
        public OkHttpClient routeDatabase;

        /** okhttp's default settings. */
        public Builder() {
            this(new OkHttpClient());
        }

        Builder(OkHttpClient from) {
            connectTimeout = from.connectTimeoutMillis();
            readTimeout = from.readTimeoutMillis();
            writeTimeout = from.writeTimeoutMillis();
            callTimeout = from.callTimeoutMillis();
            connectionSpecs = from.connectionSpecs();
            certificatePinner = from.certificatePinner();
            routeDatabase = from;
        }
    }
}
