/*
 * Gson model of one poll answer with its id, text and vote count read from JSON; setVotes lets the
 * count change locally after the object is built.
 */
package est.auth.Media.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One answer of a survey and the votes it has.
 */
public class PollOption {
    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("votes")
    private int votes;

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }
}
