package de.fenvonia.flinkster.map.event

import de.fenvonia.flinkster.error.ApingError

/**
 * Posted when a layer's search finished; it carries the error if the search failed.
 */
class SearchFinishEvent(val apingError: ApingError?)
