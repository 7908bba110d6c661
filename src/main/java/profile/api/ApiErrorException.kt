/*
 * Carries a 400 response's collected messages, with details set after construction.
 */
package profile.api

class ApiErrorException(val errorMessage: String) : Exception() {
    var details: String = ""
}
