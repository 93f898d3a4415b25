/*
 * Wraps a post and reports COMMENT_BOTTOM. The post sits in a package-visible field with no
 * getter.
 */
package est.auth.Media.blocks;

import est.auth.Media.model.Post;
import est.auth.Media.utils.BlockType;

public class BottomCommentBlock implements Block{

    Post comment;

    public BottomCommentBlock(Post comment){
        this.comment = comment;
    }

    @Override
    public BlockType getType() {
        return BlockType.COMMENT_BOTTOM;
    }
}
