// Stand-in for the ailia inference SDK (axip.ailia): library-wide settings.
package axip.ailia;

public class Ailia {
    static String temporaryCachePath;

    public static void SetTemporaryCachePath(String path) {
        temporaryCachePath = path;
    }
}
