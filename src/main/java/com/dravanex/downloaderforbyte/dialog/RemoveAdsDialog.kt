/*
 * Shows a dialog with no title and a transparent window background, offering a close icon and two
 * ways to remove ads. Every click dismisses the dialog first. The two remove buttons then call the
 * matching method on the RemoveEvent the caller passed in. The view fields are filled in
 * initViews, which onCreate calls after setContentView, so they are only usable once the dialog
 * has been created.
 */
package com.dravanex.downloaderforbyte.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import com.dravanex.downloaderforbyte.R

class RemoveAdsDialog(context: Context, val removeEvent: RemoveEvent) : Dialog(context) {

    lateinit var closeImageView: ImageView
    lateinit var removeCompletelyButton: Button
    lateinit var removeTenButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches are ignored, so the dialog closes only through one of
        // the three click handlers.
        setCancelable(false)
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_remove_ads)
        // The transparent window lets the layout's own background shape show without the default
        // dialog frame around it.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initViews()
    }

    fun initViews() {
        closeImageView = findViewById(R.id.close)
        removeCompletelyButton = findViewById(R.id.remove_completely)
        removeTenButton = findViewById(R.id.remove_10)
        closeImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        removeCompletelyButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                removeEvent.removeCompletely()
            }
        })
        removeTenButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                removeEvent.removeTemporary()
            }
        })
    }


    /**
     * This is supplied by the caller and invoked after dismiss, so the caller can open other UI
     * without this dialog still showing.
     */
    interface RemoveEvent {
        fun removeCompletely()
        fun removeTemporary()
    }
}
