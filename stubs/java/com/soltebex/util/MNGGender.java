// Stand-in for the ad SDK's targeting gender (the SDK is not served).
package com.soltebex.util;

public enum MNGGender {
    MNGGenderMale,
    MNGGenderFemale
}
