package de.fenvonia.flinkster.identity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.fenvonia.flinkster.StartupActivity
import de.dallavex.identityvideo.sdk.IdentificationResult
import de.dallavex.identityvideo.sdk.IdentityVideoSDK

class IdentityDeeplinkActivity : AppCompatActivity() {

    private var identificationRequestCode = 0
    private val statusPrefix = "/status/"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        IdentityVideoSDK.initialize(this)
        IdentityVideoSDK.setMode(IdentityVideoSDK.Mode.PRODUCTION)

        // The transaction id is the encoded path without a leading "/status/", or else without its
        // first character. For example, "/status/abc" and "/abc" both give "abc". With no data or
        // an empty path, the activity just finishes.
        intent.data?.let { uri ->
            uri.encodedPath?.takeIf { it.isNotEmpty() }?.also { path ->
                val transactionId = if (path.startsWith(statusPrefix)) path.substring(statusPrefix.length) else path.substring(1)
                // identificationRequestCode is the request code that onActivityResult compares
                // against.
                IdentityVideoSDK.getInstance().startIdentification(this, identificationRequestCode, transactionId)
            }
        } ?: finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode != identificationRequestCode) {
            finish()
        }
        val result = data?.getParcelableExtra<IdentificationResult>("result")

        // Only a successful result opens StartupActivity, and the activity finishes either way.
        if (result != null && result.isSuccessful) {
            val startupIntent = Intent(this, StartupActivity::class.java)
            startActivity(startupIntent)
        }
        finish()
    }
}
