/*
 * One shared instance relays show or hide requests for the toolbar, true meaning show; late
 * subscribers miss earlier requests.
 */
package de.fenvonia.flinkster.events.rxbus

import rx.Observable
import rx.subjects.PublishSubject

class ToolbarChangeRequestedBus private constructor() {

    private val subject = PublishSubject.create<Boolean>()

    val events: Observable<Boolean> = subject

    fun emitToolbarChangeRequest(show: Boolean) {
        subject.onNext(show)
    }

    companion object {
        val instance = ToolbarChangeRequestedBus()
    }
}
