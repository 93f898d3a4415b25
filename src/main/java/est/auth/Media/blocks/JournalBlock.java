/*
 * Carries a community for display and formats its subscriber count as space-grouped digits
 * followed by the matching Russian noun form. getSubscribersText chains groupDigits and
 * pluralizeSubscribers, and returns an empty string when the community is null.
 */
package est.auth.Media.blocks;

import est.auth.Media.model.Community;
import est.auth.Media.utils.BlockType;

public class JournalBlock implements Block{

    private Community journal;

    public JournalBlock(Community journal) {
        this.journal = journal;
    }

    @Override
    public BlockType getType() {
        return BlockType.JOURNAL;
    }

    public Community getJournal(){
        return journal;
    }
    public String getSubscribersText(){
        String subscribers = "";
        if(journal!=null){
            subscribers += groupDigits(journal.getSubscribersCount()+"");
            subscribers += pluralizeSubscribers(journal.getSubscribersCount());
        }
        return subscribers;
    }

    // Separates every group of three digits with a space
    public String groupDigits(String number){
        StringBuilder grouped = new StringBuilder(number);
        int left = number.length();
        // Inserts spaces from the right end leftward: 1234567 gives 1 234 567. When the length is
        // a multiple of three, the last insert lands at index 0, and trim removes that leading
        // space (123456 gives 123 456).
        while (left-3>=0){
            grouped.insert(left-3, ' ');
            left-=3;
        }
        return grouped.toString().trim();
    }

    // Picks the Russian plural form of "subscriber" for the given count
    public String pluralizeSubscribers(int subscribers){
        String text = "";
        // The two-digit remainder separates the teens from real last digits. 21 ends in 1 and is
        // not 11, so it takes the singular. 22 to 24 take the genitive singular. 11 to 14 and
        // every other ending fall through to the genitive plural.
        int percentage = subscribers%100;
        String subString = subscribers+"";
        if((percentage==11)||(!subString.endsWith("1"))){
            if((percentage==12)||(!subString.endsWith("2"))){
                if((percentage==13)||(!subString.endsWith("3"))){
                    if((percentage==14)||(!subString.endsWith("4"))){
                        text += " подписчиков";
                    }else {
                        text += " подписчика";
                    }
                }else {
                    text += " подписчика";
                }
            }else{
                text += " подписчика";
            }
        }else {
            text += " подписчик";
        }
        return text;
    }
}
