// Stand-in for VehicleEditText (wang.relish.vehicleedittext, not served here): only the members this app calls.
package wang.relish.vehicleedittext

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A text field for a licence plate: the system keyboard instead of the library's plate keyboard,
 * letters in capitals, at most 8 characters (new-energy plates have 8).
 */
class VehicleEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(8))
        setSingleLine(true)
    }
}
