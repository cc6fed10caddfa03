/*
 * Pairs a KML request object with its result handler, which getResultHandler reads from the held
 * request on each call.
 */
package de.fenvonia.flinkster.api.hal3.kml;

import de.fenvonia.flinkster.api.hal3.IHAL3ResultHandler;

public class AsyncKMLRequest {
	private KmlRequestObject kmlRequest;

	protected AsyncKMLRequest() {
	}

	public KmlRequestObject getKmlRequest() {
		return kmlRequest;
	}
	
	public IHAL3ResultHandler getResultHandler () {
		return kmlRequest.resultHandler();
	}
}
