/*
 * Bottom sheet offering regular WhatsApp or WhatsApp Business, each selectable by its text or its
 * icon. The caller's listener travels through the fragment arguments Bundle, stored by getInstance
 * and read back in onViewCreated. Creating the fragment without getInstance leaves arguments null,
 * so onViewCreated fails with a NullPointerException.
 */
package br.com.tortavio.dialog

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.com.tortavio.R

import java.io.Serializable

class WhatsAppBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_whats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The key must match the one written in getInstance. A missing or wrongly typed entry
        // throws here.
        val optionClick = arguments!!["optionClick"] as OnWhatsOptionClick
        // The text and icon for the regular app report false, and the Business pair reports true.
        // Each click notifies the listener before dismissing.
        getView()!!.findViewById<TextView>(R.id.tv_whats).setOnClickListener {
            optionClick.onWhatsChoosed(false)
            dismiss()
        }
        getView()!!.findViewById<ImageView>(R.id.im_whats).setOnClickListener {
            optionClick.onWhatsChoosed(false)
            dismiss()
        }
        getView()!!.findViewById<TextView>(R.id.tv_whats_business).setOnClickListener {
            optionClick.onWhatsChoosed(true)
            dismiss()
        }
        getView()!!.findViewById<ImageView>(R.id.im_whats_business).setOnClickListener {
            optionClick.onWhatsChoosed(true)
            dismiss()
        }
    }

    /**
     * Extends Serializable so an implementation can be stored in the arguments Bundle through
     * putSerializable.
     */
    interface OnWhatsOptionClick : Serializable {
        fun onWhatsChoosed(business: Boolean)
    }

    companion object {
        fun getInstance(optionClick: OnWhatsOptionClick): WhatsAppBottomSheet {
            val args = Bundle()
            args.putSerializable("optionClick", optionClick)
            val fragment = WhatsAppBottomSheet()
            fragment.arguments = args
            return fragment
        }
    }

}
