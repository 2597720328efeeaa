package app.exitnode.support;

import functions.ComposeFunction0;
import app.tunnel2.TunnelClient;
import java.net.URI;
import java.util.concurrent.TimeUnit;
import kotlinx.serialization.KSerializer;
import okhttp3.TlsVersion;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import kotlin.collections.CollectionsKt;

/**
 * kind 0 returns the owner's child serializers. Any other kind builds the tunnel's HTTP client, and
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
                ChildSerializerProvider provider = owner.serializerProvider;
                if (provider != null) {
                    KSerializer[] serializers = provider.childSerializers();
                    if (serializers != null) {
                        return serializers;
                    }
                }
                // A missing provider and a null result both fall back to the shared empty array,
                // so this branch never returns null.
                return EmptySerializers.EMPTY;
            }
            default: break;
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The connect timeout is 10 s. A read timeout of 0 disables the read timeout.
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(0L, TimeUnit.SECONDS);
        ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        // The first spec limits modern TLS to versions 1.3 and 1.2. COMPATIBLE_TLS follows it in
        // the list as the second option.
        specBuilder.tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2);
        ConnectionSpec[] connectionSpecs = new ConnectionSpec[]{
                specBuilder.build(),
                ConnectionSpec.COMPATIBLE_TLS
        };
        // The builder resets its route database when the specs change, which keeps cached routes
        // from being reused under different specs.
        builder.connectionSpecs(CollectionsKt.listOf(connectionSpecs));

        TunnelClient tc = (TunnelClient) this.source;
        // Pinning applies only when pins are configured. An empty list leaves the builder's
        // default pinner in place.
        if (!tc.config.pins.isEmpty()) {
            String host;
            try {
                host = new URI(tc.baseUrl).getHost();
            } catch (Throwable t) {
                host = null;
            }

            // A malformed URI and a URL without a host both end as null or empty here, and both
            // fail with IllegalArgumentException.
            if (host == null || host.isEmpty()) {
                throw new IllegalArgumentException("baseUrl invalid: tidak dapat mengekstrak host");
            }

            CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
            for (String pin : tc.config.pins) {
                // Each pin is registered for the bare host and for "*." plus the host, so
                // one-label subdomains of the host accept the same pins.
                pinnerBuilder.add(host, pin);
                pinnerBuilder.add("*." + host, pin);
            }
            builder.certificatePinner(pinnerBuilder.build());
        }

        return builder.build();
    }
}
