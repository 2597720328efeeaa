package app.exitnode.support;

import functions.ComposeFunction0;
import kotlin.jvm.internal.Intrinsics;
import app.tunnel2.TunnelClient;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import kotlinx.serialization.KSerializer;
import okhttp3.TlsVersion;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import http.HttpClientConfig;
import httputil.OkHttpUtil;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;

/**
 * kind 0 returns the owner's child serializers. Any other kind builds the HTTP client config, and
 * then source must be a TunnelClient.
 */
public final class ConfigSupplier implements ComposeFunction0 {
    public final int kind;
    public final Object source;

    public ConfigSupplier(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                GeneratedSerializer owner = (GeneratedSerializer) this.source;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                ChildSerializerProvider provider = owner.serializerProvider;
                KSerializer[] serializers;
                if (provider != null) {
                    serializers = provider.childSerializers();
                    if (serializers != null) {
                        return serializers;
                    }
                }
                // A missing provider and a null result both fall back to the shared empty array,
                // so this branch never returns null.
                serializers = EmptySerializers.EMPTY;
                return serializers;
            }
            default: break;
        }

        HttpClientConfig.Builder $this$buildHttpClientConfig = new HttpClientConfig.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        Intrinsics.checkNotNullParameter(timeUnit, "unit");
        // The connect timeout is 10 s. A read timeout of 0 disables the read timeout.
        $this$buildHttpClientConfig.connectTimeout = OkHttpUtil.checkDuration(10L, timeUnit);
        $this$buildHttpClientConfig.readTimeout = OkHttpUtil.checkDuration(0L, timeUnit);
        ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        // The first spec limits modern TLS to versions 1.3 and 1.2. COMPATIBLE_TLS follows it in
        // the list as the second option.
        specBuilder.tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2);
        ConnectionSpec[] connectionSpecs = new ConnectionSpec[]{
                specBuilder.build(),
                ConnectionSpec.COMPATIBLE_TLS
        };
        List connectionSpecs2 = CollectionsKt.listOf(connectionSpecs);
        // Resetting routeDatabase when the specs change keeps cached routes from being reused
        // under different specs.
        if (!connectionSpecs2.equals($this$buildHttpClientConfig.connectionSpecs)) {
            $this$buildHttpClientConfig.routeDatabase = null;
        }
        $this$buildHttpClientConfig.connectionSpecs = OkHttpUtil.toImmutableList(connectionSpecs2);

        TunnelClient tc = (TunnelClient) this.source;
        // Pinning applies only when pins are configured. An empty list leaves the builder's
        // default pinner in place.
        if (!tc.config.pins.isEmpty()) {
            Object result;
            try {
                result = new URI(tc.baseUrl).getHost();
            } catch (Throwable t) {
                result = ResultKt.createFailure(t);
            }

            // A malformed URI and a URL without a host both end as null or empty here, and both
            // fail with IllegalArgumentException.
            String host = result instanceof Result.Failure ? null : (String) result;
            boolean valid = true ^ (host == null || host.length() == 0);
            if (!valid) {
                throw new IllegalArgumentException("baseUrl invalid: tidak dapat mengekstrak host".toString());
            }

            CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
            Iterator<String> it = tc.config.pins.iterator();
            while (it.hasNext()) {
                String pin = it.next();
                String[] pins1 = new String[]{pin};
                // Each pin is registered for the bare host and for "*." plus the host, so
                // one-label subdomains of the host accept the same pins.
                pinnerBuilder.add(host, pins1);
                String[] pins2 = new String[]{pin};
                pinnerBuilder.add("*.".concat(host), pins2);
            }
            CertificatePinner pinner = new CertificatePinner(CollectionsKt.toSet(pinnerBuilder.getPins()), null);
            if (!pinner.equals($this$buildHttpClientConfig.certificatePinner)) {
                $this$buildHttpClientConfig.routeDatabase = null;
            }
            $this$buildHttpClientConfig.certificatePinner = pinner;
        }

        return new HttpClientConfig($this$buildHttpClientConfig);
    }
}
