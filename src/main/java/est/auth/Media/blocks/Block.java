/*
 * Content unit type; each implementation reports one BlockType naming its kind.
 */
package est.auth.Media.blocks;

import est.auth.Media.utils.BlockType;

public interface Block {
    public BlockType getType();
}
