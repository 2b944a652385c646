/*
 * Consent screen listing the kinds of data involved, with a terms link, an agree checkbox, a done
 * button and a delete-account button. Every control only forwards its event to interactor, which
 * answers through the GdprView methods to toggle the done button, reveal the delete button, open a
 * link, go to login or close. interactor is lateinit and is first read at the end of onCreate, so
 * it must be set by then or the access throws.
 */
package com.dalrador.imerando.ui.gdpr

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatCheckBox
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.dalrador.imerando.ImerandoApp
import com.dalrador.imerando.R
import com.dalrador.imerando.ui.login.LoginActivity

class GdprActivity : AppCompatActivity(), GdprView {
    private val injector = ImerandoApp.instance.presenterFactory

    lateinit var interactor: GdprInteractorInput

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.activity_gdpr)
        supportActionBar?.setTitle(getString(R.string.gdpr_screen_title))

        injector.bind(this)

        val listView = findViewById<ListView>(R.id.gdpr_items_list)
        listView.adapter = GdprItemsAdapter(this, buildItems())

        val inflater = LayoutInflater.from(this)
        val footerView = inflater.inflate(R.layout.gdpr_list_footer, null, false)
        listView.addFooterView(footerView)

        findViewById<TextView>(R.id.terms_and_conditions_text_view).setOnClickListener({ interactor.onTermsClicked() })
        findViewById<AppCompatCheckBox>(R.id.agree_checkbox).setOnCheckedChangeListener({ _, checked -> interactor.onAgreeChanged(checked)})
        findViewById<Button>(R.id.done_button).setOnClickListener({ interactor.onDoneClicked() })
        findViewById<Button>(R.id.delete_account_button).setOnClickListener({ interactor.onDeleteAccountClicked() })

        // Runs after all listeners are set; the delete button is only ever made visible here,
        // never hidden again.
        interactor.checkDeleteAccountVisibility()
    }

    override fun disableDoneButton() {
        val doneButton = findViewById<Button>(R.id.done_button)
        doneButton.isEnabled = false
    }

    override fun enableDoneButton() {
        val doneButton = findViewById<Button>(R.id.done_button)
        doneButton.isEnabled = true
    }

    override fun showDeleteButton() {
        val button = findViewById<Button>(R.id.delete_account_button)
        button.visibility = View.VISIBLE
    }

    override fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun openLogin() {
        val loginIntent = Intent(this, LoginActivity::class.java)
        // Clearing the task means back from login cannot return to this screen or to any screen
        // opened before it.
        loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(loginIntent)
        finish()
    }

    override fun closeScreen() {
        finish()
    }

    /**
     * Two fixed entries, location and personal info, each title paired with its description.
     */
    private fun buildItems() : List<GdprItem> {
        val list = mutableListOf<GdprItem>()
        list.add(GdprItem(getString(R.string.gdpr_location_title), getString(R.string.gdpr_location_description)))
        list.add(GdprItem(getString(R.string.gdpr_personal_info_title), getString(R.string.gdpr_personal_info_description)))

        return list
    }
}
