package app.coroutines

/**
 * Thrown by an undelivered element handler, wrapped with the element in the message; further
 * handler failures are attached as suppressed exceptions.
 */
internal class UndeliveredElementException(message: String, cause: Throwable) : RuntimeException(message, cause)
