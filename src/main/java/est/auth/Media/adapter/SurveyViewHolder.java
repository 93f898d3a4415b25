/*
 * Binds the views of a survey row once in the constructor: the options list, the question, a type
 * label, a voted counter, and a vote button with its label. The question is then set in bold
 * Roboto, and the type, counter and vote label in light Roboto.
 */
package est.auth.Media.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.auth.R;

public class SurveyViewHolder extends MediaViewHolder{
    public ListView list;
    public TextView question;
    public TextView type;
    public TextView votedCounter;
    public TextView vote;
    public FrameLayout voteButton;
    public SurveyViewHolder(View itemView, TypefaceProvider typefaceProvider) {
        super(itemView);
        list = itemView.findViewById(R.id.list);
        question = itemView.findViewById(R.id.tvSurveyQuestion);
        type = itemView.findViewById(R.id.tvSurveyType);
        votedCounter = itemView.findViewById(R.id.tvVotedCounter);
        vote = itemView.findViewById(R.id.tvVote);
        voteButton = itemView.findViewById(R.id.flVoteButton);

        // The typeface calls depend on the lookups above having run first. If the layout lacks one
        // of these ids, findViewById returns null and the matching setTypeface call throws.
        question.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoBold));
        type.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        votedCounter.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
        vote.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoLite));
    }
}
