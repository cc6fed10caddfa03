package de.fenvonia.flinkster.search

/**
 * A kind of mobility service a map layer offers. The Flinkster layer names none.
 */
enum class ServiceType
