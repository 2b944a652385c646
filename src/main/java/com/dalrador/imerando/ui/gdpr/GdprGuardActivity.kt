package com.dalrador.imerando.ui.gdpr

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.dalrador.imerando.ImerandoApp

// Opens the GDPR screen on every resume until consent has been given
@SuppressLint("Registered")
open class GdprGuardActivity : AppCompatActivity() {
    /**
     * Read on every resume through isGdprAccepted().
     */
    private val sessionHelper = ImerandoApp.instance.profileStore

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so leaving the GDPR screen without accepting brings it back.
        if (!sessionHelper.isGdprAccepted()) {
            startActivity(Intent(this, GdprActivity::class.java))
        }
    }
}
