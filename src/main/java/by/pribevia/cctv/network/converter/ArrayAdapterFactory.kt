/*
 * Gson asks this factory for an adapter for each type it meets. For a parameterized List it wraps
 * the adapter Gson would otherwise use: a JSON array or null is handed to that adapter unchanged,
 * and any other single value is read with the element type's adapter and returned as a one-item
 * list. Writing always goes through the wrapped adapter.
 */
package by.pribevia.cctv.network.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.lang.reflect.ParameterizedType

/**
 * Reads a list field that the server sends as a single value as a list of that one value.
 */
class ArrayAdapterFactory : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // A raw List with no type argument returns null, so Gson falls back to its other
        // factories.
        val parameterized = type.type as? ParameterizedType ?: return null
        if (!List::class.java.isAssignableFrom(type.rawType)) return null
        // getDelegateAdapter skips this factory, so the wrapped adapter cannot recurse back into
        // it.
        val delegate = gson.getDelegateAdapter(this, type)
        val elementAdapter = gson.getAdapter(TypeToken.get(parameterized.actualTypeArguments[0]))
        return ArrayAdapter(delegate as TypeAdapter<List<Any?>>, elementAdapter as TypeAdapter<Any?>) as TypeAdapter<T>
    }

    private class ArrayAdapter(
        private val delegate: TypeAdapter<List<Any?>>,
        private val elementAdapter: TypeAdapter<Any?>,
    ) : TypeAdapter<List<Any?>>() {

        override fun write(out: JsonWriter, value: List<Any?>?) = delegate.write(out, value)

        override fun read(reader: JsonReader): List<Any?>? = when (reader.peek()) {
            // For example [1,2] gives a two-item list and a bare 5 gives [5].
            JsonToken.BEGIN_ARRAY, JsonToken.NULL -> delegate.read(reader)
            else -> arrayListOf(elementAdapter.read(reader))
        }
    }
}
