/*
 * Receives the results of social operations: success with user info, an error, or updated user
 * info.
 */
package top.statussaver.base.social;

import top.statussaver.base.bean.UserInfo;
import top.statussaver.base.social.entities.SocialError;

public interface SocialCallBack {
  void onSocialSuccess(UserInfo userInfo);

  void onSocialError(SocialError error);

  void onUpdateUserInfo(UserInfo userInfo);
}
