// cancelConsumed is published but internal in kotlinx.coroutines
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.graphics.Canvas
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.microsoft.aad.adal.Logger
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed
import rx.plugins.RxJavaPlugins

/**
 * Utility object for common helper functions.
 */
object CommonUtils {
    /**
     * Returns the sum of the scaled difference and an offset value.
     *
     * This method scales the difference between [value] and [min] by [scale],
     * then adds [offset] to compute the final result.
     *
     * @param value The original value.
     * @param min The starting value to subtract.
     * @param scale The scaling factor.
     * @param offset The offset to add after scaling.
     * @return The computed sum as a Float.
     */
    @JvmStatic
    fun scaleAndOffset(value: Float, min: Float, scale: Float, offset: Float): Float {
        // Linear remap: value 5, min 2, scale 3, offset 1 gives (5 - 2) * 3 + 1 = 10. A value
        // equal to min always maps to offset.
        return (value - min) * scale + offset
    }

    /**
     * Adds the length of a string to an integer total.
     *
     * A null [value] counts as the text "null".
     *
     * @param value The string whose length is added.
     * @param total The starting total.
     * @return The resulting sum as an Int.
     */
    @JvmStatic
    fun addLength(value: String?, total: Int): Int {
        // A null value adds 4, so addLength(null, 10) returns 14. Int addition wraps on overflow
        // rather than throwing.
        return value.toString().length + total
    }

    /**
     * Applies [action] to the character of [sequence] at [index] and returns its result.
     *
     * @param sequence The character sequence to read from.
     * @param index The index of the character.
     * @param action The function applied to the character.
     * @return The result of [action].
     */
    @JvmStatic
    fun applyToCharAt(sequence: CharSequence, index: Int, action: (Char) -> Any?): Any? {
        // The index must be in 0 until sequence.length, or the lookup throws before action runs.
        return action.invoke(sequence[index])
    }

    /**
     * Joins a string and an integer into a single string.
     *
     * This method concatenates [value] followed by [number].
     *
     * @param estimatedCapacity The initial capacity of the StringBuilder.
     * @param value The first value to be included.
     * @param number The integer to be appended.
     * @return The resulting string.
     */
    @JvmStatic
    fun joinWithCapacity(estimatedCapacity: Int, value: String?, number: Int): String {
        // The capacity only sizes the first buffer and never truncates the result. A negative
        // capacity throws. A null value appears as "null", so joinWithCapacity(0, null, 7) gives
        // "null7".
        val result = StringBuilder(estimatedCapacity)
        return result.append(value).append(number).toString()
    }

    /**
     * Joins three strings into a single string.
     *
     * @param estimatedCapacity The initial capacity of the StringBuilder.
     * @return The resulting string.
     */
    @JvmStatic
    fun joinThreeWithCapacity(estimatedCapacity: Int, first: String?, second: String?, third: String?): String {
        // Arguments go in order, and each null one becomes "null". The capacity is only a sizing
        // hint.
        val result = StringBuilder(estimatedCapacity)
        return result.append(first).append(second).append(third)
            .toString()
    }

    /**
     * Appends a text obtained from [view] to [sb] and returns the resulting string.
     *
     * @param view The RecyclerView supplying the text.
     * @param sb The StringBuilder to be modified.
     * @return The resulting string.
     */
    @JvmStatic
    fun appendViewInfo(view: RecyclerView, sb: StringBuilder): String{
        // The caller's builder is changed in place, and the returned string includes whatever it
        // held before.
        sb.append(view).append(", adapter:").append(view.adapter).append(", layout:").append(view.layoutManager).append(", context:").append(view.context)
        return sb.toString()
    }

    /**
     * Concatenates a string and a long integer.
     *
     * This method returns a string formed by concatenating [value] and [other].
     *
     * @param value The initial string.
     * @param other The long integer to be concatenated.
     * @return The concatenated string.
     */
    @JvmStatic
    fun concatLong(value: String?, other: Long): String {
        // Kotlin's String?.plus turns a null receiver into "null", so concatLong(null, 5L) gives
        // "null5". The result is never null.
        return value + other
    }

    /**
     * Concatenates a string, a fragment and another string.
     *
     * @param value The initial string.
     * @param newFrag The fragment to be concatenated.
     * @param other The string appended last.
     * @return The concatenated string.
     */
    @JvmStatic
    fun concatFragment(value: String?, newFrag: Fragment?, other: String?): String {
        // The fragment goes in through its toString(), and a null fragment becomes "null".
        return value + newFrag + other
    }

    /**
     * Concatenates a string and an object.
     *
     * @param value The initial string.
     * @param other The object to be concatenated.
     * @return The concatenated string.
     */
    @JvmStatic
    fun concatObject(value: String?, other: Any?): String {
        return value + other
    }

    /**
     * Concatenates two strings.
     *
     * @param first The first string.
     * @param second The second string.
     * @return The concatenated string.
     */
    @JvmStatic
    fun concatStrings(first: String?, second: String?): String {
        // Both null gives "nullnull", never a null result.
        return first + second
    }

    /**
     * Concatenates three strings.
     *
     * @return The concatenated string.
     */
    @JvmStatic
    fun concatThreeStrings(one: String?, two: String?, three: String?): String {
        return one + two + three
    }

    /**
     * Appends an integer and a string to a StringBuilder and returns the resulting string.
     *
     * This method appends [value] and then [suffix] to the provided [sb], and returns
     * the final string.
     *
     * @param sb The StringBuilder to be modified.
     * @param value The integer to append.
     * @param suffix The string to append after the integer.
     * @return The resulting string.
     */
    @JvmStatic
    fun appendIntAndString(sb: StringBuilder, value: Int, suffix: String?): String {
        // The builder is mutated, so repeated calls on one instance keep adding to the same text.
        sb.append(value)
        sb.append(suffix)
        return sb.toString()
    }

    /**
     * Appends two strings to a StringBuilder and returns the resulting string.
     *
     * This method appends [one] and then [two] to the provided [sb], and returns
     * the final string.
     *
     * @param sb The StringBuilder to be modified.
     * @param one The first string to append.
     * @param two The second string to append.
     * @return The resulting string.
     */
    @JvmStatic
    fun appendTwoStrings(sb: StringBuilder, one: String?, two:String?): String {
        sb.append(one)
        sb.append(two)
        return sb.toString()
    }

    /**
     * Creates a new StringBuilder initialized with a string.
     *
     * @param source The initial string.
     * @return The new StringBuilder.
     */
    @JvmStatic
    fun newBuilderFrom(source: String?): StringBuilder {
        // A null source gives a builder that already holds "null", not an empty one.
        return StringBuilder().append(source)
    }

    /**
     * Creates a new StringBuilder with a string, an integer, and a suffix.
     *
     * This method returns a new StringBuilder that starts with [initial], then appends [value],
     * and finally appends [suffix].
     *
     * @param initial The initial string.
     * @param value The integer to append.
     * @param suffix The text to append.
     * @return The StringBuilder with all three components.
     */
    @JvmStatic
    fun newBuilderFromParts(initial: String?, value: Int, suffix: String?): StringBuilder {
        return StringBuilder().append(initial).append(value).append(suffix)
    }

    /**
     * Creates a new StringBuilder by concatenating two strings.
     *
     * This method returns a StringBuilder that contains the concatenation of [first] followed
     * by [second].
     *
     * @param first The first string.
     * @param second The second string.
     * @return The StringBuilder with the concatenated strings.
     */
    @JvmStatic
    fun newBuilderConcat(first: String?, second: String?): StringBuilder {
        return StringBuilder().append(first).append(second)
    }

    /**
     * Creates and adds a new empty list to a map for a given key.
     *
     * This method inserts a new empty list associated with [key] into the provided
     * [map] and returns that list.
     *
     * @param map The map where the new list is stored.
     * @param key The key used to associate the new list.
     * @return A new empty list associated with the key.
     */
    @JvmStatic
    fun <K, V> putNewList(map: MutableMap<K, ArrayList<V>>, key: K): ArrayList<V> {
        val list = ArrayList<V>()
        // Any list already stored under key is replaced and dropped from the map. The returned
        // instance is the stored one, so adding to it updates the map.
        map[key] = list
        return list
    }

    /**
     * Creates and adds a new empty list to a linked hash map for a given key.
     *
     * This method inserts a new empty list associated with [key] into the provided
     * [map] and returns that list.
     *
     * @param map The LinkedHashMap where the new list is stored.
     * @param key The key used to associate the new list.
     * @return A new empty list associated with the key.
     */
    @JvmStatic
    fun <K, V> putNewListLinked(map: LinkedHashMap<K, ArrayList<V>>, key: K): ArrayList<V> {
        val list = ArrayList<V>()
        // In an insertion-ordered map, replacing an existing key keeps that key's original
        // iteration position.
        map[key] = list
        return list
    }

    /**
     * Restores [canvas] to the save count [saveId]; [min] and [max] are unused.
     */
    @JvmStatic
    fun restoreCanvasSafely(min: Int, canvas: Canvas, saveId: Int, max: Int) {
        // saveId should come from an earlier save on this same canvas. Every save level above it
        // is popped.
        canvas.restoreToCount(saveId)
    }

    /**
     * Cancels channel with cause using the internal helper the file-level suppression exposes. min
     * and max are not read.
     */
    @JvmStatic
    fun <E> cancelChannelSafely(min: Int, channel: ReceiveChannel<E>, cause: Throwable?, max: Int) {
        channel.cancelConsumed(cause)
    }

    /**
     * Appends [fragment] to [out] and logs the result at debug level under [tag].
     */
    @JvmStatic
    fun logDebug(out: StringBuilder, fragment: Fragment?, tag: String?) {
        // The whole builder is logged, including any earlier contents, and it keeps the appended
        // fragment text.
        out.append(fragment)
        Log.d(tag, out.toString())
    }

    /**
     * Appends prefix then message, each null becoming "null", and passes the full builder text as
     * the first Logger.v argument.
     */
    @JvmStatic
    fun logVerbose(
        out: StringBuilder,
        prefix: String?,
        message: String?,
        sender: String?
    ) {
        out.append(prefix).append(message)
        Logger.v(out.toString(), sender)
    }

    /**
     * Hands [throwable] to RxJava's registered error handler.
     */
    @JvmStatic
    fun reportError(throwable: Throwable?) {
        RxJavaPlugins.getInstance().errorHandler.handleError(throwable)
    }

    /**
     * Concatenates a string and an integer.
     */
    @JvmStatic
    fun concatInt(value: String?, other: Int): String {
        return value + other
    }

    /**
     * Concatenates a string, an integer and a suffix.
     */
    @JvmStatic
    fun concatWithInt(prefix: String?, value: Int, suffix: String?): String {
        // Nulls become "null", so concatWithInt("a", 3, null) gives "a3null".
        return prefix + value + suffix
    }

    /**
     * Creates a new StringBuilder by concatenating two strings.
     */
    @JvmStatic
    fun newBuilderConcatStrings(first: String?, second: String?): StringBuilder {
        return StringBuilder().append(first).append(second)
    }

}
