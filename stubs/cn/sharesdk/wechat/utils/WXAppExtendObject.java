package cn.sharesdk.wechat.utils;

/**
 * Stand-in for ShareSDK's WeChat app-extend object (not on Maven Central): the app's own data.
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
