package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in of the push service's callback (the push SDK is not served by a registry): told the
 * outcome of setting an alias and tags, code 0 on success.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
