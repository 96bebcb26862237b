/*
 * Shows the given text as a short toast on the given context.
 */
package torvatia.e3lany.Helper;

import android.content.Context;
import android.widget.Toast;

public class Dialogs {
    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
