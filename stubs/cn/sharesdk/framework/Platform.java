package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's Platform (not on Maven Central): one share target, by name.
 */
public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
