package uk.brivelin.cyberalexreflectpoc_v0

/** Default contentType function for LazyList items; a single shared instance that always returns null. */
object GroupDetailItemsDefaultContentType : (Any) -> Any? {
    /**
     * Returns null for every item, whatever its value.
     */
    override fun invoke(item: Any) = null
}
