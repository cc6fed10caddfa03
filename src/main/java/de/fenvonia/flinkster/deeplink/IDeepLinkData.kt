package de.fenvonia.flinkster.deeplink

/**
 * The data an external app's deep link carries, as its [IDeepLinkParser] reads it.
 */
interface IDeepLinkData
