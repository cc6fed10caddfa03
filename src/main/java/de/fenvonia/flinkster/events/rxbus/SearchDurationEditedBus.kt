/*
 * Broadcasts a bare signal; subscribers only receive signals emitted after they subscribed.
 */
package de.fenvonia.flinkster.events.rxbus

import rx.Observable
import rx.subjects.PublishSubject

object SearchDurationEditedBus {

    private val subject = PublishSubject.create<Unit>()

    val events: Observable<Unit> = subject

    fun emitSearch() {
        subject.onNext(Unit)
    }
}
