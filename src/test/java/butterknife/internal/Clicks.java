package butterknife.internal;

/**
 * ButterKnife ignores clicks until a posted runnable re-enables them (a static flag); a test that
 * ended before that runnable ran leaves clicks off for the next one. Tests that click call this first.
 */
public final class Clicks {
    public static void enable() {
        DebouncingOnClickListener.enabled = true;
    }
}
