package app.theme

import androidx.compose.ui.graphics.Color

// Warna status: hijau = sukses/aktif, kuning tua = menunggu. Teksnya tetap terbaca di atas
// container masing-masing.
val SuccessColor = Color(0xFF1B7A3A)
val SuccessContainer = Color(0xFFD6F2DD)
val PendingColor = Color(0xFF8A5300)
val PendingContainer = Color(0xFFFFE6B8)
