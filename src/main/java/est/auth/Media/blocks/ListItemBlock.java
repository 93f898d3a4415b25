/*
 * Describes one list entry: its text, whether the list is ordered, a numbering style, and its
 * zero-based position. getNumber turns these into the visible label.
 */
package est.auth.Media.blocks;

import est.auth.Media.utils.BlockType;
import est.auth.Media.utils.ViewUtils;

public class ListItemBlock implements Block{

    private int index = 0;
    private boolean ordered;
    private int listType;
    private String text;

    public ListItemBlock(String text, boolean ordered, int listType, int index){
        this.text = text;
        this.ordered = ordered;
        this.listType = listType;
        this.index = index;
    }

    @Override
    public BlockType getType() {
        if(ordered){
            return BlockType.LIST_ITEM_ORDERED;
        }
        else {
            return BlockType.LIST_ITEM_UNORDERED;
        }
    }

    public String getNumber(){
        String number = "";

        // Style 1 gives plain 1-based numbers, and style 2 pads single digits (index 4 gives 05).
        // Style 3 converts the zero-based index to letters via ViewUtils. Any other style returns
        // an empty label.
        switch (listType){
            case 1: number += index+1; break;
            case 2:
                number += (index+1);
                if(number.length()==1){
                    number = "0"+number;
                }
                break;
            case 3: number += ViewUtils.toLetters(index, false); break;
        }
        return number;
    }

    public int getListType(){
        return listType;
    }

    public String getText(){
        return text;
    }
}
