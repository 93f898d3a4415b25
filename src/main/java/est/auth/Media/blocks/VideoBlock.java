/*
 * Holds a video id from an element's video-id attribute and drops one leading slash, so /abc
 * becomes abc. A missing attribute leaves an empty id.
 */
package est.auth.Media.blocks;

import org.jsoup.nodes.Element;

import est.auth.Media.utils.BlockType;

public class VideoBlock implements Block {

    private String videoId = "";

    public VideoBlock(Element item){
        String videoId = item.attr("video-id");
        if(videoId.startsWith("/")){
            videoId = videoId.substring(1);
        }
        this.videoId = videoId;
    }

    @Override
    public BlockType getType() {
        return BlockType.VIDEO;
    }

    public String getVideoId(){
        return videoId;
    }
}
