/*
 * Holds a poll as Gson reads it from JSON: its id, name, total vote count, current vote and
 * options. The total and the vote have setters, so a caller can change them locally after the poll
 * is read. The option list stays null when the JSON lacks options.
 */
package est.auth.Media.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Poll {

    @SerializedName("id") @Expose private long id;
    @SerializedName("name") @Expose private String name;
    @SerializedName("total_votes") @Expose private int totalVotes;
    /**
     * Boxed, so it stays null when the JSON has no vote field, unlike totalVotes, which defaults
     * to 0.
     */
    @SerializedName("vote") @Expose private Integer vote;
    @SerializedName("options") @Expose private List<PollOption> options;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTotalVotes() {
        return totalVotes;
    }

    public void setTotalVotes(int totalVotes) {
        this.totalVotes = totalVotes;
    }

    public Integer getVote() {
        return vote;
    }

    public void setVote(Integer vote) {
        this.vote = vote;
    }

    public List<PollOption> getOptions() {
        return options;
    }
}
