/*
 * Sets iconView's activated state; TaskRunner case 1 turns it on.
 */
package app.textfield

import android.view.View

class EndIconController(val iconView: View) {

    fun setIconActive(active: Boolean) {
        iconView.isActivated = active
    }
}
