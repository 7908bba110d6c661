package utils

/** Checks of what the user types in. */
object ValidationUtils {

    /** A username is made of letters and digits only, and is not empty. */
    fun isValidUsername(username: String?): Boolean =
        !username.isNullOrEmpty() && username.all { it.isLetterOrDigit() }
}
