/*
 * An event type without fields; instances carry no data beyond their type.
 */
package de.fenvonia.flinkster.map.event

class HAL3SearchFinishEvent
