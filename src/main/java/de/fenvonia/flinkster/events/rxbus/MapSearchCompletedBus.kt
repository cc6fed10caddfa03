package de.fenvonia.flinkster.events.rxbus

import de.fenvonia.flinkster.error.ApingError
import rx.Observable
import rx.subjects.PublishSubject

/** Tells the map that no layer is searching any more, with the searches' errors. */
object MapSearchCompletedBus {

    private val subject = PublishSubject.create<List<ApingError>>()

    val events: Observable<List<ApingError>> = subject

    fun emitSearchCompleted(errors: List<ApingError>) {
        subject.onNext(errors)
    }
}
