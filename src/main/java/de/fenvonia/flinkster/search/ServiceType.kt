/*
 * Declares the enum ServiceType, which has no constants.
 */
package de.fenvonia.flinkster.search

enum class ServiceType
