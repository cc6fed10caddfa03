/*
 * Turns a possibly null Uri into the parser's own deep-link data type.
 */
package de.fenvonia.flinkster.deeplink

import android.net.Uri

interface IDeepLinkParser<T : IDeepLinkData> {
    fun parserQuery(data: Uri?): T
}
