/*
 * Carries a notification's title, text, link and target, and hands out the link with a scheme
 * ensured.
 */
package ir.calvitix.pezikato.models;

public class NotificationMessage {

    public String msg, target, title, link;

    public NotificationMessage(String title, String msg, String link, String target) {
        this.title = title;
        this.msg = msg;
        this.link = link;
        this.target = target;
    }

    public String getLink() {
        if (!link.startsWith("http://") && !link.startsWith("https://")) {
            return "http://" + link;
        }
        return link;
    }
}
