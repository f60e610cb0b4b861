/*
 * Turns a Facebook profile or a Google sign-in account into a new UserInfo holding profile fields
 * only. accountType is set to 1 or 2 to match UserInfo's type list.
 */
package top.statussaver.base.bean;

import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import top.statussaver.base.social.entities.FbProfile;

public class UserInfoWrapper {

    /*
     * Wrap Facebook Profile to UserInfo for Profile/UserInfo reuse.
     */
    public static UserInfo wrapFacebookUser(FbProfile profile) {
        UserInfo userInfo = new UserInfo();
        userInfo.setOpenId(profile.getId());
        userInfo.setNickName(profile.getName());
        userInfo.setUserImage(profile.getPicture().getData().getUrl());
        // TextUtils.equals accepts null, so a missing gender or any value other than "male" maps
        // to 0.
        userInfo.setGender(TextUtils.equals(profile.getGender(), "male") ? 1 : 0);
        userInfo.setAccountType(1);
        userInfo.setEmail(profile.getEmail());
        return userInfo;
    }

    public static UserInfo wrapGplusUser(GoogleSignInAccount profile) {
        UserInfo userInfo = new UserInfo();
        userInfo.setNickName(profile.getDisplayName());
        userInfo.setOpenId(profile.getId());
        userInfo.setAccountType(2);
        userInfo.setServerAuthCode(profile.getServerAuthCode());
        // With no photo, userImage keeps its "" default.
        if (profile.getPhotoUrl() != null) {
            userInfo.setUserImage(String.valueOf(profile.getPhotoUrl()));
        }
        userInfo.setEmail(profile.getEmail());
        return userInfo;
    }
}
