package uk.brivelin.cyberalexreflectpoc_v0

/** Maps an item index to the content type of the item at that index. */
class GroupDetailItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Index must lie within items; a null content type is allowed.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
