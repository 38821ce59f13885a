package com.evnovio.gudariwallet.util

import android.content.Context
import android.content.Intent

object IntentUtils {
    /** Offers [text] to other apps through the system chooser (ACTION_SEND), titled [title]. */
    fun shareText(context: Context, text: String, title: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        context.startActivity(Intent.createChooser(send, title))
    }
}
