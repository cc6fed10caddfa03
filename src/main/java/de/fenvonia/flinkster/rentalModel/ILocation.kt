package de.fenvonia.flinkster.rentalModel

import java.io.Serializable

/**
 * A place vehicles are rented from; its id is the station uid of the APING API.
 */
interface ILocation : Serializable {
    val id: String
    val name: String
}
