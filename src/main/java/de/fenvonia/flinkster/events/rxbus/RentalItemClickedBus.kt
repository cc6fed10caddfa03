package de.fenvonia.flinkster.events.rxbus

import rx.Observable
import rx.subjects.PublishSubject

/**
 * Tells the vehicle lists which row was opened; -1 when a row was closed.
 */
class RentalItemClickedBus private constructor() {

    private val subject = PublishSubject.create<Int>()

    val events: Observable<Int> = subject

    fun emitItemClicked(position: Int) {
        subject.onNext(position)
    }

    companion object {
        val instance = RentalItemClickedBus()
    }
}
