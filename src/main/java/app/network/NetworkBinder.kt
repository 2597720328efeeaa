package app.network

/** Jaringan untuk cek IP: objek yang sama dengan [store.StateStore]. */
typealias NetworkBinder = store.StateStore
