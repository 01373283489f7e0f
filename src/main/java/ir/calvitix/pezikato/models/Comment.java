/*
 * Carries one comment with its author name, text and ids. Only verified can change after
 * construction.
 */
package ir.calvitix.pezikato.models;

/**
 * A comment on a center. verified is 1 when the center has accepted it, 0 otherwise.
 */
public class Comment {
    private String name, comment;
    private int id, flag, center_id, user_id, verified;

    public Comment(String name, String comment, int id, int flag, int center_id, int user_id, int verified) {
        this.name = name;
        this.comment = comment;
        this.id = id;
        this.flag = flag;
        this.center_id = center_id;
        this.user_id = user_id;
        this.verified = verified;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public int getId() {
        return id;
    }

    public int getVerified() {
        return verified;
    }

    /**
     * The value is stored as given, and nothing here limits it to 0 or 1.
     */
    public void setVerified(int verified) {
        this.verified = verified;
    }
}
