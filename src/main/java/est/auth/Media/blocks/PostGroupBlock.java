/*
 * Carries the community a post belongs to and hands back the same object it received, under the
 * POST_GROUP block type.
 */
package est.auth.Media.blocks;

import est.auth.Media.model.Community;
import est.auth.Media.utils.BlockType;

public class PostGroupBlock implements Block{

    private Community group;

    public PostGroupBlock(Community group){
        this.group = group;
    }

    @Override
    public BlockType getType() {
        return BlockType.POST_GROUP;
    }

    public Community getGroup() {
        return group;
    }
}
