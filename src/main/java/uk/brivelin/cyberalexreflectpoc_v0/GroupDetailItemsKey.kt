package uk.brivelin.cyberalexreflectpoc_v0

/** Maps an item index to the key of the item at that index. */
class GroupDetailItemsKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Index must lie within items; keys must be unique, as LazyList requires.
     */
    override fun invoke(index: Int) = key(items[index])
}
