package est.driver.items.promo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The promo landings of the referral program, built here for the driver's referral code (the
 * links of every subject carry it). It also keeps which subject was chosen (shared) last: one at
 * a time, until its 4-hour timer runs out (markExpired).
 */
public class LandingContentState {
    private static final String SITE = "https://portal.example/landing/";

    private final String refcode;
    private final List<Landing> landings = new ArrayList<>();
    private final List<LandingContentItemSubject> subjects = new ArrayList<>();
    private long userId;
    private int selectedPosition = -1;

    public LandingContentState(String refcode) {
        this.refcode = refcode;
        landings.add(new Landing("Пассажирам", new LandingContent(Arrays.asList(
                item("Первая поездка", "Скидка на первую поездку", "Поездка по городу со скидкой по промокоду.", "12.4"),
                item("Поездки в аэропорт", "В аэропорт без опозданий", "Заказ заранее и фиксированная цена.", "8.1")))));
        landings.add(new Landing("Водителям", new LandingContent(Arrays.asList(
                item("Работа в такси", "Заказы рядом с домом", "Свободный график и быстрые выплаты.", "6.7"),
                item("Своё такси", "Откройте свою службу", "Подключите водителей и получайте доход.", "3.9")))));
    }

    private LandingContentItem item(String title, String subjectTitle, String description, String crt) {
        List<LandingContentItemSubject> itemSubjects = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            int id = subjects.size();
            LandingContentItemSubject subject = new LandingContentItemSubject(id, subjectTitle + (i == 0 ? "" : " — вариант 2"),
                    description, SITE + id + "?ref=" + refcode, crt, SITE + "images/" + id + ".png");
            subjects.add(subject);
            itemSubjects.add(subject);
        }
        return new LandingContentItem(title, itemSubjects);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getLandingCount() {
        return landings.size();
    }

    public Landing getLanding(int landingId) {
        return landings.get(landingId);
    }

    public LandingContentItem getItem(int landingId, int itemId) {
        return landings.get(landingId).getContent().getItems().get(itemId);
    }

    public LandingContentItemSubject getSubject(int subjectId) {
        return subjectId >= 0 && subjectId < subjects.size() ? subjects.get(subjectId) : null;
    }

    /** The id of the chosen subject, or -1 when none is chosen. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Records a share of the subject to a network: the subject becomes the chosen one and its
     * timer starts now (ISO time).
     */
    public void select(int subjectId, String network, String isoTime) {
        LandingContentItemSubject subject = subjects.get(subjectId);
        if (!subject.getSharedNetworks().contains(network)) {
            subject.getSharedNetworks().add(network);
        }
        subject.setEndDate(isoTime);
        selectedPosition = subjectId;
    }

    /** The chosen subject's timer ran out: no subject is chosen any more. */
    public void markExpired(int subjectId) {
        if (selectedPosition == subjectId) {
            selectedPosition = -1;
        }
    }
}
