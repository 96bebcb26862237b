/*
 * Sends the app's HTTP requests and turns failed responses into user feedback. Each request helper
 * builds a fresh AsyncHttpClient with a 30 second timeout and version, language and JSON accept
 * headers. While a user is logged in it adds a Bearer token read through LoginSession, then starts
 * the call against BASE_URL plus the given path; results arrive later on the handler.
 * handleFailure is called from those handlers' failure callbacks: it parses the error body and
 * picks a toast, or clears the session when the account was deleted.
 */
package torvatia.e3lany.Api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Type;

import torvatia.e3lany.Helper.Dialogs;
import torvatia.e3lany.Helper.ErrorResponse;
import torvatia.e3lany.Helper.LoginSession;
import torvatia.e3lany.R;

public class APIModel {
    public static String os = "1";
    /**
     * Sent as the version header on every request.
     */
    public static String version = "v1";
    // Over TLS: the requests carry the Bearer token and the user's data.
    public static final String BASE_URL = "https://api-host.example/api/";
    /**
     * Image paths from the API are appended to this to build the URLs the adapters load.
     */
    public static final String image_url = "http://api-host.example/storage/";

    public static final int SUCCESS = 200;
    public static final int CREATED = 201;
    public static final int Error = 409;
    /**
     * REFRESH_TOKEN and UNAUTHORIZE share 401, so a switch can list only one of them;
     * handleFailure uses REFRESH_TOKEN.
     */
    public static final int REFRESH_TOKEN = 401;
    public static final int BAD_REQUEST = 400;
    public static final int USER_DELETE = 403;
    public static final int BLOCK = 456;
    public static final int wrong_input = 402;
    public static final int Not_FOUND = 404;
    public static final int wrong_credentials = 406;
    public static final int validationerror = 422;
    public static final int UNAUTHORIZE = 401;
    /**
     * FORCE_UPDATE and SERVER_ERROR have no case in handleFailure, so they end in the no-network
     * toast.
     */
    public static final int FORCE_UPDATE = 451;
    public static final int SERVER_ERROR = 500;
    public static final int take = 10;

    /**
     * Callback passed to handleFailure by callers such as the favorites toggle, whose
     * implementation repeats its own request.
     */
    public interface RefreshTokenListener {
        void onRefresh();
    }

    public static void userResponses(Activity activity, int UserStatus) {
        switch (UserStatus) {
            case BLOCK:

                break;
            case USER_DELETE:
        }
    }

    /**
     * Example: a 404 whose body has an empty message but a msg shows msg; a 500 skips parsing and,
     * having no case, shows the no-network text, as does any status not listed, such as 451.
     */
    public static void handleFailure(final Context activity, int UserStatus, String message, final RefreshTokenListener listener) {
        Log.e("fail", UserStatus + "--" + message);
        // The screen that asked was left before the answer came: there is nothing to show it on.
        if (activity == null) return;
        ErrorResponse errorResponse;
        // TypeToken gives Gson the target type for the parse.
        Type type = new TypeToken<ErrorResponse>() {
        }.getType();
        errorResponse = new ErrorResponse();
        // The body of a 500 is not parsed; an unparsable body for any other status leaves the
        // empty ErrorResponse made above.
        if (UserStatus!=SERVER_ERROR){
            try {
                errorResponse = new Gson().fromJson(message, type);
            } catch (Exception e) {
            }
        }
        // An empty body parses to null; it is read as a body with no message.
        if (errorResponse == null) errorResponse = new ErrorResponse();
        switch (UserStatus) {
            case REFRESH_TOKEN:
                // Text choice, repeated in each message case: message when it is not empty, else
                // msg, else an empty toast.
                if (errorResponse.getMessage().equals("")) {
                    Dialogs.showToast(errorResponse.getMsg() != null ? errorResponse.getMsg() : "", activity);
                } else {
                    Dialogs.showToast(errorResponse.getMessage() != null ? errorResponse.getMessage() : "", activity);

                }
                break;
            case BAD_REQUEST:
                if (errorResponse.getMessage().equals("")) {
                    Dialogs.showToast(errorResponse.getMsg() != null ? errorResponse.getMsg() : "", activity);
                } else {
                    Dialogs.showToast(errorResponse.getMessage() != null ? errorResponse.getMessage() : "", activity);

                }
                break;
            case wrong_input:
                if (errorResponse.getMessage().equals("")) {
                    Dialogs.showToast(errorResponse.getMsg() != null ? errorResponse.getMsg() : "", activity);
                } else {
                    Dialogs.showToast(errorResponse.getMessage() != null ? errorResponse.getMessage() : "", activity);
                }
                break;
            case Not_FOUND:
                if (errorResponse.getMessage().equals("")) {
                    Dialogs.showToast(errorResponse.getMsg() != null ? errorResponse.getMsg() : "", activity);
                } else {
                    Dialogs.showToast(errorResponse.getMessage() != null ? errorResponse.getMessage() : "", activity);

                }
                break;
            case USER_DELETE:
                // Loads the stored login preferences into LoginSession before reading the account
                // type; either type ends with the session cleared, and the cast needs an Activity.
                LoginSession.loginFile = activity.getSharedPreferences("LOGIN_FILE", Context.MODE_PRIVATE);
                if (LoginSession.loginFile.getString("type", "").equals("3")) {
                    LoginSession.clearData((Activity) activity);

                } else {
                    LoginSession.clearData((Activity) activity);

                }
                Toast.makeText(activity, activity.getString(R.string.user_deleted), Toast.LENGTH_SHORT).show();
                break;
            case wrong_credentials:
                if (errorResponse.getMessage().equals("")) {
                    // Unlike the other cases, a missing text here falls back to the page_not
                    // string.
                    Dialogs.showToast(errorResponse.getMsg() != null ? errorResponse.getMsg() : activity.getString(R.string.page_not), activity);
                } else {
                    Dialogs.showToast(errorResponse.getMessage() != null ? errorResponse.getMessage() : activity.getString(R.string.page_not), activity);
                }
                break;
            case validationerror:
                if (errorResponse.getMessage().equals("")) {
                    Dialogs.showToast(errorResponse.getMsg() != null ? errorResponse.getMsg() : "", activity);
                } else {
                    Dialogs.showToast(errorResponse.getMessage() != null ? errorResponse.getMessage() : "", activity);
                }
                break;
            case Error:
                if (errorResponse.getMessage().equals("")) {
                    Dialogs.showToast(errorResponse.getMsg() != null ? errorResponse.getMsg() : "", activity);
                } else {
                    Dialogs.showToast(errorResponse.getMessage() != null ? errorResponse.getMessage() : "", activity);
                }
                break;
            default:
                // Reached for 500 and for every status not listed above.
                Dialogs.showToast(activity.getString(R.string.no_network), activity);
                break;


        }

    }


    /**
     * A GET carries no form body, so the content type is JSON. X-localization comes from the
     * language1 string resource, so it follows the app's locale. Authorization is added only while
     * LoginSession.isLogin is set. The method returns the client at once; the handler receives the
     * outcome.
     */
    public static AsyncHttpClient getMethod(Activity activity, String URL, TextHttpResponseHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Each helper sets 30 * 1000 ms, that is 30 seconds, on its own client, since no client is
        // shared between calls.
        client.setTimeout(30 * 1000);
        client.addHeader("version", "" + version);
        client.addHeader("X-localization", activity.getString(R.string.language1));
        client.addHeader("Content-Type", "application/json");
        client.addHeader("Accept", "application/json");
        if (LoginSession.isLogin)
            client.addHeader("Authorization", "Bearer " + LoginSession.setdata(activity)._token);
        client.get(BASE_URL + URL, handler);
        return client;
    }

    /**
     * Same headers as getMethod except the form-encoded content type, matching the RequestParams
     * body sent by POST.
     */
    public static AsyncHttpClient postMethod(Activity activity, String URL, RequestParams params, TextHttpResponseHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        client.addHeader("version", "" + version);
        client.addHeader("X-localization", activity.getString(R.string.language1));
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Accept", "application/json");
        if (LoginSession.isLogin)
            client.addHeader("Authorization", "Bearer " + LoginSession.setdata(activity)._token);
        client.post(BASE_URL + URL, params, handler);
        return client;
    }

    /**
     * Like postMethod but sent as PUT.
     */
    public static AsyncHttpClient putMethod(Activity activity, String URL, RequestParams params, TextHttpResponseHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        client.addHeader("version", "" + version);
        client.addHeader("X-localization", activity.getString(R.string.language1));
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Accept", "application/json");
        if (LoginSession.isLogin)
            client.addHeader("Authorization", "Bearer " + LoginSession.setdata(activity)._token);
        client.put(BASE_URL + URL, params, handler);
        return client;
    }

    /**
     * Like getMethod but sent as DELETE, with no body.
     */
    public static AsyncHttpClient deleteMethod(Activity activity, String URL, TextHttpResponseHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        client.addHeader("version", "" + version);
        client.addHeader("X-localization", activity.getString(R.string.language1));
        client.addHeader("Content-Type", "application/json");
        client.addHeader("Accept", "application/json");
        if (LoginSession.isLogin)
            client.addHeader("Authorization", "Bearer " + LoginSession.setdata(activity)._token);
        client.delete(BASE_URL + URL, handler);
        return client;
    }

    /**
     * Builds the same POST as postMethod: same headers, token rule, path and params.
     */
    public static AsyncHttpClient tokenPost(Activity activity, String URL, RequestParams params, TextHttpResponseHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        client.addHeader("version", "" + version);
        client.addHeader("X-localization", activity.getString(R.string.language1));
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Accept", "application/json");
        if (LoginSession.isLogin)
            client.addHeader("Authorization", "Bearer " + LoginSession.setdata(activity)._token);
        client.post(BASE_URL + URL, params, handler);
        return client;
    }

}
