/*
 * Turns a failed Retrofit response into a typed exception. handleError reads the error body once
 * and dispatches on the HTTP status, and the private raise helpers inspect that body text to
 * choose or fill in the exception. Every branch ends in a throw, so handleError never returns
 * normally and callers must catch. The status and message constants come from AppConfig.
 */
package profile.api

import mobi.zalmerix.Smax.api.CertificationMandatoryException
import mobi.zalmerix.Smax.api.DeviceBannedException
import mobi.zalmerix.Smax.api.NotFoundException
import mobi.zalmerix.Smax.api.ProfileModeratedException
import mobi.zalmerix.Smax.api.SessionAlreadyExistsException
import mobi.zalmerix.Smax.api.UnknownApiException
import mobi.zalmerix.smax.App
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

object ApiErrorLogger {

    @JvmStatic
    fun handleError(res: Response<*>) {
        // The body is read as a string once here and passed on, because a response body can only
        // be consumed once; a null errorBody fails with a NullPointerException.
        val errorBody = res.errorBody()!!.string()
        when (res.code()) {
            AppConfig.StatusCodes.DATA_INCOMPLETE -> { // 400
                raiseBadRequest(errorBody)
            }
            AppConfig.StatusCodes.NOT_AUTHORIZED -> { // 401
                raiseUnauthorized(errorBody)
            }
            AppConfig.StatusCodes.EXPIRED_CREDENTIALS -> { //403
                throw ApiForbiddenNeedValidationException()
            }
            AppConfig.StatusCodes.NOT_FOUND -> { // 404
                throw NotFoundException()
            }
            AppConfig.StatusCodes.SESSION_ALREADY_EXISTS -> { // 501
                throw SessionAlreadyExistsException()
            }
            AppConfig.StatusCodes.MAINTENANCE -> { //503
                raiseMaintenance(errorBody)
            }
            else -> { // Throw a generic error
                throw UnknownApiException()
            }
        }
    }

    private fun raiseUnauthorized(errorBody: String) {
        // Matches by substring in the order listed, so a body containing several markers throws
        // for the first one that matches.
        when {
            errorBody.contains(AppConfig.Forbidden.Companion.PROFILE_MODERATED) ->
                throw ProfileModeratedException()
            errorBody.contains(AppConfig.Forbidden.Companion.DEVICE_BANNED) ->
                throw DeviceBannedException()
            errorBody.contains(AppConfig.Forbidden.Companion.NOT_AUTHENTICATED) -> {
                throw UnauthorizedException().apply {
                    responseBody = errorBody
                }
            }
            errorBody.contains(AppConfig.Forbidden.Companion.CERT_NEED_CERTIFICATION) ->
                throw CertificationMandatoryException()
            else ->
                throw UnknownApiException()
        }
    }

    private fun raiseMaintenance(errorBody: String) {

        when {
            errorBody.contains(AppConfig.Maintenance.Companion.SERVER_MAINTENANCE) -> {
                var serverMessage = ""
                try {
                    val json = JSONObject(errorBody)
                    // Reads data.displayed_text; if the body is not JSON of that shape, the error
                    // is logged and the ServerException carries an empty message.
                    serverMessage = json.getJSONObject("data").getString("displayed_text")
                } catch (e: JSONException) {
                    App.logException(e)
                }
                throw ServerException(serverMessage)
            }
            else -> {
                throw UnknownApiException()
            }
        }
    }

    private fun raiseBadRequest(errorBody: String) {
        var errorMessage = ""
        var details = ""
        try {
            val json = JSONObject(errorBody)

            if (json.has("data")) {
                val dataJson = json.getJSONObject("data")
                val keys = dataJson.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // trimIndent strips the surrounding blank lines and indentation, so each value
                    // is followed by one line break. For example, {"data":{"a":"x","b":"y"}}
                    // yields "x\ny\n" in key iteration order.
                    errorMessage += """
                        ${dataJson.getString(key)}
                        
                        """.trimIndent()
                }
            } else {
                // Without a "data" object the raw body is reported
                errorMessage = errorBody
            }
            if (json.has("message")) {
                details = json.getString("message")
            }
        } catch (e: JSONException) {
            // A parse failure keeps whatever was collected before it, so errorMessage may be empty
            // or partial, and details may be empty.
            App.logException(e)
        }

        throw ApiErrorException(errorMessage).apply {
            this.details = details
        }
    }
}
