/*
 * Shows a fixed message in a DialogFragment. The message travels in the arguments Bundle, so it is
 * still there when the system recreates the fragment.
 */
package h6

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.lordafen.aepssdk.R

/** A progress dialog with a message; it cannot be cancelled, the screen dismisses it. */
class LoadingDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set on the fragment, which applies it to the Dialog it creates.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.aeps_dialog_loading, container, false)
        val message = checkNotNull(view.findViewById<TextView>(R.id.loadingMessage))
        message.text = requireArguments().getString(ARG_MESSAGE)
        return view
    }

    companion object {
        private const val ARG_MESSAGE = "message"

        /**
         * Use this, not the constructor: onCreateView calls requireArguments, which throws if no
         * arguments were set.
         */
        fun newInstance(message: String): LoadingDialog = LoadingDialog().apply {
            arguments = Bundle().apply { putString(ARG_MESSAGE, message) }
        }
    }
}
