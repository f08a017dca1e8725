// Stand-in for VehicleEditText (wang.relish.vehicleedittext, not served here): only the members this app calls.
package wang.relish.vehicleedittext

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A text field for a licence plate: the system keyboard instead of the library's plate keyboard,
 * letters turned into capitals.
 */
class VehicleEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        // keeps the layout's filters (android:maxLength) and adds capitals
        filters = filters + InputFilter.AllCaps()
    }
}
