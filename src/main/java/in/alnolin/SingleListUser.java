/*
 * Plain holder for one contact-list entry, filled once by the constructor; its fields stay
 * package-visible.
 */
package in.alnolin;

/**
 * One row of the contact list. hidden is 0 for hidden, 1 for visible and 2 while not yet known.
 */
public class SingleListUser {

    String contactId;
    String displayName;
    int hidden;

    SingleListUser(String contactId, String displayName, int hidden){
        this.contactId = contactId;
        this.displayName = displayName;
        this.hidden = hidden;
    }
}
