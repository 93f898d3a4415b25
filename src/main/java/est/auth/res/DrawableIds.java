package est.auth.res;

import est.auth.R;

/**
 * The media library's drawables, as its view holders read them: each points at est.auth.R.
 */
public final class DrawableIds {
    public static final int ic_media_unordered_list_1 = R.drawable.ic_media_unordered_list_1;
    public static final int ic_media_unordered_list_2 = R.drawable.ic_media_unordered_list_2;
    public static final int ic_media_unordered_list_3 = R.drawable.ic_media_unordered_list_3;
    public static final int ic_media_unordered_list_4 = R.drawable.ic_media_unordered_list_4;
    public static final int ic_media_unordered_list_5 = R.drawable.ic_media_unordered_list_5;
    public static final int media_divider_bitmap_dotted = R.drawable.media_divider_bitmap_dotted;
    public static final int media_divider_bitmap_straight = R.drawable.media_divider_bitmap_straight;
    public static final int media_divider_bitmap_wave = R.drawable.media_divider_bitmap_wave;
}
