/*
 * RxJava mapping function that hands each UserToken to the saver's applyUserTokenSafe and then
 * returns the same token unchanged for the next step in the stream.
 */
package top.statussaver.base.data;

import io.reactivex.functions.Function;

import top.statussaver.base.data.network.bean.UserToken;

public final class SaveUserToken implements Function<UserToken, UserToken> {
    public final DataStatusSaver saver;

    public SaveUserToken(DataStatusSaver dataStatusSaver) {
        this.saver = dataStatusSaver;
    }

    @Override
    public final UserToken apply(UserToken token) {
        this.saver.applyUserTokenSafe(token);
        return token;
    }
}
