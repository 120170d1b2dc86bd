package app.restoration

// Restoration data waiting for the framework.
class RestorationState {
    var pendingData: ByteArray? = null
}
