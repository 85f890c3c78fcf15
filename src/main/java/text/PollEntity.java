package text;

import java.util.List;

/**
 * A poll as filled in on the create-poll page: question, options and mode flags, plus the chat it
 * goes to (dialogId, targetId), which the page sets before sending.
 */
public class PollEntity {
    public String dialogId;
    public String targetId;
    public String question;
    public List<String> options;
    public boolean anonymous;
    public boolean multiAnswer;
    public boolean withoutSound;
    public boolean receipt;
    public boolean quiz;
    public List<Integer> quizAnswers;
    public String quizText;

    public PollEntity(String question, List<String> options, boolean anonymous, boolean multiAnswer,
                      boolean withoutSound, boolean receipt, boolean quiz, List<Integer> quizAnswers,
                      String quizText) {
        this.question = question;
        this.options = options;
        this.anonymous = anonymous;
        this.multiAnswer = multiAnswer;
        this.withoutSound = withoutSound;
        this.receipt = receipt;
        this.quiz = quiz;
        this.quizAnswers = quizAnswers;
        this.quizText = quizText;
    }
}
