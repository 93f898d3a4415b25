package est.auth.Media.blocks;

import org.jsoup.nodes.Element;

import est.auth.Media.utils.BlockType;

public class TextBlock implements Block{

    private String text = "";

    /**
     * The text is taken unmodified from item.html(), with no trimming here.
     */
    public TextBlock(Element item){
        text = item.html();
    }

    @Override
    public BlockType getType() {
        return BlockType.TEXT;
    }

    public String getText() {
        return text;
    }
}
