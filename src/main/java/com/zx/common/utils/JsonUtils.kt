package com.zx.common.utils

import android.content.Context
import org.json.JSONObject

object JsonUtils {
    /**
     * Reads a JSON object from src/main/assets/fileName; a missing asset throws IOException.
     */
    fun loadJsonFromAsset(context: Context, fileName: String): JSONObject {
        // The whole asset is read as UTF-8 and the stream is closed, and malformed text makes the
        // constructor below throw JSONException.
        val text = context.assets.open(fileName).bufferedReader().use { it.readText() }
        return JSONObject(text)
    }
}
