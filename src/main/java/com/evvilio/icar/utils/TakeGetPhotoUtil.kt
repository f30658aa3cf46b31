/*
 * Opens the system gallery picker, camera and crop screens for an activity or a fragment, asking
 * for the storage or camera permission first on API 23 and above. When that permission is missing,
 * each picker either shows a dialog pointing to Settings or requests it through RxPermissions, and
 * it starts the intent only once the permission is granted. Rationale flags kept in SPCameraUtils
 * carry state between calls, so a later call can tell that the user chose not to be asked again.
 * The camera calls build the target file and its FileProvider URI before any permission check and
 * return them at once, so the caller must keep the PicResult to read the photo when the result
 * arrives.
 */
package com.evvilio.icar.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import com.evrivik.baselibrary.baselib.photo.SPCameraUtils
import com.evvilio.icar.BuildConfig
import com.evvilio.icar.base.BaseActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose.autoDisposable
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Opens the gallery picker, and the pick comes back under requestCode in the activity's
 * onActivityResult. Below API 23, or with the permission already held, the picker opens straight
 * away; otherwise it opens only after the user grants the permission in the request.
 */
fun choosePicFromGallery(activity: BaseActivity, requestCode: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        //判断是否有权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            val flag2 = SPCameraUtils.getInstance(activity).storageRationale
            // Asking again is skipped only when the user has refused before (flag2 true) and
            // Android no longer offers a rationale, which means "don't ask again" was chosen. A
            // request would then fail at once, so the dialog points to Settings instead.
            if (flag2 && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) { //请求权限被拒绝，弹出框提示用户手动打开设置界面打开权限
                val dialog = AlertDialog.Builder(activity)
                        .setMessage("请在设置中开启存储权限，以正常使用相册内容选择和保存功能")
                        .setPositiveButton("确定") { di, _ ->
                            di.dismiss()
                        }.setCancelable(false).create()
                dialog.show()
            } else { //请求权限
                // Saves the current rationale answer before asking so the next call can compare.
                // On the first call it is false; after one refusal it is true and gets saved; if
                // the user then ticks "don't ask again", the next call sees the flag true and the
                // rationale false and takes the dialog branch.
                SPCameraUtils.getInstance(activity).putStorageRationale(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE))

                val disposable = RxPermissions(activity).request(Manifest.permission.READ_EXTERNAL_STORAGE)
                // The subscription is bound to the activity's lifecycle scope, so the callback
                // does not run once that scope has ended.
                disposable.`as`(autoDisposable(activity.scopeProvider)).subscribe { granted ->
                    Log.e("granted", granted.toString())
                    // A refusal is only logged, so nothing is started and no result comes back.
                    if (granted) {
                        val albumIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        activity.startActivityForResult(albumIntent, requestCode)
                    }
                }
            }
        } else {
            //直接跳转到相册
            val albumIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            activity.startActivityForResult(albumIntent, requestCode)
        }
    } else {
        val albumIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        activity.startActivityForResult(albumIntent, requestCode)
    }
}

/**
 * Follows the same flow as choosePicFromGallery, but starts the intent through the fragment so the
 * pick reaches the fragment's onActivityResult. The activity still supplies the context, the
 * rationale store and the lifecycle scope, and the caller passes in the RxPermissions instance.
 */
fun choosePicFromGalleryInFragment(fragment: Fragment, requestCode: Int, activity: BaseActivity,
                                   mRxPermissions: RxPermissions) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        //判断是否有权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            val flag2 = SPCameraUtils.getInstance(activity).storageRationale
            if (flag2 && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) { //请求权限被拒绝，弹出框提示用户手动打开设置界面打开权限
                val dialog = AlertDialog.Builder(activity)
                        .setMessage("请在设置中开启存储权限，以正常使用相册内容选择和保存功能")
                        .setPositiveButton("确定") { di, _ ->
                            di.dismiss()
                        }.setCancelable(false).create()
                dialog.show()
            } else { //请求权限
                SPCameraUtils.getInstance(activity).putStorageRationale(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE))

                val disposable = mRxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                disposable.`as`(autoDisposable(activity.scopeProvider)).subscribe { granted ->
                    Log.e("granted", granted.toString())
                    if (granted) {
                        val albumIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        fragment.startActivityForResult(albumIntent, requestCode)
                    }
                }
            }
        } else {
            //直接跳转到相册
            val albumIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            fragment.startActivityForResult(albumIntent, requestCode)
        }
    } else {
        val albumIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        fragment.startActivityForResult(albumIntent, requestCode)
    }
}

/**
 * Handles the camera for an activity. The PicResult is created first and returned straight away,
 * even while the request is pending or after a refusal, and the subscription uses this same object
 * when the grant arrives. If its file or URI is null, the camera is never started.
 */
fun takePhotoRequestPermission(activity: BaseActivity, requestCode: Int, settingsCode: Int, mRxPermissions: RxPermissions): PicResult? {
    // 创建用于保存原相片的文件
    var result = createPicResult(activity)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        //判断是否有权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Works like the gallery check but reads the separate camera flag, so a storage
            // refusal does not change how camera requests are handled.
            val flag = SPCameraUtils.getInstance(activity).cameraRationale
            if (flag && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) { //请求权限被拒绝，弹出框提示用户手动打开设置界面打开权限
                val dialog = AlertDialog.Builder(activity)
                        .setMessage("请在设置中开启相机权限，以正常使用拍照功能")
                        .setPositiveButton("确定") { di, _ ->
                            di.dismiss()
                        }.setCancelable(false).create()
                dialog.show()
            } else { //请求权限
                SPCameraUtils.getInstance(activity).putCameraRationale(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The photo goes to the app's own folder, which needs no storage permission.
                    val disposable = mRxPermissions.request(Manifest.permission.CAMERA)
                    disposable.`as`(autoDisposable(activity.scopeProvider)).subscribe { granted ->
                        Log.e("granted", granted.toString())
                        if (granted) {
                            dispatchTakePictureIntent(requestCode, activity, result)
                        }
                    }
                } else {
                    dispatchTakePictureIntent(requestCode, activity, result)
                }
            }
        } else {
            //直接跳转到相机
            dispatchTakePictureIntent(requestCode, activity, result)
        }
    } else {
        dispatchTakePictureIntent(requestCode, activity, result)
    }
    return result
}

/**
 * Runs the camera flow for a fragment, so the photo result reaches the fragment. The check uses
 * PermissionChecker, which also reports a denial when the permission's app-op is turned off.
 */
fun takePhotoRequestPermissionInFragment(activity: BaseActivity, fragment: Fragment, requestCode: Int, settingsCode: Int, mRxPermissions: RxPermissions): PicResult? {
    // 创建用于保存原相片的文件
    var result = createPicResult(activity)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        //判断是否有权限
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            val flag = SPCameraUtils.getInstance(activity).cameraRationale
            if (flag && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) { //请求权限被拒绝，弹出框提示用户手动打开设置界面打开权限
                val dialog = AlertDialog.Builder(activity)
                        .setMessage("请在设置中开启相机权限，以正常使用拍照功能")
                        .setPositiveButton("确定") { di, _ ->
                            di.dismiss()
                        }.setCancelable(false).create()
                dialog.show()
            } else { //请求权限
                SPCameraUtils.getInstance(activity).putCameraRationale(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val disposable = mRxPermissions.request(Manifest.permission.CAMERA)
                    disposable.`as`(autoDisposable(activity.scopeProvider)).subscribe { granted ->
                        Log.e("granted", granted.toString())
                        if (granted) {
                            dispatchTakePictureIntentInFragment(requestCode, activity, fragment, result)
                        }
                    }
                } else {
                    dispatchTakePictureIntentInFragment(requestCode, activity, fragment, result)
                }
            }
        } else {
            //直接跳转到相机
            dispatchTakePictureIntentInFragment(requestCode, activity, fragment, result)
        }
    } else {
        dispatchTakePictureIntentInFragment(requestCode, activity, fragment, result)
    }
    return result
}

/**
 * Starts a crop screen on the given image with the settings from getResizeIntent and writes the
 * cropped JPEG into the app's Pictures/head folder. The returned URI is where that file will be,
 * to be read once the request with code returns. The file is named after the current time in
 * milliseconds, so crops made in different milliseconds do not overwrite each other.
 */
fun resizeImage(uri: Uri, code: Int, activity: Activity): Uri {
    val intent: Intent = getResizeIntent()

    intent.setDataAndType(uri, "image/*")

    val storeDir = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "head")
    if (!storeDir.exists())
        storeDir.mkdir()

    val fileName = System.currentTimeMillis().toString()
    val outUri = Uri.parse("file:///" + storeDir.path + "/" + fileName + ".jpg")

    intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri)

    activity.startActivityForResult(intent, code)

    return outUri
}

/**
 * Works like resizeImage, but the crop result goes to the fragment while the activity provides the
 * storage folder.
 */
fun resizeImageInFragment(uri: Uri, code: Int, activity: Activity, fragment: Fragment): Uri {
    val intent = getResizeIntent()

    intent.setDataAndType(uri, "image/*")

    val storeDir = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "head")
    if (!storeDir.exists())
        storeDir.mkdir()

    val fileName = System.currentTimeMillis().toString()
    val outUri = Uri.parse("file:///" + storeDir.path + "/" + fileName + ".jpg")

    intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri)

    fragment.startActivityForResult(intent, code)

    return outUri
}

/**
 * Builds the crop intent that both resize functions share: a 1:1 frame scaled to a 400 by 400 JPEG
 * that is written to the caller's EXTRA_OUTPUT rather than returned as a bitmap. The two grant
 * flags let the crop app read the input URI and write the output.
 */
private fun getResizeIntent(): Intent {
    val intent = Intent("com.android.camera.action.CROP")
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    // 是否裁剪
    intent.putExtra("crop", "true")
    // 设置是否返回数据
    intent.putExtra("return-data", false)
    // 设置是输出格式
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
    // 设置裁剪框比例
    intent.putExtra("aspectX", 1)
    intent.putExtra("aspectY", 1)
    // 设置输出图片尺寸
    intent.putExtra("outputX", 400)
    intent.putExtra("outputY", 400)
    return intent
}

/**
 * Starts the camera only when an app resolves ACTION_IMAGE_CAPTURE and the PicResult has both a
 * file and a URI. If any of these is missing, nothing happens and no result comes back. The camera
 * writes the full-size photo to the URI passed as EXTRA_OUTPUT, so the caller reads the photo from
 * the PicResult file.
 */
private fun dispatchTakePictureIntent(requestCode: Int, activity: Activity, picResult: PicResult?) {
    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    // 确保有相机应用处理
    takePictureIntent.resolveActivity(activity.packageManager)?.also {
        val photoFile: File? = picResult?.file
        // 如果文件创建完成，则启动相机
        photoFile?.also {
            val photoURI: Uri? = picResult?.uri
            photoURI?.also {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                takePictureIntent.putExtra("autofocus", true) // 自动对焦
                activity.startActivityForResult(takePictureIntent, requestCode)
            }
        }
    }
}

/**
 * Works like dispatchTakePictureIntent, but the result goes to the fragment and no autofocus extra
 * is added.
 */
fun dispatchTakePictureIntentInFragment(requestCode: Int, activity: Activity, fragment: Fragment, picResult: PicResult?) {
    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    // 确保有相机应用处理
    takePictureIntent.resolveActivity(activity.packageManager)?.also {
        val photoFile: File? = picResult?.file
        // 如果文件创建完成，则启动相机
        photoFile?.also {
            val photoURI: Uri? = picResult?.uri
            photoURI?.also {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                fragment.startActivityForResult(takePictureIntent, requestCode)
            }
        }
    }
}

/**
 * Pairs a file with its FileProvider content URI, creating a new file when none is given. An
 * IOException leaves both fields null, yet a PicResult is still returned, so callers must check
 * its fields. The authority from BuildConfig.FILE_PROVIDER has to match a provider declared in the
 * manifest whose paths cover this folder, or getUriForFile throws.
 */
fun createPicResult(activity: Activity, file: File? = null): PicResult? {
    // 创建用于保存原相片的文件
    var photoFile = file
    if (photoFile == null)
        photoFile = try {
            createImageFile(activity)
        } catch (ex: IOException) {
            null
            // Error occurred while creating the File
        }
    val photoURI = photoFile?.let {
        FileProvider.getUriForFile(activity, BuildConfig.FILE_PROVIDER, it)
    }
    return PicResult(photoFile, photoURI)
}

/** 创建图片文件 */
@Throws(IOException::class)
fun createImageFile(activity: Activity): File {
    // Create an image file name
    val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())
    // The app-specific Pictures folder under external storage needs no storage permission, which
    // is why only the camera permission is requested.
    val storageDir: File? = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    if(storageDir!=null&&!storageDir.exists())
        storageDir.mkdir()
    // createTempFile inserts random digits between the prefix and the suffix, so two photos taken
    // in the same second still get separate files.
    return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
}
