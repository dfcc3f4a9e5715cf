package com.zalnero.empire;

public final class BuildConfig {
}
