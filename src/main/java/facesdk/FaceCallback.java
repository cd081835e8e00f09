package facesdk;

/**
 * Answer of a face capture: the picture as base64, or an error code with its message.
 */
public interface FaceCallback {

    void onSuccess(String imageBase64);

    void onError(int errorCode, String errorMessage);
}
