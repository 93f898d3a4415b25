/*
 * Marker block with no data; it only reports the LIKE_PANEL type.
 */
package est.auth.Media.blocks;

import est.auth.Media.utils.BlockType;

public class LikePanelBlock implements Block{
    @Override
    public BlockType getType() {
        return BlockType.LIKE_PANEL;
    }
}
