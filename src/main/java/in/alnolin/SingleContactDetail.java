/*
 * Value pair behind one row of the numbers list: number and type label.
 */
package in.alnolin;

/**
 * One phone number of a contact with its type label.
 */
public class SingleContactDetail {

    String number;
    String type;

    SingleContactDetail(String number, String type){
        this.number = number;
        this.type = type;
    }
}
