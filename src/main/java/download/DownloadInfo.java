package download;

/**
 * A queued download: whether the file is opened once it is complete.
 */
public final class DownloadInfo {
    public Boolean openAfterDownload = false;
}
