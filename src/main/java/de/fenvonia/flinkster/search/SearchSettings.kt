package de.fenvonia.flinkster.search

import java.util.Date

object SearchSettings {

    /** In minutes. */
    var duration: Int = 180

    /** Null means now. */
    var begin: Date? = null

    /** Null means begin plus duration. */
    var end: Date? = null
}
