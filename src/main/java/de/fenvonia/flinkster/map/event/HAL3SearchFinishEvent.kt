package de.fenvonia.flinkster.map.event

/**
 * Posted when a layer's search against the HAL3 API finished.
 */
class HAL3SearchFinishEvent
