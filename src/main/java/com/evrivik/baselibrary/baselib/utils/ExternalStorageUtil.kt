/*
 * Helpers that check external storage state and build File objects in the app's internal files and
 * cache directories, or in a subdirectory of its external files directory.
 * getPrivateDataStorageDir creates that subdirectory before returning the file inside it, but does
 * not create the file itself.
 */
package com.evrivik.baselibrary.baselib.utils

import android.content.Context
import android.os.Environment
import android.util.Log

import java.io.File

// 检查是否可以写入
fun isExternalStorageWritable(): Boolean {
    return Environment.getExternalStorageState() ==
            Environment.MEDIA_MOUNTED
}

// 检查是否可以读取
fun isExternalStorageReadable(): Boolean {
    return Environment.getExternalStorageState() in
            setOf(Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY)
}

fun getFileDirFile(context: Context, fileName: String): File {
    return File(context.filesDir, fileName)
}

fun getCacheDirFile(context: Context, fileName: String): File {
    return File(context.cacheDir, fileName)
}

// 获取外部文件
fun getPrivateDataStorageDir(
    context: Context,
    fileName: String,
    dir: String = LibConsts.APPDATADIR
): File {
    // Get the given directory inside the app's private external files directory.
    val file = File(context.getExternalFilesDir(null), dir)


    //创建路径
    file.mkdirs().let {
        // mkdirs also returns false when the directory already exists, so this error log does not
        // by itself mean a failure.
        if (!it) Log.e("file", "Directory not created") else Log.e("file", file.absolutePath)
    }
    return File(file, fileName)
}
