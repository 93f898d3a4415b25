package est.auth.res;

import est.auth.R;

/**
 * The media library's layouts, as its view holders read them: each points at est.auth.R.
 */
public final class LayoutIds {
    public static final int media_comment = R.layout.media_comment;
    public static final int media_comment_bottom = R.layout.media_comment_bottom;
    public static final int media_comment_top = R.layout.media_comment_top;
    public static final int media_divider = R.layout.media_divider;
    public static final int media_html_like_panel = R.layout.media_html_like_panel;
    public static final int media_html_map = R.layout.media_html_map;
    public static final int media_html_post_group_header = R.layout.media_html_post_group_header;
    public static final int media_html_post_journal = R.layout.media_html_post_journal;
    public static final int media_html_post_owner = R.layout.media_html_post_owner;
    public static final int media_html_relative_post = R.layout.media_html_relative_post;
    public static final int media_html_social_networks = R.layout.media_html_social_networks;
    public static final int media_html_video = R.layout.media_html_video;
    public static final int media_image = R.layout.media_image;
    public static final int media_list_item_ordered = R.layout.media_list_item_ordered;
    public static final int media_list_item_unordered = R.layout.media_list_item_unordered;
    public static final int media_quote_type_1 = R.layout.media_quote_type_1;
    public static final int media_survey = R.layout.media_survey;
    public static final int media_text_main = R.layout.media_text_main;
    public static final int media_text_title = R.layout.media_text_title;
}
