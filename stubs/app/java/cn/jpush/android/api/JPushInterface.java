package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Plain stand-in of the push service's entry point (the push SDK and its servers are not here).
 * It accepts the alias and tags this device is to be reached by and reports success, as the
 * service does once it has registered them; no messages are pushed.
 */
public class JPushInterface {
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}
