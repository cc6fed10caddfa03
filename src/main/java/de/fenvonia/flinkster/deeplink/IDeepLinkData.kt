/*
 * Marker type with no members; it bounds what deep-link parsers return.
 */
package de.fenvonia.flinkster.deeplink

interface IDeepLinkData
