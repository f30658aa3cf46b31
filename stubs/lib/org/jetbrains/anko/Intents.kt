// Stand-in for Anko's org.jetbrains.anko intent helpers (Anko is served by no registry):
// startActivity<T>(vararg pairs) on a Context, the pairs becoming the Intent's extras.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(createStartIntent(this, T::class.java, params))
}

/** Builds the Intent for [clazz] with [params] as extras; a context that is no Activity needs a new task. */
@PublishedApi
internal fun createStartIntent(context: Context, clazz: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, clazz)
    // This stub adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity; Anko does not.
    if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    params.forEach { (key, value) -> putExtraValue(intent, key, value) }
    return intent
}

private fun putExtraValue(intent: Intent, key: String, value: Any?) {
    // Unsupported values throw IllegalArgumentException here; Anko throws AnkoException.
    when (value) {
        null -> intent.putExtra(key, null as Serializable?)
        is Int -> intent.putExtra(key, value)
        is Long -> intent.putExtra(key, value)
        is Boolean -> intent.putExtra(key, value)
        is Double -> intent.putExtra(key, value)
        is Float -> intent.putExtra(key, value)
        is Short -> intent.putExtra(key, value)
        is Byte -> intent.putExtra(key, value)
        is Char -> intent.putExtra(key, value)
        is String -> intent.putExtra(key, value)
        is CharSequence -> intent.putExtra(key, value)
        is Bundle -> intent.putExtra(key, value)
        is Parcelable -> intent.putExtra(key, value)
        is IntArray -> intent.putExtra(key, value)
        is LongArray -> intent.putExtra(key, value)
        is BooleanArray -> intent.putExtra(key, value)
        is DoubleArray -> intent.putExtra(key, value)
        is FloatArray -> intent.putExtra(key, value)
        is ShortArray -> intent.putExtra(key, value)
        is ByteArray -> intent.putExtra(key, value)
        is CharArray -> intent.putExtra(key, value)
        is Array<*> -> putArrayExtra(intent, key, value)
        is Serializable -> intent.putExtra(key, value)
        else -> throw IllegalArgumentException("Intent extra $key has unsupported type ${value.javaClass.name}")
    }
}

@Suppress("UNCHECKED_CAST")
private fun putArrayExtra(intent: Intent, key: String, value: Array<*>) {
    // Other array element types go in as Serializable here; Anko throws for them.
    when {
        value.isArrayOf<String>() -> intent.putExtra(key, value as Array<String?>)
        value.isArrayOf<CharSequence>() -> intent.putExtra(key, value as Array<CharSequence?>)
        value.isArrayOf<Parcelable>() -> intent.putExtra(key, value as Array<Parcelable?>)
        else -> intent.putExtra(key, value as Serializable)
    }
}
