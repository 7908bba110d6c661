/*
 * Decides whether a text holds any listed word once accents and case are stripped.
 */
package utils

import java.text.Normalizer
import java.util.Locale

/**
 * Finds words that may not be sent in a first message (sexual or insulting words, French and
 * English). Words are compared whole, without case or accents.
 */
object BadWordsFilter {

    private val badWords = setOf(
        "sexe", "sex", "sexy", "baise", "baiser", "niquer", "nique", "bite", "chatte",
        "suce", "sucer", "cul", "salope", "pute", "putain", "encule", "enculer", "branler",
        "fellation", "sodomie", "porno", "porn", "nude", "nudes", "fuck", "dick", "cock",
        "pussy", "slut", "whore", "blowjob", "boobs", "seins", "nichons"
    )

    fun containsBadWords(text: String): Boolean {
        // NFD splits an accented letter into its base letter and a combining mark, and the regex
        // removes the mark, so "Enculé" becomes "encule".
        val plain = Normalizer.normalize(text, Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
            .lowercase(Locale.ROOT)
        // Words are runs of letters and digits, so "sexes" doesn't match "sexe"; empty pieces
        // never match.
        return plain.split(Regex("[^\\p{L}\\p{N}]+")).any { it in badWords }
    }
}
