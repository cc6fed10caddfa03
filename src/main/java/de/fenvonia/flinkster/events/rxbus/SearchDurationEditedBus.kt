package de.fenvonia.flinkster.events.rxbus

import rx.Observable
import rx.subjects.PublishSubject

/**
 * Tells the search that the search duration was changed in the settings.
 */
object SearchDurationEditedBus {

    private val subject = PublishSubject.create<Unit>()

    val events: Observable<Unit> = subject

    fun emitSearch() {
        subject.onNext(Unit)
    }
}
