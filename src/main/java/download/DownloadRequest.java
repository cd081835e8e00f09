package download;

public class DownloadRequest {
    public String url;
    public String savePath;
    private DownloadListener listener;

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
