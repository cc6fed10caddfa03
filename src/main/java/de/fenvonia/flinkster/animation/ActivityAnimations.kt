/*
 * Starts an intent with a slide-in and fade-out transition when called from an Activity. From
 * other contexts it adds FLAG_ACTIVITY_NEW_TASK and skips the animation.
 */
package de.fenvonia.flinkster.animation

import android.app.Activity
import android.content.Context
import android.content.Intent

fun startActivityWithAnimationIfPossible(context: Context, intent: Intent) {
    if (context is Activity) {
        context.startActivity(intent)
        context.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out)
    } else {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
