package app.platform;

/**
 * Integer ids for style resources, pinned in res/values/public.xml.
 */
public final class StyleIds {
    /**
     * Same value as StyleResources.AppCompatAlertDialogStyle; change both together with
     * public.xml.
     */
    public static final int AppCompatAlertDialogStyle = 0x7f0e0000;
}
