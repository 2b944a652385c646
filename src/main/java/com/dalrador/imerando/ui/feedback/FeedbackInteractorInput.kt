/*
 * Entry point the feedback screen calls with each submitted feedback.
 */
package com.dalrador.imerando.ui.feedback

interface FeedbackInteractorInput {
    fun submit(feedback: Feedback)
}
