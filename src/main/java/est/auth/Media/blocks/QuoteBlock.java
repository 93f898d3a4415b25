/*
 * Holds quote markup and a numeric style that getType maps to one of four quote block types.
 */
package est.auth.Media.blocks;

import org.jsoup.nodes.Element;

import est.auth.Media.utils.BlockType;

public class QuoteBlock implements Block{

    private String text;
    private int type;

    QuoteBlock(String text, int type){
        this.text = text;
        this.type = type;
    }

    /**
     * Building from an element keeps its inner HTML and always uses style 1; other styles need the
     * package-private constructor.
     */
    public QuoteBlock(Element item){
        this(item.html(), 1);
    }

    public String getText() {
        return text;
    }

    @Override
    public BlockType getType() {
        // Styles outside 1 to 4 fall back to QUOTE_TYPE_1.
        switch (type){
            case 1: return BlockType.QUOTE_TYPE_1;
            case 2: return BlockType.QUOTE_TYPE_2;
            case 3: return BlockType.QUOTE_TYPE_3;
            case 4: return BlockType.QUOTE_TYPE_4;
            default: return BlockType.QUOTE_TYPE_1;
        }
    }
}
