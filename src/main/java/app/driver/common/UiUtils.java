package app.driver.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UiUtils {

    /** The character of a Unicode code point as a string (8376 is the tenge sign). */
    public static String charFromCodePoint(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /** Reads the stream to its end as UTF-8 text. */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
