/*
 * Pairs a remaining-time estimate, in seconds, with a level.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

public class RemainingTimeModel {

    public long id;
    public long remainingTimeSecond;
    /**
     * Boxed Integer, so it can hold null. Unboxing a null here throws NullPointerException.
     */
    public Integer level;

    /**
     * Leaves id at 0. Only setId changes it.
     */
    public  RemainingTimeModel(long remainingTimeSecond, Integer level) {
        this.remainingTimeSecond = remainingTimeSecond;
        this.level = level;
    }

    /**
     * Leaves id and remainingTimeSecond at 0 and level at null.
     */
    public RemainingTimeModel() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRemainingTimeSecond() {
        return remainingTimeSecond;
    }

    public void setRemainingTimeSecond(long remainingTimeSecond) {
        this.remainingTimeSecond = remainingTimeSecond;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

}
