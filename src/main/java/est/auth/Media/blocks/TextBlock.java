package est.auth.Media.blocks;

import org.jsoup.nodes.i;

import est.auth.Media.utils.BlockType;

public class TextBlock implements Block{

    private String text = "";

    /**
     * The text is taken unmodified from item.F(), with no trimming here.
     */
    public TextBlock(i item){
        text = item.F();
    }

    @Override
    public BlockType getType() {
        return BlockType.TEXT;
    }

    public String getText() {
        return text;
    }
}
