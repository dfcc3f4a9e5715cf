package com.zalnero.platform;

public final class BuildConfig {
}
