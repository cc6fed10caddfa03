/*
 * Holds a begin and an end Date as one Serializable value with data-class equality.
 */
package de.fenvonia.flinkster.utils

import java.io.Serializable
import java.util.Date

data class Timeframe(val begin: Date, val end: Date) : Serializable
