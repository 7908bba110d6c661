package com.lanrovo.mediation.ogury;

public final class BuildConfig {
}
