/*
 * Carries one comment for display, reports the COMMENT type, and returns the same comment object
 * it was given.
 */
package est.auth.Media.blocks;

import est.auth.Media.model.Comment;
import est.auth.Media.utils.BlockType;

public class CommentBlock implements Block{

    private Comment comment;

    public CommentBlock(Comment comment){
        this.comment = comment;
    }

    @Override
    public BlockType getType() {
        return BlockType.COMMENT;
    }

    public Comment getComment(){
        return comment;
    }
}
