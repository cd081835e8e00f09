package facesdk;

/**
 * Keeps the handler of the capture the page started, for FaceActivity to answer.
 */
public class FaceSdkHelper {

    private static AdHandler handler;

    public static void start(AdHandler adHandler) {
        handler = adHandler;
    }

    public static AdHandler getHandler() {
        return handler;
    }
}
