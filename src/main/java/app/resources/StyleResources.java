package app.resources;

/**
 * Resource identifiers for style resources. Each value is pinned in res/values/public.xml.
 */
public final class StyleResources
{
    /**
     * Same value as StyleIds.AppCompatAlertDialogStyle; change both together with public.xml.
     */
    public static final int AppCompatAlertDialogStyle = 0x7f0e0000;
}
