/*
 * Holds standalone extension and top-level helpers for text concatenation, StringBuilder building,
 * affine mapping of floats, inserting fresh lists into maps, and finally-style cleanup of a Canvas
 * or a ReceiveChannel. The functions share no state and need no call order. Wherever a nullable
 * String receiver or argument is concatenated or appended, null becomes the text "null" rather
 * than failing.
 */
@file:JvmName("TextUtils")

package app.util

import android.graphics.Canvas
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.internal.InlineMarker

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Shifts by origin, scales, then shifts by offset: 5f with origin 2, scale 3, offset 1 gives (5 -
 * 2) * 3 + 1 = 10.
 */
public fun Float.scaleOffset(origin: Float, scale: Float, offset: Float): Float {
    return (this - origin) * scale + offset;
}

/**
 * A null receiver turns into "null", so null.lengthPlus(2) returns 6.
 */
public fun String?.lengthPlus(extra: Int): Int {
    return this.toString().length + extra;
}

/**
 * Throws IndexOutOfBoundsException when index is outside the sequence.
 */
public fun <R> CharSequence.mapCharAt(index: Int, function: (Char) -> R): R {
    return function(this[index]);
}

/**
 * The receiver is only the builder's initial capacity, not part of the text; a negative value
 * throws NegativeArraySizeException.
 */
public fun Int.concatWithCapacity(prefix: String?, text: String?, suffix: String?): String {
    return StringBuilder(this).append(prefix).append(text).append(suffix).toString();
}

/**
 * Mutates sb and returns its whole contents, including any text it held before the call.
 */
public fun RecyclerView.appendViewInfo(sb: StringBuilder): String {
    sb.append(" ").append(this.toString()).append(", adapter:").append(adapter)
        .append(", layout:").append(layoutManager).append(", context:").append(context);
    return sb.toString();
}

public fun String?.concatLong(value: Long): String {
    return this + value;
}

public fun String?.concatObject(value: Any?): String {
    return this + value;
}

public fun String?.concat(value: String?): String {
    return this + value;
}

public fun String?.concat3(value: String?, tail: String?): String {
    return this + value + tail;
}

/**
 * Returns everything in the builder, not just the two appended strings.
 */
public fun StringBuilder.appendBoth(first: String?, second: String?): String {
    append(first);
    append(second);
    return toString();
}

public fun String?.newBuilder(): StringBuilder {
    return StringBuilder().append(this);
}

public fun String?.buildWithInt(value: Int, text: String?): StringBuilder {
    return StringBuilder().append(this).append(value).append(text);
}

/**
 * put replaces any list already stored under key, so the returned empty list is the only one left
 * in the map.
 */
public fun <K, V> LinkedHashMap<K, in ArrayList<V>>.putNewLinkedList(key: K): ArrayList<V> {
    val list = ArrayList<V>();
    put(key, list);
    return list;
}

public fun <K, V> MutableMap<K, in ArrayList<V>>.putNewList(key: K): ArrayList<V> {
    val list = ArrayList<V>();
    put(key, list);
    return list;
}

// The restore call is wrapped in the markers of an inlined finally block.
public fun restoreCanvas(finallyStartMarker: Int, canvas: Canvas, saveCount: Int, finallyEndMarker: Int) {
    InlineMarker.finallyStart(finallyStartMarker);
    // saveCount should be a value returned by an earlier save on this canvas.
    canvas.restoreToCount(saveCount);
    InlineMarker.finallyEnd(finallyEndMarker);
}

// The cancel call is wrapped in the markers of an inlined finally block.
public fun cancelChannel(finallyStartMarker: Int, channel: ReceiveChannel<*>, cause: Throwable?, finallyEndMarker: Int) {
    InlineMarker.finallyStart(finallyStartMarker);
    // A null cause cancels without one, a CancellationException is passed through unchanged, and
    // any other throwable is wrapped so its message and stack are kept as the cause.
    channel.cancel(cause?.let { it as? CancellationException ?: CancellationException(it.message, it) });
    InlineMarker.finallyEnd(finallyEndMarker);
}

public fun String?.logFragment(fragment: Fragment?, tag: String?) {
    // The receiver is the message prefix, and a null fragment is logged as "null".
    Log.v(tag, this + fragment);
}

public fun String?.concatInt(value: Int): String {
    return this + value;
}

public fun String?.concatIntSuffix(value: Int, suffix: String?): String {
    return this + value + suffix;
}

public fun String?.concatFragment(fragment: Fragment?, suffix: String?): String {
    return this + fragment + suffix;
}

public fun String?.newBuilderWith(value: String?): StringBuilder {
    return StringBuilder().append(this).append(value);
}
