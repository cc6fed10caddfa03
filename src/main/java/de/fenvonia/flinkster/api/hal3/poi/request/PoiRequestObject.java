/*
 * Base POI request whose resultHandler returns null unless a subclass overrides it.
 */
package de.fenvonia.flinkster.api.hal3.poi.request;

import de.fenvonia.flinkster.api.hal3.HAL3JSONObject;
import de.fenvonia.flinkster.api.hal3.IHAL3ResultHandler;

public class PoiRequestObject extends HAL3JSONObject
{

    public IHAL3ResultHandler resultHandler()
    {
        return null;
    }

}
