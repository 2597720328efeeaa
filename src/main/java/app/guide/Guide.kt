package app.guide

// -------------------------------------------------------------------------
// Panduan pemasangan spesifik merek (teks Indonesia)
// -------------------------------------------------------------------------

internal data class Guide(
    val brandLabel: String,
    val steps: List<String>,
    val hasAutostart: Boolean,
)
