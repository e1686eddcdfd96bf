package app.json

import com.google.gson.Gson

/**
 * The app's JSON conversion; serialize/deserialize are the same calls as toJson/fromJson under the
 * names other callers use.
 */
object DataSerializer {
    /**
     * One Gson instance serves every call; Gson instances are thread-safe, so callers may share
     * it.
     */
    private val gson = Gson()

    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T = gson.fromJson(json, type)

    @JvmStatic
    fun <T> deserialize(json: String?, type: Class<T>): T? = gson.fromJson(json, type)

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun serialize(value: Any?): String = gson.toJson(value)
}
