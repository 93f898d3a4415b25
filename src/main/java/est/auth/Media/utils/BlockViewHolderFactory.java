/*
 * Builds the view holder for each kind of content block. createViewHolder switches on the
 * BlockType, inflates that type's layout into a detached view and wraps it in the matching
 * MediaViewHolder subclass. Several types share one layout and holder. Any type without its own
 * case falls back to a text holder around an empty view. The inflater and context are fixed at
 * construction, and the same TypefaceProvider goes to every holder the factory creates.
 */
package est.auth.Media.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import est.auth.Media.adapter.CommentViewHolder;
import est.auth.Media.adapter.CommentsHeaderViewHolder;
import est.auth.Media.adapter.CoverViewHolder;
import est.auth.Media.adapter.DividerViewHolder;
import est.auth.Media.adapter.ImageViewHolder;
import est.auth.Media.adapter.ListItemViewHolder;
import est.auth.Media.adapter.LiteTextViewHolder;
import est.auth.Media.adapter.MapViewHolder;
import est.auth.Media.adapter.MediaViewHolder;
import est.auth.Media.adapter.MediumTextViewHolder;
import est.auth.Media.adapter.NameViewHolder;
import est.auth.Media.adapter.NumberViewHolder;
import est.auth.Media.adapter.PostGroupViewHolder;
import est.auth.Media.adapter.PostViewHolder;
import est.auth.Media.adapter.ReactionViewHolder;
import est.auth.Media.adapter.RespondViewHolder;
import est.auth.Media.adapter.ShareViewHolder;
import est.auth.Media.adapter.SurveyViewHolder;
import est.auth.Media.adapter.TextViewHolder;
import est.auth.Media.adapter.YouTubeViewHolder;
import est.auth.R;

public class BlockViewHolderFactory {

    /**
     * Created once from the constructor's context and reused by every case of createViewHolder.
     */
    private LayoutInflater inflater;

    /**
     * Kept only for the default case, which needs a context to build a plain View.
     */
    private Context context;
    /**
     * Passed unchanged to every holder built here, including the fallback one.
     */
    private TypefaceProvider callback;

    public BlockViewHolderFactory(Context context, TypefaceProvider callback) {
        this.context = context;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns a new holder on every call; nothing is cached. Views are inflated with attachToRoot
     * false, so parent only supplies layout parameters and the view is attached later by its
     * container. Example: DIVIDER inflates media_divider and returns a DividerViewHolder.
     */
    public MediaViewHolder createViewHolder(ViewGroup parent, BlockType blockType) {

        switch (blockType) {
            // Plain text and TEXT_TITLE use different layouts and different text holder classes.
            case TEXT: {
                View root = inflater.inflate(R.layout.media_text_main, parent, false);
                return new LiteTextViewHolder(root, callback);
            }

            case TEXT_TITLE: {
                View root = inflater.inflate(R.layout.media_text_title, parent, false);
                return new MediumTextViewHolder(root, callback);
            }

            case VIDEO: {
                View root = inflater.inflate(R.layout.media_html_video, parent, false);
                return new YouTubeViewHolder(root, callback);
            }

            case MAP:
            {
                View root = inflater.inflate(R.layout.media_html_map, parent, false);
                return new MapViewHolder(root, callback);
            }

            case LIKE_PANEL:
            {
                View root = inflater.inflate(R.layout.media_html_like_panel, parent, false);
                return new ReactionViewHolder(root, callback);
            }

            case SOCIAL_NETWORKS:
            {
                View root = inflater.inflate(R.layout.media_html_social_networks, parent, false);
                return new ShareViewHolder(root, callback);
            }

            case JOURNAL:
            {
                View root = inflater.inflate(R.layout.media_html_post_journal, parent, false);
                return new CoverViewHolder(root, callback);
            }

            // Group and category headers share one layout and PostGroupViewHolder.
            case POST_GROUP:
            case POST_CATEGORY:
            {
                View root = inflater.inflate(R.layout.media_html_post_group_header, parent, false);
                return new PostGroupViewHolder(root, callback);
            }

            case OWNER:
            {
                View root = inflater.inflate(R.layout.media_html_post_owner, parent, false);
                return new NameViewHolder(root, callback);
            }

            case RELATIVE_POST:
            {
                View root = inflater.inflate(R.layout.media_html_relative_post, parent, false);
                return new PostViewHolder(root, callback);
            }

            // All four quote variants inflate media_quote_type_1 and are wrapped in a
            // TextViewHolder. Giving one of them its own look means giving it its own case.
            case QUOTE_TYPE_1:
            case QUOTE_TYPE_2:
            case QUOTE_TYPE_3:
            case QUOTE_TYPE_4:
            {
                View root = inflater.inflate(R.layout.media_quote_type_1, parent, false);
                return new TextViewHolder(root, callback);
            }

            case IMAGE:
            {
                View root = inflater.inflate(R.layout.media_image, parent, false);
                return new ImageViewHolder(root, callback);
            }

            case DIVIDER:
            {
                View root = inflater.inflate(R.layout.media_divider, parent, false);
                return new DividerViewHolder(root, callback);
            }

            // Ordered and unordered list items use separate layouts, and only the ordered one gets
            // a NumberViewHolder.
            case LIST_ITEM_ORDERED:
            {
                View root = inflater.inflate(R.layout.media_list_item_ordered, parent, false);
                return new NumberViewHolder(root, callback);
            }

            case LIST_ITEM_UNORDERED:
            {
                View root = inflater.inflate(R.layout.media_list_item_unordered, parent, false);
                return new ListItemViewHolder(root, callback);
            }

            // The three comment types map to a header holder, a holder per comment and a
            // RespondViewHolder.
            case COMMENT_TOP:
            {
                View root = inflater.inflate(R.layout.media_comment_top, parent, false);
                return new CommentsHeaderViewHolder(root, callback);
            }

            case COMMENT:
            {
                View root = inflater.inflate(R.layout.media_comment, parent, false);
                return new CommentViewHolder(root, callback);
            }

            case COMMENT_BOTTOM:
            {
                View root = inflater.inflate(R.layout.media_comment_bottom, parent, false);
                return new RespondViewHolder(root, callback);
            }

            case SURVEY:
            {
                View root = inflater.inflate(R.layout.media_survey, parent, false);
                return new SurveyViewHolder(root, callback);
            }

            // The fallback view is built with new View(context) rather than inflated, so it
            // contains no child views.
            default:
                // unknown block types get an empty text holder
                return new LiteTextViewHolder(new View(context), callback);
        }
    }
}
