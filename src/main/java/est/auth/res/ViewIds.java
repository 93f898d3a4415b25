package est.auth.res;

import est.auth.R;

/**
 * The media library's view ids, as its view holders read them: each points at est.auth.R.
 */
public final class ViewIds {
    public static final int csFrame = R.id.csFrame;
    public static final int flButtonDislike = R.id.flButtonDislike;
    public static final int flButtonFacebook = R.id.flButtonFacebook;
    public static final int flButtonFavorites = R.id.flButtonFavorites;
    public static final int flButtonLike = R.id.flButtonLike;
    public static final int flButtonMail = R.id.flButtonMail;
    public static final int flButtonOk = R.id.flButtonOk;
    public static final int flButtonOthers = R.id.flButtonOthers;
    public static final int flButtonShare = R.id.flButtonShare;
    public static final int flButtonSubscribe = R.id.flButtonSubscribe;
    public static final int flButtonVk = R.id.flButtonVk;
    public static final int flCross = R.id.flCross;
    public static final int flSubLine1 = R.id.flSubLine1;
    public static final int flSubLine2 = R.id.flSubLine2;
    public static final int flSubLine3 = R.id.flSubLine3;
    public static final int flSubcommentFrame = R.id.flSubcommentFrame;
    public static final int flVoteButton = R.id.flVoteButton;
    public static final int ivAvatarBig = R.id.ivAvatarBig;
    public static final int ivAvatarSmall = R.id.ivAvatarSmall;
    public static final int ivCommentsRespondIcon = R.id.ivCommentsRespondIcon;
    public static final int ivCoverBig = R.id.ivCoverBig;
    public static final int ivCoverRound = R.id.ivCoverRound;
    public static final int ivFadingDivider = R.id.ivFadingDivider;
    public static final int ivIcon = R.id.ivIcon;
    public static final int ivImage = R.id.ivImage;
    public static final int ivLeftDivider = R.id.ivLeftDivider;
    public static final int ivRepeatableDivider = R.id.ivRepeatableDivider;
    public static final int ivSortingSign = R.id.ivSortingSign;
    public static final int list = R.id.list;
    public static final int llAddComment = R.id.llAddComment;
    public static final int llFrame = R.id.llFrame;
    public static final int llRespond = R.id.llRespond;
    public static final int mapView = R.id.mapView;
    public static final int postFrame = R.id.postFrame;
    public static final int topPaddingView = R.id.topPaddingView;
    public static final int topSpace = R.id.topSpace;
    public static final int tvAddComment = R.id.tvAddComment;
    public static final int tvAuthorName = R.id.tvAuthorName;
    public static final int tvButtonSubscribe = R.id.tvButtonSubscribe;
    public static final int tvCommentAuthor = R.id.tvCommentAuthor;
    public static final int tvCommentResponds = R.id.tvCommentResponds;
    public static final int tvCommentTime = R.id.tvCommentTime;
    public static final int tvCommentsCount = R.id.tvCommentsCount;
    public static final int tvCommentsSorting = R.id.tvCommentsSorting;
    public static final int tvCommentsText = R.id.tvCommentsText;
    public static final int tvDate = R.id.tvDate;
    public static final int tvJournalName = R.id.tvJournalName;
    public static final int tvJournalText = R.id.tvJournalText;
    public static final int tvLikeCount = R.id.tvLikeCount;
    public static final int tvName = R.id.tvName;
    public static final int tvNum = R.id.tvNum;
    public static final int tvPostDate = R.id.tvPostDate;
    public static final int tvPostGroupName = R.id.tvPostGroupName;
    public static final int tvPostName = R.id.tvPostName;
    public static final int tvPostText = R.id.tvPostText;
    public static final int tvSubscribersCount = R.id.tvSubscribersCount;
    public static final int tvSurveyQuestion = R.id.tvSurveyQuestion;
    public static final int tvSurveyType = R.id.tvSurveyType;
    public static final int tvText = R.id.tvText;
    public static final int tvVote = R.id.tvVote;
    public static final int tvVotedCounter = R.id.tvVotedCounter;
    public static final int vButton = R.id.vButton;
    public static final int youtubePlayerView = R.id.youtubePlayerView;
}
