/*
 * Runtime-retained annotation, readable by reflection, with no elements; it only scopes two nested
 * enums.
 */
package json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonSettings {
    
    /**
     * Nested enums are implicitly static.
     */
    enum InclusionMode {
        ALWAYS,
        NON_NULL,
        NON_DEFAULT,
        NON_EMPTY,
        DEFAULT_INCLUSION
    }

    enum TypingMode {
        DYNAMIC,
        STATIC,
        DEFAULT_TYPING,
    }
}
