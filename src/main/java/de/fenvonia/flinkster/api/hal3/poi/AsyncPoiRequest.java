/*
 * Holds a POI request and hands out its result handler; the protected constructor limits creation
 * to subclasses and this package.
 */
package de.fenvonia.flinkster.api.hal3.poi;

import de.fenvonia.flinkster.api.hal3.IHAL3ResultHandler;
import de.fenvonia.flinkster.api.hal3.poi.request.PoiRequestObject;

public class AsyncPoiRequest
{

    private PoiRequestObject poiRequest;

    protected AsyncPoiRequest()
    {
    }

    public IHAL3ResultHandler getResultHandler()
    {
        return poiRequest.resultHandler();
    }

}
