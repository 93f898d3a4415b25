/*
 * Turns a post into an ordered list of display blocks: a title block from the post's name, then
 * zero or more blocks per top-level HTML element of its text. parse drives the walk and hands each
 * element to parseElement, which picks the block class by tag name; only the survey block also
 * receives the AuthClient.
 */
package est.auth.Media.utils;

import est.auth.AuthClient;
import est.auth.Media.blocks.Block;
import est.auth.Media.blocks.DividerBlock;
import est.auth.Media.blocks.ImageBlock;
import est.auth.Media.blocks.ListItemBlock;
import est.auth.Media.blocks.MapBlock;
import est.auth.Media.blocks.QuoteBlock;
import est.auth.Media.blocks.SurveyBlock;
import est.auth.Media.blocks.TextBlock;
import est.auth.Media.blocks.TextTitleBlock;
import est.auth.Media.blocks.VideoBlock;
import est.auth.Media.model.Post;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;

public class BlockParser {

    public static List<Block> parse(Post post, AuthClient client) {
        ArrayList<Block> blocks = new ArrayList<>();

        String html = post.getText();

        // add post`s title at the beginning of post`s body
        blocks.add(new TextTitleBlock(post.getName()));

        // Jsoup wraps the text in html and body, and getElementsByTag includes the element itself,
        // so get(0) is the body; only its direct children are visited, so content nested inside an
        // unhandled wrapper is never reached.
        for(Element el: org.jsoup.Jsoup.parse(html).body().getElementsByTag("body").get(0).children()) {
            blocks.addAll(parseElement(el, client));
        }

        return blocks;
    }

    private static ArrayList<Block> parseElement(Element el, AuthClient client) {
        String tag = el.tagName();
        ArrayList<Block> blocks = new ArrayList<>();
        switch(tag) {
            case "esp-editor-map":
                blocks.add(new MapBlock(el));
                break;
            case "esp-editor-image":
                blocks.add(new ImageBlock(el));
                break;
            case "esp-editor-quote":
                blocks.add(new QuoteBlock(el));
                break;
            case "esp-editor-ytvideo":
                blocks.add(new VideoBlock(el));
                break;
            case "esp-editor-divider":
                blocks.add(new DividerBlock(el));
                break;
            case "esp-editor-survey":
                blocks.add(new SurveyBlock(el, client));
                break;
            case "h1": // headers
            case "p": // as text
                blocks.add(new TextBlock(el));
                break;

            case "ol":
            case "ul":
                boolean ordered = tag.equals("ol");

                // getElementsByTag searches all descendants, so items of a nested list are
                // flattened into this one and keep counting; <ol><li>a</li><li>b</li></ol> yields
                // two ordered items with indexes 0 and 1.
                int counter = 0;
                for (Element child : el.getElementsByTag("li")) {
                    String text = child.html();
                    blocks.add(new ListItemBlock(text, ordered, 3, counter++));
                }
                break;

            // Any other tag, such as div or h2, yields an empty list and is dropped.
            default: //ignore
        }

        return blocks;
    }

}
