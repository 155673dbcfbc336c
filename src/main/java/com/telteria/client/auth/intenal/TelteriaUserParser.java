/*
 * Builds TelteriaUserImpl objects from two sources: the JSON text returned by getAccountInfo, and
 * a map of user fields. parseUser reads the first entry of users and its providerUserInfo list,
 * and turns any JSON error into a null result. userFromMap reads fixed keys from the map. When
 * providerInfos is present, it parses that as a JSON array and derives the provider id list from
 * the parsed entries in the same order.
 */
package com.telteria.client.auth.intenal;

import com.telteria.client.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelteriaUserParser {

   /**
     * 将服务器返回的String解析为用户信息类
     *
     * @param token 请求用户信息时的token
     * @param strJson  getAccountinfo返回的用户信息
     * @return   用户信息，返回中没有用户或其 providerUserInfo 时为 null
     */

    public static TelteriaUser parseUser(String token, String strJson) {

        TelteriaUserImpl telteriaUserImp = new TelteriaUserImpl();

        try {
            JSONObject jsonObj = new JSONObject(strJson);
            // A missing users key, or an empty users array at get(0), throws JSONException and the
            // method returns null.
            JSONArray users = jsonObj.getJSONArray("users");

            // Only the first user is read; any further entries are ignored.
            JSONObject userInfo = (JSONObject) users.get(0);

            // optString and optBoolean give "" and false for absent keys, so these top-level
            // fields are never null, unlike the optional provider fields below.
            telteriaUserImp.setUid(userInfo.optString("localId"));
            telteriaUserImp.setDisplayName(userInfo.optString("displayName"));
            telteriaUserImp.setPhotoUrl(userInfo.optString("photoUrl"));
            telteriaUserImp.setEmail(userInfo.optString("email"));
            telteriaUserImp.setPhone(userInfo.optString("phoneNumber"));
            telteriaUserImp.setEmailVerified(userInfo.optBoolean("emailVerified"));
            telteriaUserImp.setPhoneVerified(userInfo.optBoolean("phoneNumberVerified"));
            // The token passed in is stored as is; nothing here checks it against the JSON.
            telteriaUserImp.setIdToken(token);
            telteriaUserImp.setProviderId(userInfo.optString("providerId"));

            List<String> providers = new ArrayList<String>();
            List<UserInfo> providerDatas = new ArrayList<UserInfo>();
            // getJSONArray throws if providerUserInfo is absent, and then no user is returned.
            JSONArray providerInfo = userInfo.getJSONArray("providerUserInfo");

            if (providerInfo.length() > 0) {

                for (int i = 0; i < providerInfo.length(); i++) {

                    JSONObject providerUserInfo = providerInfo.getJSONObject(i);
                    // Example: providerUserInfo [{"providerId":"password","federatedId":"f1"}]
                    // gives providers ["password"] and one entry with uid f1 whose other fields
                    // keep their defaults.
                    String providerId = providerUserInfo.optString("providerId");

                    // providers and providerDatas grow in step, so index i in each refers to the
                    // same provider.
                    providers.add(providerId);

                    TelteriaUserInfoImp telteriaUserInfoImp = new TelteriaUserInfoImp();

                    telteriaUserInfoImp.setProviderId(providerId);
                    telteriaUserInfoImp.setUid(providerUserInfo.optString("federatedId"));

                    // Optional fields are set only when non-empty, so absent ones keep the
                    // TelteriaUserInfoImp defaults.
                    if (!StringUtils.isEmpty(providerUserInfo.optString("displayName"))) {
                        telteriaUserInfoImp.setDisplayName(providerUserInfo.getString("displayName"));
                    }

                    if (!StringUtils.isEmpty(providerUserInfo.optString("photoUrl"))) {
                        telteriaUserInfoImp.setPhotoUrl(providerUserInfo.getString("photoUrl"));
                    }

                    if (!StringUtils.isEmpty(providerUserInfo.optString("email"))) {
                        telteriaUserInfoImp.setEmail(providerUserInfo.getString("email"));
                    }

                    if (!StringUtils.isEmpty(providerUserInfo.optString("phone"))) {
                        telteriaUserInfoImp.setPhone(providerUserInfo.getString("phone"));
                    }
                    providerDatas.add(telteriaUserInfoImp);
                }
            }

            // Set even when providerUserInfo is empty, giving empty lists rather than leaving the
            // defaults.
            telteriaUserImp.setProviders(providers);
            telteriaUserImp.setProviderData(providerDatas);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return telteriaUserImp;
    }

    /**
     * 将map解析为用户信息类
     *
     * @param idToken    请求用户信息时的token
     * @param userData   是解析为Map的用户信息
     */
    public static TelteriaUser userFromMap(String idToken, Map userData) {

        TelteriaUserImpl telteriaUser = new TelteriaUserImpl();

        // uid and providerId must be present: a missing one makes get return null and toString
        // throw NullPointerException, which is not caught.
        telteriaUser.setUid(userData.get("uid").toString());
        if (userData.get("displayName") != null) {
            telteriaUser.setDisplayName(userData.get("displayName").toString());
        }
        if (userData.get("email") != null) {
            telteriaUser.setEmail(userData.get("email").toString());
        }

        if (userData.get("phone") != null) {
            telteriaUser.setPhone(userData.get("phone").toString());
        }

        telteriaUser.setProviderId(userData.get("providerId").toString());

        if (userData.get("photoUrl") != null) {
            telteriaUser.setPhotoUrl(userData.get("photoUrl").toString());
        }

        // Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" gives true
        // while "yes" or "1" give false; an absent key also gives false.
        if (userData.get("isEmailVerify") != null) {
            telteriaUser.setEmailVerified(Boolean.parseBoolean(userData.get("isEmailVerify").toString()));
        } else {
            telteriaUser.setEmailVerified(false);
        }

        // The key is read under this exact spelling; a map using any other spelling falls to the
        // false branch.
        if (userData.get("isPhoenVerify") != null) {
            telteriaUser.setPhoneVerified(Boolean.parseBoolean(userData.get("isPhoenVerify").toString()));
        } else {
            telteriaUser.setPhoneVerified(false);
        }

        if (userData.get("providerInfos") != null) {
            // The value is converted with toString and parsed as JSON array text, so it must
            // stringify to such text, as a JSONArray or a JSON string does.
            List<UserInfo> providerDatas = parseProviderInfos(userData.get("providerInfos").toString());
            telteriaUser.setProviderData(providerDatas);
            // Without providerInfos, neither providers nor providerData is set and both keep the
            // TelteriaUserImpl defaults.
            telteriaUser.setProviders(collectProviderIds(providerDatas));
        }

        telteriaUser.setIdToken(idToken);
        return telteriaUser;

    }

    /**
     * On a JSON error the entries parsed before it are kept, so the result may be partial or
     * empty; it is never null.
     */
    private static List<UserInfo> parseProviderInfos(String providerInfos) {

        List<UserInfo> providerDatas = new ArrayList<UserInfo>();

        try {
            JSONArray providerUserInfos = new JSONArray(providerInfos);

            for (int i = 0; i < providerUserInfos.length(); i++) {

                JSONObject providerUserInfo = (JSONObject) providerUserInfos.get(i);
                TelteriaUserInfoImp telteriaUserInfoImp = new TelteriaUserInfoImp();

                // Here the uid comes from the uid key, not federatedId as in parseUser, and every
                // field is set via optString, so absent ones become "".
                telteriaUserInfoImp.setUid(providerUserInfo.optString("uid"));
                telteriaUserInfoImp.setPhone(providerUserInfo.optString("phone"));
                telteriaUserInfoImp.setEmail(providerUserInfo.optString("email"));
                telteriaUserInfoImp.setDisplayName(providerUserInfo.optString("displayName"));
                telteriaUserInfoImp.setPhotoUrl(providerUserInfo.optString("photoUrl"));
                telteriaUserInfoImp.setProviderId(providerUserInfo.optString("providerId"));

                providerDatas.add(telteriaUserInfoImp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return providerDatas;
    }

    /**
     * Ids come out in the same order as providerDatas.
     */
    private static List<String> collectProviderIds(List<UserInfo> providerDatas) {

        List<String> providers = new ArrayList<String>();

        for (UserInfo telteriaUserInfoImp : providerDatas) {
            providers.add(telteriaUserInfoImp.getProviderId());
        }

        return providers;
    }

}
