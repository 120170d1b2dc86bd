/*
 * Acts as a lifecycle state callback that also builds view-model objects: the class-only entry
 * always throws, while createWithExtras returns a new E without reading its arguments. A shared
 * instance can be published through the volatile companion field, and getSignatures reads a
 * package's signing signatures through PackageManager.
 */
package app.factory

import android.content.pm.PackageManager
import android.content.pm.Signature
import androidx.lifecycle.E
import callback.StateCallback
import callback.StateSource

open class ViewModelFactory() : StateCallback {

    constructor(source: Any?) : this()

    companion object {
        // Volatile makes a write from one thread visible to readers on other threads.
        @JvmField
        @Volatile
        var instance: ViewModelFactory? = null
    }

    // Only the extras-based overload is supported
    fun createViewModel(modelClass: Class<*>): E {
        // Every call throws, so callers must go through createWithExtras instead.
        throw UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.")
    }

    fun createWithExtras(modelClass: Class<*>, extras: Y.b_2): E {
        return E()
    }

    override fun onStateChanged(source: StateSource?, state: Boolean) {}

    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(manager: PackageManager, packageName: String?): Array<Signature>? {
        // getPackageInfo throws NameNotFoundException when no package with that name is installed,
        // and the caller must handle it.
        return manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }

    fun isBlank(sequence: CharSequence?): Boolean {
        return false
    }

    override fun isReady(source: StateSource?): Boolean {
        return false
    }

}
