/*
 * Checks ViewModelFactory in two ways: view models come only from createWithExtras, a new instance
 * per call, and getSignatures reads signatures from a PackageManager for installed packages only.
 */
package app.factory

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import androidx.lifecycle.E
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewModelFactoryTest {

    private val factory = ViewModelFactory()

    @Test
    fun viewModelsAreCreatedOnlyWithExtras() {
        // Two calls with the same class and extras give distinct instances.
        assertNotSame(factory.createWithExtras(E::class.java, Y.b_2()), factory.createWithExtras(E::class.java, Y.b_2()))
        assertThrows(UnsupportedOperationException::class.java) { factory.createViewModel(E::class.java) }
        assertFalse(factory.isReady(null))
    }

    @Test
    fun signaturesAreReadForAnInstalledPackageOnly() {
        val manager = RuntimeEnvironment.getApplication().packageManager
        val signatures = arrayOf(Signature("0a0b"))
        // Robolectric's shadow PackageManager installs a package that carries the given
        // signatures.
        shadowOf(manager).installPackage(PackageInfo().apply { packageName = "app.signed"; this.signatures = signatures })
        assertArrayEquals(signatures, factory.getSignatures(manager, "app.signed"))
        // An unknown package name makes getSignatures throw NameNotFoundException rather than
        // return an empty array.
        assertThrows(PackageManager.NameNotFoundException::class.java) { factory.getSignatures(manager, "app.unknown") }
    }
}
