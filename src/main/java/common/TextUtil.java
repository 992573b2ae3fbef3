package common;

public final class TextUtil {
    private static final String[] LOADED_FROM = {"MEMORY", "DISK", "NETWORK"};

    public static String join(String first, String second) {
        return first + second;
    }

    /** The name of where an image was loaded from: 1 memory, 2 disk, 3 network. */
    public static String loadedFromName(int loadedFrom) {
        return LOADED_FROM[loadedFrom - 1];
    }
}
