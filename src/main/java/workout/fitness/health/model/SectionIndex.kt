/*
 * A section number paired with an index inside that section, compared on both fields so it works
 * as a map or set key.
 */
package workout.fitness.health.model

class SectionIndex(
        val section: Int,
        val index: Int
) {
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is SectionIndex -> false
        section != other.section -> false
        index != other.index -> false
        else -> true
    }

    /**
     * Combines the fields as 31 * section + index, so (1, 2) hashes to 33, consistent with equals.
     */
    override fun hashCode(): Int {
        var result = section
        result = 31 * result + index
        return result
    }

    override fun toString(): String = "SectionRecyclerIndex(section=$section, index=$index)"
}
