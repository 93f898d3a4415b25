/*
 * Carries the tag used as a post's category and hands back the same object passed in, under the
 * POST_CATEGORY type.
 */
package est.auth.Media.blocks;

import est.auth.Media.model.Tag;
import est.auth.Media.utils.BlockType;

public class PostCategoryBlock implements Block{

    private Tag category;

    public PostCategoryBlock(Tag category) {
        this.category = category;
    }

    public Tag getCategory(){
        return category;
    }

    @Override
    public BlockType getType() {
        return BlockType.POST_CATEGORY;
    }
}
