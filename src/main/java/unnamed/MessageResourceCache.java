/*
 * Downloads the resources a parsed message refers to, remembers each URL's local path, and posts a
 * MessageReadyEvent once a message's pending downloads have all succeeded. prepareMessage starts
 * the requests and records the pending URLs for each message id. Each success callback stores the
 * path, removes its URL from that set and fires the event when the set empties. isReady reports
 * whether a message id has no pending set.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hi.security.application.SecurityApplication;

import java.util.HashMap;
import java.util.HashSet;

public class MessageResourceCache {
    /**
     * Maps each URL to the local path from a successful download; getLocalPath returns null until
     * that download succeeds.
     */
    private HashMap<String, String> pathsByUrl;
    /**
     * Maps each message id to the URLs still downloading. Entries are added only when non-empty
     * and removed as soon as they empty.
     */
    private HashMap<Long, HashSet<String>> pendingByMessageId;
    private static MessageResourceCache instance;

    private MessageResourceCache() {
        pathsByUrl = new HashMap<>();
        pendingByMessageId = new HashMap<>();
    }

    public static MessageResourceCache getInstance() {
        if (instance == null) {
            instance = new MessageResourceCache();
        }
        return instance;
    }

    public String getLocalPath(String url) {
        return pathsByUrl.get(url);
    }

    /**
     * The fields fetched depend on the type: 2 and 1 use the banner and action param, 4 the
     * material, and 5 the icon. Other types, such as 3, start nothing and count as ready. Empty
     * strings are skipped, and the HashSet collapses identical URLs into one pending entry.
     */
    public void prepareMessage(Message message) {
        HashSet<String> urls;
        long messageId = 0;
        String icon;
        String banner;
        String actionParam;
        switch (message.getType()) {
            case 2:
                messageId = ((ButtonMessage) message).getMessageId();
                ButtonContent buttonContent = ((ButtonMessage) message).getContent();
                urls = new HashSet<>();
                icon = buttonContent.getBanner();
                if (!TextUtils.isEmpty(icon)) {
                    downloadResource(icon, messageId);
                    urls.add(icon);
                }
                banner = buttonContent.getActionParam();
                if (!TextUtils.isEmpty(banner)) {
                    downloadResource(banner, messageId);
                    urls.add(banner);
                }
                // A message with no URLs gets no entry, so isReady is true for it at once.
                if (!urls.isEmpty()) {
                    pendingByMessageId.put(messageId, urls);
                }
                break;
            case 1:
                messageId = ((NoticeMessage) message).getMessageId();
                NoticeContent noticeContent = ((NoticeMessage) message).getContent();
                urls = new HashSet<>();
                icon = noticeContent.getBanner();
                if (!TextUtils.isEmpty(icon)) {
                    downloadResource(icon, messageId);
                    urls.add(icon);
                }
                actionParam = noticeContent.getActionParam();
                if (!TextUtils.isEmpty(actionParam)) {
                    downloadResource(actionParam, messageId);
                    urls.add(actionParam);
                }
                if (!urls.isEmpty()) {
                    pendingByMessageId.put(messageId, urls);
                }
                break;
            case 4:
                messageId = ((ReplaceMessage) message).getMessageId();
                ReplaceContent replaceContent = ((ReplaceMessage) message).getContent();
                urls = new HashSet<>();
                icon = replaceContent.getMaterial();
                if (!TextUtils.isEmpty(icon)) {
                    downloadResource(icon, messageId);
                    urls.add(icon);
                }
                if (!urls.isEmpty()) {
                    pendingByMessageId.put(messageId, urls);
                }
                break;
            case 5:
                messageId = ((ActivityMessage) message).getMessageId();
                ActivityContent activityContent = ((ActivityMessage) message).getContent();
                urls = new HashSet<>();

                icon = activityContent.getIcon();
                if (!TextUtils.isEmpty(icon)) {
                    downloadResource(icon, messageId);
                    urls.add(icon);
                }
                if (!urls.isEmpty()) {
                    pendingByMessageId.put(messageId, urls);
                }
                break;
        }
    }

    private void downloadResource(String url, final long messageId) {
        if (!TextUtils.isEmpty(url)) {
            RequestQueue instance = SecurityApplication.getRequestQueue();
            ResourceRequest resourceRequest = new ResourceRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String path) {
                    // Paths are stored per URL, so a URL shared by several messages keeps the path
                    // from its latest response.
                    MessageResourceCache.this.pathsByUrl.put(url, path);
                    // If the id has no pending set, as when an earlier response for the same URL
                    // already emptied it, the ready event is posted directly.
                    if (MessageResourceCache.this.pendingByMessageId.containsKey(messageId)) {
                        HashSet<String> urls = MessageResourceCache.this.pendingByMessageId.get(messageId);
                        urls.remove(url);
                        // The event fires only for the response that removes the last outstanding
                        // URL.
                        if (urls.isEmpty()) {
                            MessageResourceCache.this.pendingByMessageId.remove(messageId);
                            MessageResourceCache.this.notifyMessageReady(messageId);
                        }
                    } else {
                        MessageResourceCache.this.notifyMessageReady(messageId);
                    }
                    Logger2.info("Msg", "资源下载完成" + path);
                }
            }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed download is only logged. Its URL stays pending, so isReady stays
                    // false for that message and no event is posted.
                    Logger2.info("Msg", "资源下载失败" + error.toString());
                }
            });
            instance.add(resourceRequest);
        }
    }

    private void notifyMessageReady(long messageId) {
        Logger2.info("Msg", "通知资源下载完成，消息Id: " + messageId);
        // Listeners on the application's event bus receive the message id and can then read paths
        // through getLocalPath.
        SecurityApplication.getEventBus().post(new MessageReadyEvent(messageId));
    }

    /**
     * True for ids never prepared and for messages that needed no downloads.
     */
    public boolean isReady(long messageId) {
        return !pendingByMessageId.containsKey(messageId);
    }
}
