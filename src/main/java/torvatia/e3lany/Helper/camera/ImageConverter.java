/*
 * Turns a bitmap or a file into a single-line Base64 string (NO_WRAP). convert first re-encodes
 * the bitmap as a JPEG of quality 80, while getBase64FromFile encodes the file's bytes as they are
 * stored.
 */
package torvatia.e3lany.Helper.camera;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Base64 strings of pictures, as the API takes them in image_base64[i].
 */
public class ImageConverter {
    public static String convert(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String getBase64FromFile(File file) {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
