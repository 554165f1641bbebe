package common.internal;

/**
 * A library's name and version.
 */
public class Version {
    public final String name;
    public final String version;

    public Version(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
