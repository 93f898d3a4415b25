/*
 * Carries a related topic, returns it as given, and reports the RELATIVE_POST block type; the
 * topic is null only if null was passed in.
 */
package est.auth.Media.blocks;

import est.auth.Media.model.Topic;
import est.auth.Media.utils.BlockType;

public class RelativePostBlock implements Block{

    private String text = "";
    private Topic post = null;

    public RelativePostBlock(Topic post){
        this.post = post;
    }

    public Topic getPost(){
        return post;
    }

    @Override
    public BlockType getType() {
        return BlockType.RELATIVE_POST;
    }

}
