/*
 * Generic contract for granting or revoking an int-coded permission on a given target.
 */
package zzj.library;

public interface PermissionProxy<Z> {
    void grant(Z target, int permission);

    void revoke(Z target, int permission);
}
