/*
 * Routes taps from the post's adapter to the fragment's action sheet. A tap on a comment records
 * it as the fragment's current comment and opens the owner or non-owner sheet. Which one depends
 * on whether the comment owner's id matches the signed-in identity's id. The other two callbacks
 * open the new-comment sheet or the sorting sheet.
 */
package app.driver.frag;

import est.auth.Media.BlockAdapter;
import est.auth.Media.model.Comment;
import est.driver.ESTApp;

class MediaItemActions implements BlockAdapter.BlockListener {
    final PostLoader loader;

    MediaItemActions(PostLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onCommentReply(Comment comment) {
        loader.fragment.comment = comment;
        if(comment.getOwner().getId() == ESTApp.instance.auth.getIdentity().getId()) {
            // The owner gets no sheet at all for a deleted comment, while other users still get
            // theirs.
            if(!comment.isDeleted()) {
                loader.fragment.orderActionsSheet.showForOwner(loader.fragment.getFragmentManager(), "TAG", loader.fragment.comment);
            }
        } else {
            loader.fragment.orderActionsSheet.showForNotOwner(loader.fragment.getFragmentManager(), "TAG", loader.fragment.comment);
        }
    }

    @Override
    public void onCommentReply() {
        loader.fragment.orderActionsSheet.showNewComment(loader.fragment.getFragmentManager(), "TAG");
    }

    @Override
    public void onCommentsToggle() {
        loader.fragment.orderActionsSheet.showSorting(loader.fragment.getFragmentManager(), "TAG");

    }
}
