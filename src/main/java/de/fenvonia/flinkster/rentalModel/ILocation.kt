/*
 * Id and name shared by places; extending Serializable makes every implementer Serializable too.
 */
package de.fenvonia.flinkster.rentalModel

import java.io.Serializable

interface ILocation : Serializable {
    val id: String
    val name: String
}
