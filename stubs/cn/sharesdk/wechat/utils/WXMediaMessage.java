package cn.sharesdk.wechat.utils;

/**
 * Stand-in for ShareSDK's WeChat message (not on Maven Central): the message WeChat hands over.
 */
public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
