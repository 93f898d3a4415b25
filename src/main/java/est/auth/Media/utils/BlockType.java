/*
 * Numeric codes 1 to 23 for each kind of content block, with fromValue turning a code back into
 * its constant.
 */
package est.auth.Media.utils;

public enum BlockType {

    TEXT(1),
    MAP(2),
    IMAGE(3),
    POST_GROUP(4),
    VIDEO(5),
    TEXT_TITLE(6),
    RELATIVE_POST(7),
    POST_CATEGORY(8),
    SURVEY(9),
    DIVIDER(10),
    LIKE_PANEL(11),
    SOCIAL_NETWORKS (12),
    OWNER (13),
    JOURNAL(14),
    COMMENT_TOP(15),
    COMMENT(16),
    COMMENT_BOTTOM(17),
    QUOTE_TYPE_1(18),
    QUOTE_TYPE_2(19),
    QUOTE_TYPE_3(20),
    QUOTE_TYPE_4(21),
    LIST_ITEM_ORDERED(22),
    LIST_ITEM_UNORDERED(23);

    final public int type;

    BlockType(int type) {
        this.type = type;
    }

    /**
     * Linear scan over all constants; an unknown code falls back to TEXT, so fromValue(6) gives
     * TEXT_TITLE and fromValue(99) gives TEXT.
     */
    public static BlockType fromValue(int type) {
        for (BlockType blockType: BlockType.values()) {
            if (blockType.type == type) return blockType;
        }

        return TEXT;
    }

}
