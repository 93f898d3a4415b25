/*
 * Carries a poll vote request body with two ids, which Gson writes as id and vote_id; both are set
 * once in the constructor.
 */
package est.auth.Media.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PollVote {

    @SerializedName("id") @Expose private long id;
    @SerializedName("vote_id") @Expose private long voteId;

    public PollVote(long id, long voteId) {
        super();
        this.id = id;
        this.voteId = voteId;
    }

}
