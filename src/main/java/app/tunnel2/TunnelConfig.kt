package app.tunnel2

/**
 * Keamanan koneksi tunnel: [enforceHttps] menolak baseUrl non-https saat TunnelClient dibuat;
 * [pins] (format "sha256/…") mem-pin sertifikat host bila tidak kosong.
 */
data class TunnelConfig(
    @JvmField val enforceHttps: Boolean = true,
    @JvmField val pins: List<String> = emptyList(),
)
