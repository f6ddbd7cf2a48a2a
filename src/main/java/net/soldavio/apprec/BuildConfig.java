package net.soldavio.apprec;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
