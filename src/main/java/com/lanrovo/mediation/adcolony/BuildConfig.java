package com.lanrovo.mediation.adcolony;

public final class BuildConfig {
}
