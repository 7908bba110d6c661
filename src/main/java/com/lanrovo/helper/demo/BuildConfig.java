package com.lanrovo.helper.demo;

public final class BuildConfig {
}
