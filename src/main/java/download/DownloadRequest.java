package download;

public class DownloadRequest {
    public String url;
    public String savePath;
    private DownloadListener2 listener;

    public DownloadListener2 getListener() {
        return listener;
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }
}
