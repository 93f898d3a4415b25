/*
 * Builds a divider from a parsed element. It keeps the label attribute and turns the line-style
 * attribute into a numeric style code that getStyle exposes alongside the label.
 */
package est.auth.Media.blocks;

import org.jsoup.nodes.Element;

import est.auth.Media.utils.BlockType;

public class DividerBlock implements Block{

    private String label = "";
    private int style;

    public DividerBlock(Element item){

        try{
            String label = item.attr("label");
            int style;
            String styleString = item.attr("line-style");
            // Maps the "line-style" attribute to the divider's style code
            switch (styleString){
                case "straight": style = 3; break;
                case "sin": style = 5; break;
                case "sawtooth": style = 1; break;
                // fade shares code 1 with sawtooth, and dashed-rhombus shares code 4 with dashed.
                case "fade": style = 1; break;
                case "dashed-rhombus": style = 4; break;
                case "dashed": style = 4; break;
                case "part": style = 2; break;
                // An unknown line-style falls back to 3, the same code as straight. A missing
                // attribute reads as an empty string from jsoup's attr, so it also lands here.
                default: style = 3;
            }
            this.label =  label;
            this.style =  style;
        }
        catch (NumberFormatException ignored){

        }
    }

    public String getLabel(){
        return label;
    }

    public int getStyle(){
        return style;
    }

    @Override
    public BlockType getType() {
        return BlockType.DIVIDER;
    }
}
