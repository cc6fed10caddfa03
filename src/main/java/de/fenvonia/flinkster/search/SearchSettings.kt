package de.fenvonia.flinkster.search

import java.util.Date

/**
 * The current search, shared by the settings and the map.
 */
object SearchSettings {

    /** Search duration in minutes. */
    var duration: Int = 180

    /** Start of the search; null means now. */
    var begin: Date? = null

    /** End of the search; null means begin plus duration. */
    var end: Date? = null
}
