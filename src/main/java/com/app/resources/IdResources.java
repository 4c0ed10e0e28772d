package com.app.resources;

/**
 * Resource identifiers for view ids, pinned in res/values/public.xml.
 */
public final class IdResources
{
    /**
     * Changing this value without changing public.xml makes lookups find another view or none.
     */
    public static final int snackbar_text = 0x7f080000;
}
