/*
 * Holds an image source read from an element's src attribute and prefixes site-relative upload
 * paths with the portal host.
 */
package est.auth.Media.blocks;

import org.jsoup.nodes.Element;

import est.auth.Media.utils.BlockType;

public class ImageBlock implements Block{

    private String url = "";

    public ImageBlock(Element item){
        String url = item.attr("src");
        // Only values starting with /upload get the host prepended. Any other value, including an
        // absolute URL, is stored unchanged.
        if(url.startsWith("/upload")){
            url = "https://portal.example"+url;
        }
        this.url = url;
    }

    @Override
    public BlockType getType() {
        return BlockType.IMAGE;
    }

    public String getUrl(){
        return url;
    }
}
