package com.evvilio.icar.utils

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File

/* Checks if external storage is available for read and write */
fun isExternalStorageWritable(): Boolean {
    return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
}

/* Checks if external storage is available to at least read */
fun isExternalStorageReadable(): Boolean {
    // Unlike the writable check, a read-only mount also passes.
    return Environment.getExternalStorageState() in
            setOf(Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY)
}

fun getFileDirFile(context: Context, fileName: String): File {
    return File(context.filesDir, fileName);
}

fun getCacheDirFile(context: Context, fileName: String): File {
    return File(context.cacheDir, fileName);
}


/**
 * Returns back a File where you can write your private data
 */
fun getPrivateDataStorageDir(context: Context, fileName: String, dir: String = "AppData"): File {
    // Always get the access to external directory storage here

    val fileDir = File(context.getExternalFilesDir(null), dir)

    // mkdirs returns false when the directory already exists too, so this error is logged on every
    // call after the first, and the returned File is still usable.
    if (!fileDir.mkdirs()) {
        Log.e("file", "Directory not created");
    } else {
        Log.e("file", fileDir.absolutePath);
    }

    return File(fileDir, fileName);
}
