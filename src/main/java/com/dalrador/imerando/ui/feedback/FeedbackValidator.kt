/*
 * Classifies feedback text as missing, too short or valid; the rating is not checked.
 */
package com.dalrador.imerando.ui.feedback

class FeedbackValidator {
    enum class FeedbackValidationResult {
        VALID,
        MISSING_TEXT,
        TEXT_TOO_SHORT
    }

    companion object {
        private const val MIN_TEXT_LENGTH = 2
    }

    fun validate(feedback: Feedback): FeedbackValidationResult {
        return if (feedback.text.isEmpty()) {
            FeedbackValidationResult.MISSING_TEXT
        } else if (feedback.text.trim().length < MIN_TEXT_LENGTH) {
            FeedbackValidationResult.TEXT_TOO_SHORT
        } else {
            FeedbackValidationResult.VALID
        }
    }
}
