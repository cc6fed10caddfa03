/*
 * Defines the contract for a mobility request: each subclass supplies the response object to fill
 * and the handler for its result, and adds its own parts to a Uri.Builder the caller passes in.
 */
package de.fenvonia.flinkster.api.hal3.mobility.request;

import android.net.Uri;

import de.fenvonia.flinkster.api.hal3.HAL3JSONObject;
import de.fenvonia.flinkster.api.hal3.IHAL3ResultHandler;
import de.fenvonia.flinkster.api.hal3.mobility.response.MobilityResponseObject;

public abstract class MobilityRequestObject extends HAL3JSONObject
{
    public abstract MobilityResponseObject getResponseObject();

    public abstract IHAL3ResultHandler resultHandler();

    public abstract void buildUri( Uri.Builder uriBuilder );
}
