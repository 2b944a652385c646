/*
 * Screen where the user writes feedback and picks a rating, then submits it. A tap on submit reads
 * the text and rating into a Feedback and passes it to interactor. Results come back through the
 * FeedbackView methods, which show or hide the inherited progress indicator or open an alert
 * dialog. interactor is lateinit and is only read in the click listener, so it must be set before
 * the first tap or the access throws. Leaving the screen, by back or after the thank-you dialog,
 * opens SuggestionsActivity and finishes this one.
 */
package com.dalrador.imerando.ui.feedback

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatRatingBar
import android.widget.Button
import android.widget.EditText
import com.dalrador.imerando.ImerandoApp
import com.dalrador.imerando.R
import com.dalrador.imerando.ui.suggestions.SuggestionsActivity
import com.dalrador.imerando.ui.view.SwipeActivity

class FeedbackActivity : SwipeActivity(), FeedbackView {
    private val app = ImerandoApp.instance

    /**
     * Only the OK button of this dialog leaves the screen; the error dialogs below just dismiss
     * and keep the user's input.
     */
    private fun showThankYouAndFinish() {
        AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setMessage(R.string.feedback_thank_you)
                .setTitle(R.string.feedback_title_alert)
                .setPositiveButton(R.string.ok_caps, { _, _ -> navigateToSuggestions(this) })
                .show()
    }

    private fun showMessage(messageId: Int) {
        AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setMessage(messageId)
                .setTitle(R.string.feedback_title_alert)
                .setPositiveButton(R.string.ok_caps, null)
                .show()
    }

    lateinit var interactor: FeedbackInteractorInput

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        setContentView(R.layout.activity_feedback)

        app.presenterFactory.bind(this)

        this.findViewById<Button>(R.id.submit_button).setOnClickListener {
            val editText = this.findViewById<EditText>(R.id.user_input_edit_text)
            val response = editText.text.toString()
            val ratingBar = this.findViewById<AppCompatRatingBar>(R.id.rating_bar)
            // The rating bar's float is truncated, so 3.5 stars becomes 3 and half a star becomes
            // 0, which is then sent as no rating.
            val feedback = Feedback(response, ratingBar.rating.toInt())
            interactor.submit(feedback)
        }

    }

    /**
     * Back does not return to the previous activity; it opens suggestions just as a successful
     * submit does.
     */
    override fun onBackPressed() {
        navigateToSuggestions(this)
    }

    override fun showSubmitProgress() {
        showProgress()
    }

    override fun showEmptyTextError() = showMessage(R.string.feedback_empty_text)

    override fun showTextTooShortError() = showMessage(R.string.feedback_text_too_short)

    override fun showThankYou() = showThankYouAndFinish()

    override fun showServerError() = showMessage(R.string.feedback_server_error)

    override fun hideSubmitProgress() = hideProgress()

    override fun showConnectionError() = showMessage(R.string.feedback_connection_error)

    private fun navigateToSuggestions(activity: Activity) {
        activity.startActivity(Intent(activity, SuggestionsActivity::class.java))
        activity.finish()
    }
}
