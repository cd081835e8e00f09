package facesdk;

/**
 * Keeps the handler of the capture the page started, for FaceActivity to answer.
 */
public class FaceSdkHelper {

    private static FaceCallback handler;

    public static void start(FaceCallback callback) {
        handler = callback;
    }

    public static FaceCallback getHandler() {
        return handler;
    }
}
