/*
 * Immutable holder of a name, a package name, an int of flags and a boolean, each set once from
 * the constructor arguments.
 */
package common.internal;

public final class SignatureDescriptor {
    public final String name;
    public final String packageName;
    public final int flags;
    public final boolean trusted;

    public SignatureDescriptor(String forName, String includeExtrapackageName, boolean includeInstalledApps, int hashHexArray, boolean isChecked) {
        this.name = forName;
        this.packageName = includeExtrapackageName;
        this.flags = hashHexArray;
        this.trusted = isChecked;
    }
}
