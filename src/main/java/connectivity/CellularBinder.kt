package connectivity

/** Jaringan seluler untuk rotasi: objek yang sama dengan [store.StateStore]. */
typealias CellularBinder = store.StateStore
