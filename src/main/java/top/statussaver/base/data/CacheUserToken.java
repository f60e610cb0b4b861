/*
 * RxJava mapping function that passes a UserToken through unchanged after handing it to the
 * saver's setAuthorizationFromTokenSafe, so the token can sit mid-stream before downstream steps.
 */
package top.statussaver.base.data;

import io.reactivex.functions.Function;

import top.statussaver.base.data.network.bean.UserToken;

public final class CacheUserToken implements Function<UserToken, UserToken> {
    public final DataStatusSaver saver;

    public CacheUserToken(DataStatusSaver dataStatusSaver) {
        this.saver = dataStatusSaver;
    }

    @Override
    public final UserToken apply(UserToken token) {
        this.saver.setAuthorizationFromTokenSafe(token);
        return token;
    }
}
