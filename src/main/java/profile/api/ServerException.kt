package profile.api

/**
 * Thrown for a 503 maintenance body; serverMessage may be empty.
 */
class ServerException(val serverMessage: String) : Exception()
