/*
 * Hands a file descriptor to another process over a filesystem-namespace local socket at path. It
 * retries with growing delays until one connection succeeds.
 */
package app.vpn.tasks

import android.net.LocalSocket
import android.net.LocalSocketAddress

import java.io.FileDescriptor

class FileDescriptorSender(
    private val path: String,
    private val descriptor: FileDescriptor
) {
    suspend fun send() {
        for (attempt in 0..6) {
            try {
                // The delay doubles on each attempt: 50, 100, 200 and so on up to 3200 ms over
                // seven attempts, about 6.35 s in all. If every attempt fails, send returns
                // without error.
                Thread.sleep(50L shl attempt)
                LocalSocket().use { socket ->
                    socket.connect(LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM))
                    socket.setFileDescriptorsForSend(arrayOf(descriptor))
                    // The descriptor travels as ancillary data attached to this one-byte write.
                    socket.outputStream.write(42)
                }
                return
            } catch (e: Exception) {
                // retried with a longer delay
            }
        }
    }
}
