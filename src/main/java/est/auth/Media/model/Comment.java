/*
 * Holds one comment as Gson reads it from JSON, plus a reply tree built on the client from parent
 * links and reply lists. Ratings travel as single-letter codes that getRating and setRating map to
 * and from Rating. The tree fields carry no @Expose or @SerializedName. Callers link comments with
 * setParent and addReply. sortReplies then orders every level, and getAllComments flattens the
 * tree for display, descending only into expanded comments. getDepth walks parent links, so
 * parents must be set before depth is read.
 */
package est.auth.Media.model;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Comment {

    @SerializedName("id") @Expose private long id;
    @SerializedName("post_id") @Expose private Long postId;
    @SerializedName("owner") @Expose private User owner;
    @SerializedName("text") @Expose private String text;
    @SerializedName("rated") @Expose private String rated;
    @SerializedName("rating_positive") @Expose private Long ratingPositive;
    @SerializedName("deleted") @Expose private Long deleted;
    @SerializedName("rating_negative") @Expose private Long ratingNegative;
    @SerializedName("timestamp") @Expose private Long timestamp;
    @SerializedName("reply") @Expose private Long reply;

    /**
     * Parent in the reply tree; null marks a top-level comment, which getDepth reports as depth 0.
     */
    private Comment parent = null;
    private ArrayList<Comment> replies = new ArrayList<>();
    /**
     * Controls whether getAllComments lists this comment's replies; every comment starts
     * collapsed.
     */
    private boolean expanded = false;

    public long getId() {
        return id;
    }

    public Long getPostId() {
        return postId;
    }

    public User getOwner() {
        return owner;
    }

    public String getText() {
        return text;
    }

    /**
     * The code p maps to Like and n to Dislike; null, u or any other code reads as Unset.
     */
    public Rating getRating() {
        if (rated == null) {
            return Rating.Unset;
        }

        switch (rated) {
            case "p": {
                return Rating.Like;
            }

            case "n": {
                return Rating.Dislike;
            }

            case "u": default: {
                return Rating.Unset;
            }
        }
    }

    /**
     * Unset is written as u rather than null, and getRating reads u back as Unset. A null argument
     * throws NullPointerException at the switch.
     */
    public void setRating(final Rating rating) {
        switch (rating) {
            case Like: {
                this.rated = "p";
            } break;

            case Dislike: {
                this.rated = "n";
            } break;

            case Unset: {
                this.rated = "u";
            } break;
        }
    }

    /**
     * Parses the stored HTML in compact mode into styled text and copies it into a plain String.
     * It then drops at most one trailing newline, so text ending in two newlines keeps one.
     */
    public String getDisplayText() {
        Spanned spanned = HtmlCompat.fromHtml(this.text, HtmlCompat.FROM_HTML_MODE_COMPACT);
        String string = new StringBuilder(spanned).toString();
        if (string.endsWith("\n")) {
            string = string.substring(0, string.length() - 1);
        }
        return string;
    }

    /**
     * Any non-null value counts as deleted, so setDeleted(false) clears the field to null rather
     * than storing 0.
     */
    public boolean isDeleted() {
        return deleted != null;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted ? 1L : null;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getRatingPositive() {
        return ratingPositive;
    }

    public void setRatingPositive(Long ratingPositive) {
        this.ratingPositive = ratingPositive;
    }

    public Long getRatingNegative() {
        return ratingNegative;
    }

    public void setRatingNegative(Long ratingNegative) {
        this.ratingNegative = ratingNegative;
    }

    /**
     * Returns positive minus negative, so 7 and 3 give 4. Unboxing throws NullPointerException if
     * either count is null.
     */
    public Long getRatingScore() {
        return ratingPositive - ratingNegative;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Long getReply() {
        return reply;
    }

    /**
     * Returns the live list, so changes made by callers alter the tree itself.
     */
    public ArrayList<Comment> getReplies() {
        return replies;
    }

    /**
     * Does not set the reply's parent; call setParent as well, or getDepth undercounts.
     */
    public void addReply(Comment c) {
        replies.add(c);
    }

    public Comment getParent() {
        return parent;
    }

    // This comment followed by its nested replies, descending only into expanded comments
    public ArrayList<Comment> getAllComments() {
        // Builds a preorder list: an expanded A whose replies B and C are both collapsed yields A,
        // B, C, leaving out the replies of B and C.
        ArrayList<Comment> ret = new ArrayList<>();
        ret.add(this);
        if (replies.size() > 0 && expanded) {
            for (Comment reply : replies) {
                ret.addAll(reply.getAllComments());
            }
        }
        return ret;
    }

    public void setParent(Comment parent) {
        this.parent = parent;
    }

    /**
     * Recurses up the parent chain, so a reply to a reply of a top-level comment has depth 2.
     */
    public Long getDepth() {
        return parent == null ? 0L : parent.getDepth() + 1;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Sorts each level in place from the top down, using the same comparator throughout.
     */
    public void sortReplies(Comparator<Comment> comparator) {
        if (replies.size() > 0) {
            Collections.sort(replies, comparator);
            for (Comment r : replies) {
                r.sortReplies(comparator);
            }
        }
    }
}
