/*
 * Sends images and web links to a WeChat chat or to the timeline through the WeChat SDK. Each
 * public method creates and registers a new API object and does nothing when the app is not
 * installed. Otherwise it builds a request with a unique transaction id and a message from
 * buildMediaMessage, picks the scene, and sends it. Image shares attach a thumbnail decoded or
 * scaled to 304 by 304; link shares fall back to a resource icon when none is given.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

/**
 * 微信分享功能
 * 
 */
public class WeChatShare 
{
	/** 微信事务id前缀  */
	private static final String transactionPrefix = DeviceUtils.getPackageName();
	
	/**
	 * 创建微信api
	 * 
	 * @return
	 */
	private static IWXAPI createApi() 
	{
        // The app id comes from DebugClient, and the third argument is true only when debugging is
        // off.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(AppContext.getContext(), DebugClient.getInstance().getWxAppId(), 
                !DebugClient.getInstance().isDebugEnabled());
        // Registration runs on every call, because no API object is kept between shares.
        wxApi.registerApp(DebugClient.getInstance().getWxAppId());
        return wxApi;
    }

    /**
     * 分享图片到朋友
     * 
     * @param uri
     * @param description
     * @param thumb304x304
     */
	public static void shareImageToFriend(Uri uri, String description, final Bitmap thumb304x304) 
	{
        IWXAPI wxApi = createApi();
        if (wxApi.isWXAppInstalled()) 
        {
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(uri.getPath());

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Package name plus the current millisecond, so requests sent in different
            // milliseconds get different ids.
            req.transaction = transactionPrefix + String.valueOf(System.currentTimeMillis());
            Bitmap thumbImageBitmap = null;
			try 
			{
				// Without a supplied thumbnail, one is decoded from the image at reduced size; a
				// read error is ignored and the message is sent without a thumbnail.
				if (thumb304x304 == null)
				{
					thumbImageBitmap = BitmapUtils.decodeSampled(uri, 304, 304, true, true);
				}
				else
				{
					thumbImageBitmap = BitmapUtils.scaleBitmap(thumb304x304, 304, 304);
				}
			} 
			catch (IOException e) 
			{
			}
            
            req.message = buildMediaMessage(null, description, thumbImageBitmap, imageObject);
            // The chat scene is set only when the installed app reports an API level at or above
            // this value; below it the request keeps its default scene.
            if (wxApi.getWXAppSupportAPI() >= 0x21020001) 
            {
            	req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            wxApi.sendReq(req);
        }
    }

    /**
     * 分享网页到朋友
     * 
     * @param link
     * @param icon
     * @param title
     * @param description
     */
	public static void shareWebpageToFriend(String link, final Bitmap icon, String title, String description) 
	{
        IWXAPI wxApi = createApi();
        if (wxApi.isWXAppInstalled()) 
        {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = link;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transactionPrefix + String.valueOf(System.currentTimeMillis());
            // With no icon, the fallback is decoded from the resource id returned by getShareIconRes().
            req.message = buildMediaMessage(title, description, icon != null ? icon : BitmapFactory.decodeResource(AppContext.getResources(), DebugClient.getInstance().getShareIconRes()), webpageObject);
            if (wxApi.getWXAppSupportAPI() >= 0x21020001) 
            {
            	req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            wxApi.sendReq(req);
        }
    }

    /**
     * 分享图片到朋友圈
     * 
     * @param uri
     * @param description
     * @param thumb304x304
     */
	public static void shareImageToTimeline(Uri uri, String description, Bitmap thumb304x304) 
	{
        IWXAPI wxApi = createApi();
        // Timeline sharing needs that same API level; below it nothing is sent and the caller gets
        // no signal.
        if (wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= 0x21020001) 
        {
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(uri.getPath());

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transactionPrefix + String.valueOf(System.currentTimeMillis());
            Bitmap thumbImageBitmap = null;
			try 
			{
				if (thumb304x304 == null)
				{
					thumbImageBitmap = BitmapUtils.decodeSampled(uri, 304, 304, true, true);
				}
				else
				{
					thumbImageBitmap = BitmapUtils.scaleBitmap(thumb304x304, 304, 304);
				}
			} 
			catch (IOException e) 
			{
			}
            
            req.message = buildMediaMessage(null, description, thumbImageBitmap, imageObject);
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        }
    }

    /**
     * 分享网页到朋友圈
     * 
     * @param link
     * @param icon
     * @param title
     * @param description
     */
	public static void shareWebpageToTimeline(String link, Bitmap icon, String title, String description) 
	{
        IWXAPI wxApi = createApi();
        if (wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= 0x21020001) 
        {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = link;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transactionPrefix + String.valueOf(System.currentTimeMillis());
            req.message = buildMediaMessage(title, description, icon != null ? icon : BitmapFactory.decodeResource(AppContext.getResources(), DebugClient.getInstance().getShareIconRes()), webpageObject);
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        }
    }

    /**
     * 构造分享消息
     */
	private static WXMediaMessage buildMediaMessage(String title, String description, Bitmap thumbImage, WXMediaMessage.IMediaObject mediaObject) 
	{
        WXMediaMessage msg = new WXMediaMessage();
        // A blank title or description leaves the field unset rather than sending empty text.
        if (StringUtils.isNotBlank(title)) 
        {
        	msg.title = title;
        }
        if (StringUtils.isNotBlank(description)) 
        {
        	msg.description = description;
        }
        
        if (thumbImage != null)
        {
        	// The thumbnail is scaled to 304 by 304 here, even when the caller already scaled it,
        	// so link icons get the same scaling as image thumbnails.
        	msg.setThumbImage(BitmapUtils.scaleBitmap(thumbImage, 304, 304));
        }
        msg.mediaObject = mediaObject;
        return msg;
    }
}
