package app.coroutines

@Suppress("UNCHECKED_CAST")
internal fun addInlineList(current: Any?, element: Any): Any {
    // Holds nothing as null, a single element as itself, and switches to an ArrayList from the
    // second element on.
    return when {
        current == null -> element // First one -- just add an element
        current is ArrayList<*> -> (current as ArrayList<Any>).apply { add(element) }
        else -> ArrayList<Any>(4).apply { // Second one
            add(current)
            add(element)
        }
    }
}
