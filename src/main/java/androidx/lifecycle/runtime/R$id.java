package androidx.lifecycle.runtime;

/**
 * Not final, so these ids are not compile-time constants and cannot be used as switch case labels.
 */
public abstract class R$id {
    public static int view_tree_lifecycle_owner=0x7f050057;
}
