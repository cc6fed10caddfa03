package de.fenvonia.flinkster.events.rxbus

import rx.Observable
import rx.subjects.PublishSubject

/** The row opened in a vehicle list; -1 when it was closed. */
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
