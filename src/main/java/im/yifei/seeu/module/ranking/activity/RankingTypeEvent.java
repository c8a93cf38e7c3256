/*
 * Carries the chosen ranking period string, posted on EventBus by the ranking screen.
 */
package im.yifei.seeu.module.ranking.activity;

public class RankingTypeEvent {
    private String type;

    public RankingTypeEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
