/*
 * Stubs out KML request generation: both overrides throw AbstractMethodError unless a subclass
 * replaces them.
 */
package de.fenvonia.flinkster.api.hal3.kml;

import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.api.hal3.requests.HAL3RequestObject;

public class KmlRequestObject extends HAL3RequestObject {
    @Override
    protected void generateRequest(JsonGenerator json_generator)
    {
        throw new AbstractMethodError();
    }

    @Override
    public String kmlLink()
    {
        // The message names the runtime class, so the error points at the subclass that does not
        // provide kmlLink.
        throw new AbstractMethodError(getClass().getName() + ".kmlLink()");
    }
}
