package cn.sylato.manager;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.User;

/**
 * Keeps the signed-in user in the "config" preferences under the keys the screens read with
 * getHelper().getConfig: USER_NAME, USER_PASSWORD, TOKEN, TOKEN_SECRET and IS_CHECKED (remember
 * password). The password is kept for the password change; the login screen fills it in only while
 * IS_CHECKED is set.
 */
public class UserManager {
    private static final String CONFIG = "config";
    private static UserManager instance;

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public User getUser() {
        SharedPreferences sp = getPreferences();
        User user = new User();
        user.setUserName(sp.getString("USER_NAME", null));
        user.setUserPassword(sp.getString("USER_PASSWORD", null));
        user.setUserToken(sp.getString("TOKEN", null));
        user.setUserTokenSecret(sp.getString("TOKEN_SECRET", null));
        user.setSavepwd(sp.getBoolean("IS_CHECKED", false));
        return user;
    }

    public void setUser(User user) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("USER_NAME", user.getUserName());
        editor.putString("TOKEN", user.getUserToken());
        editor.putString("TOKEN_SECRET", user.getUserTokenSecret());
        editor.putBoolean("IS_CHECKED", user.isSavepwd());
        editor.putString("USER_PASSWORD", user.getUserPassword());
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return UbiaApplication.context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
    }
}
