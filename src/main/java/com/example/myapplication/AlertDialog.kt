/*
 * Wraps an inflated confirm layout in a styled Dialog with chained setters; builder must run
 * first, because every other method reads the lateinit views and dialog that it creates.
 */
package com.example.myapplication

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

/**
 * A message with a positive and a negative button. Each button runs its listener, then closes the
 * dialog.
 */
class AlertDialog(private val context: Context) {
    private lateinit var dialog: Dialog
    private lateinit var txtMsg: TextView
    private lateinit var btnPos: Button
    private lateinit var btnNeg: Button

    fun builder(): AlertDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null)
        txtMsg = view.findViewById(R.id.txt_msg)
        btnPos = view.findViewById(R.id.btn_pos)
        btnNeg = view.findViewById(R.id.btn_neg)
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog.setContentView(view)
        return this
    }

    fun setMsg(msg: String): AlertDialog {
        txtMsg.text = msg
        return this
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener) = setButton(btnPos, text, listener)

    fun setNegativeButton(text: String, listener: View.OnClickListener) = setButton(btnNeg, text, listener)

    /**
     * Setting a button again replaces its label and listener; the dialog closes only after the
     * listener returns, so a listener that throws leaves it showing.
     */
    private fun setButton(button: Button, text: String, listener: View.OnClickListener): AlertDialog {
        button.text = text
        button.setOnClickListener {
            listener.onClick(it)
            dialog.dismiss()
        }
        return this
    }

    /**
     * The setters all return this, so a usual chain is builder(), setMsg, both buttons, then
     * show().
     */
    fun show() {
        dialog.show()
    }
}
