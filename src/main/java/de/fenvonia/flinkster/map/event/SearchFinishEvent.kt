package de.fenvonia.flinkster.map.event

import de.fenvonia.flinkster.error.ApingError

/** Posted when a layer's search finished, with its error if it failed. */
class SearchFinishEvent(val apingError: ApingError?)
