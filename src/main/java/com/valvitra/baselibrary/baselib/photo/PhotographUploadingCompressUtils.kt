/*
 * Opens the photo picker, or opens the camera after handling the camera runtime permission.
 * takePhotoRequestPermission first creates a timestamped file in the app's external pictures
 * folder and records its path. It then does one of three things: asks for camera and storage
 * permission, shows a dialog that leads to app settings, or starts the camera with that file as
 * its output through a FileProvider URI. The path is returned at once, even though the camera may
 * only start later from the permission callback. Results reach the activity's onActivityResult
 * under the request codes the caller passes in.
 */
package com.valvitra.baselibrary.baselib.photo

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.evrivik.baselibrary.baselib.photo.SPCameraUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * @describe 6.0权限处理调拍照
 */
class PhotographUploadingCompressUtils {
    /**
     * Built on first need and then reused, so later calls show the same dialog bound to the first
     * activity given.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * 拍照
     */
    private var mCurrentPhotoPath: String? = null

    /**
     * 打开相册
     */
    fun openPhotoAlbum(activity: Activity,photoAlbumRequestCode:Int) {
        // The picked image's content URI comes back to the activity's onActivityResult under
        // photoAlbumRequestCode.
        activity.startActivityForResult(
            Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            ), photoAlbumRequestCode
        )
    }

    /**
     * 处理拍照权限问题
     */
    fun takePhotoRequestPermission(
        activity: Activity,
        requestCode: Int,
        settingsCode: Int,
        mRxPermissions: RxPermissions?,
        packageManager: PackageManager,
        packageName: String
    ): String? {
        // Made before any permission request, so the path returned is the file the camera writes,
        // or null if it cannot be made.
        mCurrentPhotoPath = null
        // Stays null if file creation throws, and dispatchTakePictureIntent then launches nothing.
        var photoFile: File? = null
        try {
            photoFile = createImageFile(activity)
        } catch (ex: IOException) {
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // cameraRationale is the state from the previous request; true then and false now
            // means the user blocked further prompts, so only system settings can grant the
            // camera.
            if (SPCameraUtils.getInstance(activity)
                    .getCameraRationale() &&
                !ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.CAMERA
                )
            ) {
                showCameraPermissionDialog(settingsCode, packageName, activity)
            } else {
                SPCameraUtils.getInstance(activity).putCameraRationale(
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.CAMERA
                    )
                )
                // Before Android 6.0, permissions are granted at install, so the camera can be
                // started straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // RxPermissions emits true only when both permissions are granted; with a null
                    // mRxPermissions, no request is made and the camera is not started.
                    mRxPermissions?.request(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )?.subscribe(object : Consumer<Boolean> {
                        @Throws(Exception::class)
                        override fun accept(granted: Boolean) {
                            Log.e("granted", granted.toString())
                            // On denial nothing is launched and the file stays empty.
                            if (granted) {
                                dispatchTakePictureIntent(
                                    requestCode,
                                    packageName,
                                    packageManager,
                                    activity,
                                    photoFile
                                )
                            }
                        }
                    })
                } else {
                    dispatchTakePictureIntent(requestCode, packageName, packageManager, activity, photoFile)
                }
            }
        } else {
            dispatchTakePictureIntent(requestCode, packageName, packageManager, activity, photoFile)
        }
        // Set synchronously by createImageFile above, so this is the file path even when the
        // camera starts later or not at all.
        return mCurrentPhotoPath
    }

    /**
     * Offers a shortcut to this app's details page in system settings, where the blocked camera
     * permission can be turned on by hand.
     */
    private fun showCameraPermissionDialog(settingsCode: Int, packageName: String?, activity: Activity) {
        if (null == alertDialog)
            alertDialog = AlertDialog.Builder(activity)
                .setTitle("获取相机和存储权限")
                .setMessage("为了调用相机功能，请到设置中开启")
                .setPositiveButton("去开启") { dialog, which ->
                    val uri =
                        Uri.parse("package:$packageName")
                    val intent =
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            uri
                        )
                    // Started for a result, so the caller can check the permission again when
                    // settingsCode comes back.
                    activity.startActivityForResult(intent, settingsCode)
                }
                .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        alertDialog?.dismiss()
                    }
                })
                .create()
        alertDialog?.show()
    }

    /**
     * Does nothing unless some app can handle the capture intent and the target file exists.
     */
    private fun dispatchTakePictureIntent(
        requestCode: Int,
        packageName: String?,
        packageManager: PackageManager,
        activity: Activity,
        photoFile: File?
    ) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority packageName + ".fileprovider" must match a FileProvider declared
                // in the manifest, or getUriForFile throws IllegalArgumentException; the content
                // URI lets the camera app write into this app's private folder.
                val photoURI = FileProvider.getUriForFile(
                    activity, packageName + ".fileprovider", photoFile
                )
                if (null != photoURI) {
                    // With EXTRA_OUTPUT set, the camera writes the full image into photoFile, so
                    // the caller reads the image from the returned path rather than from the
                    // result intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    takePictureIntent.putExtra("autofocus", true)
                    activity.startActivityForResult(takePictureIntent, requestCode)
                }
            }
        }
    }

    //拍照
    @Throws(IOException::class)
    private fun createImageFile(activity: Activity): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        // May be null when external storage is unavailable; createTempFile then falls back to the
        // default temporary directory.
        val storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (storageDir != null) {
            if (!storageDir.exists()) storageDir.mkdir()
        }
        // createTempFile puts a random number between the prefix and ".jpg", so two photos taken
        // within the same second still get distinct names.
        val image = File.createTempFile(
            imageFileName, ".jpg",
            storageDir
        )
        // This is the side effect that takePhotoRequestPermission returns to its caller.
        mCurrentPhotoPath = image.absolutePath
        return image
    }
}
