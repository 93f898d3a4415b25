/*
 * Reports bytes available to this JVM on the partition holding a path.
 */
package app.driver.common;

import java.io.File;

public class StorageUtils {

    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }
}
