/*
 * Holds a plain title string that is given directly rather than parsed from an element, under the
 * TEXT_TITLE block type.
 */
package est.auth.Media.blocks;

import est.auth.Media.utils.BlockType;

public class TextTitleBlock implements Block {

    private String text = "";

    public TextTitleBlock(String text){
        this.text = text;
    }

    @Override
    public BlockType getType() {
        return BlockType.TEXT_TITLE;
    }

    public String getText() {
        return text;
    }
}
