package de.fenvonia.flinkster.deeplink

import android.net.Uri

/**
 * Reads an external app's deep link into its [IDeepLinkData].
 */
interface IDeepLinkParser<T : IDeepLinkData> {
    fun parserQuery(data: Uri?): T
}
