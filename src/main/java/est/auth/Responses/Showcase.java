package est.auth.Responses;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import est.auth.ImageType;

/**
 * A downloaded image (avatar or car photo) kept as a file: its kind, the id it belongs to and
 * the file path.
 */
public class Showcase {
    private ImageType type;
    private long id;
    private String path;

    public Showcase(ImageType type, long id, String path) {
        this.type = type;
        this.id = id;
        this.path = path;
    }

    public ImageType getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getBitmap() {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
