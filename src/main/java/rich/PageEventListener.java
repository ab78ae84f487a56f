/*
 * AuthTask calls this on the main thread with the pre-login JSON, right after showing the page.
 */
package rich;

import org.json.JSONObject;

/**
 * 授权页事件；"200087" 表示授权页已展示
 */
public interface PageEventListener {
    void onPageEvent(String eventType, JSONObject eventJson);
}
