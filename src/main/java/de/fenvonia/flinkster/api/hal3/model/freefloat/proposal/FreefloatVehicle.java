/*
 * Serializable vehicle type with no fields, so instances carry no state through serialization.
 */
package de.fenvonia.flinkster.api.hal3.model.freefloat.proposal;

import java.io.Serializable;

public class FreefloatVehicle implements Serializable
{
}
