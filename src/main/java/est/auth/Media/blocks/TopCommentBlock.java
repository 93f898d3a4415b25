/*
 * Wraps a post under the COMMENT_TOP type and exposes its comment count; getCommentsCount throws
 * if the wrapped post is null.
 */
package est.auth.Media.blocks;

import est.auth.Media.model.Post;
import est.auth.Media.utils.BlockType;

public class TopCommentBlock implements Block{

    Post comment;

    public TopCommentBlock(Post comment){
        this.comment = comment;
    }

    @Override
    public BlockType getType() {
        return BlockType.COMMENT_TOP;
    }

    public long getCommentsCount(){
        return comment.getComments();
    }
}
