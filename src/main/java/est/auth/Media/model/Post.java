/*
 * Holds a post as Gson reads it from JSON and adds state kept only on the client: a lazily created
 * reply list and pinned and locked flags, none of which carry @Expose. Ratings use the same
 * single-letter codes as Comment, mapped through getRating and setRating. getUrl builds the post's
 * web address from its id.
 */
package est.auth.Media.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Post {

    @SerializedName("id") @Expose private long id;
    @SerializedName("category_id") @Expose private Long categoryId;
    @SerializedName("name") @Expose private String name;
    @SerializedName("pg_id") @Expose private Long pgId;
    @SerializedName("owner") @Expose private User owner;
    @SerializedName("text") @Expose private String text;
    @SerializedName("rated") @Expose private String rated;
    @SerializedName("timestamp") @Expose private Long timestamp;
    @SerializedName("comments") @Expose private Long comments;

    /**
     * Created on the first getReplies call if nothing was set, so the getter never returns null.
     */
    private ArrayList<Comment> replies;
    private boolean pinned;
    private boolean locked;

    public long getId() {
        return id;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public Long getPgId() {
        return pgId;
    }

    public User getOwner() {
        return owner;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getText() {
        return text;
    }

    /**
     * The code p is Like and n is Dislike; null, u or anything else is Unset.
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
     * Unset is written as u, not null; a null argument throws NullPointerException at the switch.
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
     * The comment count is a boxed Long and may be null when the JSON omits it.
     */
    public Long getComments() {
        return comments;
    }

    public void setComments(Long comments) {
        this.comments = comments;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public ArrayList<Comment> getReplies() {
        if (replies == null) {
            replies = new ArrayList<>();
        }
        return replies;
    }

    /**
     * Replaces the list; passing null makes the next getReplies call create a fresh empty one.
     */
    public void setReplies(ArrayList<Comment> replies) {
        this.replies = replies;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Appends the id and a trailing slash to a fixed base, so id 42 ends in /post/42/.
     */
    public String getUrl() {
        return "https://portal.example/post/" + getId() + "/";
    }

}
