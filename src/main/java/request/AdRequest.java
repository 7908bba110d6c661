package request;

/**
 * An ad request; RequestKey keeps a reference to it as a cache key.
 */
public class AdRequest {
}
