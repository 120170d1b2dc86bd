package app.textfield

import android.widget.AutoCompleteTextView
import android.widget.Checkable

// The dropdown icon of [autoCompleteView], checked while its popup shows.
class DropdownIconController(val autoCompleteView: AutoCompleteTextView, val icon: Checkable) {

    var popupShown = false

    fun setIconChecked(checked: Boolean) {
        icon.isChecked = checked
    }
}
