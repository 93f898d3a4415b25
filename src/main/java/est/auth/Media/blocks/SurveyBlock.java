/*
 * Represents a survey by id and starts loading its poll through AuthClient as soon as it is built.
 * Until the listener's onLoaded runs, getSurvey returns null, so callers must cope with a missing
 * poll or supply one through setSurvey.
 */
package est.auth.Media.blocks;

import org.jsoup.nodes.Element;

import est.auth.AuthClient;
import est.auth.Media.listeners.SurveyLoadListener;
import est.auth.Media.model.Poll;
import est.auth.Media.utils.BlockType;

public class SurveyBlock implements Block {

    private long surveyId;
    private Poll survey = null;

    SurveyBlock(long id, AuthClient mediaHelper){
        this.surveyId = id;

        // The load starts inside the constructor, so a usable client must be passed at creation.
        // On failure only a console line is printed, and the survey stays null.
        mediaHelper.loadSurvey(id, new SurveyLoadListener() {
            @Override
            public void onLoaded(Poll survey) {
                SurveyBlock.this.survey = survey;
            }

            @Override
            public void onFailure() {
                System.out.println("onGetMediaSurveyFailure");
            }
        });
    }

    public SurveyBlock(Element item, AuthClient mediaHelper){
        this(parseSurveyId(item), mediaHelper);
    }


    @Override
    public BlockType getType() {
        return BlockType.SURVEY;
    }

    public long getSurveyId(){
        return surveyId;
    }

    public Poll getSurvey(){
        return survey;
    }

    public void setSurvey(Poll survey) {
        this.survey = survey;
    }

    /**
     * A missing or non-numeric sid yields -1, which is still passed on to loadSurvey.
     */
    private static int parseSurveyId(Element item){
        int id = -1;
        try{
            id = Integer.parseInt(item.attr("sid"));
        }
        catch (NumberFormatException ignored){

        }
        return id;
    }
}
