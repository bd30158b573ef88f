package ahhf.aoyuan.weather;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
