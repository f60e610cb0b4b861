package top.statussaver.base.data;

import io.reactivex.functions.Function;

import top.statussaver.base.data.network.bean.UserToken;

/**
 * Map step that passes the token to setAuthorizationFromTokenSafe and emits the same token. A
 * non-UserToken input throws ClassCastException.
 */
public final class CacheUserToken implements Function {
    public final DataStatusSaver saver;

    public CacheUserToken(DataStatusSaver dataStatusSaver) {
        this.saver = dataStatusSaver;
    }

    @Override
    public final Object apply(Object obj) {
        UserToken token = (UserToken) obj;
        this.saver.setAuthorizationFromTokenSafe(token);
        return token;
    }
}
