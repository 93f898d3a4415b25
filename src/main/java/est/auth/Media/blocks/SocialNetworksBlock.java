/*
 * Marker block with no data; it only reports the SOCIAL_NETWORKS type.
 */
package est.auth.Media.blocks;

import est.auth.Media.utils.BlockType;

public class SocialNetworksBlock implements Block{

    @Override
    public BlockType getType() {
        return BlockType.SOCIAL_NETWORKS;
    }
}
