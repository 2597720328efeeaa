package collection

/** A pool of [V] values kept by [K] key. */
class KeyedPool<K, V>
