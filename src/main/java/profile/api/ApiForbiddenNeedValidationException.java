package profile.api;

/**
 * Thrown for a 403 answer: the credentials must be validated again.
 */
public final class ApiForbiddenNeedValidationException extends Exception {
}
