package com.selrodor.cuelightshow

import android.content.Context
import java.io.File

/** The app's cache, one line per file, each ending in a newline. */
object IoUtils {
    fun clearCache(context: Context): String =
        cacheFiles(context).joinToString("") { "${if (it.delete()) "Deleted" else "Could not delete"} ${it.relativeTo(context.cacheDir)}\n" }

    fun showCache(context: Context): String = cacheFiles(context).joinToString("") { "${it.relativeTo(context.cacheDir)}\n" }

    private fun cacheFiles(context: Context): List<File> = context.cacheDir.walkBottomUp().filter { it.isFile }.toList()
}
