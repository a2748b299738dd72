package com.torritix.customer.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.torritix.customer.R
import java.io.File
import java.io.FileNotFoundException

/**
 * Picking a picture from the camera or the gallery. The result comes back to the caller's
 * onActivityResult with REQUEST_CAMERA (the picture is then in getFile) or REQUEST_GALLERY (its
 * Uri in the data; getImagePathFromGallery turns it into a file).
 */
object ImageUtils {
    const val REQUEST_CAMERA = 1
    const val REQUEST_GALLERY = 2

    private const val CAMERA_FILE_NAME = "camera_image.jpg"

    fun displayImagePicker(fragment: Fragment) {
        val context = fragment.context ?: return
        showChooser(context) { intent, requestCode -> fragment.startActivityForResult(intent, requestCode) }
    }

    fun displayImagePicker(activity: Activity) {
        showChooser(activity) { intent, requestCode -> activity.startActivityForResult(intent, requestCode) }
    }

    /**
     * The file the camera writes the picture to.
     */
    fun getFile(context: Context): File {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        dir.mkdirs()
        return File(dir, CAMERA_FILE_NAME)
    }

    /**
     * A copy, in the app's cache, of the picture picked in the gallery; null when its Uri can't be
     * read.
     */
    fun getImagePathFromGallery(context: Context, uri: Uri): File? {
        val file = File(context.cacheDir, "gallery_image_${System.currentTimeMillis()}.jpg")
        val input = try {
            context.contentResolver.openInputStream(uri)
        } catch (e: FileNotFoundException) {
            null
        } ?: return null
        input.use { file.outputStream().use { output -> it.copyTo(output) } }
        return file
    }

    private fun showChooser(context: Context, start: (Intent, Int) -> Unit) {
        val items = arrayOf(context.getString(R.string.util_camera), context.getString(R.string.util_gallery))
        AlertDialog.Builder(context)
            .setTitle(R.string.util_choose_image)
            .setItems(items) { _, which ->
                if (which == 0) start(cameraIntent(context), REQUEST_CAMERA)
                else start(galleryIntent(), REQUEST_GALLERY)
            }
            .show()
    }

    /**
     * The camera gets the file through the app's FileProvider ("<package>.fileprovider").
     */
    private fun cameraIntent(context: Context): Intent {
        val file = getFile(context)
        if (file.exists()) file.delete()
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    private fun galleryIntent(): Intent =
        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*")
}
