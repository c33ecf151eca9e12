// A small stand-in written for this project from its callers (MainActivity, UpdateApp): the 0.9
// Builder API they use, built on androidx.appcompat's AlertDialog, since the served library needs
// the Android support library, which is not served.
package com.afollestad.materialdialogs

import android.content.Context
import android.content.DialogInterface
import android.widget.ProgressBar
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

enum class DialogAction { POSITIVE, NEGATIVE }

class MaterialDialog private constructor(context: Context) : AlertDialog(context) {

    fun interface SingleButtonCallback {
        fun onClick(dialog: MaterialDialog, which: DialogAction)
    }

    class Builder(private val context: Context) {
        private val dialog = MaterialDialog(context)
        private var onPositive: SingleButtonCallback? = null
        private var onNegative: SingleButtonCallback? = null

        fun content(content: CharSequence) = apply { dialog.setMessage(content) }

        fun content(@StringRes content: Int): Builder = content(context.getText(content))

        /** Shows a spinning progress bar under the content; max is kept for the API's sake. */
        fun progress(indeterminate: Boolean, max: Int) = apply {
            dialog.setView(ProgressBar(context).apply { isIndeterminate = indeterminate; this.max = max })
        }

        fun positiveText(text: CharSequence) = apply {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, text) { _, _ -> onPositive?.onClick(dialog, DialogAction.POSITIVE) }
        }

        fun negativeText(text: CharSequence) = apply {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text) { _, _ -> onNegative?.onClick(dialog, DialogAction.NEGATIVE) }
        }

        fun onPositive(callback: SingleButtonCallback) = apply { onPositive = callback }

        fun onNegative(callback: SingleButtonCallback) = apply { onNegative = callback }

        fun cancelable(cancelable: Boolean) = apply { dialog.setCancelable(cancelable) }

        fun dismissListener(listener: DialogInterface.OnDismissListener) = apply { dialog.setOnDismissListener(listener) }

        fun build() = dialog

        fun show() = dialog.also { it.show() }
    }
}
