// Stand-in for the device-signal SDK's native library, which can't be had: it always loads, and
// each signal key is answered as it was given (it decodes nothing).
package nativebridge;

public final class NativeLibrary {
    private NativeLibrary() {
    }

    public static boolean load() {
        return true;
    }

    public static String keyValue(String key) {
        return key;
    }
}
