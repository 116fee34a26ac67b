package com.cyvelin.chat;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
