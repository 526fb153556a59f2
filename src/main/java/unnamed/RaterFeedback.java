package unnamed;

/** What a user wrote in the re-rate dialog, sent by BehaviorReporter.reportRaterFeedback. */
public class RaterFeedback {
    public String name;
    public String content;
    public String email;
    /**
     * The bar's value when send was pressed, which may be fractional.
     */
    public float starNum;
}
