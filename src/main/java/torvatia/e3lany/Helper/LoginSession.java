package torvatia.e3lany.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import torvatia.e3lany.Activity.HomeActivity;
import torvatia.e3lany.Activity.LoginActivity;
import torvatia.e3lany.Models.Login;
import torvatia.e3lany.R;

/**
 * The signed-in user's session: the Login (user and _token) kept as JSON under "login" in the
 * "LOGIN_FILE" preferences. isLogin tells whether one is saved.
 */
public class LoginSession {
    public static boolean isLogin;
    public static SharedPreferences loginFile;

    public static void restore(Context context) {
        loginFile = context.getSharedPreferences("LOGIN_FILE", Context.MODE_PRIVATE);
        isLogin = loginFile.contains("login");
    }

    public static Login setdata(Context context) {
        loginFile = context.getSharedPreferences("LOGIN_FILE", Context.MODE_PRIVATE);
        return new Gson().fromJson(loginFile.getString("login", ""), Login.class);
    }

    public static void saveLogin(Context context, Login login) {
        loginFile = context.getSharedPreferences("LOGIN_FILE", Context.MODE_PRIVATE);
        loginFile.edit().putString("login", new Gson().toJson(login)).apply();
        isLogin = true;
    }

    /**
     * Forgets the session and starts a fresh HomeActivity in a new task, closing this one.
     */
    public static void clearData(Activity activity) {
        loginFile = activity.getSharedPreferences("LOGIN_FILE", Context.MODE_PRIVATE);
        loginFile.edit().clear().apply();
        isLogin = false;
        restartHome(activity);
    }

    /**
     * Starts a fresh HomeActivity in a new task and closes this one, so the drawer header and
     * ProfileFragment, which read the session only when built, show the session as it is now.
     */
    public static void restartHome(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void plsGoLogin(Activity activity) {
        Dialogs.showToast(activity.getString(R.string.plz_login), activity);
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
