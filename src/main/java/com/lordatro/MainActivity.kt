/*
 * Hosts the Compose UI and supplies the platform actions it cannot perform itself: exiting,
 * opening web pages, saving a CSV and mailing it. onCreate passes these to PickoApp as function
 * references, so all file and intent work stays in this class. Saving uses MediaStore on Android
 * 10 and later, or a direct write plus a media scan before that. The result comes back as a
 * Boolean, with a toast on failure. Mailing writes a cache copy and hands it to a mail app through
 * a FileProvider uri.
 */
package com.lordatro

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import java.io.File

class MainActivity : ComponentActivity() {

    /**
     * Registered as a field because result launchers must be registered before the activity
     * reaches STARTED; the result is ignored, so a refusal only shows up later as a failed save.
     */
    private val storagePermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { } // nothing to do here

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent, so it runs before any of the UI is composed.
        Pick.init(this)
        // pre-29 devices write the csv straight to public Downloads, which needs the storage permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            storagePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        enableEdgeToEdge()
        // keep the screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContent {
            // The exit callback is finishAndRemoveTask, which makes isFinishing true, so onDestroy
            // then ends the process.
            PickoApp(::finishAndRemoveTask, ::donate, ::apps, ::saveCsv, ::sendMail)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false on a configuration change such as rotation, so the process survives
        // those and is killed only on a real finish.
        if (isFinishing) android.os.Process.killProcess(android.os.Process.myPid())
    }

    /**
     * Writes the csv under public Downloads. Returns whether the file got written; a failure is shown as a toast.
     */
    fun saveCsv(name: String, csv: String): Boolean = runCatching {
        // runCatching also catches the !! failures inside saveWithMediaStore, so a null insert or
        // stream becomes false plus the toast rather than a crash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) saveWithMediaStore(name, csv) else saveInDownloads(name, csv)
    }.onFailure { Toast.makeText(this, "Échec de l'enregistrement du CSV", Toast.LENGTH_LONG).show() }.isSuccess

    /** Scoped storage (Android 10+). No permission needed for our own files. */
    fun saveWithMediaStore(name: String, csv: String) {
        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, name)
            put(MediaStore.Downloads.MIME_TYPE, "text/csv")
            put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }
        // insert returns null when the row cannot be created, and the !! turns that into an
        // exception for saveCsv.
        val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)!!
        // toByteArray encodes as UTF-8, the same encoding writeText uses in the pre-29 path.
        contentResolver.openOutputStream(uri)!!.use { it.write(csv.toByteArray()) }
    }

    @Suppress("DEPRECATION")
    fun saveInDownloads(name: String, csv: String) {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // The mkdirs result is ignored; if the folder is still absent, writeText throws and
        // saveCsv reports the failure.
        dir.mkdirs()
        val file = File(dir, name)
        file.writeText(csv)
        // pre-29: make it visible to other apps
        MediaScannerConnection.scanFile(this, arrayOf(file.path), arrayOf("text/csv"), null)
    }

    /**
     * Shares the csv as a mail attachment through a FileProvider uri.
     */
    fun sendMail(name: String, csv: String, to: String) {
        runCatching {
            val dir = File(cacheDir, "csv").also { it.mkdirs() }
            // Sending again with the same name overwrites the earlier cache copy.
            val file = File(dir, name).also { it.writeText(csv) }
            // getUriForFile throws IllegalArgumentException unless this authority and the cache
            // csv folder are declared for the FileProvider; that case ends in the onFailure toast.
            val uri = FileProvider.getUriForFile(this, "$packageName.files", file)
            val send = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
                putExtra(Intent.EXTRA_SUBJECT, name)
                putExtra(Intent.EXTRA_TEXT, "pick\u03A9time: $name")
                putExtra(Intent.EXTRA_STREAM, uri)
                // Setting clipData lets the read grant below cover the attachment uri, which
                // EXTRA_STREAM alone does not get on newer Android versions.
                clipData = ClipData.newRawUri("", uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The selector limits resolution to apps that handle mailto, while the ACTION_SEND
                // intent still carries the recipient, subject and attachment.
                selector = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            }
            // With no matching app this throws ActivityNotFoundException, which gets its own toast
            // message below.
            startActivity(send)
        }.onFailure { error ->
            Toast.makeText(
                this,
                if (error is ActivityNotFoundException) "No mail app available"
                else "Mail failed: ${error.message}",
                Toast.LENGTH_LONG,
            ).show()
        }
    }

    fun apps() {
        startActivity(Intent(Intent.ACTION_VIEW, "https://apps.maker.example".toUri()))
    }

    fun donate() {
        // Opens the donation page in a browser through a plain ACTION_VIEW intent.
        Intent(Intent.ACTION_VIEW, "https://www.paypal.com/donate/?business=YOUR_PAYPAL_BUSINESS_ID&no_recurring=1&item_name=Thanks+in+advance+for+your+support+%21&currency_code=EUR".toUri()).also {
            startActivity(it)
        }
    }
}
