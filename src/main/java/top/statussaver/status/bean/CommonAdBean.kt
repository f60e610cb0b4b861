/*
 * Marks an ad entry among the status items. Two entries are equal only when they are the same
 * class, pass the base path check and share an adId.
 */
package top.statussaver.status.bean

class CommonAdBean : StatusInfo() {
    var adId: String = ""

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (javaClass != o?.javaClass) return false
        if (!super.equals(o)) return false
        val that = o as CommonAdBean? ?: return false
        return adId == that.adId
    }

    /**
     * Adds 2 to the adId hash, where StatusInfo adds 1 to the path hash.
     */
    override fun getUniqueId(): Int {
        return adId.hashCode() + 2
    }


    override fun hashCode(): Int {
        return 31 * super.hashCode() + adId.hashCode()
    }

    override fun getItemViewType(): Int {
        return 0
    }

    override fun getVariableId(): Int {
        return 0
    }
}
