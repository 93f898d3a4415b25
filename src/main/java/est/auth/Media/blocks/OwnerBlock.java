/*
 * Carries the user who owns a piece of content, returns it as given, and reports the OWNER block
 * type.
 */
package est.auth.Media.blocks;

import est.auth.Media.model.User;
import est.auth.Media.utils.BlockType;

public class OwnerBlock implements Block{

    private User owner;

    public OwnerBlock(User owner){
        this.owner = owner;
    }

    public User getOwner() {
        return owner;
    }

    @Override
    public BlockType getType() {
        return BlockType.OWNER;
    }
}
