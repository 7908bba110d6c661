package profile.api

/**
 * responseBody holds the raw 401 body; it is empty unless set.
 */
class UnauthorizedException : Exception() {
    var responseBody: String = ""
}
